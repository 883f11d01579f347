/*
 * Turns the "errors" array of a JSON response into a list of Errors entries, each holding an
 * entry's __type, name, description and severity. The constructor parses at once, so getErrors can
 * be read straight after construction.
 */
package com.torbezo.virginusagemeter.webservice;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogInErrorModel implements Serializable{
	
	protected List<Errors> errors = new ArrayList<Errors>();

	/**
	* Serializable Class Errors for login
	*/
	public static class Errors implements Serializable {

		protected String typeErr ;

		public String getTypeErr() {
			return typeErr;
		}

		public void setTypeErr(String typeErr) {
			this.typeErr = typeErr;
		}

		protected String nameErr;

		public String getNameErr() {
			return nameErr;
		}

		public void setNameErr(String nameErr) {
			this.nameErr = nameErr;
		}

		protected String descErr;

		public String getDescErr() {
			return descErr;
		}

		public void setDescErr(String descErr) {
			this.descErr = descErr;
		}

		protected int sevErr;

		public int getSevErr() {
			return sevErr;
		}

		public void setSevErr(int sevErr) {
			this.sevErr = sevErr;
		}

	}

	public List<Errors> getErrors() {
		return errors;
	}

	public void setErrors(List<Errors> errors) {
		this.errors = errors;
	}

	public LogInErrorModel(JSONObject root) {
		parseJson(root);
	}

	private void parseJson(JSONObject root) {
		List<Errors> errorsDVA = new ArrayList<Errors>();
		try {

			// A missing "errors" key, or any entry lacking one of the four fields, throws
			// JSONException. Parsing then stops, leaving only the entries completed before it,
			// which may be none.
			JSONArray errors = root.getJSONArray("errors");
			for (int i = 0; i < errors.length(); i++) {
				JSONObject anError = errors.getJSONObject(i);
				Errors errObject = new Errors();
				errObject.setTypeErr(anError.getString("__type"));
				errObject.setNameErr(anError.getString("name"));
				errObject.setDescErr(anError.getString("description"));
				errObject.setSevErr(anError.getInt("severity"));
				// An entry is added only after all four fields are read, so a partly read entry is
				// never kept.
				errorsDVA.add(errObject);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// This runs even after a failure, so getErrors never returns null.
		setErrors(errorsDVA);

	}
	
}
