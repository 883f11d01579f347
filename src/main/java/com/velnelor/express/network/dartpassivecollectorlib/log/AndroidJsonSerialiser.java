/*
 * Wraps an org.json JSONObject as a JsonSerialiser: put collects name/value pairs, and toString
 * renders them as JSON text.
 */
package com.velnelor.express.network.dartpassivecollectorlib.log;

import com.velnelor.express.network.dart.codec.v2.JsonSerialiser;

import org.json.JSONException;
import org.json.JSONObject;

public class AndroidJsonSerialiser implements JsonSerialiser {

	JSONObject jobj = new JSONObject();
	
	@Override
	public void put(String name, String value) {
		try {
			jobj.put(name, value);
		} catch (JSONException ex) {
			// The JSONException is rethrown unchecked, without its message or cause.
			throw new RuntimeException();
		}
	}
	
	@Override
	public String toString() {
		return jobj.toString();
	}

}
