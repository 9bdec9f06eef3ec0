/*
 * Tests of the IM hot patch. The first test drives HotPatchManager directly against a PatchServer,
 * with a DataFetcher and a TimeBasedUpdateStrategy. It checks that a check with no patch only
 * records its time, and that a published patch is written to a file whose path, version and use
 * flag land in the default SharedPreferences. The second test publishes a patch for the running
 * app's version and waits for reaching the home screen to fetch it in the background. The third
 * toggles FLAG_DEBUGGABLE to show that ImCoreVersionChecker rejects a core version other than
 * BuildInfo.VERSION only in a debug build.
 */
package com.dorvavan.market;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.preference.PreferenceManager;

import com.alibaba.wxlib.util.SysUtil;
import com.openim.updatecenter.hotpatch.DataFetcher;
import com.openim.updatecenter.hotpatch.PatchServer;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;
import unnamed.AppUtils;
import unnamed.BuildInfo;
import unnamed.HotPatchManager;
import unnamed.ImCoreVersionChecker;
import unnamed.TimeBasedUpdateStrategy;

/** The IM hot patch: checked on a schedule against the patch server, downloaded, checked, loaded. */
@RunWith(RobolectricTestRunner.class)
public class ImPatchTest {

    @Test
    public void patchIsFetchedOnScheduleAndLoaded() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Port 0 starts the patch server on a free port, and baseUrl() carries it.
        PatchServer server = PatchServer.start(0);
        try {
            HotPatchManager manager = HotPatchManager.getInstance();
            // An interval of 3600000 ms (one hour), so needUpdate() turns false right after a
            // check and stays so for the rest of the test.
            TimeBasedUpdateStrategy strategy = new TimeBasedUpdateStrategy(app, 3600000L);
            manager.setDataFetcher(new DataFetcher());
            manager.setUpdateStrategy(strategy);
            Map<String, String> params = new HashMap<String, String>();
            // The mainVersion parameter and the last argument both name "3.3.0", the version the
            // patch is published under below.
            params.put("mainVersion", "3.3.0");

            // No patch for this version: the check changes nothing but its time.
            assertTrue(strategy.needUpdate());
            manager.checkUpdate(app, server.baseUrl() + "patchinfo", params, "3.3.0");
            assertFalse(strategy.needUpdate());
            // With no patch, the stored package path stays at the default empty string.
            assertEquals("", prefs.getString("im_package_path", ""));

            byte[] patch = "patch-2".getBytes("UTF-8");
            server.publish("3.3.0", 2, patch);
            // Called again within the hour, and the test still expects the newly published patch
            // to be fetched and stored.
            manager.checkUpdate(app, server.baseUrl() + "patchinfo", params, "3.3.0");
            String path = prefs.getString("im_package_path", "");
            // The file at the stored path must hold exactly the published bytes.
            assertArrayEquals(patch, Files.readAllBytes(new File(path).toPath()));
            assertEquals(2, prefs.getInt("im_package_patch_version", 0));
            assertTrue(prefs.getBoolean("openim_use_support", false));
        } finally {
            server.stop();
        }
    }

    @Test
    public void loginFetchesAndLoadsAPublishedPatch() throws Exception {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        PatchServer server = AppDriver.startPatchServer();
        BackendServer backend = AppDriver.startBackend();
        try {
            byte[] patch = "patch-3".getBytes("UTF-8");
            // Published under AppUtils.getAppVersion() so that the check made by the app itself
            // matches this patch.
            server.publish(AppUtils.getAppVersion(), 3, patch);
            JobDriver.home();
            // The fetch finishes off the test thread, so the version is polled at most 500 times
            // with a 10 ms sleep, about 5 s, until it is no longer 0.
            for (int i = 0; i < 500 && prefs.getInt("im_package_patch_version", 0) == 0; i++) {
                Thread.sleep(10);
            }
            assertEquals(3, prefs.getInt("im_package_patch_version", 0));
            assertArrayEquals(patch, Files.readAllBytes(new File(prefs.getString("im_package_path", "")).toPath()));
        } finally {
            // Both servers are stopped in finally so that a failed wait does not leave them
            // running.
            backend.stop();
            server.stop();
        }
    }

    @Test
    public void debugBuildAcceptsOnlyTheCoreVersionItWasBuiltAs() {
        // A release build checks nothing; a debug build stops at a core of another version.
        ImCoreVersionChecker.checkVersion("2.0.0");
        // The shared application's info object; its flags decide whether the checker treats the
        // build as debug.
        ApplicationInfo info = SysUtil.sApp.getApplicationInfo();
        // Marks the build debuggable; the finally block clears the flag again so later tests see a
        // release build.
        info.flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        try {
            ImCoreVersionChecker.checkVersion(BuildInfo.VERSION);
            // In a debug build a different core version throws an Error, whose message ends with
            // the current version and the version asked for.
            Error mismatch = assertThrows(Error.class, () -> ImCoreVersionChecker.checkVersion("2.0.0"));
            assertTrue(mismatch.getMessage().endsWith("当前版本为:" + BuildInfo.VERSION + ", 请获取目标版本:2.0.0"));
        } finally {
            info.flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
        }
    }
}
