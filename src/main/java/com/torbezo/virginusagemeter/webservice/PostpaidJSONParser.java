/*
 * Turns one postpaid usage JSON response into three ContentValues rows, each tagged with the
 * account id: value balances in cents, data balances in kilobytes and the current bill in dollars.
 * parse() fills them in the fixed order value, data, bill, and the getters only return what
 * parse() has filled so far. A JSONException from any required key stops parse() at that point, so
 * later groups stay empty. For example, a missing data_usage object leaves the bill values empty
 * and doesServiceHasBill false.
 */
package com.torbezo.virginusagemeter.webservice;

import android.content.ContentValues;

import com.torbezo.common.library.utils.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PostpaidJSONParser {
	/**
	 * Package-private; the parser keeps the given JSONObject and reads it only when parse() runs.
	 */
	PostpaidJSONParser(JSONObject jsonObject, long accountId) {
		mAccountId = accountId;
		mJSONObject = jsonObject;
	}
	
	/**
	 * Each step throws on its first missing required key, so a failure in parseValueJSON skips
	 * both data and bill parsing.
	 */
	public void parse() throws JSONException {
		parseValueJSON();
        parseDataJSON();
        parseBillJSON();
	}
	/**
	 * Required keys are breakdown with bill_start_date and bill_end_date, and
	 * breakdown.service_usage with start_date, end_date, service_usage_actual, service_usage_data
	 * and service_usage_credit_included; getJSONObject and getLong throw if any is missing. The
	 * money fields are optional and are skipped when absent or JSON null.
	 */
	private void parseValueJSON() throws JSONException {
		mValueBalanceValues.put("fk_account_id", mAccountId);
		mValueBalanceValues.put("update_time", System.currentTimeMillis());
		                                
		JSONObject breakdownJSON = mJSONObject.getJSONObject("breakdown");
		long dateInMilliSeconds = breakdownJSON.getLong("bill_start_date");
		mValueBalanceValues.put("billing_startdate", dateInMilliSeconds);
		dateInMilliSeconds = breakdownJSON.getLong("bill_end_date");
		mValueBalanceValues.put("billing_enddate", dateInMilliSeconds);
       
		
		JSONObject serviceUsageJson = breakdownJSON.getJSONObject("service_usage");
		dateInMilliSeconds = serviceUsageJson.getLong("start_date");
		mValueBalanceValues.put("prorated_startdate", dateInMilliSeconds);
		dateInMilliSeconds = serviceUsageJson.getLong("end_date");
		mValueBalanceValues.put("prorated_enddate", dateInMilliSeconds); 
		
		
		JSONObject serviceUsageActualJSON = serviceUsageJson.getJSONObject("service_usage_actual");
		JSONObject serviceUsageData = serviceUsageJson.getJSONObject("service_usage_data");
		// Dollar amounts become whole cents with Math.round rather than a cast: 0.29*100 is
		// 28.999999999999996 in double arithmetic, which rounds to 29 where a cast would give 28.
		long usageInCents = 0;
		// The excluded total adds service_usage_actual.excluded and service_usage_data.excess, so
		// 1.50 and 0.25 give 150 + 25 = 175 cents.
		if(!serviceUsageActualJSON.isNull("excluded")){
			usageInCents += Math.round(serviceUsageActualJSON.getDouble("excluded")*100);
		}
		if(!serviceUsageData.isNull("excess")){
			usageInCents += Math.round(serviceUsageData.getDouble("excess")*100);
		}
		
		if (mJSONObject.has("roaming_usage")) {
			JSONObject roamingUsage = mJSONObject.getJSONObject("roaming_usage");
			if(roamingUsage.has("roaming_excluded_usage"))
			{
				roamingUsage.getJSONObject("roaming_excluded_usage");
			}
			
		}
       
		// Only a positive total is stored, so a zero sum (both absent, or both 0) leaves
		// excluded_usage_cents out of the row instead of writing 0.
		if(usageInCents >0 )
		  mValueBalanceValues.put("excluded_usage_cents", usageInCents);
		
		// From here usageInCents is overwritten for each field, not accumulated; each stored key
		// holds only its own converted amount.
		if(!serviceUsageActualJSON.isNull("included")){
			usageInCents = Math.round(serviceUsageActualJSON.getDouble("included")*100);
            mValueBalanceValues.put("included_usage_cents", usageInCents);
		}
            
 
		if(!serviceUsageActualJSON.isNull("rollover")){
			usageInCents = Math.round(serviceUsageActualJSON.getDouble("rollover")*100);
			mValueBalanceValues.put("rollover_usage_cents", usageInCents);
		}
           
		
		// This reads the same service_usage object as serviceUsageJson; the four credit amounts
		// are each optional and stored independently.
		JSONObject serviceUsageCreditIncluded = breakdownJSON.getJSONObject("service_usage")
				.getJSONObject("service_usage_credit_included");
        if(!serviceUsageCreditIncluded.isNull("included")){
        	usageInCents = Math.round(serviceUsageCreditIncluded.getDouble("included")*100);
        	mValueBalanceValues.put("included_value_cents", usageInCents);
        }
        
        		
        if(!serviceUsageCreditIncluded.isNull("prorated")){
        	usageInCents = Math.round(serviceUsageCreditIncluded.getDouble("prorated")*100);
        	mValueBalanceValues.put("prorated_value_cents", usageInCents);	
        }
        		
        if(!serviceUsageCreditIncluded.isNull("rollover")){
        	usageInCents = Math.round(serviceUsageCreditIncluded.getDouble("rollover")*100);
        	mValueBalanceValues.put("rollover_value_cents", usageInCents);	
        }
        		
        if(!serviceUsageCreditIncluded.isNull("total_prorated_and_rollover")){
        	usageInCents = Math.round(serviceUsageCreditIncluded.getDouble("total_prorated_and_rollover")*100);
        	mValueBalanceValues.put("total_value_cents", usageInCents);	
        }
        		
       
		return;	
	}
	
	/**
	 * Keeps the whole data_usage object, and roaming_usage when the response has one, as JSON
	 * strings, then copies selected kilobyte counts out of data_usage. The nested objects
	 * value_add_purchased, rollover and value_add_rewards are optional, but once present each must
	 * carry both included_usage_kb and actual_usage_kb or getLong throws.
	 */
	private void parseDataJSON() throws JSONException {
		mDataBalanceValues.put("fk_account_id", mAccountId);
		mDataBalanceValues.put("update_time", System.currentTimeMillis());		
		// various data about data usage
		
		JSONObject dataUsageJSON = mJSONObject.getJSONObject("data_usage");
		mDataBalanceValues.put("data_usage", dataUsageJSON.toString());
		
		if (mJSONObject.has("roaming_usage")) {
			JSONObject roamingUsage = mJSONObject.getJSONObject("roaming_usage");
			mDataBalanceValues.put("roaming_usage", roamingUsage.toString());
		}
		if(!dataUsageJSON.isNull("value_add_purchased") ){
	    	JSONObject rewardJSON = dataUsageJSON.getJSONObject("value_add_purchased");
	    	long includedDataInKb = rewardJSON.getLong("included_usage_kb");		    	
	    	long usedDataInKb = rewardJSON.getLong("actual_usage_kb");
	    	mDataBalanceValues.put("data_add_included_kb",includedDataInKb);
	    	mDataBalanceValues.put("data_add_used_kb", usedDataInKb);
	    }
		
		// The plan's own allowance and usage go to included_kb and used_kb; either is omitted when
		// absent or null.
		if(!dataUsageJSON.isNull("rate_plan_included_kb"))
		{
			mDataBalanceValues.put("included_kb",
					dataUsageJSON.getLong("rate_plan_included_kb"));
		}
		
		if(!dataUsageJSON.isNull("rate_plan_actual_kb"))
		{
			mDataBalanceValues.put("used_kb",
					dataUsageJSON.getLong("rate_plan_actual_kb"));
		}
		
		JSONUtils.doubleToContentValuesIfExist(mDataBalanceValues, dataUsageJSON, "excess_data_per_kb", "excess_data_cost_per_kb");
		JSONUtils.longToContentValuesIfExist(mDataBalanceValues, dataUsageJSON, "total_excess_volume_kb", "excess_used_kb");
		
        //Getting rollover data balance
		if(!dataUsageJSON.isNull("rollover")){
			 JSONObject rewardJSON = dataUsageJSON.getJSONObject("rollover");
		    	long rewardsDataInKb = rewardJSON.getLong("included_usage_kb");		    	
		    	long rewardsDataUsedInKb = rewardJSON.getLong("actual_usage_kb");			    	
		    	mDataBalanceValues.put("data_rollover_kb",
		    			rewardsDataInKb);
		    	mDataBalanceValues.put("data_rollover_used_kb",
		    			rewardsDataUsedInKb);
		    }
		
		if(dataUsageJSON.has("value_add_rewards") && !dataUsageJSON.isNull("value_add_rewards")){
			JSONObject rewardJSON = dataUsageJSON.getJSONObject("value_add_rewards");
		    long valueAddRewardDataInKb = rewardJSON.getLong("included_usage_kb");		    	
		    long valueAddRewardDataInKbUsed = rewardJSON.getLong("actual_usage_kb");
			    	
		    mDataBalanceValues.put("data_rewards_kb",
		    			valueAddRewardDataInKb);
	    	mDataBalanceValues.put("data_rewards_used_kb",
	    			valueAddRewardDataInKbUsed);
		}
		
		
		
	}
	
	private void parseBillJSON() throws JSONException{
		JSONObject billJSON;
        // The account id is written first, so the bill row carries fk_account_id even when no bill
        // is reported.
        mBillBalanceValues.put("fk_account_id", mAccountId);
        billJSON = mJSONObject.getJSONObject("balance");
		// An amount of zero or below, such as 0.0, marks the service as having no bill and leaves
		// the other bill columns unset; balance itself is required because getJSONObject throws
		// without it.
		if(billJSON == null || billJSON.getDouble("amount_dollars")<=0){
			mServiceHasBill = false;
			return ;
		}
		mServiceHasBill = true;
		// With a positive amount, gst and credit_card_processing_fee become required, and their
		// amounts are stored as doubles in dollars, unlike the long cent values from
		// parseValueJSON.
		mBillBalanceValues.put("total_amount", billJSON.getDouble("amount_dollars"));
		JSONObject gstJSON = billJSON.getJSONObject("gst");
		mBillBalanceValues.put("gst_amount", gstJSON.getDouble("gst_amount_dollars"));
		
		JSONObject creditCardJSON = billJSON.getJSONObject("credit_card_processing_fee");
		mBillBalanceValues.put("creditcard_fee_amount", creditCardJSON.getDouble("amount_inc_gst_dollars"));
		mBillBalanceValues.put("creditcard_fee_exc_gst_amount", creditCardJSON.getDouble("amount_exc_gst_dollars"));
		mBillBalanceValues.put("creditcard_fee_gst_amount", creditCardJSON.getDouble("gst_amount_dollars"));
	}
	
	
	/**
	 * The getters return the parser's own ContentValues objects, so changes a caller makes show up
	 * in later calls.
	 */
	public ContentValues getBillBalanceValues() {
		return mBillBalanceValues;
	}

	public ContentValues getDataBalanceValues() {
		return mDataBalanceValues;
	}

	public ContentValues getValueBalanceValues() {
		return mValueBalanceValues;
	}

	/**
	 * False until parseBillJSON sees a positive amount_dollars, including when parse() was never
	 * called or failed earlier.
	 */
	public boolean doesServiceHasBill() {
		return mServiceHasBill;
	}


	private JSONObject mJSONObject;
	private long mAccountId;
	/**
	 * The sizes are only initial capacities; ContentValues grows as keys are added.
	 */
	private ContentValues mValueBalanceValues = new ContentValues(10);
	private ContentValues mDataBalanceValues = new ContentValues(8);
	private ContentValues mBillBalanceValues = new ContentValues();
	private boolean mServiceHasBill;
}
