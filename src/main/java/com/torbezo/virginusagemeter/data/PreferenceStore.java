package com.torbezo.virginusagemeter.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Build;

/**
 * A class which handles accessing the application setting and 
 * Virgin Usage data Preference store.
 *
 */
public class PreferenceStore {

	private Context mContext;
	/**
	 * This field is static and not stored in preferences. Every instance shares it, and it resets
	 * when the process restarts.
	 */
	private static boolean isSuspended;
	/**
	 * Rebuilt by each call to getProvider, so it is empty until the first call.
	 */
	private static String PROVIDER="";
	public static String PROVIDER_CONST="VirginUsageMeter";
	public static String PROVIDER_BACKEND=" X-Version - 2.0.4";
	
	
	private boolean isSplunkMintEnabled=true;
	
	
	
	public PreferenceStore(Context context) {
		this.mContext = context;
	}	
	
	/**
	 * A set of methods used to store and retrieve the id of the 
	 * account last logged in with. If no value is present,
	 * -1 is returned.
	 */
	public long getLastUsedServiceId() {
		SharedPreferences preferences = getSharedPreferences();
		return preferences.getLong("lastusedaccount", -1);
	}
	
	/**
	 * Writes the same "lastusedaccount" key that getLastUsedServiceId reads. commit() writes
	 * synchronously before returning.
	 */
	public void setLastUsedAccountId(long accountId) {
		SharedPreferences preferences = getSharedPreferences();
		Editor editor = preferences.edit();
		editor.putLong("lastusedaccount", accountId);
		editor.commit();
	}		
	
	/**
	 * A set of methods used to store and retrieve a flag
	 * which determines whether the user has previously selected 
	 * the do remember option from the Login activity. If no value 
	 * is present, the default value is set to true.
	 */
	public boolean doRememberMe() {
		return getSharedPreferences().getBoolean("doremember", true);
	}
	
	public void setDoRememberMe(boolean rememberMe) {
		SharedPreferences preferences = getSharedPreferences();
		Editor editor = preferences.edit();
		editor.putBoolean("doremember", rememberMe);
		editor.commit();
	}
	
	/**
	 * A set of methods used to store and retrieve a flag
	 * which determines whether the user has previously selected 
	 * the do dartOptIn option from the Login activity. If no value 
	 * is present, the default value is set to true.
	 */
	public boolean doDartOptIn() {
		return getSharedPreferences().getBoolean("dodart", true);
	}
	
	public void setdoDartOptIn(boolean doDartOptIn) {
		SharedPreferences preferences = getSharedPreferences();
		Editor editor = preferences.edit();
		editor.putBoolean("dodart", doDartOptIn);
		editor.commit();
	}
	
	
	
	/**
	 * A set of methods used to store and retrieve a flag
	 * which determines whether the user has previously selected 
	 * the do update option from the Login activity. If no value 
	 * is present, the default value is set to false.
	 */
	public boolean doUpdate() {
		return getSharedPreferences().getBoolean("doUpdate", false);
	}
	
	public void setdoUpdate(boolean doUpdate) {
		SharedPreferences preferences = getSharedPreferences();
		Editor editor = preferences.edit();
		editor.putBoolean("doUpdate", doUpdate);
		editor.commit();
	}
	
	
	
	/**
	 * A set of methods used to store and retrieve a flag
	 * which determines whether the user has previously selected 
	 * the do PressedGotIt button option from the Login activity. If no value 
	 * is present, the default value is set to false
	 */
	public boolean dopressedGotIt() {
		return getSharedPreferences().getBoolean("dopressedGotIt", false);
	}
	
	public void setdopressedGotIt(boolean dopressedGotIt) {
		SharedPreferences preferences = getSharedPreferences();
		Editor editor = preferences.edit();
		editor.putBoolean("dopressedGotIt", dopressedGotIt);
		editor.commit();
	}	
	
	
	
