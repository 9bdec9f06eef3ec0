/*
 * Keeps the item views in an off-screen LinearLayout column and draws it shifted so the current
 * item's row sits across the middle, moved by scrollingOffset. Drags go straight to doScroll;
 * flings and settling slides go through the Scroller, whose positions computeScroll turns into the
 * same doScroll deltas. doScroll changes the current item each time the offset passes half a row
 * and rebuilds the column around it. justify runs once the finger is up and the Scroller is idle,
 * sliding the offset back to zero and then sending the scroll-finished event. The row height is
 * measured once from the item views and reset when the adapter or its data changes.
 */
package dorvavan.wheel.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Scroller;

import java.util.LinkedList;
import java.util.List;

import dorvavan.wheel.widget.adapters.WheelViewAdapter;

/**
 * Vertical wheel picker: shows a few of the adapter's item views stacked, the current one in the
 * middle between two lines. Dragging or flinging turns the wheel, which always comes to rest on
 * an item; each change of the current item is reported to the changing listeners, the start and
 * end of a turn to the scrolling listeners, and a tap on an item to the clicking listeners.
 */
public class WheelView extends View {

	private static final int DEF_VISIBLE_ITEMS = 5;
	private static final int DEF_ITEM_HEIGHT_DP = 40;
	/**
	 * Length of the settling slide, in milliseconds as Scroller.startScroll takes it.
	 */
	private static final int JUSTIFY_DURATION = 200;

	private WheelViewAdapter viewAdapter;
	private int currentItem = 0;
	private int visibleItems = DEF_VISIBLE_ITEMS;
	/**
	 * Height of one row in pixels; 0 until layoutItems measures it.
	 */
	private int itemHeight = 0;

	/**
	 * How far the wheel is turned past the current item, in pixels (positive: pulled down,
	 * towards the previous items).
	 */
	private int scrollingOffset;
	/**
	 * True from the first drag or fling until justify finds the wheel at rest; it makes the start
	 * and finish events go out once per turn.
	 */
	private boolean isScrollingPerformed;
	/**
	 * Set while a finger is down; the wheel is only settled when it is clear.
	 */
	private boolean touching;
	/**
	 * Scroller position already applied; each fling or slide starts the Scroller from 0, and only
	 * the difference from this goes to doScroll.
	 */
	private int lastScrollY;

	/**
	 * Off-screen column of the item views around the current item; firstItem is the index of its
	 * first child.
	 */
	private LinearLayout itemsLayout;
	private int firstItem;

	private final GestureDetector gestureDetector;
	private final Scroller scroller;
	private final Paint linePaint = new Paint();
	private final Paint shadePaint = new Paint();

	private final List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new LinkedList<OnWheelScrollListener>();
	private final List<OnWheelClickedListener> clickingListeners = new LinkedList<OnWheelClickedListener>();

