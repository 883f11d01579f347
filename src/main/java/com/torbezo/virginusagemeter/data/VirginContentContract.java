package com.torbezo.virginusagemeter.data;

import android.net.Uri;

/**
 * Defines table and column names for the usage meter database.  This is necessary not only for the
 * internal representation of the database, but to those clients that access
 * our data via a ContentProvider
 */
public final class VirginContentContract {

	// Account service types
	public static final int POSTPAID_ACCOUNT = 1;
	/**
	 * Account service type codes are stored as plain ints. A code outside 1 and 2 matches neither
	 * type, so new types need a distinct value.
	 */
	public static final int PREPAID_ACCOUNT = 2;

	/**
	 * Every content URI below is built from this authority. It must equal the authority the
	 * ContentProvider is registered under, or resolving these URIs will find no provider.
	 */
	public static final String PROVIDER_NAME = "com.torbezo.virginusagemeter";

	// The Accounts table directory
	public static final Uri ACCOUNTS_URI = Uri.parse("content://"
			+ PROVIDER_NAME + "/accounts");
	// The Accounts last updated view directory
	public static final Uri ACCOUNT_LAST_UPDATED_VIEW_URI = Uri
			.parse("content://" + PROVIDER_NAME + "/account_last_updated");
	// The Postpaid balance table directory
	public static final Uri POSTPAID_BALANCE = Uri.parse("content://"
			+ PROVIDER_NAME + "/postpaid_balance");
	// The Postpaid latest balance table directory
	public static final Uri POSTPAID_LATEST_BALANCE = Uri.parse("content://"
			+ PROVIDER_NAME + "/postpaid_latest_balance");
	// The Postpaid data balance table directory
	public static final Uri POSTPAID_DATA_BALANCE = Uri
			.parse("content://" + PROVIDER_NAME + "/postpaid_data_balance");
	// The Postpaid bill balance table directory
	public static final Uri POSTPAID_BILL_BALANCE = Uri
			.parse("content://" + PROVIDER_NAME + "/postpaid_bill_balance");
	// The Postpaid bill balance view table directory
	public static final Uri POSTPAID_BILL_BALANCE_VIEW = Uri.parse("content://"
			+ PROVIDER_NAME + "/postpaid_bill_balance_view");
	// The Prepaid balance table directory
	public static final Uri PREPAID_BALANCE = Uri.parse("content://"
			+ PROVIDER_NAME + "/prepaid_balance");
	// The Prepaid latest balance table directory
	public static final Uri PREPAID_LATEST_BALANCE = Uri.parse("content://"
			+ PROVIDER_NAME + "/prepaid_latest_balance");
	// The Prepaid data balance table directory
	public static final Uri PREPAID_DATA_BALANCE = Uri
			.parse("content://" + PROVIDER_NAME + "/prepaid_data_balance");

	/**
	 * Defines data for the Accounts table in the database.  This table contains information
	 * about the users virgin mobile accounts.
	 */
	public static class Accounts {
		// Unique primary key for the account in the database
		public static final String ID = "_id";
		/**
		 * Each *_INDEX is a cursor column position and is only correct when the query returns
		 * columns in exactly this order. The ID column is "_id" at 0, the name Android cursor
		 * adapters look for.
		 */
		public static final int ID_INDEX = 0;
		// The service number
		public static final String SERVICE_NUMBER = "service_number";
		public static final int SERVICE_NUMBER_INDEX = 1;
		// The User supplied service number type
		public static final String SERVICE_TYPE = "service_type";
		public static final int SERVICE_TYPE_INDEX = 2;
		// The Access pin for the account
		public static final String ACCESS_PIN = "access_pin";
		/**
		 * The access pin is kept as a column of this table, so it is returned to anyone who can
		 * query ACCOUNTS_URI.
		 */
		public static final int ACCESS_PIN_INDEX = 3;
		// The Authentication failure flag
		public static final String AUTH_FAILED = "auth_failed";
		/**
		 * The code here does not say what values this flag holds.
		 */
		public static final int AUTH_FAILED_INDEX = 4;
		// The Nick name of the account
		public static final String NICKNAME = "nickname";
		public static final int NICKNAME_INDEX = 5;
		// The virgin account id of the account
		public static final String VIRGIN_ACCOUNT_ID = "virgin_account_id";
		/**
		 * BillBalanceView repeats this column name, and the view exposes the account's virgin id
		 * alongside its bill rows.
		 */
		public static final int VIRGIN_ACCOUNT_ID_INDEX = 6;
	}

