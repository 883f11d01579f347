package com.velnelor.express.network.dart.codec.types;

public enum Doorness {
	INDOOR, OUTDOOR, UNKNOWN;

	public String toPrettyString() {
		switch (this) {
		case INDOOR:
			return "Indoor";
		case OUTDOOR:
			return "Outdoor";
		case UNKNOWN:
			return "Unknown";
		default:
			throw new IllegalArgumentException("Unknown doorness: " + this);
		}
	}

	/**
	 * Combines two doornesses.  The rules for this combination are:
	 * <p>A null doorness <code>d</code> is equivalent to the regular doorness <code>UNKNOWN</code></p>
	 * <p><code>c = a</code> if <code>b</code> is <code>UNKNOWN</code>, and <code>c = b</code> if <code>a</code> is <code>UNKNOWN</code></p>
	 * <p><code>c = a</code> if <code>a = b</code></p>
	 * <p><code>c = UNKNOWN</code> if <code>a != b</code> and neither <code>a</code> nor <code>b</code> is <code>UNKNOWN</code></p>
	 * @param a doorness
	 * @param b doorness
	 * @return combined doorness <code>c</code>
	 */
	public static Doorness combine(Doorness a, Doorness b) {
		// A null argument counts as UNKNOWN. Two different known values give UNKNOWN, so INDOOR
		// with OUTDOOR gives UNKNOWN.
		Doorness c;
		if (a == null || a == UNKNOWN) {
			c = b == null ? UNKNOWN : b;
		} else if (b == null || b == UNKNOWN) {
			c = a;
		} else if (a == b) {
			c = a;
		} else {
			c = UNKNOWN;
		}

		return c;
	}
}
