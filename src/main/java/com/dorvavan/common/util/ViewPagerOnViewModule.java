/*
 * Runs a banner `ViewPager` whose pages are views a subclass builds from `JSONObject` entries,
 * with one indicator dot per entry. Unlike `ViewPagerModule`, it has a finite page count and no
 * autoplay. `setList` and `remove` change `list` and call `initView`, which empties the view
 * cache, refreshes the adapter and rebuilds the dots. The adapter asks `getView` for each index it
 * needs and caches the result in `viewArray`.
 */
package com.dorvavan.common.util;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import org.json.JSONObject;

import unnamed.AppResourceIds;

/**
 * viewpager 根据position 返回view
 */
public abstract class ViewPagerOnViewModule implements ViewPager.OnPageChangeListener{
    /**
     * Used only to create the indicator dot views.
     */
    private Activity mActivity;
    private LinearLayout layout;
    private ArrayList<ImageView> indicator;
    private ViewPager mViewPager;
    private ViewPagerAdapter adapter;
    /**
     * Null until `setList` gets a non-empty list; protected so subclasses can read entries.
     */
    protected ArrayList<JSONObject> list;
    /**
     * Caches each page view by list index, so getView runs once per index until the data changes.
     */
    private SparseArray<View> viewArray = new SparseArray<View>();

    /**
     * 
     * @param activity
     *            如果是主页面可以填activity后view传null
     * @param height
     *            如果不是主页面用window的height
     * @param view
     */
    public ViewPagerOnViewModule(Activity activity, int height, View view){
        initViewPagerModule(activity,height,view);
    }
    
    //供构造器调用
    private void initViewPagerModule(Activity activity, int height, View view){
        mActivity = activity;

        if (view != null){
            mViewPager = (ViewPager) view.findViewById(AppResourceIds.Id.banner_layout_vp);
            layout = (LinearLayout) view.findViewById(AppResourceIds.Id.banner_bottom_ll);
        } else {
            mViewPager = (ViewPager) activity.findViewById(AppResourceIds.Id.banner_layout_vp);
            layout = (LinearLayout) activity.findViewById(AppResourceIds.Id.banner_bottom_ll);
        }
        
        if (mViewPager != null){
            // A height of zero or less keeps the pager's layout height from XML. Otherwise the
            // parent must be a `RelativeLayout` for the cast.
            if (height > 0) {
                RelativeLayout.LayoutParams p_vp = (RelativeLayout.LayoutParams) mViewPager
                        .getLayoutParams();
                p_vp.height = height;
            }
            (mViewPager).setOffscreenPageLimit(1);
            (mViewPager).addOnPageChangeListener(this);
            adapter = new ViewPagerAdapter();
            mViewPager.setAdapter(adapter);
        }
        
        indicator = new ArrayList<ImageView>();
    }
    
    public void remove(int i){
        // Indices at or beyond the size are ignored.
        if (list == null || list.size() <= i) {
            return;
        }
        
        list.remove(i);
        initView();
    }
    
    public void setList(ArrayList<JSONObject> list){
        // Null or empty input is ignored; the caller's list is kept by reference.
        if (list == null || list.isEmpty()) {
            return;
        }
        
        this.list = list;
        initView();
    }

    private void initView(){
        // The cache is cleared before `notifyDataSetChanged` so the rebuilt pages call `getView`
        // for fresh views instead of reusing stale cached ones.
        viewArray.clear();
        adapter.notifyDataSetChanged();

        // Dots are removed before the empty check, so removing the last entry leaves no dots.
        layout.removeAllViews();
        indicator.clear();
        if (list == null || list.isEmpty())
            return;
        
        for (int i = 0; i < list.size(); i++){
            addPoint();
        }
        // The modulo keeps the index in range after a removal; for example, item 3 with 3 entries
        // left highlights dot 0.
        drawPoint((mViewPager).getCurrentItem() % list.size());
    }

    /**
     * Called at most once per index between data changes. The returned view is added straight to
     * the pager, so it must not already have a parent.
     */
    public abstract View getView(int position, JSONObject object);

    class ViewPagerAdapter extends PagerAdapter {
        @Override
        public int getCount(){
            // The count is the real size, so the modulo in instantiateItem leaves
            // the position unchanged.
            return list != null ? list.size() : 0;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1){
            return arg0 == arg1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position){
            final int realPosition = position % list.size();
            
            // Cached views are keyed by index, not by object. The cache is cleared whenever the
            // data changes, so an index always shows the view built for its current entry.
            View itemView = viewArray.get(realPosition);
            if (itemView == null) {
                JSONObject itemObj = list.get(realPosition);
                itemView = getView(realPosition,itemObj);
                viewArray.put(realPosition, itemView);
            }
            
            // Cached views are detached in `destroyItem`, so re-adding one later does not hit an
            // existing parent.
            container.addView(itemView);
            return itemView;
        }

        public void destroyItem(ViewGroup container, int position, Object object){
            container.removeView((View) object);
        };
        
        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE forces every page to be rebuilt on notifyDataSetChanged; the rebuilt
            // pages come from getView and are cached again in viewArray.
            return POSITION_NONE;
        }
        
    }
    
    public void addPoint(){
        ImageView point = new ImageView(mActivity);
        point.setBackgroundResource(AppResourceIds.Drawable.dot_normal);
        LinearLayout.LayoutParams lLayoutParams = new LinearLayout.LayoutParams(
                new ViewGroup.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
        // The margin is in pixels, so dot spacing does not scale with screen density.
        lLayoutParams.rightMargin = 10;
        
        layout.addView(point, lLayoutParams);
        indicator.add(point);
    }

    /**
     * Clears all highlights, then marks one dot; `index` must be below the number of dots.
     */
    private void drawPoint(int index){
        for (int i = 0; i < indicator.size(); i++){
            indicator.get(i).setImageResource(AppResourceIds.Drawable.dot_normal);
        }
        indicator.get(index).setImageResource(AppResourceIds.Drawable.dot_highlight);
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2){
    }

    @Override
    public void onPageSelected(int arg0){
        // Because the count is the real size, the selected page is already a list index.
        drawPoint(arg0>0?(arg0 % list.size()):arg0);
    }

    /**
     * viewpager动作监听
     * 需要增加逻辑 子类重写+super
     */
    @Override
    public void onPageScrollStateChanged(int state){
    }
    
    /**
     * Unlike `ViewPagerModule`, there is no handler to stop. After this, `mViewPager` and
     * `adapter` are null, so `setList` and `remove` must not be called.
     */
    public void destroy(){
        viewArray.clear();
        
        if (mViewPager != null) {
            mViewPager.removeAllViews();
            mViewPager = null;
        }
        adapter = null;
    };
    
}
