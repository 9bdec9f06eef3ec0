/*
 * Runs a 3x3 lock-pattern screen in one of three flows chosen by the "mode" extra: mode 1 records
 * a new pattern by asking for it twice, mode 2 first checks the stored pattern in
 * AppConfig.nickname and then runs the same two-draw flow, and any other mode checks a drawing
 * against that stored pattern. Each finished drawing reaches onPatternDetected, which turns the
 * cells into a digit string and picks the next stage from mode and mTextEnum. updateStatus shows
 * that stage's hint texts and records it as the current stage. A new pattern is written to
 * AppConfig.nickname only after RequestHelper reports code 0. Wrong attempts count down the static
 * errNumber.
 */
package com.dorvavan.common.module.activity.ghpwd;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.dorvavan.common.activity.BaseActivity;
import com.dorvavan.common.module.widget.LockPatternView;

import java.util.List;

import unnamed.AppConfig;
import unnamed.AppResourceIds;
import unnamed.AppUtils;
import unnamed.ClickGuard;
import unnamed.RequestHelper;
import unnamed.ResultCallback;

public class GesturePwdActivity extends BaseActivity {
    private TextView titleTv, tHintTv, bHintTv;
    private LockPatternView mLockPatternView;
    private TextEnum mTextEnum;
    /**
     * Flow selector read from the "mode" extra, defaulting to 1. Only 1 and 2 are tested, so every
     * other value takes the verify path, and updateStatus also leaves the bottom hint alone when
     * it is 4.
     */
    private int mode;
    /**
     * First drawing, kept between the AFirst and ASecond stages and compared with the second
     * drawing before anything is submitted.
     */
    private String remember;
    /**
     * Remaining wrong attempts, shown through the "errNumber" placeholder in MErr and VerifyErr.
     * Because it is static, the count is shared by every instance and is only put back to 5 in
     * onDestroy, so a lowered count carries over until then.
     */
    private static int errNumber = 5;
    private Handler handler = new Handler();
    /**
     * When set, the back icon is hidden and the hardware back key exits the app instead of closing
     * this screen.
     */
    private boolean forceVerify = false;

