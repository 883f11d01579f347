/*
 * Turns the roaming_usage JSON block into fields for the roaming screens. fromJson stores the
 * block in a static field shared by all instances, and each constructor call parses whatever is
 * stored at that moment, so fromJson must run first; with nothing stored every field keeps its
 * default. Parsing fills parallel lists of pack description, status and validity from
 * roaming_value_adds, records usage and expiry of the in-use pack, and reads per-type excluded
 * charges and their total from roaming_excluded_usage. getDataRoamingPercentage then derives how
 * much of the in-use pack's allowance is consumed.
 */
package com.torbezo.virginusagemeter.roaming;

import com.torbezo.virginusagemeter.data.DataValue;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoamingModel {

    protected boolean resultSuccess;
    JSONObject mJsonObject;
    JSONArray mJsonArray;
    /**
     * validity, roamingNames and statusVal get one entry per pack in the same order, so index i
     * refers to the same pack in each.
     */
    List<String> validity = new ArrayList<>();
    List<String> statuses = new ArrayList<>();
    List<String> roamingNames = new ArrayList<>();
    boolean hasRoamingPack = false, hasRoamingPackReady = false,inUsePack=false;
    boolean hasMyPack = false;
    int expiryIndays = 0;
    boolean roamingExclusivePresent=false;
    float excusiveUsageDollars=0;
    private int GB = 1048576;
    private int MB = 1024;
    /**
     * -1000 marks an amount whose breakdown entry was not found in the excluded-usage details.
     */
    float textAmount=-1000,voiceAmount=-1000,dataAmount=-1000;
    /**
     * Stays -1000 only when no JSON was stored; once parsing runs, optInt gives 0 for a missing
     * roaming_status.
     */
    int roaming_status =-1000;
    long roamingUsed=0;
    long roamingTotal=0;

    List<String> statusVal=new ArrayList<>();

    public List<String> getValidity() {
        return validity;
    }

    public RoamingModel() {
        parseJsonValue();
    }

    public List<String> getRoamingNames() {
        return roamingNames;
    }

    public boolean isHasRoamingPack() {
        return hasRoamingPack;
    }

    public boolean isHasRoamingPackReady() {
        return hasRoamingPackReady;
    }

    public boolean isHasMyPack() {
        return hasMyPack;
    }

    public int getExpiryIndays() {
        return expiryIndays;
    }

    public boolean isRoamingExclusive() {
        return roamingExclusivePresent;
    }

    public float getExcusiveUsageDollars() {
        return excusiveUsageDollars;
    }

    public float getTextAmount() {
        return textAmount;
    }

    public float getVoiceAmount() {
        return voiceAmount;
    }

    public float getDataAmount() {
        return dataAmount;
    }


    public int getRoaming_status() {
        return roaming_status;
    }

    public List<String> getStatusVal() {
        return statusVal;
    }

    public static JSONObject jsonObject;

    public static void fromJson(JSONObject jsonObjectPara){
        jsonObject=jsonObjectPara;
    }
    public boolean isResultSuccess() {
        return resultSuccess;
    }

    public void setResultSuccess(boolean resultSuccess) {
        this.resultSuccess = resultSuccess;
    }

    private void  parseJsonValue(){
       if(jsonObject!=null) {
           setResultSuccess(jsonObject.optBoolean("success"));
           roaming_status= jsonObject.optInt("roaming_status");
           if(jsonObject.has("roaming_value_adds")){
               // hasMyPack is set as soon as the key exists, even if the array is empty or parsing
               // then fails.
               hasMyPack = true;
               try {
                   mJsonArray = jsonObject.getJSONArray("roaming_value_adds");
                   for(int i=0;i<mJsonArray.length();i++){
                       roamingNames.add(mJsonArray.getJSONObject(i).optString("description"));
                       statusVal.add(mJsonArray.getJSONObject(i).optString("status_key"));
                       validity.add(mJsonArray.getJSONObject(i).optString("validity_information"));
                       // getString throws when an entry has no status_key, which ends the loop
                       // through the catch after that entry's optString values were already added,
                       // so later packs are missing from the lists.
                       if(mJsonArray.getJSONObject(i).getString("status_key").equals("In use")){
                           statuses.add(mJsonArray.getJSONObject(i).getString("status_key"));
                           hasRoamingPack = true;
                           // If several packs are In use, the last one's usage and expiry
                           // overwrite the earlier values.
                           roamingUsed=mJsonArray.getJSONObject(i).getLong("actual_usage_kb");
                           roamingTotal=mJsonArray.getJSONObject(i).getLong("included_usage_kb");
                           expiryIndays=mJsonArray.getJSONObject(i).getInt("expiry_in_days");

                       }
                       if(mJsonArray.getJSONObject(i).getString("status_key").equals("Ready")){
                           hasRoamingPackReady = true;
                       }
                   }
               }  catch (JSONException e) {
                   e.printStackTrace();
               }
           }
           if(jsonObject.has("roaming_excluded_usage")){
               roamingExclusivePresent=true;
               try {
                   JSONObject roamingExclusive = jsonObject.getJSONObject("roaming_excluded_usage");
                   JSONArray excludeArray = roamingExclusive.getJSONArray("roaming_excluded_usage_details");
                   for (int i = 0; i < excludeArray.length(); i++) {
                       if (excludeArray.getJSONObject(i).optString("breakdown").equals("Voice")) {
                           // optDouble returns NaN for a missing amount; when a breakdown appears
                           // more than once, the last entry wins.
                           voiceAmount = (float) excludeArray.getJSONObject(i).optDouble("amount");
                       }
                       if (excludeArray.getJSONObject(i).optString("breakdown").equals("Text")) {
                           textAmount = (float) excludeArray.getJSONObject(i).optDouble("amount");
                       }
                       if (excludeArray.getJSONObject(i).optString("breakdown").equals("Data")) {
                           dataAmount = (float) excludeArray.getJSONObject(i).optDouble("amount");
                       }
                   }
                   // The total is read after the loop, so it is skipped whenever a details lookup
                   // above threw.
                   excusiveUsageDollars=(float) roamingExclusive.optDouble("roaming_excluded_usage_total");
               }  catch (JSONException e) {
                   e.printStackTrace();
               }
           }

       }
    }

    public DataValue getDataRoamingUsed() { return new DataValue(roamingUsed); }

    public DataValue getTotalDataRoaming() {
        return new DataValue(roamingTotal);
    }

    public int getDataRoamingPercentage() {
        double totalData = getTotalDataRoaming().getBaseKBValue();
        double totalDataUsed = getDataRoamingUsed().getBaseKBValue();

        // Uses the in-use pack's used and included values; for example 512 of 2048 gives
        // round(25.0) = 25, and a zero total returns 0 instead of dividing by zero.
        return (totalData == 0) ? 0 : (int) Math.round(totalDataUsed / totalData * 100);
    }

}