	/**
	 * Defines data for the Postpaid Balance table in the database.
	 */
	public static class PostpaidBalance {
		// Unique primary key for the row in the database
		public static final String ID = "_id";
		public static final int ID_INDEX = 0;
		// Foreign key into the Accounts table - provides the 
		// association between this row and the account
		// table
		public static final String FK_ACCOUNT_ID = "fk_account_id";
		/**
		 * Every balance table uses the same column name for its account link. A query that joins
		 * two of them has to qualify the name with a table.
		 */
		public static final int FK_ACCOUNT_ID_INDEX = 1;
		// The billing startdate
		public static final String BILLING_STARTDATE = "billing_startdate";
		public static final int BILLING_STARTDATE_INDEX = 2;
		// The billing enddate
		public static final String BILLING_ENDDATE = "billing_enddate";
		public static final int BILLING_ENDDATE_INDEX = 3;
		// The prorated startdate
		public static final String PRORATED_STARTDATE = "prorated_startdate";
		public static final int PRORATED_STARTDATE_INDEX = 4;
		// The prorated enddate
		public static final String PRORATED_ENDDATE = "prorated_enddate";
		public static final int PRORATED_ENDDATE_INDEX = 5;
		// Excluded usage cents for the billing duration
		public static final String EXCLUDED_USAGE_CENTS = "excluded_usage_cents";
		public static final int EXCLUDED_USAGE_CENTS_INDEX = 6;
		// Included usage cents for the billing duration
		public static final String INCLUDED_USAGE_CENTS = "included_usage_cents";
		public static final int INCLUDED_USAGE_CENTS_INDEX = 7;
		// The total included balance for the billing duration
		public static final String INCLUDED_VALUE_CENTS = "included_value_cents";
		public static final int INCLUDED_VALUE_CENTS_INDEX = 8;
		// The total prorated balance for the prorated duration
		public static final String PRORATED_VALUE_CENTS = "prorated_value_cents";
		public static final int PRORATED_VALUE_CENTS_INDEX = 9;
		// The total rollover balance for the rollover duration
		public static final String ROLLOVER_VALUE_CENTS = "rollover_value_cents";
		public static final int ROLLOVER_VALUE_CENTS_INDEX = 10;
		// The total rollover usage balance for the rollover duration
		public static final String ROLLOVER_USAGE_CENTS = "rollover_usage_cents";
		public static final int ROLLOVER_USAGE_CENTS_INDEX = 11;
		// The total value of balance available
		public static final String TOTAL_VALUE_CENTS = "total_value_cents";
		public static final int TOTAL_VALUE_CENTS_INDEX = 12;
		// The time at which this table was last updated
		public static final String UPDATE_TIME = "update_time";
		/**
		 * Up to index 13, this layout matches PostpaidLatestBalance exactly, so those indexes work
		 * on either cursor.
		 */
		public static final int UPDATE_TIME_INDEX = 13;
	}

