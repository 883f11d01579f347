package com.torbezo.virginusagemeter.data;

import android.database.Cursor;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Read-only accessors over one row of a prepaid balance cursor, addressed by fixed column index;
 * the caller owns the cursor and its position.
 */
public class PrepaidBalanceCursorWrapper {
    private static final String DATE_FORMAT = "dd MMM yyyy 00:00:00";
    private Cursor mCursor;

    public PrepaidBalanceCursorWrapper(Cursor mCur) {
        mCursor = mCur;
        if (mCursor == null) {
            throw new IllegalArgumentException("Cursor is null");
        }
        // A cursor past its last row has no current row to read, so construction fails here rather
        // than on the first getter.
        if (mCursor.isAfterLast()) {
            throw new IllegalArgumentException("Cursor is empty or at an invalid " +
                "position cursorIndex: " + mCur.getPosition() + " cursorCount: " +
                mCur.getCount());
        }
        // Column indexes up to 19 are read below, so fewer than 20 columns means this is not the
        // expected query shape.
        if (mCursor.getColumnCount() < 20) {
            throw new IllegalArgumentException("Cursor column count is incorrect, please ensure this is a PrepaidBalanceCursor");
        }
    }

    public boolean doesHaveIncludedData() {
        return (!mCursor.isNull(16));
    }

    public boolean doesHaveIncludedDataExpiry() {
        return (!mCursor.isNull(17));
    }

    public Calendar getIncludedDataExpiry() {
        Calendar d = new GregorianCalendar();
        d.setTimeInMillis(mCursor.getLong(17));
        return d;
    }

    /**
     * A null column yields zero rather than throwing, so getTotalData can always sum all three
     * parts.
     */
    public DataValue getIncludedData() {
        DataValue result = new DataValue(0L);
        if (doesHaveIncludedData()) {
            result = new DataValue(mCursor.getLong(16));
        }
        return result;
    }

    public boolean doesHavePlanData() {
        return (!mCursor.isNull(14));
    }

    public DataValue getPlanData() {
        DataValue result = new DataValue(0L);
        if (doesHavePlanData()) {
            result = new DataValue(mCursor.getLong(14));
        }
        return result;
    }

    public boolean doesHavePlanDataExpiry() {
        return (!mCursor.isNull(15));
    }

    public Calendar getPlanDataExpiry() {
        Calendar d = new GregorianCalendar();
        d.setTimeInMillis(mCursor.getLong(15));
        return d;
    }

    public boolean doesHaveBonusDataExpiry() {
        return (!mCursor.isNull(19));
    }

    public Calendar getBonusDataExpiry() {
        Calendar d = new GregorianCalendar();
        d.setTimeInMillis(mCursor.getLong(19));
        return d;
    }

    public boolean doesHaveBonusData() {
        return (!mCursor.isNull(18));
    }

    public DataValue getBonusData() {
        DataValue result = new DataValue(0L);
        if (doesHaveBonusData()) {
            result = new DataValue(mCursor.getLong(18));
        }
        return result;
    }

    /**
     * Included, plan and bonus data are summed; any of them missing counts as zero.
     */
    public DataValue getTotalData() {
        return DataValue.add(getIncludedData(), getPlanData(), getBonusData());
    }

    public Calendar getCreditExpiryDate() {
        Calendar mCalendar = new GregorianCalendar();
        mCalendar.setTimeInMillis(mCursor.getLong(3));
        return mCalendar;
    }

    /**
     * Whole days rounded up, plus one, so the expiry day itself counts. Expiry 36 hours ahead
     * gives ceil(1.5)+1 = 3; an expiry already past clamps to 0 and gives 1.
     */
    public long getDaysRemaining() {
        long tmpExpiryDate = mCursor.getLong(3);
        return Math.round(Math.ceil(Math.max(tmpExpiryDate - System.currentTimeMillis(), 0) / (1000d * 60d * 60d * 24d))) + 1;
    }

    /**
     * Credit columns hold cents; a null column reads as 0 through getLong, so missing parts add
     * nothing.
     */
    public double getTotalCredit() {
        return getIncludedCredit() + getBonusCredit() + getExtraCredit();
    }

    public double getIncludedCredit() {
        // Stored in cents, for example 1250 becomes 12.50.
        return (mCursor.getLong(2)) / 100d;
    }

    public boolean doesHaveExtraCreditExpiry() {
        return (!mCursor.isNull(5));
    }

    public Calendar getExtraCreditExpiry() {
        Calendar mCalendar = new GregorianCalendar();
        mCalendar.setTimeInMillis(mCursor.getLong(5));
        return mCalendar;
    }

    public double getExtraCredit() {
        return (mCursor.getLong(4)) / 100d;
    }

    public boolean doesHaveExtraCredit() {
        return (!mCursor.isNull(4));
    }

    public boolean doesHaveBonusCreditExpiry() {
        return (!mCursor.isNull(7));
    }

    public Calendar getBonusCreditExpiry() {
        Calendar mCalendar = new GregorianCalendar();
        mCalendar.setTimeInMillis(mCursor.getLong(7));
        return mCalendar;
    }

    public double getBonusCredit() {
        return (mCursor.getLong(6)) / 100d;
    }

    public boolean doesHaveBonusCredit() {
        return (!mCursor.isNull(6));
    }

    public boolean doesHaveBonusMinutesExpiry() {
        return (!mCursor.isNull(9));
    }

    public Calendar getBonusMinutesExpiry() {
        Calendar mCalendar = new GregorianCalendar();
        mCalendar.setTimeInMillis(mCursor.getLong(9));
        return mCalendar;
    }

    public long getBonusMinutes() {
        return (mCursor.getLong(8));
    }

    public boolean doesHaveBonusMinutes() {
        return (!mCursor.isNull(8));
    }

    public boolean doesHaveBonusSMSExpiry() {
        return (!mCursor.isNull(11));
    }

    public Calendar getBonusSMSExpiry() {
        Calendar mCalendar = new GregorianCalendar();
        mCalendar.setTimeInMillis(mCursor.getLong(11));
        return mCalendar;
    }

    public long getBonusSMS() {
        return (mCursor.getLong(10));
    }

    /**
     * Locale.ENGLISH keeps the digits ASCII whatever the device locale.
     */
    public String getFormattedBonusSMSBalanceString() {
        return String.format(Locale.ENGLISH, "%d SMS", getBonusSMS());
    }

    public boolean doesHaveBonusSMS() {
        return (!mCursor.isNull(10));
    }

    /**
     * The time part of the pattern is literal text, so every result ends in midnight regardless of
     * the stored time.
     */
    public String getFormattedBonusSMSExpiryDate() {
        SimpleDateFormat dateFormatter = new SimpleDateFormat(DATE_FORMAT, Locale.ENGLISH);
        return dateFormatter.format(mCursor.getLong(11));
    }

    public Calendar getRetrievedDate() {
        Calendar mCalendar = new GregorianCalendar();
        mCalendar.setTimeInMillis(mCursor.getLong(12));
        return mCalendar;
    }

    public Cursor getCursor() {
        return (this.mCursor);
    }
}
