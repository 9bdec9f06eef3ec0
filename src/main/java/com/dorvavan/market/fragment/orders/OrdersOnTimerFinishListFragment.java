/*
 * Scheduled-order list for status codes 6 and 8, paging on finishTime; its one-argument super call
 * leaves scheduleFlag at -1.
 */
package com.dorvavan.market.fragment.orders;

/**
 * 约诊 --- 已完成
 */
public class OrdersOnTimerFinishListFragment extends OrdersOnTimerUnfinishListFragment {

  public OrdersOnTimerFinishListFragment(int mode) {
    super(mode);
    lastTimerFiled = "finishTime";
    timeField = 3;
  }

  @Override protected void initDone() {
    super.initDone();
  }

  @Override protected String[] getStatus() {
    return (new String[]{"6", "8"});
  }
  }
