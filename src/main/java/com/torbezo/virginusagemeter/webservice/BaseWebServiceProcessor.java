package com.torbezo.virginusagemeter.webservice;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.torbezo.virginusagemeter.R;
import com.torbezo.virginusagemeter.data.PreferenceStore;
import com.torbezo.virginusagemeter.data.VirginContentContract;
import com.torbezo.virginusagemeter.dva.backend.DVAJSONBaseRequest;
import com.torbezo.virginusagemeter.dva.backend.DVAWebServiceProcessor;
import com.torbezo.virginusagemeter.library.CryptoHelper;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base class for processing all web service related requests
 */
public abstract class BaseWebServiceProcessor {
	protected Context mContext;
	private int mStatusCode = 200;	// default to 200

	/**
	 * @param accountId
	 *            the account to refresh
	 * @return a WebServiceResponseStatus with extra data containing an int
	 *         named servicetype which the service type
	 * @see retrieveUsageImpl
	 */
	public WebServiceResponseStatus retrieveUsage(long accountId) {
		Uri accountsUri = Uri.withAppendedPath(VirginContentContract.ACCOUNTS_URI, Long.toString(accountId));
		Cursor c = mContext.getContentResolver().query(accountsUri, null, null, null, null);
		c.moveToFirst();
		String serviceNumber = c.getString(VirginContentContract.Accounts.SERVICE_NUMBER_INDEX);
		
		CryptoHelper decryptHelper = new CryptoHelper();
		String accessPin = decryptHelper.decryptString(c.getString(VirginContentContract.Accounts.ACCESS_PIN_INDEX));
		c.close();
		return retrieveUsageImpl(accountId, serviceNumber, accessPin, false);
	}

	/**
	 * Downloads and parses the account usage JSON for a specific SIM card. This
	 * is expected to be on another thread (not UI thread).
	 * 
	 * @return a WebServiceResponseStatus with extra data containing a Bundle
	 *         with extra data containing a long called accountid which the
	 *         account ID of the service and another int called servicetype
	 *         which the service type
	 * @see retrieveUsageImpl
	 */
	public WebServiceResponseStatus retrieveUsage(String serviceNumber, String accessPin) {
		Cursor c = mContext.getContentResolver().query(
				VirginContentContract.ACCOUNTS_URI,
				new String[] { "_id" },
				"service_number" + "=?",
				new String[] { serviceNumber }, null);

		long accountId;
		if (c.moveToFirst()) {
			accountId = c.getLong(VirginContentContract.Accounts.ID_INDEX);
		} else {
			ContentValues values = new ContentValues();
			values.put("service_number", serviceNumber);
						
			Uri uri = mContext.getContentResolver().insert(VirginContentContract.ACCOUNTS_URI, values);
			accountId = Long.valueOf(uri.getLastPathSegment());
		}
		c.close();
		return retrieveUsageImpl(accountId, serviceNumber, accessPin, true);
	}

	protected void setStatusCode(int value) {
		mStatusCode = value;
	}
	
	/**
	 * Returns an account usage JSON from the service in string format The
	 * implementation is different depending if we want to return data from the
	 * real server or a test data
	 */
	protected abstract String getAccountUsageJSON(String serviceNumber, String accessPin);


	/**
	 * Performs the parsing and error handling details of the usage
	 * JSON parsing problems are caught
	 * 
	 * @param accountId
	 *            The account we're parsing for
	 * @param accessPin
	 *            The user's VMA password
	 * @param updateAccountDetails
	 *            - whether it should update the account table with the
	 *            information passed.
	 * 
	 * @return WebServiceResponseStatus with extra data (which is a Bundle) of several extra data:
	 * 		   <ul> <li> on failure, a serializable called error which the error status.
	 *         		The status value can be found in LoginErrorResponse enum. </li>
	 * 				<li> accountid which the account ID. </li>
	 * 				<li> servicetype which the whether the account is postpaid(1) or prepaid (2) (int). </li>
	 *	</ul>
	 */
	
