/*
 * Checks that a conversation's history loader pages back through stored messages from newest to
 * oldest. Each test sends four notes to a fresh chat and then reads them through a loader with a
 * page size of 2. Each page lists its own messages oldest first, so a caller rebuilding the whole
 * chat prepends every page. Only the backend is started here.
 */
package com.dorvavan.market;

import static org.junit.Assert.assertEquals;

import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.lib.model.message.Message;

import java.util.ArrayList;
import java.util.Arrays;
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
import unnamed.ConversationMessageLoader;
import unnamed.MessageFactory;

@RunWith(RobolectricTestRunner.class)
public class ImHistoryTest {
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

    /** A chat's history comes out of the store a page at a time, each page older than the last. */
    @Test
    public void historyPagesFromNewestToOldest() throws Exception {
        ImDriver.login();
        ConversationItem chat = ImDriver.chat("86");
        // Each send waits for its answer, so the notes are stored in sending order.
        for (int i = 1; i <= 4; i++) {
            ImDriver.send(chat, MessageFactory.createTextMessage("note " + i));
            Thread.sleep(1100); // the server stamps whole seconds; a page ends where its time does
        }
        ConversationMessageLoader history = (ConversationMessageLoader) CloudManagerFactory.createMessageManager(
                chat.getConversationId(), RuntimeEnvironment.getApplication(), ImDriver.session(),
                YWConversationType.P2P, 0, chat.getConversationId(), 2);
        // Three calls: the newest two, then the older two, then an empty list once the history is
        // exhausted.
        assertEquals(Arrays.asList("note 3", "note 4"), contents(history.loadMessages(2)));
        assertEquals(Arrays.asList("note 1", "note 2"), contents(history.loadMessages(2)));
        assertEquals(Arrays.asList(), contents(history.loadMessages(2)));
    }

    /** Notes sent within one second all come back, however the pages cut through them. */
    @Test
    public void historyKeepsNotesSharingASecond() throws Exception {
        ImDriver.login();
        ConversationItem chat = ImDriver.chat("87");
        // Waits until the millisecond within the current second is at most 100, for example a
        // clock reading ending in .090, which leaves roughly 900 ms for all four sends.
        while (System.currentTimeMillis() % 1000 > 100) {
            Thread.sleep(5); // start on a fresh second, so all four get the server's same second
        }
        for (int i = 1; i <= 4; i++) {
            ImDriver.send(chat, MessageFactory.createTextMessage("note " + i));
        }
        ConversationMessageLoader history = (ConversationMessageLoader) CloudManagerFactory.createMessageManager(
                chat.getConversationId(), RuntimeEnvironment.getApplication(), ImDriver.session(),
                YWConversationType.P2P, 0, chat.getConversationId(), 2);
        List<String> seen = new ArrayList<>();
        // Three pages of 2 cover the four notes with room to spare. Each page is inserted at the
        // front, so the list ends up in sending order.
        for (int page = 0; page < 3; page++) {
            seen.addAll(0, contents(history.loadMessages(2)));
        }
        // Every note must appear exactly once, so none is lost or repeated where a page boundary
        // falls inside the shared second.
        assertEquals(Arrays.asList("note 1", "note 2", "note 3", "note 4"), seen);
    }

    private static List<String> contents(List<Message> page) {
        List<String> out = new ArrayList<>();
        for (Message message : page) {
            out.add(message.getContent());
        }
        return out;
    }
}
