/*
 * Runs end-to-end chat scenarios under Robolectric against a backend and an IM HTTP server that
 * are started fresh for each test and stopped afterwards, with the account cleaned before the
 * servers stop. The first test logs the doctor in through ImDriver and sends a picture, whose
 * local path the send replaces with an uploaded URL. It then sends a text and checks both the
 * local message table and the top of the drawn Messages tab. The second test sends an input status
 * on the chat with user 31 and steps the looper until a listener on that same conversation hears
 * it.
 */
package com.dorvavan.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;

import com.alibaba.mobileim.WXAPI;
import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.service.ImHttpServer;
import com.alibaba.mobileim.conversation.IYWMessageListener;
import com.alibaba.mobileim.conversation.YWMessageType;
import com.alibaba.mobileim.lib.model.message.Message;
import com.alibaba.mobileim.lib.model.provider.Constract;
import com.alibaba.mobileim.lib.presenter.conversation.IConversation;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;
import unnamed.AccountCleaner;
import unnamed.CloudHttpClient;
import unnamed.ContactDbHelper;
import unnamed.ConversationItem;
import unnamed.IdGenerator;
import unnamed.MessageFactory;

@RunWith(RobolectricTestRunner.class)
public class ImConversationTest {
    private BackendServer server;
    private ImHttpServer files;

    @Before
    public void start() throws Exception {
        server = AppDriver.startBackend();
        files = AppDriver.startImHttp();
    }

    @After
    public void stop() {
        // The account is cleared first, while both servers are still running, and the servers are
        // then stopped in reverse order of start.
        AccountCleaner.clean();
        server.stop();
        files.stop();
    }

    /** A picture (uploaded first) and a text to a patient go out, are stored and head the chat list. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void pictureAndTextToAPatientAreStoredAndListed() throws Exception {
        Activity home = ImDriver.login();
        ConversationItem chat = ImDriver.chat("14");
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "xray.jpg");
        FileOutputStream out = new FileOutputStream(photo);
        // 30000 zero bytes make up the file, and that size is checked later against what the
        // uploaded URL serves, so a truncated upload would fail.
        out.write(new byte[30000]);
        out.close();
        Message picture = new Message();
        picture.setMsgId(IdGenerator.nextId());
        // Subtype 1 is the picture kind, the same subtype that ImDrawnTest previews as [图片]. The
        // content holds the local file path until the send uploads it.
        picture.setSubType(1);
        picture.setContent(photo.getAbsolutePath());
        ImDriver.send(chat, picture);
        // Once send has returned, the content must have been rewritten to a URL under the IM HTTP
        // server's files/ path. startsWith tolerates anything appended after the file name.
        assertTrue(picture.getContent(), picture.getContent().startsWith(files.baseUrl() + "files/xray.jpg"));
        assertEquals(YWMessageType.SendState.sended, picture.getHasSend());
        // Fetching that URL must give back all 30000 bytes written above.
        assertEquals(30000, CloudHttpClient.getInstance().requestResource2(picture.getContent()).length);
        ImDriver.send(chat, MessageFactory.createTextMessage("Please come at nine"));

        // These are the rows for this chat, ordered by time and then _id, so two messages stored
        // with the same time keep their insertion order.
        Cursor rows = ContactDbHelper.query(RuntimeEnvironment.getApplication(), Constract.g.a,
                WXAPI.getInstance().getLongLoginUserId(), null, "conversationId=?",
                new String[] {chat.getConversationId()}, "time, _id");
        List<String> stored = new ArrayList<>();
        while (rows.moveToNext()) {
            stored.add(rows.getString(rows.getColumnIndex("content")));
        }
        rows.close();
        // The picture comes first because it was sent first, and its stored content is the
        // uploaded URL rather than the local path.
        assertEquals(Arrays.asList(picture.getContent(), "Please come at nine"), stored);

        JobDriver.click(home.findViewById(R.id.home_im_message_layout_rl));
        JobDriver.settle();
        // Polls for up to 300 steps, which is about 6 s of looper time, stopping once the
        // patient's name is among the drawn texts.
        for (int i = 0; i < 300 && !JobDriver.drawnTexts(ImDriver.chatList(home)).contains("赵磊"); i++) {
            ImDriver.step(); // his row's head loader fetches his profile
        }
        List<String> listed = JobDriver.drawnTexts(ImDriver.chatList(home)); // the rows drawn on a phone's screen
        // The first row must be this chat, showing the name followed by the latest message, which
        // is the text rather than the picture.
        assertEquals(Arrays.asList("赵磊", "Please come at nine"), listed.subList(0, 2));
    }

    /**
     * Typing goes out as the chat's input status; the server hands it to the peer when logged in,
     * so the doctor's chat with his own account hears it back.
     */
    @Test
    public void inputStatusGoesOutToThePeer() throws Exception {
        ImDriver.login();
        ConversationItem self = ImDriver.chat("31");
        // The list is copy-on-write because the listener may be called on another thread while the
        // loop below reads it.
        List<Byte> heard = new java.util.concurrent.CopyOnWriteArrayList<>();
        self.getMessageLoader().addMessageListener(new IYWMessageListener() {
            public void onItemUpdated() { }
            public void onItemComing() { }
            public void onInputStatus(byte status) { heard.add(status); }
        });
        ((IConversation) self).sendInputStatus(WXType.WXInpuState.inputText);
        // The loop ends at the first status heard, or after 300 steps.
        for (int i = 0; i < 300 && heard.isEmpty(); i++) ImDriver.step();
        // Exactly one status must be heard, equal to the inputText value that was sent, so a
        // duplicate delivery would fail here.
        assertEquals(Arrays.asList((byte) WXType.WXInpuState.inputText.getValue()), heard);
    }
}
