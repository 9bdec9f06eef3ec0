/*
 * Drives tribe chat end to end against a local backend that is started fresh for each test. Each
 * test logs the app in through ImDriver, so the kit's tribe service and the home activity both
 * come from that session. Asynchronous kit calls are wrapped in ImDriver.Reply and awaited, and
 * JobDriver.settle lets follow-up work finish before assertions. Other members are separate
 * channel contexts on the same server: they either act through BlacklistService on their
 * AccountInfo, or have their callbacks recorded by ImDriver.peer.
 */
package com.dorvavan.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.mobileim.WXAPI;
import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.itf.mimsc.ImRspTribe;
import com.alibaba.mobileim.channel.message.MessageItem;
import com.alibaba.mobileim.channel.service.InetIO;
import com.alibaba.mobileim.channel.service.WXContextDefault;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWMessageType;
import com.alibaba.mobileim.gingko.model.tribe.YWTribe;
import com.alibaba.mobileim.lib.model.message.Message;
import com.alibaba.mobileim.lib.presenter.conversation.ITribeConversation;
import com.alibaba.mobileim.tribe.IYWTribeService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import org.json.JSONObject;

import backend.BackendServer;
import unnamed.AccountCleaner;
import unnamed.AccountInfo;
import unnamed.BlacklistService;
import unnamed.CloudManagerFactory;
import unnamed.ConversationItem;
import unnamed.ConversationMessageLoader;
import unnamed.MessageFactory;

/** A tribe's conversation, through the session the app's login started. */
@RunWith(RobolectricTestRunner.class)
public class ImTribeChatTest {
    private BackendServer server;
    /**
     * Home activity returned by login; the tests tap its message tab to reach the tribe's
     * conversation row.
     */
    private Activity home;

    @Before
    public void start() throws Exception {
        // Started first, so the login below has a server to reach.
        server = AppDriver.startBackend();
        home = ImDriver.login();
    }

    @After
    public void stop() {
        // Clears the account state the login left, so the next test's login starts fresh; the
        // server is stopped last.
        AccountCleaner.clean();
        server.stop();
    }

    /**
     * A text to a tribe goes out, is stored and comes back in the tribe's history; its read
     * acknowledgement (of an @-message) goes out to the tribe too.
     */
    @Test
    public void textToATribeIsStoredInItsHistoryAndAcknowledged() throws Exception {
        IYWTribeService tribes = AccountCleaner.imKit.getTribeService();
        // Members are given by short id, here 5; await blocks until the service calls this Reply
        // back.
        new ImDriver.Reply() {{ tribes.createTribe(this, "Night nurses", "Ward 3", Arrays.asList("5")); }}.await();
        // Lets the cache writes that follow the callback finish, so getAllTribes below sees the
        // new tribe.
        JobDriver.settle();
        long tid = 0;
        // The id is found by name in the cache and stays 0 when no cached tribe has that name.
        for (YWTribe t : tribes.getAllTribes()) if ("Night nurses".equals(t.getTribeName())) tid = t.getTribeId();
        ConversationItem chat = WXAPI.getInstance().getConversationManager().getConversationCreater().a(tid);
        Message text = (Message) MessageFactory.createTextMessage("Bed 4 needs a drip");
        ImDriver.send(chat, text);
        // The message must be marked sent before its storage and acknowledgement are checked.
        assertEquals(YWMessageType.SendState.sended, text.getHasSend());

        // The loader is built for the tribe's conversation id with type Tribe and the tribe id;
        // the final 2 is passed as is. loadMessages(10) asks for up to ten, and the list must hold
        // exactly the one text, so nothing else was stored in the new tribe.
        ConversationMessageLoader history = (ConversationMessageLoader) CloudManagerFactory.createMessageManager(
                chat.getConversationId(), RuntimeEnvironment.getApplication(), ImDriver.session(),
                YWConversationType.Tribe, tid, chat.getConversationId(), 2);
        List<String> stored = new ArrayList<>();
        for (Message m : history.loadMessages(10)) stored.add(m.getContent());
        assertEquals(Arrays.asList("Bed 4 needs a drip"), stored);

        // Element 0 of the reply's result is the list of acknowledgement messages; its first entry
        // must be flagged as an @-ack and carry this session's lid as the acknowledging uid.
        List<?> acked = (List<?>) new ImDriver.Reply() {{ ((ITribeConversation) chat).a(text, this); }}.await()[0];
        assertTrue(((Message) acked.get(0)).isAtMsgAck());
        assertEquals(ImDriver.session().getLid(), ((Message) acked.get(0)).getAtMsgAckUid());
    }

