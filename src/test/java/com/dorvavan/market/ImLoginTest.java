/*
 * Runs the app's IM login end to end through its screens. The tests cover four cases: app login
 * brings IM login and logout ends it, a pushed message reaches the conversation list, a refused IM
 * password reaches the app's callback, and a login from a second context disconnects the app. A
 * backend is started before each test; teardown clears the account through AccountCleaner and then
 * stops it. The WXAPI singleton keeps its state between tests, so tests poll for the login state
 * they need. Any change made on InetIO is undone in finally.
 */
package com.dorvavan.market;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.mobileim.WXAPI;
import com.alibaba.mobileim.channel.LoginParam;
import com.alibaba.mobileim.channel.service.InetIO;
import com.alibaba.mobileim.channel.service.WXContextDefault;
import com.alibaba.mobileim.lib.model.message.Message;
import com.alibaba.mobileim.kit.conversation.ConversationListFragment;
import com.alibaba.mobileim.login.IYWConnectionListener;
import com.alibaba.mobileim.login.YWLoginState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;
import unnamed.AccountCleaner;
import unnamed.AppConfig;

@RunWith(RobolectricTestRunner.class)
public class ImLoginTest {
    /**
     * Started fresh before each test and stopped after it.
     */
    private BackendServer server;

    @Before
    public void startBackend() throws Exception {
        server = AppDriver.startBackend();
    }

    @After
    public void stopBackend() {
        AccountCleaner.clean();
        server.stop();
    }

