/*
 * Exercises the Me-tab settings screens under Robolectric against a local backend: password change
 * by SMS code, the gesture lock, feedback, the about pages and sign invitations. Helpers walk from
 * the home screen through the Me tab to a row's screen and settle the work each tap starts. draw
 * feeds patterns to the gesture screen's listener through reflection, and homeKeyAndBack imitates
 * leaving by the home key and returning. Results are checked on screen, in toasts and in backend
 * tables. doctor is user 31's row, read once in start; later asserts see the server's updates on
 * it, and one test writes to it for setup.
 */
package com.dorvavan.market;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.dorvavan.common.module.activity.ProtocolViewActivity;
import com.dorvavan.common.widget.refresh.PullToRefreshListView;
import com.dorvavan.common.module.activity.ghpwd.GesturePwdActivity;
import com.dorvavan.common.module.widget.LockPatternView;
import com.dorvavan.dorvavan.login.LoginNewActivity;
import com.dorvavan.market.activity.DoctorHomeActivity;
import com.dorvavan.market.activity.user.InviteNoticeActivity;

import java.lang.reflect.Field;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import unnamed.AppUtils;
import unnamed.UserSession;

/**
 * Password change, gesture lock, feedback, about, sign invitations.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Backend for this test; it is shut down in stop after each test.
     */
    private BackendServer server;
    /**
     * User 31's row in the users table; tests read its password and gesture fields after actions,
     * and one test writes to it to set up a lock.
     */
    private JSONObject doctor;

    @Before
    public void start() throws Exception {
        server = AppDriver.startBackend();
        doctor = server.state().find("users", 31);
    }

    @After
    public void stop() {
        server.stop();
    }

    /** Home -> Me tab -> one of its rows. */
    private static Activity fromMeTab(Activity home, int row) throws Exception {
        // Switches to the Me tab first and settles, so the row exists before it is clicked;
        // returns the screen that click started.
        JobDriver.click(home.findViewById(R.id.home_user_layout_rl));
        JobDriver.settle();
        JobDriver.click(home.findViewById(row));
        return JobDriver.openNext(home);
    }

    /** Me tab -> security -> password or gesture lock. */
    private static Activity security(Activity home, int row) throws Exception {
        // Both password and gesture screens are reached through the security row of the Me tab.
        Activity security = fromMeTab(home, R.id.user_security_rl);
        JobDriver.click(security.findViewById(row));
        return JobDriver.openNext(security);
    }

    private static void tap(Activity screen, int id) throws Exception {
        // Every tap settles, so the requests and screen updates it starts are done before the
        // caller asserts.
        JobDriver.click(screen.findViewById(id));
        JobDriver.settle();
    }

    /** Draws a pattern of cells given as row*3+column+1, as the screen numbers them. */
    private static void draw(Activity gesture, int... cells) throws Exception {
        // The listener field is private, so reflection reads it and the pattern goes straight to
        // onPatternDetected without any touch input.
        Field f = GesturePwdActivity.class.getDeclaredField("mLockPatternListener");
        f.setAccessible(true);
        List<LockPatternView.Cell> pattern = new ArrayList<>();
        // Cells are 1-based and row-major: for example 6 gives row (6-1)/3 = 1 and column (6-1)%3
        // = 2.
        for (int c : cells) pattern.add(LockPatternView.Cell.of((c - 1) / 3, (c - 1) % 3));
        ((LockPatternView.OnPatternListener) f.get(gesture)).onPatternDetected(pattern);
        JobDriver.settle();
    }

    /** The app goes to the background with the home key and comes back. */
    private static void homeKeyAndBack(Activity screen) throws Exception {
        // The close-system-dialogs broadcast with reason homekey is the home-key signal; pausing
        // and then resuming the screen stands in for leaving and coming back.
        screen.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        JobDriver.settle();
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(screen);
        instrumentation.callActivityOnResume(screen);
        JobDriver.settle();
    }

    @Test
    public void passwordIsChangedWithTheSentCode() throws Exception {
        Activity pwd = security(JobDriver.home(), R.id.ss_pwd_layout_rl);
        // Asking for a code stores one validCodes row, whose code is kept for the submit.
        tap(pwd, R.id.pwd_send_code_btn);
        JSONObject code = server.state().table("validCodes").get(0);
        // The second send option, after its dialog is confirmed, must not add a second code row.
        tap(pwd, R.id.pwd_send_code_tel_btn);
        JobDriver.clickInDialog(R.id.ok_btn);
        JobDriver.settle();
        assertEquals(1, server.state().table("validCodes").size());
        // The request names the phone by its ANDROID_ID: Wi-Fi gives every phone one placeholder MAC.
        Settings.Secure.putString(pwd.getContentResolver(), Settings.Secure.ANDROID_ID, "8af3c2d1e0b94f57");
        // getDeviceId must now return the ANDROID_ID just written.
        assertEquals("8af3c2d1e0b94f57", AppUtils.getDeviceId());

        ((EditText) pwd.findViewById(R.id.pwd_code_et)).setText(code.optString("code"));
        ((EditText) pwd.findViewById(R.id.add_pwd_et)).setText("newpass1");
        // Submitting with the right code shows a success toast, finishes the screen and changes
        // the stored password.
        tap(pwd, R.id.edit_btn);
        assertEquals("设置密码成功", ShadowToast.getTextOfLatestToast());
        assertTrue(pwd.isFinishing());
        assertEquals("newpass1", doctor.optString("password"));

        // After logout, signing in with the new password must lead to the doctor home screen.
        UserSession.clearLoginUser();
        Activity login = JobDriver.openNext(AppDriver.launch());
        ((EditText) login.findViewById(R.id.login_account_et)).setText("13800000001");
        ((EditText) login.findViewById(R.id.login_pwd_et)).setText("newpass1");
        JobDriver.click(login.findViewById(R.id.login_btn));
        assertEquals(DoctorHomeActivity.class.getName(), AppDriver.nextStarted(login).getComponent().getClassName());
    }

    @Test
    public void aWrongCodeLeavesThePassword() throws Exception {
        Activity pwd = security(JobDriver.home(), R.id.ss_pwd_layout_rl);
        tap(pwd, R.id.pwd_send_code_btn);
        // Picks a code sure to differ from the sent one: 111111 if the sent code is 000000,
        // otherwise 000000.
        String code = server.state().table("validCodes").get(0).optString("code");
        ((EditText) pwd.findViewById(R.id.pwd_code_et)).setText(code.equals("000000") ? "111111" : "000000");
        ((EditText) pwd.findViewById(R.id.add_pwd_et)).setText("newpass1");
        tap(pwd, R.id.edit_btn);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        // The stored password keeps its starting value.
        assertEquals("doctor123", doctor.optString("password"));
    }

    @Test
    public void gestureLockIsSetTurnedOnAndAskedForOnReturn() throws Exception {
        Activity home = JobDriver.home();
        Activity settings = security(home, R.id.ss_hand_layout_rl);
        // With no pattern yet, the row offers to set one.
        assertEquals("设置手势密码", JobDriver.text(settings, R.id.hpwd_add_or_modify_tv));

        tap(settings, R.id.hpwd_add_or_modify_lr);
        Activity gesture = JobDriver.openNext(settings);
        // Drawing the same pattern twice confirms it; idling one second lets delayed work run
        // before the result goes back to settings. The pattern is stored as its cell digits, here
        // 1596.
        draw(gesture, 1, 5, 9, 6);
        draw(gesture, 1, 5, 9, 6);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        Taps.returnResult(gesture, settings);
        assertEquals("修改手势密码", JobDriver.text(settings, R.id.hpwd_add_or_modify_tv));
        assertEquals("1596", doctor.optString("gesturePassword"));

        // These two toggles set gestureCloseFlag to 0 and gestureMarkFlag to 1 and leave the
        // pattern as it was.
        tap(settings, R.id.hpwd_open_or_close_iv);
        tap(settings, R.id.hpwd_show_line_iv);
        assertEquals(0, doctor.optInt("gestureCloseFlag"));
        assertEquals(1, doctor.optInt("gestureMarkFlag"));
        assertEquals("1596", doctor.optString("gesturePassword"));

        // On return after the home key the app asks for the pattern by starting GesturePwdActivity
        // with mode 3.
        homeKeyAndBack(home);
        Intent ask = AppDriver.nextStarted(home);
        assertEquals(GesturePwdActivity.class.getName(), ask.getComponent().getClassName());
        assertEquals(3, ask.getIntExtra("mode", 0));
    }

    @Test
    public void aTooShortPatternIsNotTaken() throws Exception {
        Activity settings = security(JobDriver.home(), R.id.ss_hand_layout_rl);
        tap(settings, R.id.hpwd_add_or_modify_lr);
        Activity gesture = JobDriver.openNext(settings);
        // Two cells are refused with a hint; three are accepted and the screen asks for the
        // pattern again.
        draw(gesture, 1, 2);
        assertEquals("请至少连接三个点", JobDriver.text(gesture, R.id.gp_top_hint_tv));
        draw(gesture, 1, 2, 3);
        assertEquals("再次绘制解锁图案", JobDriver.text(gesture, R.id.gp_top_hint_tv));
    }

    @Test
    public void fiveWrongPatternsEndTheSession() throws Exception {
        // Seeds a stored pattern with the lock on, so returning from the background asks for it.
        doctor.put("gesturePassword", "1596").put("gestureCloseFlag", 0);
        Activity home = JobDriver.home();
        homeKeyAndBack(home);
        Activity gesture = JobDriver.openNext(home);
        // Each wrong draw lowers the remaining tries; after four, one is left.
        for (int i = 0; i < 4; i++) draw(gesture, 1, 2, 3);
        assertEquals("密码错误，还可再输入1 次", JobDriver.text(gesture, R.id.gp_top_hint_tv));
        // The fifth wrong draw ends the screen with result 102; passed to home, it opens login,
        // clears the session, and resets the doctor's gesture data to flag 2 and an empty pattern.
        draw(gesture, 1, 2, 3);
        assertEquals(102, shadowOf(gesture).getResultCode());
        Taps.returnResult(gesture, home);
        assertEquals(LoginNewActivity.class.getName(), AppDriver.nextStarted(home).getComponent().getClassName());
        assertEquals(null, UserSession.getUserInfo());
        assertEquals(2, doctor.optInt("gestureCloseFlag"));
        assertEquals("", doctor.optString("gesturePassword"));
    }

    @Test
    public void feedbackIsSentOnlyWithContent() throws Exception {
        Activity feedback = fromMeTab(JobDriver.home(), R.id.user_feedback_rl);
        EditText content = (EditText) feedback.findViewById(R.id.content_et);
        // Submitting empty sets an error on the field and stores nothing; with text, one feedback
        // row holds it and a toast confirms.
        tap(feedback, R.id.ok_tv);
        assertEquals("请输入反馈内容", String.valueOf(content.getError()));
        assertTrue(server.state().table("feedback").isEmpty());
        content.setText("排班页面希望能按周显示");
        tap(feedback, R.id.ok_tv);
        assertEquals("排班页面希望能按周显示", server.state().table("feedback").get(0).optString("content"));
        assertEquals("提交成功！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aboutShowsTheVersionAndOpensTheAgreement() throws Exception {
        Activity about = fromMeTab(JobDriver.home(), R.id.user_about_rl);
        // The version label is the app version with a prefix; the agreement link opens
        // ProtocolViewActivity, which loads pages/serviceProtocol from the backend.
        assertEquals("版本: " + AppUtils.getAppVersion(), JobDriver.text(about, R.id.ab_app_version_tv));
        JobDriver.click(about.findViewById(R.id.ab_server_protocol_tv));
        Activity page = JobDriver.openNext(about);
        assertEquals(ProtocolViewActivity.class, page.getClass());
        WebView web = (WebView) page.findViewById(R.id.m_protocol_view_web);
        assertEquals(server.baseUrl() + "pages/serviceProtocol", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void aboutRateLinkOpensTheGradePage() throws Exception {
        Activity about = fromMeTab(JobDriver.home(), R.id.user_about_rl);
        JobDriver.click(about.findViewById(R.id.ab_grade_url_tv));
        // The rate link opens the same web screen, here loading pages/grade.
        String url = shadowOf((WebView) JobDriver.openNext(about).findViewById(R.id.m_protocol_view_web)).getLastLoadedUrl();
        assertEquals(server.baseUrl() + "pages/grade", url);
        // Fetches the page over HTTP from the backend and checks for its heading; the \A delimiter
        // makes next() return the whole body.
        assertTrue(new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A").next().contains("<h1>给我们评分</h1>"));
    }

    @Test
    public void signInvitationIsAccepted() throws Exception {
        // home() runs before the invitations screen is opened directly by intent with mode 2.
        JobDriver.home();
        Activity invites = AppDriver.open(new Intent(RuntimeEnvironment.getApplication(), InviteNoticeActivity.class)
                .putExtra("mode", 2));
        JobDriver.settle();
        ListView list = ((PullToRefreshListView) invites.findViewById(R.id.common_list_plv)).getRefreshableView();
        View row = JobDriver.row(list, 0);
        // Row 0 is invitation 1452; accepting it sets its status to 1, adds doctor 31 to clinic
        // 103 and shows an accepted label.
        assertEquals("王强邀请您加入医生团队。\n诊所名称：王强康复中心", JobDriver.text(row, R.id.invite_notice_content_tv));
        JobDriver.click(row.findViewById(R.id.invite_notice_ok_tv));
        JobDriver.settle();
        assertEquals(1, server.state().find("signs", 1452).optInt("status"));
        assertTrue(server.state().first("clinicDoctors", d -> d.optLong("clinicId") == 103 && d.optLong("doctorId") == 31) != null);
        assertTrue(AppDriver.texts(invites).toString(), AppDriver.texts(invites).contains("已接受"));

        // Once the server lists none (the invitation withdrawn), a refresh empties the list.
        server.state().table("signs").clear();
        ((PullToRefreshListView) invites.findViewById(R.id.common_list_plv)).doPullRefreshing();
        // Settling lets the refresh request finish, so the emptied table yields zero rows.
        JobDriver.settle();
        assertEquals(0, JobDriver.rows(list));
    }
}
