package com.fm.service;

import java.io.Serializable;
import java.util.Date;

/**
 * A device position fix. distance is filled by the service in member listings: how far the
 * member is from the one asking.
 */
public class LocationInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private double altitude;
	private double latitude;
	private double longitude;
	private float accuracy;
	private String countryName;
	private String cityName;
	private Date time;
	private double distance;

	public LocationInfo(double altitude, double latitude, double longitude, float accuracy,
			String countryName, String cityName, Date time) {
		this.altitude = altitude;
		this.latitude = latitude;
		this.longitude = longitude;
		this.accuracy = accuracy;
		this.countryName = countryName;
		this.cityName = cityName;
		this.time = time;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public double getDistance() {
		return distance;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}
}
