/*
 * Stand-in for the old Baidu map SDK: a plain replacement written from the app's calls
 * (no tiles are drawn).
 */
package com.baidu.mapapi;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;

/**
 * 一组标注：populate() 时由 size() 和 createItem(i) 取得各项，每项用同一个图标画在其经纬度上。
 */
public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {

	public interface OnFocusChangeListener {
		void onFocusChanged(ItemizedOverlay overlay, OverlayItem newFocus);
	}

	private final Drawable mMarker;
	private final ArrayList<Item> mItems = new ArrayList<Item>();
	private int mFocused = -1;
	private OnFocusChangeListener mListener;

	public ItemizedOverlay(Drawable defaultMarker) {
		mMarker = defaultMarker;
	}

	/**
	 * 图标底边中点对准 (0,0)。
	 */
	public static Drawable boundCenterBottom(Drawable d) {
		int w = d.getIntrinsicWidth();
		int h = d.getIntrinsicHeight();
		d.setBounds(-w / 2, -h, w - w / 2, 0);
		return d;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	protected final void populate() {
		mItems.clear();
		int n = size();
		for (int i = 0; i < n; i++) {
			mItems.add(createItem(i));
		}
		if (mFocused >= n)
			mFocused = -1;
	}

	protected void setLastFocusedIndex(int i) {
		mFocused = i;
	}

	public void setOnFocusChangeListener(OnFocusChangeListener l) {
		mListener = l;
	}

	/**
	 * 各项经纬度范围的中点；没有项时为 null。
	 */
	public GeoPoint getCenter() {
		if (mItems.isEmpty())
			return null;
		int minLat = Integer.MAX_VALUE, maxLat = Integer.MIN_VALUE;
		int minLng = Integer.MAX_VALUE, maxLng = Integer.MIN_VALUE;
		for (Item item : mItems) {
			GeoPoint p = item.getPoint();
			minLat = Math.min(minLat, p.getLatitudeE6());
			maxLat = Math.max(maxLat, p.getLatitudeE6());
			minLng = Math.min(minLng, p.getLongitudeE6());
			maxLng = Math.max(maxLng, p.getLongitudeE6());
		}
		return new GeoPoint((int) (((long) minLat + maxLat) / 2),
				(int) (((long) minLng + maxLng) / 2));
	}

	@Override
	public boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when) {
		if (shadow || mMarker == null)
			return false;
		Point p = new Point();
		for (Item item : mItems) {
			mapView.getProjection().toPixels(item.getPoint(), p);
			canvas.save();
			canvas.translate(p.x, p.y);
			mMarker.draw(canvas);
			canvas.restore();
		}
		return false;
	}

	protected boolean onTap(int index) {
		return false;
	}

	/**
	 * 点中某项的图标则让它获得焦点，否则清除焦点。
	 */
	@Override
	public boolean onTap(GeoPoint point, MapView mapView) {
		Point tap = mapView.getProjection().toPixels(point, null);
		Point p = new Point();
		Rect bounds = mMarker == null ? new Rect() : mMarker.getBounds();
		// 后画的在上面，先查
		for (int i = mItems.size() - 1; i >= 0; i--) {
			mapView.getProjection().toPixels(mItems.get(i).getPoint(), p);
			if (bounds.contains(tap.x - p.x, tap.y - p.y)) {
				mFocused = i;
				onTap(i);
				if (mListener != null)
					mListener.onFocusChanged(this, mItems.get(i));
				return true;
			}
		}
		if (mFocused != -1) {
			mFocused = -1;
			if (mListener != null)
				mListener.onFocusChanged(this, null);
		}
		return false;
	}
}
