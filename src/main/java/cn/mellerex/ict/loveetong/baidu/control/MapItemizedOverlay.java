/*
 * Keeps a list of map items for an itemized overlay and draws extra graphics beneath their
 * markers. Every change to the list is followed by populate(), so the base class rebuilds its
 * items through createItem and size. On each draw, items flagged for flashing get a translucent
 * circle in a freshly randomized colour, sized by zoom level. Unflagged items are joined in list
 * order into one stroked path before the base class draws the markers.
 */
package cn.mellerex.ict.loveetong.baidu.control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.OverlayItem;

import java.util.ArrayList;

public class MapItemizedOverlay extends ItemizedOverlay<OverlayItemEx> {
	/**
	 * Backing list that the base class reads through createItem and size; change it only together
	 * with a populate() call.
	 */
	private ArrayList<OverlayItemEx> mOverlays = new ArrayList<OverlayItemEx>();

	private static final int RADIUS = 20;// 固定圆圈半径20
	private Paint dynPaint = new Paint();
	/**
	 * Reused buffer that receives each item's projected screen position during drawEx.
	 */
	private Point screenCoords = new Point();

	private Paint paint;
	private MapView mMapView = null;

	public MapItemizedOverlay(Drawable defaultMarker, Context context, MapView mapView) {
		super(ItemizedOverlay.boundCenterBottom(defaultMarker));
		// Runs while the list is still empty, so the base class starts with zero items.
		populate();
		genNewColor();
		mMapView = mapView;
		paint = new Paint();
		paint.setAntiAlias(true);// smooths
		paint.setStyle(Paint.Style.STROKE);// 设置空心
		// Path stroke: outline only, alpha 200 of 255, 7 px wide.
		paint.setARGB(200, 122, 156, 23);
		paint.setStrokeWidth(7);// 设置画笔粗细

	}

	@Override
	protected OverlayItemEx createItem(int i) {
		return mOverlays.get(i);
	}

	@Override
	public int size() {
		return mOverlays.size();
	}

	public void addOverlay(ArrayList<OverlayItemEx> list) {
		mOverlays.addAll(list);
		populate();
	}

	public void addOverlay(OverlayItemEx overlay) {
		mOverlays.add(overlay);
		populate();
	}

	public boolean removeOverlay(OverlayItem overlay) {
		// The focused index is cleared before removal so the base class is not left pointing at an
		// index that may no longer exist.
		setLastFocusedIndex(-1);
		boolean ret = mOverlays.remove(overlay);
		populate();
		return ret;
	}
	
	/**
	 * Removes only the first item whose point equals geoPoint; the loop breaks right after
	 * removing, so the for-each iterator is never advanced over the changed list.
	 */
	public boolean removeByPoint(GeoPoint geoPoint) {
		boolean ret = false;
		for (OverlayItemEx olv : mOverlays) {
			if (olv.getPoint().equals(geoPoint)) {
				ret = mOverlays.remove(olv);
				setLastFocusedIndex(-1);
				populate();
				break;
			}
		}
		return ret;
	}

	public boolean clear() {
		setLastFocusedIndex(-1);
		// Removing the list from itself empties it; the result is false if it was already empty.
		boolean ret = mOverlays.removeAll(mOverlays);
		populate();
		return ret;
	}

	// flash 点的状态置变
	public void needFlash(GeoPoint geoPoint) {

		// Afterwards only the matching items are flagged and all others are unflagged; each match
		// also picks a new colour.
		for (OverlayItemEx olv : mOverlays) {
			if (olv.getPoint().equals(geoPoint)) {
				olv.needFlash = true;
				genNewColor();
			} else {
				olv.needFlash = false;
			}
		}
	}

	@Override
	public boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when) {
		// Circles and the path are painted first, so the markers drawn by the base class appear on
		// top of them.
		drawEx(canvas, mapView);
		return super.draw(canvas, mapView, shadow, when);
	}

	private boolean drawEx(Canvas canvas, MapView mapView) {
		Path mPath = new Path();
		int count = 0;
		for (OverlayItemEx oli : mOverlays) {
			mapView.getProjection().toPixels(oli.getPoint(), screenCoords);

			if (oli.needFlash) {
				// 设置圆点的随机颜色
				int w = mMapView.getMeasuredWidth();
				int mapLevel = mMapView.getZoomLevel();
				if (mapLevel > 12) {
					// The radius grows with zoom and depends on view width, using integer
					// division: a 480 px wide view at zoom 14 gives (480/16)*2 = 60 px, and at
					// zoom 10 gives (480/240)*8 = 16 px.
					oli.dynRadius = (w / 16) * (mapLevel - 12);
				} else {
					oli.dynRadius = (w / 240) * (mapLevel - 2);
				}
				// A new random colour on every frame is what makes the circle appear to flash.
				genNewColor();
				// 在点上画出半透明圆形
				canvas.drawCircle(screenCoords.x, screenCoords.y,
						oli.dynRadius.intValue(), dynPaint);
			}

			if (!oli.needFlash) {
				// The first unflagged item starts the path and later ones extend it, so flagged
				// items never become vertices.
				if (count == 0) {
					mPath.moveTo(screenCoords.x, screenCoords.y);
					count++;
				} else if (count < mOverlays.size()) {
					mPath.lineTo(screenCoords.x, screenCoords.y);
					count++;
				}
			}

		}
		// At least two vertices are needed before there is a line to stroke.
		if (count > 1) {
			canvas.drawPath(mPath, paint);
		}
		return false;
	}

	// 生成新的随机颜色的画笔
	public void genNewColor() {
		// Two random values in 0..254 become green and blue, while red stays 100 and alpha 80
		// keeps the fill translucent; the stroke width is 20*0.6 = 12.
		int[] rgb = new int[2];
		for (int i = 0; i < 2; i++) {
			rgb[i] = (int) (Math.random() * 255);
		}
		dynPaint.setARGB(80, 100, rgb[0], rgb[1]);// 设置半透明
		dynPaint.setAntiAlias(true);
		dynPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		dynPaint.setStrokeWidth(RADIUS * 0.6f);// 设置画笔粗细

	}

	@Override
	protected boolean onTap(int index) {
		return super.onTap(index);
	}

}