	/**
	 * Any change the adapter reports rebuilds the whole wheel.
	 */
	private final DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			invalidateWheel();
		}

		@Override
		public void onInvalidated() {
			invalidateWheel();
		}
	};

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, gestureListener);
		gestureDetector.setIsLongpressEnabled(false);
		linePaint.setColor(Color.rgb(0xe0, 0xe0, 0xe0));
		// The middle lines are one density-independent pixel wide.
		linePaint.setStrokeWidth(context.getResources().getDisplayMetrics().density);
		// Semi-transparent white laid over the rows outside the middle band.
		shadePaint.setColor(Color.argb(0x99, 0xff, 0xff, 0xff));
	}

	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		// The observer moves to the new adapter, so the old one no longer rebuilds this wheel; a
		// null adapter leaves the wheel empty.
		if (this.viewAdapter != null) {
			this.viewAdapter.unregisterDataSetObserver(dataObserver);
		}
		this.viewAdapter = viewAdapter;
		if (this.viewAdapter != null) {
			this.viewAdapter.registerDataSetObserver(dataObserver);
		}
		invalidateWheel();
	}

	public WheelViewAdapter getViewAdapter() {
		return viewAdapter;
	}

	private int getItemsCount() {
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Moves straight to the item (clamped to the adapter's range) and reports the change.
	 */
	public void setCurrentItem(int index) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		// Example: with 10 items, -3 becomes 0 and 15 becomes 9.
		index = Math.max(0, Math.min(count - 1, index));
		// A fling or slide in progress is dropped, and the wheel rests exactly on the item.
		scroller.forceFinished(true);
		scrollingOffset = 0;
		// Listeners hear only a real change; the column is rebuilt either way since the offset was
		// reset.
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			notifyChangingListeners(old, currentItem);
		}
		rebuildItems();
		invalidate();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void removeChangingListener(OnWheelChangedListener listener) {
		changingListeners.remove(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	public void removeScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.remove(listener);
	}

	public void addClickingListener(OnWheelClickedListener listener) {
		clickingListeners.add(listener);
	}

	public void removeClickingListener(OnWheelClickedListener listener) {
		clickingListeners.remove(listener);
	}

	protected void notifyChangingListeners(int oldValue, int newValue) {
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, oldValue, newValue);
		}
	}

	/**
	 * The adapter or its data changed: the current item is kept when still in range.
	 */
	private void invalidateWheel() {
		int count = getItemsCount();
		// This clamp sends no change event. Example: current item 7 and data shrunk to 5 items
		// moves the wheel to item 4 silently; an empty adapter gives 0.
		if (currentItem >= count) {
			currentItem = Math.max(0, count - 1);
		}
		scrollingOffset = 0;
		// Makes layoutItems measure the row height again from the new views.
		itemHeight = 0;
		rebuildItems();
		requestLayout();
		invalidate();
	}

	/**
	 * Refills itemsLayout with the views of the items that can show: half the visible count on
	 * each side of the current item, plus one for the turning; slots outside the adapter's range
	 * get its empty item.
	 */
	private void rebuildItems() {
		if (itemsLayout == null) {
			itemsLayout = new LinearLayout(getContext());
			itemsLayout.setOrientation(LinearLayout.VERTICAL);
		}
		itemsLayout.removeAllViews();
		if (viewAdapter == null) {
			return;
		}
		// Example: 5 visible items gives half 3, so the column holds items current-3 to current+3,
		// seven views; the extra one on each side fills the gap that opens while the wheel turns.
		int half = visibleItems / 2 + 1;
		firstItem = currentItem - half;
		int count = getItemsCount();
		for (int i = firstItem; i <= currentItem + half; i++) {
			View view;
			if (i >= 0 && i < count) {
				// Views are always made fresh; none are handed back for reuse.
				view = viewAdapter.getItem(i, null, itemsLayout);
			} else {
				view = viewAdapter.getEmptyItem(null, itemsLayout);
			}
			// A plain view keeps the slot, so positions in the column stay in step with item
			// indexes.
			if (view == null) {
				view = new View(getContext());
			}
			itemsLayout.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					itemHeight > 0 ? itemHeight : LinearLayout.LayoutParams.WRAP_CONTENT));
		}
		// Before the first layout there is no width; onMeasure lays the column out then.
		if (getWidth() > 0) {
			layoutItems(getWidth());
		}
	}

	private void layoutItems(int width) {
		itemsLayout.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		// The row height becomes the tallest item view's, or 40 dp when none has a height; every
		// child is then set to it and measured again so all rows match.
		if (itemHeight <= 0) {
			for (int i = 0; i < itemsLayout.getChildCount(); i++) {
				itemHeight = Math.max(itemHeight, itemsLayout.getChildAt(i).getMeasuredHeight());
			}
			if (itemHeight <= 0) {
				itemHeight = (int) (DEF_ITEM_HEIGHT_DP * getResources().getDisplayMetrics().density);
			}
			for (int i = 0; i < itemsLayout.getChildCount(); i++) {
				itemsLayout.getChildAt(i).getLayoutParams().height = itemHeight;
			}
			itemsLayout.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		}
		// The column sits at its own origin; onDraw moves the canvas to place it.
		itemsLayout.layout(0, 0, width, itemsLayout.getMeasuredHeight());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (itemsLayout == null) {
			rebuildItems();
		}
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Without an exact width the wheel asks for the column's natural width plus padding,
		// capped when the spec is AT_MOST.
		if (widthMode != MeasureSpec.EXACTLY) {
			itemsLayout.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			int wanted = itemsLayout.getMeasuredWidth() + getPaddingLeft() + getPaddingRight();
			width = widthMode == MeasureSpec.AT_MOST ? Math.min(width, wanted) : wanted;
		}
		// The column is laid out at least 1 pixel wide.
		layoutItems(Math.max(1, width));
		int height = MeasureSpec.getSize(heightMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		if (heightMode != MeasureSpec.EXACTLY) {
			// Example: rows of 40 px and 5 visible items ask for 200 px plus padding.
			int wanted = itemHeight * visibleItems + getPaddingTop() + getPaddingBottom();
			height = heightMode == MeasureSpec.AT_MOST ? Math.min(height, wanted) : wanted;
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (itemsLayout != null && w > 0) {
			layoutItems(w);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (getItemsCount() == 0 || itemsLayout == null || itemHeight <= 0) {
			return;
		}
		// Example: height 200, rows of 40, current 12 and firstItem 9 at rest: top = 100 - 20 -
		// 120 = -40, so the current view, three rows down, spans 80 to 120 around the middle.
		int centerY = getHeight() / 2;
		// the current item's view is the (currentItem - firstItem)th of the column
		int top = centerY - itemHeight / 2 - (currentItem - firstItem) * itemHeight + scrollingOffset;
		canvas.save();
		canvas.translate(0, top);
		itemsLayout.draw(canvas);
		canvas.restore();

		// shade the rows away from the middle, and mark the middle one
		int bandTop = centerY - itemHeight / 2;
		int bandBottom = centerY + itemHeight / 2;
		canvas.drawRect(0, 0, getWidth(), bandTop, shadePaint);
		canvas.drawRect(0, bandBottom, getWidth(), getHeight(), shadePaint);
		canvas.drawLine(0, bandTop, getWidth(), bandTop, linePaint);
		canvas.drawLine(0, bandBottom, getWidth(), bandBottom, linePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning true consumes the touch even when the wheel ignores it.
		if (!isEnabled() || getItemsCount() == 0) {
			return true;
		}
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			touching = true;
			if (getParent() != null) {
				// Stops a scrolling parent from taking the vertical drag away from the wheel.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			touching = false;
			break;
		}
		// The detector sees every event: a drag has already turned the wheel through onScroll, and
		// a fling has started the Scroller, which settles it from computeScroll.
		if (!gestureDetector.onTouchEvent(event) && !touching) {
			// the finger left without a fling: settle on the nearest item
			if (scroller.isFinished()) {
				justify();
			}
		}
		return true;
	}

	private final GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			// A touch stops a running fling or slide where it is.
			if (!scroller.isFinished()) {
				scroller.forceFinished(true);
			}
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			startScrolling();
			// distanceY runs against the finger, so negating it turns the wheel with the finger:
			// dragging down gives a positive delta, towards earlier items.
			doScroll((int) -distanceY);
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			startScrolling();
			lastScrollY = 0;
			// Example: 30 rows of 40 px bound the fling to 1200 px either way; doScroll also stops
			// it at the first or last item.
			int limit = itemHeight * getItemsCount();
			scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -limit, limit);
			invalidate();
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			if (itemHeight > 0) {
				// Example: height 200, rows of 40, offset 0 and a tap at y 170: (170 - 100) / 40 =
				// 1.75 rounds to 2, the item two below the current one. Taps on slots outside the
				// range are ignored.
				int delta = Math.round((e.getY() - getHeight() / 2f - scrollingOffset) / itemHeight);
				int item = currentItem + delta;
				if (item >= 0 && item < getItemsCount()) {
					for (OnWheelClickedListener listener : clickingListeners) {
						listener.onItemClicked(WheelView.this, item);
					}
				}
			}
			// Returning false lets onTouchEvent settle the wheel after a tap.
			return false;
		}
	};

	private void startScrolling() {
		if (!isScrollingPerformed) {
			isScrollingPerformed = true;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingStarted(this);
			}
		}
	}

	private void finishScrolling() {
		if (isScrollingPerformed) {
			isScrollingPerformed = false;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingFinished(this);
			}
		}
	}

	/**
	 * Turns the wheel by delta pixels: each half item passed moves the current item by one. At
	 * the first and last item the wheel gives only a third of an item.
	 */
	private void doScroll(int delta) {
		if (itemHeight <= 0) {
			return;
		}
		scrollingOffset += delta;
		int count = getItemsCount();
		int old = currentItem;
		int item = currentItem;
		// Example: rows of 40 and an offset of 50 after a drag: 50 > 20, so the item moves back by
		// one and the offset becomes 10. Away from the ends the loops keep the offset within half
		// a row.
		while (scrollingOffset > itemHeight / 2 && item > 0) {
			item--;
			scrollingOffset -= itemHeight;
		}
		while (scrollingOffset < -itemHeight / 2 && item < count - 1) {
			item++;
			scrollingOffset += itemHeight;
		}
		// Example: rows of 40 give an edge of 13 px; beyond the first item an offset of 50 is held
		// at 13 and any fling stops.
		int edge = itemHeight / 3;
		if (item == 0 && scrollingOffset > edge) {
			scrollingOffset = edge;
			scroller.forceFinished(true);
		} else if (item == count - 1 && scrollingOffset < -edge) {
			scrollingOffset = -edge;
			scroller.forceFinished(true);
		}
		if (item != old) {
			currentItem = item;
			notifyChangingListeners(old, currentItem);
			// The offset was shifted by whole rows to match the new item, so the column is rebuilt
			// around it.
			rebuildItems();
		}
		invalidate();
	}

	/**
	 * Slides the wheel back so the current item sits exactly in the middle.
	 */
	private void justify() {
		if (scrollingOffset != 0) {
			lastScrollY = 0;
			// Slides by minus the offset; computeScroll feeds the steps to doScroll until the
			// offset is 0, then calls justify again, which reaches the else branch.
			scroller.startScroll(0, 0, 0, -scrollingOffset, JUSTIFY_DURATION);
			invalidate();
		} else {
			// Only an offset of exactly 0 ends the turn and sends the finish event.
			finishScrolling();
		}
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			int y = scroller.getCurrY();
			// Only the change since the last frame is applied, since doScroll works in deltas.
			int delta = y - lastScrollY;
			lastScrollY = y;
			if (delta != 0) {
				doScroll(delta);
			}
			// A finished Scroller with the finger up hands over to justify; otherwise another
			// frame is asked for.
			if (scroller.isFinished() && !touching) {
				justify();
			} else {
				invalidate();
			}
		} else if (isScrollingPerformed && !touching) {
			// The Scroller is idle but a turn is still open, as when a drag ended between rows:
			// settle it.
			justify();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops the Scroller so no more frames are driven once the view leaves the window.
		scroller.forceFinished(true);
		super.onDetachedFromWindow();
	}
}
