package com.velnelor.express.network.dart.codec.util;

/**
 * Thrown when a text is not a literal IPv4 address.
 */
public class UnknownHostException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * The rejected text becomes the exception message.
	 */
	public UnknownHostException(String host) {
		super(host);
	}
}
