/*
 * Robolectric tests that drive the medical-record screens against a local BackendServer. Each test
 * opens the home screen first and stops the server afterwards. They check both what the screens
 * show and what the server's tables hold. The doctor's path starts from an order detail, whose top
 * button opens the patient's record list. A tapped row there opens the record view, and from it
 * the suggestion, quick-reply and reply screens. The owner's path opens the record view directly
 * and goes on to the record and course editors. Robolectric does not pass results back on its own,
 * so tests that need a reload deliver the result by hand.
 */
package com.dorvavan.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvavan.common.module.activity.record.CourseAddActivity;
import com.dorvavan.common.module.activity.record.QuickReplyListActivity;
import com.dorvavan.common.module.activity.record.RecordAddActivity;
import com.dorvavan.common.module.activity.record.RecordListActivity;
import com.dorvavan.common.module.activity.record.RecordViewActivity;
import com.dorvavan.common.module.activity.record.ReplyActivity;
import com.dorvavan.common.module.activity.record.SuggestActivity;
import com.dorvavan.common.widget.refresh.PullToRefreshListView;
import com.dorvavan.market.activity.orders.DoctorOrdersDetailActivity;

import java.time.Duration;
import java.util.Calendar;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import dorvavan.wheel.widget.WheelView;

/**
 * A patient's records from an order, the record with its courses and comments, the
 * record and course editors, quick replies.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordsTest {
    /**
     * The tests read and change this server's tables through state(), both to set up a case and to
     * check what the app saved.
     */
    private BackendServer server;

    @Before
    public void start() throws Exception {
        server = AppDriver.startBackend();
        JobDriver.home();
    }

    @After
    public void stop() {
        // Runs after every test, failed or not, as JUnit guarantees for @After.
        server.stop();
    }

    /** Order 1003 (patient 王芳, record 1101), as the doctor's order list opens it (mode 1). */
    private Activity recordsOfOrder(int mode) throws Exception {
        Intent detail = new Intent(RuntimeEnvironment.getApplication(), DoctorOrdersDetailActivity.class)
                .putExtra("orderid", 1003L).putExtra("mode", mode);
        Activity order = AppDriver.open(detail);
        // Pending work is settled before the top button is tapped, so the order detail has loaded
        // when the tap lands.
        JobDriver.settle();
        JobDriver.click(order.findViewById(R.id.orders_detail_top_btn));
        // openNext returns the activity the order screen started, which is the record list.
        return JobDriver.openNext(order);
    }

    private static ListView list(Activity a, int id) {
        // The screens wrap their ListView in a PullToRefreshListView, so rows are read from and
        // clicked on the inner view that getRefreshableView returns.
        return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
    }

    /**
     * Scans the data rows in order and returns the first whose view textId holds exactly text, so
     * a duplicate title gives the earlier row. If nothing matches, it fails and lists every row's
     * text.
     */
    private static int rowOf(ListView list, int textId, String text) {
        for (int i = 0; i < JobDriver.rows(list); i++)
            if (text.equals(JobDriver.text(JobDriver.row(list, i), textId))) return i;
        throw new AssertionError("no row " + text + " in " + JobDriver.rowTexts(list));
    }

    private static void tapRow(ListView list, int i) {
        // Positions passed to performItemClick count header views, so the header count is added to
        // the data index that rowOf returns. The listener gets no view and id 0, so it has only
        // the position to go on.
        list.performItemClick(null, list.getHeaderViewsCount() + i, 0);
    }

    /** A record opened as its owner does (enterMode 0); the doctor's screens open 2 or 3. */
    private Activity ownRecord(int id) throws Exception {
        Intent view = new Intent(RuntimeEnvironment.getApplication(), RecordViewActivity.class).putExtra("id", id)
                .putExtra("enterMode", 0);
        Activity record = AppDriver.open(view);
        JobDriver.settle();
        return record;
    }

    /**
     * Searches depth first and returns the first TextView, or subclass of one, whose whole text
     * equals text, or null. It is used on list rows, layouts and a dialog's decor view alike.
     */
    private static View withText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    /**
     * The qualifiers fix a 360 by 640 dp screen, so the width and right-edge checks below run
     * against one known layout.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void orderOpensThePatientsRecordsAndARecord() throws Exception {
        Activity records = recordsOfOrder(1);
        assertEquals(RecordListActivity.class, records.getClass());
        ListView list = list(records, R.id.record_pull_list_lv);
        int at = rowOf(list, R.id.record_title_tv, "慢性胃炎");
        View drawn = null; // as drawn: the record's text beside its picture, the photo count on the picture
        // getChildAt reaches only the rows actually laid out, so drawn is a row with real
        // geometry. The scan keeps the last match, and drawn stays null if the record's row is not
        // on screen.
        for (int i = 0; i < list.getChildCount(); i++) if (withText(list.getChildAt(i), "慢性胃炎") != null) drawn = list.getChildAt(i);
        assertTrue(drawn.findViewById(R.id.record_content_tv).getWidth() > 0);
        // The photo count must sit flush with the picture's right edge.
        assertEquals(drawn.findViewById(R.id.record_cover_iv).getRight(), drawn.findViewById(R.id.record_cover_number_tv).getRight());
        assertEquals("完整度100%", JobDriver.text(JobDriver.row(list, at), R.id.record_integrity_tv));
        assertEquals(View.VISIBLE, JobDriver.row(list, at).findViewById(R.id.record_status_iv).getVisibility());
        // The list must also hold the second record, which other tests open.
        assertTrue(JobDriver.rowTexts(list).contains("胃镜复查"));

        tapRow(list, at);
        Activity record = JobDriver.openNext(records);
        assertEquals(RecordViewActivity.class, record.getClass());
        assertEquals("王芳", JobDriver.text(record, R.id.name_tv));
        assertEquals("消化内科", JobDriver.text(record, R.id.depart_tv));
        assertEquals("慢性浅表性胃炎", JobDriver.text(record, R.id.diagnose_tv));
        // Courses and their results render inside course_main_ll, while the doctor's supplements
        // render in a separate doctor_supply_ll.
        assertNotNull(withText(record.findViewById(R.id.course_main_ll), "血常规"));
        assertNotNull(withText(record.findViewById(R.id.course_main_ll), "血常规基本正常，继续服药观察。"));
        assertNotNull(withText(record.findViewById(R.id.doctor_supply_ll), "建议两周后复查胃镜。"));
    }

    @Test
    public void recordsThePatientNoLongerSharesCloseTheList() throws Exception {
        // Drops every authority row for patient 11 before the list opens, so the list loads
        // without permission.
        server.state().table("authorities").removeIf(a -> a.optLong("patientId") == 11);
        Activity records = recordsOfOrder(1);
        assertEquals("患者未授权查看病历", ShadowToast.getTextOfLatestToast());
        // The list closes itself after a delay following the toast; idling the main looper for
        // 1100 ms runs that delayed finish.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertTrue(records.isFinishing());
    }

    @Test
    public void doctorAddsASuggestionAndDeletesHisSupplement() throws Exception {
        Activity records = recordsOfOrder(1);
        ListView list = list(records, R.id.record_pull_list_lv);
        tapRow(list, rowOf(list, R.id.record_title_tv, "慢性胃炎"));
        Activity record = JobDriver.openNext(records);

        LinearLayout courses = (LinearLayout) record.findViewById(R.id.course_main_ll);
        // The suggestion is added to the first course shown.
        View course = courses.getChildAt(0);
        JobDriver.click(course.findViewById(R.id.suggest_tv));
        Activity suggest = JobDriver.openNext(record);
        assertEquals(SuggestActivity.class, suggest.getClass());
        ((EditText) suggest.findViewById(R.id.content_et)).setText("注意复查血常规");
        JobDriver.click(suggest.findViewById(R.id.right_tv));
        JobDriver.settle();
        JSONObject added = server.state().first("comments", c -> "注意复查血常规".equals(c.optString("content")));
        // Type 2 is the type the server stores for a suggestion sent through this screen.
        assertEquals(2, added.optInt("type"));
        assertEquals(Activity.RESULT_OK, shadowOf(suggest).getResultCode());
        // The record reloads only when its result arrives, so the intent it started is answered
        // with RESULT_OK by hand.
        shadowOf(record).receiveResult(shadowOf(record).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        JobDriver.settle();
        assertNotNull(withText(record.findViewById(R.id.course_main_ll), "注意复查血常规"));

        View supplement = ((ViewGroup) record.findViewById(R.id.doctor_supply_ll)).getChildAt(0);
        // Long-pressing a supplement's cover_ll opens a dialog whose del_tv deletes it.
        supplement.findViewById(R.id.cover_ll).performLongClick();
        JobDriver.clickInDialog(R.id.del_tv);
        JobDriver.settle();
        // Comment 2009 is the supplement shown first. It must be gone from the server and, on the
        // next line, from the screen without any manual result.
        assertNull(server.state().find("comments", 2009));
        assertNull(withText(record.findViewById(R.id.doctor_supply_ll), "建议两周后复查胃镜。"));
    }

    @Test
    public void remindingThePatientSendsAQuickReply() throws Exception {
        // In mode 0 the same path opens the record, but the record's course_iv opens the
        // quick-reply list. In the owner's view the same button opens the course editor.
        Activity records = recordsOfOrder(0);
        ListView list = list(records, R.id.record_pull_list_lv);
        tapRow(list, rowOf(list, R.id.record_title_tv, "胃镜复查"));
        Activity record = JobDriver.openNext(records);
        JobDriver.click(record.findViewById(R.id.course_iv));
        Activity replies = JobDriver.openNext(record);
        assertEquals(QuickReplyListActivity.class, replies.getClass());
        ListView rows = list(replies, R.id.common_list_plv);
        tapRow(rows, rowOf(rows, R.id.quick_reply_title_tv, "复诊提醒"));
        Activity send = JobDriver.openNext(replies);
        assertEquals(ReplyActivity.class, send.getClass());
        assertEquals("发送", JobDriver.text(send, R.id.right_tv));
        JobDriver.click(send.findViewById(R.id.right_tv));
        JobDriver.settle();
        // The reminder is stored as an event from the doctor (user 31) to the patient (user 11),
        // marked with carePatientFlag 1.
        JSONObject event = server.state().first("events", e -> e.optLong("toUserId") == 11 && e.optLong("fromUserId") == 31);
        assertEquals("复诊提醒", event.optString("title"));
        assertEquals(1, event.optInt("carePatientFlag"));
        // The reply screen finishes with result code 8, not RESULT_OK.
        assertEquals(8, shadowOf(send).getResultCode());
    }

    @Test
    public void quickRepliesAreCreatedEditedAndDeleted() throws Exception {
        Activity records = recordsOfOrder(0);
        ListView list = list(records, R.id.record_pull_list_lv);
        tapRow(list, rowOf(list, R.id.record_title_tv, "胃镜复查"));
        Activity record = JobDriver.openNext(records);
        JobDriver.click(record.findViewById(R.id.course_iv));
        Activity replies = JobDriver.openNext(record);
        ListView rows = list(replies, R.id.common_list_plv);

        JobDriver.click(replies.findViewById(R.id.right_tv));
        Activity create = JobDriver.openNext(replies);
        ((EditText) create.findViewById(R.id.title_et)).setText("饮食提醒");
        ((EditText) create.findViewById(R.id.content_et)).setText("忌辛辣");
        JobDriver.click(create.findViewById(R.id.right_tv));
        JobDriver.settle();
        // The create and edit screens finish with result code 5, and the list reloads only once
        // that code is delivered back.
        assertEquals(5, shadowOf(create).getResultCode());
        shadowOf(replies).receiveResult(shadowOf(replies).getNextStartedActivityForResult().intent, 5, null);
        JobDriver.settle();
        int at = rowOf(rows, R.id.quick_reply_title_tv, "饮食提醒");

        JobDriver.click(JobDriver.row(rows, at).findViewById(R.id.quick_reply_edit_iv));
        Activity edit = JobDriver.openNext(replies);
        ((EditText) edit.findViewById(R.id.title_et)).setText("饮食清淡");
        JobDriver.click(edit.findViewById(R.id.right_tv));
        JobDriver.settle();
        assertNotNull(server.state().first("quickReplies", q -> "饮食清淡".equals(q.optString("title"))));
        // getNextStartedActivityForResult hands out started intents in order, and the create
        // intent was already taken, so this returns the edit screen's intent.
        shadowOf(replies).receiveResult(shadowOf(replies).getNextStartedActivityForResult().intent, 5, null);
        JobDriver.settle();

        at = rowOf(rows, R.id.quick_reply_title_tv, "饮食清淡");
        // The long-click listener is called directly with the header-adjusted position, as tapRow
        // does for clicks.
        rows.getOnItemLongClickListener().onItemLongClick(rows, null, rows.getHeaderViewsCount() + at, 0);
        JobDriver.clickInDialog(R.id.del_tv);
        JobDriver.settle();
        assertNull(server.state().first("quickReplies", q -> "饮食清淡".equals(q.optString("title"))));
        // The row leaves the list after deletion with no result delivered by hand.
        assertFalse(JobDriver.rowTexts(rows).contains("饮食清淡"));
    }

    @Test
    public void ownerEditsTheRecordAndItsDepartment() throws Exception {
        Activity record = ownRecord(1101);
        // Tapping the info area opens the record editor prefilled with the current record.
        JobDriver.click(record.findViewById(R.id.info_rl));
        Activity edit = JobDriver.openNext(record);
        assertEquals(RecordAddActivity.class, edit.getClass());
        assertEquals("慢性胃炎", ((EditText) edit.findViewById(R.id.title_et)).getText().toString());
        ((EditText) edit.findViewById(R.id.title_et)).setText("慢性胃炎复诊");

        JobDriver.click(edit.findViewById(R.id.depart_tv));
        android.app.Dialog wheel = ShadowDialog.getLatestDialog();
        ((WheelView) wheel.findViewById(R.id.id_city)).setCurrentItem(1);
        JobDriver.click(wheel.findViewById(R.id.ok_tv));
        assertEquals("心内科", JobDriver.text(edit, R.id.depart_tv));

        JobDriver.click(edit.findViewById(R.id.save_tv));
        JobDriver.settle();
        JSONObject saved = server.state().find("dossiers", 1101);
        assertEquals("慢性胃炎复诊", saved.optString("title"));
        assertEquals(1603, saved.optLong("departmentId"));
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
    }

    @Test
    public void birthdayGivesWholeYearsAndATitleIsNeeded() throws Exception {
        Activity record = ownRecord(1101);
        JobDriver.click(record.findViewById(R.id.info_rl));
        Activity edit = JobDriver.openNext(record);

        Calendar day = Calendar.getInstance();
        // Going 30 years back and one day forward puts the 30th birthday on tomorrow, so whole
        // years must give 29, not a rounded 30. For example, picked on day 10 of a month, the
        // birthday is day 11 of that month thirty years earlier.
        day.add(Calendar.YEAR, -30);
        day.add(Calendar.DAY_OF_MONTH, 1);
        JobDriver.click(edit.findViewById(R.id.birthday_tv));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar months are zero-based, as updateDate expects, so the values pass through
        // unchanged.
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        JobDriver.settle();
        assertEquals("29岁", JobDriver.text(edit, R.id.age_tv));

        EditText title = (EditText) edit.findViewById(R.id.title_et);
        // A single space, so only a trimmed check refuses it. The error and the unchanged title on
        // the server show the save was blocked.
        title.setText(" ");
        JobDriver.click(edit.findViewById(R.id.save_tv));
        JobDriver.settle();
        assertEquals("请输入标题", title.getError().toString());
        assertEquals("慢性胃炎", server.state().find("dossiers", 1101).optString("title"));
    }

    @Test
    public void ownerAddsACourseAndDeletesAnother() throws Exception {
        Activity record = ownRecord(1101);
        JobDriver.click(record.findViewById(R.id.course_iv));
        Activity add = JobDriver.openNext(record);
        assertEquals(CourseAddActivity.class, add.getClass());
        JobDriver.click(add.findViewById(R.id.title_tv));
        // The title picker is a dialog, and the option "CT" is found by its text in the dialog's
        // decor view.
        JobDriver.click(withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "CT"));
        ((EditText) add.findViewById(R.id.remark_et)).setText("胃部CT未见异常");
        JobDriver.click(add.findViewById(R.id.save_tv));
        JobDriver.settle();
        JSONObject course = server.state().first("dossierRecords", r -> "胃部CT未见异常".equals(r.optString("content")));
        assertEquals("CT", course.optString("title"));
        assertEquals(1101, course.optLong("dossierId"));
        shadowOf(record).receiveResult(shadowOf(record).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        JobDriver.settle();
        assertNotNull(withText(record.findViewById(R.id.course_main_ll), "胃部CT未见异常"));

        View gastroscopy = withText(record.findViewById(R.id.course_main_ll), "胃窦黏膜充血");
        while (gastroscopy.getId() != R.id.course_ll) gastroscopy = (View) gastroscopy.getParent();
        JobDriver.click(gastroscopy);
        Activity edit = JobDriver.openNext(record);
        assertEquals("修改病程", JobDriver.text(edit, R.id.text_title));
        JobDriver.click(edit.findViewById(R.id.delete_tv));
        JobDriver.clickInDialog(R.id.confirm_ok_tv);
        JobDriver.settle();
        // Course 1202 is the one whose result reads 胃窦黏膜充血.
        assertNull(server.state().find("dossierRecords", 1202));
    }
}