	 private WebServiceResponseStatus retrieveUsageImpl(long accountId,
	  String serviceNumber, String accessPin, boolean updateAccountDetails) {
	  WebServiceResponseStatus response = null;
         
	  if("DEV".equals(mContext.getString(R.string.build_variant)))
	   usageJSONStr = getAccountUsageJSON(serviceNumber, accessPin);
	  else
	   usageJSONStr = getAccountUsageJsonNew(serviceNumber, accessPin);
	  
	  String payload = null;
	  JSONObject rootObject = null;
	  try {
	   if (null != usageJSONStr) {
	    // The body is cut from the first "{" to the last "}", so text around the object (for
	    // example a callback wrapper) is dropped before parsing.
	    int beginPos = usageJSONStr.indexOf("{");
	    int endPos = usageJSONStr.lastIndexOf("}");
	    // The test is greater than zero, not >= 0, so a body that already starts with "{" is
	    // parsed whole in the else branch. A string with no brace at all also ends up there and
	    // throws JSONException.
	    if (beginPos > 0 && endPos > 0) {
	     payload = usageJSONStr.substring(beginPos, endPos + 1);
	     rootObject = new JSONObject(payload);
	    } else {
	     rootObject = new JSONObject(usageJSONStr);
	    }
	   }
	   
	   // Check for errors.
	   response = checkForErrors(rootObject);

	   // If there are no errors, continue processing.
	   if (response.wasSuccessful()) {
	    // Postpaid parsing gets this inner "payload" object, while prepaid parsing gets rootObject
	    // and reads "payload" itself, because it also needs "retrieval_date" from the outer level.
	    JSONObject rootPayloadObject = rootObject.getJSONObject("payload");

	    JSONObject serviceObject = rootPayloadObject.getJSONObject("service");
	    int serviceType = -1;
	    
	    if (rootPayloadObject.has("payload")) {
	     JSONObject dPayload = rootPayloadObject
	       .getJSONObject("payload");
	     if (dPayload.has("DART_Key")) {
	      PreferenceStore preference = new PreferenceStore(mContext);
	      String pubId = dPayload.optString("DART_Key");
	      preference.setPubKeyAvailable(true);
	      preference.setPubId(pubId);
	     }

	    }
	    // Check if we have the correct service #.
	    if (!serviceObject.getString("service_number").equals(serviceNumber)) {
	     response = createGeneralFailureStatus();
	    } else {
	     mPreference = new PreferenceStore(mContext);

	     // determine if Postpaid or Prepaid
	     if (serviceObject.getString("type_key").equals(
	       POSTPAID_SERVICE)) {
	      serviceType = VirginContentContract.POSTPAID_ACCOUNT;
	      mPreference.setPostpaid(true);
	     } else if (serviceObject.getString("type_key").equals(
	       PREPAID_SERVICE)) {
	      serviceType = VirginContentContract.PREPAID_ACCOUNT;
	      mPreference.setPostpaid(false);
	     }
	     if (serviceObject.getString("status_key").equals("SUSPENDED"))
	      mPreference.setSuspended(true);
	     else
	      mPreference.setSuspended(false);
	     // parse prepaid/postpaid.
	     switch (serviceType) {
	     case VirginContentContract.POSTPAID_ACCOUNT:
	      response.setWasSuccessful(parsePostpaidJSON(accountId,
	        rootPayloadObject));
	      break;
	     case VirginContentContract.PREPAID_ACCOUNT:
	      response.setWasSuccessful(parsePrepaidJSON(accountId, rootObject));
	      break;

	     default:
	      // unknown service type that we're not expecting
	      response = createGeneralFailureStatus();
	      return response;
	     }

	     Bundle extraData = new Bundle();
	     extraData.putLong("accountid", accountId);
	     extraData.putInt("servicetype", serviceType);

	     response.setExtraData(extraData);

	     // The account row is only updated for the lookup-by-number entry point. The accountId
	     // overload passes false.
	     if (response.wasSuccessful() && updateAccountDetails) {
	      PreferenceStore preference = new PreferenceStore(mContext);

	      ContentValues accountValues = new ContentValues(2);

	      // only store the access pin if the user wants us to
	      // remember
	      if (preference.doRememberMe()) {
	       CryptoHelper encryptHelper = new CryptoHelper();

	       String encryptPassword = encryptHelper
	         .encryptString(accessPin);
	       accountValues.put("access_pin",
	         encryptPassword);
	      }

	      String virgin_account_id = serviceObject
	        .optString("account_number");
	      // optString returns "" rather than null for a missing key, so this check always passes.
	      if (virgin_account_id != null) {
	       accountValues.put("virgin_account_id",
	         virgin_account_id);
	      }

	      // after a user has sucessfully logged in, we consider
	      // auth to be ok
	      // Let's also store the account type
	      accountValues.put("service_type",
	        serviceType);
	      // A successful login clears any earlier auth failure flag.
	      accountValues.put("auth_failed", 0);

	      Uri accountsUri = Uri.withAppendedPath(
	        VirginContentContract.ACCOUNTS_URI,
	        Long.toString(accountId));
	      mContext.getContentResolver().update(accountsUri,
	        accountValues, null, null);

	     }
	    }// end if service numbers matched
	   }
	  } catch (JSONException e) {
	   response = createGeneralFailureStatus();
	  }
	  return response;

	 	}
	
	
	
	
	private WebServiceResponseStatus checkForErrors(JSONObject root) {
		WebServiceResponseStatus response = new WebServiceResponseStatus();
		response.setWasSuccessful(true);
		Bundle extraData = new Bundle();
		response.setExtraData(extraData);
		try {
			// This check does not return early. With a null root, CONNECTION_ERROR overwrites
			// API_ERROR, so a bad status with no body is reported as a connection error.
			if(isAPIStatusCodeError()) {
				response.setWasSuccessful(false);
				extraData.putSerializable("error", LoginErrorResponse.API_ERROR);
			}
			if(root == null) {
				response.setWasSuccessful(false);
				extraData.putSerializable("error", LoginErrorResponse.CONNECTION_ERROR);
				
			} else {
				// A missing "success" key throws JSONException and is reported as GENERAL_FAILURE.
				if (root.getBoolean("success") != true) {
					response.setWasSuccessful(false);
					LogInErrorModel logInErrorModel = new LogInErrorModel(root);
					// Only the first error's name is mapped. An empty errors array makes get(0)
					// throw IndexOutOfBoundsException, which this catch does not handle.
					LoginErrorResponse errResponse = LoginErrorResponse.getErrorValue(logInErrorModel.getErrors().get(0).getNameErr());
					extraData.putSerializable("error", errResponse);
				} 
			}
		} catch (JSONException e) {
			// Log.e requires a non-null message, and getMessage can return null here.
			Log.e("VirginUsageMeter", e.getMessage());
			response.setWasSuccessful(false);
			extraData.putSerializable("error", LoginErrorResponse.GENERAL_FAILURE);
		}	
		return response;
	}
	
