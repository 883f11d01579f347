/*
 * Holds the neighbouring cells seen at one moment, tagged LineType.NCELL. Equality and hashing
 * follow the collection's own equals and hashCode layered on Line's.
 */
package com.velnelor.express.network.dart.codec.line;

import com.velnelor.express.network.dart.codec.types.LineType;
import com.velnelor.express.network.dart.codec.types.NeighbourCell;

import java.util.Collection;
import java.util.Date;

public class NeighbourCellsLine extends Line {
	/**
	 * The caller's collection is stored directly without copying, so later changes to it show up
	 * in equals, hashCode and toString.
	 */
	public final Collection<NeighbourCell> neighbours;

	public NeighbourCellsLine(Date date, Collection<NeighbourCell> neighbours) {
		super(date, LineType.NCELL);
		// Only null is rejected. An empty collection is accepted.
		if (neighbours == null) {
			throw new IllegalStateException("Empty neighbours list");
		}
		this.neighbours = neighbours;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + ((neighbours == null) ? 0 : neighbours.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		if (getClass() != obj.getClass())
			return false;
		NeighbourCellsLine other = (NeighbourCellsLine) obj;
		if (neighbours == null) {
			if (other.neighbours != null)
				return false;
		} else if (!neighbours.equals(other.neighbours))
			return false;
		return true;
	}

	@Override
	public String toString() {
		// When date is set, its epoch milliseconds follow it in parentheses.
		return "NeighbourCellsLine [neighbours=" + neighbours + ", date=" + date + (date != null ? " (" + date.getTime() + ")" : "") + ", type=" + type + "]";
	}

}
