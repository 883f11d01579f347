/*
 * Exposes the app's SQLite tables and views to content resolvers through uris under the
 * com.torbezo.virginusagemeter authority. A static UriMatcher turns each uri path into an integer
 * code, and each of getType, insert, query, update and delete switches on that code to choose a
 * table or view name. The name is then passed to a small private helper that opens a database from
 * DatabaseHelper and runs the statement, wrapping every write in a transaction. Insert and update
 * notify the resolver on the request uri, and query registers that same uri on its cursor so that
 * observers of the cursor are told of those changes.
 */
package com.torbezo.virginusagemeter.data;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class VirginContentProvider extends ContentProvider {

	/*
	 * Define a uri matcher object so we can make the content
	 * provider responsive to requests from other apps
	 */
	private static final UriMatcher URIMATCHER;
	
	/**
	 * Each code must be distinct because every public method switches on it. Adding an endpoint
	 * needs an addURI line here and a case in each method that should accept it.
	 */
	private static final int ACCOUNTS = 1;
	private static final int ACCOUNT_ID = 2;
	private static final int POSTPAID_BALANCE = 3;
	private static final int POSTPAID_DATA_BALANCE = 4;
	private static final int POSTPAID_LATEST_BALANCE = 5;
	private static final int POSTPAID_BILL_BALANCE = 6;
	private static final int POSTPAID_BILL_BALANCE_VIEW = 7;
	private static final int PREPAID_BALANCE = 8;	
	private static final int PREPAID_DATA_BALANCE = 9;
	private static final int PREPAID_LATEST_BALANCE = 10;
	private static final int ACCOUNT_LAST_UPDATED = 11;	
	
	// Define a database 'connector'
	private DatabaseHelper mDbHelper;
	
	static {
		
		// Initialise our UriMatcher
		URIMATCHER = new UriMatcher(UriMatcher.NO_MATCH);

		// Set up the endpoints for the Uri Matcher. 
		URIMATCHER.addURI("com.torbezo.virginusagemeter", "accounts", ACCOUNTS);
		// The # wildcard matches only a numeric segment, so accounts/12 gives ACCOUNT_ID while
		// accounts/abc gives NO_MATCH.
		URIMATCHER.addURI("com.torbezo.virginusagemeter", "accounts/#", ACCOUNT_ID);
		URIMATCHER.addURI("com.torbezo.virginusagemeter", "postpaid_balance", POSTPAID_BALANCE);
		URIMATCHER.addURI("com.torbezo.virginusagemeter", "postpaid_data_balance", POSTPAID_DATA_BALANCE);
		URIMATCHER.addURI("com.torbezo.virginusagemeter", "postpaid_latest_balance", POSTPAID_LATEST_BALANCE);
		URIMATCHER.addURI("com.torbezo.virginusagemeter", "postpaid_bill_balance", POSTPAID_BILL_BALANCE);
		URIMATCHER.addURI("com.torbezo.virginusagemeter", "postpaid_bill_balance_view", POSTPAID_BILL_BALANCE_VIEW);
		URIMATCHER.addURI("com.torbezo.virginusagemeter", "prepaid_balance", PREPAID_BALANCE);
		URIMATCHER.addURI("com.torbezo.virginusagemeter", "prepaid_data_balance", PREPAID_DATA_BALANCE);
		URIMATCHER.addURI("com.torbezo.virginusagemeter", "prepaid_latest_balance", PREPAID_LATEST_BALANCE);
		URIMATCHER.addURI("com.torbezo.virginusagemeter", "account_last_updated", ACCOUNT_LAST_UPDATED);
		
	}

	
	@Override
	public boolean onCreate() {
		// Only the helper object is built here, and each operation asks it for a database when it
		// runs. Returning true tells the framework that the provider loaded.
		mDbHelper = new DatabaseHelper(getContext());		
		return true;		
	}

	@Override
	public String getType(Uri uri) {
		// A uri that matches no code falls through the switch and yields null. Only ACCOUNT_ID
		// uses the single-item prefix, because it names one row.
		String type = null;
		String multi_record_prefix = "vnd.android.cursor.dir/vnd.com.torbezo.virginusagemeter.data.";
		String single_record_prefix = "vnd.android.cursor.item/vnd.com.torbezo.virginusagemeter.data.";

		switch (URIMATCHER.match(uri)) {
		
			case ACCOUNTS:
				type = multi_record_prefix + "account";
				break;
				
			case ACCOUNT_ID:
				type = single_record_prefix + "account_id";
				break;
				
			case POSTPAID_BALANCE:
				type = multi_record_prefix + "postpaid_balance";
				break;

			case POSTPAID_DATA_BALANCE:
				type = multi_record_prefix + "postpaid_data_balance";
				break;
				
			case POSTPAID_LATEST_BALANCE:
				type = multi_record_prefix + "postpaid_latest_balance";				
				break;
				
			case POSTPAID_BILL_BALANCE:
				type = multi_record_prefix + "postpaid_bill_balance";
				break;

			case POSTPAID_BILL_BALANCE_VIEW:
				type = multi_record_prefix + "postpaid_bill_balance_view";
				break;
				
			case PREPAID_BALANCE:
				type = multi_record_prefix + "prepaid_balance";
				break;				

			case PREPAID_DATA_BALANCE:
				type = multi_record_prefix + "prepaid_data_balance";
				break;
				
			case PREPAID_LATEST_BALANCE:
				type = multi_record_prefix + "prepaid_latest_balance";				
				break;
			
			case ACCOUNT_LAST_UPDATED:
				type = multi_record_prefix + "account_last_updated";
				break;
		}
		return type;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// The value stays -1 for matched codes that have no case here, such as ACCOUNT_ID or the
		// latest-balance views, and for a failed insert. In both situations the method returns
		// null and sends no notification.
		long rowId = -1;
		switch (URIMATCHER.match(uri)) {
		
			case ACCOUNTS:
				rowId = insertIntoTable("accounts", values);	
				
				break;
				
			case POSTPAID_BALANCE:
				rowId = insertIntoTable("postpaid_balance", values);
				
				break;				
			
			case POSTPAID_DATA_BALANCE:
				rowId = insertIntoTable("postpaid_data_balance", values);
				
				break;
				
			case POSTPAID_BILL_BALANCE:
				/*
				 * For the Bill Balance we only keep one row
				 * per account, so any existing row for the
				 * account is removed before inserting the new one.
				 */
				rowId = insertIntoSingletonTable(values.getAsString("fk_account_id"), "fk_account_id", "bill_balance", values);
				
				break;				

			case PREPAID_BALANCE:
				rowId = insertIntoTable("prepaid_balance", values);
				
				break;				

			case PREPAID_DATA_BALANCE:
				rowId = insertIntoTable("prepaid_data_balance", values);
				
				break;
				
		}
		Uri route = null;
		
		if (rowId > -1) {
			
			getContext().getContentResolver().notifyChange(uri, null);
			
			// The new row id is appended to the request uri, so row 7 inserted through
			// .../accounts returns .../accounts/7.
			route = Uri.parse(uri.toString() + "/" + rowId);
		}
		return route;
	}

	/**
	 * The old row for the account is deleted and the new row inserted inside one transaction. If a
	 * statement throws, endTransaction runs without setTransactionSuccessful and the delete is
	 * rolled back, so the account keeps its old row.
	 */
	private long insertIntoSingletonTable(String cullId, String cullField, String tableName, ContentValues values) {
		long rowId;
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		
		try {
			db.beginTransaction();			
			db.delete(tableName, cullField + "=?", new String[] { cullId });			
			rowId = db.insert(tableName, null, values);
			db.setTransactionSuccessful();
			
		} finally {
			db.endTransaction();
		}
		return rowId;
	}
	
	
	/**
	 * Each insert runs in its own transaction. It commits when db.insert returns, and it is rolled
	 * back only if an exception is thrown first.
	 */
	private long insertIntoTable(String tableName, ContentValues values) {
		long rowId;
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		
		try {
			db.beginTransaction();			
			rowId = db.insert(tableName, null, values);
			db.setTransactionSuccessful();
			
		} finally {
			db.endTransaction();
		}
		return rowId;
	}
	
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor result = null;
		
		switch (URIMATCHER.match(uri)) {
		
		case ACCOUNTS:
			result = queryTable("accounts", projection, selection, selectionArgs, sortOrder);
			
			break;

		case ACCOUNT_ID:
			// The caller's selection is ignored, so accounts/5 always queries _id=5 with the id
			// bound as an argument.
			result = queryTable("accounts", projection, "_id=?", new String[] { uri.getLastPathSegment() }, sortOrder);
			
			break;
			
		case POSTPAID_BALANCE:
			result = queryTable("postpaid_balance", projection, selection, selectionArgs, sortOrder);			
			
			break;			

		case POSTPAID_DATA_BALANCE:
			result = queryTable("postpaid_data_balance", projection, selection, selectionArgs, sortOrder);
			
			break;
			
		case POSTPAID_LATEST_BALANCE:
			// The latest-balance, bill-view and last-updated codes read from database views, which
			// insert and update do not accept. PREPAID_BALANCE reads prepaid_balance_view, but
			// insert and update on the same uri write prepaid_balance.
			result = queryTable("current_postpaid_balance", projection, selection, selectionArgs, sortOrder);
			
			break;
			
		case POSTPAID_BILL_BALANCE:
			result = queryTable("bill_balance", projection, selection, selectionArgs, sortOrder);
			
			break;
			
		case POSTPAID_BILL_BALANCE_VIEW:
			result = queryTable("bill_balance_view", projection, selection, selectionArgs, sortOrder);
			
			break;			
			
		case PREPAID_BALANCE:
			result = queryTable("prepaid_balance_view", projection, selection, selectionArgs, sortOrder);			
			
			break;				

		case PREPAID_DATA_BALANCE:
			result = queryTable("prepaid_data_balance", projection, selection, selectionArgs, sortOrder);
			
			break;
			
		case PREPAID_LATEST_BALANCE:
			result = queryTable("current_prepaid_balance", projection, selection, selectionArgs, sortOrder);
			
			break;
						
		case ACCOUNT_LAST_UPDATED:
			result = queryTable("accounts_last_updated", projection, selection, selectionArgs, sortOrder);
			
			break;
			
		}
		if (result != null) {
			
			// Binding the cursor to the request uri lets notifyChange on that uri, sent by insert
			// or update, reach the cursor's observers.
			result.setNotificationUri(getContext().getContentResolver(), uri);
		}
		
		return result;
	}

	private Cursor queryTable(String tableName, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor result;
		SQLiteDatabase db  = mDbHelper.getReadableDatabase();
		
		// Reads take no transaction, and grouping and having are not supported. The caller owns
		// the returned cursor and must close it.
		result = db.query(tableName, projection, selection, selectionArgs, null, null, sortOrder);

		return result;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// The value -1 marks a uri with no update case, which keeps it apart from 0, meaning a
		// match that changed no rows. Only a positive count triggers a notification.
		int count = -1;
		switch (URIMATCHER.match(uri)) {
		
		case ACCOUNTS:
			count = updateTable("accounts", values, selection, selectionArgs);
			
			break;
			
		case ACCOUNT_ID:
			// As in query, the id comes from the uri's last segment and replaces any caller
			// selection.
			count = updateTable("accounts", values, "_id=?", new String[] { uri.getLastPathSegment() });
			
			break;
		
		case POSTPAID_BALANCE:
			count = updateTable("postpaid_balance", values, selection, selectionArgs);
			
			break;

		case POSTPAID_DATA_BALANCE:
			count = updateTable("postpaid_data_balance", values, selection, selectionArgs);
			
			break;
			
		case PREPAID_BALANCE:
			count = updateTable("prepaid_balance", values, selection, selectionArgs);
			
			break;
		
		case PREPAID_DATA_BALANCE:
			count = updateTable("prepaid_data_balance", values, selection, selectionArgs);
			
			break;
		}
		if (count > 0) {
			// Cursors that watch this data are told, as they are of an insert.
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return count;
	}

	/**
	 * Like insertIntoTable, this commits in its own transaction and returns the number of rows the
	 * update changed.
	 */
	private int updateTable(String tableName, ContentValues values, String selection, String[] selectionArgs) {
		int count;
		SQLiteDatabase db  = mDbHelper.getWritableDatabase();
		
		try {
			db.beginTransaction();
			count = db.update(tableName, values, selection, selectionArgs);
			
			db.setTransactionSuccessful();
			
		} finally {
			db.endTransaction();
		}
		return count;
	}
	
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		
		// Only the bill balance table supports deletion.
		int count = 0;
		
		// Every other uri returns 0. No notifyChange is sent here, so cursors watching
		// bill_balance are not told of deletions.
		switch (URIMATCHER.match(uri)) {
		
		case POSTPAID_BILL_BALANCE:
			count = deleteFromTable("bill_balance", selection, selectionArgs);
			
			break;	
		}
		
		return count;
	}

	private int deleteFromTable(String tableName, String selection, String[] selectionArgs) {
		int count;
		SQLiteDatabase db  = mDbHelper.getWritableDatabase();
		
		try {
			db.beginTransaction();
			// The selection and arguments pass through unchanged. With a null selection SQLite
			// deletes every row in the table.
			count = db.delete(tableName, selection, selectionArgs);
			
			db.setTransactionSuccessful();
			
		} finally {
			db.endTransaction();
		}
		return count;
	}
	
}
