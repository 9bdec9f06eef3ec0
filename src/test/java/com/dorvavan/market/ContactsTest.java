/*
 * Drives the contacts tab and the screens reached from it, against a fresh backend and home screen
 * for each test. It covers the group listing, contact detail edits, group management, moving a
 * contact, search and the group message. Helpers open the tab with every group expanded, because
 * collapsed groups render no child rows, which would then be missing from the texts. Assertions
 * compare visible texts, often by their order, and the backend's stored rows.
 */
package com.dorvavan.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.dorvavan.common.module.activity.record.QuickReplyListActivity;
import com.dorvavan.common.widget.refresh.PullToRefreshListView;
import com.dorvavan.common.widget.refresh.PullToRefreshListViewEx;
import com.dorvavan.market.widget.dslv.DragSortListView;

import java.lang.reflect.Field;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;

/**
 * The contacts tab and the records tile's patient list, a contact's detail, the groups,
 * search and the group message.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {
    private BackendServer server;
    private Activity home;

    @Before
    public void start() throws Exception {
        server = AppDriver.startBackend();
        // Each test starts from the home screen of a freshly started app.
        home = JobDriver.home();
    }

    @After
    public void stop() {
        server.stop();
    }

    /** Home -> Contacts tab, every group opened. */
    private ExpandableListView contacts() throws Exception {
        // Switching to the tab starts the contacts load; settle waits for it before the groups are
        // expanded.
        JobDriver.click(home.findViewById(R.id.home_contacts_layout_rl));
        JobDriver.settle();
        return expandAll(home);
    }

    private static ExpandableListView expandAll(Activity screen) throws Exception {
        ExpandableListView list = (ExpandableListView)
                ((PullToRefreshListViewEx) screen.findViewById(R.id.contacts_list_plv)).getRefreshableView();
        // Expanding makes the child rows render, so contacts appear in AppDriver.texts.
        for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++) list.expandGroup(i);
        JobDriver.settle();
        return list;
    }

    private Activity open(String text) throws Exception {
        Taps.tapText(home, text);
        return JobDriver.openNext(home);
    }

    private static void back(Activity from, Activity to) throws Exception {
        // Other tests call returnResult only on screens that finished themselves, so this screen
        // is finished first to match.
        from.finish();
        Taps.returnResult(from, to);
    }

    private Activity groups() throws Exception {
        contacts();
        // right_tv opens the tab's menu, which holds both the group manage and the group message
        // buttons.
        JobDriver.click(home.findViewById(R.id.right_tv));
        JobDriver.click(home.findViewById(R.id.contacts_group_manage_btn));
        return JobDriver.openNext(home);
    }

    /** Types into the name dialog that the groups screen shows and confirms. */
    private static void name(String text) throws Exception {
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.content_et)).setText(text);
        // Uses the most recently shown dialog, so it must be called right after the name dialog
        // opens.
        JobDriver.clickInDialog(R.id.ok_btn);
        JobDriver.settle();
    }

    @Test
    public void contactsTabShowsGroupsWithTheirContacts() throws Exception {
        contacts();
        List<String> texts = AppDriver.texts(home);
        // Order checks: a group's header with its member count comes before its contacts, and the
        // first group's last contact comes before the next header.
        assertTrue(texts.toString(), texts.indexOf("我的好友 (2)") < texts.indexOf("王女士"));
        assertTrue(texts.toString(), texts.indexOf("陈老师") < texts.indexOf("老病号 (1)"));
        assertTrue(texts.toString(), texts.indexOf("老病号 (1)") < texts.indexOf("刘洋"));
    }

    @Test
    public void recordsTileListsTheClinicsPatients() throws Exception {
        Activity records = JobDriver.tile(home, "dossier&0");
        expandAll(records);
        List<String> texts = AppDriver.texts(records);
        assertTrue(texts.toString(), texts.contains("诊所患者 (1)") && texts.contains("刘洋"));
    }

    @Test
    public void contactDetailChangesTheRemarkAndDeletes() throws Exception {
        contacts();
        Activity detail = open("刘洋");
        // The detail screen opens showing the contact's current group.
        assertEquals("老病号", JobDriver.text(detail, R.id.contacts_group_current_tv));
        JobDriver.click(detail.findViewById(R.id.contacts_remark_tv));
        EditText remark = (EditText) detail.findViewById(R.id.contacts_remark_edit_et);
        remark.setText("刘先生");
        // The remark is saved on the editor's send action.
        remark.onEditorAction(EditorInfo.IME_ACTION_SEND);
        JobDriver.settle();
        // Row 402 of authorities belongs to the opened contact.
        assertEquals("刘先生", server.state().find("authorities", 402).optString("remark"));
        back(detail, home);
        // Back on home, the list shows the new remark where the contact's name was.
        assertTrue(AppDriver.texts(home).contains("刘先生"));

        detail = open("王女士");
        JobDriver.click(detail.findViewById(R.id.contacts_del_btn));
        JobDriver.clickInDialog(R.id.confirm_ok_tv);
        JobDriver.settle();
        assertTrue(detail.isFinishing());
        Taps.returnResult(detail, home);
        // Deleting a contact removes the row outright, so find returns null, unlike the deleteFlag
        // rows in the clinic tests.
        assertNull(server.state().find("authorities", 401));
        assertFalse(AppDriver.texts(home).contains("王女士"));
        // The group header's count drops from 2 to 1.
        assertTrue(AppDriver.texts(home).contains("我的好友 (1)"));
    }

    @Test
    public void groupsAreAddedRenamedReorderedAndDeleted() throws Exception {
        Activity groups = groups();
        DragSortListView list = (DragSortListView) groups.findViewById(R.id.contacts_groupt_dslv);
        // The list's first child opens the name dialog for a new group; tapping an existing group
        // then opens the same dialog to rename it.
        JobDriver.click(list.getChildAt(0));
        name("同事");
        Taps.tapText(groups, "同事");
        name("老同事");
        assertTrue(AppDriver.texts(groups).contains("老同事"));

        // The drop listener is private. Calling it directly moves row 1 to position 0 without
        // faking touch gestures.
        Field drop = DragSortListView.class.getDeclaredField("mDropListener");
        drop.setAccessible(true);
        ((DragSortListView.DropListener) drop.get(list)).drop(1, 0);
        // Trace: the two seeded groups with the new one at the end become old patients, friends,
        // new after drop(1, 0). Deleting row 2 then leaves the two seeded groups swapped, as
        // asserted.
        JobDriver.click(JobDriver.row(list, 2).findViewById(R.id.cg_manger_iv));
        JobDriver.clickInDialog(R.id.confirm_ok_tv);
        JobDriver.settle();
        assertEquals("[老病号, 我的好友]", JobDriver.rowTexts(list).toString());
        JobDriver.click(groups.findViewById(R.id.right_tv));
        JobDriver.settle();
        // The groups screen sets result code 2 after saving.
        assertEquals(2, shadowOf(groups).getResultCode());
        Taps.returnResult(groups, home);

        JSONObject friends = server.state().find("patientGroups", 311), old = server.state().find("patientGroups", 312);
        // The swap is stored as the sort values of the two group rows, with 312 now before 311.
        assertTrue(old.optInt("sort") < friends.optInt("sort"));
        List<String> texts = AppDriver.texts(home);
        assertTrue(texts.toString(), texts.indexOf("老病号 (1)") < texts.indexOf("我的好友 (2)"));
    }

    @Test
    public void anEmptyGroupNameIsRefused() throws Exception {
        Activity groups = groups();
        int before = server.state().table("patientGroups").size();
        // The first child opens the new-group name dialog.
        JobDriver.click(((ListView) groups.findViewById(R.id.contacts_groupt_dslv)).getChildAt(0));
        Dialog dialog = ShadowDialog.getLatestDialog();
        name("");
        // An empty name keeps the dialog open with an error and adds no row.
        assertTrue(dialog.isShowing());
        assertEquals("请输入名称", String.valueOf(((EditText) dialog.findViewById(R.id.content_et)).getError()));
        assertEquals(before, server.state().table("patientGroups").size());
    }

    @Test
    public void aContactMovesToAnotherGroup() throws Exception {
        contacts();
        Activity detail = open("陈老师");
        JobDriver.click(detail.findViewById(R.id.contacts_group_layout_rl));
        Activity groups = JobDriver.openNext(detail);
        Taps.tapText(groups, "老病号");
        JobDriver.settle();
        back(groups, detail);
        assertEquals("老病号", JobDriver.text(detail, R.id.contacts_group_current_tv));
        // Row 403 is the moved contact's link, which now points at group 312.
        assertEquals(312, server.state().find("authorities", 403).optInt("patientGroupId"));
        back(detail, home);
        // The target group's count rises from 1 to 2.
        assertTrue(AppDriver.texts(home).contains("老病号 (2)"));
    }

    @Test
    public void searchFindsContactsByRemarkOrName() throws Exception {
        contacts();
        JobDriver.click(home.findViewById(R.id.contacts_search_rl));
        Activity search = JobDriver.openNext(home);
        EditText keyword = (EditText) search.findViewById(R.id.search_keyword_et);
        // The one-character keyword is sent with the editor's send action and matches a single
        // contact.
        keyword.setText("陈");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEND);
        JobDriver.settle();
        ListView results = ((PullToRefreshListView) search.findViewById(R.id.common_list_plv)).getRefreshableView();
        assertEquals("[陈老师]", JobDriver.rowTexts(results).toString());
        Taps.tapText(search, "陈老师");
        Activity detail = JobDriver.openNext(search);
        // A detail screen opened from search shows the contact's group, just as one opened from
        // the tab does.
        assertEquals("我的好友", JobDriver.text(detail, R.id.contacts_group_current_tv));
    }

    @Test
    public void groupMessageGoesToTheChosenGroupsPatients() throws Exception {
        contacts();
        JobDriver.click(home.findViewById(R.id.right_tv));
        JobDriver.click(home.findViewById(R.id.contacts_group_message_btn));
        Activity send = JobDriver.openNext(home);
        ExpandableListView list = (ExpandableListView) send.findViewById(R.id.rc_contact_list_exlv);
        // Clicking the arrow on row 1 marks that row's group as a target of the message.
        JobDriver.click(JobDriver.row(list, 1).findViewById(R.id.contacts_item_arrow_tv));
        JobDriver.click(send.findViewById(R.id.rc_contact_publish_btn));
        Intent reply = JobDriver.lastStarted(send);
        assertEquals(QuickReplyListActivity.class.getName(), reply.getComponent().getClassName());
        // The recipients travel as the targetUsers extra, whose printed form holds the single
        // patient id 12 of the chosen group.
        assertEquals("[12]", String.valueOf(reply.getSerializableExtra("targetUsers")));
    }
}
