/*
 * Exercises the IM contact manager of the logged-in session against the backend: sync of contacts,
 * groups and blacklist, add, ack and delete, block and unblock, remarks, group edits, server
 * profiles and search. Each call runs inside an ImDriver.Reply whose initializer issues it, and
 * await() blocks until its callback; the test then checks both ImContactsCache and the IM database
 * rows read through ContactDbHelper under the user's lid. Changes made by another client are sent
 * straight through InetIO, and only the next syncContacts brings them in. In the asserts the
 * contact row's type is 1 for a friend, 5 for a blocked contact and 0 after a delete or an
 * unblock.
 */
package com.dorvavan.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.itf.mimsc.CntReqAddblack;
import com.alibaba.mobileim.channel.itf.mimsc.CntReqAddgroup;
import com.alibaba.mobileim.channel.itf.mimsc.ContactInfo;
import com.alibaba.mobileim.channel.itf.mimsc.ImReqAddcontactNew;
import com.alibaba.mobileim.channel.service.InetIO;
import com.alibaba.mobileim.gingko.presenter.contact.IGroup;
import com.alibaba.mobileim.gingko.presenter.contact.IWxContact;
import com.alibaba.mobileim.lib.model.contact.Contact;
import com.alibaba.mobileim.lib.model.message.Message;
import com.alibaba.mobileim.lib.model.provider.ContactsConstract;
import com.alibaba.mobileim.lib.presenter.contact.IContactManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;
import unnamed.ContactComparators;
import unnamed.ContactDbHelper;
import unnamed.ContactGroup;
import unnamed.ContactSearch;
import unnamed.ImContactsCache;
import unnamed.ConversationItem;

/**
 * The IM contacts of the session the app's login started: sync from the wire stand-in,
 * add/ack/delete, block/unblock, the remark and group edits, each applied to the cache and the IM
 * database; profiles naming the chat; search by name and pinyin.
 */
@RunWith(RobolectricTestRunner.class)
public class ImContactsTest {
    private BackendServer server;
    private Activity home;
    private IContactManager contacts;
    private ImContactsCache cache;
    /**
     * The session's lid: the owner key of every database query and the sender of fromOtherClient's
     * requests.
     */
    private String me;

    @Before
    public void start() throws Exception {
        server = AppDriver.startBackend();
        // Log in before each test, so every test starts with the home screen and a session.
        home = ImDriver.login();
        contacts = ImDriver.session().getContactManager();
        cache = contacts.getContactsCache();
        me = ImDriver.session().getLid();
        // The lists carry the server's time in seconds, and a list whose time equals the last one
        // applied is skipped: a sync must come a second after the login's.
        Thread.sleep(1000);
    }

    @After
    public void stop() {
        server.stop();
    }

    /** The contact's row in the IM database: its type and user name; null when none. */
    private String row(String lid) {
        // Returns "type userName", e.g. "1 Dr Seven" for a synced friend.
        Cursor c = ContactDbHelper.query(IMChannel.c(), ContactsConstract.m.a, me,
                new String[]{"type", "userName"}, "userId=?", new String[]{lid}, null);
        try {
            // An empty cursor gives null; finally closes the cursor even when a read throws.
            return c.moveToFirst() ? c.getInt(0) + " " + c.getString(1) : null;
        } finally {
            c.close();
        }
    }

