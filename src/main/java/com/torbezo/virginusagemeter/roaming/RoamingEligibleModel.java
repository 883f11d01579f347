/*
 * Parses a roaming JSON reply once, in the constructor, into offer entries, their eligibility
 * codes, a success flag, a count and error entries, which the roaming tasks then read through
 * getters. Each payload item becomes a RoamingData holding its key, included usage, excess rate,
 * pricing and critical information link, and its eligibility code is kept at the same index in a
 * parallel list. Each error becomes an Errors entry. isSecondary is set when no payload entry has
 * eligibility 1.
 */
package com.torbezo.virginusagemeter.roaming;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoamingEligibleModel implements Serializable {

	/**
	 * Offer entries in payload order; replaced as a whole by the list built in parseJson.
	 */
	List<RoamingData> dvaList = new ArrayList<RoamingEligibleModel.RoamingData>();

	protected boolean resultSuccess;

	protected int dvaCount;
	protected List<Errors> errors = new ArrayList<RoamingEligibleModel.Errors>();

	protected boolean isSecondary = false;
	/**
	 * Eligibility codes added directly during parsing, index for index with dvaList; parsing never
	 * clears it.
	 */
	List<Integer> eligibility = new ArrayList<Integer>();

	public List<RoamingData> getDvaList() {
		return dvaList;
	}

	public void setDvaList(List<RoamingData> dvaList) {
		this.dvaList = dvaList;
	}

	public RoamingEligibleModel(String jsonRes) {
		parseJson(jsonRes);
	}

	public int getDvaCount() {
		return dvaCount;
	}

	public void setDvaCount(int dvaCount) {
		this.dvaCount = dvaCount;
	}

	public List<Errors> getErrors() {
		return errors;
	}

	public void setErrors(List<Errors> errors) {
		this.errors = errors;
	}

	public boolean isSecondary() {
		return isSecondary;
	}

	public void setIsSecondary(boolean isSecondary) {
		this.isSecondary = isSecondary;
	}

	public List<Integer> getEligibility() {
		return eligibility;
	}

	public boolean isResultSuccess() {
		return resultSuccess;
	}

	public void setResultSuccess(boolean resultSuccess) {
		this.resultSuccess = resultSuccess;
	}

	/**
	 * Fields other than eligibility are assigned only after the whole reply parses. If a
	 * JSONException is thrown it is printed and the model keeps its defaults: empty lists, count 0
	 * and resultSuccess false, while eligibility keeps any codes already added.
	 */
	private void parseJson(String jsonRes) {
		try {
			RoamingData dvaValues;
			List<RoamingEligibleModel.RoamingData> dvaList = new ArrayList<RoamingEligibleModel.RoamingData>();
			JSONObject jsonObject = new JSONObject(jsonRes);

			// payload is optional, but within each item eligibility, dva_key, benefit and pricing
			// are required and throw JSONException when absent; the opt calls give 0, NaN or an
			// empty string for missing fields.
			JSONArray eligibleDVAPayload = jsonObject.optJSONArray("payload");
			if (eligibleDVAPayload != null) {
				for (int i = 0; i < eligibleDVAPayload.length(); i++) {
					dvaValues = new RoamingData();
					JSONObject item = eligibleDVAPayload.getJSONObject(i);

					// List of eligibility
					eligibility.add(item.getInt("eligibility"));
					// Assigning Values Data to List - If Exists

					dvaValues.setDvaKey(item.getString("dva_key"));
					dvaValues.setIncl_usage(item.getJSONObject("benefit").optInt(
							"included_usage_kb"));
					dvaValues.setExecc_perkb(item.getJSONObject("benefit").optDouble(
							"excess_per_kb_dollars"));
					// Without a description object criticalInfoUrl keeps its initial value; a
					// description without the link sets it to an empty string.
					if (item.has("description")) {
						dvaValues.setCriticalInfoUrl(item.getJSONObject("description")
								.optString("critical_information_link"));
					}

					dvaValues.setPricingDisplayName(item.getJSONObject("pricing")
							.optString("display_name"));
					dvaValues.setPricingDescription(item.getJSONObject("pricing")
							.optString("description"));

					dvaValues.setPricingTerm(item.getJSONObject("pricing").optInt(
							"term"));
					dvaValues.setPricingTermType(item.getJSONObject("pricing")
							.optInt("term_type"));
					// The price passes through float, so it keeps only float precision.
					dvaValues.setPricingTermDollar((float) item
							.getJSONObject("pricing").optDouble("term_dollar"));

					dvaList.add(dvaValues);

				}

				// Example: codes [1, 0, 2] count 2 of 3, so isSecondary stays false; [0, 2] counts
				// 2 of 2 and sets it. An empty payload array counts 0 of 0 and also sets it.
				int count = 0;
				for (int i = 0; i < eligibility.size(); i++) {
					if (eligibility.get(i) != 1) {
						// Count entries that are not eligible
						count++;
					}
				}
				if (count == eligibility.size()) {
					// No entry is eligible
					setIsSecondary(true);
				}
			}

			// Unlike payload, errors is required: a reply without it throws JSONException here and
			// the model keeps its defaults. Each entry needs __type, name, description and
			// severity.
			JSONArray errorList = jsonObject.getJSONArray("errors");

			List<Errors> errorsDVA = new ArrayList<RoamingEligibleModel.Errors>();
			for (int i = 0; i < errorList.length(); i++) {
				JSONObject item = errorList.getJSONObject(i);
				Errors errors = new Errors();
				errors.setTypeErr((item.getString("__type")));
				errors.setNameErr(item.getString("name"));
				errors.setDescErr(item.getString("description"));
				errors.setSevErr(item.getInt("severity"));
				errorsDVA.add(errors);
			}

			setDvaCount(jsonObject.optInt("count"));
			setDvaList(dvaList);
			// success is false when the key is missing.
			setResultSuccess(jsonObject.optBoolean("success"));
			setErrors(errorsDVA);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * One payload offer, filled field by field in parseJson.
	 */
	public static class RoamingData implements Serializable {

		protected String dvaKey = null;
		protected int incl_usage;
		protected double execc_perkb;
		protected String pricingDisplayName = null;
		protected String pricingDescription = null;
		protected int pricingTerm;
		protected int pricingTermType;
		protected double pricingTermDollar;
		protected String criticalInfoUrl = "empty";

		public String getDvaKey() {
			return dvaKey;
		}

		public void setDvaKey(String dvaKey) {
			this.dvaKey = dvaKey;
		}

		public int getIncl_usage() {
			return incl_usage;
		}

		public void setIncl_usage(int incl_usage) {
			this.incl_usage = incl_usage;
		}

		public double getExecc_perkb() {
			return execc_perkb;
		}

		public void setExecc_perkb(double execc_perkb) {
			this.execc_perkb = execc_perkb;
		}

		public String getPricingDisplayName() {
			return pricingDisplayName;
		}

		public void setPricingDisplayName(String pricingDisplayName) {
			this.pricingDisplayName = pricingDisplayName;
		}

		public String getPricingDescription() {
			return pricingDescription;
		}

		public void setPricingDescription(String pricingDescription) {
			this.pricingDescription = pricingDescription;
		}

		public int getPricingTerm() {
			return pricingTerm;
		}

		public void setPricingTerm(int pricingTerm) {
			this.pricingTerm = pricingTerm;
		}

		public int getPricingTermType() {
			return pricingTermType;
		}

		public void setPricingTermType(int pricingTermType) {
			this.pricingTermType = pricingTermType;
		}

		public double getPricingTermDollar() {
			return pricingTermDollar;
		}

		public void setPricingTermDollar(float pricingTermDollar) {
			this.pricingTermDollar = pricingTermDollar;
		}

		public String getCriticalInfoUrl() {
			return criticalInfoUrl;
		}

		public void setCriticalInfoUrl(String criticalInfoUrl) {
			this.criticalInfoUrl = criticalInfoUrl;
		}

	}

	/**
	 * One server error entry; RoaminPackPurchaseAsyncTask shows descErr with CANCEL and TRY AGAIN
	 * buttons for sevErr 1, and nameErr for any other severity.
	 */
	public static class Errors implements Serializable {
		protected String typeErr;
		protected String nameErr;
		protected String descErr;
		protected int sevErr;

		public String getTypeErr() {
			return typeErr;
		}

		public void setTypeErr(String typeErr) {
			this.typeErr = typeErr;
		}

		public String getNameErr() {
			return nameErr;
		}

		public void setNameErr(String nameErr) {
			this.nameErr = nameErr;
		}

		public String getDescErr() {
			return descErr;
		}

		public void setDescErr(String descErr) {
			this.descErr = descErr;
		}

		public int getSevErr() {
			return sevErr;
		}

		public void setSevErr(int sevErr) {
			this.sevErr = sevErr;
		}

	}

}
