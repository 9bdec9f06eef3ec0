/*
 * Exercises the logged-in session's tribe service against a local backend and checks each change
 * three ways: the server's answer, the in-memory cache through getTribe and getAllTribes, and the
 * IM database rows read with ContactDbHelper. start logs in once per test and keeps the service
 * and this user's lid. Helpers wrap awaiting, tribe creation, other doctors' accounts and database
 * reads. Some tests act as this doctor. Others have a second account act on the server so that its
 * pushes arrive, and record them through the Events listener.
 */
package com.dorvavan.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.alibaba.mobileim.WXAPI;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.itf.mimsc.ImRspTribe;
import com.alibaba.mobileim.channel.service.WXContextDefault;
import com.alibaba.mobileim.gingko.model.tribe.ITribe;
import com.alibaba.mobileim.gingko.model.tribe.WXTribeMember;
import com.alibaba.mobileim.gingko.model.tribe.YWTribe;
import com.alibaba.mobileim.gingko.model.tribe.YWTribeCheckMode;
import com.alibaba.mobileim.gingko.model.tribe.YWTribeMember;
import com.alibaba.mobileim.gingko.presenter.tribe.IYWTribeChangeListener;
import com.alibaba.mobileim.lib.model.provider.TribesConstract;
import com.alibaba.mobileim.login.YWLoginState;
import com.alibaba.mobileim.tribe.IYWTribeService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;
import unnamed.AccountCleaner;
import unnamed.AccountInfo;
import unnamed.AppConfig;
import unnamed.BlacklistService;
import unnamed.ContactDbHelper;
import unnamed.TribeConversationImpl;

/**
 * Tribes through the kit's tribe service of the session the app's login started; the
 * wire stand-in keeps them, the cache and the IM database follow.
 */
@RunWith(RobolectricTestRunner.class)
public class ImTribesTest {
    private BackendServer server;
    private IYWTribeService tribes;
    /**
     * This session's lid: the account key for database queries and the uid expected in member
     * lists.
     */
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

    /** Creates a tribe with members 32 and 33; its id. */
    private long create(String name, String notice) throws Exception {
        // Members are given by short id; the server hands them back as cnhhupan32 and cnhhupan33,
        // alongside the creator.
        await(new ImDriver.Reply() {{ tribes.createTribe(this, name, notice, Arrays.asList("32", "33")); }});
        // Looks the id up by name in the cache, so two tribes with the same name would yield
        // whichever comes first; a tribe missing from the cache fails the test.
        for (YWTribe t : tribes.getAllTribes()) {
            if (name.equals(t.getTribeName())) return t.getTribeId();
        }
        throw new AssertionError("not cached: " + name);
    }

    /** The tribe's row in the IM database (name and bulletin); null when none. */
    private String row(long tid) {
        // Selects name and bulletin by tribe id in this user's database. A null bulletin comes out
        // as the text null, as in "Neurology / null".
        Cursor c = ContactDbHelper.query(IMChannel.c(), TribesConstract.d.a, me,
                new String[]{"tribeName", "tribeBulletin"}, "tribeid=?", new String[]{"" + tid}, null);
        try {
            return c.moveToFirst() ? c.getString(0) + " / " + c.getString(1) : null;
        } finally {
            c.close();
        }
    }

    /** Another doctor's own client, logged in to the same server. */
    private static AccountInfo doctor(String id) {
        // The context is marked logged in directly, with no login call, so BlacklistService
        // requests go out under this id.
        WXContextDefault context = new WXContextDefault(id);
        context.setLoginState(WXType.WXLoginState.success);
        return new AccountInfo(context);
    }

    /** Another doctor creates a tribe with a member of his; its id. */
    private static long othersTribe(AccountInfo other, String name, String notice, String member) throws Exception {
        ImRspTribe created = (ImRspTribe) await(new ImDriver.Reply() {{
            // The other account creates the tribe through BlacklistService; the two zeros are
            // passed as is.
            BlacklistService.getInstance().createTribe(other, this, name, notice, Arrays.asList(member), 0, 0); }})[0];
        // The tid is read from the JSON in the response's data.
        return new JSONObject(created.getRspData()).getLong("tid");
    }

    /** The tribe's member rows: "user role". */
    private List<String> memberRoles(long tid) {
        // Ordered by user_id, so comparisons don't depend on insertion order; tribe_role reads
        // back as text such as host or manager.
        Cursor c = ContactDbHelper.query(IMChannel.c(), TribesConstract.a.a, me,
                new String[]{"user_id", "tribe_role"}, "tribe_id=?", new String[]{"" + tid}, "user_id");
        List<String> rows = new ArrayList<>();
        while (c.moveToNext()) rows.add(c.getString(0) + " " + c.getString(1));
        c.close();
        return rows;
    }

