package com.velnelor.express.network.dart.codec.v2;

/**
 * A log line that could not be decoded.
 */
public class V2CodecException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Cause comes first here, but it is handed to Exception as message, then cause.
	 */
	public V2CodecException(Throwable cause, String message) {
		super(message, cause);
	}
}