	/**
	 * Defines data for the Postpaid Latest Balance table in the database.
	 */
	public static class PostpaidLatestBalance {
		// Unique primary key for the row in the database
		public static final String ID = "_id";
		/**
		 * Indexes 0 to 13 mirror PostpaidBalance. Data fields follow from 14, so adding a cents
		 * column here would shift every data index.
		 */
		public static final int ID_INDEX = 0;
		// Foreign key into the Accounts table - provides the 
		// association between this row and the account
		// table
		public static final String FK_ACCOUNT_ID = "fk_account_id";
		public static final int FK_ACCOUNT_ID_INDEX = 1;
		// The billing startdate
		public static final String BILLING_STARTDATE = "billing_startdate";
		public static final int BILLING_STARTDATE_INDEX = 2;
		// The billing enddate
		public static final String BILLING_ENDDATE = "billing_enddate";
		public static final int BILLING_ENDDATE_INDEX = 3;
		// The prorated startdate
		public static final String PRORATED_STARTDATE = "prorated_startdate";
		public static final int PRORATED_STARTDATE_INDEX = 4;
		// The prorated enddate
		public static final String PRORATED_ENDDATE = "prorated_enddate";
		public static final int PRORATED_ENDDATE_INDEX = 5;
		// Excluded usage cents for the billing duration
		public static final String EXCLUDED_USAGE_CENTS = "excluded_usage_cents";
		public static final int EXCLUDED_USAGE_CENTS_INDEX = 6;
		// Included usage cents for the billing duration
		public static final String INCLUDED_USAGE_CENTS = "included_usage_cents";
		public static final int INCLUDED_USAGE_CENTS_INDEX = 7;
		// The total included balance for the billing duration
		public static final String INCLUDED_VALUE_CENTS = "included_value_cents";
		public static final int INCLUDED_VALUE_CENTS_INDEX = 8;
		// The total prorated balance for the prorated duration
		public static final String PRORATED_VALUE_CENTS = "prorated_value_cents";
		public static final int PRORATED_VALUE_CENTS_INDEX = 9;
		// The total rollover balance for the rollover duration
		public static final String ROLLOVER_VALUE_CENTS = "rollover_value_cents";
		public static final int ROLLOVER_VALUE_CENTS_INDEX = 10;
		// The total rollover usage balance for the rollover duration
		public static final String ROLLOVER_USAGE_CENTS = "rollover_usage_cents";
		public static final int ROLLOVER_USAGE_CENTS_INDEX = 11;
		// The total value of balance available
		public static final String TOTAL_VALUE_CENTS = "total_value_cents";
		public static final int TOTAL_VALUE_CENTS_INDEX = 12;
		// The time at which this table was last updated
		public static final String UPDATE_TIME = "update_time";
		public static final int UPDATE_TIME_INDEX = 13;
		// Included data in KB
		public static final String INCLUDED_KB = "included_kb";
		/**
		 * From here on, the columns repeat PostpaidDataBalance's data fields, but at different
		 * positions. For example, included_kb is 14 here and 2 there, and data_rollover_kb is 21
		 * here and 9 there.
		 */
		public static final int INCLUDED_KB_INDEX = 14;
		// Used data in KB
		public static final String USED_KB = "used_kb";
		public static final int USED_KB_INDEX = 15;
		// The total excess usage in KB
		public static final String EXCESS_USED_KB = "excess_used_kb";
		public static final int EXCESS_USED_KB_INDEX = 16;
		// The total data add included balance in KB
		public static final String DATA_ADD_INCLUDED_KB = "data_add_included_kb";
		public static final int DATA_ADD_INCLUDED_KB_INDEX = 17;
		// The total data add used balance in KB
		public static final String DATA_ADD_USED_KB = "data_add_used_kb";
		public static final int DATA_ADD_USED_KB_INDEX = 18;
		// The cost per KB for excess usage
		public static final String EXCESS_DATA_COST_PER_KB = "excess_data_cost_per_kb";
		public static final int EXCESS_DATA_COST_PER_KB_INDEX = 19;
		// The time at which the data balance for this table was last updated
		public static final String DATA_UPDATE_TIME = "data_update_time";
		/**
		 * This time is kept apart from update_time (13), so the data part and the cents part of a
		 * row can be refreshed at different times.
		 */
		public static final int DATA_UPDATE_TIME_INDEX = 20;
		// The amount of rollover data included
		public static final String DATA_ROLLOVER_KB = "data_rollover_kb";
		public static final int DATA_ROLLOVER_KB_INDEX = 21;
		// The amount of rollover data used
		public static final String DATA_ROLLOVER_USED_KB = "data_rollover_used_kb";
		public static final int DATA_ROLLOVER_USED_KB_INDEX = 22;
		// The amount of data rewards included
		public static final String DATA_REWARDS_KB = "data_rewards_kb";
		public static final int DATA_REWARDS_KB_INDEX = 23;
		// The amount of data rewards used
		public static final String DATA_REWARDS_USED_KB = "data_rewards_used_kb";
		public static final int DATA_REWARDS_USED_KB_INDEX = 24;
		// The roaming data usage
		public static final String DATA_ROAMING = "roaming_usage";
		public static final int DATA_ROAMING_INDEX = 25;
		// The data usage from hawkeye.
		public static final String DATA_HAWKEYE = "data_usage";
		public static final int DATA_HAWKEYE_INDEX = 26;
	}