    @Override
    protected boolean singleStack(){
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResourceIds.Layout.act_gesture_pwd);
        init();
    }

    private void init() {
        Intent intent = getIntent();
        mode = intent.getIntExtra("mode", 1);
        forceVerify = intent.getBooleanExtra("forceVerify", false);
        //初始化UI
        titleTv = (TextView) findViewById(AppResourceIds.Id.title_tv);
        tHintTv = (TextView) findViewById(AppResourceIds.Id.gp_top_hint_tv);
        bHintTv = (TextView) findViewById(AppResourceIds.Id.gp_bottom_hint_tv);
        mLockPatternView = (LockPatternView) findViewById(AppResourceIds.Id.gp_lock_pattern_view);
        mLockPatternView.setOnPatternListener(mLockPatternListener);
        mLockPatternView.setTactileFeedbackEnabled(true);
        // Only modes 1 and 2 set a title; the verify branch keeps the layout's title and clears
        // AppConfig.isSelectedAll.
        if (mode == 1) {
            titleTv.setText("添加手势解锁");
            updateStatus(TextEnum.AFirst);
        }
        else if (mode == 2) {
            titleTv.setText("修改手势解锁");
            updateStatus(TextEnum.MFirst);
        }
        else {
            AppConfig.isSelectedAll = false;
            updateStatus(TextEnum.Verify);
        }
        if (forceVerify) {
            findViewById(AppResourceIds.Id.back_iv).setVisibility(View.GONE);
        }
        //事件
        findViewById(AppResourceIds.Id.back_iv).setOnClickListener(clickListener);
        findViewById(AppResourceIds.Id.gp_bottom_hint_tv).setOnClickListener(clickListener);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Stealth mode is the inverse of AppConfig.isUploading, which GesturePwdSetActivity
        // toggles; reading it in onStart picks up a change made there when this screen comes back
        // to the front.
        if(mLockPatternView != null) {
            mLockPatternView.setInStealthMode(!AppConfig.isUploading);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // Only a back key press while forceVerify is set is consumed here; every other key goes to
        // the default handling.
        if (forceVerify && keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            AppUtils.exitApp();
            result = true;
        }
        else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * Shared success exit: after a 1000 ms delay, during which the success hint stays on screen,
     * the activity returns result code 102, the only code GesturePwdSetActivity acts on.
     */
    private void postSuccess() {
        AppConfig.isSelectedAll = false;
        handler.postDelayed(new Runnable() {
            public void run() {
                GesturePwdActivity.this.setResult(102);
                GesturePwdActivity.this.finish();
            }
        }, 1*1000);
    }

    /**
     * Removing any pending clear first keeps just one scheduled, so repeated short patterns
     * restart the 2000 ms wait instead of stacking clears.
     */
    private void postClearPatternRunnable() {
        mLockPatternView.removeCallbacks(mClearPatternRunnable);
        mLockPatternView.postDelayed(mClearPatternRunnable, 1*2000);
    }

    /**
     * Replaces the literal "errNumber" in the top text with the current count; after two wrong
     * tries errNumber is 3, so MErr shows 3. The bottom hint stays unchanged when bText is null
     * (only LErr) or when mode is 4. The pattern is always cleared, and save decides whether
     * textEnum becomes mTextEnum, the stage that onPatternDetected branches on.
     */
    private void updateStatus(TextEnum textEnum, boolean save) {
        tHintTv.setText(textEnum.tText.replace("errNumber", errNumber+""));
        tHintTv.setTextColor(textEnum.tcolor);
        if(textEnum.bText != null && mode != 4) {
            bHintTv.setText(textEnum.bText);
            bHintTv.setTextColor(textEnum.bcolor);
        }
        mLockPatternView.clearPattern();
        if(save) {
            mTextEnum = textEnum;
        }
    }

    private void updateStatus(TextEnum textEnum) {
        updateStatus(textEnum, true);
    }

    // 手势解锁监听
    protected LockPatternView.OnPatternListener mLockPatternListener = new LockPatternView.OnPatternListener() {

        @Override
        public void onPatternStart() {
            // Starting a new drawing cancels any pending delayed clear, so the new stroke is not
            // wiped partway through.
            mLockPatternView.removeCallbacks(mClearPatternRunnable);
        }

        @Override
        public void onPatternCleared() {
            mLockPatternView.removeCallbacks(mClearPatternRunnable);
        }

        @Override
        public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {

        }

        @Override
        public void onPatternDetected(List<LockPatternView.Cell> pattern) {
            if(pattern == null) {
                return;
            }
            // Patterns of fewer than three cells go to the else branch at the end and leave the
            // stage unchanged.
            if (pattern.size() >= 3) {
                StringBuffer buffer = new StringBuffer();
                for(LockPatternView.Cell cell : pattern) {
                    // Each cell maps to one digit 1 to 9 as row*3 + column + 1; row 1, column 2
                    // gives 6, and drawing (0,0), (0,1), (1,1) yields "125". Stored and compared
                    // patterns are these digit strings.
                    int value = cell.getRow() * 3;
                    value += cell.getColumn()+1;
                    buffer.append(value+"");
                }
                if(mode == 1) {
                    // mTextEnum tells the first drawing from the second: in AFirst the attempt is
                    // stored, and in any other stage it is compared with remember.
                    if(mTextEnum == TextEnum.AFirst) {
                        remember = buffer.toString();
                        updateStatus(TextEnum.ASecond);
                    }
                    else {
                        if(remember.equals(buffer.toString())) {
                            updateStatus(TextEnum.ASuccess);
                            // Input stays disabled while the request runs. It is re-enabled only
                            // on failure, which also drops back to ASecond so the confirmation
                            // drawing is asked for again.
                            mLockPatternView.disableInput();
                            RequestHelper.submitRequest(GesturePwdActivity.this, -1, remember, new ResultCallback() {
                                @Override
                                public void onResult(Object... result) {
                                    // result[0] is cast to Integer, and only a code of 0 counts as
                                    // success; only then is the new pattern stored in
                                    // AppConfig.nickname.
                                    int code = (Integer)result[0];
                                    if(code == 0) {
                                        AppConfig.nickname = buffer.toString();
                                        AppUtils.showToast("设置成功");
                                        postSuccess();
                                    }
                                    else {
                                        mLockPatternView.enableInput();
                                        updateStatus(TextEnum.ASecond);
                                    }
                                }
                            });
                        }
                        else {
                            updateStatus(TextEnum.ASBFErr);
                            mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                        }
                    }
                }
                else if(mode == 2) {
                    // Mode 2 starts by checking the old pattern. On a match the stage becomes
                    // AFirst, so later drawings take the else branch below, the same two-draw flow
                    // as mode 1.
                    if(mTextEnum == TextEnum.MFirst || mTextEnum == TextEnum.MErr) {
                        if(buffer.toString().equals(AppConfig.nickname)) {
                            updateStatus(TextEnum.AFirst);
                        }
                        else {
                            // Each mismatch spends one attempt. When the count drops below 1, a
                            // request with code 2 is sent; on success the screen ends with result
                            // 102 and isForceClose set, which GesturePwdSetActivity uses to log
                            // the account out.
                            errNumber--;
                            if(errNumber < 1) {
                                mLockPatternView.disableInput();
                                RequestHelper.submitRequest(GesturePwdActivity.this, 2, "", new ResultCallback() {
                                    @Override
                                    public void onResult(Object... result) {
                                        int code = (Integer)result[0];
                                        if(code == 0){
                                            Intent intent = new Intent();
                                            intent.putExtra("isForceClose", true);
                                            GesturePwdActivity.this.setResult(102, intent);
                                            GesturePwdActivity.this.finish();
                                        }
                                        else {
                                            mLockPatternView.enableInput();
                                            // If that request fails, input is turned back on and
                                            // MErr shows the count, which is now 0 or less.
                                            updateStatus(TextEnum.MErr);
                                        }
                                    }
                                });
                            }
                            else {
                                updateStatus(TextEnum.MErr);
                                mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                            }
                        }
                    }
                    else {
                        if(mTextEnum == TextEnum.AFirst) {
                            remember = buffer.toString();
                            updateStatus(TextEnum.ASecond);
                        }
                        else {
                            if(remember.equals(buffer.toString())) {
                                mLockPatternView.disableInput();
                                updateStatus(TextEnum.ASuccess);
                                // Same confirm-and-submit step as mode 1, except that no toast is
                                // shown on success.
                                RequestHelper.submitRequest(GesturePwdActivity.this, -1, buffer.toString(), new ResultCallback() {
                                    @Override
                                    public void onResult(Object... result) {
                                        int code = (Integer)result[0];
                                        if(code == 0) {
                                            AppConfig.nickname = buffer.toString();
                                            postSuccess();
                                        }
                                        else {
                                            mLockPatternView.enableInput();
                                            updateStatus(TextEnum.ASecond);
                                        }
                                    }
                                });
                            }
                            else {
                                updateStatus(TextEnum.ASBFErr);
                                mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                            }
                        }
                    }
                }
                else {
                    // Verify flow: a match disables input and leaves through postSuccess, and a
                    // mismatch spends an attempt the same way as in mode 2.
                    if(buffer.toString().equals(AppConfig.nickname)) {
                        mLockPatternView.disableInput();
                        updateStatus(TextEnum.VSuccess);
                        postSuccess();
                    }
                    else {
                        errNumber--;
                        if(errNumber < 1) {
                            RequestHelper.submitRequest(GesturePwdActivity.this, 2, "", new ResultCallback() {
                                @Override
                                public void onResult(Object... result) {
                                    int code = (Integer)result[0];
                                    if(code == 0){
                                        Intent intent = new Intent();
                                        intent.putExtra("isForceClose", true);
                                        GesturePwdActivity.this.setResult(102, intent);
                                        GesturePwdActivity.this.finish();
                                    }
                                    else {
                                        // If the request fails, the VerifyErr hint is shown again
                                        // and input is enabled.
                                        updateStatus(TextEnum.VerifyErr);
                                        mLockPatternView.enableInput();
                                    }
                                }
                            });
                        }
                        else {
                            updateStatus(TextEnum.VerifyErr);
                            mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                        }
                    }
                }
            } else {
                // save is false, so mTextEnum keeps the current stage; the short pattern shows the
                // LErr hint and is cleared after 2000 ms.
                updateStatus(TextEnum.LErr, false);
                postClearPatternRunnable();
            }
        }

    };

    /**
     * A single instance is shared by postClearPatternRunnable and the listener's cancel calls, so
     * removeCallbacks always finds the runnable that was posted.
     */
    private Runnable mClearPatternRunnable = new Runnable() {
        public void run() {
            mLockPatternView.clearPattern();
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // ClickGuard must allow the click before either branch runs.
            if(ClickGuard.isClickAllowed()){
                if(v.getId() == AppResourceIds.Id.back_iv) {
                    // Under forceVerify the result carries "isfinish" before the screen closes.
                    if(forceVerify){
                        Intent intent = new Intent();
                        intent.putExtra("isfinish", true);
                        GesturePwdActivity.this.setResult(102, intent);
                    }
                    finish();
                }
                else {
                    // The bottom hint acts as a link to GesturePwdSetActivity only in the Verify
                    // and VerifyErr stages, the only stages whose bText is not empty.
                    if(mTextEnum == TextEnum.Verify || mTextEnum == TextEnum.VerifyErr) {
                        Intent intent = new Intent(GesturePwdActivity.this, GesturePwdSetActivity.class);
                        startActivity(intent);
                    }
                }
            }
        }
    };

    /**
     * Each stage holds the top text, the bottom text (null keeps the current one) and their
     * colors, which updateStatus applies.
     */
    enum TextEnum{
        LErr("请至少连接三个点", null, Color.RED, Color.WHITE),
        AFirst("绘制解锁图案", "", Color.WHITE, Color.WHITE),
        ASecond("再次绘制解锁图案", "", Color.WHITE, Color.WHITE),
        ASBFErr("与上一次绘制不一致,请重新绘制", "", Color.RED, Color.WHITE),
        ASuccess("设置成功", "", Color.WHITE, Color.WHITE),
        MFirst("请输入原手势密码", "", Color.WHITE, Color.WHITE),
        MErr("密码错误，还可再输入errNumber次", "", Color.RED, Color.WHITE),
        Verify("请滑动输入密码", "管理手势密码", Color.WHITE, Color.WHITE),
        VerifyErr("密码错误，还可再输入errNumber 次", "管理手势密码", Color.RED, Color.WHITE),
        VSuccess("验证成功", "", Color.WHITE, Color.WHITE);
        String tText, bText;
        int tcolor, bcolor;
        TextEnum(String tText, String bText, int tcolor, int bcolor) {
            this.tText = tText;
            this.bText = bText;
            this.tcolor = tcolor;
            this.bcolor = bcolor;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Restores the shared attempt count for the next instance.
        errNumber = 5;
    }
}
