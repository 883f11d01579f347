package com.velnelor.express.network.dart.codec.v2;

import com.velnelor.express.network.dart.codec.line.Line;
import com.velnelor.express.network.dart.codec.types.LineType;

/**
 * Reads one V2 log line at a time.
 */
public interface V2Decoder {

	LineType getLineType(String line);

	/**
	 * Milliseconds since the epoch, as the encoders write the time.
	 */
	long getEpoch(String line);

	Line decodeLine(String line) throws V2CodecException;
}