	/**
	 * Saves next refresh time in to shared preference, outageDurationInHours
	 * hours from now
	 */
	private void saveNextRefreshTimeToSharedPreference(int outageDurationInHours) {
		Calendar c = Calendar.getInstance();
		Date date = new Date();
		c.setTime(date);
		// add hours
		c.add(Calendar.HOUR_OF_DAY, outageDurationInHours);

		long nextRefreshTime = c.getTimeInMillis();

		PreferenceStore preference = new PreferenceStore(mContext);
		preference.setOutageTimeDuration(nextRefreshTime);
	}
	
	protected boolean isAPIStatusCodeError() {
		// True for any code outside 200..299: below 200 the difference is negative, and from 300
		// up it is at least 100. With the default of 200 it is false.
		return (mStatusCode - HttpURLConnection.HTTP_OK < 0) || (mStatusCode  - HttpURLConnection.HTTP_OK >= 100);
	}

	private WebServiceResponseStatus createGeneralFailureStatus() {
		WebServiceResponseStatus response = new WebServiceResponseStatus();
		response.setWasSuccessful(false);
		Bundle extraData = new Bundle();
		extraData.putSerializable("error", LoginErrorResponse.GENERAL_FAILURE);
		response.setExtraData(extraData);
		return response;
	}

	private final String POSTPAID_SERVICE = "POSTPAID_MOBILE_SERVICE";
	private final String PREPAID_SERVICE = "PREPAID_MOBILE_SERVICE";
	DVAWebServiceProcessor dvaWebServiceProcessor;
	DVAJSONBaseRequest dvajsonBaseWriter;