	/**
	 * Defines data for the Postpaid Data Balance table in the database.
	 */
	public static class PostpaidDataBalance {
		// Unique primary key for the row in the database
		public static final String ID = "_id";
		/**
		 * Data amounts in this table are in KB. Cost per KB is a separate column, so a cost is
		 * found by multiplying excess_used_kb by excess_data_cost_per_kb.
		 */
		public static final int ID_INDEX = 0;
		// Foreign key into the Accounts table - provides the 
		// association between this row and the account
		// table
		public static final String FK_ACCOUNT_ID = "fk_account_id";
		public static final int FK_ACCOUNT_ID_INDEX = 1;
		// Included balance in KB
		public static final String INCLUDED_KB = "included_kb";
		public static final int INCLUDED_KB_INDEX = 2;
		// Usage balance in KB for balance
		public static final String USED_KB = "used_kb";
		public static final int USED_KB_INDEX = 3;
		// Excess balance in KB
		public static final String EXCESS_USED_KB = "excess_used_kb";
		public static final int EXCESS_USED_KB_INDEX = 4;
		// The total data add included balance in KB
		public static final String DATA_ADD_INCLUDED_KB = "data_add_included_kb";
		public static final int DATA_ADD_INCLUDED_KB_INDEX = 5;
		// The total data add used balance in KB
		public static final String DATA_ADD_USED_KB = "data_add_used_kb";
		public static final int DATA_ADD_USED_KB_INDEX = 6;
		// The cost per KB for excess usage
		public static final String EXCESS_DATA_COST_PER_KB = "excess_data_cost_per_kb";
		public static final int EXCESS_DATA_COST_PER_KB_INDEX = 7;
		// The amount of rollover data included
		public static final String DATA_ROLLOVER_KB = "data_rollover_kb";
		/**
		 * Rollover and later columns start at 9 because update_time takes position 8. Keep these
		 * indexes in step with UPDATE_TIME_INDEX if either moves.
		 */
		public static final int DATA_ROLLOVER_KB_INDEX = 9;
		// The amount of rollover data used
		public static final String DATA_ROLLOVER_USED_KB = "data_rollover_used_kb";
		public static final int DATA_ROLLOVER_USED_KB_INDEX = 10;
		// The amount of data rewards included
		public static final String DATA_REWARDS_KB = "data_rewards_kb";
		public static final int DATA_REWARDS_KB_INDEX = 11;
		// The amount of data rewards used
		public static final String DATA_REWARDS_USED_KB = "data_rewards_used_kb";
		public static final int DATA_REWARDS_USED_KB_INDEX = 12;
		// The roaming data usage
		public static final String DATA_ROAMING = "roaming_usage";
		public static final int DATA_ROAMING_INDEX = 13;
		// The data usage from hawkeye.
		public static final String DATA_HAWKEYE = "data_usage";
		/**
		 * This is the highest index in the class, so a full-row cursor has 15 columns (0 to 14).
		 */
		public static final int DATA_HAWKEYE_INDEX = 14;
		// The time at which this table was last updated
		public static final String UPDATE_TIME = "update_time";
		/**
		 * This index is 8, so update_time sits between excess_data_cost_per_kb (7) and
		 * data_rollover_kb (9), not after data_usage (14) as the declaration order suggests.
		 * Reading by index assumes the table or projection puts the columns in that numeric order.
		 */
		public static final int UPDATE_TIME_INDEX = 8;
	}

