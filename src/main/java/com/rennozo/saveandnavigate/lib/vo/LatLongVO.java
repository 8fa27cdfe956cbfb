package com.rennozo.saveandnavigate.lib.vo;

/**
 * A map point in decimal degrees, independent of the map provider.
 */
public class LatLongVO {

	private double latitude;
	private double longitude;

	public LatLongVO(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
