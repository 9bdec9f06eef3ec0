/*
 * Settings screen for the gesture lock, with switches driven by AppConfig.isPaused and
 * AppConfig.isUploading and an entry that opens GesturePwdActivity to set or change the pattern.
 * Turning the main switch off while a pattern is stored needs verification first, so the click
 * launches GesturePwdActivity in mode 4 and the change is finished in onActivityResult. Request
 * codes match the mode passed (1 or 2), with 3 used for verification, so onActivityResult can tell
 * the flows apart; only result code 102 is acted on. forceClose resets the switch and, when asked,
 * logs the account out and opens the login screen.
 */
package com.dorvavan.common.module.activity.ghpwd;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvavan.common.module.activity.UeGPBaseActivity;
import com.dorvavan.dorvavan.login.LoginNewActivity;

import unnamed.AccountCleaner;
import unnamed.AccountHistory;
import unnamed.ApiRequests2;
import unnamed.AppConfig;
import unnamed.AppResourceIds;
import unnamed.AppUtils;
import unnamed.ClickGuard;
import unnamed.LoginCallback;
import unnamed.LoginChecker;
import unnamed.RequestHelper;
import unnamed.ResultCallback;
import unnamed.UserSession;
import unnamed.ValidateUtils;

public class GesturePwdSetActivity extends UeGPBaseActivity {

