/*
 * Shows a dialog with two linked wheels: the first lists the top-level items of a JSON array and
 * the second lists the "departmentList" children of the item selected in the first. onCreate
 * builds the animations and layout, then parses the array into mProvinceDatas and mCitisDatasMap,
 * and onStart loads the first wheel. Changing a wheel refreshes the second wheel or the stored
 * selection through onChanged. updateCities must set mCurrentProviceId before updateAreas reads
 * it. Closing plays a slide-down animation and dismisses when it ends.
 */
package com.dorvavan.wheelmaster.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import dorvavan.wheel.widget.OnWheelChangedListener;
import dorvavan.wheel.widget.WheelView;

import unnamed.ResourceUtils;
import unnamed.ArrayWheelAdapter;

public class WheelActivity extends Dialog implements View.OnClickListener, OnWheelChangedListener {


    Context context;


    WheelView mViewProvince;
    WheelView mViewCity;
    TextView cancel_tv, ok_tv;
    RelativeLayout main_rl, root_rl;
    Animation animHide, animShow;


    /**
     * One single-entry map from id to name for each array element, in array order.
     */
    List<Map<Integer, String>> mProvinceDatas; // 省


    /**
     * Top-level id to its children's single-entry maps; ids whose departmentList is missing or
     * empty have no key.
     */
    Map<Integer, List<Map<Integer, String>>> mCitisDatasMap; // 市
    /**
     * Written by updateCities and read by updateAreas.
     */
    int mCurrentProviceId; // 当前的省 代表ID
    Map<Integer, String> mCurrentCityItem; // 当前的市
    /**
     * Only the three-argument constructor sets this, so the other constructors leave both wheels
     * empty.
     */
    JSONArray array;

    public WheelActivity(Context context) {
        super(context);
        this.context = context;
    }

    public WheelActivity(Context context, int themeResId, JSONArray array) {
        super(context, themeResId);
        this.context = context;
        this.array = array;
    }

    protected WheelActivity(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
    }


    /**
     * initAnim must come first because setUpViews starts animShow, and setUpListener needs the
     * wheels that setUpViews looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initAnim(); //初始化动画
        setContentView(ResourceUtils.getLayoutRes("act_wheel"));
        setUpViews();
        setUpListener();

    }

    /**
     * The data is parsed once in onCreate, but the wheel adapters are rebuilt on every start.
     */
    @Override
    protected void onStart() {
        super.onStart();
        setUpData();
    }