	/**
	 * This uses the backend request path for non-DEV builds. It returns whatever the POST call
	 * gives back, possibly null, and null leads to CONNECTION_ERROR.
	 */
	protected String getAccountUsageJsonNew(String serviceNumber,
			String accessPin) {
		dvajsonBaseWriter = new DVAJSONBaseRequest(mContext);
		dvaWebServiceProcessor = new DVAWebServiceProcessor(mContext);
		
		// Create Object
		JSONObject requestObject = dvajsonBaseWriter.toJSON(
				mContext.getString(R.string.dva_type),
				"Virgin Mobile Australia", serviceNumber, accessPin);
		String jSonRes = dvaWebServiceProcessor.makePostWebServiceCall(
				mContext.getString(R.string.api_url), requestObject);

		return jSonRes;
	}

	private boolean parsePostpaidJSON(long accountId, JSONObject payloadObject) {
		boolean parsingSuccessful = true;

		try {
			PostpaidJSONParser postpaidJSON = new PostpaidJSONParser(
					payloadObject, accountId);
			postpaidJSON.parse();
			mContext.getContentResolver().insert(
					VirginContentContract.POSTPAID_BALANCE,
					postpaidJSON.getValueBalanceValues());
			mContext.getContentResolver().insert(
					VirginContentContract.POSTPAID_DATA_BALANCE,
					postpaidJSON.getDataBalanceValues());

			// With no bill, any stored bill row for this account is removed so a stale bill is not
			// shown.
			if (postpaidJSON.doesServiceHasBill()) {
				mContext.getContentResolver().insert(
						VirginContentContract.POSTPAID_BILL_BALANCE,
						postpaidJSON.getBillBalanceValues());
			} else {
				mContext.getContentResolver().delete(
						VirginContentContract.POSTPAID_BILL_BALANCE,
						"fk_account_id" + "=?",
						new String[] { Long.toString(accountId) });
			}
		} catch (JSONException e) {
			parsingSuccessful = false;
		}

		return parsingSuccessful;
	}

	// Parse prepaid JSON file
	private boolean parsePrepaidJSON(long accountId, JSONObject payloadObject) {
		// run prepaid parsing
		boolean parsingSuccessful = false;

		try {

			JSONObject rootPayloadObject = payloadObject
					.getJSONObject("payload");

			ContentValues vals = new ContentValues(12);

			// get the other balance values.
			JSONObject balances = rootPayloadObject
					.getJSONObject("prepaid_balance");

			// Each prepaid refresh inserts a new row keyed by fk_account_id. update_time records
			// the local write time, and server_update_time records when the server captured the
			// data.
			vals.put("fk_account_id", accountId);
			vals.put("update_time", System
					.currentTimeMillis());
			vals.put("server_update_time",
					payloadObject.getLong("retrieval_date"));

			// Credit balance values
			if (!balances.isNull("credit_dollar")) {
				// Dollars are stored as rounded integer cents: 12.345 becomes 1235 and 9.99
				// becomes 999. Rounding avoids the 998 that truncating 9.99*100 would give.
				vals.put("credit_remaining_cents",
						Math.round(balances
								.getDouble("credit_dollar") * 100));

				// Each expiry is only read when its balance is present, so an expiry without a
				// balance is ignored.
				if (!balances
						.isNull("credit_expiry")) {
					long epochCreditExpiry = balances
							.getLong("credit_expiry");
					vals.put("credit_expiry",
							epochCreditExpiry);
				}
			}

			// Extra credit values
			if (!balances
					.isNull("extra_credit_dollar")) {
				vals.put(
						"extra_credit_remaining_cents",
						Math.round(balances
								.getDouble("extra_credit_dollar") * 100));

				if (!balances
						.isNull("extra_credit_expiry")) {
					long epochCreditExpiry = balances
							.getLong("extra_credit_expiry");
					vals.put("extra_credit_expiry",
							epochCreditExpiry);
				}
			}

			// Bonus credit
			if (!balances
					.isNull("bonus_credit_dollar")) {
				vals.put(
						"bonus_credit_remaining_cents",
						Math.round(balances
								.getDouble("bonus_credit_dollar") * 100));

				if (!balances.isNull("bonus_credit_expiry")) {
					long epochBonusExpiry = balances
							.getLong("bonus_credit_expiry");
					vals.put("bonus_credit_expiry",
							epochBonusExpiry);
				}
			}
			// bonus voice
			if (!balances
					.isNull("bonus_voice_minutes")) {
				vals.put("bonus_voice_minutes_remaining",
						balances.getInt("bonus_voice_minutes"));

				if (!balances
						.isNull("bonus_voice_expiry")) {
					long epochBonusVoiceExpiry = balances
							.getLong("bonus_voice_expiry");
					vals.put("bonus_voice_expiry",
							epochBonusVoiceExpiry);
				}
			}

			// bonus text
			if (!balances
					.isNull("bonus_text_sms")) {
				vals.put("bonus_text_remaining",
						balances.getInt("bonus_text_sms"));

				if (!balances
						.isNull("bonus_text_expiry")) {
					long epochBonusTextExpiry = balances
							.getLong("bonus_text_expiry");
					vals.put("bonus_text_expiry",
							epochBonusTextExpiry);
				}
			}

			mContext.getContentResolver().insert(
					VirginContentContract.PREPAID_BALANCE, vals);

			// Data balances go to a separate table. If a later key fails, the voice/credit row
			// above stays inserted even though the method returns false.
			vals = new ContentValues(4);
			// get included data balance values
			vals.put("fk_account_id", accountId);
			vals.put("update_time",
					System.currentTimeMillis());

			if (!balances.isNull("included_data_kb")) {
				vals.put(
						"included_data_remaining_kb",
						balances.getLong("included_data_kb"));

				if (!balances
						.isNull("included_data_expiry")) {
					long epochIncludedDataExpiry = balances
							.getLong("included_data_expiry");
					vals.put(
							"included_data_expiry",
							epochIncludedDataExpiry);
				}
			}

			// PlanDataRemaining;
			if (!balances.isNull("data_plan_kb")) {
				vals.put("plan_data_remaining_kb", balances
						.getLong("data_plan_kb"));

				if (!balances
						.isNull("data_plan_expiry")) {
					long epochExtraDataExpiry = balances
							.getLong("data_plan_expiry");
					vals.put("plan_data_expiry",
							epochExtraDataExpiry);
				}
			}

			// BonusDataRemaining;
			if (!balances.isNull("bonus_data_kb")) {
				vals.put(
						"bonus_data_remaining_kb",
						balances.getLong("bonus_data_kb"));

				if (!balances
						.isNull("bonus_data_expiry")) {
					long epochBonusDataExpiry = balances
							.getLong("bonus_data_expiry");
					vals.put("bonus_data_expiry",
							epochBonusDataExpiry);
				}
			}

			mContext.getContentResolver().insert(
					VirginContentContract.PREPAID_DATA_BALANCE, vals);

			// This is reached only if both inserts ran without a JSONException.
			parsingSuccessful = true;

		} catch (JSONException e) {
		}

		return parsingSuccessful;
	}

