/*
 * Holds one neighbour cell measurement as immutable public fields, with value equality over all
 * six fields so equal records match in hash sets and maps.
 */
package com.velnelor.express.network.dart.codec.types;

/**
 * Neighbour cell record.
 */
public class NeighbourCell {

	public final RatType rat;
	public final short rsrp;
	public final short rsrq;
	public final short snr;
	public final short pci;
	public final int uarfcn;

	public NeighbourCell(RatType rat, short rsrp, short rsrq, short snr, short pci, int uarfcn) {
		this.rat = rat;
		this.rsrp = rsrp;
		this.rsrq = rsrq;
		this.snr = snr;
		this.pci = pci;
		this.uarfcn = uarfcn;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Standard 31-multiplier mix over every field that equals compares, so equal objects
		// always get equal hashes.
		result = prime * result + pci;
		result = prime * result + ((rat == null) ? 0 : rat.hashCode());
		result = prime * result + rsrp;
		result = prime * result + rsrq;
		result = prime * result + snr;
		result = prime * result + uarfcn;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null) return false;
		// Exact class comparison means a subclass instance never equals a NeighbourCell.
		if (getClass() != obj.getClass()) return false;
		NeighbourCell other = (NeighbourCell) obj;
		if (pci != other.pci) return false;
		// Enum constants are single instances, so == compares them by identity, and two null rats
		// count as equal.
		if (rat != other.rat) return false;
		if (rsrp != other.rsrp) return false;
		if (rsrq != other.rsrq) return false;
		if (snr != other.snr) return false;
		if (uarfcn != other.uarfcn) return false;
		return true;
	}

	@Override
	public String toString() {
		return "NeighbourCell [rat=" + rat + ", rsrp=" + rsrp + ", rsrq=" + rsrq + ", snr=" + snr + ", pci=" + pci + ", uarfcn=" + uarfcn + "]";
	}

}
