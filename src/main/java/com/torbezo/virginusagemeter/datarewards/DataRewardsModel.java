/*
 * Parses the "value_adds" array of a JSON object into parallel lists, keeping only entries whose
 * type_key is "Promotion". Index i in every list describes the same promotion, and promoDVACount
 * equals each list's size. Parsing runs once from the constructor. A null object, or a missing or
 * null "value_adds", leaves every list empty.
 */
package com.torbezo.virginusagemeter.datarewards;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataRewardsModel {

	/**
	 * These units are in kilobytes because kbtoMBorGB receives included_usage_kb: 1048576 KB make
	 * a GB and 1024 KB make an MB.
	 */
	private int GB = 1024 * 1024;
	private int MB = 1024;

	int promoDVACount = 0;
	List<String> priceInfo = new ArrayList<String>();
	List<String> displayList = new ArrayList<String>();
	List<String> validity = new ArrayList<String>();
	List<String> includeUsage = new ArrayList<String>();

	JSONArray mJsonArray;
	JSONObject mJsonObject;

	public DataRewardsModel(JSONObject dataUsage) {
		mJsonObject = dataUsage;
		if (mJsonObject != null && mJsonObject.has("value_adds")
				&& !mJsonObject.isNull("value_adds")) {
			try {
				mJsonArray = mJsonObject.getJSONArray("value_adds");
				parseJSONArray(mJsonArray);
			} catch (JSONException je) {
				je.printStackTrace();
			}
		}
	}

	public int getPromoDVACount() {
		return promoDVACount;
	}

	public List<String> getPriceInfo() {
		return priceInfo;
	}

	public List<String> getDisplayList() {
		return displayList;
	}

	public List<String> getValidity() {
		return validity;
	}

	public List<String> getIncludeUsage() {
		return includeUsage;
	}

	public void parseJSONArray(JSONArray mJsonArray) {
		for (int i = 0; i < mJsonArray.length(); i++) {
			try {
				// optString returns an empty string for a missing key, so entries without type_key
				// are skipped instead of throwing.
				if (mJsonArray.getJSONObject(i).optString("type_key")
						.equals("Promotion")) {
					promoDVACount++;
					displayList.add(mJsonArray.getJSONObject(i).optString(
							"display_name"));
					validity.add(mJsonArray.getJSONObject(i).optString(
							"validity_information"));
					includeUsage.add(kbtoMBorGB(mJsonArray.getJSONObject(i)
							.optInt("included_usage_kb")));
					pricingInfo(mJsonArray.getJSONObject(i).optDouble("price"));
				}
			} catch (JSONException je) {
				je.printStackTrace();
			}
		}
	}

	/**
	 * Integer division truncates, so 2097152 KB gives "2GB", 1572864 KB gives "1GB" rather than
	 * 1.5, and 500 KB gives "0MB"; a missing value reaches here as 0 through optInt and gives
	 * "0MB".
	 */
	public String kbtoMBorGB(int usage) {
		String kbString = "";
		if (usage >= GB) {
			int kbVal = (usage) / (GB);
			kbString = kbVal + "GB";
		} else {
			int kbVal = (usage) / (MB);
			kbString = kbVal + "MB";
		}
		return kbString;
	}

	/**
	 * The double is appended as Java prints it, so a price of 10 becomes "10.0 per month";
	 * DataRewardsView later splits on the space to read the number back.
	 */
	public void pricingInfo(double price) {
		priceInfo.add(price + " per month");
	}

}
