package com.torbezo.virginusagemeter.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.torbezo.common.databaseutils.SQLiteScriptLoaderOpenHelper;

import java.util.ArrayList;

/**
 * An open helper class that extends SQLiteScriptLoaderOpenHelper in order to perform full 
 * database create or update upgrades from the application's SQL scripts.
 */
public class DatabaseHelper extends SQLiteScriptLoaderOpenHelper {

	/**
	 * Raising this needs a matching step in getUpgradeScripts, or databases at the old version get
	 * no script for the gap.
	 */
	private static int DBVERSION = 6;
	private static String DBNAME = "virginusagemeter.db";
	
	public DatabaseHelper(Context context) {
		super(context, DBNAME, null, DBVERSION);
	}

	@Override
	protected String getDBCreationScript() {
		return "createtables.sql";
	}


	/**
	 * Collects, in order, the update scripts needed to step the database 
	 * from oldVersion up to the current version.
	 */
	@Override
	protected String[] getUpgradeScripts(SQLiteDatabase db, int oldVersion, int newVersion) {
		ArrayList<String> updateScripts = new ArrayList<String>();
		
		if (oldVersion == 1) {
			updateScripts.add("update_v1.sql");
			oldVersion++;
		}
		if (oldVersion == 2) {
			updateScripts.add("update_v2.sql");
			oldVersion++;
		}
		if (oldVersion == 3) {
			updateScripts.add("update_v3.sql");
			oldVersion++;
		}
		if (oldVersion == 4) {
			updateScripts.add("update_v4.sql");
			oldVersion++;
		}
		if (oldVersion == 5) {
			updateScripts.add("update_v5.sql");
			oldVersion++;
		}
		
		return updateScripts.toArray(new String[updateScripts.size()]);
	}

	

}