    /**
     * 设置各种View
     */
    private void setUpViews() {
        mViewProvince = (WheelView) findViewById(ResourceUtils.getIdRes("id_province"));
        mViewCity = (WheelView) findViewById(ResourceUtils.getIdRes("id_city"));
        cancel_tv = (TextView) findViewById(ResourceUtils.getIdRes("cancel_tv"));
        cancel_tv.setOnClickListener(this);
        ok_tv = (TextView) findViewById(ResourceUtils.getIdRes("ok_tv"));
        ok_tv.setOnClickListener(this);

        main_rl = (RelativeLayout) findViewById(ResourceUtils.getIdRes("main_rl"));
        // Any animation still running is cleared before the panel slides in.
        main_rl.clearAnimation();
        main_rl.startAnimation(animShow);

        // Taps on the panel reach onClick's empty branch, so only cancel_tv and root_rl close the
        // dialog.
        main_rl.setOnClickListener(this);
        root_rl = (RelativeLayout) findViewById(ResourceUtils.getIdRes("root_rl"));
        root_rl.setOnClickListener(this);

        // With no data both collections stay null, so setUpData on start leaves the wheels
        // empty.
        if (array == null || array.length() <= 0) {
            return;
        }

        mProvinceDatas = new ArrayList<Map<Integer, String>>();
        mCitisDatasMap = new HashMap<Integer, List<Map<Integer, String>>>();


        // For [{"id":3,"name":"A","departmentList":[{"id":7,"name":"B"}]}] this gives
        // mProvinceDatas [{3=A}] and mCitisDatasMap {3=[{7=B}]}. With org.json, a missing id reads
        // as 0 and a missing name as "".
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            int id = item.optInt("id");
            String name = item.optString("name");
            Map<Integer, String> map = new HashMap<Integer, String>();
            map.put(id, name);
            mProvinceDatas.add(map);
            JSONArray departmentList = item.optJSONArray("departmentList");
            // Items with no children still appear in the first wheel, and updateCities shows an
            // empty second wheel for them.
            if (departmentList == null || departmentList.length() <= 0) {
                continue;
            }
            List<Map<Integer, String>> citylist = new ArrayList<Map<Integer, String>>();

            for (int j = 0; j < departmentList.length(); j++) {
                JSONObject cityitem = departmentList.optJSONObject(j);
                int cityid = cityitem.optInt("id");
                String cityname = cityitem.optString("name");
                Map<Integer, String> map2 = new HashMap<Integer, String>();
                map2.put(cityid, cityname);
                citylist.add(map2);
                // The put repeats for each child but stores the same list. A later top-level item
                // with the same id and children replaces the earlier list.
                mCitisDatasMap.put(id, citylist);
            }
        }
    }

    /**
     * 设置监听
     */
    private void setUpListener() {
        mViewProvince.addChangingListener(this);// 添加change事件
        mViewCity.addChangingListener(this);// 添加change事件
    }

    /**
     * 设置初始值
     */
    private void setUpData() {
        // mProvinceDatas stays null when there was no data, so nothing is loaded.
        if (mProvinceDatas == null) {
            return;
        }
        ArrayWheelAdapter<Map<Integer, String>> adapter = new ArrayWheelAdapter<Map<Integer, String>>(getContext(), mProvinceDatas);
        mViewProvince.setViewAdapter(adapter); //设置省份默认
        updateCities();
        updateAreas();
    }


    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        // A change on the first wheel rebuilds the second wheel. A change on the second wheel only
        // updates the stored selection.
        if (wheel == mViewProvince) {
            updateCities();
        } else if (wheel == mViewCity) {
            updateAreas();
        }
    }

    private void updateCities() {
        int pCurrent = mViewProvince.getCurrentItem();
        // Each map holds one entry, so its first key is the item's id; the selected item {3=A}
        // gives 3.
        mCurrentProviceId = (Integer) mProvinceDatas.get(pCurrent).keySet().toArray()[0];
        List<Map<Integer, String>> cities = mCitisDatasMap.get(mCurrentProviceId);
        // An empty list replaces the second wheel's previous contents, so it does not keep stale
        // children.
        if (cities == null) {
            cities = new ArrayList<Map<Integer, String>>();
        }
        mViewCity.setViewAdapter(new ArrayWheelAdapter<Map<Integer, String>>(getContext(), cities));
        // The second wheel goes back to its first entry because the old index may be past the end
        // of the new list.
        mViewCity.setCurrentItem(0);
        updateAreas();

    }

    private void updateAreas() {
        int pCurrent = mViewCity.getCurrentItem();
        // Selection is only set when the current province has cities. Otherwise
        // mCurrentCityItem is cleared to null.
        if (mCitisDatasMap.get(mCurrentProviceId) != null && mCitisDatasMap.get(mCurrentProviceId).size() > 0) {

            // The second wheel's position picks the entry: position 1 in [{7=B},{8=C}] yields
            // {8=C}.
            mCurrentCityItem = mCitisDatasMap.get(mCurrentProviceId).get(pCurrent);
        } else {
            mCurrentCityItem = null;
        }

    }


    @Override
    public void onClick(View v) {
        int id = v.getId();

        // The ids are looked up by name at runtime, so they are compared in an if chain; a switch
        // needs constant labels.
        if (id == ResourceUtils.getIdRes("cancel_tv")) {
            finishActivity();

        } else if (id == ResourceUtils.getIdRes("root_rl")) {
            finishActivity();

        } else if (id == ResourceUtils.getIdRes("main_rl")) {

        }

    }

    /**
     * Starts the slide-down and defers dismiss until the animation ends, hiding root_rl first. It
     * always returns true.
     */
    public boolean finishActivity() {

        // Each call replaces any earlier listener on animHide.
        animHide.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                root_rl.setVisibility(View.GONE);
                dismiss();
            }
        });
        main_rl.clearAnimation();
        main_rl.startAnimation(animHide);
        return true;
    }

    private void initAnim() {
        // animShow moves the panel up from one own height below its place to its resting place in
        // 300 ms. animHide makes the reverse move.
        animShow = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
        animShow.setDuration(300);
        animHide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
        animHide.setDuration(300);
    }

    /**
     * Returns a single-entry map from id to name. It is null while no province with cities is
     * selected.
     */
    public Map<Integer, String> getmCurrentCityItem() {
        return mCurrentCityItem;
    }


}