    /** A column of the row with this id in a table of the IM database; null when none. */
    private String column(Uri table, String idColumn, String id, String column) {
        Cursor c = ContactDbHelper.query(IMChannel.c(), table, me, new String[]{column}, idColumn + "=?",
                new String[]{id}, null);
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    /** A friend added from another client of the same user: the server keeps it for the next sync. */
    private void friendOnServer(String lid, String nick) {
        ContactInfo info = new ContactInfo();
        info.setContactId(lid);
        info.setNickName(nick);
        ImReqAddcontactNew add = new ImReqAddcontactNew();
        add.setContact(info);
        // Packed and sent with command 33554434, as another client of the same user would send it.
        fromOtherClient(33554434, add.packData());
    }

    /** What another client of the same user sends: the server keeps it for the next sync. */
    private void fromOtherClient(int cmd, byte[] request) {
        // No callback is passed, so nothing here waits for the server's answer.
        InetIO.getInstance().asyncCall(me, cmd, request, 10, 0, 0, 0, null);
    }

    @Test
    public void syncBringsContactsGroupsAndBlacklistIntoCacheAndDatabase() throws Exception {
        friendOnServer("cnhhupan701", "Dr Seven");
        CntReqAddgroup group = new CntReqAddgroup();
        group.setGroupName("Cardiology");
        fromOtherClient(33554443, group.packData());
        CntReqAddblack black = new CntReqAddblack();
        black.setBlackId("cnhhupan702");
        // Three changes from another client: a friend, a contact group, a blacklist entry.
        fromOtherClient(33554441, black.packData());

        // The contact sync, then the blacklist sync, each awaited before the asserts.
        new ImDriver.Reply() {{ contacts.syncContacts(1, this); }}.await();
        new ImDriver.Reply() {{ contacts.syncBlackContacts(0, this, true); }}.await();

        assertEquals("Dr Seven", cache.getFriendContacts().get("cnhhupan701").getUserName());
        assertEquals("1 Dr Seven", row("cnhhupan701"));
        boolean grouped = false;
        // OR over all cached groups, so any group named "Cardiology" passes.
        for (IGroup g : cache.getTribes()) grouped |= "Cardiology".equals(g.getName());
        assertTrue(grouped);
        assertTrue(cache.getBlockedContacts().containsKey("cnhhupan702"));
        // The blocked contact's row has type 5.
        assertEquals("5", row("cnhhupan702").split(" ")[0]);
    }

    @Test
    public void addAckAndDeleteReachServerCacheAndDatabase() throws Exception {
        // addContact for 711 only reaches the server, while ackAddContact writes 712's row as type
        // 1 at once; after a sync both are friends in the cache.
        new ImDriver.Reply() {{ contacts.addContact((Contact) contacts.getContact("cnhhupan711"), "", "", this); }}.await();
        new ImDriver.Reply() {{ contacts.ackAddContact((Contact) contacts.getContact("cnhhupan712"), "", true, this); }}.await();
        assertEquals("1", row("cnhhupan712").split(" ")[0]);
        new ImDriver.Reply() {{ contacts.syncContacts(1, this); }}.await();
        assertTrue(cache.getFriendContacts().containsKey("cnhhupan711"));
        assertTrue(cache.getFriendContacts().containsKey("cnhhupan712"));

        new ImDriver.Reply() {{ contacts.delContact("cnhhupan712", this); }}.await();
        assertFalse(cache.getFriendContacts().containsKey("cnhhupan712"));
        // Deleting sets the row's type to 0; the row itself stays.
        assertEquals("0", row("cnhhupan712").split(" ")[0]);
    }

    @Test
    public void blockAndUnblockMoveTheContactInAndOutOfTheBlacklist() throws Exception {
        new ImDriver.Reply() {{ contacts.blockContact("cnhhupan721", this); }}.await();
        assertTrue(cache.getBlockedContacts().containsKey("cnhhupan721"));
        assertEquals("5", row("cnhhupan721").split(" ")[0]);

        new ImDriver.Reply() {{ contacts.unBlockContact(cache.getContact("cnhhupan721"), this); }}.await();
        assertFalse(cache.getBlockedContacts().containsKey("cnhhupan721"));
        assertEquals("0", row("cnhhupan721").split(" ")[0]);
        // Empty the cache before syncing, so the last assert checks what the server kept, not what
        // the cache still held.
        cache.getBlockedContacts().clear();
        new ImDriver.Reply() {{ contacts.syncBlackContacts(0, this, true); }}.await();
        assertFalse(cache.getBlockedContacts().containsKey("cnhhupan721"));
    }

    @Test
    public void remarkRenamesTheContactHereAndOnTheServer() throws Exception {
        // 731 is acknowledged as a friend first, so it has a row for the remark to change.
        new ImDriver.Reply() {{ contacts.ackAddContact((Contact) contacts.getContact("cnhhupan731"), "", true, this); }}.await();
        new ImDriver.Reply() {{ contacts.chgContactRemark("cnhhupan731", "Dr Li", this); }}.await();
        // The remark becomes the show name in the cache and the user name in the database row.
        assertEquals("Dr Li", cache.getContact("cnhhupan731").getShowName());
        assertEquals("1 Dr Li", row("cnhhupan731"));

        // Wait a second so the next sync's list time differs from the last one applied, as the
        // setup's rule requires.
        Thread.sleep(1000);
        // Blank the cached name, so only the sync can put "Dr Li" back.
        cache.getContact("cnhhupan731").setUserName("");
        new ImDriver.Reply() {{ contacts.syncContacts(1, this); }}.await();
        assertEquals("Dr Li", cache.getContact("cnhhupan731").getUserName());
    }

    @Test
    public void groupEditsAndMovingAContactReachServerCacheAndDatabase() throws Exception {
        // addGroup's first reply value is the new ContactGroup; its id, as a string, keys every
        // lookup below.
        final ContactGroup group = (ContactGroup) new ImDriver.Reply() {{ contacts.addGroup(0, "Neurology", this); }}.await()[0];
        final String id = "" + group.getId();
        assertEquals("Neurology", groupName(id));
        assertEquals("Neurology", column(ContactsConstract.g.a, "groupId", id, "groupName"));

        group.setGroupName("Neurosurgery");
        // The group object is renamed locally and then sent with changeGroup.
        new ImDriver.Reply() {{ contacts.changeGroup(Collections.singletonList(group), 1, this); }}.await();
        assertEquals("Neurosurgery", column(ContactsConstract.g.a, "groupId", id, "groupName"));

        // A contact of another app: its id is that app's key and the user id.
        friendOnServer("cntaobao741", "Gu");
        // "741" with app key "cntaobao" names the contact "cntaobao741"; chggroup moves it into
        // the new group.
        new ImDriver.Reply() {{ contacts.changeContactInfo("741", "cntaobao", "Gu", group.getId(),
                WXType.WxContactOperate.chggroup, this); }}.await();
        assertEquals(id, column(ContactsConstract.m.a, "userId", "cntaobao741", "groupId"));

        // The server kept both: a sync brings them back (the contact's row rewritten as a friend's).
        new ImDriver.Reply() {{ contacts.syncContacts(1, this); }}.await();
        assertEquals("Neurosurgery", groupName(id));
        // Up to 200 steps until the row reads "1 Gu", since the row is rewritten after the sync
        // has returned.
        for (int i = 0; i < 200 && !"1 Gu".equals(row("cntaobao741")); i++) {
            ImDriver.step();
        }
        assertEquals(id, column(ContactsConstract.m.a, "userId", "cntaobao741", "groupId"));

        new ImDriver.Reply() {{ contacts.delGroup(Collections.singletonList(group.getId()), this); }}.await();
        // Deleting the group removes it from the cache and from the groups table.
        assertEquals(null, groupName(id));
        assertEquals(null, column(ContactsConstract.g.a, "groupId", id, "groupName"));
    }

    /** The name of the cached contact group with this id; null when none. */
    private String groupName(String id) {
        // Linear scan of the cached groups, comparing ids as strings.
        for (IGroup g : cache.getTribes()) {
            if (id.equals("" + g.getId())) {
                return g.getName();
            }
        }
        return null;
    }

    @Test
    public void profileFromTheServerNamesTheChatAndItsRow() throws Exception {
        // Stores a profile with nickname "Dr Zhao" on the server for cnhhupan751.
        new ImDriver.Reply() {{ contacts.setCasContact("cnhhupan751", Collections.singletonMap("nickname", "Dr Zhao"), this); }}.await();
        Message hello = new Message();
        hello.setMsgId(System.currentTimeMillis());
        hello.setContent("Hello doctor");
        // Patient "751" writes; its conversation id is "cnhhupan751".
        ImDriver.receive("751", hello);
        JobDriver.click(home.findViewById(R.id.home_im_message_layout_rl));
        // Naming the Messages tab's row asks the server for the patient's profile; it names the row once in.
        ListView list = ImDriver.chatList(home);
        // Up to 500 steps until a row reads the profile's name followed by "(1)".
        for (int i = 0; i < 500 && !JobDriver.rowTexts(list).contains("Dr Zhao (1)"); i++) {
            ImDriver.step();
        }
        assertTrue(JobDriver.rowTexts(list).toString(), JobDriver.rowTexts(list).contains("Dr Zhao (1)"));

        // Clicks every row whose conversation is cnhhupan751; there is no break.
        for (int row = 0; row < JobDriver.rows(list); row++) {
            if (((ConversationItem) list.getAdapter().getItem(row)).getConversationId().equals("cnhhupan751")) {
                list.performItemClick(JobDriver.row(list, row), row, row);
            }
        }
        FragmentActivity chat = (FragmentActivity) AppDriver.open(AppDriver.nextStarted(home));
        JobDriver.settle();
        assertEquals("Dr Zhao", JobDriver.text(chat, R.id.title_tv));
        assertEquals("Dr Zhao", cache.getContact("cnhhupan751").getShowName());
        // The nickname reaches the title, the cached show name and the row's userProfileName.
        assertEquals("Dr Zhao", column(ContactsConstract.m.a, "userId", "cnhhupan751", "userProfileName"));
    }

    @Test
    public void searchFindsFriendsByNameAndPinyinInTheComparatorsOrder() throws Exception {
        // Four friends: two match "f" by pinyin (fang wei, wei feng), one by name, and 李娜 matches
        // none.
        friendOnServer("cnhhupan761", "魏峰");
        friendOnServer("cnhhupan762", "Wei Fan");
        friendOnServer("cnhhupan763", "方伟");
        friendOnServer("cnhhupan764", "李娜");
        new ImDriver.Reply() {{ contacts.syncContacts(1, this); }}.await();

        // "f" finds all three, in the comparator's order.
        assertEquals(Arrays.asList("方伟", "Wei Fan", "魏峰"), search("f"));
        // "wf" matches the initials of Wei Fan and 魏峰 (wei feng) but not those of 方伟 (fang wei).
        assertEquals(Arrays.asList("Wei Fan", "魏峰"), search("wf"));
        assertEquals(Arrays.asList("方伟"), search("fangwei"));
        assertEquals(Arrays.asList("李娜"), search("李"));
    }

    /** The friends whose name, id or pinyin holds the key, in the contact list's order. */
    private List<String> search(String key) {
        List<IWxContact> found = new ArrayList<IWxContact>();
        // filterContacts adds the matching contacts of the 4096 list, copied into a new list, to
        // found.
        ContactSearch.filterContacts(found, new ArrayList<IWxContact>(contacts.getContacts(4096)), key);
        // Sorting with contactComparator gives the order the contact list shows, so the asserts
        // can compare lists.
        Collections.sort(found, ContactComparators.contactComparator);
        List<String> names = new ArrayList<String>();
        for (IWxContact contact : found) {
            names.add(contact.getShowName());
        }
        return names;
    }
}