	/**
	 * Defines data for the Prepaid Balance table in the database.
	 */
	public static class PrepaidBalance {
		// Unique primary key for the row in the database
		public static final String ID = "_id";
		/**
		 * Prepaid rows hold three credit buckets, each with its own expiry. Bonus voice is in
		 * minutes and bonus text is a count, not cents.
		 */
		public static final int ID_INDEX = 0;
		// Foreign key into the Accounts table - provides the 
		// association between this row and the account
		// table
		public static final String FK_ACCOUNT_ID = "fk_account_id";
		public static final int FK_ACCOUNT_ID_INDEX = 1;
		// Remaining credit in cents
		public static final String CREDIT_REMAINING_CENTS = "credit_remaining_cents";
		public static final int CREDIT_REMAINING_CENTS_INDEX = 2;
		// The expiry date or rollover date for this credit
		public static final String CREDIT_EXPIRY = "credit_expiry";
		public static final int CREDIT_EXPIRY_INDEX = 3;
		// Extra credit remaining
		public static final String EXTRA_CREDIT_REMAINING_CENTS = "extra_credit_remaining_cents";
		public static final int EXTRA_CREDIT_REMAINING_CENTS_INDEX = 4;
		// Extra credit expiry
		public static final String EXTRA_CREDIT_EXPIRY = "extra_credit_expiry";
		public static final int EXTRA_CREDIT_EXPIRY_INDEX = 5;
		// Bonus credit remaining
		public static final String BONUS_CREDIT_REMAINING_CENTS = "bonus_credit_remaining_cents";
		public static final int BONUS_CREDIT_REMAINING_CENTS_INDEX = 6;
		// Bonus credit expiry
		public static final String BONUS_CREDIT_EXPIRY = "bonus_credit_expiry";
		public static final int BONUS_CREDIT_EXPIRY_INDEX = 7;
		// Bonus voice remaining
		public static final String BONUS_VOICE_MINUTES_REMAINING = "bonus_voice_minutes_remaining";
		public static final int BONUS_VOICE_MINUTES_REMAINING_INDEX = 8;
		// Bonus voice expiry
		public static final String BONUS_VOICE_EXPIRY = "bonus_voice_expiry";
		public static final int BONUS_VOICE_EXPIRY_INDEX = 9;
		// Remaining bonus text
		public static final String BONUS_TEXT_REMAINING = "bonus_text_remaining";
		public static final int BONUS_TEXT_REMAINING_INDEX = 10;
		// Bonus text expiry
		public static final String BONUS_TEXT_EXPIRY = "bonus_text_expiry";
		public static final int BONUS_TEXT_EXPIRY_INDEX = 11;
		// Server time when these balances were last obtained
		public static final String SERVER_UPDATE_TIME = "server_update_time";
		/**
		 * The server time and the local update time are separate columns. They record when the
		 * server produced the balances and when this row was written.
		 */
		public static final int SERVER_UPDATE_TIME_INDEX = 12;
		// Time when these balances were last updated
		public static final String UPDATE_TIME = "update_time";
		/**
		 * Up to index 13, this layout matches PrepaidLatestBalance.
		 */
		public static final int UPDATE_TIME_INDEX = 13;
	}

