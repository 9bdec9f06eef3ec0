/*
 * Makes the pull-to-refresh wrapper host an ExpandableListView by overriding the list factory;
 * getRefreshableView() still returns it typed as ListView, so a cast is needed to reach the group
 * methods.
 */
package com.dorvavan.common.widget.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;
import android.widget.ListView;

/**
 * PullToRefreshListView whose refreshable view is an ExpandableListView (groups with children).
 */
public class PullToRefreshListViewEx extends PullToRefreshListView {

	public PullToRefreshListViewEx(Context context) {
		super(context);
	}

	public PullToRefreshListViewEx(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView newListView(Context context) {
		return new ExpandableListView(context);
	}
}