    /** Runs the main looper until the IM login state is the given one (or 20 s pass). */
    static void awaitImState(YWLoginState state) throws InterruptedException {
        // Up to 2000 rounds of 10 ms. If the state never arrives, the final assertEquals fails and
        // reports the actual state.
        for (int i = 0; i < 2000 && WXAPI.getInstance().getLoginState() != state; i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(state, WXAPI.getInstance().getLoginState());
    }

    /** Logs the seeded doctor (user 31) into the app and waits for the IM login it brings. */
    private static FragmentActivity loginToHome() throws Exception {
        // These are the seeded backend credentials for doctor 31. IM login follows the app login
        // asynchronously, so this waits for success.
        FragmentActivity home = appLogin("13800000001", "doctor123");
        awaitImState(YWLoginState.success);
        return home;
    }

    /** Logs into the app on its login screen; returns the home screen it opens. */
    private static FragmentActivity appLogin(String mobile, String password) throws Exception {
        // launch starts the app and the first activity it starts is the login screen. After the
        // button click, the next activity started from login is the home screen.
        Activity login = AppDriver.open(AppDriver.nextStarted(AppDriver.launch()));
        ((EditText) login.findViewById(R.id.login_account_et)).setText(mobile);
        ((EditText) login.findViewById(R.id.login_pwd_et)).setText(password);
        JobDriver.click(login.findViewById(R.id.login_btn));
        return (FragmentActivity) AppDriver.open(AppDriver.nextStarted(login));
    }

    @Test
    public void appLoginLogsIntoImAndHomeShowsConversationList() throws Exception {
        FragmentActivity home = loginToHome();
        // The IM user id is the app's user id, 31, as a string.
        assertEquals("31", WXAPI.getInstance().getLoginUserId());
        Fragment shown = home.getSupportFragmentManager().findFragmentById(R.id.home_main_fl);
        assertTrue(shown instanceof ConversationListFragment);
        // Settling lets the fragment draw before its texts are read. The texts also serve as the
        // failure message.
        AppDriver.settle();
        assertTrue(AppDriver.texts(home).toString(), AppDriver.texts(home).contains("消息"));

        // Logging out of the app (Me tab) logs out of IM.
        JobDriver.click(home.findViewById(R.id.home_user_layout_rl));
        // Opening the Me tab must settle before its exit button exists. Exit then asks for
        // confirmation in a dialog.
        JobDriver.settle();
        JobDriver.click(home.findViewById(R.id.exit_btn));
        JobDriver.clickInDialog(R.id.confirm_ok_tv);
        // A null imKit and an idle state together show the app logout also tore down the IM
        // session.
        assertNull(AccountCleaner.imKit);
        assertEquals(YWLoginState.idle, WXAPI.getInstance().getLoginState());
    }

    @Test
    public void messagePushedByTheWireReachesTheConversationList() throws Exception {
        FragmentActivity home = loginToHome();

        // Patient 11 writes to the doctor (user 31) through the channel; the wire pushes it on.
        Message msg = new Message();
        // The current time keeps the message id new, since earlier tests' messages stay in the IM
        // state.
        msg.setMsgId(System.currentTimeMillis());
        msg.setContent("医生您好");
        msg.setAuthorName("芳芳");
        ImDriver.receive("11", msg);
        // The list is child 2 of the conversation fragment's root view.
        ListView list = (ListView) ((ViewGroup) home.getSupportFragmentManager()
                .findFragmentById(R.id.home_main_fl).getView()).getChildAt(2);
        // Other tests' conversations may be listed too: the IM state lasts the whole run.
        for (int i = 0; i < 1000 && !JobDriver.rowTexts(list).contains("医生您好"); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(JobDriver.rowTexts(list).toString(), JobDriver.rowTexts(list).contains("医生您好"));
    }

    @Test
    public void aRefusedImLoginReachesTheAppWithLoginErrorsMessage() throws Exception {
        // The IM server holds another password for doctor 32 than the session key the app logs in with.
        InetIO.getInstance().setPassword("32", "set-by-the-app-server");
        // The finally block clears the override with null so later logins of doctor 32 are not
        // refused.
        try {
            appLogin("13800000002", "doctor456");
            awaitImState(YWLoginState.fail);
            // The fail state can come before the app's callback logs. ImDriver.step is pumped up
            // to 100 times until AccountCleaner writes its first log line.
            for (int i = 0; i < 100 && ShadowLog.getLogsForTag("AccountCleaner").isEmpty(); i++) {
                ImDriver.step();
            }
            // The app's IM login callback is told the code and its text.
            assertEquals("IM login failed: 2 密码错误", ShadowLog.getLogsForTag("AccountCleaner").get(0).msg);
        } finally {
            InetIO.getInstance().setPassword("32", null);
        }
    }

    @Test
    public void aLoginFromAnotherDeviceKicksTheAppOffIm() throws Exception {
        loginToHome();
        // Each disconnect is kept as "code info", so the whole list compares as one string.
        final List<String> disconnects = new ArrayList<String>();
        IYWConnectionListener listener = new IYWConnectionListener() {
            @Override
            public void onDisconnect(int code, String info) {
                disconnects.add(code + " " + info);
            }

            @Override
            public void onReConnecting() {
            }

            @Override
            public void onReConnected() {
            }
        };
        WXAPI.getInstance().addConnectionListener(listener);
        // A second context logs into cnhhupan31 with AppConfig.token. The app's own session is
        // expected to drop to idle as a result.
        WXContextDefault otherDevice = new WXContextDefault("cnhhupan31");
        try {
            LoginParam param = new LoginParam();
            param.setPassword(AppConfig.token);
            InetIO.getInstance().login(otherDevice, param);
            awaitImState(YWLoginState.idle);
            for (int i = 0; i < 100 && disconnects.isEmpty(); i++) {
                ImDriver.step();
            }
            // Comparing the list's string requires exactly one disconnect, with code -3 and that
            // text.
            assertEquals("[-3 您的帐号已在其他设备登录]", disconnects.toString());
        } finally {
            // Removing the listener and logging the second context out keeps both out of later
            // tests, since IM state persists.
            WXAPI.getInstance().removeConnectionListener(listener);
            InetIO.getInstance().logout(otherDevice, 0, false);
        }
    }
}
