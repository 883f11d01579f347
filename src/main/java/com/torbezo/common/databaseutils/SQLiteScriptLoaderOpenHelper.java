package com.torbezo.common.databaseutils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

/**
 * An open helper that creates and upgrades its database by running SQL scripts from the
 * application's assets. A script holds statements ended by ";"; lines starting with "--" are
 * comments.
 */
public abstract class SQLiteScriptLoaderOpenHelper extends SQLiteOpenHelper {

	/**
	 * Kept so the script assets can be opened in both onCreate and onUpgrade.
	 */
	private final Context mContext;

	public SQLiteScriptLoaderOpenHelper(Context context, String name, CursorFactory factory, int version) {
		super(context, name, factory, version);
		mContext = context;
	}

	/** The asset name of the script that creates the database at the current version. */
	protected abstract String getDBCreationScript();

	/** The asset names of the scripts that step a database from oldVersion to newVersion, in order. */
	protected abstract String[] getUpgradeScripts(SQLiteDatabase db, int oldVersion, int newVersion);

	@Override
	public void onCreate(SQLiteDatabase db) {
		runScript(db, getDBCreationScript());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Scripts run in the array's order, so a later one may rely on what an earlier one made. A
		// failing statement throws out of onUpgrade, and the remaining scripts never run.
		for (String script : getUpgradeScripts(db, oldVersion, newVersion)) {
			runScript(db, script);
		}
	}

	private void runScript(SQLiteDatabase db, String assetName) {
		StringBuilder sql = new StringBuilder();
		try (InputStream in = mContext.getAssets().open(assetName)) {
			Scanner lines = new Scanner(in, "UTF-8");
			while (lines.hasNextLine()) {
				// Lines are trimmed first, so an indented "--" line is still dropped. A "--" after
				// code on the same line is kept.
				String line = lines.nextLine().trim();
				if (!line.startsWith("--")) {
					sql.append(line).append('\n');
				}
			}
		} catch (IOException e) {
			// The whole file is read before any statement runs, so a missing asset throws with
			// nothing from this script executed.
			throw new IllegalStateException("Cannot read the SQL script " + assetName, e);
		}
		// Blank pieces, such as the text after the last ";", are skipped, since execSQL takes one
		// statement at a time.
		for (String statement : sql.toString().split(";")) {
			if (statement.trim().length() > 0) {
				db.execSQL(statement);
			}
		}
	}
}
