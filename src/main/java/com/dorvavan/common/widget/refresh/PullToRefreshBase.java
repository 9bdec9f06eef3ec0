/*
 * Runs a small state machine over touch events. onInterceptTouchEvent watches each gesture and,
 * once it passes the touch slop in a direction the wrapped view allows, sets mDragMode and takes
 * the gesture. onTouchEvent then resizes the header or footer with the finger and, on release,
 * either starts the refresh or load or collapses the hint. mRefreshing and mLoading never hold
 * together, and they block new drags until the owner calls the matching complete method.
 * Subclasses supply the wrapped view and the two edge tests.
 */
package com.dorvavan.common.widget.refresh;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Vertical layout that wraps one scrolling view (the refreshable view) between a header and a
 * footer. Dragging down while the view is at its top shows the header; released far enough it
 * calls onPullDownToRefresh. Dragging up at the bottom (pull load), or the subclass noticing the
 * end was scrolled to (scroll load), shows the footer and calls onPullUpToRefresh. The owner ends
 * either state with onPullDownRefreshComplete / onPullUpRefreshComplete.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	/**
	 * Direction of the drag in progress; it is MODE_NONE between gestures and until the slop is
	 * passed.
	 */
	private static final int MODE_NONE = 0;
	private static final int MODE_DOWN = 1;
	private static final int MODE_UP = 2;
	/**
	 * Finger travel is halved, so the header follows at half speed.
	 */
	private static final float FRICTION = 2.0f;

	private T mRefreshableView;
	private TextView mHeaderView;
	private TextView mFooterView;
	private OnRefreshListener<T> mRefreshListener;

	private boolean mPullRefreshEnabled = true;
	private boolean mPullLoadEnabled = false;
	private boolean mScrollLoadEnabled = false;
	private boolean mRefreshing = false;
	private boolean mLoading = false;

	private int mTouchSlop;
	/**
	 * Height the header or footer must reach for a release to start the refresh or load.
	 */
	private int mTriggerHeight;
	/**
	 * Y of the current anchor point; -1 means no down was seen, so a move alone cannot start a
	 * drag.
	 */
	private float mLastY = -1;
	private int mDragMode = MODE_NONE;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		setOrientation(LinearLayout.VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// 60 dp in pixels, for example 90 px on a density-1.5 screen.
		mTriggerHeight = (int) (60 * context.getResources().getDisplayMetrics().density);

		mHeaderView = createHintView(context);
		mHeaderView.setGravity(Gravity.CENTER);
		// The header and footer start at zero height and grow only through setHintHeight.
		addView(mHeaderView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));

		mRefreshableView = createRefreshableView(context, attrs);
		// Weight 1 with zero height lets the wrapped view take all the height the hints leave
		// free.
		addView(mRefreshableView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));

		mFooterView = createHintView(context);
		mFooterView.setGravity(Gravity.CENTER);
		addView(mFooterView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
	}

	private TextView createHintView(Context context) {
		TextView tv = new TextView(context);
		tv.setTextColor(Color.GRAY);
		tv.setTextSize(14);
		return tv;
	}

	/**
	 * Builds the wrapped view.
	 */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/**
	 * The wrapped view shows its very top.
	 */
	protected abstract boolean isReadyForPullDown();

	/**
	 * The wrapped view shows its very end.
	 */
	protected abstract boolean isReadyForPullUp();

	public T getRefreshableView() {
		return mRefreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener<T> refreshListener) {
		mRefreshListener = refreshListener;
	}

	public void setPullRefreshEnabled(boolean pullRefreshEnabled) {
		mPullRefreshEnabled = pullRefreshEnabled;
	}

	public void setPullLoadEnabled(boolean pullLoadEnabled) {
		mPullLoadEnabled = pullLoadEnabled;
	}

	/**
	 * Loads more as soon as the end of the list is scrolled to (see onScrolledToEnd).
	 */
	public void setScrollLoadEnabled(boolean scrollLoadEnabled) {
		mScrollLoadEnabled = scrollLoadEnabled;
	}

	public boolean isPullRefreshEnabled() {
		return mPullRefreshEnabled;
	}

	public boolean isPullLoadEnabled() {
		return mPullLoadEnabled;
	}

	public boolean isScrollLoadEnabled() {
		return mScrollLoadEnabled;
	}

	public boolean isPullRefreshing() {
		return mRefreshing;
	}

	public boolean isPullLoading() {
		return mLoading;
	}

	/**
	 * Starts a pull-down refresh as if the user had pulled the list down and let go.
	 */
	public void doPullRefreshing() {
		// A call made while a refresh or load is running is ignored, so the listener is called at
		// most once per cycle.
		if (mRefreshing || mLoading) {
			return;
		}
		mRefreshing = true;
		setHintHeight(mHeaderView, mTriggerHeight);
		mHeaderView.setText("正在刷新...");
		if (mRefreshListener != null) {
			mRefreshListener.onPullDownToRefresh(this);
		}
	}

	/**
	 * Starts loading the next page as if the user had scrolled to the end.
	 */
	public void doPullLoading() {
		if (mRefreshing || mLoading) {
			return;
		}
		mLoading = true;
		setHintHeight(mFooterView, mTriggerHeight);
		mFooterView.setText("正在加载...");
		if (mRefreshListener != null) {
			mRefreshListener.onPullUpToRefresh(this);
		}
	}

	/**
	 * This only clears the state and collapses the header; the listener is not called.
	 */
	public void onPullDownRefreshComplete() {
		mRefreshing = false;
		setHintHeight(mHeaderView, 0);
	}

	public void onPullUpRefreshComplete() {
		mLoading = false;
		setHintHeight(mFooterView, 0);
	}

	/**
	 * Subclasses call this when their view came to rest at its end.
	 */
	protected void onScrolledToEnd() {
		if (mScrollLoadEnabled && isReadyForPullUp()) {
			doPullLoading();
		}
	}

	private void setHintHeight(View hint, int height) {
		// Layout params are set only when the height really changes, so repeated moves at the same
		// offset do not request layout.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) hint.getLayoutParams();
		if (lp.height != height) {
			lp.height = height;
			hint.setLayoutParams(lp);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!mPullRefreshEnabled && !mPullLoadEnabled) {
			return false;
		}
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getY();
			mDragMode = MODE_NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			// The direction is decided once per gesture, from the first move past the slop. mLastY
			// is reset there so that the hint grows from zero instead of jumping by the slop
			// distance.
			if (mDragMode == MODE_NONE && mLastY >= 0 && !mRefreshing && !mLoading) {
				float dy = ev.getY() - mLastY;
				if (dy > mTouchSlop && mPullRefreshEnabled && isReadyForPullDown()) {
					mDragMode = MODE_DOWN;
					mLastY = ev.getY();
				} else if (-dy > mTouchSlop && mPullLoadEnabled && isReadyForPullUp()) {
					mDragMode = MODE_UP;
					mLastY = ev.getY();
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragMode = MODE_NONE;
			mLastY = -1;
			break;
		}
		// Returning true takes the rest of the gesture away from the wrapped view.
		return mDragMode != MODE_NONE;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getY();
			// Claiming the down keeps later moves coming here when no child took the touch.
			return mPullRefreshEnabled || mPullLoadEnabled;
		case MotionEvent.ACTION_MOVE:
			if (mDragMode == MODE_NONE) {
				// Touches on an empty area come here directly: start the drag the same way.
				onInterceptTouchEvent(ev);
				return mDragMode != MODE_NONE || mPullRefreshEnabled || mPullLoadEnabled;
			}
			// The offset is the finger travel since the drag started, halved. At density 1.5 the
			// trigger is 90 px, so 150 px of travel down gives a 75 px header that still shows the
			// pull text, and 180 px of travel is needed to reach it.
			int offset = (int) ((ev.getY() - mLastY) / FRICTION);
			if (mDragMode == MODE_DOWN) {
				// Dragging back past the start point clamps the hint to zero height instead of a
				// negative one.
				setHintHeight(mHeaderView, Math.max(0, offset));
				mHeaderView.setText(offset >= mTriggerHeight ? "松开刷新" : "下拉刷新");
			} else {
				setHintHeight(mFooterView, Math.max(0, -offset));
				mFooterView.setText(-offset >= mTriggerHeight ? "松开加载更多" : "上拉加载更多");
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// The mode is saved and cleared first, so a release always ends the drag whatever the
			// trigger check decides.
			int mode = mDragMode;
			mDragMode = MODE_NONE;
			mLastY = -1;
			if (mode == MODE_DOWN) {
				// A release starts the refresh only if the hint reached mTriggerHeight; otherwise
				// the hint collapses.
				if (mHeaderView.getLayoutParams().height >= mTriggerHeight) {
					doPullRefreshing();
				} else {
					setHintHeight(mHeaderView, 0);
				}
				return true;
			} else if (mode == MODE_UP) {
				if (mFooterView.getLayoutParams().height >= mTriggerHeight) {
					doPullLoading();
				} else {
					setHintHeight(mFooterView, 0);
				}
				return true;
			}
			break;
		}
		return false;
	}
}
