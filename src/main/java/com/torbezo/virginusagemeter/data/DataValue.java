package com.torbezo.virginusagemeter.data;

import java.util.Locale;

/**
 * A simple object used to store a data usage value.
 * The data value is assumed to be stored in KB and can be converted to a 
 * relavent base unit.
 */
public class DataValue {

	/**
	 * Divisor between unit steps, so 1024 KB is 1 MB and 1024 MB is 1 GB.
	 */
	private static final float UNIT_DIVIDER = 1024f;
	
	private long mBaseValueKB;
	private double mConvertedValue;
	private String mConvertedType = "KB";
	
	public DataValue(long KBValue) {
		this.mBaseValueKB = KBValue;
		convertValue();
	}
	
	/**
	 * Picks the largest unit that keeps the value at or above 1. For example, 1536 KB becomes 1.5
	 * MB and 1048576 KB becomes 1 GB. Values below 1024, including negatives, stay in KB.
	 */
	private void convertValue() {
		this.mConvertedValue = mBaseValueKB;
		this.mConvertedType = "KB";
		if (mBaseValueKB >= UNIT_DIVIDER) {
			this.mConvertedValue = mBaseValueKB / UNIT_DIVIDER;
			this.mConvertedType = "MB";
		}
		// This tests the value already converted to MB, so GB is only reached after the MB step.
		if (mConvertedValue >= UNIT_DIVIDER) {
			this.mConvertedValue = mConvertedValue / UNIT_DIVIDER;
			this.mConvertedType = "GB";
		}
	}
	
	/**
	 * dataValues must hold at least one element, because index 0 is read before the loop. The sum
	 * is done on the raw KB values, not on the converted ones.
	 */
	public static DataValue add(DataValue... dataValues) {
		long baseKBValue = dataValues[0].getBaseKBValue();
		for (int i=1; i<dataValues.length; i++) {
			baseKBValue += dataValues[i].getBaseKBValue();
		}
		return new DataValue(baseKBValue);
	}
	
	/**
	 * The result can be negative when valueTwo is larger. It then stays in KB.
	 */
	public static DataValue subtract(DataValue valueOne, DataValue valueTwo) {
		long baseKBValue = valueOne.getBaseKBValue() - valueTwo.getBaseKBValue();
		return new DataValue(baseKBValue);
	}
	
	public double getConvertedValue() {
		return mConvertedValue;
	}
	
	public String getConvertedUnit() {
		return mConvertedType;
	}

	public long getBaseKBValue() {
		return mBaseValueKB;
	}
	
	/**
	 * Always uses Locale.ENGLISH, so the decimal separator is a dot whatever the device locale.
	 * For example, 1.50 MB prints as "1.5MB" and 2.00 GB prints as "2GB".
	 */
	public String toConvertedString() {
		String format = "%.2f";
		// Drop a trailing zero or a trailing ".00" from the formatted value
		String convertedValue = String.format(Locale.ENGLISH, format, getConvertedValue()).replaceAll("(0|.00)$", "");
		return  convertedValue + getConvertedUnit();
	}

	
}
