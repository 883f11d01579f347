/*
 * Runs on every app launch: it starts the crowdsourcing library and, if enabled, crash reporting.
 * It then removes every stored PIN and the app's shared preferences, refreshes the widgets, and
 * hands over to LoginActivity before finishing itself.
 */
package com.torbezo.virginusagemeter;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.torbezo.virginusagemeter.data.PreferenceStore;
import com.torbezo.virginusagemeter.data.VirginContentContract;
import com.velnelor.express.network.dartcrowdsourcinglib.DartMain;
import com.splunk.mint.Mint;

public class VirginLauncherActivity extends Activity {
    PreferenceStore preferenceStore;
	int versionCode = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
        DartMain.init(VirginLauncherActivity.this); 

		preferenceStore = new PreferenceStore(this);
		
        // Crash reporting starts only when the stored setting enables it.
        if(preferenceStore.isSplunkMintEnabled()){
        	Mint.enableDebug();
			Mint.initAndStartSession(VirginLauncherActivity.this, "YOUR_MINT_API_KEY");
		}
		
		
		try {
			// The version code stays 0 if the package lookup fails.
			versionCode = getPackageManager().getPackageInfo(
					getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		//Terminate all the services
	    removeAllServices();
		
		Intent intent = new Intent(VirginLauncherActivity.this, LoginActivity.class);
		startActivity(intent);
		
		//Add VersionCode
		preferenceStore.setVersionCode(versionCode);
		
        // Finish the activity
        finish();
        
	}
	
	//Terminates all the services.
	private void removeAllServices() {
		//Remove the PINs from the accounts
		ContentValues values = new ContentValues(1);
		// With no selection, every account row loses its stored PIN, so none remains in the
		// remembered-services list.
		values.put("access_pin", (String)null);
		getContentResolver().update(VirginContentContract.ACCOUNTS_URI, values, null, null);
		
		//Clear the shared preferences
		SharedPreferences prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
		// apply writes the cleared preferences asynchronously.
		prefs.edit().clear().apply();
		
		//Update the widget
		VirginWidgetProvider.notifyWidgetOfUpdate(this);
		VirginSingleServiceWidgetProvider.notifyOfWidgetUpdate(this);
	}
	
}
