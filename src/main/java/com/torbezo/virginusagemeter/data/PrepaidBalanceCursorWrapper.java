/*
 * Wraps a cursor sitting on one row of the latest prepaid balance and reads that row's columns as
 * typed values: data amounts as DataValue, credit converted from cents to dollars, expiries and
 * the server update time turned from epoch milliseconds into Calendar objects, and bonus minute
 * and text counts as longs. The constructor checks the cursor once, and after that each getter
 * reads whatever row the cursor is on at the time of the call. Each doesHave method only tests its
 * column for SQL NULL. The data getters fall back to zero on NULL. Every other getter reads its
 * column with no NULL check, so callers pair it with the matching doesHave test.
 */
package com.torbezo.virginusagemeter.data;

import android.database.Cursor;

import com.torbezo.virginusagemeter.data.VirginContentContract.PrepaidLatestBalance;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

public class PrepaidBalanceCursorWrapper {
    /**
     * The digits and colons are not pattern letters, so SimpleDateFormat prints "00:00:00" as
     * literal text and every formatted expiry shows midnight, whatever its real time of day.
     */
    private static final String DATE_FORMAT = "dd MMM yyyy 00:00:00";
    private Cursor mCursor;

    /**
     * Rejects a null cursor, a cursor past its end (an empty cursor also reports isAfterLast), and
     * one with fewer than 20 columns, so later index reads have a row and the expected columns to
     * work with.
     */
    public PrepaidBalanceCursorWrapper(Cursor mCur) {
        mCursor = mCur;
        if (mCursor == null) {
            throw new IllegalArgumentException("Cursor is null");
        }
        if (mCursor.isAfterLast()) {
            throw new IllegalArgumentException("Cursor is empty or at an invalid " +
                "position cursorIndex: " + mCur.getPosition() + " cursorCount: " +
                mCur.getCount());
        }
        // Only the column count is checked, not the column names, so any cursor with 20 or more
        // columns passes.
        if (mCursor.getColumnCount() < 20) {
            throw new IllegalArgumentException("Cursor column count is incorrect, please ensure this is a PrepaidBalanceCursor");
        }
    }

    public boolean doesHaveIncludedData() {
        return (!mCursor.isNull(PrepaidLatestBalance.INCLUDED_DATA_REMAINING_KB_INDEX));
    }

    public boolean doesHaveIncludedDataExpiry() {
        return (!mCursor.isNull(PrepaidLatestBalance.INCLUDED_DATA_EXPIRY_INDEX));
    }

    public Calendar getIncludedDataExpiry() {
        Calendar d = new GregorianCalendar();
        d.setTimeInMillis(mCursor.getLong(PrepaidLatestBalance.INCLUDED_DATA_EXPIRY_INDEX));
        return d;
    }

    /**
     * Starts from a zero DataValue and replaces it only when the column is non-NULL, so a missing
     * allowance counts as 0 KB and never throws.
     */
    public DataValue getIncludedData() {
        DataValue result = new DataValue(0L);
        if (doesHaveIncludedData()) {
            result = new DataValue(mCursor.getLong(PrepaidLatestBalance.INCLUDED_DATA_REMAINING_KB_INDEX));
        }
        return result;
    }

    public boolean doesHavePlanData() {
        return (!mCursor.isNull(PrepaidLatestBalance.PLAN_DATA_REMAINING_KB_INDEX));
    }

    public DataValue getPlanData() {
        DataValue result = new DataValue(0L);
        if (doesHavePlanData()) {
            result = new DataValue(mCursor.getLong(PrepaidLatestBalance.PLAN_DATA_REMAINING_KB_INDEX));
        }
        return result;
    }

    public boolean doesHavePlanDataExpiry() {
        return (!mCursor.isNull(PrepaidLatestBalance.PLAN_DATA_EXPIRY_INDEX));
    }

    public Calendar getPlanDataExpiry() {
        Calendar d = new GregorianCalendar();
        d.setTimeInMillis(mCursor.getLong(PrepaidLatestBalance.PLAN_DATA_EXPIRY_INDEX));
        return d;
    }

    public boolean doesHaveBonusDataExpiry() {
        return (!mCursor.isNull(PrepaidLatestBalance.BONUS_DATA_EXPIRY_INDEX));
    }

    public Calendar getBonusDataExpiry() {
        Calendar d = new GregorianCalendar();
        d.setTimeInMillis(mCursor.getLong(PrepaidLatestBalance.BONUS_DATA_EXPIRY_INDEX));
        return d;
    }

    public boolean doesHaveBonusData() {
        return (!mCursor.isNull(PrepaidLatestBalance.BONUS_DATA_REMAINING_KB_INDEX));
    }

    public DataValue getBonusData() {
        DataValue result = new DataValue(0L);
        if (doesHaveBonusData()) {
            result = new DataValue(mCursor.getLong(PrepaidLatestBalance.BONUS_DATA_REMAINING_KB_INDEX));
        }
        return result;
    }

    /**
     * Sums the three allowances; because each getter falls back to zero, a NULL column adds
     * nothing to the total.
     */
    public DataValue getTotalData() {
        return DataValue.add(getIncludedData(), getPlanData(), getBonusData());
    }

    public Calendar getCreditExpiryDate() {
        Calendar mCalendar = new GregorianCalendar();
        mCalendar.setTimeInMillis(mCursor.getLong(PrepaidLatestBalance.CREDIT_EXPIRY_INDEX));
        return mCalendar;
    }

