/*
 * Configures the shared order list with scheduleFlag 1, lastTimerFiled "scheduleTime", timeField
 * 5, a null getStatus, adapter entry 1 and cache key "TimerPlan".
 */
package com.dorvavan.market.fragment.orders;

public class OrdersTimerPlanFragment extends OrdersListFragment {

	public OrdersTimerPlanFragment() {
		this(0, false);
	}

	public OrdersTimerPlanFragment(int mode, boolean showReservedDate) {
		super(mode, showReservedDate);
		scheduleFlag = 1;
		lastTimerFiled = "scheduleTime";
		timeField = 5;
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
		return "TimerPlan";
	}

}
