/*
 * Order list tab that asks for status codes 6 and 8 together; it pages on finishTime with time
 * field 3 and caches rows under the key Finish.
 */
package com.dorvavan.market.fragment.orders;

/**
 * 已完成
 */
public class OrdersFinishListFragment extends OrdersListFragment {
  @Override protected String[] getStatus() {
    return (new String[]{"6", "8"});
  }

  @Override protected int getAdapterEntry() {
    return 0;
  }

  public OrdersFinishListFragment() {
    this(0);
  }

  public OrdersFinishListFragment(int mode) {
    super(mode);
    lastTimerFiled = "finishTime";
    timeField = 3;
  }

  @Override protected String getCacheKey() {
    return "Finish";
  }
  }