    /**
     * Turns milliseconds left into whole days, rounds up and adds one. Example: expiry 36 hours
     * ahead gives 1.5 days, which rounds up to 2 and returns 3. An expiry already past is clamped
     * to 0 ms, so the result is never below 1.
     */
    public long getDaysRemaining() {
        long tmpExpiryDate = mCursor.getLong(PrepaidLatestBalance.CREDIT_EXPIRY_INDEX);
        return Math.round(Math.ceil(Math.max(tmpExpiryDate - System.currentTimeMillis(), 0) / (1000d * 60d * 60d * 24d))) + 1;
    }

    /**
     * Adds the three credit amounts in dollars; each one is read without a NULL check.
     */
    public double getTotalCredit() {
        return getIncludedCredit() + getBonusCredit() + getExtraCredit();
    }

    /**
     * Stored as whole cents and divided by 100d to keep the fraction, so 1250 becomes 12.5.
     */
    public double getIncludedCredit() {
        return (mCursor.getLong(PrepaidLatestBalance.CREDIT_REMAINING_CENTS_INDEX)) / 100d;
    }

    public boolean doesHaveExtraCreditExpiry() {
        return (!mCursor.isNull(PrepaidLatestBalance.EXTRA_CREDIT_EXPIRY_INDEX));
    }

    public Calendar getExtraCreditExpiry() {
        Calendar mCalendar = new GregorianCalendar();
        mCalendar.setTimeInMillis(mCursor.getLong(PrepaidLatestBalance.EXTRA_CREDIT_EXPIRY_INDEX));
        return mCalendar;
    }

    public double getExtraCredit() {
        return (mCursor.getLong(PrepaidLatestBalance.EXTRA_CREDIT_REMAINING_CENTS_INDEX)) / 100d;
    }

    public boolean doesHaveExtraCredit() {
        return (!mCursor.isNull(PrepaidLatestBalance.EXTRA_CREDIT_REMAINING_CENTS_INDEX));
    }

    public boolean doesHaveBonusCreditExpiry() {
        return (!mCursor.isNull(PrepaidLatestBalance.BONUS_CREDIT_EXPIRY_INDEX));
    }

    public Calendar getBonusCreditExpiry() {
        Calendar mCalendar = new GregorianCalendar();
        mCalendar.setTimeInMillis(mCursor.getLong(PrepaidLatestBalance.BONUS_CREDIT_EXPIRY_INDEX));
        return mCalendar;
    }

    public double getBonusCredit() {
        return (mCursor.getLong(PrepaidLatestBalance.BONUS_CREDIT_REMAINING_CENTS_INDEX)) / 100d;
    }

    public boolean doesHaveBonusCredit() {
        return (!mCursor.isNull(PrepaidLatestBalance.BONUS_CREDIT_REMAINING_CENTS_INDEX));
    }

    public boolean doesHaveBonusMinutesExpiry() {
        return (!mCursor.isNull(PrepaidLatestBalance.BONUS_VOICE_EXPIRY_INDEX));
    }

    public Calendar getBonusMinutesExpiry() {
        Calendar mCalendar = new GregorianCalendar();
        mCalendar.setTimeInMillis(mCursor.getLong(PrepaidLatestBalance.BONUS_VOICE_EXPIRY_INDEX));
        return mCalendar;
    }

    public long getBonusMinutes() {
        return (mCursor.getLong(PrepaidLatestBalance.BONUS_VOICE_MINUTES_REMAINING_INDEX));
    }

    public boolean doesHaveBonusMinutes() {
        return (!mCursor.isNull(PrepaidLatestBalance.BONUS_VOICE_MINUTES_REMAINING_INDEX));
    }

    public boolean doesHaveBonusSMSExpiry() {
        return (!mCursor.isNull(PrepaidLatestBalance.BONUS_TEXT_EXPIRY_INDEX));
    }

    public Calendar getBonusSMSExpiry() {
        Calendar mCalendar = new GregorianCalendar();
        mCalendar.setTimeInMillis(mCursor.getLong(PrepaidLatestBalance.BONUS_TEXT_EXPIRY_INDEX));
        return mCalendar;
    }

    public long getBonusSMS() {
        return (mCursor.getLong(PrepaidLatestBalance.BONUS_TEXT_REMAINING_INDEX));
    }

    /**
     * Locale.ENGLISH keeps ASCII digits whatever the device locale, so 50 becomes "50 SMS".
     */
    public String getFormattedBonusSMSBalanceString() {
        return String.format(Locale.ENGLISH, "%d SMS", getBonusSMS());
    }

    public boolean doesHaveBonusSMS() {
        return (!mCursor.isNull(PrepaidLatestBalance.BONUS_TEXT_REMAINING_INDEX));
    }

    /**
     * DateFormat.format accepts the boxed long as epoch milliseconds and formats it in the default
     * time zone. The date part comes from that value and the time part is always the literal
     * midnight text.
     */
    public String getFormattedBonusSMSExpiryDate() {
        SimpleDateFormat dateFormatter = new SimpleDateFormat(DATE_FORMAT, Locale.ENGLISH);
        return dateFormatter.format(mCursor.getLong(PrepaidLatestBalance.BONUS_TEXT_EXPIRY_INDEX));
    }

    /**
     * Reads the time the server last updated this balance row, as epoch milliseconds in the
     * default time zone.
     */
    public Calendar getRetrievedDate() {
        Calendar mCalendar = new GregorianCalendar();
        mCalendar.setTimeInMillis(mCursor.getLong(PrepaidLatestBalance.SERVER_UPDATE_TIME_INDEX));
        return mCalendar;
    }

    /**
     * Returns the wrapped cursor itself, so moving it changes the row that every getter above
     * reads.
     */
    public Cursor getCursor() {
        return (this.mCursor);
    }
}
