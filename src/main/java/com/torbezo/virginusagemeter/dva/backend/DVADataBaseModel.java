/*
 * Holds a DVA summary response as a Serializable object: a success flag, the retrieval time, lists
 * of errors and messages, and the raw JSON text. fromJson parses a JSON string into a new instance
 * rather than filling in the one it is called on. Each parsed message may carry benefit and
 * pricing figures for a pending cancellation, a pending activation and an existing DVA. It also
 * carries a key that classifies the existing one. The raw JSON is transient, so it is lost when an
 * instance is serialized and read back.
 */
package com.torbezo.virginusagemeter.dva.backend;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DVADataBaseModel implements Serializable{
	/**
	 * fromJson never sets this, so a parsed instance reports 0 until setDvaCount is called.
	 */
	protected int dvaCount;

    public int getDvaCount() {
		return dvaCount;
	}

	public void setDvaCount(int dvaCount) {
		this.dvaCount = dvaCount;
	}

    public boolean isResultSuccess() {
        return resultSuccess;
    }

    public void setResultSuccess(boolean resultSuccess) {
        this.resultSuccess = resultSuccess;
    }

    public long getRetrievalDate() {
        return retrievalDate;
    }

    public void setRetrievalDate(long retrievalDate) {
        this.retrievalDate = retrievalDate;
    }

    public List<Messages> getMessagesDVA() {
        return messagesDVA;
    }

    public void setMessagesDVA(List<Messages> messagesDVA) {
        this.messagesDVA = messagesDVA;
    }

    public List<Errors> getErrors() {
        return errors;
    }

    public void setErrors(List<Errors> errors) {
        this.errors = errors;
    }

    protected boolean resultSuccess;
	protected long retrievalDate;
	/**
	 * Both lists start empty, so their getters return null only after a setter is given null.
	 */
	protected List<Messages> messagesDVA = new ArrayList<>();
	protected List<Errors> errors = new ArrayList<>();
	/**
	 * Transient: this reads back as null after Java deserialization, even though fromJson sets it.
	 */
	private transient String json;
	
	
	public String getJson() {
		return json;
	}

	public void setJson(String json) {
		this.json = json;
	}
	
	/**
	 * One entry of the "errors" array, with __type, name, description and severity copied as
	 * given.
	 */
	public static class Errors implements Serializable{
		protected String typeErr,nameErr,descErr; 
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
	
	public static class Messages implements Serializable{
		/**
		 * Both flags start true. A message whose JSON has no "cancelling" or "activating" key
		 * keeps the flag true with all related figures at 0; only an explicit JSON null clears the
		 * flag.
		 */
		protected boolean pendingActivation = true;
		protected boolean pendingCancellation = true;
		
		public boolean isPendingCancellation() {
			return pendingCancellation;
		}
		public void setPendingCancellation(boolean pendingCancellation) {
			this.pendingCancellation = pendingCancellation;
		}
		public boolean isPendingActivation() {
			return pendingActivation;
		}
		public void setPendingActivation(boolean pendingActivation) {
			this.pendingActivation = pendingActivation;
		}
		public double getCancellingTermDollar() {
			return cancellingTermDollar;
		}
		public void setCancellingTermDollar(double cancellingTermDollar) {
			this.cancellingTermDollar = cancellingTermDollar;
		}
		public int getCancellingTerm_type() {
			return cancellingTerm_type;
		}
		public void setCancellingTerm_type(int cancellingTerm_type) {
			this.cancellingTerm_type = cancellingTerm_type;
		}
		public int getCancellingIncludedUsage() {
			return cancellingIncludedUsage;
		}
		public void setCancellingIncludedUsage(int cancellingIncludedUsage) {
			this.cancellingIncludedUsage = cancellingIncludedUsage;
		}
		public int getActivatingIncludedUsage() {
			return activatingIncludedUsage;
		}
		public void setActivatingIncludedUsage(int activatingIncludedUsage) {
			this.activatingIncludedUsage = activatingIncludedUsage;
		}
		public double getActivatingTermDollar() {
			return activatingTermDollar;
		}
		public void setActivatingTermDollar(double activatingTermDollar) {
			this.activatingTermDollar = activatingTermDollar;
		}
		public int getActivatingTerm_type() {
			return activatingTerm_type;
		}
		public void setActivatingTerm_type(int activatingTerm_type) {
			this.activatingTerm_type = activatingTerm_type;
		}
		public int getActivatingMinTerm() {
			return activatingMinTerm;
		}
		public void setActivatingMinTerm(int activatingMinTerm) {
			this.activatingMinTerm = activatingMinTerm;
		}
		public int getCancellingMinTerm() {
			return cancellingMinTerm;
		}
		public void setCancellingMinTerm(int cancellingMinTerm) {
			this.cancellingMinTerm = cancellingMinTerm;
		}
		/**
		 * dva_key stays null when a message has no "existing_dva" key; otherwise fromJson sets it
		 * to the key text, "CONTRACTED" or "GRAND_FATHERED".
		 */
		protected String typeMsg,nameMsg,descMsg,dva_key; 
		/**
		 * includedUsage, term_type, min_term and termDollar hold the existing DVA's figures,
		 * beside the separate cancelling and activating sets below.
		 */
		protected int sevMsg,includedUsage,term_type,min_term;
		protected double termDollar;
		protected int cancellingIncludedUsage,activatingIncludedUsage;
		protected double cancellingTermDollar,activatingTermDollar;
		protected int cancellingTerm_type,activatingTerm_type;
		protected int cancellingMinTerm,activatingMinTerm;
		public String getTypeMsg() {
			return typeMsg;
		}
		public void setTypeMsg(String typeMsg) {
			this.typeMsg = typeMsg;
		}
		public String getNameMsg() {
			return nameMsg;
		}
		public void setNameMsg(String nameMsg) {
			this.nameMsg = nameMsg;
		}
		public String getDescMsg() {
			return descMsg;
		}
		public void setDescMsg(String descMsg) {
			this.descMsg = descMsg;
		}
		public int getSevMsg() {
			return sevMsg;
		}
		public void setSevMsg(int sevMsg) {
			this.sevMsg = sevMsg;
		}
		public int getIncludedUsage() {
			return includedUsage;
		}
		public void setIncludedUsage(int includedUsage) {
			this.includedUsage = includedUsage;
		}
		public double getTermDollar() {
			return termDollar;
		}
		public void setTermDollar(double termDollar) {
			this.termDollar = termDollar;
		}
		public int getTerm_type() {
			return term_type;
		}
		public void setTerm_type(int term_type) {
			this.term_type = term_type;
		}
		public int getMin_term() {
			return min_term;
		}
		public void setMin_term(int min_term) {
			this.min_term = min_term;
		}
		public String getDva_key() {
			return dva_key;
		}
		public void setDva_key(String dva_key) {
			this.dva_key = dva_key;
		}
	}
	
	/**
	 * Throws JSONException when the text is not a JSON object or when "errors" or "messages" is
	 * missing or not an array. It also throws when any entry lacks __type, name, description or an
	 * integer severity. "success" and "retrieval_date" are optional and default to false and 0.
	 */
	public DVADataBaseModel fromJson(String json) throws JSONException{
		DVADataBaseModel dvaSummary = new DVADataBaseModel();
		dvaSummary.setJson(json);
		JSONObject jsonObject = new JSONObject(json);
		boolean success = jsonObject.optBoolean("success");
		dvaSummary.setResultSuccess(success);
		dvaSummary.setRetrievalDate(jsonObject.optLong("retrieval_date"));
		JSONArray errorList = jsonObject.getJSONArray("errors");
		JSONArray messageList = jsonObject.getJSONArray("messages");
		
		List<Errors> errorsDVA = new ArrayList<>();
		List<Messages> msgDVA = new ArrayList<>();
		
		// Errors keep the array's order; an empty array gives an empty list.
		for(int i=0;i<errorList.length();i++){
			JSONObject item = errorList.getJSONObject(i);
			Errors errors = new Errors();
			errors.setTypeErr(item.getString("__type"));
			errors.setNameErr(item.getString("name"));
			errors.setDescErr(item.getString("description"));
			errors.setSevErr(item.getInt("severity"));
			errorsDVA.add(errors);
		}
		
		dvaSummary.setErrors(errorsDVA);
					
		for(int i=0;i<messageList.length();i++){
			JSONObject item = messageList.getJSONObject(i);
			Messages messages = new Messages();
			messages.setTypeMsg(item.getString("__type"));
			messages.setNameMsg(item.getString("name"));
			messages.setDescMsg(item.getString("description"));
			messages.setSevMsg(item.getInt("severity"));
			
			// Once "cancelling" is a non-null value, its "benefit" and "pricing" objects are
			// required and a missing one throws. The inner fields are optional: optInt gives 0 and
			// optDouble gives NaN. For example, pricing {"term_type":2} yields term type 2, min
			// term 0 and a term dollar of NaN.
			if(item.has("cancelling")){
				if (!item.isNull("cancelling")) {
					messages.setCancellingIncludedUsage(item.getJSONObject("cancelling").getJSONObject("benefit").optInt("included_usage_kb"));
					messages.setCancellingTermDollar(item.getJSONObject("cancelling").getJSONObject("pricing").optDouble("term_dollar"));
					messages.setCancellingTerm_type(item.getJSONObject("cancelling").getJSONObject("pricing").optInt("term_type"));
					messages.setCancellingMinTerm(item.getJSONObject("cancelling").getJSONObject("pricing").optInt("min_term"));
				}else{
					messages.setPendingCancellation(false);
				}
			}
			
			// The "activating" key follows the same three cases as "cancelling": absent, null, or
			// an object whose benefit and pricing figures are read.
			if(item.has("activating")){
				if (!item.isNull("activating")) {
					messages.setPendingActivation(true);
					messages.setActivatingIncludedUsage(item.getJSONObject("activating").getJSONObject("benefit").optInt("included_usage_kb"));
					messages.setActivatingTermDollar(item.getJSONObject("activating").getJSONObject("pricing").optDouble("term_dollar"));
					messages.setActivatingTerm_type(item.getJSONObject("activating").getJSONObject("pricing").optInt("term_type"));
					messages.setActivatingMinTerm(item.getJSONObject("activating").getJSONObject("pricing").optInt("min_term"));
				}else{
					messages.setPendingActivation(false);
				}
			}
			
            //For grand fathered existing_dva will be null
            if(item.has("existing_dva")){
                // A null "existing_dva" marks the message "GRAND_FATHERED" and leaves its figures
                // at 0, whereas an absent key leaves dva_key null.
                if(!item.isNull("existing_dva")){
                    messages.setIncludedUsage(item.getJSONObject("existing_dva").getJSONObject("benefit").optInt("included_usage_kb"));
                    messages.setTermDollar(item.getJSONObject("existing_dva").getJSONObject("pricing").optDouble("term_dollar"));
                    messages.setTerm_type(item.getJSONObject("existing_dva").getJSONObject("pricing").optInt("term_type"));
                    messages.setMin_term(item.getJSONObject("existing_dva").getJSONObject("pricing").optInt("min_term"));
				    // getString returns the text "null" both for a JSON null and for the literal
				    // string, and either case becomes "CONTRACTED". For example, {"dva_key":"D30"}
				    // keeps "D30". A missing dva_key field throws.
				    if(!item.getJSONObject("existing_dva").getString("dva_key").equals("null")) {
                        messages.setDva_key(item.getJSONObject("existing_dva").getString("dva_key"));
                    }else{
                        messages.setDva_key("CONTRACTED");
                    }
                }else{
                    messages.setDva_key("GRAND_FATHERED");
                }
            }

			// Each message is added only after all three optional blocks are read, so a failure in
			// any of them aborts the whole parse.
			msgDVA.add(messages);
		}
		dvaSummary.setMessagesDVA(msgDVA);
		return dvaSummary;
	}
	
}
