/*
 * Shows a list of image records as swipeable pages. Each page is a TouchImageView filled from the
 * record's URL through ImageLoader. setList and removePosition change the backing list and call
 * notifyDataSetChanged. Because getItemPosition always returns POSITION_NONE, the pager then
 * rebuilds every page from the new list.
 */
package com.dorvavan.common.adpter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.dorvavan.common.vo.ImageBean;
import com.dorvavan.common.widget.TouchImageView;

import java.util.ArrayList;

import unnamed.ImageLoader;
import unnamed.AppResourceIds;
import unnamed.ValidateUtils;

public class ImageBrowserAdapter extends PagerAdapter{
	private Context mContext;
	protected Object target;
	private ArrayList<ImageBean> list;
	public ImageBrowserAdapter(Context mContext,Object target){
		this.mContext =mContext;
		this.target = target;
	}
	
	/**
	 * The position must lie within the list, as ArrayList.remove throws otherwise; a null list
	 * makes this a no-op.
	 */
	public void removePosition(int position){
		if(list!=null){
			list.remove(position);
			notifyDataSetChanged();
		}
	}
	public void setList(ArrayList<ImageBean> list){
		this.list = list;
		notifyDataSetChanged();
	}
	
	/**
	 * Returns null when no list is set or when the position is at or past the end.
	 */
	public ImageBean getImageBean(int position){
		if(list!=null&&position<list.size()){
			return list.get(position);
		}
		return null;
	}
	@Override
	public int getCount() {
		return list==null?0:list.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as its key, so the view and the key are the
		// same object.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The pager only asks for positions below getCount, which is 0 while the list is null.
		ImageBean bean = list.get(position);
		TouchImageView iv = new TouchImageView(mContext);
		container.addView(iv,ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT);
		// Records with an empty URL get a blank page with no placeholder.
		if(!ValidateUtils.isEmpty(bean.getUrl()))
			ImageLoader.with(mContext).load(bean.getUrl()).centerCrop().placeholder(AppResourceIds.Drawable.bg_imgdefault).dontAnimate().into(iv);
		return iv;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object view) {
		container.removeView((View)view);
	}

	@Override
	public int getItemPosition(Object object) {
		// Drops every existing page on each data change, so the page shown at a removed index is
		// rebuilt from the shifted list.
		return POSITION_NONE;
	}

}
