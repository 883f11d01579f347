package com.velnelor.express.network.dart.codec.v2;

/**
 * Collects named string values; toString gives them as one JSON object.
 */
public interface JsonSerialiser {

	void put(String name, String value);

	String toString();
}
