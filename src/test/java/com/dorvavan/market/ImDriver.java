/*
 * Provides steps shared by the IM tests: waiting for login, building messages, reaching the chat
 * session, finding the Messages list and a conversation's row, sending as a patient, and a
 * callback that tests block on. Nothing here advances time by itself. Every wait is a bounded loop
 * of step(), which idles the main looper for 20 ms and then sleeps 10 ms of real time so that
 * other threads can answer. peer logs a second client in through InetIO with a proxy listener that
 * records what is pushed to it.
 */
package com.dorvavan.market;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alibaba.mobileim.WXAPI;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.service.WXContextDefault;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.kit.conversation.ConversationListFragment;
import com.alibaba.mobileim.lib.model.message.Message;
import com.alibaba.mobileim.login.YWLoginState;

import java.time.Duration;

import unnamed.AccountCleaner;
import unnamed.AccountInfo;
import unnamed.AccountSession;
import unnamed.BlacklistService;
import unnamed.ConversationItem;

/** Steps the IM job tests share: the app's login (chat included), a chat, a request's answer. */
class ImDriver {

    /** Logs the seeded doctor into the app, which logs into chat too; returns the home screen. */
    static Activity login() throws Exception {
        Activity home = JobDriver.home();
        // Allows up to 300 steps, about 6 s of looper time, for the chat login. The assert below
        // fails the test if the login never succeeds.
        for (int i = 0; i < 300 && WXAPI.getInstance().getLoginState() != YWLoginState.success; i++) {
            step();
        }
        assertEquals(YWLoginState.success, WXAPI.getInstance().getLoginState());
        return home;
    }

    /** Logs out and starts the app again, as after a restart; returns the home once chat is in. */
    static Activity loginAgain() throws Exception {
        // The account is cleared before the relaunch, so the chat login starts over.
        AccountCleaner.clean();
        Activity home = AppDriver.open(AppDriver.nextStarted(AppDriver.launch()));
        for (int i = 0; i < 300 && WXAPI.getInstance().getLoginState() != YWLoginState.success; i++) {
            step();
        }
        // Unlike login, nothing is asserted here, so a chat login still pending after 300 steps
        // returns the home screen anyway.
        return home;
    }

    /** A message of the subtype with the content, under a new id. */
    static Message message(int subType, String content) {
        Message message = new Message();
        // nanoTime gives each call in a run its own id, and the value is used only as an id.
        message.setMsgId(System.nanoTime());
        message.setSubType(subType);
        message.setContent(content);
        return message;
    }

    /** The chat session the app's login created. */
    static AccountSession session() throws Exception {
        // Reads AccountCleaner's static imSession field by reflection, so renaming that field
        // makes this throw NoSuchFieldException.
        java.lang.reflect.Field field = AccountCleaner.class.getDeclaredField("imSession");
        field.setAccessible(true);
        return (AccountSession) field.get(null);
    }

