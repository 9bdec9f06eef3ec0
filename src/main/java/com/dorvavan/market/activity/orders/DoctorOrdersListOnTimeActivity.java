/*
 * Reuses the parent's two-tab screen for a "to serve" list and a "finished" list, both filtered by
 * the scheduleTimer launch extra. It replaces the default fragment, the button labels and the tab
 * switching, and it leaves back and search clicks to the parent's onClick.
 */
package com.dorvavan.market.activity.orders;

import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.dorvavan.market.R;
import com.dorvavan.market.fragment.orders.OrdersOnTimerFinishListFragment;
import com.dorvavan.market.fragment.orders.OrdersOnTimerUnfinishListFragment;

import unnamed.OrdersApi;

/**
 * 服务中待完成界面
 * */
public class DoctorOrdersListOnTimeActivity extends DoctorOrdersListActivity {

	/**
	 * Replaces the parent's orders fragment, so the first tab shows the unfinished list with the
	 * launch scheduleTimer, which is -1 when the extra is absent.
	 */
	@Override
	protected void initDefFragment() {
		ordersFragment = new OrdersOnTimerUnfinishListFragment(mode, editSchedule);
		((OrdersOnTimerUnfinishListFragment)ordersFragment).setScheduleTimer(scheduleTimer);
		
		getSupportFragmentManager().beginTransaction().add(R.id.order_main_layout_rl, ordersFragment).commit();
		newFragment = ordersFragment;
		tabChange(R.id.orders_title_orders_btn);
	}

	@Override
	protected void initOther() {
		// super.initOther() is not called, so the search button and the title views keep whatever
		// visibility the layout gives them.
		leftBtn.setText("待服务");
		rightBtn.setText("已完成");
	}

	@Override
	public void onClick(View v) {
		// Tab clicks here skip the ClickGuard check; any other id goes to super.onClick, which
		// applies it.
		int id = v.getId();
		if (id == R.id.orders_title_orders_btn || id == R.id.orders_title_timer_plan_btn) {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			boolean canChange = false;// 是否可以转化视图
			if (id == R.id.orders_title_orders_btn) {
				// The exact class name is compared, unlike the parent's instanceof test, so only
				// this exact fragment class counts as the current tab.
				if (!(newFragment.getClass().getName().equals(OrdersOnTimerUnfinishListFragment.class.getName()))) {
					canChange = true;
					if (ordersFragment == null) {
						ordersFragment = new OrdersOnTimerUnfinishListFragment(mode, editSchedule);
						((OrdersOnTimerUnfinishListFragment)ordersFragment).setScheduleTimer(scheduleTimer);
						ft.add(R.id.order_main_layout_rl, ordersFragment);
					} else {
						ft.show(ordersFragment);
					}
					ft.hide(newFragment).commit();
					newFragment = ordersFragment;
				}
			} else {
				if (!(newFragment.getClass().getName().equals(OrdersOnTimerFinishListFragment.class.getName()))) {
					canChange = true;
					if (ordersTimerFragment == null) {
						// The finished list is built from mode alone, and it gets scheduleTimer
						// right after it is created.
						ordersTimerFragment = new OrdersOnTimerFinishListFragment(mode);
						((OrdersOnTimerFinishListFragment)ordersTimerFragment).setScheduleTimer(scheduleTimer);
						ft.add(R.id.order_main_layout_rl, ordersTimerFragment);
					} else {
						ft.show(ordersTimerFragment);
					}
					ft.hide(newFragment).commit();
					newFragment = ordersTimerFragment;
				}
			}
			if (canChange) {// 改变tab
				tabChange(id);
			}
		} else {
			super.onClick(v);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		OrdersApi.clear();
	}
	
}
