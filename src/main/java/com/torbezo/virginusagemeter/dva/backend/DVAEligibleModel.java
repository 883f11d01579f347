package com.torbezo.virginusagemeter.dva.backend;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the eligibility response JSON into a fresh model. Calling code must use the returned
 * object, because the receiver's own list is never filled.
 */
public
class DVAEligibleModel extends DVADataBaseModel implements Serializable{

    List<DVAList> dvaList = new ArrayList<>();

    public List<DVAList> getDvaList() {
        return dvaList;
    }

    public void setDvaList(List<DVAList> dvaList) {
        this.dvaList = dvaList;
    }

    @Override
    public DVAEligibleModel fromJson(String json) throws JSONException {
        super.fromJson(json);
        // A new instance is filled and returned; the one this method is called on only gets
        // whatever the superclass parse sets on it.
        DVAEligibleModel dvaList = new DVAEligibleModel();
        dvaList.setJson(json);
        JSONObject jsonObject = new JSONObject(json);
        dvaList.setResultSuccess(jsonObject.optBoolean("success"));
        dvaList.setRetrievalDate(jsonObject.optLong("retrieval_date"));

//        ERRORS
        JSONArray errorList = jsonObject.getJSONArray("errors");
//        MESSAGES
        JSONArray messageList = jsonObject.getJSONArray("messages");
        List<Errors> errorsDVA = new ArrayList<>();
        List<Messages> msgDVA = new ArrayList<>();
        // An empty errors array leaves an empty list, never null.
        for (int i = 0; i< errorList.length(); i++) {
            JSONObject item = errorList.getJSONObject(i);
            Errors errors = new Errors();
            errors.setTypeErr(item.getString("__type"));
            errors.setNameErr(item.getString("name"));
            errors.setDescErr(item.getString("description"));
            errors.setSevErr(item.getInt("severity"));
            errorsDVA.add(errors);
        }
        dvaList.setErrors(errorsDVA);
        for (int i  = 0; i< messageList.length(); i++) {
            JSONObject item = messageList.getJSONObject(i);
            Messages messages = new Messages();
            messages.setTypeMsg(item.getString("__type"));
            messages.setNameMsg(item.getString("name"));
            messages.setDescMsg(item.getString("description"));
            messages.setSevMsg(item.getInt("severity"));
            // A missing "cancelling" key and a JSON null both leave the cancelling fields at their
            // defaults. Only the explicit null also sets pending cancellation to false, and no
            // branch ever sets it true.
            if(item.has("cancelling")){
                if(!item.isNull("cancelling")){
                    // Inside a non-null block, "benefit" and "pricing" are required objects, but
                    // their numeric fields use opt, so a missing one reads as 0 or NaN.
                    messages.setCancellingIncludedUsage(item.getJSONObject("cancelling").getJSONObject("benefit").optInt("included_usage_kb"));
                    messages.setCancellingTermDollar(item.getJSONObject("cancelling").getJSONObject("pricing").optDouble("term_dollar"));
                    messages.setCancellingTerm_type(item.getJSONObject("cancelling").getJSONObject("pricing").optInt("term_type"));
                    messages.setCancellingMinTerm(item.getJSONObject("cancelling").getJSONObject("pricing").optInt("min_term"));
                }else{
                    messages.setPendingCancellation(false);
                }
            }
            // Pending activation is only true when a non-null "activating" object is present. An
            // explicit null sets it false, and a missing key leaves the default.
            if(item.has("activating")){
                if(!item.isNull("activating")){
                    messages.setPendingActivation(true);
                    messages.setActivatingIncludedUsage(item.getJSONObject("activating").getJSONObject("benefit").optInt("included_usage_kb"));
                    messages.setActivatingTermDollar(item.getJSONObject("activating").getJSONObject("pricing").optDouble("term_dollar"));
                    messages.setActivatingTerm_type(item.getJSONObject("activating").getJSONObject("pricing").optInt("term_type"));
                    messages.setActivatingMinTerm(item.getJSONObject("activating").getJSONObject("pricing").optInt("min_term"));
                }else{
                    messages.setPendingActivation(false);
                }
            }
            // The dva_key of a message is recorded in three ways. A real key is kept as given, a
            // key holding null becomes "CONTRACTED", and a null existing_dva becomes
            // "GRAND_FATHERED". If the key is absent, dva_key is not set.
            if(item.has("existing_dva")) {
                if (!item.isNull("existing_dva")) {
                    messages.setIncludedUsage(item.getJSONObject("existing_dva").getJSONObject("benefit").optInt("included_usage_kb"));
                    messages.setTermDollar(item.getJSONObject("existing_dva").getJSONObject("pricing").optDouble("term_dollar"));
                    messages.setTerm_type(item.getJSONObject("existing_dva").getJSONObject("pricing").optInt("term_type"));
                    messages.setMin_term(item.getJSONObject("existing_dva").getJSONObject("pricing").optInt("min_term"));
                    // getString turns a JSON null into the text "null", so the check compares
                    // strings here rather than calling isNull. A key whose value is literally the
                    // word "null" is also treated as CONTRACTED.
                    if(!item.getJSONObject("existing_dva").getString("dva_key").equals("null")){
                        messages.setDva_key(item.getJSONObject("existing_dva").getString("dva_key"));
                    }else{
                        messages.setDva_key("CONTRACTED");
                    }
                }else{
                    messages.setDva_key("GRAND_FATHERED");
                }
            }
            msgDVA.add(messages);
        }
        dvaList.setMessagesDVA(msgDVA);
//        PAYLOAD
        JSONArray eligibleDVAPayload = jsonObject.optJSONArray("payload");
        List<DVAList> eligibleDVA = new ArrayList<>();
        if(eligibleDVAPayload != null) {
            for (int i = 0; i < eligibleDVAPayload.length(); i++) {
                DVAList dvaValues = new DVAList();
                JSONObject item = eligibleDVAPayload.getJSONObject(i);
                // "dva_key", "benefit" and "pricing" are required in each payload entry. All other
                // fields fall back to opt defaults: 0, NaN or an empty string.
                dvaValues.setDvaKey(item.getString("dva_key"));
                dvaValues.setIncl_usage(item.getJSONObject("benefit").optInt("included_usage_kb"));
                dvaValues.setExecc_perkb(item.getJSONObject("benefit").optDouble("excess_per_kb_dollars"));
                // When "description" is absent, the URL stays at its default "empty". When it is
                // present but has no link, optString sets an empty string.
                if (item.has("description")) {
                    dvaValues.setCriticalInfoUrl(item.getJSONObject("description").optString("critical_information_link"));
                }
                dvaValues.setPricingType(item.getJSONObject("pricing").optString("__type"));
                dvaValues.setPricingDisplayName(item.getJSONObject("pricing").optString("display_name"));
                dvaValues.setPricingDescription(item.getJSONObject("pricing").optString("description"));
                // The dollar amounts are narrowed from double to float, so values with more digits
                // than a float holds lose precision. A missing field arrives as NaN, not 0.
                dvaValues.setPricingUpFronDollar((float) item.getJSONObject("pricing").optDouble("upfront_dollar"));
                dvaValues.setPricingTerm(item.getJSONObject("pricing").optInt("term"));
                dvaValues.setPricingTermType(item.getJSONObject("pricing").optInt("term_type"));
                dvaValues.setPricingTermDollar((float) item.getJSONObject("pricing").optDouble("term_dollar"));
                dvaValues.setPricingMinTerm(item.getJSONObject("pricing").optInt("min_term"));
                dvaValues.setPricingMinTermType(item.getJSONObject("pricing").optInt("min_term_type"));
                dvaValues.setPricingMinTotalCostDollar((float) item.getJSONObject("pricing").optDouble("min_total_cost_dollar"));
                dvaValues.setPricingMinTotalCostDescription(item.getJSONObject("pricing").optString("min_total_cost_description"));
                dvaValues.setDvaRelationShip(item.optInt("relationship"));
                dvaValues.setDvaRelationShipDesc(item.optString("relationship_description"));
                dvaValues.setDvaEligibility(item.optInt("eligibility"));
                eligibleDVA.add(dvaValues);
            }
        }

        // The count is copied from the response as it stands and is not checked against the size
        // of the payload list.
        dvaList.setDvaCount(jsonObject.optInt("count"));
        dvaList.setDvaList(eligibleDVA);
        return dvaList;
    }

