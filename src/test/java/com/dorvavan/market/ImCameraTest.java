/*
 * Checks two chat behaviors: the input bar's camera button, whose photo is uploaded to the IM file
 * server and reaches the patient as a picture, and the clickable number in a received text. Setup
 * starts the backend and an IM HTTP server; chatWith logs in, has the patient send one text and
 * opens that chat. The photo test reads delivery back from the server by asking, as the patient,
 * for its history with the doctor, polling until the doctor's message holds an http address.
 */
package com.dorvavan.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.service.ImHttpServer;
import com.alibaba.mobileim.channel.service.WXContextDefault;
import com.alibaba.mobileim.lib.model.message.Message;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import unnamed.AccountCleaner;
import unnamed.AccountInfo;
import unnamed.CloudRequestSender;

/** The chat's camera entry, and phone numbers in a text. */
@RunWith(RobolectricTestRunner.class)
public class ImCameraTest {
    private BackendServer server;
    /**
     * IM file server; its baseUrl prefixes the address an uploaded photo is sent as.
     */
    private ImHttpServer files;

    @Before
    public void start() throws Exception {
        server = AppDriver.startBackend();
        files = AppDriver.startImHttp();
    }

    @After
    public void stop() {
        AccountCleaner.clean();
        server.stop();
        files.stop();
    }

    /** The patient writes the text; the doctor opens their chat from the Messages tab. */
    private static FragmentActivity chatWith(String patient, String text) throws Exception {
        Activity home = ImDriver.login();
        Message hello = new Message();
        // Message ids come from the current time, so each test's message gets its own id.
        hello.setMsgId(System.currentTimeMillis());
        hello.setContent(text);
        ImDriver.receive(patient, hello);
        return (FragmentActivity) ImDriver.openChat(home, patient);
    }

    private static ViewGroup root(FragmentActivity chat) {
        // The chat's content is the view of the first fragment: its last child is the input bar,
        // child 1 the message list.
        return (ViewGroup) chat.getSupportFragmentManager().getFragments().get(0).getView();
    }

    /** 拍照: the camera writes the photo where it was asked; it is sent, and the patient gets it as a picture. */
    @Test
    public void photoTakenIsSentAsAPicture() throws Exception {
        FragmentActivity chat = chatWith("68", "医生您好");
        // The input bar is the root's last child; its child 3 is the camera button labelled "拍照"
        // (take photo).
        ViewGroup inputBar = (ViewGroup) root(chat).getChildAt(root(chat).getChildCount() - 1);
        assertEquals("拍照", ((TextView) inputBar.getChildAt(3)).getText().toString());
        inputBar.getChildAt(3).performClick();
        // The tap starts the capture activity for a result; its EXTRA_OUTPUT Uri names the file
        // the app will read the photo from.
        Intent camera = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // Writes a 40x30 JPEG at that path as the camera's output; the result then comes back with
        // null data, since the app goes by the path it chose.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, null);

        // A context for account 68, marked logged in, from which the patient's history with the
        // doctor cnhhupan31 is requested.
        WXContextDefault channel = new WXContextDefault("68");
        channel.setLoginState(WXType.WXLoginState.success);
        JSONObject got = new JSONObject();
        // Up to 300 rounds: each advances IM work and then fetches the whole history, btime 0 to
        // Long.MAX_VALUE, with request 8193.
        for (int i = 0; i < 300 && !got.optString("content").startsWith("http"); i++) {
            ImDriver.step();
            // The anonymous Reply sends in its initializer; await()[0] is the first value passed
            // back, the history as a JSON string.
            String history = (String) new ImDriver.Reply() {{ CloudRequestSender.sendRequest(new AccountInfo(channel), this,
                    8193, "{\"uid\":\"cnhhupan31\",\"btime\":0,\"etime\":" + Long.MAX_VALUE + "}"); }}.await()[0];
            // The doctor's newest message: the history's times are seconds, and in the same second as the
            // patient's text the photo may stand after it.
            JSONArray msgs = new JSONObject(history).getJSONObject("result").getJSONArray("msgs");
            for (int m = 0; m < msgs.length(); m++) {
                if ("cnhhupan31".equals(msgs.getJSONObject(m).optString("fromId"))) {
                    got = msgs.getJSONObject(m);
                    break;
                }
            }
        }
        // subType 1 marks a picture, the same test ImChatTest's indexOf uses.
        assertEquals(1, got.getInt("subType"));
        // The address keeps the photo's file name under the server's "files/" path.
        assertTrue(got.toString(), got.getString("content").startsWith(files.baseUrl() + "files/" + photo.getName()));
    }

    /** A tap on the number in a patient's text shows the span's toast with that number. */
    @Test
    public void tappingANumberInATextShowsIt() throws Exception {
        FragmentActivity chat = chatWith("69", "13900000029 请回电");
        // Row 0 of the message list; its child 1 is the text view holding the number.
        TextView text = (TextView) ((ViewGroup) ((ListView) root(chat).getChildAt(1)).getChildAt(0)).getChildAt(1);
        long now = SystemClock.uptimeMillis();
        // Down and up at (2,2), on the number at the start of the text, 50 ms apart, form a tap
        // for the span.
        text.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 2, 2, 0));
        text.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 2, 2, 0));
        // The toast reads "您点击了数字串:" (you tapped the digit string) followed by the number.
        assertEquals("您点击了数字串:13900000029", ShadowToast.getTextOfLatestToast());
    }
}
