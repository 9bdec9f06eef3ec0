// Stands in for the IM library's IWwAsyncBaseAdapter (outside code that can't be had).
package com.alibaba.mobileim.kit.common;

/**
 * A list adapter whose rows load images and profiles in the background.
 */
public interface IWwAsyncBaseAdapter {

	void notifyDataSetChanged();

	/** Refreshes the rows, then loads what the visible rows still lack. */
	void notifyDataSetChangedWithAsyncLoad();

	/** Loads what the visible rows still lack. */
	void loadAsyncTask();
}
