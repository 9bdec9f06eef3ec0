/*
 * Hosts four order-list tabs and swaps them inside orders_main_item_layout_rl through the
 * activity's support FragmentManager. The non-payment list is created and added in onCreateView.
 * The others are created on their first tap and after that only shown or hidden, so each keeps the
 * rows it has loaded. newFragment points at the visible child, and conditionControl restyles the
 * tab bar after each switch. mode is passed to every child, editSchedule only to the unfinished
 * list.
 */
package com.dorvavan.market.fragment.orders;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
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

/**
 * 我的订单
 */
public class OrdersMainFragment extends BaseFragment {
  /**
   * Tab containers in display order; ids[0] is selected when the view is created, and the click
   * listener treats any id other than the first three as the cancelled tab.
   */
  private int[] ids = {R.id.orders_condition_start_ll, R.id.orders_condition_unfinish_ll,
      R.id.orders_condition_done_ll, R.id.orders_condition_cancle_ll};
  private BaseFragment non_paymentFragment, unfinishFragment, finishFragment, cancelFragment;
  /**
   * The child now shown; each switch hides it, and onHiddenChanged forwards to it.
   */
  private BaseFragment newFragment;

  private int mode;
  private boolean editSchedule = false;

  /**
   * Leaves mode at 0 and editSchedule false.
   */
  public OrdersMainFragment() {
  }

  public OrdersMainFragment(int mode, boolean editSchedule) {
    this.mode = mode;
    this.editSchedule = editSchedule;
  }

  @Nullable @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    root = inflater.inflate(R.layout.fram_orders_main, null);
    non_paymentFragment = new OrdersNonPaymentListFragment(mode);

    getActivity().getSupportFragmentManager()
        .beginTransaction()
        .add(R.id.orders_main_item_layout_rl, non_paymentFragment)
        .commit();
    newFragment = non_paymentFragment;
    // Highlights the first tab to match the child just added.
    conditionControl(ids[0]);
    for (int i = 0; i < ids.length; i++) {
      root.findViewById(ids[i]).setOnClickListener(clickListener);
    }
    return root;
  }

  @Override public void onHiddenChanged(boolean hidden) {
    super.onHiddenChanged(hidden);
    // Forwarding lets the visible list rebuild from its cache when this whole screen is shown
    // again; hidden siblings are not notified.
    newFragment.onHiddenChanged(hidden);
  }

  private View.OnClickListener clickListener = new View.OnClickListener() {
    @Override public void onClick(View v) {
      if (ClickGuard.isClickAllowed()) {
        boolean set = false;
        int id = v.getId();

        FragmentManager supportFragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = supportFragmentManager.beginTransaction();
        /** 未支付 */
        if (id == R.id.orders_condition_start_ll) {
          // Tapping the tab already shown does nothing, and set stays false, so the tab bar is not
          // restyled.
          if (!(newFragment instanceof OrdersNonPaymentListFragment)) {
            if (non_paymentFragment == null) {
              non_paymentFragment = new OrdersNonPaymentListFragment(mode);
              ft.add(R.id.orders_main_item_layout_rl, non_paymentFragment);
            } else {
              ft.show(non_paymentFragment);
            }
            // One transaction adds or shows the new child and hides the old one, so a single list
            // is visible after commit.
            ft.hide(newFragment).commit();
            newFragment = non_paymentFragment;
            set = true;
          }
          /** 未完成 */
        } else if (id == R.id.orders_condition_unfinish_ll) {
          if (!(newFragment instanceof OrdersUnfinishListFragment)) {
            if (unfinishFragment == null) {
              unfinishFragment = new OrdersUnfinishListFragment(mode, editSchedule);
              ft.add(R.id.orders_main_item_layout_rl, unfinishFragment);
            } else {
              ft.show(unfinishFragment);
            }
            ft.hide(newFragment).commit();
            newFragment = unfinishFragment;
            set = true;
          }
          /** 已完成 */
        } else if (id == R.id.orders_condition_done_ll) {
          if (!(newFragment instanceof OrdersFinishListFragment)) {
            if (finishFragment == null) {
              finishFragment = new OrdersFinishListFragment(mode);
              ft.add(R.id.orders_main_item_layout_rl, finishFragment);
            } else {
              ft.show(finishFragment);
            }
            ft.hide(newFragment).commit();
            newFragment = finishFragment;
            set = true;
          }
          /** 已关闭 */
        } else {
          // Reached by the fourth id, the cancelled tab, since only the ids array gets this
          // listener.
          if (!(newFragment instanceof OrdersCancelListFragment)) {
            if (cancelFragment == null) {
              cancelFragment = new OrdersCancelListFragment(mode);
              ft.add(R.id.orders_main_item_layout_rl, cancelFragment);
            } else {
              ft.show(cancelFragment);
            }
            ft.hide(newFragment).commit();
            newFragment = cancelFragment;
            set = true;
          }
        }
        if (set) {
          conditionControl(id);
        }
      }
    }
  };

  /**
   * The selected tab gets color _0ec5ba, a transparent background and a visible second child; the
   * others get _a8a8a8, btn_backgrund and a hidden second child. Each container needs at least two
   * children.
   */
  private void conditionControl(int selectId) {
    int size = ids.length;
    int color, visibility, background;
    for (int i = 0; i < size; i++) {
      if (selectId == ids[i]) {
        color = R.color._0ec5ba;
        visibility = View.VISIBLE;
        background = R.color.transparent;
      } else {
        color = R.color._a8a8a8;
        visibility = View.GONE;
        background = R.drawable.btn_backgrund;
      }

      LinearLayout ll = (LinearLayout) root.findViewById(ids[i]);
      ll.setBackgroundResource(background);
      // The label is either the first child itself or the first child inside a RelativeLayout
      // wrapper.
      View view = ll.getChildAt(0);
      if (view instanceof RelativeLayout) {
        TextView textView = (TextView) ((RelativeLayout) view).getChildAt(0);
        textView.setTextColor(AppUtils.getColor(color));
      } else {
        TextView textView = (TextView) view;
        textView.setTextColor(AppUtils.getColor(color));
      }
      ll.getChildAt(1).setVisibility(visibility);
    }
  }
}
