/*
 * Robolectric tests of IM messages pushed while the doctor is logged in. Each test starts the
 * backend and the IM HTTP server, logs in, and delivers messages through ImDriver.receive. It then
 * checks what the chat list draws, polling ImDriver.step() where the drawing happens later. The
 * tests cover a text pushed into an already open chat, a received template that must show no
 * send-state marker, and a seeded patient whose name and head come from the IM profiles and the
 * bitmap cache.
 */
package com.dorvavan.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.alibaba.mobileim.channel.service.ImHttpServer;
import com.alibaba.mobileim.lib.model.message.Message;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import backend.BackendServer;
import unnamed.AccountCleaner;
import unnamed.TypedBitmapCache;
import unnamed.ImContactResolver;

/** What the wire pushes while the doctor is in: drawn at once, marked received, named from the IM profiles. */
@RunWith(RobolectricTestRunner.class)
public class ImReceiveTest {
    private BackendServer server;
    private ImHttpServer im;

    @Before
    public void start() throws Exception {
        server = AppDriver.startBackend();
        im = AppDriver.startImHttp();
    }

    @After
    public void stop() {
        AccountCleaner.clean();
        server.stop();
        im.stop();
    }

    private static Message text(String content) {
        Message message = new Message();
        // The id is set here, so every pushed text carries its own id.
        message.setMsgId(System.nanoTime());
        message.setContent(content);
        return message;
    }

    private static ListView messages(FragmentActivity chat) {
        ViewGroup root = (ViewGroup) chat.getSupportFragmentManager().getFragments().get(0).getView();
        return (ListView) root.getChildAt(1);
    }

    @Test
    public void aTextPushedIntoTheOpenChatIsDrawn() throws Exception {
        Activity home = ImDriver.login();
        // The first text arrives before the chat opens and the second after, so the second one
        // tests a push into the open chat.
        ImDriver.receive("28", text("医生您好"));
        FragmentActivity chat = (FragmentActivity) ImDriver.openChat(home, "28");
        ImDriver.receive("28", text("还是头疼"));
        ListView list = messages(chat);
        // Steps the IM work at most 200 times, stopping as soon as the new text is drawn.
        for (int i = 0; i < 200 && !JobDriver.drawnTexts(list).contains("还是头疼"); i++) {
            ImDriver.step();
        }
        assertTrue(JobDriver.drawnTexts(list).toString(), JobDriver.drawnTexts(list).contains("还是头疼"));
        // ShadowLog recorded nothing under the tag "InetIO"; an empty log list prints as "[]".
        assertEquals("[]", ShadowLog.getLogsForTag("InetIO").toString());
    }

    /** A received image-text template is no unsent message of the doctor's: it shows no send-state marker. */
    @Test
    public void aReceivedTemplateShowsNoSendStateMarker() throws Exception {
        Activity home = ImDriver.login();
        Message template = new Message();
        template.setMsgId(System.nanoTime());
        // Sub-type 65 with a template JSON body. Template 20011 carries a title label and an image
        // URL on the backend's files.
        template.setSubType(65);
        template.setContent("{\"template\":{\"id\":20011,\"data\":{\"title\":{\"label\":\"复诊须知\"},\"image\":{\"url\":\""
                + server.baseUrl() + "files/seed-user-12.png\"}}}}");
        ImDriver.receive("29", template);
        ListView list = messages((FragmentActivity) ImDriver.openChat(home, "29"));
        assertTrue(JobDriver.drawnTexts(list).toString(), JobDriver.drawnTexts(list).contains("复诊须知"));
        // Row 0 is the template; its send_state marker must be GONE because the message was
        // received, not sent by the doctor.
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.send_state).getVisibility());
    }

    /** From the start, patient 11's chat title and Messages row give her seeded name, her head her seeded picture. */
    @Test
    public void aSeededPatientIsNamedAndShownFromTheImProfiles() throws Exception {
        Activity home = ImDriver.login();
        ImDriver.receive("11", text("医生您好"));
        FragmentActivity chat = (FragmentActivity) ImDriver.openChat(home, "11");
        // The chat title comes from patient 11's seeded profile.
        assertEquals("王芳", JobDriver.text(chat, R.id.title_tv));
        Message hers = (Message) messages(chat).getAdapter().getItem(0);
        // The avatar path is looked up by the author's user id and appkey taken from the received
        // message.
        String head = ImContactResolver.getContact(hers.getAuthorUserId(), hers.getAuthorAppkey()).getAvatarPath();
        assertTrue(head, head.endsWith("/files/seed-user-11.png"));
        // Steps at most 500 times until cache 4 holds a bitmap for that path, so the head can be
        // drawn.
        for (int i = 0; i < 500 && TypedBitmapCache.getInstance(4).get(head) == null; i++) {
            ImDriver.step();
        }
        JobDriver.settle();
        // Her picture, or its grey copy while the profile she is known by holds her offline.
        ImageView shown = (ImageView) ((ViewGroup) messages(chat).getChildAt(0)).getChildAt(0);
        Object bitmap = ((BitmapDrawable) shown.getDrawable()).getBitmap();
        // Compares identities, so the drawn bitmap must be the very cached object, stored under
        // either the path or the path plus "_offline".
        assertTrue(bitmap == TypedBitmapCache.getInstance(4).get(head) || bitmap == TypedBitmapCache.getInstance(4).get(head + "_offline"));
        ListView rows = ImDriver.chatList(home);
        assertTrue(JobDriver.rowTexts(rows).toString(), JobDriver.rowTexts(rows).contains("王芳"));
    }
}
