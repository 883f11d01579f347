/*
 * Picks a log format version by exact name; null or empty means V1, and any other unknown name
 * throws from valueOf.
 */
package com.velnelor.express.network.dart.codec.types;

public enum LogFormatVersion {
	V1, V2;

	public static LogFormatVersion fromString(String name) {
		return (name == null || name.isEmpty()) ? V1 : LogFormatVersion.valueOf(name);
	}
}
