/*
 * Configures the shared order list with status "4", adapter entry 0, cache key "Unfinish",
 * lastTimerFiled "scheduleTime" and timeField 2, leaving scheduleFlag as the parent sets it.
 */
package com.dorvavan.market.fragment.orders;

public class OrdersUnfinishListFragment extends OrdersListFragment {

	public OrdersUnfinishListFragment() {
		this(0, false);
	}

	public OrdersUnfinishListFragment(int mode,boolean inTimePlan) {
		super(mode,inTimePlan);
		lastTimerFiled = "scheduleTime";
		timeField = 2;
	}

	@Override
	protected String[] getStatus() {
		return new String[]{"4"};
	}

	@Override
	protected int getAdapterEntry() {
		return 0;
	}

	@Override
	protected String getCacheKey() {
		return "Unfinish";
	}
	

}
