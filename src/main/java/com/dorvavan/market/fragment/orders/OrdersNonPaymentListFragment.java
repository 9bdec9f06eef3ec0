package com.dorvavan.market.fragment.orders;

/**
 * 未支付
 */
public class OrdersNonPaymentListFragment extends OrdersListFragment {
  @Override protected String[] getStatus() {
    return (new String[]{"2"});
  }

  @Override protected int getAdapterEntry() {
    return 0;
  }

  public OrdersNonPaymentListFragment() {
    this(0);
  }

  public OrdersNonPaymentListFragment(int mode) {
    super(mode);
    lastTimerFiled = "createTime";
    timeField = 1;
  }

  @Override protected String getCacheKey() {
    // Status 2 means unpaid, with paging ordered by creation time.
    return "NonPayment";
  }
}
