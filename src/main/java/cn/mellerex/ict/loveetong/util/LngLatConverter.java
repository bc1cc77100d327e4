/*
 * Converts WGS-84 GPS coordinates to BD-09 locally in two steps. wgs2gcj applies the GCJ-02
 * offset, built from the polynomial-plus-sine series in transformLat and transformLng. gcj2bd then
 * applies the BD-09 rotation and shift. The string overload parses and converts one point, and the
 * list overload rewrites each HistoryLine in place through it.
 */
package cn.mellerex.ict.loveetong.util;

import cn.mellerex.ict.loveetong.xml.bean.HistoryLine;

import java.util.ArrayList;

/**
 * 经纬度转换：GPS(WGS-84) -> 国测局(GCJ-02) -> 百度(BD-09)，本地计算
 */
public class LngLatConverter {

	public enum ConvertType {
		GPS2BAIDU
	}

	/**
	 * 经纬度点
	 */
	public static class LngLat {
		public double x;	// 经度
		public double y;	// 纬度
	}

	private static final double PI = Math.PI;
	/**
	 * Makes x * X_PI the angle of x times 3000 degrees expressed in radians, as used by the small
	 * periodic terms in gcj2bd.
	 */
	private static final double X_PI = PI * 3000.0 / 180.0;
	// 克拉索夫斯基椭球
	private static final double A = 6378245.0;
	/**
	 * Square of the ellipsoid's first eccentricity; together with A, the semi-major axis in
	 * metres, it turns the metre-scale offsets into degrees.
	 */
	private static final double EE = 0.00669342162296594323;

	/**
	 * 转换一个点，无法转换时返回null
	 */
	public LngLat translate(String lng, String lat, ConvertType type) {
		if (lng == null || lat == null) {
			return null;
		}
		double x, y;
		try {
			// trim accepts padded text such as " 116.4 "; empty or non-numeric text returns null
			// instead of throwing.
			x = Double.parseDouble(lng.trim());
			y = Double.parseDouble(lat.trim());
		} catch (NumberFormatException e) {
			return null;
		}
		// 目前只有GPS2BAIDU一种
		double[] gcj = wgs2gcj(x, y);
		double[] bd = gcj2bd(gcj[0], gcj[1]);
		LngLat result = new LngLat();
		result.x = bd[0];
		result.y = bd[1];
		return result;
	}

	/**
	 * 转换列表中每个点(原地修改)，无法转换的点保持不变
	 */
	public void translate(ArrayList<HistoryLine> list, ConvertType type) {
		for (HistoryLine line : list) {
			LngLat ll = translate(line.longitude, line.latitude, type);
			// Both fields are replaced together, and only when both parsed, so a line never mixes
			// converted and raw coordinates.
			if (ll != null) {
				// The values are written back as Double.toString text, replacing whatever
				// formatting the strings had before.
				line.longitude = String.valueOf(ll.x);
				line.latitude = String.valueOf(ll.y);
			}
		}
	}

	// WGS-84 -> GCJ-02，国外的点不偏移
	private static double[] wgs2gcj(double lng, double lat) {
		// Points outside this longitude/latitude box, whose edges count as inside, are returned
		// unchanged.
		if (lng < 72.004 || lng > 137.8347 || lat < 0.8293 || lat > 55.8271) {
			return new double[] { lng, lat };
		}
		// The offsets are computed relative to the centre point 105°E, 35°N.
		double dLat = transformLat(lng - 105.0, lat - 35.0);
		double dLng = transformLng(lng - 105.0, lat - 35.0);
		double radLat = lat / 180.0 * PI;
		double magic = Math.sin(radLat);
		magic = 1 - EE * magic * magic;
		double sqrtMagic = Math.sqrt(magic);
		// Turns the metre-scale deltas into degrees, using the meridian radius of curvature
		// A(1-EE)/(1-EE·sin²φ)^1.5 for latitude and the parallel radius A·cosφ/√(1-EE·sin²φ) for
		// longitude.
		dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * PI);
		dLng = (dLng * 180.0) / (A / sqrtMagic * Math.cos(radLat) * PI);
		return new double[] { lng + dLng, lat + dLat };
	}

	// GCJ-02 -> BD-09
	private static double[] gcj2bd(double x, double y) {
		// Works in polar form: z is the distance from the origin with a small latitude-driven
		// increase, and theta is the angle with a small longitude-driven turn. The result is then
		// shifted by 0.0065 in longitude and 0.006 in latitude.
		double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * X_PI);
		double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * X_PI);
		return new double[] { z * Math.cos(theta) + 0.0065, z * Math.sin(theta) + 0.006 };
	}

	private static double transformLat(double x, double y) {
		double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y
				+ 0.2 * Math.sqrt(Math.abs(x));
		ret += (20.0 * Math.sin(6.0 * x * PI) + 20.0 * Math.sin(2.0 * x * PI)) * 2.0 / 3.0;
		ret += (20.0 * Math.sin(y * PI) + 40.0 * Math.sin(y / 3.0 * PI)) * 2.0 / 3.0;
		ret += (160.0 * Math.sin(y / 12.0 * PI) + 320 * Math.sin(y * PI / 30.0)) * 2.0 / 3.0;
		return ret;
	}

	private static double transformLng(double x, double y) {
		double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y
				+ 0.1 * Math.sqrt(Math.abs(x));
		ret += (20.0 * Math.sin(6.0 * x * PI) + 20.0 * Math.sin(2.0 * x * PI)) * 2.0 / 3.0;
		ret += (20.0 * Math.sin(x * PI) + 40.0 * Math.sin(x / 3.0 * PI)) * 2.0 / 3.0;
		ret += (150.0 * Math.sin(x / 12.0 * PI) + 300.0 * Math.sin(x / 30.0 * PI)) * 2.0 / 3.0;
		return ret;
	}
}
