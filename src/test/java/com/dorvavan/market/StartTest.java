package com.dorvavan.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.dorvavan.dorvavan.login.LoginNewActivity;
import com.dorvavan.market.activity.DoctorHomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import unnamed.AppConfig;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private BackendServer server;

    @Before
    public void startBackend() throws Exception {
        server = AppDriver.startBackend();
    }

    @After
    public void stopBackend() {
        server.stop();
    }

    private Activity loginScreen() throws Exception {
        Intent toLogin = AppDriver.nextStarted(AppDriver.launch());
        assertEquals(LoginNewActivity.class.getName(), toLogin.getComponent().getClassName());
        return AppDriver.open(toLogin);
    }

    private static void login(Activity screen, String mobile, String password) {
        ((EditText) screen.findViewById(R.id.login_account_et)).setText(mobile);
        ((EditText) screen.findViewById(R.id.login_pwd_et)).setText(password);
        screen.findViewById(R.id.login_btn).performClick();
    }

    @Test
    public void launchLoggedOutLogsInAndReachesHome() throws Exception {
        Activity login = loginScreen();
        login(login, "13800000001", "doctor123");
        Intent home = AppDriver.nextStarted(login);
        assertEquals(DoctorHomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(1, AppConfig.selectedIndex);
        Activity screen = AppDriver.open(home);
        AppDriver.settle();
        assertTrue(AppDriver.texts(screen).toString(), AppDriver.texts(screen).size() > 0);
    }

    @Test
    public void wrongPasswordShowsServerMessageAndStays() throws Exception {
        Activity login = loginScreen();
        login(login, "13800000001", "wrong");
        assertNull(AppDriver.nextStarted(login));
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
    }
}
