// Stands in for the IM library's AsyncBaseAdapter (outside code that can't be had).
package com.alibaba.mobileim.kit.common;

import android.widget.BaseAdapter;

/**
 * Base of the list adapters whose rows load images and profiles in the background; after a
 * refresh, loadAsyncTask() loads what the visible rows still lack.
 */
public abstract class AsyncBaseAdapter extends BaseAdapter implements IWwAsyncBaseAdapter {

	@Override
	public void notifyDataSetChangedWithAsyncLoad() {
		notifyDataSetChanged();
		loadAsyncTask();
	}
}