    /**
     * Just the user ids of the tribe's member rows, sorted by user_id.
     */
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
        // The bulletin is checked in the cache here and in the database row on the next line.
        assertEquals("Rounds at 8", ((ITribe) tribes.getTribe(tid)).getTribeBulletin());
        assertEquals("Cardiology / Rounds at 8", row(tid));

        await(new ImDriver.Reply() {{ tribes.inviteMembers(this, tid, Arrays.asList("34")); }});
        // A server fetch also writes the member rows, which memberRows compares against the same
        // list below.
        List<?> members = (List<?>) await(new ImDriver.Reply() {{ tribes.getMembersFromServer(this, tid); }})[0];
        List<String> ids = new ArrayList<>();
        for (Object m : members) ids.add(((WXTribeMember) m).getUid());
        // Sorted before comparing, since the order the server answers in is not relied on.
        Collections.sort(ids);
        List<String> expected = Arrays.asList(me, "cnhhupan32", "cnhhupan33", "cnhhupan34");
        assertEquals(expected, ids);
        assertEquals(expected, memberRows(tid));
    }

    @Test
    public void changeInfoThenQuit() throws Exception {
        long tid = create("Night shift", "none");
        // The rename is then checked in the cache, in the database row and in a fresh server read.
        await(new ImDriver.Reply() {{ tribes.modifyTribeInfo(this, tid, "Day shift", "From 8 to 5"); }});
        assertEquals("Day shift", tribes.getTribe(tid).getTribeName());
        assertEquals("Day shift / From 8 to 5", row(tid));
        ITribe fromServer = (ITribe) await(new ImDriver.Reply() {{ tribes.getTribeFromServer(this, tid); }})[0];
        assertEquals("Day shift", fromServer.getTribeName());

        // After quitting, the tribe must be gone from the cache, its database row and member rows
        // must be removed, and the server's list of this user's tribes must lack it.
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
        // Logs in again as 31 with the configured token; the loop steps up to 300 times until the
        // kit reports success.
        AccountCleaner.login("31", AppConfig.token);
        for (int i = 0; i < 300 && WXAPI.getInstance().getLoginState() != YWLoginState.success; i++) {
            ImDriver.step();
        }
        // getTribe reads the new session's cache, so the tribe must have been restored by that
        // login.
        assertEquals("Pediatrics", AccountCleaner.imKit.getTribeService().getTribe(tid).getTribeName());
    }

    /** A tribe another doctor made is joined: the server has this doctor in it, the cache and database the tribe. */
    @Test
    public void joinAnotherDoctorsTribe() throws Exception {
        long tid = othersTribe(doctor("851"), "Radiology", "Scans", "cnhhupan852");
        // The tribe was made by 851 with member 852; this doctor joins without an invitation.
        await(new ImDriver.Reply() {{ tribes.joinTribe(this, tid); }});
        assertEquals("Radiology", tribes.getTribe(tid).getTribeName());
        assertEquals("Radiology / Scans", row(tid));
        await(new ImDriver.Reply() {{ tribes.getMembersFromServer(this, tid); }});
        // Three members after the join: this user, the creator and his member, sorted by user_id.
        assertEquals(Arrays.asList(me, "cnhhupan851", "cnhhupan852"), memberRows(tid));
    }

    /**
     * The host expels a member, makes another a manager, sets his own nick, lets none join and
     * blocks the tribe's messages: the server, the cache and the database all say so.
     */
    @Test
    public void hostExpelsSetsRoleAndNickChangesCheckModeAndBlocks() throws Exception {
        long tid = create("Surgery", "Mondays");
        // Members are fetched first, so their rows exist before the expel and role change update
        // them.
        await(new ImDriver.Reply() {{ tribes.getMembersFromServer(this, tid); }});
        await(new ImDriver.Reply() {{ tribes.expelMember(this, tid, "32"); }});
        // Role 2 shows up as manager, both in the database and in the server's answer below.
        await(new ImDriver.Reply() {{ tribes.setMemberRole(this, tid, "33", 2); }});
        // This user changes his own nick, so me is passed twice before the new nick.
        await(new ImDriver.Reply() {{ tribes.modifyTribeUserNick(tid, me, me, "Dr One", this); }});
        // With 32 expelled, only the host and the new manager remain.
        assertEquals(Arrays.asList(me + " host", "cnhhupan33 manager"), memberRoles(tid));
        List<?> local = (List<?>) await(new ImDriver.Reply() {{ tribes.getMembers(this, tid); }})[0];
        String nick = null;
        // nick stays null if this user is missing from the local members, which fails the
        // assertion.
        for (Object m : local) if (me.equals(((WXTribeMember) m).getUid())) nick = ((WXTribeMember) m).getTribeNick();
        assertEquals("Dr One", nick);

        await(new ImDriver.Reply() {{ tribes.modifyTribeCheckMode(this, tid, YWTribeCheckMode.NOT_ALLOWED, ""); }});
        // Blocking takes the cached tribe object rather than its id.
        await(new ImDriver.Reply() {{ tribes.blockTribe(tribes.getTribe(tid), this); }});
        ITribe cached = (ITribe) tribes.getTribe(tid);
        assertEquals(YWTribeCheckMode.NOT_ALLOWED, cached.getTribeCheckMode());
        // After blocking, the receive type is 0 in the cache, and later in the server's tribe list
        // too.
        assertEquals(0, cached.getMsgRecType());
        assertTrue(((TribeConversationImpl) WXAPI.getInstance().getConversationManager().getConversationCreater().a(tid)).isTribeBlocked());

        List<?> members = (List<?>) await(new ImDriver.Reply() {{ tribes.getMembersFromServer(this, tid); }})[0];
        List<String> server = new ArrayList<>();
        for (Object m : members) server.add(((WXTribeMember) m).getUid() + " " + ((WXTribeMember) m).getRole());
        Collections.sort(server);
        assertEquals(Arrays.asList(me + " host", "cnhhupan33 manager"), server);
        List<Integer> recTypes = new ArrayList<>();
        // Collected into a list, so the tribe appearing twice, or not at all, fails the check.
        for (Object t : (List<?>) await(new ImDriver.Reply() {{ tribes.getAllTribesFromServer(this); }})[0]) {
            if (((YWTribe) t).getTribeId() == tid) recTypes.add(((ITribe) t).getMsgRecType());
        }
        assertEquals(Arrays.asList(0), recTypes);
        assertEquals(YWTribeCheckMode.NOT_ALLOWED, ((ITribe) tribes.getTribe(tid)).getTribeCheckMode());
    }

    /** The doctor's nick in the tribe, as its member row in the IM database has it. */
    private String nick(long tid) {
        // Reads this user's nick row in one tribe only.
        Cursor c = ContactDbHelper.query(IMChannel.c(), TribesConstract.a.a, me, new String[]{"user_tribe_nick"},
                "tribe_id=? and user_id=?", new String[]{"" + tid, me}, null);
        try {
            // "no row" tells a missing row apart from a row whose nick is null.
            return c.moveToFirst() ? c.getString(0) : "no row";
        } finally {
            c.close();
        }
    }

    /** The doctor sets his nick in one tribe: his member row in another tribe keeps the nick it had. */
    @Test
    public void aNickSetInOneTribeStaysOutOfTheOtherTribesRow() throws Exception {
        long first = create("Dermatology", "Thursdays");
        long second = create("Urology", "Saturdays");
        await(new ImDriver.Reply() {{ tribes.getMembersFromServer(this, first); }});
        await(new ImDriver.Reply() {{ tribes.getMembersFromServer(this, second); }});
        String before = nick(second);
        // The second tribe's nick must exist and differ from the new nick before the change, or
        // the check below would prove nothing.
        assertFalse("Dr One".equals(before) || "no row".equals(before));
        await(new ImDriver.Reply() {{ tribes.modifyTribeUserNick(first, me, me, "Dr One", this); }});
        assertEquals("Dr One", nick(first));
        assertEquals(before, nick(second));
    }

    /**
     * Another doctor's invitation is accepted: refused while there is none; then the server answers,
     * tells the tribe this doctor joined and has him a member, and the cache and database keep the tribe.
     */
    @Test
    public void acceptAnotherDoctorsInvitation() throws Exception {
        Events events = new Events();
        // Added before the other doctor acts, so no push is missed.
        tribes.addTribeListener(events);
        AccountInfo other = doctor("855");
        long tid = othersTribe(other, "Neurology", "Wednesdays", "cnhhupan856");
        // Accepting before any invitation fails through the Reply's error path with code -1.
        assertEquals(-1, new ImDriver.Reply() {{ tribes.accept(this, tid, "855"); }}.awaitError());
        await(new ImDriver.Reply() {{ BlacklistService.getInstance().inviteMembers(other, this, 0, tid, Arrays.asList(me)); }});
        ImRspTribe accepted = (ImRspTribe) await(new ImDriver.Reply() {{ tribes.accept(this, tid, "855"); }})[0];
        assertEquals(200, accepted.getRspCode());
        // Order expected: the invitation naming the tribe and the inviter cnhhupan855, then two
        // joins for this user.
        assertEquals(Arrays.asList("invite Neurology cnhhupan855", "join " + me, "join " + me), events.seen);
        tribes.removeTribeListener(events);
        List<Long> mine = new ArrayList<>();
        for (YWTribe t : tribes.getAllTribes()) mine.add(t.getTribeId());
        assertTrue(mine.contains(tid));
        // The row has no bulletin yet; null concatenates as the text null.
        assertEquals("Neurology / null", row(tid));
        await(new ImDriver.Reply() {{ tribes.getMembersFromServer(this, tid); }});
        assertEquals(Arrays.asList(me, "cnhhupan855", "cnhhupan856"), memberRows(tid));
    }

    /** Writes down what the tribe listener is told. */
    static class Events implements IYWTribeChangeListener {
        /**
         * A CopyOnWriteArrayList, so appends from callback threads and the test's reads don't
         * clash.
         */
        final List<String> seen = new CopyOnWriteArrayList<>();

        public void onInvite(YWTribe t, YWTribeMember m) { seen.add("invite " + t.getTribeName() + " " + m.getUid()); }
        public void onUserJoin(YWTribe t, YWTribeMember m) { seen.add("join " + m.getUid()); }
        public void onUserQuit(YWTribe t, YWTribeMember m) { seen.add("quit " + m.getUid()); }
        public void onUserRemoved(YWTribe t, YWTribeMember m) { seen.add("removed " + m.getUid()); }
        public void onTribeDestroyed(YWTribe t) { seen.add("destroyed " + t.getTribeId()); }
        public void onTribeInfoUpdated(YWTribe t) { seen.add("info " + t.getTribeName()); }
        public void onTribeManagerChanged(YWTribe t, YWTribeMember m) { seen.add("manager " + m.getUid()); }
        /**
         * The role is written as its number, for example "role <uid> 2" for a manager.
         */
        public void onTribeRoleChanged(YWTribe t, YWTribeMember m) { seen.add("role " + m.getUid() + " " + m.getTribeRole()); }
    }

    /**
     * Another doctor invites this one, renames the tribe, makes him a manager and expels him: the
     * server pushes each, and the listener, the cache and the database follow.
     */
    @Test
    public void invitationAndChangesPushedByTheServerReachTheListener() throws Exception {
        Events events = new Events();
        tribes.addTribeListener(events);
        AccountInfo other = doctor("853");
        long tid = othersTribe(other, "Oncology", "Fridays", "cnhhupan854");
        await(new ImDriver.Reply() {{ BlacklistService.getInstance().inviteMembers(other, this, 0, tid, Arrays.asList(me)); }});
        // The pushed invitation alone creates the row, with the name but no bulletin.
        assertEquals("Oncology / null", row(tid));
        // Only the name is given; the nulls and -1 are passed as is. Afterwards the row also holds
        // the bulletin, Fridays.
        await(new ImDriver.Reply() {{ BlacklistService.getInstance().updateTribeInfo(other, this, tid, "Oncology ward", null, -1, null); }});
        await(new ImDriver.Reply() {{ BlacklistService.getInstance().setTribeMemberLevel(other, tid, me, 2, this); }});
        assertEquals("Oncology ward / Fridays", row(tid));
        // Only this user's row is expected, as no member list was fetched in this test.
        assertEquals(Arrays.asList(me + " manager"), memberRoles(tid));
        await(new ImDriver.Reply() {{ BlacklistService.getInstance().expelMember(other, this, tid, "cnhhupan854"); }});
        // The other member is expelled first, then this user; the second expel removes the tribe's
        // row.
        await(new ImDriver.Reply() {{ BlacklistService.getInstance().expelMember(other, this, tid, me); }});
        assertNull(row(tid));
        // Removal events carry the bare ids 854 and 31, unlike the prefixed uids in the invite and
        // join events.
        assertEquals(Arrays.asList("invite Oncology cnhhupan853", "join " + me, "info Oncology ward",
                "role " + me + " 2", "removed 854", "removed 31"), events.seen);
        tribes.removeTribeListener(events);
    }
}
