/*
 * Shows the posts of one user, whose id arrives as the "creator" Intent extra, by adding an
 * AttentionFindFragment(-1) limited to that creator through setCreator. The title reads "我的动态"
 * when the creator equals AppConfig.selectedIndex and otherwise uses the "title" extra.
 */
package com.dorvavan.common.module.activity.news;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dorvavan.common.module.activity.UeGPBaseActivity;
import com.dorvavan.common.module.fragment.AttentionFindFragment;

import unnamed.AppConfig;
import unnamed.AppResourceIds;
import unnamed.AppUtils;

public class UserFindListActivity extends UeGPBaseActivity {

    private TextView titleTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResourceIds.Layout.act_common_title_empty);
        init();
    }

    private void init() {
        findViewById(AppResourceIds.Id.back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleTv = (TextView) findViewById(AppResourceIds.Id.title_tv);
        Intent intent = getIntent();
        int creator = intent.getIntExtra("creator", -1);
        // A missing extra defaults to -1, so any id below 1 counts as an unknown user: a toast is
        // shown, no fragment is added and the activity closes.
        if (creator < 1) {
            AppUtils.showToast("抱歉,该用户不存在");
            finish();
        } else {
            final String title = intent.getStringExtra("title");
            titleTv.setText(creator == AppConfig.selectedIndex ? "我的动态" : title);
            AttentionFindFragment fragment = new AttentionFindFragment(-1);
            fragment.setCreator(creator);
            getSupportFragmentManager().beginTransaction().add(AppResourceIds.Id.v_empty_layout_rl, fragment).commit();
        }
    }

}
