package com.dorvavan.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.mobileim.lib.model.message.Message;
import com.alibaba.mobileim.ui.WxChattingActvity;
import com.dorvavan.common.widget.refresh.PullToRefreshListView;
import com.dorvavan.market.activity.DoctorHomeActivity;
import com.dorvavan.market.activity.orders.DoctorOrdersDetailActivity;
import com.dorvavan.market.activity.user.InviteNoticeActivity;
import com.dorvavan.market.im.DoctorSystemConversationActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;
import unnamed.AccountCleaner;

/** The Messages tab's system conversations (ids "1".."7") and what a new-message notification opens. */
@RunWith(RobolectricTestRunner.class)
public class ImSystemTest {
    /**
     * Seeded with the clock and pre-incremented on each push, so every pushed message gets a
     * distinct, rising id within one run.
     */
    private static long msgId = System.currentTimeMillis();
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

    /** A message from the IM account to the doctor, pushed on by the wire as the server would. */
    static void push(String from, String content) {
        Message message = new Message();
        message.setMsgId(++msgId);
        message.setContent(content);
        ImDriver.receive(from, message);
    }

    /**
     * JobDriver.settle waits until no HttpUtils call is running or queued and the looper stays
     * idle five checks in a row. It then moves the looper clock 40 times by 20 ms, so screens that
     * load lists show their rows before the test reads them.
     */
    private static Activity open(Intent intent) throws Exception {
        Activity screen = AppDriver.open(intent);
        JobDriver.settle();
        return screen;
    }

    @Test
    public void systemConversationsOpenTheirScreens() throws Exception {
        Activity home = ImDriver.login();
        push("5", "编辑精选");
        push("7", "病历动态");
        push("4", "签约邀请");
        // The JSON content for "2" carries entype 5 and orderId 1001, which the row tap further
        // down turns into an order-detail intent.
        push("2", "{\"title\":\"新订单\",\"content\":\"王芳预约了您\",\"entype\":5,\"orderId\":1001}");
        // JobDriver.click zeroes the click guard's last-click time first, so taps made in quick
        // succession are not dropped.
        JobDriver.click(home.findViewById(R.id.home_im_message_layout_rl));

        // News and record reminders: their own lists from the backend.
        Activity news = open(ImDriver.tap(home, "cnhhupan5"));
        assertEquals("编辑精选", JobDriver.text(news, R.id.title_tv));
        assertTrue(AppDriver.texts(news).toString(), AppDriver.texts(news).contains("助眠轻音乐"));
        Activity reminders = open(ImDriver.tap(home, "cnhhupan7"));
        assertEquals("病历动态", JobDriver.text(reminders, R.id.title_tv));
        assertTrue(AppDriver.texts(reminders).toString(), AppDriver.texts(reminders).contains("王芳更新了病历"));
        Taps.tapText(reminders, "赵磊"); // a patient's reminder sent through a clinic: the clinic's chat
        // lastStarted reads the intent the shadow recorded, so the chat is not opened; only its
        // extraUserId is checked.
        assertEquals("clinic101", JobDriver.lastStarted(reminders).getStringExtra("extraUserId"));

        // "4": the sign invitations.
        Intent invitations = ImDriver.tap(home, "cnhhupan4");
        assertEquals(InviteNoticeActivity.class.getName(), invitations.getComponent().getClassName());
        assertEquals(2, invitations.getIntExtra("mode", 0));

        // Others: the account's IM messages; a tap goes where the message's entype says.
        Activity notices = open(ImDriver.tap(home, "cnhhupan2"));
        assertEquals(DoctorSystemConversationActivity.class, notices.getClass());
        assertTrue(AppDriver.texts(notices).toString(), AppDriver.texts(notices).contains("王芳预约了您"));
        ListView list = ((PullToRefreshListView) notices.findViewById(R.id.refreshListView)).getRefreshableView();
        // JobDriver.row adds the list's header count, so row 0 is the first notice, bound by the
        // screen's own adapter.
        list.performItemClick(JobDriver.row(list, 0), 0, 0);
        Intent order = JobDriver.lastStarted(notices);
        assertEquals(DoctorOrdersDetailActivity.class.getName(), order.getComponent().getClassName());
        assertEquals(1001L, order.getLongExtra("orderid", 0));

        // Re-created, as after a rotation, the screen shows the same notices.
        Activity again = JobDriver.recreated(notices.getIntent());
        assertTrue(AppDriver.texts(again).toString(), AppDriver.texts(again).contains("王芳预约了您"));

        // A pull where no notice has come yet ends at once.
        Activity none = open(new Intent(notices.getIntent()).putExtra("targetId", "8"));
        PullToRefreshListView pull = (PullToRefreshListView) none.findViewById(R.id.refreshListView);
        pull.doPullRefreshing();
        JobDriver.settle();
        assertFalse(pull.isPullRefreshing());
    }

