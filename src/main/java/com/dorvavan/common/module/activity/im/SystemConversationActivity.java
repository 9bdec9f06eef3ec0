/*
 * Hosts one system-message fragment chosen by the targetId intent extra, under a matching title.
 * targetId 5, 6 and 7 each map to their own fragment type and title. Any other value gets the
 * general fragment, which is given the targetId, under the default title. On recreation, the
 * fragment already in the container is reused when it has the needed type. The protected factory
 * methods let subclasses supply different fragments.
 */
package com.dorvavan.common.module.activity.im;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.dorvavan.common.module.activity.UeGPBaseActivity;
import com.dorvavan.common.module.fragment.im.SystemMsgDynamicFragment;
import com.dorvavan.common.module.fragment.im.SystemMsgNewsFragment;
import com.dorvavan.common.module.fragment.im.SystemMsgNormalFragment;
import com.dorvavan.common.module.fragment.im.SystemMsgRecordRemindFragment;

import unnamed.AppResourceIds;
import unnamed.ClickGuard;

public class SystemConversationActivity extends UeGPBaseActivity {
    protected SystemMsgDynamicFragment dynamicFragment;
    protected SystemMsgNewsFragment newsFragment;
    protected SystemMsgNormalFragment normalFragment;
    protected SystemMsgRecordRemindFragment remindFragment;
    protected String targetId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResourceIds.Layout.act_common_title_empty);
        this.targetId = getIntent().getStringExtra("targetId");
        TextView title = (TextView) findViewById(AppResourceIds.Id.title_tv);
        String titleStr = "系统消息";
        // The container is only checked when recreating from saved state. On a fresh start
        // restored is null, so the new fragment is always added.
        Fragment restored = savedInstanceState == null ? null : getSupportFragmentManager().findFragmentById(AppResourceIds.Id.v_empty_layout_rl);
        Fragment shown;
        // targetId must be non-null, and it is compared as a string.
        if (this.targetId.equals("5")) {
            titleStr = "编辑精选";
            this.newsFragment = restored instanceof SystemMsgNewsFragment ? (SystemMsgNewsFragment) restored : getSystemMsgNewsFragment();
            shown = this.newsFragment;
        } else if (this.targetId.equals("6")) {
            titleStr = "关注动态";
            this.dynamicFragment = restored instanceof SystemMsgDynamicFragment ? (SystemMsgDynamicFragment) restored : getSystemMsgDynamicFragment();
            shown = this.dynamicFragment;
        } else if (this.targetId.equals("7")) {
            titleStr = "病历动态";
            this.remindFragment = restored instanceof SystemMsgRecordRemindFragment ? (SystemMsgRecordRemindFragment) restored : getSystemMsgRecordRemindFragment();
            shown = this.remindFragment;
        } else {
            this.normalFragment = restored instanceof SystemMsgNormalFragment ? (SystemMsgNormalFragment) restored : getSystemMsgNormalFragment();
            shown = this.normalFragment;
        }
        // A fragment restored from saved state is reused rather than added again.
        if (shown != restored) {
            getSupportFragmentManager().beginTransaction().add(AppResourceIds.Id.v_empty_layout_rl, shown).commit();
        }
        title.setText(titleStr);
        findViewById(AppResourceIds.Id.back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickGuard.isClickAllowed()) {
                    SystemConversationActivity.this.finish();
                }
            }
        });
    }

    /**
     * These factories are called only when no restored fragment of the matching type exists; a
     * subclass can return its own subtype.
     */
    protected SystemMsgNewsFragment getSystemMsgNewsFragment() {
        return new SystemMsgNewsFragment();
    }

    protected SystemMsgDynamicFragment getSystemMsgDynamicFragment() {
        return new SystemMsgDynamicFragment();
    }

    /**
     * The general fragment is the only one built with targetId, so it must be created after
     * onCreate has read targetId.
     */
    protected SystemMsgNormalFragment getSystemMsgNormalFragment() {
        return new SystemMsgNormalFragment(this.targetId);
    }

    protected SystemMsgRecordRemindFragment getSystemMsgRecordRemindFragment() {
        return new SystemMsgRecordRemindFragment();
    }
}
