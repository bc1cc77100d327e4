/*
 * Map item with two mutable public fields that the overlay reads while drawing: a flash flag and
 * the radius in pixels of its circle.
 */
package cn.mellerex.ict.loveetong.baidu.control;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.OverlayItem;

public class OverlayItemEx extends OverlayItem {
	public boolean needFlash = false;
	public Integer dynRadius = 4;

	public OverlayItemEx(GeoPoint point, String title, String snippet) {
		super(point, title, snippet);
	}
	
	public OverlayItemEx(GeoPoint point, String title, String snippet,boolean needFlash) {
		super(point, title, snippet);
		this.needFlash = needFlash;
	}
}
