/*
 * Robolectric tests of the Work tab on the doctor's home screen, each against its own backend. The
 * first test checks the clinic header, the tile badges and the clinic picker, then checks that
 * refreshing reloads data inserted into the backend. The second taps each tile and checks which
 * screen it starts and with which extras. The third fills a clinic with followers, pages through
 * them, and has a page fail by stopping the server. It then restarts the server on the same port
 * with the earlier state copied over and checks that the retry asks for the same page.
 */
package com.dorvavan.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvavan.common.module.activity.UeFansListActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;
import backend.BackendState;
import unnamed.AppConfig;

@RunWith(RobolectricTestRunner.class)
public class WorkTabTest {
    private BackendServer server;

    @Before
    public void startBackend() throws Exception {
        server = AppDriver.startBackend();
    }

    @After
    public void stopBackend() {
        server.stop();
    }

    /**
     * The badge text is returned only while it is visible and is "" otherwise, so a hidden count
     * never compares equal to a number. The tagged tile must exist.
     */
    private static String badge(View work, String tag) {
        TextView count = (TextView) work.findViewWithTag(tag).findViewById(R.id.work_role_item_count_tv);
        return count.getVisibility() == View.VISIBLE ? count.getText().toString() : "";
    }

    @Test
    public void dashboardShowsTheClinicsTilesAndBadgesAndThePickerSwitchesClinic() throws Exception {
        FragmentActivity home = WorkTab.open();
        View work = WorkTab.work(home).getView();
        List<String> shown = AppDriver.texts(home);
        // clinic 101, founded by user 31, who also works there as a doctor: both tables
        assertEquals(101, AppConfig.selectedPosition);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList(
                "张伟消化病诊所", "2人收藏诊所", "诊所管理", "留言板", "我的工作", "我的订单")));
        // paid orders not yet scheduled: 1004 and 1006 in the clinic, 1004 of his own; two new board messages
        assertEquals("2", badge(work, "order&0"));
        assertEquals("1", badge(work, "order&1"));
        assertEquals("2", badge(work, "liuyanban&0"));

        // Tapping the title opens the clinic picker panel, which then shows.
        WorkTab.click(work.findViewById(R.id.title_tv));
        assertEquals(View.VISIBLE, work.findViewById(R.id.hwf_clinic_parent_layout_rl).getVisibility());
        View other = null;
        ViewGroup picker = (ViewGroup) work.findViewById(R.id.hwf_clinic_layout_ll);
        // The last picker child with that exact text is kept. If none matches, other stays null.
        for (int i = 0; i < picker.getChildCount(); i++) {
            if (picker.getChildAt(i) instanceof TextView && "李娜儿科工作室".equals(((TextView) picker.getChildAt(i)).getText().toString())) {
                other = picker.getChildAt(i);
            }
        }
        WorkTab.click(other);
        // clinic 102: a doctor there only, so the clinic table is gone
        assertEquals(102, AppConfig.selectedPosition);
        assertEquals(View.GONE, work.findViewById(R.id.hwf_clinic_parent_layout_rl).getVisibility());
        shown = AppDriver.texts(home);
        assertTrue(shown.toString(), shown.contains("我的工作") && shown.contains("李娜儿科工作室"));
        assertFalse(shown.toString(), shown.contains("诊所管理"));
        // A null tag lookup shows that the clinic tiles are removed from the layout, not just
        // hidden.
        assertEquals(null, work.findViewWithTag("order&0"));
        assertEquals("1", badge(work, "order&1"));

        // the refresh icon and a user change reload the clinics (the first one is shown again)
        server.state().insert("follows", BackendState.obj("userId", 11, "clinicId", 101, "createTime", 1L));
        WorkTab.click(work.findViewById(R.id.right_iv));
        // After a reload the first clinic, 101, is selected again, even though 102 was chosen
        // before.
        assertEquals(101, AppConfig.selectedPosition);
        assertTrue(AppDriver.texts(home).contains("3人收藏诊所"));
        server.state().insert("follows", BackendState.obj("userId", 12, "clinicId", 101, "createTime", 1L));
        // This broadcast action triggers the same reload, and one more follower makes the count 4.
        home.sendBroadcast(new Intent("DORVAVAN_PATIENT_USER_CHANGE_BROADCASTRECEIVER"));
        JobDriver.settle();
        assertTrue(AppDriver.texts(home).contains("4人收藏诊所"));
    }

    @Test
    public void eachTileStartsItsScreen() throws Exception {
        FragmentActivity home = WorkTab.open();
        // Each pair is a tile tag and the screen it must start. Indexes into started below follow
        // this order: 0 order&0, 1 paibanguan&1, 3 youyibao&1, 4 edit&0, 8 huodong&0, 9
        // liuyanban&0.
        String[][] tiles = {
                {"order&0", "activity.orders.DoctorOrdersListActivity"},
                {"paibanguan&1", "activity.orders.DoctorOrdersCalendarActivity"},
                {"dossier&0", "activity.record.RecordContactsActivity"},
                {"youyibao&1", "activity.uebaby.UebabyActivity"},
                {"edit&0", "activity.clinic.ClinicNewsActivity"},
                {"show&1", "activity.news.ClinicFindListActivity"},
                {"mangerRole&0", "activity.clinic.ClinicDoctorListActivity"},
                {"mangerWork&0", "activity.clinic.ServiceEditListActivity"},
                {"huodong&0", "com.dorvavan.common.module.activity.ProtocolViewActivity"},
                {"liuyanban&0", "com.dorvavan.common.module.activity.comment.CommentActivity"}};
        List<Intent> started = new ArrayList<>();
        for (String[] t : tiles) {
            Intent i = WorkTab.tile(home, t[0]);
            // Names that do not start with "com." get the app package in front:
            // "activity.orders.DoctorOrdersListActivity" becomes
            // "com.dorvavan.market.activity.orders.DoctorOrdersListActivity".
            String name = t[1].startsWith("com.") ? t[1] : "com.dorvavan.market." + t[1];
            // The tag is the assertion message, which names the tile that failed.
            assertEquals(t[0], name, i.getComponent().getClassName());
            started.add(i);
        }
        // the clinic table's order list may schedule (the founder's points hold workTask)
        assertEquals(0, started.get(0).getIntExtra("mode", -1));
        assertTrue(started.get(0).getBooleanExtra("editSchedule", false));
        assertEquals(1, started.get(1).getIntExtra("mode", -1));
        assertEquals(101, started.get(3).getIntExtra("clinicId", -1));
        assertEquals(31, started.get(3).getIntExtra("doctorId", -1));
        assertEquals(101, started.get(4).getIntExtra("clinicId", -1));
        // The activity page's link is built from the server's own base URL, so it follows the port
        // chosen for the test.
        assertEquals(server.baseUrl() + "pages/activity", started.get(8).getStringExtra("http_url"));
        assertEquals(101, started.get(9).getIntExtra("refId", -1));
        assertEquals(6, started.get(9).getIntExtra("type", -1));
    }

    @Test
    public void fansListOfTheClinicPagesAndRetriesAFailedPage() throws Exception {
        // 13 followers of clinic 101: the seeded 2 and 11 more, newest first
        for (int i = 0; i < 11; i++) {
            // insert returns the stored row with its new id, which the follow row below needs.
            long user = server.state().insert("users", BackendState.obj("name", "粉丝" + i, "doctorFlag", 0)).optLong("id");
            // Each createTime is i milliseconds older, so the first follower added is the newest
            // and comes first in the list.
            server.state().insert("follows", BackendState.obj("userId", user, "clinicId", 101, "createTime", System.currentTimeMillis() - i));
        }
        FragmentActivity home = WorkTab.open();
        WorkTab.click(WorkTab.work(home).getView().findViewById(R.id.clinic_fans_number_tv));
        Intent toFans = AppDriver.nextStarted(home);
        assertEquals(UeFansListActivity.class.getName(), toFans.getComponent().getClassName());
        assertEquals(101, toFans.getIntExtra("clinicId", -1));
        Activity fans = AppDriver.open(toFans);
        JobDriver.settle();
        View root = fans.getWindow().getDecorView();
        assertEquals("诊所的收藏", ((TextView) fans.findViewById(R.id.title_tv)).getText().toString());
        // The first page holds 10 of the 13 followers, and scroll loading stays on because more
        // remain.
        assertEquals(10, WorkTab.rows(root).size());
        assertEquals("粉丝0", WorkTab.rows(root).get(0).optString("name"));
        assertTrue(WorkTab.pullList(root).isScrollLoadEnabled());

        // page 2 fails (the server is away), then scrolling again asks page 2, not page 0 (= 1)
        Map<String, Integer> sessions = new HashMap<>(server.state().sessions);
        List<JSONObject> users = server.state().table("users"), follows = server.state().table("follows");
        // The port is kept so that the app's stored base URL reaches the restarted server.
        int port = server.getPort();
        server.stop();
        // This load of page 2 fails while the server is down.
        WorkTab.pullList(root).doPullLoading();
        JobDriver.settle();
        // The restarted server takes its key from the app's login_aes_key string resource, so its
        // key matches the app's.
        server = BackendServer.start(port, fans.getString(R.string.login_aes_key));
        server.state().sessions.putAll(sessions);
        // Putting back the copied lists restores the 11 added users and their follows.
        server.state().tables.put("users", users);
        server.state().tables.put("follows", follows);
        WorkTab.pullList(root).doPullLoading();
        JobDriver.settle();
        List<Long> ids = new ArrayList<>();
        for (JSONObject u : WorkTab.rows(root)) ids.add(u.optLong("id"));
        // Thirteen distinct ids mean the retry fetched page 2 and no page was loaded twice.
        // Re-fetching the first page would have repeated ids.
        assertEquals(13, ids.size());
        assertEquals(13, new HashSet<>(ids).size());
        // With every follower loaded, the list turns scroll loading off.
        assertFalse(WorkTab.pullList(root).isScrollLoadEnabled());
    }
}
