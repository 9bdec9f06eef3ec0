/*
 * Base for the order-list tabs: subclasses supply the status codes, adapter entry, paging field
 * and an optional cache key, and this class fetches pages from the server into a pull-to-refresh
 * list. initDone builds the list and adapter, then starts the first refresh. loadData sends the
 * filter fields plus a cursor (lastTime, maxId) taken from the last row of the previous page. Each
 * successful page goes through adapterSetList, which either merges it into the shared OrdersApi
 * cache or replaces or appends rows in the adapter. The filter setters take effect only on the
 * next loadData call, because the fields are read when the request is built.
 */
package com.dorvavan.market.fragment.orders;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.dorvavan.common.module.fragment.PullViewBaseFragment;
import com.dorvavan.market.R;
import com.dorvavan.market.activity.orders.DoctorOrdersDetailActivity;
import com.dorvavan.market.adapter.DoctorOrdersListAdapter;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.AppConfig;
import unnamed.ApiRequests;
import unnamed.AppUtils;
import unnamed.ClickGuard;
import unnamed.LoginCallback;
import unnamed.OrdersApi;
import unnamed.ValidateUtils;

/**
 * 订单List Base
 */
public abstract class OrdersListFragment extends PullViewBaseFragment {
  /**
   * Passed to the adapter and the detail screen; 0 sends -1 as the first filter to findOrderList,
   * and any other value sends AppConfig.selectedIndex.
   */
  protected int mode;

  /** 状态 */
  private String[] status = getStatus();
  protected DoctorOrdersListAdapter mAdapter;

  @Override protected int getPullViewId() {
    return R.id.common_list_plv;
  }

  /** 最后一条数据的时间字段值,用于分页 */
  protected long lastTime = -1L;
  /**
   * JSON field read from the last row of a page to set lastTime; subclass constructors overwrite
   * it together with timeField.
   */
  protected String lastTimerFiled = "createTime";
  /** 服务编号 */
  protected int serviceId = -1;
  /** 患者userId */
  protected int patientId = -1;
  /** 最后一条数据的id */
  protected int maxId = -1;
  /** 排班 flag */
  protected int scheduleFlag = -1;
  /** 门诊编号 */
  protected int clinicId = AppConfig.selectedPosition;
  /** 降序标志,默认1 */
  protected int descFlag = 1;
  /** 要查询的 是按哪个时间的 规则 */
  protected int timeField = -1;
  /** 这次查询要排序的 时间 */
  protected int sortTimeField = -1;
  /** 线上排班指定的时间 */
  protected long scheduleTimer = -1L;
  /**
   * Set only through the two-argument constructor and handed to the adapter in initDone.
   */
  private boolean editSchedule = false;

  protected abstract String[] getStatus();

  protected abstract int getAdapterEntry();

  /**
   * Null means no cache: pages go straight to the adapter, and onHiddenChanged leaves the list
   * alone.
   */
  protected String getCacheKey() {
    return null;
  }

