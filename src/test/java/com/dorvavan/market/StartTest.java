/*
 * Robolectric tests that drive the app from its launch screen against a backend started before
 * each test and stopped after it. Most tests follow the same chain: launch, take the intent the
 * launch screen starts, open that screen, fill in the login fields and tap the login button, then
 * check the next intent or a toast. The upgrade test changes the backend's config between two
 * launches. The outage test stops the backend before launching and polls the main looper until the
 * screen finishes.
 */
package com.dorvavan.market;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.EditText;

import com.dorvavan.dorvavan.login.LoginNewActivity;
import com.dorvavan.market.activity.DoctorHomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import unnamed.AppConfig;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private BackendServer server;

    @Before
    public void startBackend() throws Exception {
        // Each test gets its server here, and the tests change its data through server.state();
        // the outage test stops it early.
        server = AppDriver.startBackend();
    }

    @After
    public void stopBackend() {
        server.stop();
    }

    private Activity loginScreen() throws Exception {
        // The first launch must go to the login screen, so no saved session may send it straight
        // home; the assertion fails otherwise.
        Intent toLogin = AppDriver.nextStarted(AppDriver.launch());
        assertEquals(LoginNewActivity.class.getName(), toLogin.getComponent().getClassName());
        return AppDriver.open(toLogin);
    }

    private static void login(Activity screen, String mobile, String password) {
        ((EditText) screen.findViewById(R.id.login_account_et)).setText(mobile);
        ((EditText) screen.findViewById(R.id.login_pwd_et)).setText(password);
        // Both fields are filled before the tap, because the tap is what sends them.
        JobDriver.click(screen.findViewById(R.id.login_btn));
    }

    @Test
    public void launchLoggedOutLogsInAndReachesHome() throws Exception {
        Activity login = loginScreen();
        login(login, "13800000001", "doctor123");
        Intent home = AppDriver.nextStarted(login);
        assertEquals(DoctorHomeActivity.class.getName(), home.getComponent().getClassName());
        // A successful login leaves AppConfig.selectedIndex at 31, the id of the seeded doctor
        // these credentials belong to.
        assertEquals(31, AppConfig.selectedIndex);
        Activity screen = AppDriver.open(home);
        // settle lets the home screen's requests come back before its texts are read; the
        // assertion message lists those texts if none are found.
        AppDriver.settle();
        assertTrue(AppDriver.texts(screen).toString(), AppDriver.texts(screen).size() > 0);
    }

    /** Launches, logging in when the saved session doesn't go straight home; the home's prompt. */
    private Dialog homeUpgradePrompt() throws Exception {
        Intent next = AppDriver.nextStarted(AppDriver.launch());
        // The class name decides whether to log in, so the helper works both on a first launch and
        // on a relaunch that keeps the session.
        if (next.getComponent().getClassName().equals(LoginNewActivity.class.getName())) {
            Activity login = AppDriver.open(next);
            login(login, "13800000001", "doctor123");
            next = AppDriver.nextStarted(login);
        }
        AppDriver.open(next);
        AppDriver.settle();
        // Robolectric returns the most recently created dialog, so after a relaunch this is the
        // new home screen's prompt.
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void homeShowsOptionalThenForcedUpgradeFromInit() throws Exception {
        // With only latestVersion set, the prompt lets the user decline: its cancel row stays
        // visible.
        server.state().config.put("latestVersion", "3.4.0");
        Dialog optional = homeUpgradePrompt();
        assertEquals("3.4.0", ((TextView) optional.findViewById(R.id.version_tv)).getText().toString());
        assertEquals(View.VISIBLE, optional.findViewById(R.id.cancel_ll).getVisibility());
        // The optional prompt is dismissed before the config changes and the app is launched
        // again.
        optional.findViewById(R.id.cancel_tv).performClick();

        // Setting minVersion to the same version makes the update required, so the cancel row
        // becomes GONE.
        server.state().config.put("minVersion", "3.4.0");
        Dialog forced = homeUpgradePrompt();
        // The identity check proves that the second launch built its own dialog rather than
        // reusing the earlier one.
        assertTrue(forced != optional && forced.isShowing());
        assertEquals(View.GONE, forced.findViewById(R.id.cancel_ll).getVisibility());
    }

    @Test
    public void wrongPasswordShowsServerMessageAndStays() throws Exception {
        Activity login = loginScreen();
        login(login, "13800000001", "wrong");
        // A null intent means the failed login started no screen.
        assertNull(AppDriver.nextStarted(login));
        // The toast shows the server's own error message word for word.
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
    }

    /** With the backend not answering, the launch screen says the network failed and closes. */
    @Test
    public void launchWithBackendDownShowsNetworkFailureAndCloses() throws Exception {
        // Stopping first makes the launch screen's opening request fail.
        server.stop();
        Activity start = AppDriver.launch();
        // The request runs on real threads, so the loop waits in real time, up to 10 seconds,
        // idling the main looper so posted callbacks run.
        long end = System.currentTimeMillis() + 10000;
        while (!start.isFinishing() && System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(start.isFinishing());
        // Besides finishing, the screen must not have started another activity.
        assertNull(shadowOf(start).getNextStartedActivity());
        assertEquals(start.getString(R.string.str_failed_network), ShadowToast.getTextOfLatestToast());
    }
}
