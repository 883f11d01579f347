/*
 * Maps access point names to short codes, with OTHER_APN carrying the raw name of any APN not
 * listed; fromString turns text into a constant, toString gives a display label, and fromOrdinal
 * looks up by code, which equals the ordinal.
 */
package com.velnelor.express.network.dart.codec.types;

public enum PreferredApn {

	UNKNOWN(0),
	OTHER_APN(1),
	VELNELOR_YES_INTERNET(2),
	VELNELOR_INTERNET(3),
	VIRGIN_INTERNET(4),
	YESINTERNET(5),
	TELSTRA_INTERNET(6),
	VODAFONE_AU(7),
	YESBUSINESS(8),
	VELNELOR_BUSINESS_MOBILE_BROADBAND(9),
	INTERNET(10),
	VELNELOR_YESINTERNET(11);

	private short val;
	private static PreferredApn[] allValues = values();
	/**
	 * Because OTHER_APN is a single shared instance, this holds the raw name from the most recent
	 * fromString call that fell back to it, or from a direct setOtherApn call.
	 */
	private String otherApn;

	private PreferredApn(int val) { this.val = (short) (val & 0xffff); }

	public short getVal() { return val; }

	/**
	 * Returns the actual name of the APN if the device is set to Other APN
	 */
	public String getOtherApn() { return otherApn; }

	public static PreferredApn fromString(String s) {
		PreferredApn result;
		try {
			// "velnelor internet" becomes VELNELOR_INTERNET. Any name that matches no constant becomes
			// OTHER_APN and keeps the raw text.
			String toEnumStr = s.toUpperCase().replace(" ", "_");
			result = PreferredApn.valueOf(toEnumStr);
		} catch (Exception e) {
			// A null s also lands here through a NullPointerException, leaving otherApn null.
			result =  OTHER_APN;
			result.setOtherApn(s);
		}
		return result;
	}

	@Override
	public String toString() {

		switch (this) {
			case UNKNOWN:
				return "UNKNOWN";
			case VELNELOR_YES_INTERNET:
				return "Velnelor Yes Internet";
			case VELNELOR_INTERNET:
				return "Velnelor Internet";
			case VIRGIN_INTERNET:
				return "Virgin Internet";
			case YESINTERNET:
				return "YESINTERNET";
			case TELSTRA_INTERNET:
				return "Telstra Internet";
			case VODAFONE_AU:
				return "Vodafone AU";
			case YESBUSINESS:
				return "YESBUSINESS";
			case VELNELOR_BUSINESS_MOBILE_BROADBAND:
				return "Velnelor Business Mobile Broadband";
			case VELNELOR_YESINTERNET:
				return "Velnelor Yesinternet";
			case OTHER_APN:
				// Returns the stored raw name, which stays null until a fallback or setOtherApn
				// has set one.
				return this.otherApn;
			case INTERNET:
				return "Internet";
			default:
				return "UNKNOWN";
		}

	}

	public void setOtherApn(String otherApn) { this.otherApn = otherApn; }

	public static PreferredApn fromOrdinal(int n) {
		PreferredApn result;
		try {
			result = allValues[n];
		} catch (ArrayIndexOutOfBoundsException e) {
			result = UNKNOWN;
		}
		return result;
	}

}
