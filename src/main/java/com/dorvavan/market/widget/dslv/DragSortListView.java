/*
 * Runs a drag in three phases on top of the list's own touch handling. On down, a row touched on
 * its handle becomes the candidate. The drag then starts at once, on the first move past the slop,
 * or from a delayed long-press runnable. startDrag snapshots the row into a bitmap and cancels the
 * list's gesture. While dragging, each move updates the float position and the target row and
 * reposts the auto-scroll runnable, and dispatchDraw paints the drop line and the bitmap over the
 * rows. On release the DropListener gets positions without headers, and cancelDrag clears all drag
 * state.
 */
package com.dorvavan.market.widget.dslv;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import com.dorvavan.market.R;

/**
 * ListView whose rows can be dragged to a new place. A drag starts on the row's drag handle
 * (drag_handle_id; without one, the whole row after a long press), according to drag_start_mode:
 * on touch down, on the first move, or after a long press. The row follows the finger as a
 * floating copy (float_alpha, float_background_color), the list scrolls when the finger nears the
 * top or bottom (drag_scroll_start: the part of the height at each end, max_drag_scroll_speed:
 * pixels per step), and on release the DropListener gets the data positions (headers not
 * counted) it was taken from and dropped at. The owner moves the item in its adapter.
 */
public class DragSortListView extends ListView {

	public interface DropListener {
		void drop(int from, int to);
	}

	private static final int START_ON_DOWN = 0;
	private static final int START_ON_MOVE = 1;
	private static final int START_ON_LONG_PRESS = 2;

	private DropListener mDropListener;
	private boolean mDragEnabled = true;
	private int mDragHandleId;
	private int mDragStartMode = START_ON_DOWN;
	private float mFloatAlpha = 1.0f;
	private int mFloatBgColor = Color.TRANSPARENT;
	private float mDragScrollStart = 0.3f;
	private float mMaxScrollSpeed = 0.5f;

	private final int mTouchSlop;
	private final Paint mFloatPaint = new Paint();
	private final Paint mIndicatorPaint = new Paint();

	/** Row touched first, waiting for the start condition; -1 when none. */
	private int mCandidatePos = -1;
	private float mDownX, mDownY;
	private boolean mDragging;
	/**
	 * mDragPos is the list position picked up and mTargetPos is where it would land; both count
	 * headers and are -1 when no drag runs.
	 */
	private int mDragPos = -1;
	private int mTargetPos = -1;
	private Bitmap mFloatBitmap;
	/** Distance from the finger to the top of the row it holds. */
	private int mFloatOffset;
	/**
	 * Top of the floating bitmap in list coordinates; the finger sits at mFloatTop + mFloatOffset.
	 */
	private int mFloatTop;
	private float mLastX;

	private final Runnable mLongPressRunnable = new Runnable() {
		@Override
		public void run() {
			// Checked again because the candidate can be cleared, or a drag started, between
			// posting and running.
			if (mCandidatePos >= 0 && !mDragging) {
				startDrag(mCandidatePos, mDownY);
			}
		}
	};

	private final Runnable mScrollRunnable = new Runnable() {
		@Override
		public void run() {
			if (!mDragging) {
				return;
			}
			int height = getHeight();
			float zone = height * mDragScrollStart;
			int step = 0;
			float fingerY = mFloatTop + mFloatOffset;
			if (fingerY < zone) {
				// The step grows with depth into an edge zone. For example, with height 1000, zone
				// 300, speed 0.5 and the finger at y 150, the step is (300 - 150) / 300 * 0.5 *
				// 1000 / 10 = 25 px up per 16 ms. Inside a zone the step is at least 1 px.
				step = -(int) Math.max(1, (zone - fingerY) / zone * mMaxScrollSpeed * height / 10);
			} else if (fingerY > height - zone) {
				step = (int) Math.max(1, (fingerY - (height - zone)) / zone * mMaxScrollSpeed * height / 10);
			}
			if (step != 0) {
				smoothScrollBy(step, 16);
				// Rows pass under a still finger while the list scrolls, so the target is
				// recomputed. The runnable reposts itself until the finger leaves both zones or
				// the drag ends.
				updateTarget(mLastX, fingerY);
				invalidate();
				postDelayed(this, 16);
			}
		}
	};

	public DragSortListView(Context context) {
		this(context, null);
	}