    public static
    class DVAList implements Serializable {
        protected float discount_percentage;
        protected int duration;
        protected int duration_type;
        protected int incl_usage;
        protected double execc_perkb;

        protected String dvaKey = null;
        protected String pricingType = null;
        protected String pricingDisplayName = null;
        protected String pricingDescription = null;
        protected float pricingUpFronDollar;
        protected int pricingTerm;
        protected int pricingTermType;
        protected float pricingTermDollar;
        protected int pricingMinTerm;
        protected int pricingMinTermType;
        protected float pricingMinTotalCostDollar;
        protected String pricingMinTotalCostDescription;
        protected int dvaRelationShip;
        protected String dvaRelationShipDesc;
        protected int dvaEligibility;

        /**
         * The default "empty" is a marker meaning no description object was present. It is not a
         * usable link.
         */
        protected String criticalInfoUrl="empty";

        public String getCriticalInfoUrl() {
            return criticalInfoUrl;
        }

        public void setCriticalInfoUrl(String criticalInfoUrl) {
            this.criticalInfoUrl = criticalInfoUrl;
        }




        protected String description;
        /**
         * Gets the value of the description property.
         *
         * @return
         *     possible object is
         *     {@link String }
         *
         */
        public String getDescription() {
            return description;
        }

        /**
         * Sets the value of the description property.
         *
         * @param value
         *     allowed object is
         *     {@link String }
         *
         */
        public void setDescription(String value) {
            this.description = value;
        }

