package com.velnelor.express.network.dart.codec.line;

import com.velnelor.express.network.dart.codec.types.LineType;

import java.util.Date;

/**
 * Wraps a single debug text line with its date, tagged LineType.DEBUG.
 */
public class DebugLine extends Line {

	public String debug;

	public DebugLine(Date date, String line) {
		super(date, LineType.DEBUG);
		this.debug = line;
	}

	@Override
	public String toString() {
		return "DebugLine [debug=" + debug + ", date=" + date + ", type=" + type + "]";
	}

	/**
	 * Equality needs Line.equals to accept first, then the same runtime class, then equal debug
	 * text. Two null texts count as equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		if (getClass() != obj.getClass())
			return false;
		DebugLine other = (DebugLine) obj;
		if (debug == null) {
			if (other.debug != null)
				return false;
		} else if (!debug.equals(other.debug))
			return false;
		return true;
	}
	
	
}
