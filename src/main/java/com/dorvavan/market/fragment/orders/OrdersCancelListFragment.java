/*
 * Order list tab for status code -1; it pages on cancelTime with time field 4 and keeps its rows
 * in the shared cache under the key Cancel.
 */
package com.dorvavan.market.fragment.orders;

/**
 * 已取消
 */
public class OrdersCancelListFragment extends OrdersListFragment {
  @Override protected String[] getStatus() {
    return (new String[]{"-1"});
  }

  @Override protected int getAdapterEntry() {
    return 0;
  }

  public OrdersCancelListFragment() {
    this(0);
  }

  public OrdersCancelListFragment(int mode) {
    super(mode);
    lastTimerFiled = "cancelTime";
    timeField = 4;
  }

  @Override protected String getCacheKey() {
    return "Cancel";
  }
  }
