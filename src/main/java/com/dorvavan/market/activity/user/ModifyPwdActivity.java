/*
 * Lets the user change the password after requesting a verification code. Tapping send code calls
 * requestForgetPwdCode. A successful reply stores the returned id in codeid, shows telIv and
 * starts runnable, which counts the send button down once a second and then re-enables it. The
 * text watcher enables submit only while the new password's trimmed length passes the 6–16 check.
 * On submit, onClick re-checks codeid, the code and the length, encrypts the password and calls
 * resetPassword. telIv opens a dialog that asks for a code through sendLoginVoiceCode.
 */
package com.dorvavan.market.activity.user;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.dorvavan.common.DorvavanApp;
import com.dorvavan.market.R;
import com.dorvavan.market.activity.DorvaVanBaseActivity;

import java.io.IOException;

import org.json.JSONObject;

import unnamed.ApiRequests;
import unnamed.AppConfig;
import unnamed.AppUtils;
import unnamed.ClickGuard;
import unnamed.LoginCallback;
import unnamed.LoginChecker;
import unnamed.ValidateUtils;

/**
 * 修改密码
 */
public class ModifyPwdActivity extends DorvaVanBaseActivity {

    /**
     * subBtn starts disabled in init and is then toggled only by the password text watcher. Its
     * background drawable is switched together with the enabled state, so the look always matches
     * whether it can be tapped.
     */
    private Button subBtn;

    private Button sendBtn;

    /**
     * telIv stays hidden until a code request succeeds; tapping it opens the dialog built by
     * showConfirmDialog.
     */
    private View telIv;

    private EditText codeEt;

    private EditText addPwdEt;

    /**
     * Each id here receives the shared onClickListener in init, so every one must exist in
     * act_modify_pwd.
     */
    private int[] ids = new int[]{R.id.back_iv,
            R.id.edit_btn,
            R.id.pwd_send_code_btn,
            R.id.pwd_send_code_tel_btn};

    /**
     * codeid holds the id returned by a successful code request, and resetPassword sends it back.
     * A value of 0 means no code has been obtained yet, and submit is refused while it stays 0. A
     * reply without "id" also leaves it at 0, because optInt defaults to 0.
     */
    private int codeid= 0;

    /**
     * 获取验证码总次数
     */
    public static final int TIMES= 60;

    /**
     * 获取验证码时间间隔
     */
    public static final int TIMEINTEVAL= 1000;

    /**
     * 重新获取验证码 计时器
     */
    private int sec= TIMES;

