/*
 * Map helpers: a great-circle distance in metres between two points, and a factory that adds a
 * one-item overlay for a coordinate to a map view.
 */
package cn.mellerex.ict.loveetong.baidu.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

import cn.mellerex.ict.loveetong.baidu.control.MapItemizedOverlay;
import cn.mellerex.ict.loveetong.baidu.control.OverlayItemEx;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.Overlay;

import java.util.List;

public class MapUtils {
	/**
	 * 按球面余弦公式计算两点间的距离（米）
	 */
	public static long getDistance(GeoPoint gp1, GeoPoint gp2) {
		double Lat1r = convertDegreeToRadians(gp1.getLatitudeE6() / 1E6);
		double Lat2r = convertDegreeToRadians(gp2.getLatitudeE6() / 1E6);
		double Long1r = convertDegreeToRadians(gp1.getLongitudeE6() / 1E6);
		double Long2r = convertDegreeToRadians(gp2.getLongitudeE6() / 1E6);
		double R = 6371; // km
		// Spherical law of cosines with an earth radius of 6371 km. Two equator points one degree
		// of longitude apart give acos(cos 1°)*6371 ≈ 111.195 km, returned as 111195 m; identical
		// points give 0.
		double d = Math.acos(Math.sin(Lat1r) * Math.sin(Lat2r)
				+ Math.cos(Lat1r) * Math.cos(Lat2r) * Math.cos(Long2r - Long1r))
				* R;

		return Math.round(d * 1000);
	}

	private static double convertDegreeToRadians(double degrees) {
		return (Math.PI / 180 * degrees);
	}

	/**
	 * 
	 * @param markResId
	 *            resource id of a drawable for the mark
	 */
	public static MapItemizedOverlay addOverlay(Context context,
			MapView mapView, Double lat, Double lng, String title,
			String snippet, int markResId, boolean needChangeRadius) {

		// Degrees become integer micro-degrees by truncation, so 39.9087 becomes 39908700; a null
		// lat or lng throws when it is unboxed.
		GeoPoint point = new GeoPoint((int) (lat * 1E6), (int) (lng * 1E6));
		List<Overlay> overlays = mapView.getOverlays();

		//定义overlay
		Drawable marker = context.getResources().getDrawable(markResId);
		// Each call builds a separate overlay holding one item, so callers must keep the returned
		// overlay in order to update or remove it.
		MapItemizedOverlay itemizedoverlay = new MapItemizedOverlay(marker,context,mapView);
		OverlayItemEx overlayitem = new OverlayItemEx(point, title, snippet,
				needChangeRadius);
		itemizedoverlay.addOverlay(overlayitem);
		// Adding it to the view's overlay list is what makes it draw with the map.
		overlays.add(itemizedoverlay);
		return itemizedoverlay;

	}
	
}
