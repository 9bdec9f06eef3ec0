/*
 * Hosts two feed tabs in find_main_fl, an attention feed (AttentionFindFragment with 1) and an all
 * feed (ALLFindFragment with -1). Tabs switch by hiding and showing fragments instead of replacing
 * them, so each keeps its state. newFragment tracks the visible one, and tabChange restyles the
 * two segment buttons to match. On start, fragments restored by tag are reused and only missing
 * ones are created.
 */
package com.dorvavan.common.module.activity.news;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;

import com.dorvavan.common.fragment.BaseFragment;
import com.dorvavan.common.module.activity.UeGPBaseActivity;
import com.dorvavan.common.module.fragment.ALLFindFragment;
import com.dorvavan.common.module.fragment.AttentionFindFragment;

import unnamed.AppResourceIds;
import unnamed.AppUtils;
import unnamed.LoginChecker;

public class UeFindListActivity extends UeGPBaseActivity {

    private Button leftBtn;
    private Button rightBtn;
    private BaseFragment newFragment;
    private AttentionFindFragment attentionFindFragment;
    private ALLFindFragment allFindFragment;
    private static final String TAG_ATTENTION = "find_attention";
    private static final String TAG_ALL = "find_all";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResourceIds.Layout.act_find_layout);
        init();
    }

    private void init() {
        leftBtn = (Button) findViewById(AppResourceIds.Id.find_attention_share_btn);
        rightBtn = (Button) findViewById(AppResourceIds.Id.find_all_share_btn);
        for (int i = 0; i < ids.length; i++) {
            findViewById(ids[i]).setOnClickListener(onViewClickListener);
        }
        // After recreation the FragmentManager has already restored the tagged fragments, so
        // lookup by tag reuses them instead of adding duplicates, and whichever is not hidden
        // becomes current; with none, logged-in users start on attention and others on all.
        attentionFindFragment = (AttentionFindFragment) getSupportFragmentManager().findFragmentByTag(TAG_ATTENTION);
        allFindFragment = (ALLFindFragment) getSupportFragmentManager().findFragmentByTag(TAG_ALL);
        if (attentionFindFragment != null && !attentionFindFragment.isHidden()) {
            newFragment = attentionFindFragment;
        } else if (allFindFragment != null && !allFindFragment.isHidden()) {
            newFragment = allFindFragment;
        } else if (LoginChecker.isLoggedIn()) {
            attentionFindFragment = new AttentionFindFragment(1);
            getSupportFragmentManager().beginTransaction().add(AppResourceIds.Id.find_main_fl, attentionFindFragment, TAG_ATTENTION).commit();
            newFragment = attentionFindFragment;
        } else {
            allFindFragment = new ALLFindFragment(-1);
            getSupportFragmentManager().beginTransaction().add(AppResourceIds.Id.find_main_fl, allFindFragment, TAG_ALL).commit();
            newFragment = allFindFragment;
        }
        tabChange(newFragment);
    }

    /**
     * Field initializers run during construction, before onCreate, so this array is filled when
     * init reads it even though it is declared below.
     */
    private int[] ids = new int[]{AppResourceIds.Id.back_iv, AppResourceIds.Id.right_tv, AppResourceIds.Id.find_attention_share_btn, AppResourceIds.Id.find_all_share_btn};
    private View.OnClickListener onViewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == AppResourceIds.Id.back_iv) {
                finish();
            } else if (id == AppResourceIds.Id.right_tv) {
            } else if (id == AppResourceIds.Id.find_attention_share_btn) {
                // The attention tab needs a login; the click is dropped when checkLogin reports
                // false.
                if (!LoginChecker.checkLogin(UeFindListActivity.this)) return;
                // Tapping the tab that is already shown does nothing.
                if (newFragment.getClass().getName().equals(AttentionFindFragment.class.getName()))
                    return;
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                // Each tab fragment is created lazily on its first visit and added with its tag so
                // later lookups find it; after that it is only shown.
                if (attentionFindFragment == null) {
                    attentionFindFragment = new AttentionFindFragment(1);
                    transaction.add(AppResourceIds.Id.find_main_fl, attentionFindFragment, TAG_ATTENTION);
                } else {
                    transaction.show(attentionFindFragment);
                }
                // Hiding the old fragment in the same transaction keeps exactly one tab visible
                // after commit.
                transaction.hide(newFragment).commit();
                newFragment = attentionFindFragment;
                tabChange(newFragment);
            } else if (id == AppResourceIds.Id.find_all_share_btn) {
                // Same no-op guard as above, here by instanceof.
                if (newFragment instanceof ALLFindFragment) return;
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                if (allFindFragment == null) {
                    allFindFragment = new ALLFindFragment(-1);
                    transaction.add(AppResourceIds.Id.find_main_fl, allFindFragment, TAG_ALL);
                } else {
                    transaction.show(allFindFragment);
                }
                transaction.hide(newFragment).commit();
                newFragment = allFindFragment;
                tabChange(newFragment);
            }
        }
    };

    /**
     * Selected tab gets the filled background and white text, the other the outline background and
     * colored text.
     */
    private synchronized void tabChange(BaseFragment newFragment) {
        if (newFragment instanceof ALLFindFragment) {
            if (!LoginChecker.isLoggedIn()) {
                // Logged out, the attention label uses a color parsed from this string instead of
                // the resource color.
                leftBtn.setTextColor(AppUtils.parseColor("660ec5ba"));
            } else {
                leftBtn.setTextColor(AppUtils.getColor(AppResourceIds.Color._0ec5ba));
            }
            leftBtn.setBackgroundResource(AppResourceIds.Drawable.btn_left_unselect_corner);
            rightBtn.setBackgroundResource(AppResourceIds.Drawable.btn_right_select_corner);
            rightBtn.setTextColor(AppUtils.getColor(AppResourceIds.Color._FFFFFF));
        } else {
            // If login is not confirmed the method returns before restyling, so both buttons keep
            // their previous look.
            if (!LoginChecker.checkLogin(this)) return;
            leftBtn.setTextColor(AppUtils.getColor(AppResourceIds.Color._FFFFFF));
            leftBtn.setBackgroundResource(AppResourceIds.Drawable.btn_left_select_corner);
            rightBtn.setBackgroundResource(AppResourceIds.Drawable.btn_right_unselect_corner);
            rightBtn.setTextColor(AppUtils.getColor(AppResourceIds.Color._0ec5ba));
        }
    }
}
