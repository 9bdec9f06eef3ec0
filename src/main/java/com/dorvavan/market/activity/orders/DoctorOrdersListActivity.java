/*
 * Shows a doctor's orders in two tabs that swap fragments inside one container. onCreate calls
 * init, which reads the launch extras and closes the screen when "mode" is missing; initOther then
 * sets up the title bar and initDefFragment adds the first tab. newFragment always points at the
 * fragment now shown, and onClick compares it with the clicked tab to decide whether to switch.
 * Switching adds or shows the target, hides the current fragment in the same transaction, and
 * calls tabChange to recolor the two buttons. Subclasses override initDefFragment, initOther and
 * onClick to reuse this screen with other fragments.
 */
package com.dorvavan.market.activity.orders;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;

import com.dorvavan.common.fragment.BaseFragment;
import com.dorvavan.market.R;
import com.dorvavan.market.activity.DorvaVanBaseActivity;
import com.dorvavan.market.fragment.orders.OrdersMainFragment;
import com.dorvavan.market.fragment.orders.OrdersTimerMainFragment;

import unnamed.OrdersApi;
import unnamed.AppUtils;
import unnamed.ClickGuard;

public class DoctorOrdersListActivity extends DorvaVanBaseActivity implements
		View.OnClickListener {
	/**
	 * init gives each id this activity as its click listener, so onClick must handle all four; an
	 * id missing from the layout would make findViewById return null and the loop throw.
	 */
	protected int[] ids = { R.id.back_iv, R.id.orders_title_orders_btn,
			R.id.orders_title_timer_plan_btn, R.id.orders_search_btn };// 监听事件Id集合

	protected Button leftBtn, rightBtn;
	/** fragment **/
	protected BaseFragment ordersFragment, ordersTimerFragment, newFragment;

	/**
	 * -1 marks a missing "mode" extra; the value is passed on to every tab fragment and to the
	 * search screen.
	 */
	protected int mode;
	protected boolean editSchedule = false; // 是否为编辑日程
	protected long scheduleTimer = -1; // 如果有传入此数据,代表此列表是根据时间获取

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.act_orders_list);
		init();
		// finish() only marks the activity as closing and does not end onCreate, so without this
		// return the fragments would still be built for a bad launch.
		if (isFinishing()) { // 参数错误时界面已关闭
			return;
		}
		initOther();
		initDefFragment();
	}

	private void init() {
		Intent intent = getIntent();
		// "mode" has no fallback, so every launcher must pass it; scheduleTimer falls back to -1
		// and is only read by subclasses.
		mode = intent.getIntExtra("mode", -1);
		scheduleTimer = intent.getLongExtra("scheduleTimer", -1);
		if (mode == -1) {
			AppUtils.showToast("请正确使用参数!");
			finish();
			return;
		}

		editSchedule = intent.getBooleanExtra("editSchedule", false);
		leftBtn = (Button) findViewById(R.id.orders_title_orders_btn);
		rightBtn = (Button) findViewById(R.id.orders_title_timer_plan_btn);
		final int cnt = ids.length;
		for (int i = 0; i < cnt; i++) {
			findViewById(ids[i]).setOnClickListener(this);
		}
	}

	/** 初始化默认fragment **/
	protected void initDefFragment() {
		// Setting newFragment here makes the first tap on the orders tab a no-op, since onClick
		// already sees that tab as current.
		ordersFragment = new OrdersMainFragment(mode, editSchedule);

		getSupportFragmentManager().beginTransaction()
				.add(R.id.order_main_layout_rl, ordersFragment).commit();
		newFragment = ordersFragment;
		tabChange(R.id.orders_title_orders_btn);
	}

	protected void initOther() {
		findViewById(R.id.orders_search_btn).setVisibility(View.VISIBLE);
		if (!editSchedule) { // 如果不是编辑
			findViewById(R.id.title_tv).setVisibility(View.VISIBLE);
			findViewById(R.id.orders_title_choose_ll).setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		if (!ClickGuard.isClickAllowed()) {
			return;
		}

		int id = v.getId();
		switch (id) {
		case R.id.back_iv:
			finish();
			break;
		case R.id.orders_title_orders_btn:
		case R.id.orders_title_timer_plan_btn:
			FragmentTransaction ft = getSupportFragmentManager()
					.beginTransaction();
			// When the clicked tab is already showing, canChange stays false, nothing is committed
			// and the buttons keep their colors.
			boolean canChange = false;// 是否可以转化视图
			if (id == R.id.orders_title_orders_btn) {
				if (!(newFragment instanceof OrdersMainFragment)) {
					canChange = true;
					// Each tab's fragment is created lazily on its first visit; after that it is
					// only shown or hidden, so its state survives tab switches.
					if (ordersFragment == null) {
						ordersFragment = new OrdersMainFragment(mode,
								editSchedule);
						ft.add(R.id.order_main_layout_rl, ordersFragment);
					} else {
						ft.show(ordersFragment);
					}
					// The new fragment and the hidden old one are applied in one commit, so both
					// changes happen together.
					ft.hide(newFragment).commit();
					newFragment = ordersFragment;
				}
			} else {
				if (!(newFragment instanceof OrdersTimerMainFragment)) {
					canChange = true;
					if (ordersTimerFragment == null) {
						ordersTimerFragment = new OrdersTimerMainFragment(
								mode, editSchedule);
						ft.add(R.id.order_main_layout_rl,
								ordersTimerFragment);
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
			break;
		case R.id.orders_search_btn:// 搜索按钮
			Intent intent = new Intent(this,
					DoctorOrdersSearchActivity.class);
			// DoctorOrdersSearchActivity reads these same two extra keys.
			intent.putExtra("mode", mode);
			intent.putExtra("editSchedule", editSchedule);
			startActivity(intent);
			break;
		}
	}

	/** 转换按钮 **/
	protected synchronized void tabChange(int id) {
		if (id == R.id.orders_title_orders_btn) {
			leftBtn.setTextColor(AppUtils.getColor(R.color._FFFFFF));
			leftBtn.setBackgroundResource(R.drawable.btn_left_select_corner);
			rightBtn.setBackgroundResource(R.drawable.btn_right_unselect_corner);
			rightBtn.setTextColor(AppUtils.getColor(R.color._0ec5ba));
		} else {
			leftBtn.setTextColor(AppUtils.getColor(R.color._0ec5ba));
			leftBtn.setBackgroundResource(R.drawable.btn_left_unselect_corner);
			rightBtn.setBackgroundResource(R.drawable.btn_right_select_corner);
			rightBtn.setTextColor(AppUtils.getColor(R.color._FFFFFF));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		OrdersApi.clear();
	}

}