	/**
	 * Defines data for the Prepaid latest Balance table in the database.
	 */
	public static class PrepaidLatestBalance {
		// Unique primary key for the row in the database
		public static final String ID = "_id";
		/**
		 * Indexes 0 to 13 mirror PrepaidBalance. The data fields from 14 match
		 * PrepaidDataBalance's columns, shifted by 12 (plan_data_remaining_kb is 14 here and 2
		 * there).
		 */
		public static final int ID_INDEX = 0;
		// Foreign key into the Accounts table - provides the 
		// association between this row and the account
		// table
		public static final String FK_ACCOUNT_ID = "fk_account_id";
		public static final int FK_ACCOUNT_ID_INDEX = 1;
		// Remaining credit in cents
		public static final String CREDIT_REMAINING_CENTS = "credit_remaining_cents";
		public static final int CREDIT_REMAINING_CENTS_INDEX = 2;
		// The expiry date or rollover date for this credit
		public static final String CREDIT_EXPIRY = "credit_expiry";
		public static final int CREDIT_EXPIRY_INDEX = 3;
		// Extra credit remaining
		public static final String EXTRA_CREDIT_REMAINING_CENTS = "extra_credit_remaining_cents";
		public static final int EXTRA_CREDIT_REMAINING_CENTS_INDEX = 4;
		// Extra credit expiry
		public static final String EXTRA_CREDIT_EXPIRY = "extra_credit_expiry";
		public static final int EXTRA_CREDIT_EXPIRY_INDEX = 5;
		// Bonus credit remaining
		public static final String BONUS_CREDIT_REMAINING_CENTS = "bonus_credit_remaining_cents";
		public static final int BONUS_CREDIT_REMAINING_CENTS_INDEX = 6;
		// Bonus credit expiry
		public static final String BONUS_CREDIT_EXPIRY = "bonus_credit_expiry";
		public static final int BONUS_CREDIT_EXPIRY_INDEX = 7;
		// Bonus voice remaining
		public static final String BONUS_VOICE_MINUTES_REMAINING = "bonus_voice_minutes_remaining";
		public static final int BONUS_VOICE_MINUTES_REMAINING_INDEX = 8;
		// Bonus voice expiry
		public static final String BONUS_VOICE_EXPIRY = "bonus_voice_expiry";
		public static final int BONUS_VOICE_EXPIRY_INDEX = 9;
		// Remaining bonus text
		public static final String BONUS_TEXT_REMAINING = "bonus_text_remaining";
		public static final int BONUS_TEXT_REMAINING_INDEX = 10;
		// Bonus text expiry
		public static final String BONUS_TEXT_EXPIRY = "bonus_text_expiry";
		public static final int BONUS_TEXT_EXPIRY_INDEX = 11;
		// Server time when these balances were last obtained
		public static final String SERVER_UPDATE_TIME = "server_update_time";
		public static final int SERVER_UPDATE_TIME_INDEX = 12;
		// Time when these balances were last updated
		public static final String UPDATE_TIME = "update_time";
		public static final int UPDATE_TIME_INDEX = 13;
		// Remaining plan data in KB
		public static final String PLAN_DATA_REMAINING_KB = "plan_data_remaining_kb";
		public static final int PLAN_DATA_REMAINING_KB_INDEX = 14;
		// The plan data expiry date or rollover date
		public static final String PLAN_DATA_EXPIRY = "plan_data_expiry";
		public static final int PLAN_DATA_EXPIRY_INDEX = 15;
		// Remaining included data in KB
		public static final String INCLUDED_DATA_REMAINING_KB = "included_data_remaining_kb";
		public static final int INCLUDED_DATA_REMAINING_KB_INDEX = 16;
		// The included data expiry date or rollover date
		public static final String INCLUDED_DATA_EXPIRY = "included_data_expiry";
		public static final int INCLUDED_DATA_EXPIRY_INDEX = 17;
		// Remaining bonus data in KB
		public static final String BONUS_DATA_REMAINING_KB = "bonus_data_remaining_kb";
		public static final int BONUS_DATA_REMAINING_KB_INDEX = 18;
		// The bonus data expiry date or rollover date
		public static final String BONUS_DATA_EXPIRY = "bonus_data_expiry";
		public static final int BONUS_DATA_EXPIRY_INDEX = 19;
		// The time at which the data balance for this table was last updated
		public static final String DATA_UPDATE_TIME = "data_update_time";
		/**
		 * This column has the name "data_update_time" here. In PrepaidDataBalance the same moment
		 * is stored under "update_time".
		 */
		public static final int DATA_UPDATE_TIME_INDEX = 20;
	}

	/**
	 * Defines data for the Prepaid data balance table in the database.
	 */
	public static class PrepaidDataBalance {
		// Unique primary key for the row in the database
		public static final String ID = "_id";
		/**
		 * The data columns run 2 to 7 in pairs: a remaining KB amount, then its expiry.
		 */
		public static final int ID_INDEX = 0;
		// Foreign key into the Accounts table - provides the 
		// association between this row and the account
		// table
		public static final String FK_ACCOUNT_ID = "fk_account_id";
		public static final int FK_ACCOUNT_ID_INDEX = 1;
		// Remaining plan data in KB
		public static final String PLAN_DATA_REMAINING_KB = "plan_data_remaining_kb";
		public static final int PLAN_DATA_REMAINING_KB_INDEX = 2;
		// The plan data expiry date or rollover date
		public static final String PLAN_DATA_EXPIRY = "plan_data_expiry";
		public static final int PLAN_DATA_EXPIRY_INDEX = 3;
		// Remaining included data in KB
		public static final String INCLUDED_DATA_REMAINING_KB = "included_data_remaining_kb";
		public static final int INCLUDED_DATA_REMAINING_KB_INDEX = 4;
		// The included data expiry date or rollover date
		public static final String INCLUDED_DATA_EXPIRY = "included_data_expiry";
		public static final int INCLUDED_DATA_EXPIRY_INDEX = 5;
		// Remaining bonus data in KB
		public static final String BONUS_DATA_REMAINING_KB = "bonus_data_remaining_kb";
		public static final int BONUS_DATA_REMAINING_KB_INDEX = 6;
		// The bonus data expiry date or rollover date
		public static final String BONUS_DATA_EXPIRY = "bonus_data_expiry";
		public static final int BONUS_DATA_EXPIRY_INDEX = 7;
		// The time at which the data balance for this table was last updated
		public static final String UPDATE_TIME = "update_time";
		/**
		 * This column is named "update_time" here, but "data_update_time" in PrepaidLatestBalance.
		 */
		public static final int UPDATE_TIME_INDEX = 8;
	}

