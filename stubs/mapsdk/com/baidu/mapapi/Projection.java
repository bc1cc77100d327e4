/*
 * Stand-in for the old Baidu map SDK: a plain replacement written from the app's calls
 * (no tiles are drawn).
 */
package com.baidu.mapapi;

import android.graphics.Point;

/**
 * 线性投影：视图中心即地图中心，每度像素数 = 256 * 2^zoom / 360；
 * x 随经度增大，y 随纬度减小。
 */
public class Projection {
	private final MapView mMapView;

	Projection(MapView mapView) {
		mMapView = mapView;
	}

	// 每个百万分之一度的像素数
	private double scale() {
		return 256.0 * Math.pow(2, mMapView.getZoomLevel()) / 360 / 1E6;
	}

	/**
	 * The mapping is linear in latitude, unlike the Mercator projection the Baidu map uses.
	 */
	public Point toPixels(GeoPoint in, Point out) {
		if (out == null)
			out = new Point();
		GeoPoint c = mMapView.getMapCenter();
		double s = scale();
		out.x = (int) Math.round(mMapView.getWidth() / 2
				+ (in.getLongitudeE6() - c.getLongitudeE6()) * s);
		out.y = (int) Math.round(mMapView.getHeight() / 2
				- (in.getLatitudeE6() - c.getLatitudeE6()) * s);
		return out;
	}

	public GeoPoint fromPixels(int x, int y) {
		GeoPoint c = mMapView.getMapCenter();
		double s = scale();
		int lng = (int) Math.round(c.getLongitudeE6() + (x - mMapView.getWidth() / 2) / s);
		int lat = (int) Math.round(c.getLatitudeE6() - (y - mMapView.getHeight() / 2) / s);
		return new GeoPoint(lat, lng);
	}
}
