/*
 * Stand-in for the old Baidu map SDK: a plain replacement written from the app's calls
 * (no tiles are drawn).
 */
package com.baidu.mapapi;

/**
 * 经纬度点，单位为百万分之一度。
 */
public class GeoPoint {
	private final int latE6;
	private final int lngE6;

	public GeoPoint(int latE6, int lngE6) {
		this.latE6 = latE6;
		this.lngE6 = lngE6;
	}

	public int getLatitudeE6() {
		return latE6;
	}

	public int getLongitudeE6() {
		return lngE6;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof GeoPoint))
			return false;
		GeoPoint p = (GeoPoint) o;
		return p.latE6 == latE6 && p.lngE6 == lngE6;
	}

	@Override
	public int hashCode() {
		return 31 * latE6 + lngE6;
	}
}