    private ImageView openIv;
    private View oLayout;
    private ImageView showLineIv;
    private TextView amTextTv;
    /**
     * Views that share clickListener; init attaches the listener to each of them in turn.
     */
    private int[] ids = new int[]{AppResourceIds.Id.back_iv, AppResourceIds.Id.hpwd_open_or_close_iv,  AppResourceIds.Id.hpwd_show_line_iv, AppResourceIds.Id.hpwd_add_or_modify_lr};
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResourceIds.Layout.act_gesture_pwd_set);
        init();
    }

    private void init(){
        openIv = (ImageView)findViewById(AppResourceIds.Id.hpwd_open_or_close_iv);
        showLineIv = (ImageView)findViewById(AppResourceIds.Id.hpwd_show_line_iv);
        // The tag mirrors the show-line switch; it starts as true here and is rewritten on each
        // toggle.
        showLineIv.setTag(true);
        amTextTv = (TextView)findViewById(AppResourceIds.Id.hpwd_add_or_modify_tv);
        oLayout = findViewById(AppResourceIds.Id.hpwd_other_layout_ll);
        for(int index = 0; index < ids.length; index++){
            findViewById(ids[index]).setOnClickListener(clickListener);
        }
        // An empty AppConfig.nickname means no pattern is stored, which sets the label text here
        // and, on click, chooses mode 1 rather than 2.
        if(ValidateUtils.isEmpty(AppConfig.nickname)){
            amTextTv.setText("设置手势密码");
        }
        else {
            amTextTv.setText("修改手势密码");
        }
        // The switch image and the visibility of the other options both follow AppConfig.isPaused.
        if (AppConfig.isPaused) {
            openIv.setImageResource(AppResourceIds.Drawable.btn_switchon);
            oLayout.setVisibility(View.VISIBLE);
        } else {
            openIv.setImageResource(AppResourceIds.Drawable.btn_switchoff);
            oLayout.setVisibility(View.GONE);
        }
        if(AppConfig.isUploading){
            showLineIv.setImageResource(AppResourceIds.Drawable.btn_switchon);
        }
        else {
            showLineIv.setImageResource(AppResourceIds.Drawable.btn_switchoff);
        }

    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if(ClickGuard.isClickAllowed()){
                int id = v.getId();
                if(id == AppResourceIds.Id.back_iv) {
                    finish();
                }
                else if(id == AppResourceIds.Id.hpwd_open_or_close_iv){
                    // Each toggle first needs a network connection and then a logged-in user,
                    // checked in that order before any state changes.
                    if(!AppUtils.isNetworkConnected()){
                        AppUtils.showToast(AppResourceIds.Strings.str_failed_network);
                        return;
                    }
                    if(!LoginChecker.checkLogin(GesturePwdSetActivity.this)) {
                        return;
                    }
                    // With the switch on and a pattern stored, turning it off goes through
                    // verification (mode 4, request 3), which is finished in onActivityResult.
                    if(AppConfig.isPaused && !ValidateUtils.isEmpty(AppConfig.nickname)) {
                        Intent intent = new Intent(GesturePwdSetActivity.this, GesturePwdActivity.class);
                        intent.putExtra("mode", 4);
                        startActivityForResult(intent, 3);
                    }
                    else {
                        // Otherwise the state flips locally at once: code 1 is sent when turning
                        // off and 0 when turning on. The response is ignored, so the view keeps
                        // the new state even if the request fails.
                        int code = 1;
                        if(AppConfig.isPaused){
                            code = 1;
                            AppConfig.isPaused = false;
                            forceClose(false);
                        }
                        else {
                            code = 0;
                            openIv.setImageResource(AppResourceIds.Drawable.btn_switchon);
                            oLayout.setVisibility(View.VISIBLE);
                            AppConfig.isPaused = true;
                        }
                        RequestHelper.submitRequest(GesturePwdSetActivity.this, code, "", new ResultCallback() {
                            @Override
                            public void onResult(Object... result) {

                            }
                        });
                    }
                }
                else if(id == AppResourceIds.Id.hpwd_show_line_iv){
                    if(!AppUtils.isNetworkConnected()){
                        AppUtils.showToast(AppResourceIds.Strings.str_failed_network);
                        return;
                    }
                    if(!LoginChecker.checkLogin(GesturePwdSetActivity.this)) {
                        return;
                    }
                    if(AppConfig.isUploading) {
                        showLineIv.setImageResource(AppResourceIds.Drawable.btn_switchoff);
                        showLineIv.setTag(false);
                    }
                    else {
                        showLineIv.setImageResource(AppResourceIds.Drawable.btn_switchon);
                        showLineIv.setTag(true);
                    }
                    // The flag flips after the image update. setGestureMarkFlag then sends the new
                    // value as 1 or 0, but only when a pattern is stored.
                    AppConfig.isUploading = !AppConfig.isUploading;
                    setGestureMarkFlag();
                }
                else if(id == AppResourceIds.Id.hpwd_add_or_modify_lr){
                    if(!AppUtils.isNetworkConnected()){
                        AppUtils.showToast(AppResourceIds.Strings.str_failed_network);
                        return;
                    }
                    if(!LoginChecker.checkLogin(GesturePwdSetActivity.this)) {
                        return;
                    }
                    Intent intent = new Intent(GesturePwdSetActivity.this, GesturePwdActivity.class);
                    int code = 1;
                    // Mode 2 when a pattern exists, otherwise 1, and the same number is used as
                    // the request code.
                    if(!ValidateUtils.isEmpty(AppConfig.nickname)) {
                        code = 2;
                    }
                    intent.putExtra("mode", code);
                    startActivityForResult(intent, code);
                }
            }
        }
    };

    private void setGestureMarkFlag() {
        if(!ValidateUtils.isEmpty(AppConfig.nickname)) {
            ApiRequests2.setGestureMarkFlag(this, AppConfig.isUploading ? 1 : 0, new LoginCallback(this));
        }
    }

    /**
     * When isSetView is true, it clears stored account data, the token at AppConfig.selectedIndex
     * and the login session, then opens LoginNewActivity with its flags. In every case the switch
     * shows off and the other options are hidden.
     */
    public void forceClose(boolean isSetView){
        if(isSetView){
            amTextTv.setText("设置手势密码");
            AccountCleaner.clean();
            AccountHistory.clearToken(AppConfig.selectedIndex);
            UserSession.clearLoginUser();
            Intent intent = new Intent(this, LoginNewActivity.class);
            intent.putExtra("sessionOut", true);
            intent.putExtra("noBack", true);
            intent.putExtra("isMainView", true);
            startActivity(intent);
        }
        openIv.setImageResource(AppResourceIds.Drawable.btn_switchoff);
        oLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == 102) {
            boolean isForceClose = false;
            // A null data Intent, such as the one postSuccess returns, counts as no forced close.
            if(data == null){
                isForceClose = false;
            }
            else {
                isForceClose = data.getBooleanExtra("isForceClose", false);
            }
            // Once a first pattern is saved, the label changes to the same text init uses when a
            // pattern exists.
            if(requestCode == 1) {
                amTextTv.setText("修改手势密码");
            }
            else if(requestCode == 2){
                // Running out of attempts in mode 2 logs the account out.
                if(isForceClose){
                    forceClose(isForceClose);
                }
            }
            else if(requestCode == 3) {
                // Whether verification passed or the attempts ran out, the switch ends up off.
                // Only on a normal pass is code 1 sent, and its success finishes any open
                // GesturePwdActivity. forceClose then updates the view and logs out only in the
                // forced case.
                AppConfig.isPaused = false;
                if(!isForceClose) {
                    RequestHelper.submitRequest(GesturePwdSetActivity.this, 1, "", new ResultCallback() {
                        @Override
                        public void onResult(Object... result) {
                            int code = (Integer) result[0];
                            if (code == 0) {
                                AppConfig.isPaused = false;
                                AppUtils.finishActivities(GesturePwdActivity.class);
                            }
                        }
                    });
                }
                forceClose(isForceClose);
            }
        }
    }
}
