/*
 * Schedule management screen: a list of schedule orders under a header that holds a month calendar
 * marking each day with patient counts. loadData fetches the list rows plus a productSchedule
 * block that sets the calendar's date range and seeds per-day counts. Counts are cached in
 * scheduleMap by day time, and loadTimerList records months already fetched, so moving the
 * calendar to a new month triggers findOrderScheduleList for that month alone. filterEntities then
 * colours and labels each day from the cache whenever the calendar refreshes. The intent's mode
 * picks the adapter identity and whether AppConfig.selectedIndex is sent, and a missing mode
 * closes the screen.
 */
package com.dorvavan.market.activity.orders;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.dorvavan.common.module.activity.PullViewBaseActivity;
import com.dorvavan.common.module.entity.TimerEntity;
import com.dorvavan.common.module.util.DorvavanCalendar;
import com.dorvavan.market.R;
import com.dorvavan.market.adapter.DoctorOrdersListAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ApiRequests;
import unnamed.AppConfig;
import unnamed.AppUtils;
import unnamed.ClickGuard;
import unnamed.DateUtil;
import unnamed.LoginCallback;
import unnamed.ResultCallback;

@SuppressLint("UseSparseArrays")
public class DoctorOrdersCalendarActivity extends PullViewBaseActivity
{
    protected DoctorOrdersListAdapter mAdapter;
    /**排班模式*/
    protected boolean editSchedule = false;
    /**
     * 1 sends AppConfig.selectedIndex and uses identity 1; any other value sends -1 and uses
     * identity 2.
     */
    protected int mode;
    /**日历控件*/
    private DorvavanCalendar calendar = null;
    /**最晚排班日期*/
    private long lastTime;
    /**结束时间*/
    private long maxTimer;
    /**开始时间*/
    private long minTimer;
    /**加载过的时间*/
    private HashMap<Long, HashMap<String, Integer>> scheduleMap = new HashMap<Long, HashMap<String, Integer>>();
    /**上次加载的月*/
    private long loadtimer;
    /**已加载的月份*/
    private List<Long> loadTimerList = new ArrayList<Long>();
    