        /**
         * Gets the value of the discountPercentage property.
         *
         */
        public float getDiscount_percentage() {
            return discount_percentage;
        }

        /**
         * Sets the value of the discountPercentage property.
         *
         */
        public void setDiscount_percentage(float value) {
            this.discount_percentage = value;
        }

        /**
         * Gets the value of the duration property.
         *
         */
        public int getDuration() {
            return duration;
        }

        /**
         * Sets the value of the duration property.
         *
         */
        public void setDuration(int value) {
            this.duration = value;
        }

        /**
         * Gets the value of the durationType property.
         *
         */
        public int getDuration_type() {
            return duration_type;
        }

        /**
         * Sets the value of the durationType property.
         *
         */
        public void setDuration_type(int value) {
            this.duration_type = value;
        }

        /**
         * Gets the value of the inclUsage property.
         *
         */
        public int getIncl_usage() {
            return incl_usage;
        }

        /**
         * Sets the value of the inclUsage property.
         *
         */
        public void setIncl_usage(int value) {
            this.incl_usage = value;
        }

        /**
         * Gets the value of the execcPerkb property.
         *
         */
        public double getExecc_perkb() {
            return execc_perkb;
        }

        /**
         * Sets the value of the execcPerkb property.
         *
         */
        public void setExecc_perkb(double value) {
            this.execc_perkb = value;
        }

        /**
         * Gets the value of the dvaKey property.
         *
         * @return
         *     possible object is
         *     {@link String }
         *
         */
        public String getDvaKey() {
            return dvaKey;
        }

        /**
         * Sets the value of the dvaKey property.
         *
         * @param value
         *     allowed object is
         *     {@link String }
         *
         */
        public void setDvaKey(String value) {
            this.dvaKey = value;
        }

        /**
         * Gets the value of the pricingType property.
         *
         * @return
         *     possible object is
         *     {@link String }
         *
         */
        public String getPricingType() {
            return pricingType;
        }

        /**
         * Sets the value of the pricingType property.
         *
         * @param value
         *     allowed object is
         *     {@link String }
         *
         */
        public void setPricingType(String value) {
            this.pricingType = value;
        }

        /**
         * Gets the value of the pricingDisplayName property.
         *
         * @return
         *     possible object is
         *     {@link String }
         *
         */
        public String getPricingDisplayName() {
            return pricingDisplayName;
        }

        /**
         * Sets the value of the pricingDisplayName property.
         *
         * @param value
         *     allowed object is
         *     {@link String }
         *
         */
        public void setPricingDisplayName(String value) {
            this.pricingDisplayName = value;
        }

        /**
         * Gets the value of the pricingDescription property.
         *
         * @return
         *     possible object is
         *     {@link String }
         *
         */
        public String getPricingDescription() {
            return pricingDescription;
        }

