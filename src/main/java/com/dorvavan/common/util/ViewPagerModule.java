/*
 * Runs a banner `ViewPager` that loops through `ImageBean` images, with one indicator dot per
 * image and optional timed autoplay. Construction finds the pager and dot row inside a given view,
 * or the activity, sizes the pager and attaches the adapter. The `addImage`, `replaceImage`,
 * `remove` and `setList` methods change `list` and call `initView`, which refreshes pages and dots
 * and starts autoplay the first time there are two or more images. Autoplay is a `Handler` message
 * 0 posted `timer` ms ahead: each message advances one page and `onPageSelected` re-posts it.
 * Dragging and `onPause` cancel it, while going idle and `onResume` restart it.
 */
package com.dorvavan.common.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dorvavan.common.DorvavanApp;
import com.dorvavan.common.vo.ImageBean;

import java.util.ArrayList;

import unnamed.ImageRequests;
import unnamed.AppResourceIds;
import unnamed.ValidateUtils;

public class ViewPagerModule implements ViewPager.OnPageChangeListener{
    private Activity activity;
    private LinearLayout layout;
    private ArrayList<ImageView> indicator;
    private ViewPager mViewPager;
    private ViewPagerAdapter adapter;
    /**
     * Delay in milliseconds between autoplay steps, passed to `sendEmptyMessageDelayed`.
     */
    private int timer;
    protected ArrayList<ImageBean> list;
    private AbsListView.LayoutParams itemParams = null;
    private int default_imager = AppResourceIds.Drawable.bg_imgdefault;
    /**
     * `autoPlayFlag` gates every call to `autoPlay`. `autoPlayInit` turns true once `initView`
     * first sees two or more images, and `onResume` and the idle state only restart autoplay after
     * that.
     */
    private boolean autoPlayFlag = true;
    private boolean autoPlayInit = false;
                                   
