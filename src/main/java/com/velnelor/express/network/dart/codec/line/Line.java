package com.velnelor.express.network.dart.codec.line;

import com.velnelor.express.network.dart.codec.types.LineType;

import java.util.Date;

/**
 * One decoded log record: when it was written and what type it is. The subclasses add their
 * fields and extend equals and hashCode.
 */
public class Line {

	public Date date;
	public LineType type;

	public Line(Date date, LineType type) {
		this.date = date;
		this.type = type;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Null fields hash as 0, which matches equals treating two nulls as equal.
		result = prime * result + ((date == null) ? 0 : date.hashCode());
		result = prime * result + ((type == null) ? 0 : type.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// The classes must match exactly, so a base Line never equals a subclass with the same
		// date and type.
		if (obj == null || getClass() != obj.getClass())
			return false;
		Line other = (Line) obj;
		if (date == null) {
			if (other.date != null)
				return false;
		} else if (!date.equals(other.date))
			return false;
		// The type is compared by identity.
		return type == other.type;
	}

	@Override
	public String toString() {
		return "Line [date=" + date + ", type=" + type + "]";
	}
}
