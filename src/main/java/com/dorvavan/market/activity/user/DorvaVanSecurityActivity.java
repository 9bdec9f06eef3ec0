/*
 * Shows the security-settings screen and routes its taps. The back icon closes the screen, one row
 * opens ModifyPwdActivity and the other opens GesturePwdSetActivity. onCreate sets the layout and
 * then attaches the one shared listener to each id in ids.
 */
package com.dorvavan.market.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dorvavan.common.module.activity.ghpwd.GesturePwdSetActivity;
import com.dorvavan.market.R;
import com.dorvavan.market.activity.DorvaVanBaseActivity;

import unnamed.ClickGuard;

/**
 * 云医安全设置
 */
public class DorvaVanSecurityActivity extends DorvaVanBaseActivity {
    /**
     * Each id must exist in act_dorvavan_security, because every one gets the shared listener in
     * onCreate.
     */
    private int[] ids = new int[]{R.id.back_iv,
            R.id.ss_pwd_layout_rl,
            R.id.ss_hand_layout_rl};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_dorvavan_security);

        for (int i = 0; i < ids.length; i++) {
            findViewById(ids[i]).setOnClickListener(onClickListener);
        }

    }

    /**
     * This field is initialized when the activity is constructed, so it is already non-null when
     * onCreate hands it to each view.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Taps that ClickGuard refuses are dropped before the switch, so none of the branches
            // run for them.
            if(!ClickGuard.isClickAllowed()){
                return;
            }
            // The view id picks the action; an id outside the three cases does nothing.
            switch (v.getId()) {
                // 返回键
                case R.id.back_iv:
                    finish();
                    break;

                //修改密码
                case R.id.ss_pwd_layout_rl:
                    Intent pwdIntent = new Intent(DorvaVanSecurityActivity.this, ModifyPwdActivity.class);
                    startActivity(pwdIntent);
                    break;

                //手势密码设置
                case R.id.ss_hand_layout_rl:
                    Intent gestureIntent = new Intent(DorvaVanSecurityActivity.this, GesturePwdSetActivity.class);
                    startActivity(gestureIntent);
                    break;

            }
        }
    };
}