    /** Another doctor makes this one a member of his tribe and writes there; the tribe's row opens its chat. */
    @Test
    public void tappingATribesRowOpensItsChat() throws Exception {
        // A second account, 857, is marked logged in directly on its channel context and then
        // wrapped in AccountInfo for BlacklistService calls.
        WXContextDefault channel = new WXContextDefault("857");
        channel.setLoginState(WXType.WXLoginState.success);
        AccountInfo other = new AccountInfo(channel);
        ImRspTribe created = (ImRspTribe) new ImDriver.Reply() {{ BlacklistService.getInstance().createTribe(
                other, this, "Pediatrics", "", Arrays.asList("cnhhupan858"), 0, 0); }}.await()[0];
        // The tribe id is read from the tid field of the create response's JSON data.
        long tid = new JSONObject(created.getRspData()).getLong("tid");
        // Invites this session's user by lid; settle then lets the pushed invitation reach the
        // kit, since accept is refused while there is none.
        new ImDriver.Reply() {{ BlacklistService.getInstance().inviteMembers(other, this, 0, tid,
                Arrays.asList(ImDriver.session().getLid())); }}.await();
        JobDriver.settle();
        // Accepting names the inviter, 857.
        new ImDriver.Reply() {{ AccountCleaner.imKit.getTribeService().accept(this, tid, "857"); }}.await();
        Message text = (Message) MessageFactory.createTextMessage("Who is on call tonight?");
        new ImDriver.Reply() {{ BlacklistService.getInstance().sendTribeMessage(other, this, tid, text, 10); }}.await();
        // Opens the message tab; the tribe's row is then tapped by the key "tribe" plus its id,
        // for example tribe12 for id 12.
        JobDriver.click(home.findViewById(R.id.home_im_message_layout_rl));
        Activity chat = AppDriver.open(ImDriver.tap(home, "tribe" + tid));
        JobDriver.settle();
        // The failure message lists every text on screen, so a failure shows what the chat did
        // show.
        assertTrue(AppDriver.texts(chat).toString(), AppDriver.texts(chat).contains("Who is on call tonight?"));
        assertEquals("Pediatrics", JobDriver.text(chat, R.id.title_tv));
    }

    /** An @ typed in a tribe's chat picks the other member; the text sent with "@name " reaches him. */
    @Test
    public void anAtInATribeChatMentionsTheChosenMember() throws Exception {
        WXContextDefault nurse = new WXContextDefault("865");
        // Nurse 865 is the other member; peer records the arguments of each onTribeMessage
        // callback, whose second element is a list of MessageItem.
        List<Object[]> heard = ImDriver.peer(nurse, "onTribeMessage");
        IYWTribeService tribes = AccountCleaner.imKit.getTribeService();
        new ImDriver.Reply() {{ tribes.createTribe(this, "Day nurses", "", Arrays.asList("865")); }}.await();
        long tid = 0;
        for (YWTribe t : tribes.getAllTribes()) if ("Day nurses".equals(t.getTribeName())) tid = t.getTribeId();
        // A copy is needed because the anonymous Reply can only capture effectively final locals,
        // and tid is assigned in the loop.
        long id = tid;
        Message text = (Message) MessageFactory.createTextMessage("Ready");
        // The nurse writes first, so the tribe has a row in the message list to tap.
        new ImDriver.Reply() {{ BlacklistService.getInstance().sendTribeMessage(new AccountInfo(nurse), this, id, text, 10); }}.await();
        JobDriver.click(home.findViewById(R.id.home_im_message_layout_rl));
        FragmentActivity chat = (FragmentActivity) AppDriver.open(ImDriver.tap(home, "tribe" + tid));
        JobDriver.settle();
        ViewGroup root = (ViewGroup) chat.getSupportFragmentManager().getFragments().get(0).getView();
        // The input bar is the fragment view's last child; its first child is the text field and
        // its second the send button, clicked below.
        ViewGroup inputBar = (ViewGroup) root.getChildAt(root.getChildCount() - 1);
        EditText input = (EditText) inputBar.getChildAt(0);
        input.append("@");
        // Typing "@" makes the chat start a member picker for a result, and the shadow hands over
        // that intent.
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        Activity selector = AppDriver.open(pick);
        ListView members = ImDriver.find((ViewGroup) selector.findViewById(android.R.id.content));
        // Members load asynchronously, so the test steps up to 200 times until the picker's rows
        // include 865.
        for (int i = 0; i < 200 && !JobDriver.rowTexts(members).contains("865"); i++) ImDriver.step();
        int row = JobDriver.rowTexts(members).indexOf("865");
        // The row index serves as both position and id.
        members.performItemClick(JobDriver.row(members, row), row, row);
        // Feeds the picker's result back to the chat the way Android would, which puts "@865 "
        // (the name and a trailing space) into the field.
        shadowOf(chat).receiveResult(pick, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
        assertEquals("@865 ", input.getText().toString());
        input.append("bed 2, please");
        inputBar.getChildAt(1).performClick();
        List<String> got = new ArrayList<>();
        // Each round re-adds the texts from every recorded call, so duplicates can build up;
        // contains ignores them. The loop stops once the full text has arrived or after 200 steps.
        for (int i = 0; i < 200 && !got.contains("@865 bed 2, please"); i++) {
            ImDriver.step();
            for (Object[] call : heard) for (Object m : (List<?>) call[1]) got.add(((MessageItem) m).getContent());
        }
        // The nurse is logged out before the assertion, so the logout happens whether or not the
        // assertion passes.
        InetIO.getInstance().logout(nurse, 0, false);
        assertTrue(got.toString(), got.contains("@865 bed 2, please"));
    }
}
