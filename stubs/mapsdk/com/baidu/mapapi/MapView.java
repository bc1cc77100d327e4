/*
 * Stand-in for the old Baidu map SDK: a plain replacement written from the app's calls
 * (no tiles are drawn).
 */
package com.baidu.mapapi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 保存覆盖物、中心点和级别；绘制覆盖物，把子视图放在其经纬度上，把点击交给覆盖物。
 */
public class MapView extends ViewGroup {
	private final List<Overlay> mOverlays = new ArrayList<Overlay>();
	private final MapController mController = new MapController(this);
	private final Projection mProjection = new Projection(this);
	private GeoPoint mCenter = new GeoPoint(0, 0);
	private int mZoom = 12;
	private float mDownX, mDownY;

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// 不画路况、不画缩放按钮
	public void setTraffic(boolean on) {
	}

	public void setBuiltInZoomControls(boolean on) {
	}

	public void displayZoomControls(boolean takeFocus) {
	}

	public MapController getController() {
		return mController;
	}

	public List<Overlay> getOverlays() {
		return mOverlays;
	}

	public GeoPoint getMapCenter() {
		return mCenter;
	}

	public int getZoomLevel() {
		return mZoom;
	}

	public Projection getProjection() {
		return mProjection;
	}

	void moveTo(GeoPoint center, int zoom) {
		if (center != null)
			mCenter = center;
		mZoom = zoom;
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		Point p = new Point();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE)
				continue;
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			ViewGroup.LayoutParams lp = child.getLayoutParams();
			int left = 0, top = 0;
			// 底边中点落在 point 上；没有 point 的放在左上角
			if (lp instanceof LayoutParams && ((LayoutParams) lp).point != null) {
				mProjection.toPixels(((LayoutParams) lp).point, p);
				left = p.x - w / 2;
				top = p.y - h;
			}
			child.layout(left, top, left + w, top + h);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		long when = getDrawingTime();
		for (Overlay overlay : new ArrayList<Overlay>(mOverlays)) {
			overlay.draw(canvas, this, false, when);
		}
		super.dispatchDraw(canvas);
	}

	/**
	 * A drag is only recorded here and never moves the map: only a touch that ends within the
	 * touch slop of where it began reaches the overlays, and nothing pans or zooms by gesture,
	 * whereas the SDK's map view pans when dragged.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			mDownX = event.getX();
			mDownY = event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
			if (Math.abs(event.getX() - mDownX) <= slop
					&& Math.abs(event.getY() - mDownY) <= slop) {
				GeoPoint point = mProjection.fromPixels((int) event.getX(), (int) event.getY());
				// 从最上层的覆盖物往下，第一个处理了的为止
				List<Overlay> overlays = new ArrayList<Overlay>(mOverlays);
				for (int i = overlays.size() - 1; i >= 0; i--) {
					if (overlays.get(i).onTap(point, this))
						break;
				}
				invalidate();
			}
		}
		return true;
	}

	/**
	 * 子视图的位置参数：point 为所在经纬度，alignment 只有 BOTTOM_CENTER。
	 */
	public static class LayoutParams extends ViewGroup.LayoutParams {
		public static final int BOTTOM_CENTER = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

		public GeoPoint point;
		public int alignment;

		public LayoutParams(int width, int height, GeoPoint point, int alignment) {
			super(width, height);
			this.point = point;
			this.alignment = alignment;
		}
	}
}
