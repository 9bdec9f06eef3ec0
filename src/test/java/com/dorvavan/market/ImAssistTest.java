/*
 * Drives the doctor app's chat screen under Robolectric against a local backend and checks what
 * the app adds to an IM chat: the title and settings panel, card, link and order messages, the
 * chat reached from a contact's page, and the role panel behind a message's head. Each test logs
 * in through ImDriver, has the patient send messages, opens that chat from the home screen, and
 * then asserts on views, on Intents started from the screen, and on the backend's stored state. A
 * backend is started before every test and stopped after it, once AccountCleaner.clean() has run.
 */
package com.dorvavan.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.alibaba.mobileim.WXAPI;
import com.alibaba.mobileim.lib.model.message.Message;
import com.alibaba.mobileim.ui.WxChattingActvity;
import com.dorvavan.common.DorvavanApp;
import com.dorvavan.common.module.activity.record.RecordListActivity;
import com.dorvavan.common.widget.refresh.PullToRefreshListViewEx;
import com.dorvavan.market.activity.orders.DoctorOrdersRelatedActivity;
import com.dorvavan.market.activity.record.ContactsGroupActivity;
import com.dorvavan.market.im.DoctorImOnClickRightAssistActivity;
import com.dorvavan.market.im.DoctorImUserClinicListActivity;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;
import unnamed.AccountCleaner;

/** The app's hooks into a chat: its title and settings panel, cards, links and order messages, chats opened from app screens. */
@RunWith(RobolectricTestRunner.class)
public class ImAssistTest {
    /**
     * Backend of the current test; settingsPanelOpensAndClosesTheChatAndAddsTheFriend reads its
     * stored orders through state() to see the chat flag the panel wrote.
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

    /** The patient's messages arrive; the doctor opens their chat from the Messages tab. */
    private static Activity chatWith(String patient, Message... messages) throws Exception {
        // Log in first, so the messages that follow arrive in the Messages tab that openChat taps.
        Activity home = ImDriver.login();
        for (Message message : messages) {
            ImDriver.receive(patient, message);
        }
        return ImDriver.openChat(home, patient);
    }

    /**
     * Returns the Intent last started from the activity and fails with "nothing started" when
     * there is none, so callers can read extras without a null check.
     */
    private static Intent started(Activity from) {
        Intent next = JobDriver.lastStarted(from);
        assertTrue("nothing started", next != null);
        return next;
    }

    @Test
    public void settingsPanelOpensAndClosesTheChatAndAddsTheFriend() throws Exception {
        // The title shows the patient's id, 15, as it was passed in.
        Activity chat = chatWith("15", ImDriver.message(0, "医生您好"));
        assertEquals("15", JobDriver.text(chat, R.id.title_tv));

        // The right-hand title button starts the settings panel as the next activity.
        JobDriver.click(chat.findViewById(R.id.right_tv));
        Activity panel = JobDriver.openNext(chat);
        assertEquals(DoctorImOnClickRightAssistActivity.class, panel.getClass());
        // The button reads "打开聊天" (open chat) while the chat is closed; its tap sets
        // AccountCleaner.chatOpened and writes imFlag 1 to the backend's order 1007.
        assertEquals("打开聊天", JobDriver.text(panel, R.id.im_operate_status_btn));
        JobDriver.click(panel.findViewById(R.id.im_operate_status_btn));
        // Let the request finish before the flag and the order are read.
        JobDriver.settle();
        assertTrue(AccountCleaner.chatOpened);
        assertEquals(1, server.state().find("orders", 1007).optInt("imFlag"));

        // A freshly opened panel reads "关闭聊天" (close chat), so it takes its label from the stored
        // state, not from the earlier panel.
        JobDriver.click(chat.findViewById(R.id.right_tv));
        panel = JobDriver.openNext(chat);
        assertEquals("关闭聊天", JobDriver.text(panel, R.id.im_operate_status_btn));
        // Add-friend starts ContactsGroupActivity with friendid 15, the same id as the patient in
        // the title.
        JobDriver.click(panel.findViewById(R.id.im_add_friend_btn));
        Intent addFriend = started(panel);
        assertEquals(ContactsGroupActivity.class.getName(), addFriend.getComponent().getClassName());
        assertEquals(15, addFriend.getIntExtra("friendid", 0));
    }

