/*
 * Carries a web service outcome, made of a success flag, an error message and an optional Bundle
 * of extra data, across a Parcel. writeToParcel packs the flag and message into one JSON string
 * and then writes the Bundle, and the Parcel constructor reads them back in that same order.
 */
package com.torbezo.virginusagemeter.webservice;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class WebServiceResponseStatus implements Parcelable{
	
	/**
	 * If the string is not valid JSON or lacks either key, the Bundle is not read and unread
	 * fields keep their Java defaults of false and null.
	 */
	public WebServiceResponseStatus(Parcel in){
		try {
			JSONObject jObj = new JSONObject(in.readString());
			mWasSuccessful		= jObj.getBoolean("wassuccessful");
			mErrorMessage		= jObj.getString("errormessage");			
		    mExtraData			= in.readBundle();
		} catch (JSONException je) {
			je.printStackTrace();
		}
	}

	/**
	 * A fresh status reads as unsuccessful, with an empty message and no extra data.
	 */
	public WebServiceResponseStatus(){
		mWasSuccessful		= false;
		mErrorMessage		= "";
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	public boolean wasSuccessful(){
		return mWasSuccessful;
	}
	
	public void setWasSuccessful(boolean wasSuccessful){
		mWasSuccessful		= wasSuccessful;
	}
	
	public String getErrorMessage(){
		return mErrorMessage;
	}
	
	public void setErrorMessage(String errorMessage){
		mErrorMessage		= errorMessage;
	}

	public Bundle getExtraData(){
		return mExtraData;
	}
	
	public void setExtraData(Bundle extraData){
		mExtraData = extraData;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The JSON string goes first and the Bundle second, and this order must match the Parcel
		// constructor's reads.
		JSONObject jObj = new JSONObject();
		try {
			jObj.put("wassuccessful", mWasSuccessful);
			jObj.put("errormessage", mErrorMessage);				
		} catch (JSONException je) {
			je.printStackTrace();
		}		
		dest.writeString(jObj.toString());		
		dest.writeBundle(mExtraData);
	}
	
	/**
	 * Required by the Parcelable contract; it rebuilds instances through the Parcel constructor.
	 */
	public static final Parcelable.Creator CREATOR
        = new Parcelable.Creator() {
    		public WebServiceResponseStatus createFromParcel(Parcel in) {
    			return new WebServiceResponseStatus(in);
    		}

    		public WebServiceResponseStatus[] newArray(int size) {
    			return new WebServiceResponseStatus[size];
    		}
    	};
	
    private boolean mWasSuccessful;	
    private String mErrorMessage;
	private Bundle mExtraData;
}