  @Override protected void initDone() {
    empty = (TextView) root.findViewById(R.id.empty_tv);
    mListView.setDivider(new ColorDrawable(Color.TRANSPARENT));
    mListView.setDividerHeight(AppUtils.getDimen(R.dimen.dp10));
    mListView.addHeaderView(AppUtils.createSpacer(getActivity()), null, false);
    mListView.addFooterView(AppUtils.createSpacer(getActivity()), null, false);
    mAdapter = new DoctorOrdersListAdapter(getActivity(), this, getAdapterEntry());
    // Mode 1 gives identity 1; every other mode gives 2.
    mAdapter.setIdentity(mode == 1 ? 1 : 2);
    mAdapter.setEditSchedule(editSchedule);
    mAdapter.setScheduleFlag(scheduleFlag);
    mListView.setAdapter(mAdapter);
    mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (ClickGuard.isClickAllowed()) {
          // Position 0 is the header spacer added above, so adapter row n sits at list position n
          // + 1.
          JSONObject jsonObject = mAdapter.getItem(position - 1);
          Intent orderDetail = new Intent(getActivity(), DoctorOrdersDetailActivity.class);
          orderDetail.putExtra("orderid", jsonObject.optLong("id"));
          orderDetail.putExtra("mode", mode);
          startActivity(orderDetail);
        }
      }
    });
    loadData(true);
  }

  /**
   * On becoming visible again, a cached list is rebuilt from the shared cache, which another tab
   * may have changed.
   */
  @Override public void onHiddenChanged(boolean hidden) {
    super.onHiddenChanged(hidden);
    if (!hidden && mAdapter != null) {
      if ("TimerPlan".equals(getCacheKey())) {
        mAdapter.setList(OrdersApi.sortByField("scheduleTime", OrdersApi.getCache(getCacheKey())));
      } else if ("UnTimerPlan".equals(getCacheKey())) {
        mAdapter.setList(OrdersApi.sortByField("payTime", OrdersApi.getCache(getCacheKey())));
      } else if (!ValidateUtils.isEmpty(getCacheKey())) {
        mAdapter.setList(OrdersApi.getCache(getCacheKey()));
      }
    }
  }

  @Override protected int getViewResource() {
    return R.layout.v_common_listview;
  }

  /**
   * A refresh resets the page to 1 and clears the lastTime/maxId cursor. Load-more increments
   * pageNumber before the request, so both failure paths below step it back.
   */
  @Override protected void loadData(final boolean isRefresh) {
    if (isRefresh) {
      pageNumber = 1;
      loading.showLoading(getActivity());
      lastTime = -1;
      maxId = -1;
    } else {
      pageNumber++;
    }
    ApiRequests.findOrderList(getActivity(), mode == 0 ? -1 : AppConfig.selectedIndex, clinicId,
        patientId, status, scheduleFlag, timeField, lastTime, maxId, pageNumber, descFlag,
        serviceId,
        scheduleTimer, new LoginCallback(getActivity()) {
          @Override public void onSuccess(Response response, JSONObject result) {
            super.onSuccess(response, result);
            int resCode = result.optInt("resCode");
            if (resCode == 0) {
              int totalNum = result.optInt("pgTotalPageNum");
              // More pages are allowed only while the current page is below the server's total:
              // page 1 of 3 enables scroll loading, while page 3 of 3 or a total of 0 disables it.
              if (pageNumber < totalNum) {
                mPullToRefreshListView.setScrollLoadEnabled(true);
              } else {
                mPullToRefreshListView.setScrollLoadEnabled(false);
              }
              ArrayList<JSONObject> orders = new ArrayList<JSONObject>();
              JSONArray array = result.optJSONArray("pgResultList");
              // The cursor moves only when the page has rows; an empty or missing pgResultList
              // keeps the previous lastTime and maxId.
              if (array != null && array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                  orders.add(array.optJSONObject(i));
                }
                JSONObject lastOrder = orders.get(orders.size() - 1);
                maxId = lastOrder.optInt("id");
                lastTime = lastOrder.optLong(lastTimerFiled);
              }
              adapterSetList(isRefresh, orders);
              // The empty view follows the adapter's whole count, not this page, so an empty
              // load-more page keeps earlier rows showing.
              if (mAdapter.getCount() > 0)
                empty.setVisibility(View.GONE);
              else
                empty.setVisibility(View.VISIBLE);
            } else {
              loadFailure(isRefresh);
              // On failure pageNumber steps back, so the next load-more asks for the same page
              // again.
              pageNumber--;
              handleStatus(resCode, result.optString("resMsg"));
            }
          }

          @Override public void onFailure(Request request, IOException e) {
            super.onFailure(request, e);
            pageNumber--;
            loadFailure(isRefresh);
          }

          @Override public void onFinish() {
            super.onFinish();
            // Stops the pull-to-refresh indicator and dismisses the loading dialog; loading is
            // checked for null before dismissing.
            onRefreshComplete();
            if (loading != null) loading.dismiss();
          }
        });
  }

  /**
   * Hook run after a server error code or a network failure; empty here, and overridden by the
   * scheduled-order list to track its load state.
   */
  protected void loadFailure(boolean isRefresh) {

  }

  /**
   * With a cache key, the page is saved into the OrdersApi cache together with isRefresh, and the
   * adapter then shows the cache's full contents for that key, not just this page. Without a key,
   * a refresh replaces the adapter list and load-more appends to it.
   */
  protected void adapterSetList(final boolean isRefresh, final ArrayList<JSONObject> orders) {
    if (!ValidateUtils.isEmpty(getCacheKey())) {
      OrdersApi.saveCache(getCacheKey(), orders, isRefresh);
      mAdapter.setList(OrdersApi.getCache(getCacheKey()));
    } else {
      if (isRefresh) {
        mAdapter.setList(orders);
      } else {
        mAdapter.addAll(orders);
      }
    }
  }

  public void setServiceId(int serviceId) {
    this.serviceId = serviceId;
  }

  public void setPatientId(int patientId) {
    this.patientId = patientId;
  }

  public void setScheduleTimer(long scheduleTimer) {
    this.scheduleTimer = scheduleTimer;
  }

  public void setClinicId(int clinicId) {
    this.clinicId = clinicId;
  }

  public OrdersListFragment(int mode) {
    this.mode = mode;
  }

  public OrdersListFragment(int mode, boolean editSchedule) {
    this.mode = mode;
    this.editSchedule = editSchedule;
  }
}
