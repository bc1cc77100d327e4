/*
 * Stand-in for the old Baidu map SDK: a plain replacement written from the app's calls
 * (no tiles are drawn).
 */
package com.baidu.mapapi;

import android.graphics.Canvas;

/**
 * 地图覆盖物，MapView 按列表顺序绘制。
 */
public abstract class Overlay {

	public boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when) {
		return false;
	}

	/**
	 * 点击地图时调用，返回 true 表示已处理。
	 */
	public boolean onTap(GeoPoint point, MapView mapView) {
		return false;
	}
}