	/**
	 * Defines data for the Postpaid Bill Balance table in the database.  This data contains the bill balance data for the
	 * account.
	 */
	public static class BillBalance {
		// Unique primary key for the row in the database
		public static final String ID = "_id";
		/**
		 * Amount columns here have no unit in their names, unlike the *_cents columns elsewhere.
		 */
		public static final int ID_INDEX = 0;
		// Foreign key into the Accounts table - provides the 
		// association between this row and the account
		// table
		public static final String FK_ACCOUNT_ID = "fk_account_id";
		public static final int FK_ACCOUNT_ID_INDEX = 1;
		// The total bill balance for the billing duration
		public static final String TOTAL_AMOUNT = "total_amount";
		public static final int TOTAL_AMOUNT_INDEX = 2;
		// The total gst 
		public static final String GST_AMOUNT = "gst_amount";
		public static final int GST_AMOUNT_INDEX = 3;
		// The total creditcard fee exc gst
		public static final String CREDITCARD_FEE_EXC_GST_AMOUNT = "creditcard_fee_exc_gst_amount";
		/**
		 * Index 5 follows creditcard_fee_amount at 4, so the fee columns are out of step with
		 * their declaration order here.
		 */
		public static final int CREDITCARD_FEE_EXC_GST_AMOUNT_INDEX = 5;
		// The total creditcard fee gst
		public static final String CREDITCARD_FEE_GST_AMOUNT = "creditcard_fee_gst_amount";
		public static final int CREDITCARD_FEE_GST_AMOUNT_INDEX = 6;
		// The total creditcard fee amount
		public static final String CREDITCARD_FEE_AMOUNT = "creditcard_fee_amount";
		/**
		 * creditcard_fee_amount is at index 4, ahead of the fee excluding GST (5) and the fee GST
		 * (6), even though it is declared last. Any projection read through these indexes must
		 * list the three fee columns in that order.
		 */
		public static final int CREDITCARD_FEE_AMOUNT_INDEX = 4;
	}

	/**
	 * Defines data for the Postpaid Bill Balance View in the database.  This view contains all the bill balance data for the
	 * account.
	 */
	public static class BillBalanceView {
		// Unique primary key for the row in the database
		public static final String ID = "_id";
		/**
		 * The view adds virgin_account_id at index 2 to the BillBalance columns.
		 */
		public static final int ID_INDEX = 0;
		// Foreign key into the Accounts table - provides the 
		// association between this row and the account
		// table
		public static final String FK_ACCOUNT_ID = "fk_account_id";
		public static final int FK_ACCOUNT_ID_INDEX = 1;
		// The virgin account id of the account
		public static final String VIRGIN_ACCOUNT_ID = "virgin_account_id";
		/**
		 * This column is not in BillBalance. Its presence here shifts every later index by one
		 * compared with that class.
		 */
		public static final int VIRGIN_ACCOUNT_ID_INDEX = 2;
		// The total bill balance for the billing duration
		public static final String TOTAL_AMOUNT = "total_amount";
		public static final int TOTAL_AMOUNT_INDEX = 3;
		// The total gst 
		public static final String GST_AMOUNT = "gst_amount";
		public static final int GST_AMOUNT_INDEX = 4;
		// The total creditcard fee exc gst
		public static final String CREDITCARD_FEE_EXC_GST_AMOUNT = "creditcard_fee_exc_gst_amount";
		/**
		 * Index 6 is one more than BillBalance's 5 for the same column. The two classes' indexes
		 * cannot be used interchangeably.
		 */
		public static final int CREDITCARD_FEE_EXC_GST_AMOUNT_INDEX = 6;
		// The total creditcard fee gst
		public static final String CREDITCARD_FEE_GST_AMOUNT = "creditcard_fee_gst_amount";
		public static final int CREDITCARD_FEE_GST_AMOUNT_INDEX = 7;
		// The total creditcard fee amount
		public static final String CREDITCARD_FEE_AMOUNT = "creditcard_fee_amount";
		/**
		 * As in BillBalance, the full card fee comes before its two parts. Here every index is one
		 * higher than in BillBalance, because virgin_account_id takes index 2.
		 */
		public static final int CREDITCARD_FEE_AMOUNT_INDEX = 5;
	}

}
