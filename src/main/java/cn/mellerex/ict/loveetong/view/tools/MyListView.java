/*
 * ListView with a pull-to-refresh header. The header is measured once, added as a non-selectable
 * first row, and hidden with a negative top padding equal to its height. onTouchEvent tracks the
 * drag while the first row is visible and moves between DONE, PULL_TO_REFRESH and
 * RELEASE_TO_REFRESH; lifting past the header height enters REFRESHING and calls the listener.
 * Callers must call onRefreshComplete when their work ends, because touch handling never leaves
 * REFRESHING.
 */
package cn.mellerex.ict.loveetong.view.tools;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.mellerex.ict.loveetong.view.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 下拉刷新的ListView：在顶部下拉超过头部高度后松开，即开始刷新
 */
public class MyListView extends ListView {

	private static final int DONE = 0;					// 头部隐藏
	private static final int PULL_TO_REFRESH = 1;		// 下拉中，未超过头部高度
	private static final int RELEASE_TO_REFRESH = 2;	// 已超过头部高度，松开刷新
	private static final int REFRESHING = 3;			// 正在刷新

	private View headView;
	private ImageView arrowImageView;
	private ProgressBar progressBar;
	private TextView tipsTextView;
	private TextView lastUpdatedTextView;

	private int headContentHeight;
	private int startY;
	private boolean isRecorded;	// 是否记录了起点
	private int state = DONE;

	private OnRefreshListener refreshListener;

	public MyListView(Context context) {
		super(context);
		init(context);
	}

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		headView = LayoutInflater.from(context).inflate(R.layout.head, null);
		arrowImageView = (ImageView) headView.findViewById(R.id.head_arrowImageView);
		progressBar = (ProgressBar) headView.findViewById(R.id.head_progressBar);
		tipsTextView = (TextView) headView.findViewById(R.id.head_tipsTextView);
		lastUpdatedTextView = (TextView) headView.findViewById(R.id.head_lastUpdatedTextView);

		// 测量头部高度，用负的上边距把它藏起来
		headView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headContentHeight = headView.getMeasuredHeight();
		// A null data object and false make the header row non-selectable.
		addHeaderView(headView, null, false);
		// state starts as DONE, so this applies the hiding padding.
		changeHeaderView();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Tracking starts only when the list is scrolled to the top.
			if (getFirstVisiblePosition() == 0) {
				isRecorded = true;
				startY = (int) event.getY();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			int tempY = (int) event.getY();
			// A drag that began mid-list starts tracking once the top comes into view, using the
			// current point as its origin.
			if (!isRecorded && getFirstVisiblePosition() == 0) {
				isRecorded = true;
				startY = tempY;
			}
			if (isRecorded && state != REFRESHING) {
				int offset = tempY - startY;
				// With a 60-pixel header, a drag of 80 gives RELEASE_TO_REFRESH and top padding
				// 20, and a drag of 30 gives PULL_TO_REFRESH and padding -30; zero or upward drags
				// give DONE.
				if (offset > headContentHeight) {
					state = RELEASE_TO_REFRESH;
				} else if (offset > 0) {
					state = PULL_TO_REFRESH;
				} else {
					state = DONE;
				}
				changeHeaderView();
				// 头部跟着手指下移
				if (state != DONE) {
					setHeadTop(offset - headContentHeight);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// ACTION_CANCEL is treated like a lift, so an interrupted drag past the threshold
			// still starts a refresh.
			if (state == RELEASE_TO_REFRESH) {
				state = REFRESHING;
				changeHeaderView();
				if (refreshListener != null) {
					// Called on the thread that delivers touch events, before this method returns.
					refreshListener.onRefresh();
				}
			} else if (state == PULL_TO_REFRESH) {
				state = DONE;
				changeHeaderView();
			}
			isRecorded = false;
			break;
		}
		// The event is always passed on to ListView, so normal scrolling keeps working during a
		// pull.
		return super.onTouchEvent(event);
	}

	// 按状态更新头部
	private void changeHeaderView() {
		switch (state) {
		case PULL_TO_REFRESH:
			arrowImageView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			tipsTextView.setText("下拉刷新");
			break;
		case RELEASE_TO_REFRESH:
			arrowImageView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			tipsTextView.setText("松开刷新");
			break;
		case REFRESHING:
			// Zero padding shows the whole header while refreshing.
			setHeadTop(0);
			arrowImageView.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			tipsTextView.setText("正在刷新...");
			break;
		case DONE:
			setHeadTop(-headContentHeight);
			arrowImageView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			tipsTextView.setText("下拉刷新");
			break;
		}
	}

	// 只改头部的上边距
	private void setHeadTop(int top) {
		headView.setPadding(headView.getPaddingLeft(), top,
				headView.getPaddingRight(), headView.getPaddingBottom());
	}

	public void setonRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	public interface OnRefreshListener {
		public void onRefresh();
	}

	/**
	 * 刷新完成：隐藏头部，显示更新时间
	 */
	public void onRefreshComplete() {
		// Setting DONE is what ends REFRESHING.
		state = DONE;
		lastUpdatedTextView.setText("最近更新:"
				+ new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
		changeHeaderView();
	}
}
