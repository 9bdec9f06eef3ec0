/*
 * Runs the app end to end from a plain main method. The login credentials are stored as system
 * properties, then the single JUnit test runs under Robolectric: it starts the three local
 * servers, launches the launcher activity and follows up to five screen changes, printing each
 * screen's class and visible texts. When the login screen appears, its fields are filled from the
 * properties and the login button is clicked. The servers are stopped whatever the outcome.
 */
package com.dorvavan.market;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.alibaba.mobileim.channel.service.ImHttpServer;
import com.openim.updatecenter.hotpatch.PatchServer;
import com.dorvavan.dorvavan.login.LoginNewActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/**
 * The program's start: the stand-ins the app reaches (backend, IM HTTP, hot patch) on this
 * machine, then the manifest's launcher intent under Robolectric, logging in with the given
 * account, printing each screen reached.
 * Run: mvn -q test-compile exec:java -Dexec.classpathScope=test
 *        -Dexec.mainClass=com.dorvavan.market.AppStart -Dexec.args="MOBILE PASSWORD"
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    public static void main(String[] args) {
        // System properties carry the credentials into the test, because JUnitCore creates the
        // test instance itself and passes it nothing.
        System.setProperty("start.mobile", args.length > 0 ? args[0] : "13800000001");
        System.setProperty("start.password", args.length > 1 ? args[1] : "doctor123");
        // Running through JUnitCore lets the Robolectric runner set up the Android environment
        // that a bare main method lacks.
        Result result = new JUnitCore().run(AppStart.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // Exits with status 1 on any failure, so a calling script can tell that the run failed.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        BackendServer server = AppDriver.startBackend();
        ImHttpServer im = AppDriver.startImHttp();
        PatchServer patches = AppDriver.startPatchServer();
        System.out.println("stand-ins: backend " + server.baseUrl() + ", IM HTTP " + im.baseUrl()
                + ", hot patch " + patches.baseUrl());
        try {
            Activity screen = AppDriver.launch();
            print(screen);
            // At most five transitions. A null from nextStarted means nothing new started and ends
            // the walk early.
            for (int i = 0; i < 5; i++) {
                Intent next = AppDriver.nextStarted(screen);
                if (next == null) {
                    break;
                }
                screen = AppDriver.open(next);
                AppDriver.settle();
                print(screen);
                // The login click only starts the login; the next pass's nextStarted picks up the
                // screen it leads to.
                if (screen instanceof LoginNewActivity) {
                    ((EditText) screen.findViewById(R.id.login_account_et)).setText(System.getProperty("start.mobile"));
                    ((EditText) screen.findViewById(R.id.login_pwd_et)).setText(System.getProperty("start.password"));
                    System.out.println("  (logging in as " + System.getProperty("start.mobile") + ")");
                    screen.findViewById(R.id.login_btn).performClick();
                }
            }
        } finally {
            server.stop();
            im.stop();
            patches.stop();
        }
    }

    private static void print(Activity screen) {
        System.out.println("== " + screen.getClass().getName());
        System.out.println("   " + AppDriver.texts(screen));
    }
}
