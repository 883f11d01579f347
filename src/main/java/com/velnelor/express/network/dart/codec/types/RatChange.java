package com.velnelor.express.network.dart.codec.types;

/*
 * Represents the Rat change event type
 * */
public enum RatChange implements JsonCompatible{

	RAT4G_TO_RAT3G,
	RAT3G_TO_RAT2G;

	@Override
	public String toJsonString() {
		// Serialises as the bare constant name, so renaming a constant changes the JSON output.
		return name();
	}

}
