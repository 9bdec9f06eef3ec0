/*
 * Hosts two order-list children in one container and switches between them when one of two tab
 * layouts is tapped, restyling the tabs to mark the active one. newFragment tracks the child
 * currently shown. The un-timer child is created and added on the first onCreateView; the timer
 * child is created on its first tap. After that, switches use show and hide rather than replace,
 * so each child keeps its state. Both children receive mode and editSchedule unchanged.
 */
package com.dorvavan.market.fragment.orders;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvavan.common.fragment.BaseFragment;
import com.dorvavan.market.R;

import unnamed.AppUtils;
import unnamed.ClickGuard;

public class OrdersTimerMainFragment extends BaseFragment {
	private int mode;
	/**
	 * Index 0 is the un-timer tab and index 1 the timer tab; onCreateView's highlight choice
	 * relies on this order.
	 */
	private int[] ids = new int[] { R.id.orders_condition_un_timer_plan_ll,
			R.id.orders_condition_timer_plan_ll };
	private BaseFragment unTimePlanFragment;
	private BaseFragment timePlanFragment;
	/**
	 * Stays null until the first onCreateView, and that null check is what decides whether the
	 * default child gets added.
	 */
	private BaseFragment newFragment;
	private boolean editSchedule = false;

	public OrdersTimerMainFragment() {
	}

	public OrdersTimerMainFragment(int mode, boolean editSchedule) {
		this.mode = mode;
		this.editSchedule = editSchedule;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		root = inflater.inflate(R.layout.fram_orders_time_plan, null);

		// Only the call that finds newFragment still null adds the default child; later view
		// recreations reuse the fragments already created.
		if (newFragment == null) {
			unTimePlanFragment = new OrdersUnTimerPlanFragment(mode, editSchedule);
			newFragment = unTimePlanFragment;
			getChildFragmentManager().beginTransaction()
					.add(R.id.orders_time_plan_main_layout_rl, unTimePlanFragment).commit();
		}

		// Highlight the tab that matches the child fragment currently shown.
		conditionControl(newFragment == timePlanFragment ? ids[1] : ids[0]);
		for (int i = 0; i < ids.length; i++) {
			root.findViewById(ids[i]).setOnClickListener(clickListener);
		}
		return root;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Only the shown child gets the hidden state; the other child was already hidden by the
		// tab transaction.
		newFragment.onHiddenChanged(hidden);
	}

	private android.view.View.OnClickListener clickListener = new android.view.View.OnClickListener() {

		@Override
		public void onClick(View v) {
			boolean isClick = false;
			// A tap that ClickGuard rejects changes neither the shown child nor the tab styling.
			if (ClickGuard.isClickAllowed()) {
				int id = v.getId();
				switch (id) {
				case R.id.orders_condition_un_timer_plan_ll:
					// Tapping the tab that is already active matches here, leaves isClick false
					// and skips both the transaction and the restyle.
					if (!newFragment.getClass().getName()
							.equals(OrdersUnTimerPlanFragment.class.getName())) {
						FragmentTransaction ft = getChildFragmentManager()
								.beginTransaction();
						if (unTimePlanFragment == null) {
							unTimePlanFragment = new OrdersUnTimerPlanFragment(
									mode, editSchedule);
							ft.add(R.id.orders_time_plan_main_layout_rl,
									unTimePlanFragment);
						} else {
							ft.show(unTimePlanFragment);
						}
						// The previous child is hidden in the same transaction as the add or show,
						// so exactly one child is visible after the commit.
						ft.hide(newFragment).commit();
						// The next tap compares against this child, so this must follow every
						// switch.
						newFragment = unTimePlanFragment;
						isClick = true;
					}

					break;
				case R.id.orders_condition_timer_plan_ll:
					if (!newFragment.getClass().getName()
							.equals(OrdersTimerPlanFragment.class.getName())) {
						FragmentTransaction ft = getChildFragmentManager()
								.beginTransaction();
						if (timePlanFragment == null) {
							timePlanFragment = new OrdersTimerPlanFragment(
									mode, editSchedule);
							ft.add(R.id.orders_time_plan_main_layout_rl,
									timePlanFragment);
						} else {
							ft.show(timePlanFragment);
						}
						ft.hide(newFragment).commit();
						newFragment = timePlanFragment;
						isClick = true;
					}
					break;
				default:
					isClick = true;
					break;
				}
				if (isClick) {
					conditionControl(id);
				}
			}
		}
	};

	/**
	 * Styles each tab from selectId: the match gets colour _0ec5ba, a transparent background and a
	 * visible second child; every other tab gets _a8a8a8, btn_backgrund and a gone second child.
	 * For example, selectId ids[1] highlights the timer tab and dims the un-timer tab.
	 */
	private void conditionControl(int selectId) {
		int color, labelIndex, bg, visible;
		for (int j = 0; j < ids.length; j++) {
			int tabId = ids[j];
			if (selectId == tabId) {
				color = R.color._0ec5ba;
				labelIndex = 0;
				bg = R.color.transparent;
				visible = View.VISIBLE;
			} else {
				color = R.color._a8a8a8;
				bg = R.drawable.btn_backgrund;
				labelIndex = 0;
				visible = View.GONE;
			}
			LinearLayout view = (LinearLayout) root.findViewById(tabId);
			view.setBackgroundResource(bg);
			View child = view.getChildAt(0);
			// The label is the tab's first child, or that child's own first child when it is a
			// RelativeLayout.
			if (child instanceof RelativeLayout) {
				TextView textView = (TextView) ((RelativeLayout) child)
						.getChildAt(labelIndex);
				textView.setTextColor(AppUtils.getColor(color));
			} else {
				TextView textView = (TextView) child;

				textView.setTextColor(AppUtils.getColor(color));
			}
			view.getChildAt(1).setVisibility(visible);
		}
	}
}