        /**
         * Sets the value of the pricingDescription property.
         *
         * @param value
         *     allowed object is
         *     {@link String }
         *
         */
        public void setPricingDescription(String value) {
            this.pricingDescription = value;
        }

        /**
         * Gets the value of the pricingUpFronDollar property.
         *
         */
        public float getPricingUpFronDollar() {
            return pricingUpFronDollar;
        }

        /**
         * Sets the value of the pricingUpFronDollar property.
         *
         */
        public void setPricingUpFronDollar(float value) {
            this.pricingUpFronDollar = value;
        }

        /**
         * Gets the value of the pricingTerm property.
         *
         */
        public int getPricingTerm() {
            return pricingTerm;
        }

        /**
         * Sets the value of the pricingTerm property.
         *
         */
        public void setPricingTerm(int value) {
            this.pricingTerm = value;
        }

        /**
         * Gets the value of the pricingTermType property.
         *
         */
        public int getPricingTermType() {
            return pricingTermType;
        }

        /**
         * Sets the value of the pricingTermType property.
         *
         */
        public void setPricingTermType(int value) {
            this.pricingTermType = value;
        }

        /**
         * Gets the value of the pricingTermDollar property.
         *
         */
        public float getPricingTermDollar() {
            return pricingTermDollar;
        }

        /**
         * Sets the value of the pricingTermDollar property.
         *
         */
        public void setPricingTermDollar(float value) {
            this.pricingTermDollar = value;
        }

        /**
         * Gets the value of the pricingMinTerm property.
         *
         */
        public int getPricingMinTerm() {
            return pricingMinTerm;
        }

        /**
         * Sets the value of the pricingMinTerm property.
         *
         */
        public void setPricingMinTerm(int value) {
            this.pricingMinTerm = value;
        }

        /**
         * Gets the value of the pricingMinTermType property.
         *
         */
        public int getPricingMinTermType() {
            return pricingMinTermType;
        }

        /**
         * Sets the value of the pricingMinTermType property.
         *
         */
        public void setPricingMinTermType(int value) {
            this.pricingMinTermType = value;
        }

        /**
         * Gets the value of the pricingMinTotalCostDollar property.
         *
         */
        public float getPricingMinTotalCostDollar() {
            return pricingMinTotalCostDollar;
        }

        /**
         * Sets the value of the pricingMinTotalCostDollar property.
         *
         */
        public void setPricingMinTotalCostDollar(float value) {
            this.pricingMinTotalCostDollar = value;
        }

        /**
         * Gets the value of the pricingMinTotalCostDescription property.
         *
         * @return
         *     possible object is
         *     {@link String }
         *
         */
        public String getPricingMinTotalCostDescription() {
            return pricingMinTotalCostDescription;
        }

        /**
         * Sets the value of the pricingMinTotalCostDescription property.
         *
         * @param value
         *     allowed object is
         *     {@link String }
         *
         */
        public void setPricingMinTotalCostDescription(String value) {
            this.pricingMinTotalCostDescription = value;
        }

        /**
         * Gets the value of the dvaRelationShip property.
         *
         */
        public int getDvaRelationShip() {
            return dvaRelationShip;
        }

        /**
         * Sets the value of the dvaRelationShip property.
         *
         */
        public void setDvaRelationShip(int value) {
            this.dvaRelationShip = value;
        }

        /**
         * Gets the value of the dvaRelationShipDesc property.
         *
         * @return
         *     possible object is
         *     {@link String }
         *
         */
        public String getDvaRelationShipDesc() {
            return dvaRelationShipDesc;
        }

        /**
         * Sets the value of the dvaRelationShipDesc property.
         *
         * @param value
         *     allowed object is
         *     {@link String }
         *
         */
        public void setDvaRelationShipDesc(String value) {
            this.dvaRelationShipDesc = value;
        }

        /**
         * Gets the value of the dvaEligibility property.
         *
         */
        public int getDvaEligibility() {
            return dvaEligibility;
        }

        /**
         * Sets the value of the dvaEligibility property.
         *
         */
        public void setDvaEligibility(int value) {
            this.dvaEligibility = value;
        }
    }
}
