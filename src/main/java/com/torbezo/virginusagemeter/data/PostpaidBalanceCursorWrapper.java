/*
 * Reads one row of the postpaid latest-balance cursor by fixed column indexes from
 * PostpaidLatestBalance and turns it into money, data and date figures. Money columns hold cents
 * and are divided by 100. Data columns hold KB and come back as DataValue objects. Each data
 * getter yields zero unless its matching doesHave check finds the column non-null and nonzero.
 * Totals add the four data sources through DataValue.add. Averages divide by day counts taken from
 * the prorated dates and the current clock, so results change with the time of the call. The
 * wrapper never moves the cursor.
 */
package com.torbezo.virginusagemeter.data;

import android.database.Cursor;

import com.torbezo.virginusagemeter.data.VirginContentContract.PostpaidLatestBalance;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class PostpaidBalanceCursorWrapper {
	private Cursor mCursor;

	/**
	 * The caller must move the cursor onto a row first. These checks only reject a null cursor, an
	 * empty cursor or one past its last row, and a row with fewer than 20 columns.
	 */
	public PostpaidBalanceCursorWrapper(Cursor cursor) {
		this.mCursor = cursor;

		if (mCursor == null) {
			throw new IllegalArgumentException("Cursor is null");
		}
		if (mCursor.isAfterLast()) {
			throw new IllegalArgumentException(
					"Cursor is empty or at an invalid position cursorIndex: "
							+ cursor.getPosition() + " cursorCount: " + cursor.getCount());
		}
		if (mCursor.getColumnCount() < 20) {
			throw new IllegalArgumentException(
					"Cursor column count is incorrect, please ensure this is a PostpaidBalanceCursor");
		}
	}

	public float getIncludedCredit() {
		// The division is done in float, so 1234 cents becomes 12.34.
		return mCursor.getFloat(PostpaidLatestBalance.PRORATED_VALUE_CENTS_INDEX) / 100;
	}

	public float getIncludedCreditUsed() {
		return mCursor.getFloat(PostpaidLatestBalance.INCLUDED_USAGE_CENTS_INDEX) / 100;
	}

	public float getRollover() {
		return mCursor.getFloat(PostpaidLatestBalance.ROLLOVER_VALUE_CENTS_INDEX) / 100;
	}

	public float getRolloverUsed() {
		return mCursor.getFloat(PostpaidLatestBalance.ROLLOVER_USAGE_CENTS_INDEX) / 100;
	}

	public float getTotalCredit() {
		return mCursor.getFloat(PostpaidLatestBalance.TOTAL_VALUE_CENTS_INDEX) / 100;
	}

	/**
	 * Only the included and rollover usage count, and only when their value columns are present.
	 * Excluded usage is left out.
	 */
	public float getTotalCreditUsed() {

		float totalUsed = 0;

		if (doesHaveIncludedCredit()) {
			totalUsed += getIncludedCreditUsed();
		}
		if (doesHaveRollover()) {
			totalUsed += getRolloverUsed();
		}

		return totalUsed;
	}

	public float getExcludedCreditUsage() {
		return mCursor.getFloat(PostpaidLatestBalance.EXCLUDED_USAGE_CENTS_INDEX) / 100;
	}

	/**
	 * A null column and a zero column both count as having none of that item.
	 */
	public boolean doesHaveIncludedCredit() {
		return !mCursor.isNull(PostpaidLatestBalance.INCLUDED_VALUE_CENTS_INDEX) && mCursor.getLong(PostpaidLatestBalance.INCLUDED_VALUE_CENTS_INDEX) != 0;
	}

	public boolean doesHaveRollover() {
		return !mCursor.isNull(PostpaidLatestBalance.ROLLOVER_VALUE_CENTS_INDEX) && mCursor.getLong(PostpaidLatestBalance.ROLLOVER_VALUE_CENTS_INDEX) != 0;
	}

	public boolean doesHaveDataRewards() {
		return !mCursor.isNull(PostpaidLatestBalance.DATA_REWARDS_KB_INDEX) && mCursor.getLong(PostpaidLatestBalance.DATA_REWARDS_KB_INDEX) != 0;
	}

	public boolean doesHaveExcludedCredit() {
		return !mCursor.isNull(PostpaidLatestBalance.EXCLUDED_USAGE_CENTS_INDEX) && mCursor.getLong(PostpaidLatestBalance.EXCLUDED_USAGE_CENTS_INDEX) != 0;
	}

	public float getCurrentUsageCreditAverage() {
		return getTotalCreditUsed() / (float) getProratedDaysPassed();
	}

	/**
	 * Partial days round up, then one day is taken off, with a floor of 1 so callers never divide
	 * by zero. A start 2.5 days ago gives ceil 3, minus 1, which is 2. A start in the future gives
	 * 1.
	 */
	private long getProratedDaysPassed() {
		long startTime = getProratedStartDate().getTimeInMillis();
		long daysPassed = Math.round(Math.ceil((System
				.currentTimeMillis() - startTime) / (1000 * 60 * 60 * 24.0)));
		return Math.max(daysPassed - 1, 1);
	}

	/**
	 * Partial days round up, with a floor of 1. An end 0.2 days away gives 1, and so does an end
	 * already passed.
	 */
	private long getProratedDaysRemaining() {
		long endTime = getProratedEndDate().getTimeInMillis();
		return Math.max(Math.round(Math.ceil((endTime - System
				.currentTimeMillis()) / (1000 * 60 * 60 * 24.0))), 1);
	}

	public float getRemainingAverageCreditUsage() {
		float remainingCredit = getTotalCredit() - getTotalCreditUsed();
		// The extra day counts today. For example, 10 of credit left with 4 days remaining gives
		// 10 / 5 = 2 per day.
		return remainingCredit / (float) (getProratedDaysRemaining() + 1);
	}

	public boolean doesHaveIncludedData() {
		return !mCursor.isNull(PostpaidLatestBalance.INCLUDED_KB_INDEX) && mCursor.getLong(PostpaidLatestBalance.INCLUDED_KB_INDEX) != 0;
	}

	public boolean doesHaveDataValueAdd() {
		return !mCursor.isNull(PostpaidLatestBalance.DATA_ADD_INCLUDED_KB_INDEX) && mCursor.getLong(PostpaidLatestBalance.DATA_ADD_INCLUDED_KB_INDEX) != 0;
	}

	public boolean doesHaveDataRollover() {
		return !mCursor.isNull(PostpaidLatestBalance.DATA_ROLLOVER_KB_INDEX) && mCursor.getLong(PostpaidLatestBalance.DATA_ROLLOVER_KB_INDEX) != 0;
	}

	public DataValue getIncludedData() {
		long value = 0;
		if (doesHaveIncludedData()) {
			// This value is in KB;
			value = mCursor.getLong(PostpaidLatestBalance.INCLUDED_KB_INDEX);
		}
		return new DataValue(value);
	}

	public DataValue getIncludedDataUsed() {
		long value = 0;
		if (doesHaveIncludedData()) {
			// This value is in KB;
			value = mCursor.getLong(PostpaidLatestBalance.USED_KB_INDEX);
		}
		return new DataValue(value);
	}

	public DataValue getDataValueAddIncludedData() {
		long value = 0;
		if (doesHaveDataValueAdd()) {
			// This value is in KB;
			value = mCursor.getLong(PostpaidLatestBalance.DATA_ADD_INCLUDED_KB_INDEX);
		}
		return new DataValue(value);
	}

	public DataValue getDataValueAddIncludedDataUsage() {
		long value = 0;
		if (doesHaveDataValueAdd()) {
			// This value is in KB;
			value = mCursor.getLong(PostpaidLatestBalance.DATA_ADD_USED_KB_INDEX);
		}
		return new DataValue(value);
	}

	/**
	 * The result is 0 when the included amount is 0, which is also the case when
	 * doesHaveIncludedData is false. For 300 of 1024 KB, 29.3 rounds to 29. It can pass 100 when
	 * usage is over the allowance.
	 */
	public int getIncludedDataUsagePercentage() {
		double max = getIncludedData().getBaseKBValue();
		double part = getIncludedDataUsed().getBaseKBValue();
		return max == 0 ? 0 : (int) Math.round((part / max) * 100);
	}

	public int getDataValueAddUsagePercentage() {
		double max = getDataValueAddIncludedData().getBaseKBValue();
		double part = getDataValueAddIncludedDataUsage().getBaseKBValue();
		return max == 0 ? 0 : (int) Math.round((part / max) * 100);
	}

	public DataValue getDataRolloverUsed() {
		long value = 0;
		if (doesHaveDataRollover()) {
			// This value is in KB;
			value = mCursor.getLong(PostpaidLatestBalance.DATA_ROLLOVER_USED_KB_INDEX);
		}
		return new DataValue(value);
	}

	public DataValue getTotalDataRollover() {
		long value = 0;
		if (doesHaveDataRollover()) {
			// This value is in KB;
			value = mCursor.getLong(PostpaidLatestBalance.DATA_ROLLOVER_KB_INDEX);
		}
		return new DataValue(value);
	}

	public int getDataDataRolloverPercentage() {
		double max = getTotalDataRollover().getBaseKBValue();
		double part = getDataRolloverUsed().getBaseKBValue();
		return max == 0 ? 0 : (int) Math.round((part / max) * 100);
	}

	public boolean doesHaveDataRoaming() {
		return !mCursor.isNull(PostpaidLatestBalance.DATA_ROAMING_INDEX) && mCursor.getLong(PostpaidLatestBalance.DATA_ROAMING_INDEX) != 0;
	}

	/**
	 * This reads the same column that doesHaveDataRoaming tests as a number, but returns it as raw
	 * text.
	 */
	public String getRoaming() {
		 return mCursor.getString(PostpaidLatestBalance.DATA_ROAMING_INDEX);
	}
	
	public String getRewards() {
		 return mCursor.getString(PostpaidLatestBalance.DATA_HAWKEYE_INDEX);
	}
	public DataValue getDataRewardsUsed() {
		long value = 0;
		if (doesHaveDataRewards()) {
			// This value is in KB;
			value = mCursor.getLong(PostpaidLatestBalance.DATA_REWARDS_USED_KB_INDEX);
		}
		return new DataValue(value);
	}

	public DataValue getTotalDataRewards() {
		long value = 0;
		if (doesHaveDataRewards()) {
			// This value is in KB;
			value = mCursor.getLong(PostpaidLatestBalance.DATA_REWARDS_KB_INDEX);
		}
		return new DataValue(value);
	}

	public int getDataDataRewardsPercentage() {
		double max = getTotalDataRewards().getBaseKBValue();
		double part = getDataRewardsUsed().getBaseKBValue();
		return max == 0 ? 0 : (int) Math.round((part / max) * 100);
	}

	/**
	 * Any source whose doesHave check fails adds 0 to the sum.
	 */
	public DataValue getTotalData() {
		return DataValue.add(getIncludedData(), getDataValueAddIncludedData(),
				getTotalDataRollover(), getTotalDataRewards());
	}

	public DataValue getTotalDataUsed() {
		return DataValue.add(getIncludedDataUsed(),
				getDataValueAddIncludedDataUsage(), getDataRolloverUsed(),                 
				getDataRewardsUsed());
	}

	public int getTotalDataUsagePercentage() {
		double max = getTotalData().getBaseKBValue();
		double part = getTotalDataUsed().getBaseKBValue();
		return max == 0 ? 0 : (int) Math.round((part / max) * 100);
	}
	
	public double getExcessDataUsageCharges(){
		// The per-KB rate is multiplied by 1024 and then by 100. For example, 0.0001 becomes
		// 10.24.
		return mCursor.getDouble(PostpaidLatestBalance.EXCESS_DATA_COST_PER_KB_INDEX)*1024*100;
	}

	public DataValue getCurrentAverageDataUsage() {
		long days = getProratedDaysPassed();
		DataValue used = getTotalDataUsed();
		// Long division truncates, so 10000 KB over 3 days gives 3333 KB.
		long average = used.getBaseKBValue() / days;
		return new DataValue(average);
	}

	public DataValue getRemainingAverageDataUsage() {
		long days = getProratedDaysRemaining() + 1;
		// The difference goes negative when usage is over the total. A negative DataValue stays in
		// the KB unit because it never reaches the 1024 threshold.
		DataValue remaining = DataValue.subtract(getTotalData(),
				getTotalDataUsed());
		long average = remaining.getBaseKBValue() / days;
		return new DataValue(average);
	}

	/**
	 * The column is read as epoch milliseconds, and the new GregorianCalendar uses the default
	 * time zone.
	 */
	public Calendar getBillingStartDate() {
		Calendar date = new GregorianCalendar();
		date.setTimeInMillis(mCursor.getLong(PostpaidLatestBalance.BILLING_STARTDATE_INDEX));
		return date;
	}

	public Calendar getBillingEndDate() {
		Calendar date = new GregorianCalendar();
		date.setTimeInMillis(mCursor.getLong(PostpaidLatestBalance.BILLING_ENDDATE_INDEX));
		return date;
	}

	public Calendar getProratedStartDate() {
		Calendar date = new GregorianCalendar();
		date.setTimeInMillis(mCursor.getLong(PostpaidLatestBalance.PRORATED_STARTDATE_INDEX));
		return date;
	}

	public Calendar getProratedEndDate() {
		Calendar date = new GregorianCalendar();
		date.setTimeInMillis(mCursor.getLong(PostpaidLatestBalance.PRORATED_ENDDATE_INDEX));
		return date;
	}

	/**
	 * @return the number of usable days remaining in the current billing
	 *         circle. When the day of the billing cycle is todat this will
	 *         return zero
	 */
	public long getDaysRemainingInBillingCycle() {
		long expiryTime = mCursor.getLong(PostpaidLatestBalance.BILLING_ENDDATE_INDEX);
		// A cycle end already in the past is clamped to 0 days. Any partial day rounds up, so 30
		// hours left gives 2.
		long days = Math.round(Math.ceil((Math.max(expiryTime
				- System.currentTimeMillis(), 0)) / (1000 * 60 * 60 * 24.0)));
		return days;
	}

	/**
	 * @return the number of days in the billing cycle
	 */
	public long getDaysInBillingCycle() {
		Calendar date = new GregorianCalendar();
		date.setTimeInMillis(mCursor.getLong(PostpaidLatestBalance.BILLING_ENDDATE_INDEX));
		// This should represent the prior months max date as the usage
		// billing cycle should be based on the same rules
		// add keeps the day within the prior month, so a cycle ending on the 31st still counts
		// that month and not the one after it.
		date.add(Calendar.MONTH, -1);
		// An end date in March measures February, giving 28 or 29.
		return date.getActualMaximum(Calendar.DAY_OF_MONTH);
	}
	
	
	/**
	 * This is the same cursor the wrapper reads. Moving or closing it changes what every getter
	 * returns.
	 */
	public Cursor getCursor() {
		return mCursor;
	}

}