	public DragSortListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DragSortListView);
			// Setting either drag_enabled or sort_enabled to false turns dragging off.
			mDragEnabled = a.getBoolean(R.styleable.DragSortListView_drag_enabled, true)
					&& a.getBoolean(R.styleable.DragSortListView_sort_enabled, true);
			mDragHandleId = a.getResourceId(R.styleable.DragSortListView_drag_handle_id, 0);
			mDragStartMode = a.getInt(R.styleable.DragSortListView_drag_start_mode, START_ON_DOWN);
			mFloatAlpha = a.getFloat(R.styleable.DragSortListView_float_alpha, mFloatAlpha);
			mFloatBgColor = a.getColor(R.styleable.DragSortListView_float_background_color, mFloatBgColor);
			mDragScrollStart = a.getFloat(R.styleable.DragSortListView_drag_scroll_start, mDragScrollStart);
			mMaxScrollSpeed = a.getFloat(R.styleable.DragSortListView_max_drag_scroll_speed, mMaxScrollSpeed);
			a.recycle();
		}
		// float_alpha in 0..1 becomes a 0..255 paint alpha; for example, 0.8 gives 204.
		mFloatPaint.setAlpha((int) (255 * mFloatAlpha));
		mIndicatorPaint.setColor(Color.rgb(0x0e, 0xc5, 0xba));
		mIndicatorPaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
	}

	public void setDropListener(DropListener dropListener) {
		mDropListener = dropListener;
	}

	public void setDragEnabled(boolean enabled) {
		mDragEnabled = enabled;
		if (!enabled) {
			// Turning dragging off mid-drag drops the floating row without calling the
			// DropListener.
			cancelDrag();
		}
	}

	public boolean isDragEnabled() {
		return mDragEnabled;
	}

	/**
	 * Position of a data row (not a header or footer) under the point, or -1.
	 */
	private int dataPositionAt(float x, float y) {
		int pos = pointToPosition((int) x, (int) y);
		if (pos == INVALID_POSITION || pos < getHeaderViewsCount() || pos >= getCount() - getFooterViewsCount()) {
			return -1;
		}
		return pos;
	}

	private boolean onHandle(int pos, float x, float y) {
		// Only rows on screen have views; the position becomes a child index by subtracting the
		// first visible position.
		View row = getChildAt(pos - getFirstVisiblePosition());
		if (row == null) {
			return false;
		}
		if (mDragHandleId == 0) {
			return true;
		}
		View handle = row.findViewById(mDragHandleId);
		if (handle == null || handle.getVisibility() != View.VISIBLE) {
			return false;
		}
		Rect rect = new Rect();
		handle.getHitRect(rect);
		// the handle's rect is in its parent's space: walk up to the row
		View parent = (View) handle.getParent();
		while (parent != null && parent != row) {
			rect.offset(parent.getLeft(), parent.getTop());
			parent = parent.getParent() instanceof View ? (View) parent.getParent() : null;
		}
		// After the walk the rect is in the row's space, and adding the row's offset puts it in
		// the list's space, where x and y are measured.
		rect.offset(row.getLeft(), row.getTop());
		return rect.contains((int) x, (int) y);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!mDragEnabled) {
			return super.onInterceptTouchEvent(ev);
		}
		if (mDragging) {
			return true;
		}
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mLastX = mDownX;
			int pos = dataPositionAt(mDownX, mDownY);
			mCandidatePos = pos >= 0 && onHandle(pos, mDownX, mDownY) ? pos : -1;
			if (mCandidatePos >= 0) {
				// Without a handle the whole row is one, so only a long press may start there:
				// plain touches must still scroll the list and click the rows.
				int mode = mDragHandleId == 0 ? START_ON_LONG_PRESS : mDragStartMode;
				if (mode == START_ON_DOWN) {
					startDrag(mCandidatePos, mDownY);
					// Returning true sends the rest of the gesture to this list's onTouchEvent,
					// which is now in dragging mode.
					return true;
				} else if (mode == START_ON_LONG_PRESS) {
					postDelayed(mLongPressRunnable, ViewConfiguration.getLongPressTimeout());
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mCandidatePos >= 0 && Math.abs(ev.getY() - mDownY) > mTouchSlop) {
				int mode = mDragHandleId == 0 ? START_ON_LONG_PRESS : mDragStartMode;
				if (mode == START_ON_MOVE) {
					startDrag(mCandidatePos, mDownY);
					return true;
				}
				// moved before the long press: it is a scroll
				removeCallbacks(mLongPressRunnable);
				mCandidatePos = -1;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			removeCallbacks(mLongPressRunnable);
			mCandidatePos = -1;
			break;
		}
		// Falling through to ListView keeps normal scrolling and clicks for every gesture that has
		// not started a drag.
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mDragging) {
			// Same candidate handling as in onInterceptTouchEvent, for gestures that reach the
			// list directly.
			if (mCandidatePos >= 0) {
				int action = ev.getAction() & MotionEvent.ACTION_MASK;
				if (action == MotionEvent.ACTION_MOVE && Math.abs(ev.getY() - mDownY) > mTouchSlop) {
					int mode = mDragHandleId == 0 ? START_ON_LONG_PRESS : mDragStartMode;
					if (mode == START_ON_MOVE) {
						startDrag(mCandidatePos, mDownY);
						return true;
					}
					removeCallbacks(mLongPressRunnable);
					mCandidatePos = -1;
				} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
					removeCallbacks(mLongPressRunnable);
					mCandidatePos = -1;
				}
			}
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_MOVE:
			mLastX = ev.getX();
			// The float keeps the finger at the same point of the row as when the row was picked
			// up.
			mFloatTop = (int) ev.getY() - mFloatOffset;
			updateTarget(ev.getX(), ev.getY());
			removeCallbacks(mScrollRunnable);
			post(mScrollRunnable);
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			updateTarget(ev.getX(), ev.getY());
			// Positions become data positions: with one header, dragging list row 3 to row 1
			// reports drop(2, 0). A drop in place reports nothing.
			int from = mDragPos - getHeaderViewsCount();
			int to = mTargetPos - getHeaderViewsCount();
			// State is cleared before the listener is called, so the list is no longer dragging
			// when the listener runs.
			cancelDrag();
			if (from >= 0 && to >= 0 && from != to && mDropListener != null) {
				mDropListener.drop(from, to);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			cancelDrag();
			break;
		}
		return true;
	}

	/**
	 * Picks up the row at pos: a picture of it floats under the finger from now on.
	 */
	private void startDrag(int pos, float y) {
		View row = getChildAt(pos - getFirstVisiblePosition());
		if (row == null || row.getWidth() <= 0 || row.getHeight() <= 0) {
			mCandidatePos = -1;
			return;
		}
		mFloatBitmap = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(mFloatBitmap);
		if (mFloatBgColor != Color.TRANSPARENT) {
			canvas.drawColor(mFloatBgColor);
		}
		row.draw(canvas);
		// y is the down position, so the offset is the finger's place within the row even when the
		// drag starts after a move or a long press.
		mFloatOffset = (int) y - row.getTop();
		mFloatTop = row.getTop();
		mDragPos = pos;
		mTargetPos = pos;
		mDragging = true;
		mCandidatePos = -1;
		if (getParent() != null) {
			// Once a row is held, the parent must not take over the gesture.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		// the list stops its own handling of this gesture (scroll, press, click)
		MotionEvent cancel = MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0);
		super.onTouchEvent(cancel);
		cancel.recycle();
		invalidate();
	}

	private void updateTarget(float x, float y) {
		int first = getHeaderViewsCount();
		int last = getCount() - getFooterViewsCount() - 1;
		if (last < first) {
			return;
		}
		int pos = pointToPosition((int) x, (int) y);
		if (pos == INVALID_POSITION) {
			View top = getChildAt(0);
			// A point that maps to no row goes to the first visible row when it lies above the
			// first child, and otherwise to the last visible row.
			pos = top != null && y < top.getTop() ? getFirstVisiblePosition() : getLastVisiblePosition();
		}
		// The target is clamped to data rows, so it is never a header or a footer.
		mTargetPos = Math.max(first, Math.min(last, pos));
	}

	private void cancelDrag() {
		removeCallbacks(mLongPressRunnable);
		removeCallbacks(mScrollRunnable);
		mDragging = false;
		mCandidatePos = -1;
		mDragPos = -1;
		mTargetPos = -1;
		if (mFloatBitmap != null) {
			// The snapshot belongs to this view and is freed as soon as the drag ends.
			mFloatBitmap.recycle();
			mFloatBitmap = null;
		}
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Drawn after the children, so the float and the line sit on top of the rows.
		super.dispatchDraw(canvas);
		if (!mDragging || mFloatBitmap == null) {
			return;
		}
		// a line where the row will land: above the target when moving up, below when moving down
		View target = getChildAt(mTargetPos - getFirstVisiblePosition());
		if (target != null && mTargetPos != mDragPos) {
			float lineY = mTargetPos < mDragPos ? target.getTop() : target.getBottom();
			canvas.drawLine(0, lineY, getWidth(), lineY, mIndicatorPaint);
		}
		// The float is drawn at x 0, so it follows the finger only vertically.
		canvas.drawBitmap(mFloatBitmap, 0, mFloatTop, mFloatPaint);
	}
}
