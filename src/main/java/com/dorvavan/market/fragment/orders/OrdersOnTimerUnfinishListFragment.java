/*
 * Scheduled-order list with two sub-tabs, by time and by doctor, over the same fetched rows. The
 * two-argument constructor sets scheduleFlag to 1 and pages by scheduleTime with time field 5.
 * Each page passes through adapterSetList, which sorts by scheduleTime or groups by doctor
 * depending on curTabIndex. loadflag records whether rows are loaded, so a tab switch can regroup
 * them locally instead of asking the server again.
 */
package com.dorvavan.market.fragment.orders;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvavan.market.R;

import java.util.ArrayList;

import org.json.JSONObject;

import unnamed.AppUtils;
import unnamed.ClickGuard;
import unnamed.NumberUtils;
import unnamed.OrdersApi;

/**
 * 约诊 --- 未完成
 */
public class OrdersOnTimerUnfinishListFragment extends OrdersListFragment {
  @Override protected String[] getStatus() {
    return (new String[]{"4"});
  }

  @Override protected int getAdapterEntry() {
    return 4;
  }

  /**
   * Sub-tab containers; index 0 is time and index 1 is doctor, matching curTabIndex.
   */
  protected int[] ids = {R.id.orders_group_time_ll, R.id.orders_group_doctor_ll};
  private int curTabIndex = 0;

  public OrdersOnTimerUnfinishListFragment(int mode) {
    super(mode);
  }

  public OrdersOnTimerUnfinishListFragment(int mode, boolean editSchedule) {
    super(mode, editSchedule);
    scheduleFlag = 1;
    lastTimerFiled = "scheduleTime";
    timeField = 5;
  }

  @Override protected void initDone() {
    super.initDone();
    // Selects the time tab after the base setup, which has already started the first refresh.
    conditionControl(ids[0]);
    for (int i = 0; i < ids.length; i++) {
      root.findViewById(ids[i]).setOnClickListener(clickListener);
    }
  }

  @Override protected int getViewResource() {
    return R.layout.fram_orders_on_time;
  }

  private void conditionControl(int selectId) {
    int size = ids.length;
    int color, visibility, background;
    for (int i = 0; i < size; i++) {
      if (selectId == ids[i]) {
        color = R.color._0ec5ba;
        visibility = View.VISIBLE;
        background = R.color.transparent;
      } else {
        color = R.color._a8a8a8;
        visibility = View.GONE;
        background = R.drawable.btn_backgrund;
      }

      LinearLayout ll = (LinearLayout) root.findViewById(ids[i]);
      ll.setBackgroundResource(background);
      View view = ll.getChildAt(0);
      if (view instanceof RelativeLayout) {
        TextView textView = (TextView) ((RelativeLayout) view).getChildAt(0);
        textView.setTextColor(AppUtils.getColor(color));
      } else {
        TextView textView = (TextView) view;
        textView.setTextColor(AppUtils.getColor(color));
      }
      ll.getChildAt(1).setVisibility(visibility);
    }
  }

  private View.OnClickListener clickListener = new View.OnClickListener() {
    @Override public void onClick(View v) {
      if (ClickGuard.isClickAllowed()) {
        boolean set = true;
        int id = v.getId();
        if (id == R.id.orders_group_time_ll || id == R.id.orders_group_doctor_ll) {
          // Tapping the current tab sets set to false, so nothing reloads or restyles.
          int indexOf = NumberUtils.indexOf(ids, id);
          set = curTabIndex == indexOf ? false : true;
          curTabIndex = indexOf;
        }
        if (set) {
          // Before any page has arrived, or after a failed refresh, the list is fetched again;
          // otherwise adapterSetList(false, null) regroups the rows already in the adapter.
          if (!loadflag) {
            loadData(true);
          } else {
            adapterSetList(false, null);
          }
          conditionControl(id);
        }
      }
    }
  };
  /**
   * Cleared only by a failed refresh; a failed load-more leaves it set.
   */
  private boolean loadflag = false;

  @Override protected void loadFailure(boolean isRefresh) {
    if (isRefresh) loadflag = false;
  }

  /**
   * Load-more appends the page to mAdapter.getList(), and a null page reuses that list as is. The
   * rows are then sorted by scheduleTime for tab 0 or grouped by doctor for tab 1, without
   * touching the OrdersApi cache.
   */
  @Override protected void adapterSetList(boolean isRefresh, ArrayList<JSONObject> orders) {
    loadflag = true;
    if (!isRefresh) {
      ArrayList<JSONObject> list = mAdapter.getList();
      if (orders != null) {
        list.addAll(orders);
        orders = list;
      } else {
        orders = list;
      }
    }
    if (curTabIndex == 0) {
      mAdapter.setGroupDoctorName(false);
      mAdapter.setList(OrdersApi.sortByField("scheduleTime", orders));
    } else {
      mAdapter.setGroupDoctorName(true);
      mAdapter.setList(OrdersApi.groupByDoctor(orders));
    }
  }
  }
