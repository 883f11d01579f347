/*
 * Wraps a free-text feedback string with its date, tagged LineType.FEEDBACK.
 */
package com.velnelor.express.network.dart.codec.line;

import com.velnelor.express.network.dart.codec.types.LineType;

import java.util.Date;

public class FeedbackLine extends Line {
    public String feedback;

	public FeedbackLine(Date date, String param) {
		super(date, LineType.FEEDBACK);
        this.feedback = param;
	}
}
