package com.dorvavan.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.alibaba.mobileim.channel.contact.IOnlineContact;
import com.alibaba.mobileim.channel.contact.IProfileContact;
import com.alibaba.mobileim.channel.service.ImHttpServer;
import com.alibaba.mobileim.channel.service.WXContextDefault;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;
import unnamed.AccountCleaner;
import unnamed.AccountInfo;
import unnamed.CloudHttpClient;
import unnamed.ProfileContact;
import unnamed.TokenCache;

@RunWith(RobolectricTestRunner.class)
public class ImHttpTest {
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

    /** Profiles the server keeps and who is online come back from the IM HTTP services. */
    @Test
    public void profilesAndOnlineStatusComeFromTheServer() throws Exception {
        ImDriver.login();
        ImDriver.Reply set = new ImDriver.Reply();
        ImDriver.session().getContactManager().setCasContact("cnhhupan11",
                Collections.singletonMap("name", "Wang Fang"), set);
        // Waiting here keeps the profile reads below from running before the name is stored.
        set.await();
        AccountInfo me = ImDriver.session().getWXContext();

        ImDriver.Reply profiles = new ImDriver.Reply();
        CloudHttpClient.getInstance().asyncGetContactProfileList(me, Arrays.asList("cnhhupan11", "cnhhupan12"), profiles);
        Map<String, IProfileContact> found = (Map<String, IProfileContact>) profiles.await()[0];
        assertEquals("Wang Fang", ((ProfileContact) found.get("cnhhupan11")).getProfileName());
        // cnhhupan12 has no name, yet the map still holds an entry for it; a missing entry would
        // throw here instead.
        assertEquals(null, ((ProfileContact) found.get("cnhhupan12")).getProfileName());

        // More ids than one request takes (20): every batch's profiles come back in the one map.
        List<String> many = new ArrayList<String>();
        // 44 generated ids plus cnhhupan11 make 45, which at 20 per request is 20, 20 and 5, all
        // merged into one map of 45 entries.
        for (int i = 0; i < 44; i++) {
            many.add("cnhhupan" + (2000 + i));
        }
        many.add("cnhhupan11");
        ImDriver.Reply batches = new ImDriver.Reply();
        CloudHttpClient.getInstance().asyncGetContactProfileList(me, many, batches);
        Map<String, IProfileContact> all = (Map<String, IProfileContact>) batches.await()[0];
        assertEquals(many.size(), all.size());
        assertEquals("Wang Fang", ((ProfileContact) all.get("cnhhupan11")).getProfileName());

        ImDriver.Reply online = new ImDriver.Reply();
        CloudHttpClient.getInstance().asyncGetContactOnlineInfo(me, Arrays.asList("cnhhupan31", "cnhhupan11"), online);
        Map<String, IOnlineContact> status = (Map<String, IOnlineContact>) online.await()[0];
        assertEquals(1, status.get("cnhhupan31").getOnlineStatus());
        assertEquals(0, status.get("cnhhupan11").getOnlineStatus());
    }

    /** The signing token is fetched over the channel once, reused, and fetched anew once expired. */
    @Test
    public void signTokenIsReusedUntilItExpires() throws Exception {
        ImDriver.login();
        AccountInfo me = ImDriver.session().getWXContext();
        profile(me);
        // The first profile fetch leaves a token in the cache, and its element 0 must differ from
        // the literal "dumyKey".
        String first = TokenCache.getInstance().getUniqToken(me)[0];
        assertNotEquals("dumyKey", first);
        profile(me);
        // A second fetch on the same day reuses the cached token.
        assertEquals(first, TokenCache.getInstance().getUniqToken(me)[0]);

        WXContextDefault channel = (WXContextDefault) me.getEgoAccount();
        // 86401000 ms is one day (86400000) plus 1000 ms, so on the channel's clock the token is
        // just over a day old at the next fetch.
        channel.setServerTime(channel.getServerTime() + 86401000L); // a day later
        profile(me);
        String renewed = TokenCache.getInstance().getUniqToken(me)[0];
        assertNotEquals("dumyKey", renewed);
        assertNotEquals(first, renewed);
    }

    /**
     * Each call checks the returned lid and goes through the request path whose token the test
     * reads back.
     */
    private static void profile(AccountInfo me) throws Exception {
        ImDriver.Reply reply = new ImDriver.Reply();
        CloudHttpClient.getInstance().asyncGetContactProfile(me, "cnhhupan11", reply);
        assertEquals("cnhhupan11", ((ProfileContact) reply.await()[0]).getLid());
    }
}