    @Override
    protected void initDone()
    {
        Intent intent = getIntent();
        mode = intent.getIntExtra("mode", -1);
        // Without a mode the activity finishes and none of the list or calendar setup runs.
        if (mode == -1)
        {
            AppUtils.showToast("请正确使用参数!");
            finish();
        }
        else
        {
            editSchedule = intent.getBooleanExtra("editSchedule", false);
            ((TextView) findViewById(R.id.title_tv)).setText("排班管理");
            // The calendar must exist before buildHeadView, which embeds its view.
            initCalendar();
            empty = (TextView) findViewById(R.id.empty_tv);
            mListView.setDivider(new ColorDrawable(0));
            mListView.setDividerHeight(AppUtils.getDimen(R.dimen.dp10));
            // The non-selectable header takes list position 0, shifting adapter positions by one.
            mListView.addHeaderView(buildHeadView(), null, false);
            mListView.addFooterView(AppUtils.createSpacer(this), null, false);
            mAdapter = new DoctorOrdersListAdapter(this, this, 3);
            mAdapter.setIdentity(mode == 1 ? 1 : 2);
            mAdapter.setEditSchedule(editSchedule);
            mAdapter.setScheduleFlag(1);
            mListView.setAdapter(mAdapter);
            
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3)
                {
                    if (ClickGuard.isClickAllowed())
                    {
                        // Subtracts one for the header row.
                        JSONObject json = mAdapter.getItem(position - 1);
                        Intent intent = new Intent(DoctorOrdersCalendarActivity.this, DoctorOrdersDetailActivity.class);
                        intent.putExtra("orderid", json.optLong("id"));
                        intent.putExtra("mode", mode);
                        startActivity(intent);
                    }
                }
            });
            
            findViewById(R.id.back_iv).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (ClickGuard.isClickAllowed())
                    {
                        finish();
                    }
                }
            });
            loadData(true);
        }
    }
    
    /**
     * 初始化日历控件
     */
    private void initCalendar()
    {
        // Overrides filterEntities so every calendar refresh decorates days from scheduleMap.
        calendar = new DorvavanCalendar(DoctorOrdersCalendarActivity.this, AppUtils.getDimen(R.dimen.dp40))
        {
            @Override
            public List<TimerEntity> filterEntities(List<TimerEntity> entities)
            {
                if (entities != null)
                {
                    for (TimerEntity t : entities)
                    {
                        // Each day starts grey; only days found in scheduleMap get a count,
                        // description and other colours.
                        t.setTimerColor(AppUtils.getColor(R.color._a8a8a8));
                        if (scheduleMap.containsKey(t.getTimer()))
                        {
                            HashMap<String, Integer> map = scheduleMap.get(t.getTimer());
                            int num = map.get("num");
                            int notFinishNum = map.get("notFinishNum");
                            t.setNumber(num);
                            String desc = num + "人";
                            // A negative result means the day comes before the calendar's create
                            // time or before the last scheduled day; DateUtil.compareDays compares
                            // whole days.
                            int afterCreate = DateUtil.compareDays(getCreateTime(), t.getTimer());
                            int afterLast = DateUtil.compareDays(lastTime, t.getTimer());
                            if (num > 0)
                            {
                                t.setDescColor(AppUtils.getColor(R.color._e87373));
                            }
                            else
                            {
                                t.setDescColor(AppUtils.getColor(R.color._a8a8a8));
                                desc = "暂无患者";
                            }
                            if (afterCreate <= 0)
                            {
                                t.setTimerColor(AppUtils.getColor(R.color._494949));
                            }
                            // Both comparisons negative blanks the description and greys the day.
                            if (afterLast < 0 && afterCreate < 0)
                            {
                                t.setTimerColor(AppUtils.getColor(R.color._a8a8a8));
                                desc = "";
                            }
                            // Applied last, so unfinished orders force dark text. For example, a
                            // day with num 2 and notFinishNum 1 where both comparisons are
                            // negative is first given red "2人" text, then blanked and greyed, then
                            // turned dark again; the description stays empty.
                            if (notFinishNum > 0)
                            {
                                t.setTimerColor(AppUtils.getColor(R.color._494949));
                            }
                            t.setDesc(desc);
                        }
                    }
                }
                return entities;
            }
        };
        calendar.setItemClickListener(new ResultCallback()
        {
            @Override
            public void onResult(Object... obj)
            {
                TimerEntity t = (TimerEntity) obj[0];
                // Only real days with at least one patient open the per-day list.
                if (t.getTimer() > 0 && t.getNumber() > 0)
                {
                    Intent intent = new Intent(DoctorOrdersCalendarActivity.this, DoctorOrdersListOnTimeActivity.class);
                    intent.putExtra("mode", mode);
                    intent.putExtra("editSchedule", editSchedule);
                    intent.putExtra("scheduleTimer", t.getTimer());
                    startActivity(intent);
                }
            }
        });
        calendar.setDateChangeListener(new ResultCallback()
        {
            @Override
            public void onResult(Object... obj)
            {
                // obj[0] is the month's time value; months already cached are not fetched again.
                long time = (Long) obj[0];
                if (!loadTimerList.contains(time))
                {
                    findOrderScheduleList(time);
                }
            }
        });
    }
    
    /**
     * 加载日历
     */
    private void findOrderScheduleList(final long timer)
    {
        // Guards against firing the same month twice; two quick changes to one month send one
        // request.
        if (loadtimer != timer)
        {
            loadtimer = timer;
            ApiRequests.findOrderScheduleList(this, mode == 1 ? AppConfig.selectedIndex : -1, AppConfig.selectedPosition, timer, new LoginCallback(this)
            {
                @Override
                public void onFailure(Request request, IOException e)
                {
                    super.onFailure(request, e);
                    // Clearing loadtimer lets the same month be requested again.
                    loadtimer = 0;
                }
                
                @Override
                public void onFinish()
                {
                    super.onFinish();
                }
                
                @Override
                public void onSuccess(Response response, JSONObject json)
                {
                    super.onSuccess(response, json);
                    int resCode = json.optInt("resCode");
                    if (resCode == 0)
                    {
                        // A month is marked loaded only after a successful response.
                        loadTimerList.add(timer);
                        JSONArray array = json.optJSONArray("scheduleList");
                        if (array != null)
                        {
                            for (int i = 0; i < array.length(); i++)
                            {
                                JSONObject j = array.optJSONObject(i);
                                HashMap<String, Integer> map = new HashMap<String, Integer>();
                                map.put("num", j.optInt("num"));
                                map.put("notFinishNum", j.optInt("notFinishNum"));
                                scheduleMap.put(j.optLong("time"), map);
                            }
                            // Redrawing runs filterEntities over the new counts; without a
                            // scheduleList nothing redraws.
                            calendar.refresh(true);
                        }
                    }
                    else
                    {
                        loadtimer = 0;
                        handleStatus(resCode, json.optString("resMsg"));
                    }
                }
            });
        }
    }
    
    /**
     * 生成ListView的headView
     */
    private View buildHeadView()
    {
        // The header stacks a 10dp spacer, the calendar view and another spacer; both spacers
        // share lp.
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        LinearLayout ll = new LinearLayout(this);
        ll.setBackgroundResource(R.color._FFFFFF);
        ll.setOrientation(LinearLayout.VERTICAL);
        int dp5 = AppUtils.getDimen(R.dimen.dp5);
        ll.setPadding(dp5, 0, dp5, 0);
        ll.setLayoutParams(params);
        
        View v = new View(this);
        v.setBackgroundResource(R.color.main_background);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.getDimen(R.dimen.dp10));
        v.setLayoutParams(lp);
        ll.addView(v);
        View calendarView = calendar.getView();
        calendarView.setPadding(0, 0, 0, dp5);
        ll.addView(calendarView);
        View v2 = new View(this);
        v2.setBackgroundResource(R.color.main_background);
        v2.setLayoutParams(lp);
        ll.addView(v2);
        return ll;
    }
    
    @Override
    protected int getPullViewId()
    {
        return R.id.common_list_plv;
    }
    
    @Override
    protected int getViewResource()
    {
        return R.layout.act_common_title_listview;
    }
    
    @SuppressWarnings("unchecked")
    @Override
    protected void loadData(final boolean showLoading)
    {
        if (showLoading)
        {
            // The loading dialog is shown only for explicit loads, but onFinish dismisses it
            // either way.
            loading.showLoading(DoctorOrdersCalendarActivity.this);
        }
        ApiRequests.getScheduleManagerPage(this, mode == 1 ? AppConfig.selectedIndex : -1, AppConfig.selectedPosition, new LoginCallback(this)
        {
            @Override
            public void onFailure(Request request, IOException e)
            {
                super.onFailure(request, e);
            }
            
            @Override
            public void onFinish()
            {
                super.onFinish();
                onRefreshComplete();
                if (loading != null)
                {
                    loading.dismiss();
                }
            }
            
            @Override
            public void onSuccess(Response response, JSONObject json)
            {
                super.onSuccess(response, json);
                int resCode = json.optInt("resCode");
                if (resCode == 0)
                {
                    // A full reload drops every cached month so months are refetched against fresh
                    // data.
                    loadTimerList.clear();
                    loadtimer = 0;
                    scheduleMap.clear();
                    JSONArray array = null;
                    ArrayList<JSONObject> list = new ArrayList<JSONObject>();
                    array = json.optJSONArray("pgResultList");
                    if (array != null && array.length() > 0)
                    {
                        for (int i = 0; i < array.length(); i++)
                        {
                            list.add(array.optJSONObject(i));
                        }
                    }
                    mAdapter.setList(list);
                    // 获取日程安排
                    JSONObject orderSchedule = json.optJSONObject("productSchedule");
                    minTimer = orderSchedule.optLong("firstTime");
                    lastTime = orderSchedule.optLong("lastTime");
                    maxTimer = orderSchedule.optLong("lastTime");
                    // If lastTime is earlier than today, maxTimer becomes today so the calendar
                    // can still reach the current date.
                    long nowTime = DateUtil.addDays(System.currentTimeMillis(), 0);
                    if (nowTime > maxTimer)
                    {
                        maxTimer = nowTime;
                    }
                    // 日程日期控制
                    calendar.setMaxTime(maxTimer);
                    calendar.setMinTime(minTimer);
                    array = orderSchedule.optJSONArray("scheduleList");
                    if (array != null)
                    {
                        for (int i = 0; i < array.length(); i++)
                        {
                            JSONObject j = array.optJSONObject(i);
                            if (i == 0)
                            {
                                // Only the first entry's month start is recorded as loaded, so the
                                // calendar will not refetch that month; months of later entries
                                // are not recorded.
                                loadTimerList.add(DateUtil.getMonthStart(j.optLong("time")));
                            }
                            HashMap<String, Integer> map = new HashMap<String, Integer>();
                            map.put("num", j.optInt("num"));
                            map.put("notFinishNum", j.optInt("notFinishNum"));
                            scheduleMap.put(j.optLong("time"), map);
                        }
                    }
                    // Resetting to the calendar's create time redraws it with the new range and
                    // counts.
                    calendar.resetToDate(calendar.getCreateTime());
                }
                else
                {
                    handleStatus(resCode, json.optString("resMsg"));
                }
            }
        });
    }
}