    @Test
    public void aNoticeThatComesWhileItsScreenIsOpenIsShown() throws Exception {
        Activity home = ImDriver.login();
        push("3", "{\"title\":\"签约\",\"content\":\"李明签约了您\",\"entype\":2}");
        JobDriver.click(home.findViewById(R.id.home_im_message_layout_rl));
        Activity notices = open(ImDriver.tap(home, "cnhhupan3"));
        ListView list = ((PullToRefreshListView) notices.findViewById(R.id.refreshListView)).getRefreshableView();
        push("3", "{\"title\":\"签约\",\"content\":\"周红签约了您\",\"entype\":2}");
        // Up to 200 IM steps, stopping once the new notice is drawn; drawnTexts reads the list's
        // laid-out children, so rows that exist only in the adapter do not count.
        for (int i = 0; i < 200 && !JobDriver.drawnTexts(list).contains("周红签约了您"); i++) {
            ImDriver.step();
        }
        assertTrue(JobDriver.drawnTexts(list).toString(), JobDriver.drawnTexts(list).contains("周红签约了您"));
        // The earlier notice must still be drawn too, so the new one is added rather than
        // replacing the list.
        assertTrue(JobDriver.drawnTexts(list).toString(), JobDriver.drawnTexts(list).contains("李明签约了您"));
    }

    /** The latest new-message notification's tap, once it is there. */
    private static Intent notified(String text) throws Exception {
        // Polls up to 500 rounds with an IM step between scans, returning the intent saved in the
        // first matching notification's contentIntent. It throws once the rounds run out.
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        for (int i = 0; i < 500; i++) {
            for (Notification n : shadowOf(manager).getAllNotifications()) {
                if (text.equals(shadowOf(n).getContentText().toString())) {
                    return shadowOf(n.contentIntent).getSavedIntent();
                }
            }
            ImDriver.step();
        }
        throw new AssertionError("no notification " + text);
    }

    @Test
    public void notificationOpensTheSystemScreenOrTheChat() throws Exception {
        Activity home = ImDriver.login();
        push("6", "有人关注了您");
        Intent tap = notified("有人关注了您");
        assertEquals(DoctorSystemConversationActivity.class.getName(), tap.getComponent().getClassName());
        // A system id ("6") opens the system conversation screen straight from the notification.
        assertEquals("6", tap.getStringExtra("targetId"));

        // A patient's message: the running home, handed the tap as the system would, opens that chat.
        push("22", "医生在吗");
        tap = notified("医生在吗");
        assertEquals(DoctorHomeActivity.class.getName(), tap.getComponent().getClassName());
        // deliver opens a fresh activity only for LAUNCH_MULTIPLE and otherwise calls onNewIntent
        // on the running home; nextStarted then waits up to 20 s for the chat intent that home
        // starts.
        Activity chat = open(AppDriver.nextStarted(AppDriver.deliver(home, tap)));
        assertEquals(WxChattingActvity.class, chat.getClass());
        assertEquals("22", JobDriver.text(chat, R.id.title_tv));
    }

    /** A chat with another doctor of the clinic, opened from its doctor list, is a chat on the Messages tab too. */
    @Test
    public void aClinicDoctorsChatIsNoSystemConversation() throws Exception {
        Activity home = ImDriver.login();
        Activity doctors = JobDriver.tile(home, "mangerRole&0");
        Taps.tapText(doctors, "专家组");
        JobDriver.settle();
        // The view tagged "33" is found in the doctor list after the group tap has settled.
        JobDriver.click(doctors.getWindow().getDecorView().findViewWithTag("33")); // 王强's chat button
        FragmentActivity chat = (FragmentActivity) JobDriver.openNext(doctors);
        ViewGroup root = (ViewGroup) chat.getSupportFragmentManager().getFragments().get(0).getView();
        // The fragment's last child is taken as the input row, with child 0 the text field and
        // child 1 the send button.
        ViewGroup input = (ViewGroup) root.getChildAt(root.getChildCount() - 1);
        ((EditText) input.getChildAt(0)).setText("王医生，会诊时间？");
        input.getChildAt(1).performClick();
        JobDriver.settle();
        JobDriver.click(home.findViewById(R.id.home_im_message_layout_rl));
        // After the message is sent and settled, the Messages tab lists cnhhupan33, and tapping it
        // opens a chat screen, not a system conversation.
        assertEquals(WxChattingActvity.class, open(ImDriver.tap(home, "cnhhupan33")).getClass());
    }
}
