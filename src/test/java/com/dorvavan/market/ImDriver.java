package com.dorvavan.market;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alibaba.mobileim.WXAPI;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.kit.conversation.ConversationListFragment;
import com.alibaba.mobileim.login.YWLoginState;

import java.time.Duration;

import unnamed.AccountCleaner;
import unnamed.AccountSession;
import unnamed.ConversationItem;

/** Steps the IM job tests share: the app's login (chat included), a chat, a request's answer. */
class ImDriver {

    /** Logs the seeded doctor into the app, which logs into chat too; returns the home screen. */
    static Activity login() throws Exception {
        Activity home = JobDriver.home();
        for (int i = 0; i < 300 && WXAPI.getInstance().getLoginState() != YWLoginState.success; i++) {
            step();
        }
        assertEquals(YWLoginState.success, WXAPI.getInstance().getLoginState());
        return home;
    }

    /** The chat session the app's login created. */
    static AccountSession session() throws Exception {
        java.lang.reflect.Field field = AccountCleaner.class.getDeclaredField("imSession");
        field.setAccessible(true);
        return (AccountSession) field.get(null);
    }

    /** The home's chat list (its message tab). */
    static ListView chatList(Activity home) {
        for (Fragment fragment : ((FragmentActivity) home).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ConversationListFragment) {
                return find((ViewGroup) fragment.getView());
            }
        }
        throw new AssertionError("no chat list");
    }

    private static ListView find(ViewGroup group) {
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
        return WXAPI.getInstance().getConversationManager().getConversationCreater().a(userId);
    }

    /** Sends the message and waits for the answer; returns the callback's result. */
    static Object[] send(ConversationItem chat, YWMessage message) throws Exception {
        Reply reply = new Reply();
        chat.getMessageSender().sendMessage(message, 120, reply);
        return reply.await();
    }

    /** Runs the main looper a little, the clock moving on. */
    static void step() throws Exception {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
        Thread.sleep(10);
    }

    /** A callback whose answer a test waits for. */
    static class Reply implements IWxCallback {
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

        Object[] await() throws Exception {
            waitForAnswer();
            assertTrue("answer: error " + error, result != null);
            return result;
        }

        int awaitError() throws Exception {
            waitForAnswer();
            assertTrue("an error", error != null);
            return error;
        }

        private void waitForAnswer() throws Exception {
            for (int i = 0; i < 500 && result == null && error == null; i++) {
                step();
            }
        }
    }
}
