/*
 * Fixed palette of named colours, each holding an eight-digit hex string in KML's
 * alpha-blue-green-red order, which getKmlColour returns unchanged.
 */
package com.velnelor.express.network.dart.codec.types;

public enum RadioColour {
				
		// aabbggrr
		RADIOSQUARE_DARK_RED ("ff00008B"),
		/**
		 * Read as aa bb gg rr, ff0000ff is alpha ff, blue 00, green 00, red ff, so opaque red;
		 * read as RGB it would wrongly look blue.
		 */
		RADIOSQUARE_RED ("ff0000ff"),
		RADIOSQUARE_ORANGE ("ff00a5ff"),
		RADIOSQUARE_YELLOW ("ff00ffff"),
		
		RADIOSQUARE_DARK_GREEN ("ff006400"),
		RADIOSQUARE_MID_GREEN ("ff008000"),
		RADIOSQUARE_LIME_GREEN ("ff32CD32"),
		RADIOSQUARE_LIGHT_GREEN ("ff90ee90"),
		
		RADIOSQUARE_DARK_BLUE ("ff8b0000"),
		RADIOSQUARE_MID_BLUE ("ffff0000"),
		RADIOSQUARE_SKY_BLUE ("ffbece87"),
		RADIOSQUARE_LIGHT_BLUE ("ffe6d8ad"),
		
		RADIOSQUARE_BLACK ("ff000000"),
		RADIOSQUARE_GREY ("ff4e4e4e"),
		
		RADIOSQUARE_LIGHT_PURPLE ("ffff66cc"),
		RADIOSQUARE_CARB_FREE_PURPLE ("ffdf38b5"),
		RADIOSQUARE_MID_PURPLE ("ffcc0099"),
		RADIOSQUARE_DARK_PURPLE ("ff660033"),
		
		RADIOSQUARE_AMBER ("ff00c2ff");

	private final String aabbggrr;

	private RadioColour(String aabbggrr) {

		this.aabbggrr = aabbggrr;
	}

	public String getKmlColour() {
		return aabbggrr;
	}
}
