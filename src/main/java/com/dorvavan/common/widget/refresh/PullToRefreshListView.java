/*
 * Supplies the ListView and the two edge tests PullToRefreshBase needs, and turns the list's
 * scroll-state changes into scroll-load checks.
 */
package com.dorvavan.common.widget.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.ListView;

/**
 * Pull-to-refresh around a ListView; with scroll load on, coming to rest at the last row loads
 * the next page.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> implements AbsListView.OnScrollListener {

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView listView = newListView(context);
		listView.setOnScrollListener(this);
		return listView;
	}

	/**
	 * Hook for a different ListView type. It runs from the base constructor, before any subclass
	 * field is set.
	 */
	protected ListView newListView(Context context) {
		return new ListView(context);
	}

	@Override
	protected boolean isReadyForPullDown() {
		ListView listView = getRefreshableView();
		Adapter adapter = listView.getAdapter();
		// An empty or not yet laid-out list counts as being at its top, so it can still be pulled
		// to refresh, but never as being at its end.
		if (adapter == null || adapter.isEmpty() || listView.getChildCount() == 0) {
			return true;
		}
		View first = listView.getChildAt(0);
		// At the top means the first row is position 0 and its top is not above the top padding.
		return listView.getFirstVisiblePosition() == 0 && first.getTop() >= listView.getPaddingTop();
	}

	@Override
	protected boolean isReadyForPullUp() {
		ListView listView = getRefreshableView();
		Adapter adapter = listView.getAdapter();
		if (adapter == null || adapter.isEmpty() || listView.getChildCount() == 0) {
			return false;
		}
		int lastIndex = adapter.getCount() - 1;
		// Both tests are needed: the last adapter row must be on screen, and its bottom must be
		// inside the bottom padding.
		if (listView.getLastVisiblePosition() < lastIndex) {
			return false;
		}
		View last = listView.getChildAt(listView.getChildCount() - 1);
		return last.getBottom() <= listView.getHeight() - listView.getPaddingBottom();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE || scrollState == SCROLL_STATE_FLING) {
			onScrolledToEnd();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
