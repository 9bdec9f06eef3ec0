package com.dorvavan.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.alibaba.mobileim.WXAPI;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.gingko.model.tribe.ITribe;
import com.alibaba.mobileim.gingko.model.tribe.WXTribeMember;
import com.alibaba.mobileim.gingko.model.tribe.YWTribe;
import com.alibaba.mobileim.lib.model.provider.TribesConstract;
import com.alibaba.mobileim.login.YWLoginState;
import com.alibaba.mobileim.tribe.IYWTribeService;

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
import unnamed.AccountCleaner;
import unnamed.AppConfig;
import unnamed.ContactDbHelper;

/**
 * Issue 24: tribes through the kit's tribe service of the session the app's login started; the
 * wire stand-in keeps them, the cache and the IM database follow.
 */
@RunWith(RobolectricTestRunner.class)
public class ImTribesTest {
    private BackendServer server;
    private IYWTribeService tribes;
    private String me;

    @Before
    public void start() throws Exception {
        server = AppDriver.startBackend();
        ImDriver.login();
        tribes = AccountCleaner.imKit.getTribeService();
        me = ImDriver.session().getLid();
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Waits for the answer, and a while longer for what follows it (the cache and database writes
     * that come after the callback); hands back the results.
     */
    private static Object[] await(ImDriver.Reply reply) throws Exception {
        Object[] result = reply.await();
        JobDriver.settle();
        return result;
    }

    /** Creates a tribe with members 2 and 3; its id. */
    private long create(String name, String notice) throws Exception {
        await(new ImDriver.Reply() {{ tribes.createTribe(this, name, notice, Arrays.asList("2", "3")); }});
        for (YWTribe t : tribes.getAllTribes()) {
            if (name.equals(t.getTribeName())) return t.getTribeId();
        }
        throw new AssertionError("not cached: " + name);
    }

    /** The tribe's row in the IM database (name and bulletin); null when none. */
    private String row(long tid) {
        Cursor c = ContactDbHelper.query(IMChannel.c(), TribesConstract.d.a, me,
                new String[]{"tribeName", "tribeBulletin"}, "tribeid=?", new String[]{"" + tid}, null);
        try {
            return c.moveToFirst() ? c.getString(0) + " / " + c.getString(1) : null;
        } finally {
            c.close();
        }
    }

    private List<String> memberRows(long tid) {
        Cursor c = ContactDbHelper.query(IMChannel.c(), TribesConstract.a.a, me,
                new String[]{"user_id"}, "tribe_id=?", new String[]{"" + tid}, "user_id");
        List<String> ids = new ArrayList<>();
        while (c.moveToNext()) ids.add(c.getString(0));
        c.close();
        return ids;
    }

    @Test
    public void createInviteAndMembers() throws Exception {
        long tid = create("Cardiology", "Rounds at 8");
        assertEquals("Rounds at 8", ((ITribe) tribes.getTribe(tid)).getTribeBulletin());
        assertEquals("Cardiology / Rounds at 8", row(tid));

        await(new ImDriver.Reply() {{ tribes.inviteMembers(this, tid, Arrays.asList("4")); }});
        List<?> members = (List<?>) await(new ImDriver.Reply() {{ tribes.getMembersFromServer(this, tid); }})[0];
        List<String> ids = new ArrayList<>();
        for (Object m : members) ids.add(((WXTribeMember) m).getUid());
        Collections.sort(ids);
        List<String> expected = Arrays.asList(me, "cnhhupan2", "cnhhupan3", "cnhhupan4");
        assertEquals(expected, ids);
        assertEquals(expected, memberRows(tid));
    }

    @Test
    public void changeInfoThenQuit() throws Exception {
        long tid = create("Night shift", "none");
        await(new ImDriver.Reply() {{ tribes.modifyTribeInfo(this, tid, "Day shift", "From 8 to 5"); }});
        assertEquals("Day shift", tribes.getTribe(tid).getTribeName());
        assertEquals("Day shift / From 8 to 5", row(tid));
        ITribe fromServer = (ITribe) await(new ImDriver.Reply() {{ tribes.getTribeFromServer(this, tid); }})[0];
        assertEquals("Day shift", fromServer.getTribeName());

        await(new ImDriver.Reply() {{ tribes.exitFromTribe(this, tid); }});
        for (YWTribe t : tribes.getAllTribes()) assertFalse(t.getTribeId() == tid);
        assertNull(row(tid));
        assertTrue(memberRows(tid).isEmpty());
        List<?> mine = (List<?>) await(new ImDriver.Reply() {{ tribes.getAllTribesFromServer(this); }})[0];
        for (Object t : mine) assertFalse(((YWTribe) t).getTribeId() == tid);
    }

    @Test
    public void aTribeIsLoadedBackFromTheDatabaseAtTheNextLogin() throws Exception {
        long tid = create("Pediatrics", "Tuesdays");
        AccountCleaner.login("1", AppConfig.token);
        for (int i = 0; i < 300 && WXAPI.getInstance().getLoginState() != YWLoginState.success; i++) {
            ImDriver.step();
        }
        assertEquals("Pediatrics", AccountCleaner.imKit.getTribeService().getTribe(tid).getTribeName());
    }
}
