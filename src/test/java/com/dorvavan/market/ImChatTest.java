/*
 * Tests the chat screen itself: a received message in the left bubble and sending typed text, a
 * picked picture uploaded to the IM file server and shown from its address, and older messages
 * loaded when the list is pulled down. openChat logs in, has the patient send a greeting and opens
 * that chat from home; inputBar and messages find the last child and child 1 of the first
 * fragment's view, and indexOf maps a message to its adapter position. Pictures are found by
 * subType 1, because their content becomes an http address only when the upload is done.
 */
package com.dorvavan.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.alibaba.mobileim.WXAPI;
import com.alibaba.mobileim.channel.service.ImHttpServer;
import com.alibaba.mobileim.lib.model.message.Message;
import com.alibaba.mobileim.login.YWLoginState;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;
import unnamed.AccountCleaner;

/** The chat screen, opened from the Messages tab on a patient's message. */
@RunWith(RobolectricTestRunner.class)
public class ImChatTest {
    private BackendServer server;
    /**
     * IM file server; pictures are sent as addresses under its baseUrl.
     */
    private ImHttpServer files;

    @Before
    public void startBackend() throws Exception {
        server = AppDriver.startBackend();
        files = AppDriver.startImHttp();
    }

    @After
    public void stopBackend() {
        AccountCleaner.clean();
        server.stop();
        files.stop();
    }

    /** The patient writes; the doctor taps that conversation and gets its chat screen. */
    private FragmentActivity openChat(String patient) throws Exception {
        Activity home = ImDriver.login();
        Message hello = new Message();
        hello.setMsgId(System.currentTimeMillis());
        hello.setContent("医生您好");
        ImDriver.receive(patient, hello);
        return (FragmentActivity) ImDriver.openChat(home, patient);
    }

    private static ViewGroup inputBar(FragmentActivity chat) {
        ViewGroup root = (ViewGroup) chat.getSupportFragmentManager().getFragments().get(0).getView();
        // The input bar is always the root's last child: text field 0, send 1, picture picker 2.
        return (ViewGroup) root.getChildAt(root.getChildCount() - 1);
    }

    private static ListView messages(FragmentActivity chat) {
        ViewGroup root = (ViewGroup) chat.getSupportFragmentManager().getFragments().get(0).getView();
        return (ListView) root.getChildAt(1);
    }

    /** The position of the chat's message that has the content, or of its first picture (null). */
    private static int indexOf(FragmentActivity chat, String content) {
        for (int i = 0; i < messages(chat).getAdapter().getCount(); i++) {
            Message message = (Message) messages(chat).getAdapter().getItem(i);
            // A null content selects the first message with subType 1, a picture; otherwise the
            // content must match exactly, and the first match wins.
            if (content == null ? message.getSubType() == 1 : content.equals(message.getContent())) {
                return i;
            }
        }
        // A missing message fails at once with its content named, rather than returning a position
        // that would break later.
        throw new AssertionError("no message " + content);
    }

    @Test
    public void chatShowsTheConversationAndSendsText() throws Exception {
        FragmentActivity chat = openChat("21");
        // The app's title advice names the patient; its operation advice was asked on opening.
        assertEquals("21", JobDriver.text(chat, R.id.title_tv));
        // AccountCleaner.activity holds the chat screen that was just opened.
        assertSame(chat, AccountCleaner.activity);
        assertTrue(AppDriver.texts(chat).toString(), AppDriver.texts(chat).contains("医生您好"));
        // getChildAt takes a visible-row index; it equals the adapter position only while the
        // list's first visible row is position 0, as in this short chat.
        View received = ((ViewGroup) messages(chat).getChildAt(indexOf(chat, "医生您好"))).getChildAt(1);
        // A received message's bubble is drawn from talk_pop_l_nor, the left bubble.
        assertEquals(R.drawable.talk_pop_l_nor, shadowOf(received.getBackground()).getCreatedFromResId());

        ((EditText) inputBar(chat).getChildAt(0)).setText("请描述症状");
        inputBar(chat).getChildAt(1).performClick();
        // Let the send finish so the message's state has been updated.
        JobDriver.settle();
        assertTrue(AppDriver.texts(chat).toString(), AppDriver.texts(chat).contains("请描述症状"));
        Message sent = (Message) messages(chat).getAdapter().getItem(indexOf(chat, "请描述症状"));
        assertEquals(com.alibaba.mobileim.conversation.YWMessageType.SendState.sended, sent.getHasSend());
    }

    /** A picked picture is uploaded in chunks, sent as its address, and shown loaded back from there. */
    @Test
    public void pictureIsUploadedSentAndShown() throws Exception {
        FragmentActivity chat = openChat("25");
        File photo = new File(chat.getFilesDir(), "photo.png");
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", photo);
        // The picker is started for a result; the result's data is the file's Uri.
        inputBar(chat).getChildAt(2).performClick();
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The picture is in the list as soon as the result arrives, before its upload ends; the
        // same Message object is watched.
        Message sent = (Message) messages(chat).getAdapter().getItem(indexOf(chat, null));
        // Up to 500 IM steps until the content turns into an http address.
        for (int i = 0; i < 500 && !sent.getContent().startsWith("http"); i++) {
            ImDriver.step();
        }
        JobDriver.settle();
        assertTrue(sent.getContent(), sent.getContent().startsWith(files.baseUrl() + "files/photo.png"));
        // The loaded picture sits in the row's right_gif_stub; a non-null bitmap means it was read
        // back from the address.
        ImageView shown = (ImageView) messages(chat).getChildAt(indexOf(chat, null)).findViewById(R.id.right_gif_stub);
        assertNotNull(((BitmapDrawable) shown.getDrawable()).getBitmap());
    }

    /** 24 messages came while the doctor was logged out: the chat shows the newest 20, pulled down at its top all 24. */
    @Test
    public void olderMessagesLoadWhenTheChatIsPulledDown() throws Exception {
        ImDriver.login();
        List<String> sent = new ArrayList<>();
        for (int i = 1; i <= 24; i++) {
            Message message = new Message();
            // Ids are millis*100 + i, distinct and rising with i: at 1000 ms they run 100001 to
            // 100024.
            message.setMsgId(System.currentTimeMillis() * 100 + i);
            message.setContent("m" + i);
            ImDriver.receive("27", message);
            sent.add("m" + i);
        }
        JobDriver.settle();
        // Drop the session, then launch the app again and open the screen it starts, so the chat
        // is opened under a fresh login.
        AccountCleaner.clean();
        Activity home = AppDriver.open(AppDriver.nextStarted(AppDriver.launch()));
        // Wait up to 300 IM steps for the new login to succeed before opening the chat.
        for (int i = 0; i < 300 && WXAPI.getInstance().getLoginState() != YWLoginState.success; i++) {
            ImDriver.step();
        }
        FragmentActivity chat = (FragmentActivity) ImDriver.openChat(home, "27");
        ListView list = messages(chat);
        // subList(4, 24) is m5 to m24, the newest 20 of the 24.
        assertEquals(sent.subList(4, 24), contents(list));
        // Scroll to the first row, so the pull starts at the top of the list.
        list.setSelection(0);
        JobDriver.settle();
        // A down at y=10 and an up at y=300 is a 290-pixel drag downward, the pull that loads
        // older messages.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 50, 300, 0));
        JobDriver.settle();
        assertEquals(sent, contents(list));
    }

    /**
     * Adapter contents in order, the form the assertions compare.
     */
    private static List<String> contents(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.add(((Message) list.getAdapter().getItem(i)).getContent());
        }
        return out;
    }
}