	/**
	 * A set of methods used to store and retrieve a flag
	 * which determines whether the user has currently logged in 
	 * before. If no value is present, a false is returned.
	 */
	public boolean hasLoggedInBefore() {
		return getSharedPreferences().getBoolean("hasloggedin", false);
	}
	
	public void setHasLoggedInBefore(boolean hasLoggedInBefore) {
		SharedPreferences preferences = getSharedPreferences();
		Editor editor = preferences.edit();
		editor.putBoolean("hasloggedin", hasLoggedInBefore);
		editor.commit();
	}
	
	/**
	 * A set of methods used to store and retrieve the update refresh 
	 * interval in milliseconds. If no value is present, six hours 
	 * is returned.
	 */
	public long getUpdateRefreshTime() {
		// The default is 21600000 ms, which is six hours.
		return getSharedPreferences().getLong("refreshTime", (6 * 60 * 60 * 1000));
	}
	
	public void setUpdateRefreshTime(long refreshTime) {
		SharedPreferences preferences = getSharedPreferences();
		Editor editor = preferences.edit();
		editor.putLong("refreshTime", refreshTime);
		editor.commit();
	}
	
	/**
	 * A private shortcut method for accessing the application Shared Preferences.
	 */
	private SharedPreferences getSharedPreferences() {
		// Every accessor uses this single private file, so all keys share one namespace.
		return mContext.getSharedPreferences("com.torbezo.virginusagemeter.prefs", Context.MODE_PRIVATE);
	}			
	
	/**
	 * A set of methods used to store and retrieve the id of the account
	 * selected for each widget. If no value is present, -1 is returned.
	 */
	public void setWidgetAccountId(int widgetId, long accountId) {
		// There is one key per widget, for example "widgetAccountId7", so several widgets can each
		// show a different account.
		SharedPreferences.Editor edit = getSharedPreferences().edit();
		edit.putLong("widgetAccountId" + widgetId, accountId);
		edit.commit();
	}
	
	public long getWidgetAccountId(int widgetId) {
		SharedPreferences prefs = getSharedPreferences();
		return prefs.getLong("widgetAccountId" + widgetId, -1);
	}
	
	/**
	 * Store the full epoch date time value for the last instance of Bill Payment 
	 * change in the Suspension Details provided a service id.
	 */
	public void setBillPayedEpoch(long accountId, long epoch) {
		SharedPreferences.Editor edit = getSharedPreferences().edit();
		// The key is suffixed with the account id, so each account keeps its own epoch. Without a
		// stored value the getter returns -1.
		edit.putLong("lpepoch" + accountId, epoch);
		edit.commit();
	}
	
	public long getBillPayedEpoch(long accountId) {
		SharedPreferences prefs = getSharedPreferences();
		return prefs.getLong("lpepoch" + accountId, -1);
	}
	
	/**
	 * A set of methods used to store and retrieve the time duration for which the
	 * service is offline.
	 */
	public void setOutageTimeDuration(long outageTimeDuration) {
		SharedPreferences preferences = getSharedPreferences();
		Editor editor = preferences.edit();
		editor.putLong("outageTime", outageTimeDuration);
		editor.commit();
	}
	
	public long getOutageTimeDuration() {
		// -1 means no duration has been stored.
		return getSharedPreferences().getLong("outageTime", -1);
	}
	
	/**
	 * A set of methods used to store and retrieve the id of the 
	 * last used service. If no value is present, an empty string 
	 * is returned.
	 */
	public String getLastUsedMSNId() {
		
		return getSharedPreferences().getString("lastusedserviceid", "");	
	
	}
	
	/**
	 * Sets the Last Used Service ID, MSISDN as entered upon Login
	 */
	public void setLastUsedMSNId(String serviceId) {
		SharedPreferences preferences = getSharedPreferences();
		Editor editor = preferences.edit();
		editor.putString("lastusedserviceid", serviceId);
		editor.commit();
	}
	
