package com.dorvavan.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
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

/** What the wire pushes while the doctor is in: drawn at once. */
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
        ImDriver.receive("28", text("医生您好"));
        FragmentActivity chat = (FragmentActivity) ImDriver.openChat(home, "28");
        ImDriver.receive("28", text("还是头疼"));
        ListView list = messages(chat);
        for (int i = 0; i < 200 && !JobDriver.drawnTexts(list).contains("还是头疼"); i++) {
            ImDriver.step();
        }
        assertTrue(JobDriver.drawnTexts(list).toString(), JobDriver.drawnTexts(list).contains("还是头疼"));
        assertEquals("[]", ShadowLog.getLogsForTag("InetIO").toString());
    }
}
