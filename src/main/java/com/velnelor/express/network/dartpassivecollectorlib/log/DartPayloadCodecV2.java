/*
 * Builds a JSON payload string from the inherited DartJsonV2 fields. It pushes each field, in a
 * fixed order, into an injected JsonSerialiser and returns the serialiser's text. The constructors
 * only copy their arguments into fields, and getPayload does all the work. Two static helpers cut
 * a prefix out of an IMEI or IMSI string.
 */
package com.velnelor.express.network.dartpassivecollectorlib.log;

import com.velnelor.express.network.dart.codec.v2.JsonSerialiser;

public class DartPayloadCodecV2 extends DartJsonV2 {

	/**
	 * Entries build up across calls, so a second getPayload puts the same keys again into this
	 * same serialiser.
	 */
	JsonSerialiser jsonSerialiser;
	
	public DartPayloadCodecV2(JsonSerialiser jsonSerialiser,
			String formatVer, String formatType, String apikey,
			String dateTime, String dartVer, String os, String manufacturer,
			String model, String osVer, String raw, String customerId, String tac,
			String carrier, String miscId, String testerid) {
		this.jsonSerialiser = jsonSerialiser;
		this.formatversion = formatVer;
		this.formattype = formatType;
		this.apikey = apikey;
		this.timezone = dateTime;
		this.dartversion = dartVer;
		this.os = os;
		this.manufacturer = manufacturer;
		this.model = model;
		this.osversion = osVer;
		this.raw = raw;
		this.customerId = customerId;
		this.tac = tac;
		this.carrier = carrier;
		this.miscId = miscId;
		this.testerid = testerid;
	}

	/**
	 * Leaves customerId, tac, carrier and miscId null, and is the only constructor that sets imsi
	 * and imei.
	 */
	@Deprecated
	public DartPayloadCodecV2(JsonSerialiser jsonSerialiser,
			String formatVer, String formatType, String apikey,
			String dateTime, String dartVer, String os, String manufacturer,
			String model, String osVer, String imsi, String imei, String testerid,
			String raw) {
		this.jsonSerialiser = jsonSerialiser;
		this.formatversion = formatVer;
		this.formattype = formatType;
		this.apikey = apikey;
		this.timezone = dateTime;
		this.dartversion = dartVer;
		this.os = os;
		this.manufacturer = manufacturer;
		this.model = model;
		this.osversion = osVer;
		this.imsi = imsi;
		this.imei = imei;
		this.testerid = testerid;
		this.raw = raw;
	}

	/**
	 * Leaves every field null, jsonSerialiser included. That field has no setter, so it must be
	 * assigned from within this package before getPayload is called.
	 */
	public DartPayloadCodecV2() {

	}
	
	public String getPayload() throws Exception {
		return generateJson();
	}
	
	private String generateJson() {
		
		// These thirteen keys are passed even when their values are null. With
		// AndroidJsonSerialiser, JSONObject.put with a null value drops the key instead of writing
		// null.
		jsonSerialiser.put("formatversion", formatversion);
		jsonSerialiser.put("formattype", formattype);
		jsonSerialiser.put("apikey", apikey);
		jsonSerialiser.put("timezone", timezone);
		jsonSerialiser.put("dartversion", dartversion);
		jsonSerialiser.put("os", os);
		jsonSerialiser.put("manufacturer", manufacturer);
		jsonSerialiser.put("model", model);
		jsonSerialiser.put("osversion", osversion);
		
		jsonSerialiser.put("raw", raw);
		
		jsonSerialiser.put("customerId", customerId);
		jsonSerialiser.put("tac", tac);
		jsonSerialiser.put("carrier", carrier);
		
		if (testerid != null) {
			jsonSerialiser.put("testerid", testerid);
		}
		
		if (imsi != null) {
			jsonSerialiser.put("imsi", imsi);
		}
		if (imei != null) {
			jsonSerialiser.put("imei", imei);
		}
		
		if (miscId != null) {
			jsonSerialiser.put("miscId", miscId);
		}
		
		return jsonSerialiser.toString();

	}
	
	/**
	 * Returns the first eight characters of imei, so 356938035643809 gives 35693803, and null
	 * gives an empty string. An input shorter than eight characters throws
	 * StringIndexOutOfBoundsException.
	 */
	public static String getTac(String imei) {
		String tac = "";
		if (imei != null) {
			tac = imei.substring(0, 8); 
		}
		
		return tac;
	}
	
	/**
	 * Follows the same rule with six characters: 310260123456789 gives 310260, and null gives an
	 * empty string.
	 */
	public static String getCarrier(String imsi) {
		String carrier = "";
		if (imsi != null) {
			carrier = imsi.substring(0, 6);
		}
		
		return carrier;
	}

}
