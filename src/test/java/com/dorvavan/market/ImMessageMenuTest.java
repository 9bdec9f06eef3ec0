/*
 * Robolectric tests of a chat message's long-press menu and of the send-state marker that resends
 * a text or downloads a picture again. Each test starts the backend, the IM HTTP server and a
 * local media server. The media server answers from the served map, so a test can make a download
 * fail first and succeed later just by putting bytes in the map. chat() delivers the patient's
 * messages before opening the chat, so every row is there when the screen appears. choose() and
 * tapMarkerAndConfirm() both end with JobDriver.settle(), so assertions run only after the menu or
 * resend action has finished.
 */
package com.dorvavan.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.itf.mimsc.ImRspCommoncmd;
import com.alibaba.mobileim.channel.service.ImHttpServer;
import com.alibaba.mobileim.channel.service.InetIO;
import com.alibaba.mobileim.channel.service.WXContextDefault;
import com.alibaba.mobileim.conversation.YWMessageType;
import com.alibaba.mobileim.lib.model.message.Message;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;
import unnamed.AccountCleaner;
import unnamed.AccountInfo;
import unnamed.BlacklistService;

/** A chat message's menu (long press), and sending or fetching again what did not go or come. */
@RunWith(RobolectricTestRunner.class)
public class ImMessageMenuTest {
    private BackendServer server;
    private ImHttpServer im;
    private HttpServer media;
    /**
     * Request path to response body. It starts empty, so every request gets 404 until a test puts
     * bytes under its path.
     */
    private final Map<String, byte[]> served = new HashMap<String, byte[]>();

    @Before
    public void start() throws Exception {
        server = AppDriver.startBackend();
        im = AppDriver.startImHttp();
        // Port 0 lets the system pick a free port; tests read it back through
        // media.getAddress().getPort() when building URLs.
        media = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        media.createContext("/", exchange -> {
            byte[] body = served.get(exchange.getRequestURI().getPath());
            // A length of -1 tells HttpServer that no body follows the 404; a 200 declares the
            // exact byte count written next.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) exchange.getResponseBody().write(body);
            exchange.close();
        });
        media.start();
    }

    @After
    public void stop() {
        // Reachability is restored before anything else, because unsentTextIsResentFromItsMarker
        // turns it off and a failed assertion there would otherwise leave it off for later tests.
        InetIO.getInstance().setReachable(true);
        AccountCleaner.clean();
        server.stop();
        im.stop();
        media.stop(0);
    }

    /** The patient's messages reach the doctor, who opens their chat from the Messages tab. */
    private static FragmentActivity chat(Activity home, String patient, Message... sent) throws Exception {
        for (Message message : sent) {
            // Each message gets its own id just before delivery, so the messages of one call do
            // not share an id.
            message.setMsgId(System.nanoTime());
            ImDriver.receive(patient, message);
        }
        // The cast is needed because messages() reads the chat through its support fragment
        // manager.
        return (FragmentActivity) ImDriver.openChat(home, patient);
    }

    private static Message text(String content) {
        Message message = new Message();
        message.setContent(content);
        return message;
    }

    private static ListView messages(FragmentActivity chat) {
        // The message list is the second child (index 1) of the first fragment's root view; a
        // different layout there breaks every helper that uses it.
        ViewGroup root = (ViewGroup) chat.getSupportFragmentManager().getFragments().get(0).getView();
        return (ListView) root.getChildAt(1);
    }