    /**
     * 重新获取验证码 计时器
     */
    private Handler handler= new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_modify_pwd);
        init();
    }

    /**
     * init must run after setContentView, because every lookup here reads the act_modify_pwd
     * layout.
     */
    private void init()  {
        subBtn = (Button)findViewById(R.id.edit_btn);
        subBtn.setEnabled(false);
        subBtn.setBackgroundResource(R.drawable.background_disable_corner);

        sendBtn = (Button)findViewById(R.id.pwd_send_code_btn);
        telIv = findViewById(R.id.pwd_send_code_tel_btn);

        codeEt = (EditText)findViewById(R.id.pwd_code_et);

        addPwdEt = (EditText)findViewById(R.id.add_pwd_et);
        addPwdEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This runs on every edit, so the submit state always follows the current text.
                // Leading and trailing spaces do not count toward the length because of trim.
                if(ValidateUtils.isLengthBetween(s.toString().trim(), 6, 16)){
                    subBtn.setEnabled(true);
                    subBtn.setBackgroundResource(R.drawable.btn_0ec5ba_backgrund_coner);
                }else{
                    subBtn.setEnabled(false);
                    subBtn.setBackgroundResource(R.drawable.background_disable_corner);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        for (int i = 0; i < ids.length; i++) {
            findViewById(ids[i]).setOnClickListener(onClickListener);
        }
    }


    /**
     * This field is initialized at construction, before init attaches it to the views.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Taps that ClickGuard refuses are dropped before any branch runs.
            if(!ClickGuard.isClickAllowed()){
                return;
            }
            switch (v.getId()) {
                // 返回键
                case R.id.back_iv:
                    finish();
                    break;

                //修改密码提交
                case R.id.edit_btn:
                    // The network check comes before validation, so while offline only the network
                    // toast appears.
                    if(!AppUtils.isNetworkConnected()){
                        AppUtils.showToast(R.string.str_failed_network);
                        return;
                    }
                    String newPassword= addPwdEt.getText().toString().trim();
                    String code= codeEt.getText().toString().trim();
                    // Only the first failing check is reported, in this order: codeid, then the
                    // code, then the password length. For example, if no code was requested and
                    // the code field is empty, only the not-sent toast appears.
                    if(!ValidateUtils.isLengthBetween(newPassword, 6, 16) || ValidateUtils.isEmpty(code) || codeid == 0){
                        if(codeid == 0) {
                            AppUtils.showToast(R.string.str_code_is_not_send);
                        } else if(ValidateUtils.isEmpty(code)){
                            codeEt.setError(Html.fromHtml(AppUtils.getString(R.string.str_input_code_er)));
                            codeEt.requestFocus();
                            AppUtils.showKeyboard(ModifyPwdActivity.this, codeEt);
                        } else if(!ValidateUtils.isLengthBetween(newPassword, 6, 16)){
                            addPwdEt.setError(Html.fromHtml(AppUtils.getString(R.string.str_input_pwd_range_er)));
                            addPwdEt.requestFocus();
                            AppUtils.showKeyboard(ModifyPwdActivity.this, addPwdEt);
                        }
                        return;
                    }
                    // The encrypted value replaces the plain one before it is sent. An empty
                    // result stops the submit without any message.
                    newPassword= LoginChecker.encrypt(newPassword);
                    if(ValidateUtils.isEmpty(newPassword)){
                        return;
                    }
                    // The loading indicator shown here is dismissed in the onFinish override
                    // below.
                    loading.showLoading(ModifyPwdActivity.this, false);
                    // codeid is sent as a decimal string; for example, 1234 becomes "1234".
                    ApiRequests.resetPassword(ModifyPwdActivity.this, newPassword, codeid + "", code, new LoginCallback(ModifyPwdActivity.this) {
                        @Override
                        public void onSuccess(Response response, JSONObject jo) {
                            super.onSuccess(response, jo);
                            int resCode= jo.optInt("resCode");
                            // A reply with no resCode also reads as 0 and counts as success,
                            // because optInt defaults to 0.
                            if(resCode == 0) {
                                AppUtils.showToast("设置密码成功");
                                ModifyPwdActivity.this.finish();
                            }else{
                                handleStatus(resCode, jo.optString("resMsg"));
                            }
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                            if (loading != null) loading.dismiss();
                        }
                    });
                    break;

                //获取验证码
                case R.id.pwd_send_code_btn:
                    if(!AppUtils.isNetworkConnected()){
                        AppUtils.showToast(R.string.str_failed_network);
                        return;
                    }
                    // The button is disabled before the request goes out, so repeated taps cannot
                    // send a second request. Both the error branch and onFailure restore it.
                    sendBtn.setEnabled(false);
                    sendBtn.setBackgroundResource(R.drawable.background_disable_corner);
                    ApiRequests.requestForgetPwdCode(ModifyPwdActivity.this, new LoginCallback(ModifyPwdActivity.this) {
                        @Override
                        public void onSuccess(Response response, JSONObject jo) {
                            super.onSuccess(response, jo);
                            int resCode= jo.optInt("resCode");
                            if(resCode == 0) {
                                telIv.setVisibility(View.VISIBLE);
                                codeid = jo.optInt("id");
                                // The first countdown tick runs one TIMEINTEVAL after the reply.
                                handler.postDelayed(runnable, TIMEINTEVAL);
                            }else{
                                handleStatus(resCode, jo.optString("resMsg"));
                                sendBtn.setEnabled(true);
                                sendBtn.setText(R.string.str_send_code);
                                sendBtn.setBackgroundResource(R.drawable.btn_0ec5ba_backgrund_coner);
                            }
                        }

                        @Override
                        public void onFailure(Request request, IOException e) {
                            super.onFailure(request, e);
                            sendBtn.setEnabled(true);
                            sendBtn.setText(R.string.str_send_code);
                            sendBtn.setBackgroundResource(R.drawable.btn_0ec5ba_backgrund_coner);
                            AppUtils.showToast(R.string.str_send_code_er);
                        }
                    });
                    break;

                case R.id.pwd_send_code_tel_btn:
                    showConfirmDialog();
                    break;
            }
        }
    };
    /**
     * This countdown shows sec and then decrements it. With TIMES at 60, the ticks show 60 down to
     * 1. The next tick finds sec at 0, enables the button, restores its text and stops, so the
     * button unlocks about 61 seconds after the reply.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {


            try {
                // The button stays disabled on every tick except the one where sec has reached 0.
                sendBtn.setEnabled(sec == 0);
                // The tick is reposted before the branch runs. On the final tick, removeCallbacks
                // in the else branch cancels this repost, so moving that call above this line
                // would leave the countdown running.
                handler.postDelayed(this, TIMEINTEVAL);
                if (sec > 0) {
                    sendBtn.setText(Html.fromHtml(String.format(getResources().getString(R.string.str_login_send_code_success), Integer.toString(sec--))));
                } else {
                    sendBtn.setText(R.string.str_send_code);
                    sendBtn.setBackgroundResource(R.drawable.btn_0ec5ba_backgrund_coner);
                    handler.removeCallbacks(this);
                    // Resetting sec here lets the next code request start a full countdown again.
                    sec = TIMES;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    /**
     * This builds and shows the confirm dialog each time it is called. Cancel only closes the
     * dialog, while OK sends the code request.
     */
    public Dialog showConfirmDialog() {
        final Dialog mDialog = new Dialog(this, R.style.mDialog);
        mDialog.setContentView(R.layout.dialog_send_code_tel);// 自定义的dialog界面
        mDialog.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
            }
        });
        mDialog.findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a non-zero resCode is reported. The dialog is closed in onFinish, whatever
                // the result.
                ApiRequests.sendLoginVoiceCode(ModifyPwdActivity.this, "", 2, AppConfig.selectedIndex, new LoginCallback(ModifyPwdActivity.this) {
                    @Override
                    public void onSuccess(Response response, JSONObject jo) {
                        super.onSuccess(response, jo);
                        int resCode= jo.optInt("resCode");
                        if(resCode != 0) {
                            handleStatus(resCode, jo.optString("resMsg"));
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        mDialog.dismiss();
                    }
                });
            }
        });
        mDialog.show();
        // The width is set on the window after show. It is 80% of the screen width, so a
        // 1080-pixel screen gives 864.
        WindowManager.LayoutParams params = mDialog.getWindow().getAttributes();
        params.width = (int) (DorvavanApp.dm.widthPixels* 0.8);
        mDialog.getWindow().setAttributes(params);
        return mDialog;
    }

}