	/**
	 * A set of methods used to store and retrieve the id of the 
	 * last used PIN/7-digit code, by the user self, which allows logging in for
	 * multiple services under one account.
	 */
	public String getLastPINId() {
		
		return getSharedPreferences().getString("lastusedpinid", "");	
	
	}
	
	/**
	 * Sets the Last Used 7-digit PIN ID, as entered upon Login
	 */
	public void setLastPINId(String pinId) {
		SharedPreferences preferences = getSharedPreferences();
		Editor editor = preferences.edit();
		editor.putString("lastusedpinid", pinId);
		editor.commit();
	}
	
	
	
	public boolean isSplunkMintEnabled(){
		return isSplunkMintEnabled;
	}
	
	/**
	 * For example, on Android release 13 this returns "Android13,VirginUsageMeter 2.0". It also
	 * overwrites the static PROVIDER field.
	 */
	public static String getProvider(){
      
       String android_os = "Android"+Build.VERSION.RELEASE;
	   PROVIDER=android_os+","+PROVIDER_CONST+" 2.0";
	   return PROVIDER;
	}
	
	public boolean isPostpaid() {
		return getSharedPreferences().getBoolean("ispostpaid", false);
	}
	/**
	 * A set of methods used to store and retrieve whether the user 
	 * has logged into a postpaid service. If no value is present, 
	 * a false is returned.
	 */
	public void setPostpaid(boolean isPostpaid) {
		SharedPreferences preferences = getSharedPreferences();
		Editor editor = preferences.edit();
		editor.putBoolean("ispostpaid", isPostpaid);
		editor.commit();
	}

	public void setPubId(String publicKey) {	
		SharedPreferences preferences = getSharedPreferences();
		Editor editor = preferences.edit();
		editor.putString("publickey", publicKey);
		editor.commit();
	}
	
	public String getPubId() {
		
		return getSharedPreferences().getString("publickey", "");	
	
	}
	public void setVersionCode(int versionCode) {	
		SharedPreferences preferences = getSharedPreferences();
		Editor editor = preferences.edit();
		editor.putInt("versionCode", versionCode);
		editor.commit();
	}
	
	public int getVersionCode() {
		
		// -1000 is the fallback when no version code has been stored.
		return getSharedPreferences().getInt("versionCode", -1000);	
	
	}
	
	
	public boolean isPubKeyAvailable() {
		return getSharedPreferences().getBoolean("pubkeyavailability", false);
	}
	
	/**
	 * A set of methods used to store and retrieve a flag
	 * which determines whether public key is available.  
	 * If no value is present, a false is returned.
	 */
	public void setPubKeyAvailable(boolean pubKeyAvailable) {
		SharedPreferences preferences = getSharedPreferences();
		Editor editor = preferences.edit();
		editor.putBoolean("pubkeyavailability", pubKeyAvailable);
		editor.commit();
	}
	
	/*Below two methods are the setter and getter method for Customerid preferences*/
	
	public void setCustomerid(String customerid) {	
		SharedPreferences preferences = getSharedPreferences();
		Editor editor = preferences.edit();
		editor.putString("customerid", customerid);
		editor.commit();
	}
	
	public String getCustomerid() {
		
		return getSharedPreferences().getString("customerid", "");		
	}
	/*UserId Preferences*/
	public void setMscsdnId(String mscsdnId) {	
		SharedPreferences preferences = getSharedPreferences();
		Editor editor = preferences.edit();
		editor.putString("mscsdnId", mscsdnId);
		editor.commit();
	}
	
	public String getMscsdnId() {
		
		return getSharedPreferences().getString("mscsdnId", "");		
	}
	
	/*public setter and getter method for Suspension purpose*/
	
	public boolean isSuspended(){
		return isSuspended;
	}
	
	/**
	 * This writes the shared static flag, so the change is seen through every PreferenceStore
	 * instance.
	 */
	public void setSuspended(boolean isSuspended){
		PreferenceStore.isSuspended = isSuspended;
	}
	
}
