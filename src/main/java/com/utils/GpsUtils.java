package com.utils;

/**
 * Distance between two points on the earth.
 */
public class GpsUtils {
	static final double EARTH_RADIUS = 6378137.0; // metres

	/** Great-circle distance in metres (haversine). */
	public static Double getDistance(double lon1, double lat1, double lon2, double lat2) {
		double radLat1 = Math.toRadians(lat1);
		double radLat2 = Math.toRadians(lat2);
		double dLat = radLat1 - radLat2;
		double dLon = Math.toRadians(lon1) - Math.toRadians(lon2);
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(dLon / 2), 2)));
		return Double.valueOf(s * EARTH_RADIUS);
	}
}
