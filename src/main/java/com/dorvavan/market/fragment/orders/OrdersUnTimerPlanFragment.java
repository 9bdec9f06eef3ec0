/*
 * Configures the shared order list with scheduleFlag 0, lastTimerFiled "payTime", timeField 2, a
 * null getStatus, adapter entry 1 and cache key "UnTimerPlan".
 */
package com.dorvavan.market.fragment.orders;

public class OrdersUnTimerPlanFragment extends OrdersListFragment {

	public OrdersUnTimerPlanFragment() {
		this(0, false);
	}

	public OrdersUnTimerPlanFragment(int mode, boolean showReservedDate) {
		super(mode, showReservedDate);
		scheduleFlag = 0;
		lastTimerFiled = "payTime";
		timeField = 2;
	}

	@Override
	protected String[] getStatus() {
		return null;
	}

	@Override
	protected int getAdapterEntry() {
		return 1;
	}

	@Override
	protected String getCacheKey() {
		return "UnTimerPlan";
	}
	
}