    // 自动轮播：切换到下一页
    @SuppressLint("HandlerLeak")
	class AutoPlayHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (mViewPager != null) {
                int curr_position = (mViewPager).getCurrentItem();
                mViewPager.setCurrentItem(curr_position + 1);
            }
        }
    }
    /**
     * `destroy` sets this to null, after which `autoPlay` and `stop` do nothing.
     */
    private Handler handler = new AutoPlayHandler();

    /**
     * With this constructor, `autoPlayFlag` keeps its default of true.
     */
    public ViewPagerModule(Activity activity, int height, View view,
            int timer) {
        initViewPagerModule(activity,height,view,timer);
    }
    
    /**
     * 
     * @param activity
     *            如果是主页面可以填activity后view传null
     * @param height
     *            如果不是主页面用window的height
     * @param view
     * @param autoPlayFlag
     *            是否自动轮播
     */
    public ViewPagerModule(Activity activity, int height, View view,
            boolean autoPlayFlag) {
        // Autoplay, if turned on, advances every 3 seconds.
        initViewPagerModule(activity,height,view,3000);
        // Set after init, which is safe because init never calls `autoPlay`, so nothing is posted
        // yet.
        this.autoPlayFlag = autoPlayFlag;
    }
    
    //供构造器调用
    private void initViewPagerModule(Activity activity, int height, View view,
            int timer){
        // itemParams needs DorvavanApp.dm to be set before construction.
        itemParams = new AbsListView.LayoutParams(DorvavanApp.dm.widthPixels, height);
        this.activity = activity;
        this.timer = timer;

        if (view != null){
            mViewPager = (ViewPager) view.findViewById(AppResourceIds.Id.banner_layout_vp);
            layout = (LinearLayout) view.findViewById(AppResourceIds.Id.banner_bottom_ll);
        } else {
            mViewPager = (ViewPager) activity.findViewById(AppResourceIds.Id.banner_layout_vp);
            layout = (LinearLayout) activity.findViewById(AppResourceIds.Id.banner_bottom_ll);
        }
        
        if (height != DorvavanApp.dm.widthPixels)
        default_imager = AppResourceIds.Drawable.bg_imgdefault;
        
        if (mViewPager != null){
            // The cast requires the pager's parent to be a `RelativeLayout`; the height is written
            // into its existing params object.
            RelativeLayout.LayoutParams p_vp = (RelativeLayout.LayoutParams) mViewPager
                    .getLayoutParams();
            p_vp.height = height;
            (mViewPager).setOffscreenPageLimit(1);
            (mViewPager).addOnPageChangeListener(this);
            adapter = new ViewPagerAdapter();
            (mViewPager).setAdapter(adapter);
        }
        itemParams.height = height;
        indicator = new ArrayList<ImageView>();
    }
    
    
    /**
     * 
     * @param bean
     * @param index <0 直接添加 >=0 在该位置插入
     */
    public void addImage(ImageBean bean, int index){
        if (list == null)
            list = new ArrayList<ImageBean>();
        // A non-negative index inserts there and shifts later items; `ArrayList.add(int, E)`
        // throws if the index exceeds the size.
        if (index > -1)
            list.add(index, bean);
        else
            list.add(bean);
        
        initView();
    }
    
    /**
     * 替换指定位置bean
     * 
     * @param bean
     * @param i
     */
    public void replaceImage(ImageBean bean, int i){
        // With no list yet, this falls back to `addImage`, which inserts at `i`, or appends when
        // `i` is negative.
        if (list == null)
            addImage(bean, i);
        else{
            // An out-of-range `i` leaves the list unchanged, but the views are still refreshed.
            if (list.size() > i){
                list.remove(i);
                list.add(i, bean);
            }
            initView();
        }
    }
    
    /**
     * 按位置删除bean
     * 
     * @param i
     */
    public void remove(int i){
        if (list == null || list.size() <= i) return;
        list.remove(i);
        initView();
    }
    
    public void setList(ArrayList<ImageBean> list){
        // Null or empty input is ignored, so this cannot clear the banner. The caller's list is
        // kept by reference.
        if (list == null || list.isEmpty())
            return;
        this.list = list;
        initView();
    }
    
    public void onResume(){
        // Autoplay only resumes if `initView` has already started it once.
        if (list != null && autoPlayInit)
            autoPlay();
    }
    
    public void onPause(){
        stop();
    }
    
    public ArrayList<ImageBean> getList(){
        // When empty, a fresh list is returned instead of the field, so adding to the result does
        // not change the banner.
        if (list == null || list.size() <= 0){
            return new ArrayList<ImageBean>();
        }
        return list;
    }
    
    private void initView(){
        // An empty list returns before any refresh, so the current pages and dots stay as they
        // were.
        if (list == null || list.isEmpty())
            return;
        
        adapter.notifyDataSetChanged();

        layout.removeAllViews();
        indicator.clear();
        for (int i = 0; i < list.size(); i++){
            addPoint();
        }
        // Maps the pager's item to a dot; for example, item 7 with 3 images highlights dot 1.
        drawPoint((mViewPager).getCurrentItem() % list.size());
        
        //只有一张图 无需再自动轮播
        if (list.size() > 1 && !autoPlayInit){
            stop();
            autoPlayInit = true;
            autoPlay();
        }
    }

    class ViewPagerAdapter extends PagerAdapter {
        
        @Override
        public int getCount(){
            if (list == null)
                return 0;

            // More than one image gives an effectively endless count so paging wraps around; a
            // single image gives one page and no looping.
            if (list.size() > 1)
                return Integer.MAX_VALUE;
            else
                return 1;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1){
            return arg0 == arg1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position){
            // Maps the virtual position to a list index, for example position 10 with 4 images
            // gives 2.
            final int realPosition = position % list.size();
            
            ImageBean bean = list.get(realPosition);
            // A new `ImageView` is built for every page instantiated; views are not reused.
            ImageView img = new ImageView(activity);
            img.setLayoutParams(itemParams);
            // The default drawable shows until the image loads or when bean.getUrl() is empty.
            img.setImageResource(default_imager);
            img.setScaleType(ImageView.ScaleType.CENTER_CROP);
            container.addView(img);
            // `realPosition` is captured so the click reports the list index, not the virtual page
            // index.
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v){
                    viewOnClick(v,realPosition);

                }
            });

            // 图片
            if (!ValidateUtils.isEmpty(bean.getUrl()))
                ImageRequests.with(activity).load(bean.getUrl()).asBitmap().placeholder(AppResourceIds.Drawable.bg_imgdefault).dontAnimate().into(img);

            return img;
        }

        public void destroyItem(ViewGroup container, int position, Object object){
            container.removeView((View) object);
        };
        
        @Override
        public int getItemPosition(Object object) {
            // `POSITION_NONE` makes the pager rebuild every page on `notifyDataSetChanged`, so
            // list edits always show.
            return POSITION_NONE;
        }
        
    }
    
    /**
     * Empty here; a subclass can override it to react to a tap on the image at list index
     * `position`.
     */
    public void viewOnClick(View v,int position){
        
    }

    public void addPoint(){
        ImageView point = new ImageView(activity);
        point.setBackgroundResource(AppResourceIds.Drawable.dot_normal);
        LinearLayout.LayoutParams lLayoutParams = new LinearLayout.LayoutParams(
                new ViewGroup.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
        // Layout margins are in pixels, so the dot spacing is 10 px whatever the screen density.
        lLayoutParams.rightMargin = 10;

        layout.addView(point, lLayoutParams);
        indicator.add(point);
    }

    /**
     * The background set in `addPoint` stays `dot_normal`; only the image drawn over it switches
     * between normal and highlight. `index` must be below the number of dots.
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
        // Converts the virtual page to a dot index, for example page 5 with 3 images gives dot 2;
        // page 0 maps to dot 0 directly.
        drawPoint(arg0>0?(arg0 % list.size()):arg0);
        // Every selection, manual swipes included, re-posts the delayed message, so the countdown
        // restarts from each new page.
        autoPlay();
    }

    @Override
    public void onPageScrollStateChanged(int state){
        switch (state){
            case ViewPager.SCROLL_STATE_DRAGGING:
                //用户拖动时停止轮播
                stop();
                break;
            // Restarting needs both a list and a started autoplay, so a single-image banner never
            // starts here.
            case ViewPager.SCROLL_STATE_IDLE:
                if (list != null && autoPlayInit)
                    autoPlay();
                break;
            case ViewPager.SCROLL_STATE_SETTLING:
                break;
        }
    }
    
    
    
    /**
     * All autoplay messages use what=0, so this one removal cancels any pending step.
     */
    private void stop(){
        //停止自动轮播
        if (handler != null)
            handler.removeMessages(0);
    }

    private void autoPlay(){
        // Removing before sending keeps at most one step pending, even when `onPageSelected` and
        // the idle state fire together.
        if (autoPlayFlag && handler != null){
            stop();
            handler.sendEmptyMessageDelayed(0, timer);
        }
    }



    /**
     * After this the module cannot be reused: `handler`, `mViewPager` and `adapter` are null.
     */
    public void destroy(){
        stop();
        handler = null;
        
        if (mViewPager != null) {
            mViewPager.removeAllViews();
            mViewPager = null;
        }
        adapter = null;
    };
    
}
