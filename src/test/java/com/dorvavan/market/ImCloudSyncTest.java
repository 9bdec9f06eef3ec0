/*
 * Checks cloud message sync and cloud password checks for the logged-in doctor. Two texts are sent
 * to patient 13's chat, the local copies are deleted, and a cloud message manager for that
 * conversation fetches them again, reporting through AutoCloudChatNotify.onFinishSync; the test
 * steps the IM layer until that callback has set a result code. The cloud password is then checked
 * once with the session's login password and once with a wrong one.
 */
package com.dorvavan.market;

import static org.junit.Assert.assertEquals;

import com.alibaba.mobileim.WXAPI;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.lib.model.message.Message;
import com.alibaba.mobileim.lib.presenter.cloud.AutoCloudChatNotify;
import com.alibaba.mobileim.lib.presenter.cloud.ICloudMessageManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;
import unnamed.AccountCleaner;
import unnamed.CloudManagerFactory;
import unnamed.ConversationItem;
import unnamed.MessageFactory;

@RunWith(RobolectricTestRunner.class)
public class ImCloudSyncTest {
    private BackendServer server;

    @Before
    public void start() throws Exception {
        server = AppDriver.startBackend();
    }

    @After
    public void stop() {
        AccountCleaner.clean();
        server.stop();
    }

    /**
     * Messages gone from this phone come back from the server's copy of the chat; the cloud
     * password is checked by the server.
     */
    @Test
    public void cloudSyncBringsBackTheChatAndChecksThePassword() throws Exception {
        ImDriver.login();
        ConversationItem chat = ImDriver.chat("13");
        ImDriver.send(chat, MessageFactory.createTextMessage("Take two a day"));
        ImDriver.send(chat, MessageFactory.createTextMessage("See you Monday"));
        // Clear the local store, so only the server's copy can bring the texts back.
        chat.getMessageLoader().deleteAllMessage();

        ICloudMessageManager cloud = CloudManagerFactory.createMessageManager(chat.getConversationId(),
                RuntimeEnvironment.getApplication(), ImDriver.session(), YWConversationType.P2P, 0,
                chat.getConversationId(), 20);
        // The anonymous callback can only reach final locals, hence the list and the one-slot
        // array; -1 means the sync has not finished.
        final List<String> synced = new ArrayList<>();
        final int[] finished = {-1};
        cloud.getCloudMessages(new ImDriver.Reply(), new AutoCloudChatNotify() {
            @Override
            public void onStartAutoSync(IWxCallback callback) {
            }

            @Override
            public void onFinishSync(String conversationId, int resultCode, List<Message> messages, IWxCallback callback) {
                for (Message message : messages) {
                    synced.add(message.getContent());
                }
                finished[0] = resultCode;
            }
        }, new ArrayList<YWMessage>(), true, null, false, false, true, false);
        // Up to 500 IM steps, stopping once onFinishSync has stored a result code.
        for (int i = 0; i < 500 && finished[0] == -1; i++) {
            ImDriver.step();
        }
        // Both texts come back in the order they were sent.
        assertEquals("[Take two a day, See you Monday]", synced.toString());

        ImDriver.Reply right = new ImDriver.Reply();
        WXAPI.getInstance().getCloudManager().verifyCloudPassword(ImDriver.session().getWXContext().getLoginParam().getPassword(), right);
        // await returns with no error, so the right password passed.
        right.await();
        ImDriver.Reply wrong = new ImDriver.Reply();
        WXAPI.getInstance().getCloudManager().verifyCloudPassword("not-the-password", wrong);
        // awaitError returns the error code the wrong password got; 5 is expected.
        assertEquals(5, wrong.awaitError());
    }
}