    /** Chooses the item of the menu dialog showing. */
    static void choose(String label) throws Exception {
        // Finds the ListView inside the latest dialog's window. Items are matched by
        // String.valueOf of each adapter item, and an AssertionError is thrown if no item equals
        // the label.
        ListView items = ImDriver.find((ViewGroup) ShadowDialog.getLatestDialog().getWindow().getDecorView());
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (label.equals(String.valueOf(items.getAdapter().getItem(i)))) {
                // The item is clicked with no view and with an id equal to its position, then
                // settled so the chosen action has run before the caller asserts.
                items.performItemClick(null, i, i);
                JobDriver.settle();
                return;
            }
        }
        throw new AssertionError("no item " + label);
    }

    /** Taps the marker of the list's row, then the confirming button of the dialog it shows. */
    private static void tapMarkerAndConfirm(ListView list, int row) throws Exception {
        // JobDriver.row gives the row's view; the marker is its send_state child and must exist
        // before it is tapped.
        View marker = JobDriver.row(list, row).findViewById(R.id.send_state);
        assertNotNull("no marker", marker);
        marker.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        JobDriver.settle();
    }

    @Test
    public void copyPutsThePatientsTextOnTheClipboard() throws Exception {
        // Logs the doctor in and delivers one text from patient "61" before the chat opens.
        FragmentActivity chat = chat(ImDriver.login(), "61", text("头痛三天了"));
        Taps.longPressText(chat, "头痛三天了");
        choose("复制");
        ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("头痛三天了", clipboard.getText().toString());
    }

    /** Deleted, the message is gone from the chat, and from it again after the doctor logs in anew. */
    @Test
    public void deletedMessageStaysGone() throws Exception {
        // Two messages are sent so that after the delete a row is still left, which shows the list
        // was redrawn rather than emptied.
        FragmentActivity chat = chat(ImDriver.login(), "62", text("第一条"), text("请删掉"));
        Taps.longPressText(chat, "请删掉");
        choose("删除");
        assertFalse(JobDriver.rowTexts(messages(chat)).contains("请删掉"));

        // Logging in again and reopening the chat checks that the deletion was stored, not only
        // removed from the screen.
        chat = (FragmentActivity) ImDriver.openChat(ImDriver.loginAgain(), "62");
        assertTrue(JobDriver.rowTexts(messages(chat)).toString(), JobDriver.rowTexts(messages(chat)).contains("第一条"));
        assertFalse(JobDriver.rowTexts(messages(chat)).contains("请删掉"));
    }

    /** A text sent while the wire is down is marked; once it is up, a tap and confirm deliver it. */
    @Test
    public void unsentTextIsResentFromItsMarker() throws Exception {
        FragmentActivity chat = chat(ImDriver.login(), "63", text("在吗"));
        // The wire is cut only after the chat is open, so the incoming text is already there and
        // only the doctor's send fails.
        InetIO.getInstance().setReachable(false);
        ViewGroup root = (ViewGroup) messages(chat).getParent();
        // The input bar is the last child of the list's parent; its child 0 is the text field and
        // child 1 the send button.
        ViewGroup input = (ViewGroup) root.getChildAt(root.getChildCount() - 1);
        ((EditText) input.getChildAt(0)).setText("明天复诊");
        input.getChildAt(1).performClick();
        JobDriver.settle();
        ListView list = messages(chat);
        // Searches backwards from the last row. The loop assumes the sent text is present; if it
        // is not, the index goes below zero and the adapter throws.
        int row = list.getAdapter().getCount() - 1;
        while (!"明天复诊".equals(((Message) list.getAdapter().getItem(row)).getContent())) {
            row--; // the patient's text may come in after it
        }
        // init is the send state a text keeps when it never got through.
        assertEquals(YWMessageType.SendState.init, ((Message) list.getAdapter().getItem(row)).getHasSend());
        // The wire is restored before the server history is read and before the resend.
        InetIO.getInstance().setReachable(true);
        // The history does not yet hold the text, which shows the first attempt never arrived.
        assertFalse(receivedBy63().contains("明天复诊"));

        tapMarkerAndConfirm(list, row);
        assertTrue(receivedBy63().contains("明天复诊"));
        assertEquals(YWMessageType.SendState.sended, ((Message) list.getAdapter().getItem(row)).getHasSend());
    }

    /** The doctor's messages that the server holds for patient 63 (his P2P history with the doctor). */
    private static String receivedBy63() throws Exception {
        // A channel for uid "63" marked as logged in, so the command below goes out as that
        // patient.
        WXContextDefault channel = new WXContextDefault("63");
        channel.setLoginState(WXType.WXLoginState.success);
        AccountInfo patient = new AccountInfo(channel);
        // The anonymous Reply's initializer issues the command with itself as the callback, and
        // await() returns the callback's values, the first of which is the response. The request
        // covers uid "cnhhupan31" from btime 0 to an etime of Long.MAX_VALUE, which is the whole
        // history.
        ImRspCommoncmd history = (ImRspCommoncmd) new ImDriver.Reply() {{ BlacklistService.getInstance().sendCommonCmd(
                patient, this, 0, 8193, "{\"uid\":\"cnhhupan31\",\"btime\":0,\"etime\":" + Long.MAX_VALUE + "}"); }}.await()[0];
        // The raw response text; callers only check whether it contains the sent text.
        return history.getRsp();
    }

    /** A picture whose download failed is marked; a tap and confirm download and show it. */
    @Test
    public void failedPictureIsReceivedAgain() throws Exception {
        Message picture = new Message();
        picture.setSubType(1);
        // Points at the local media server. Nothing is served under /p64.png yet, so the first
        // download gets a 404.
        picture.setContent("http://127.0.0.1:" + media.getAddress().getPort() + "/p64.png");
        picture.setPreviewUrl(picture.getContent());
        FragmentActivity chat = chat(ImDriver.login(), "64", picture);
        ListView list = messages(chat);
        // The picture is the chat's only message, so it is row 0.
        Message received = (Message) list.getAdapter().getItem(0);
        // Steps the IM work at most 300 times until the download is marked failed. The loop also
        // ends at the limit, and the next assertions catch that case.
        for (int i = 0; i < 300 && received.getDownloadState() != YWMessageType.DownloadState.fail; i++) {
            ImDriver.step();
        }
        JobDriver.settle();
        // No bitmap is drawn in the picture's view while its download has failed.
        assertFalse(((ImageView) list.findViewById(R.id.left_gif_stub)).getDrawable() instanceof BitmapDrawable);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A blank 40×30 RGB image encoded as PNG gives bytes that decode. They are served only
        // now, so only the retry can fetch them.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
        served.put("/p64.png", png.toByteArray());

        tapMarkerAndConfirm(list, 0);
        // Polls again, this time until the retried download succeeds.
        for (int i = 0; i < 300 && received.getDownloadState() != YWMessageType.DownloadState.success; i++) {
            ImDriver.step();
        }
        JobDriver.settle();
        assertEquals(YWMessageType.DownloadState.success, received.getDownloadState());
        ImageView shown = (ImageView) list.findViewById(R.id.left_gif_stub);
        assertTrue(shown.getDrawable() instanceof BitmapDrawable);
    }
}
