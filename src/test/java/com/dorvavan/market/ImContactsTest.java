package com.dorvavan.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.itf.mimsc.CntReqAddblack;
import com.alibaba.mobileim.channel.itf.mimsc.CntReqAddgroup;
import com.alibaba.mobileim.channel.itf.mimsc.ContactInfo;
import com.alibaba.mobileim.channel.itf.mimsc.ImReqAddcontactNew;
import com.alibaba.mobileim.channel.service.InetIO;
import com.alibaba.mobileim.gingko.presenter.contact.IGroup;
import com.alibaba.mobileim.lib.model.contact.Contact;
import com.alibaba.mobileim.lib.model.provider.ContactsConstract;
import com.alibaba.mobileim.lib.presenter.contact.IContactManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;
import unnamed.ContactDbHelper;
import unnamed.ContactsCache2;

/**
 * Issue 23: the IM contacts of the session the app's login started: sync from the wire stand-in,
 * add/ack/delete, block/unblock and the remark, each applied to the cache and the IM database.
 */
@RunWith(RobolectricTestRunner.class)
public class ImContactsTest {
    private BackendServer server;
    private IContactManager contacts;
    private ContactsCache2 cache;
    private String me;

    @Before
    public void start() throws Exception {
        server = AppDriver.startBackend();
        ImDriver.login();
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
        Cursor c = ContactDbHelper.query(IMChannel.c(), ContactsConstract.m.a, me,
                new String[]{"type", "userName"}, "userId=?", new String[]{lid}, null);
        try {
            return c.moveToFirst() ? c.getInt(0) + " " + c.getString(1) : null;
        } finally {
            c.close();
        }
    }

    /** What another client of the same user sends: the server keeps it for the next sync. */
    private void fromOtherClient(int cmd, byte[] request) {
        InetIO.getInstance().asyncCall(me, cmd, request, 10, 0, 0, 0, null);
    }

    @Test
    public void syncBringsContactsGroupsAndBlacklistIntoCacheAndDatabase() throws Exception {
        ContactInfo info = new ContactInfo();
        info.setContactId("cnhhupan701");
        info.setNickName("Dr Seven");
        ImReqAddcontactNew add = new ImReqAddcontactNew();
        add.setContact(info);
        fromOtherClient(33554434, add.packData());
        CntReqAddgroup group = new CntReqAddgroup();
        group.setGroupName("Cardiology");
        fromOtherClient(33554443, group.packData());
        CntReqAddblack black = new CntReqAddblack();
        black.setBlackId("cnhhupan702");
        fromOtherClient(33554441, black.packData());

        new ImDriver.Reply() {{ contacts.syncContacts(1, this); }}.await();
        new ImDriver.Reply() {{ contacts.syncBlackContacts(0, this, true); }}.await();

        assertEquals("Dr Seven", cache.getFriendContacts().get("cnhhupan701").getUserName());
        assertEquals("1 Dr Seven", row("cnhhupan701"));
        boolean grouped = false;
        for (IGroup g : cache.getTribes()) grouped |= "Cardiology".equals(g.getName());
        assertTrue(grouped);
        assertTrue(cache.getBlockedContacts().containsKey("cnhhupan702"));
        assertEquals("5", row("cnhhupan702").split(" ")[0]);
    }

    @Test
    public void addAckAndDeleteReachServerCacheAndDatabase() throws Exception {
        new ImDriver.Reply() {{ contacts.addContact((Contact) contacts.getContact("cnhhupan711"), "", "", this); }}.await();
        new ImDriver.Reply() {{ contacts.ackAddContact((Contact) contacts.getContact("cnhhupan712"), "", true, this); }}.await();
        assertEquals("1", row("cnhhupan712").split(" ")[0]);
        new ImDriver.Reply() {{ contacts.syncContacts(1, this); }}.await();
        assertTrue(cache.getFriendContacts().containsKey("cnhhupan711"));
        assertTrue(cache.getFriendContacts().containsKey("cnhhupan712"));

        new ImDriver.Reply() {{ contacts.delContact("cnhhupan712", this); }}.await();
        assertFalse(cache.getFriendContacts().containsKey("cnhhupan712"));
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
        cache.getBlockedContacts().clear();
        new ImDriver.Reply() {{ contacts.syncBlackContacts(0, this, true); }}.await();
        assertFalse(cache.getBlockedContacts().containsKey("cnhhupan721"));
    }

    @Test
    public void remarkRenamesTheContactHereAndOnTheServer() throws Exception {
        new ImDriver.Reply() {{ contacts.ackAddContact((Contact) contacts.getContact("cnhhupan731"), "", true, this); }}.await();
        new ImDriver.Reply() {{ contacts.chgContactRemark("cnhhupan731", "Dr Li", this); }}.await();
        assertEquals("Dr Li", cache.getContact("cnhhupan731").getShowName());
        assertEquals("1 Dr Li", row("cnhhupan731"));

        Thread.sleep(1000);
        cache.getContact("cnhhupan731").setUserName("");
        new ImDriver.Reply() {{ contacts.syncContacts(1, this); }}.await();
        assertEquals("Dr Li", cache.getContact("cnhhupan731").getUserName());
    }
}
