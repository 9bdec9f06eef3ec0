/*
 * Checks the typing status both ways between the logged-in doctor and a patient account, 71, on a
 * local backend. The patient's channel context belongs to the test instance, and ImDriver.peer
 * records its onInputStatus callbacks. stop logs the patient out before the account cleanup and
 * the server shutdown.
 */
package com.dorvavan.market;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.EditText;

import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.service.InetIO;
import com.alibaba.mobileim.channel.service.WXContextDefault;
import com.alibaba.mobileim.lib.model.message.Message;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;
import unnamed.AccountCleaner;
import unnamed.AccountInfo;
import unnamed.BlacklistService;

/** The typing status between a patient's and the doctor's open chat. */
@RunWith(RobolectricTestRunner.class)
public class ImTypingTest {
    private BackendServer server;
    /**
     * A field initializer, so each test gets a new context, since JUnit makes a new instance per
     * test.
     */
    private final WXContextDefault patient = new WXContextDefault("71");

    @Before
    public void start() throws Exception {
        server = AppDriver.startBackend();
    }

    @After
    public void stop() {
        InetIO.getInstance().logout(patient, 0, false);
        AccountCleaner.clean();
        server.stop();
    }

    /**
     * The patient types: the doctor's chat title says so, and names him again when he stops. The
     * doctor types: the patient hears it once in 30 s, and again after; an emptied input stops it.
     */
    @Test
    public void typingShowsInThePeersTitle() throws Exception {
        Activity home = ImDriver.login();
        List<Object[]> heard = ImDriver.peer(patient, "onInputStatus");
        Message hello = new Message();
        hello.setMsgId(System.currentTimeMillis());
        hello.setContent("医生您好");
        // A received message first, so the doctor has a chat with 71 to open.
        ImDriver.receive("71", hello);
        Activity chat = ImDriver.openChat(home, "71");
        AccountInfo from = new AccountInfo(patient);
        // The patient's status is sent to cnhhupan31 with no callback; 10 is passed as is.
        BlacklistService.getInstance().sendInputStatus(from, null, WXType.WXInpuState.inputText, "cnhhupan31", 10);
        awaitTitle(chat, "对方正在输入…");
        BlacklistService.getInstance().sendInputStatus(from, null, WXType.WXInpuState.inputStop, "cnhhupan31", 10);
        // The title goes back to the peer's name, 71, once typing stops.
        awaitTitle(chat, "71");

        ViewGroup root = (ViewGroup) ((FragmentActivity) chat).getSupportFragmentManager().getFragments().get(0).getView();
        EditText input = (EditText) ((ViewGroup) root.getChildAt(root.getChildCount() - 1)).getChildAt(0);
        // Two edits in quick succession send one typing status. After 30 s of main-looper time
        // another edit sends a second, and emptying the field sends the stop, which gives 1, 1, 0.
        input.setText("请");
        input.setText("请描");
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(30));
        input.setText("请描述");
        input.setText("");
        // Steps until three statuses have arrived, at most 100 times.
        for (int i = 0; i < 100 && heard.size() < 3; i++) {
            ImDriver.step();
        }
        List<Byte> statuses = new ArrayList<>();
        // The first argument of each recorded callback is the status byte.
        for (Object[] call : heard) statuses.add((Byte) call[0]);
        assertEquals("[1, 1, 0]", statuses.toString());
    }

    /**
     * Polls the title for up to 200 steps and then asserts, so a timeout reports the last title
     * shown.
     */
    private static void awaitTitle(Activity chat, String title) throws Exception {
        for (int i = 0; i < 200 && !title.equals(JobDriver.text(chat, R.id.title_tv)); i++) {
            ImDriver.step();
        }
        assertEquals(title, JobDriver.text(chat, R.id.title_tv));
    }
}
