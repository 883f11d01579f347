/*
 * Lets a type supply its own JSON text form through toJsonString.
 */
package com.velnelor.express.network.dart.codec.types;

public interface JsonCompatible {

	public String toJsonString();

}
