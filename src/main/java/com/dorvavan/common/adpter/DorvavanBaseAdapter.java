/*
 * Backs a list view with a mutable ArrayList. Each mutator changes the list and then calls
 * notifyDataSetChanged, so the view never shows a stale count. Positions double as item ids, and
 * subclasses supply getView using list, mActivity and target.
 */
package com.dorvavan.common.adpter;

import android.app.Activity;
import android.view.View;
import android.widget.BaseAdapter;

import com.dorvavan.market.R;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter over an ArrayList of items; every change to the list refreshes the view.
 * Subclasses write getView. target is what images load against (an Activity or Fragment).
 */
public abstract class DorvavanBaseAdapter<T> extends BaseAdapter {

	protected Activity mActivity;
	protected Object target;
	protected ArrayList<T> list = new ArrayList<T>();
	protected CusOnItemClickListener onItemClickListener;

	public DorvavanBaseAdapter(Activity activity, Object target) {
		this.mActivity = activity;
		this.target = target;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public T getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Because the position is the id, ids shift when items are inserted or removed before
		// them.
		return position;
	}

	/**
	 * Keeps an ArrayList by reference (getList hands back the same one); any other list is copied,
	 * and null empties the adapter.
	 */
	public void setList(List<T> list) {
		if (list == null) {
			this.list = new ArrayList<T>();
		} else if (list instanceof ArrayList) {
			// The reference is shared, so later changes the caller makes to this list show up
			// here, though the view refreshes only on the next notify.
			this.list = (ArrayList<T>) list;
		} else {
			this.list = new ArrayList<T>(list);
		}
		notifyDataSetChanged();
	}

	public ArrayList<T> getList() {
		return list;
	}

	public void addAll(List<T> items) {
		if (items != null) {
			// A null argument adds nothing but still refreshes the view.
			list.addAll(items);
		}
		notifyDataSetChanged();
	}

	public void addItem(T item) {
		list.add(item);
		notifyDataSetChanged();
	}

	public void addItem(int position, T item) {
		// Throws IndexOutOfBoundsException unless position is from 0 to size; delete below accepts
		// only 0 to size - 1.
		list.add(position, item);
		notifyDataSetChanged();
	}

	public void delete(int position) {
		list.remove(position);
		notifyDataSetChanged();
	}

	public void clear() {
		list.clear();
		notifyDataSetChanged();
	}

	public void setOnItemClickListener(CusOnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	/**
	 * Placeholder image of the rows; lists of pictures use their own.
	 */
	protected int getDefaultRes() {
		return R.drawable.bg_photo_empty;
	}

	public interface CusOnItemClickListener {
		void onItemClick(View view, int position);
	}
}