    /** The home's chat list (its message tab). */
    static ListView chatList(Activity home) {
        // Takes the first ConversationListFragment among the home's fragments and returns the
        // first ListView in its view tree.
        for (Fragment fragment : ((FragmentActivity) home).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ConversationListFragment) {
                return find((ViewGroup) fragment.getView());
            }
        }
        throw new AssertionError("no chat list");
    }

    /**
     * Searches depth-first in child order, so each child's whole subtree is searched before its
     * later siblings. Returns null when the tree holds no ListView.
     */
    static ListView find(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ListView) {
                return (ListView) child;
            }
            ListView inner = child instanceof ViewGroup ? find((ViewGroup) child) : null;
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    /** The P2P chat with an app user. */
    static ConversationItem chat(String userId) {
        // Takes the short id, such as "14", without the cnhhupan prefix that the conversation ids
        // in openChat carry.
        return WXAPI.getInstance().getConversationManager().getConversationCreater().a(userId);
    }

    /** The patient (short id) sends the message to the doctor (user 31); the wire pushes it on. */
    static void receive(String patient, Message message) {
        // The patient gets a context of its own, and the target is the doctor's full id. There is
        // no callback, so callers step or settle to see the message arrive.
        BlacklistService.getInstance().sendMessage(new AccountInfo(new WXContextDefault(patient)), null, message,
                "cnhhupan31", 10);
    }

    /** Opens the home's Messages tab, then the patient's chat from its row. */
    static Activity openChat(Activity home, String patient) throws Exception {
        JobDriver.click(home.findViewById(R.id.home_im_message_layout_rl));
        // The conversation id is the short id with the cnhhupan prefix, so patient "81" gives
        // "cnhhupan81".
        Activity chat = AppDriver.open(tap(home, "cnhhupan" + patient));
        JobDriver.settle();
        return chat;
    }

    /** Taps the Messages tab's row of the conversation (waiting for it to arrive); returns what it starts. */
    static Intent tap(Activity home, String conversationId) throws Exception {
        ListView list = chatList(home);
        for (int i = 0; i < 500; i++) {
            // Each round scans every adapter row, and if none matches it steps once and tries
            // again, for up to 500 rounds.
            for (int row = 0; row < JobDriver.rows(list); row++) {
                if (((ConversationItem) list.getAdapter().getItem(row)).getConversationId().equals(conversationId)) {
                    // Clicks with the row's view and with position and id both equal to the index.
                    // The next started intent is the one this click launched.
                    list.performItemClick(JobDriver.row(list, row), row, row);
                    return AppDriver.nextStarted(home);
                }
            }
            step();
        }
        throw new AssertionError("no conversation " + conversationId);
    }

    /** Sends the message and waits for the answer; returns the callback's result. */
    static Object[] send(ConversationItem chat, YWMessage message) throws Exception {
        Reply reply = new Reply();
        // 120 is passed to the sender unchanged, and the answer is awaited by stepping.
        chat.getMessageSender().sendMessage(message, 120, reply);
        return reply.await();
    }

    /** Runs the main looper a little, the clock moving on. */
    static void step() throws Exception {
        // idleFor moves Robolectric's clock on by 20 ms and runs whatever falls due. The real
        // sleep gives background threads time to deliver answers.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
        Thread.sleep(10);
    }

    /** A callback whose answer a test waits for. */
    static class Reply implements IWxCallback {
        /**
         * Both fields are volatile because the callbacks may run on a different thread from the
         * test that polls them.
         */
        volatile Object[] result;
        volatile Integer error;

        @Override
        public void onSuccess(Object... result) {
            this.result = result;
        }

        @Override
        public void onError(int code, String info) {
            error = code;
        }

        @Override
        public void onProgress(int progress) {
        }

        /**
         * If no result arrived, this fails with the error code in its message, and a timeout shows
         * up as error null.
         */
        Object[] await() throws Exception {
            waitForAnswer();
            assertTrue("answer: error " + error, result != null);
            return result;
        }

        /**
         * Used by tests that expect a failure: asserts that an error code arrived and returns it.
         */
        int awaitError() throws Exception {
            waitForAnswer();
            assertTrue("an error", error != null);
            return error;
        }

        private void waitForAnswer() throws Exception {
            // Waits up to 500 steps and stops at the first result or error. What happens next is
            // left to the caller's assertion.
            for (int i = 0; i < 500 && result == null && error == null; i++) {
                step();
            }
        }
    }

    /**
     * Logs the user in on the wire stand-in as another client (log it out after); returns the
     * arguments of each call of the named listener method that the wire pushes to it.
     */
    static java.util.List<Object[]> peer(WXContextDefault client, String method) {
        java.util.List<Object[]> calls = new java.util.concurrent.CopyOnWriteArrayList<>();
        com.alibaba.mobileim.channel.LoginParam param = new com.alibaba.mobileim.channel.LoginParam();
        Class<?> type = com.alibaba.mobileim.channel.service.IChannelListener.class;
        // The proxy answers every listener method: it records the arguments of the named one,
        // returns true from methods returning boolean, and returns null from all others.
        param.setListener((com.alibaba.mobileim.channel.service.IChannelListener) java.lang.reflect.Proxy.newProxyInstance(
                type.getClassLoader(), new Class<?>[]{type}, (proxy, m, args) -> {
                    if (m.getName().equals(method)) {
                        calls.add(args);
                    }
                    return m.getReturnType() == boolean.class ? Boolean.TRUE : null;
                }));
        // Calls arrive after this returns, so callers poll the returned list.
        com.alibaba.mobileim.channel.service.InetIO.getInstance().login(client, param);
        return calls;
    }
}
