/*
 * Feeds a ViewPager one full-screen TouchImageView per ImageEntry, loading each picture file
 * through Glide with a default placeholder. setList swaps the whole list and makes the pager
 * reload; until a list is set the count is zero, so no page is built. Each page's view is also its
 * key object, which is how isViewFromObject and destroyItem match them.
 */
package com.dorvavan.multi.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.dorvavan.common.widget.TouchImageView;
import com.dorvavan.market.R;
import com.dorvavan.multi.common.ImageEntry;

import java.io.File;
import java.util.ArrayList;

/**
 * Pages of the picker's full-screen browser: one zoomable view per picture file.
 */
public class MultiPickBrowserPGAdapter extends PagerAdapter {

	private Context mContext;
	private ArrayList<ImageEntry> list;

	public MultiPickBrowserPGAdapter(Context context) {
		this.mContext = context;
	}

	public void setList(ArrayList<ImageEntry> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so instantiateItem never reads it before setList.
		return list == null ? 0 : list.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		TouchImageView iv = new TouchImageView(mContext);
		container.addView(iv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// An entry with no path gets an empty view, and no load is started for it.
		String path = list.get(position).getImagePath();
		if (path != null) {
			Glide.with(mContext).load(new File(path)).placeholder(R.drawable.bg_imgdefault).dontAnimate().into(iv);
		}
		return iv;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