	/**
	 * Return a string representation of a InputStream
	 */
	protected String convertStreamToString(InputStream is) {
		java.util.Scanner s = new java.util.Scanner(is, "UTF-8")
				.useDelimiter("\\A");
		// "\\A" matches only at the start of input, so the first token is the whole stream. An
		// empty stream gives "".
		return s.hasNext() ? s.next() : "";
	}
	
	public enum LoginErrorResponse {
		
		OK, 				// If everything is OK
		LOGIN_FAILED,		// If Authentication failed 
		ACCOUNT_LOCKED,		// If User account is locked
		INCOMPATIBLE_SERVICE,	// If Incompatible service
		GENERAL_FAILURE,	// For all other reasons (the generic option).
		CONNECTION_ERROR,	// For connection problems (no response)
		API_ERROR,			// Api error ( status code)
		PROVIDER_INVALID,	// Service Provider is invalid
		REFRESH_OVERRIDE;   
		// Method to get error value from the error fault string
		public static LoginErrorResponse getErrorValue(String err) {
			// PROVIDER_INVALID maps to GENERAL_FAILURE, and any unmatched name maps to OK. A null
			// err throws NullPointerException.
			return 
					err.equals(LOGIN_FAILED.name()) ? LOGIN_FAILED
							: err.equals(ACCOUNT_LOCKED.name()) ? ACCOUNT_LOCKED
									: err.equals(INCOMPATIBLE_SERVICE.name()) ? INCOMPATIBLE_SERVICE
											: err.equals(GENERAL_FAILURE
													.name()) ? GENERAL_FAILURE
													:
											err.equals(PROVIDER_INVALID.name()) ? GENERAL_FAILURE
													: err.equals(REFRESH_OVERRIDE.name()) ? REFRESH_OVERRIDE
													: OK;
		}
	}
	String usageJSONStr;
	PreferenceStore mPreference;
}