    @Test
    public void cardsLinksAndOrderMessagesOpenTheirScreens() throws Exception {
        // Card prefix: the host address without "uehapi/" plus the QR path; a "clinic-101" suffix
        // becomes the chat user "clinic101", while "doctor-32" becomes "32".
        String card = DorvavanApp.HOST_ADDRESS.replace("uehapi/", "") + "r/userQRcode?des=";
        // The fourth message has type 17 and a JSON body; tracing the asserts, its refval 102
        // becomes the chat user "clinic102" and its content is the label shown.
        Activity chat = chatWith("24", ImDriver.message(0, card + "clinic-101"), ImDriver.message(0, card + "doctor-32"),
                ImDriver.message(0, "www.example.com/page"), ImDriver.message(17, "{\"type\":120,\"refval\":102,\"content\":\"药品订单\"}"));
        // Cards are filled from clinic/findSimple; a tap opens the chat with the clinic or the doctor.
        List<String> texts = AppDriver.texts(chat);
        // Card labels "诊所名片" (clinic card) and "医生名片" (doctor card) appear beside the names
        // fetched for them, and the order shows its content.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("诊所名片", "张伟消化病诊所", "医生名片", "李娜", "药品订单")));
        Taps.tapText(chat, "张伟消化病诊所");
        assertEquals("clinic101", started(chat).getStringExtra("extraUserId"));
        Taps.tapText(chat, "李娜");
        assertEquals("32", started(chat).getStringExtra("extraUserId"));
        // A link opens in the app's web view; a medicine order message opens the chat with its clinic.
        Taps.tapText(chat, "www.example.com/page");
        assertEquals("http://www.example.com/page", started(chat).getStringExtra("http_url"));
        Taps.tapText(chat, "药品订单");
        assertEquals("clinic102", started(chat).getStringExtra("extraUserId"));
    }

    @Test
    public void contactDetailOpensTheChatWithThePatient() throws Exception {
        Activity home = ImDriver.login();
        JobDriver.click(home.findViewById(R.id.home_contacts_layout_rl));
        JobDriver.settle();
        ExpandableListView contacts = (ExpandableListView)
                ((PullToRefreshListViewEx) home.findViewById(R.id.contacts_list_plv)).getRefreshableView();
        // Groups start collapsed; each is expanded so the child rows are laid out and tapText can
        // find the contact's name.
        for (int i = 0; i < contacts.getExpandableListAdapter().getGroupCount(); i++) contacts.expandGroup(i);
        JobDriver.settle();
        Taps.tapText(home, "刘洋");
        Activity detail = JobDriver.openNext(home);
        JobDriver.click(detail.findViewById(R.id.contacts_im_btn));
        // The IM button shows a dialog; its msg_tv item is what starts the chat.
        JobDriver.clickInDialog(R.id.msg_tv);
        Activity chat = JobDriver.openNext(detail);
        assertEquals(WxChattingActvity.class, chat.getClass());
        assertSame(chat, AccountCleaner.activity);
        // The IM layer's top conversation is now this contact's, so the chat was opened through it
        // and not only as a screen.
        assertEquals("cnhhupan12", WXAPI.getInstance().getTopConversationId());
    }

    /** Taps the head of the chat's first message (received: its head comes first); returns the role panel. */
    private static Activity rolePanel(Activity chat) throws Exception {
        // Finds the message list anywhere in the chat's view tree.
        ListView messages = ImDriver.find((ViewGroup) chat.getWindow().getDecorView());
        // Row 0 is the first message; child 0 of a received row is the sender's head.
        JobDriver.click(((ViewGroup) JobDriver.row(messages, 0)).getChildAt(0));
        return JobDriver.openNext(chat);
    }

    @Test
    public void rolePanelOpensThePatientsRecordsOrdersAndClinics() throws Exception {
        Activity chat = chatWith("11", ImDriver.message(0, "医生您好"));
        Activity panel = rolePanel(chat);
        // The panel is filled with the name fetched for patient 11.
        assertEquals("王芳", JobDriver.text(panel, R.id.im_user_name_tv));
        assertTrue(AppDriver.texts(panel).containsAll(Arrays.asList("医生助理", "医生", "病历", "订单", "诊所")));
        Taps.tapText(panel, "病历");
        Intent records = started(panel);
        assertEquals(RecordListActivity.class.getName(), records.getComponent().getClassName());
        // The records screen is filtered by createUser, the patient's id 11.
        assertEquals(11, records.getIntExtra("createUser", 0));
        // The assistant tab (selected first) holds the one clinic the doctor founded: its orders open at once.
        panel = rolePanel(chat);
        Taps.tapText(panel, "订单");
        Intent orders = started(panel);
        assertEquals(DoctorOrdersRelatedActivity.class.getName(), orders.getComponent().getClassName());
        assertEquals(11, orders.getIntExtra("patientId", 0));
        // The doctor tab holds both clinics the doctor works at: the clinic tile lists them.
        panel = rolePanel(chat);
        // Switch to the doctor tab before tapping "诊所" (clinic); with two clinics the tile opens a
        // list instead of a screen.
        JobDriver.click(panel.findViewById(R.id.im_doctor_layout_ll));
        Taps.tapText(panel, "诊所");
        Activity clinics = JobDriver.openNext(panel);
        assertEquals(DoctorImUserClinicListActivity.class, clinics.getClass());
        ListView list = ImDriver.find((ViewGroup) clinics.getWindow().getDecorView());
        assertTrue(JobDriver.rowTexts(list).containsAll(Arrays.asList("张伟消化病诊所", "李娜儿科工作室")));
    }
}
