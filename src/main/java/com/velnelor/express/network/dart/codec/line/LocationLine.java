/*
 * Records a location fix and the provider that produced it, tagged LineType.LOCATION. The
 * date-only constructor keeps provider at UNKNOWN and zeroes every number. The five-argument
 * constructor leaves altitude, speed and course at zero. No constructor sets speedByMovement.
 * Validity and the provider checks come from the coordinates and the provider field.
 */
package com.velnelor.express.network.dart.codec.line;

import com.velnelor.express.network.dart.codec.types.LineType;
import com.velnelor.express.network.dart.codec.types.LocationProviderType;
import com.velnelor.express.network.dart.codec.util.CodecUtils;

import java.util.Date;

public class LocationLine extends Line {
	public double lat;
	public double lon;
	public int accuracy;
	public int altitude;
	public int speed;
	public float course;
	public int speedByMovement; 
	
	/**
	 * Constructors that take a providerType overwrite this default, with null if null is passed.
	 * hashCode maps a null provider to 0.
	 */
	public LocationProviderType provider = LocationProviderType.UNKNOWN;

	public LocationLine(Date date) {
		super(date, LineType.LOCATION);
	}

	public LocationLine(Date date, double lat, double lon, int accuracy, int altitude, int speed, float course, LocationProviderType providerType) {
		super(date, LineType.LOCATION);
		this.lat = lat;
		this.lon = lon;
		this.accuracy = accuracy;
		this.altitude = altitude;
		this.speed = speed;
		this.course = course;
		this.provider = providerType;
	}

	public LocationLine(Date date, double lat, double lon, int accuracy, LocationProviderType providerType) {
		super(date, LineType.LOCATION);
		this.lat = lat;
		this.lon = lon;
		this.accuracy = accuracy;
		this.provider = providerType;
	}

	/**
	 * Delegates to CodecUtils.isValidLocation using only lat and lon.
	 */
	public boolean isValid() {
		return CodecUtils.isValidLocation(lat, lon);
	}

	public boolean isGps() {
		return provider == LocationProviderType.GPS;
	}

	public boolean isNetwork() {
		return provider == LocationProviderType.NETWORK;
	}

	public boolean isServingCell() {
		return provider == LocationProviderType.SERVING_CELL;
	}

	public boolean isFused() {
		return provider == LocationProviderType.FUSED;
	}

	/**
	 * Mixes in only lat, lon, accuracy and provider on top of Line's hash, matching the fields
	 * equals compares. Each value's 64 bits are folded to 32 by XOR of the high and low halves.
	 * The int accuracy is first widened to double.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		long temp;
		temp = Double.doubleToLongBits(accuracy);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(lat);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(lon);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		result = prime * result + ((provider == null) ? 0 : provider.hashCode());
		return result;
	}

	/**
	 * Altitude, speed, course and speedByMovement are ignored, so fixes that differ only in those
	 * are equal. Comparing bit patterns makes NaN equal to NaN and keeps 0.0 apart from -0.0.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		if (getClass() != obj.getClass())
			return false;
		LocationLine other = (LocationLine) obj;
		if (Double.doubleToLongBits(accuracy) != Double.doubleToLongBits(other.accuracy))
			return false;
		if (Double.doubleToLongBits(lat) != Double.doubleToLongBits(other.lat))
			return false;
		if (Double.doubleToLongBits(lon) != Double.doubleToLongBits(other.lon))
			return false;
		if (provider != other.provider)
			return false;
		return true;
	}

	/**
	 * Prints only coordinates, accuracy and provider, without date or type.
	 */
	@Override
	public String toString() {
		return "LocationLine [lat=" + lat + ", lon=" + lon + ", accuracy=" + accuracy + ", provider=" + provider + "]";
	}

}
