/*
 * Robolectric tests of how template messages are drawn, and of the chat's art read by name. Setup
 * starts the backend, the IM HTTP server and a media server that answers every path with 2000 zero
 * bytes, then logs in and keeps the home screen. row() delivers a template from a patient, opens
 * that chat into the chat field and returns its first row. Views and backgrounds are found through
 * ResourceUtils names and shadow resource ids. The voice test records every MediaPlayer created,
 * in order, to follow playback from the voice to the completion sound.
 */
package com.dorvavan.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import com.alibaba.mobileim.WXAPI;
import com.alibaba.mobileim.channel.service.ImHttpServer;
import com.alibaba.mobileim.gingko.model.tribe.YWTribe;
import com.alibaba.mobileim.lib.model.message.Message;
import com.alibaba.mobileim.tribe.IYWTribeService;
import com.alibaba.mobileim.utility.IMConstants;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import backend.BackendServer;
import unnamed.AccountCleaner;
import unnamed.TypedBitmapCache;
import unnamed.MessageFactory;
import unnamed.ResourceUtils;

/** Web, text and voice templates drawn by their own view managers; the chat's art read by name. */
@RunWith(RobolectricTestRunner.class)
public class ImTemplateTest {
    private BackendServer server;
    private ImHttpServer im;
    private HttpServer media;
    private Activity home;
    private FragmentActivity chat;

    @Before
    public void start() throws Exception {
        server = AppDriver.startBackend();
        im = AppDriver.startImHttp();
        media = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        media.createContext("/", exchange -> {
            // Every path gets the same 2000 bytes; the voice test waits until the saved file
            // reaches that length.
            byte[] body = new byte[2000];
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        media.start();
        home = ImDriver.login();
    }

    @After
    public void stop() {
        AccountCleaner.clean();
        server.stop();
        im.stop();
        media.stop(0);
    }

    private static Message template(int id, String data) {
        Message message = new Message();
        message.setMsgId(System.nanoTime());
        message.setSubType(65);
        // Wraps the template id and data object in the {"template":{"id":..,"data":..}} body that
        // sub-type 65 messages carry.
        message.setContent("{\"template\":{\"id\":" + id + ",\"data\":" + data + "}}");
        return message;
    }

    /** The patient sends the template; the doctor opens his chat; its first row. */
    private View row(String patient, Message template) throws Exception {
        ImDriver.receive(patient, template);
        // The opened chat is kept in the field, because later steps read rows from it and check
        // what it starts.
        chat = (FragmentActivity) ImDriver.openChat(home, patient);
        return messages(chat).getChildAt(0);
    }

    private static ListView messages(FragmentActivity chat) {
        return (ListView) ((ViewGroup) chat.getSupportFragmentManager().getFragments().get(0).getView()).getChildAt(1);
    }

    private static View view(View row, String name) {
        // Looks the view up by its resource name through ResourceUtils rather than by a generated
        // R id.
        return row.findViewById(ResourceUtils.getIdRes(name));
    }

    private static int background(View view) {
        // The resource id the view's background drawable was created from, as recorded by
        // Robolectric.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    /** A web template (20001) loads its page, with a loading sign until it is done; a link in it opens. */
    @Test
    public void webTemplateLoadsItsPageAndOpensItsLinks() throws Exception {
        View row = row("51", template(20001, "{\"text\":\"http://127.0.0.1/w51\",\"layout\":\"side\"}"));
        WebView web = (WebView) view(row, "webview");
        // The page loaded is the template's "text" value.
        assertEquals("http://127.0.0.1/w51", shadowOf(web).getLastLoadedUrl());
        assertEquals(View.VISIBLE, view(row, "plugin_msg_loading").getVisibility());
        // Calls the client's onPageFinished directly to stand for the end of the page load, after
        // which the loading sign must be hidden.
        shadowOf(web).getWebViewClient().onPageFinished(web, "http://127.0.0.1/w51");
        assertEquals(View.GONE, view(row, "plugin_msg_loading").getVisibility());
        assertEquals(R.drawable.aliwx_comment_l_nested, background(view(row, "content_layout")));

        // A link followed inside the page must start an activity whose data is that URL.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1/w51/more");
        assertEquals("http://127.0.0.1/w51/more", AppDriver.nextStarted(chat).getDataString());
    }

    /** A text template (20003) shows its text and who it is from, on the template card. */
    @Test
    public void textTemplateShowsItsText() throws Exception {
        View row = row("52", template(20003, "{\"text\":\"请按时服药\",\"from\":\"复诊提醒\"}"));
        ListView list = (ListView) row.getParent();
        assertTrue(JobDriver.rowTexts(list).toString(), JobDriver.rowTexts(list).containsAll(Arrays.asList("请按时服药", "复诊提醒")));
        assertEquals(R.drawable.aliwx_weitao_msg_bg, background(view(row, "content_layout")));
    }

    /** A voice template (20006) is downloaded; a tap plays it, and the end of it plays the completion sound. */
    @Test
    public void voiceTemplatePlaysThenTheCompletionSound() throws Exception {
        String url = "http://127.0.0.1:" + media.getAddress().getPort() + "/v53.amr";
        // The download is expected to be saved under IMConstants.rootPath with the URL's last path
        // segment as its name.
        File saved = new File(IMConstants.rootPath, "v53.amr");
        // The completion sound is the raw resource "play_completed"; a missing resource gives 0,
        // which the next line rejects.
        int sound = home.getResources().getIdentifier("play_completed", "raw", home.getPackageName());
        assertTrue(sound != 0);
        // Registers durations for the shadow player's sources: 5000 ms for the saved voice and
        // 3000 ms for the completion sound.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(saved.getPath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + home.getPackageName() + "/" + sound),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
        List<MediaPlayer> players = new ArrayList<>();
        // Players are recorded in creation order, so index 0 is the voice and index 1 the
        // completion sound.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));

        row("53", template(20006, "{\"audioUrl\":\"" + url + "\",\"playTime\":1,\"layout\":\"side\"}"));
        // Steps at most 500 times until the saved file holds all 2000 served bytes.
        for (int i = 0; i < 500 && saved.length() < 2000; i++) {
            ImDriver.step();
        }
        JobDriver.settle();
        // The row is fetched again after settling, because the list may have redrawn it while the
        // download finished.
        View row = messages(chat).getChildAt(0);
        assertEquals(R.drawable.aliwx_comment_l, background(view(row, "content_layout")));
        assertEquals(View.VISIBLE, view(row, "left_audio_notplaying").getVisibility());
        JobDriver.click(view(row, "content_layout"));
        JobDriver.settle();
        assertTrue(players.get(0).isPlaying());
        assertEquals(View.VISIBLE, view(row, "left_audio").getVisibility());

        // Advances the main looper by 5 s, the voice's registered length, so it completes and the
        // completion sound starts.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(sound, shadowOf(players.get(1)).getSourceResId());
        assertTrue(players.get(1).isPlaying());
    }

    /** A patient without an avatar and a tribe show the default heads in the Messages tab and the chat. */
    @Test
    public void defaultHeadsShowInTheMessagesTabAndTheChat() throws Exception {
        IYWTribeService tribes = AccountCleaner.imKit.getTribeService();
        // Creates tribe "Ward 5" with member "5" and waits for the callback before going on.
        new ImDriver.Reply() {{ tribes.createTribe(this, "Ward 5", "", Arrays.asList("5")); }}.await();
        JobDriver.settle();
        // Sends one text into each tribe's conversation, so the tribe gets a row in the Messages
        // tab.
        for (YWTribe t : tribes.getAllTribes()) {
            ImDriver.send(WXAPI.getInstance().getConversationManager().getConversationCreater().a(t.getTribeId()),
                    MessageFactory.createTextMessage("Ward 5 rounds at 9"));
        }
        Message hello = new Message();
        hello.setMsgId(System.nanoTime());
        hello.setContent("hello");
        // Patient "54" has no avatar, so the chat's first row should show the default head.
        View row = row("54", hello);
        TypedBitmapCache heads = TypedBitmapCache.getInstance(4);
        assertNotNull(heads.getDefaultHeadImage(true));
        // assertSame compares identity, so the row must show the cache's own default head bitmap.
        assertSame(heads.getDefaultHeadImage(true), head(row));

        ListView tab = ImDriver.chatList(home);
        List<Object> shown = new ArrayList<>();
        // Collects the head bitmap of every row in the Messages tab, to find both the default and
        // the tribe head.
        for (int i = 0; i < JobDriver.rows(tab); i++) {
            shown.add(head(JobDriver.row(tab, i)));
        }
        assertTrue(shown.contains(heads.getDefaultHeadImage(true)));
        assertNotNull(heads.getTribeHeadImage(true));
        assertTrue(shown.contains(heads.getTribeHeadImage(true)));
        // Every name must resolve through ResourceUtils to a non-zero drawable id.
        for (String name : Arrays.asList("aliwx_head_default", "aliwx_tribe_head_default", "aliwx_comment_l_nested",
                "aliwx_comment_r_nested", "aliwx_weitao_msg_bg", "aliwx_common_blue_btn_bg", "aliwx_common_grey_btn_bg",
                "aliwx_wq_common_grey_btn_bg", "aliwxwq_common_grey_btn_bg", "aliwx_transparent_button_bg_n",
                "aliwx_comment_l", "aliwx_comment_r", "aliwx_center_audio_backgroud_from", "icon", "aliwx_room_head_default")) {
            assertTrue(name, ResourceUtils.getDrawableRes(name) != 0);
        }
        assertTrue(ResourceUtils.getStringRes("confirm") != 0);
        // The named dimension must exist and resolve to a positive pixel size.
        assertTrue(home.getResources().getDimensionPixelSize(ResourceUtils.getResourceId("dimen", "aliwx_common_text_size")) > 0);
    }

    /** The bitmap the row's head (its first child) shows. */
    private static Object head(View row) {
        return ((BitmapDrawable) ((ImageView) ((ViewGroup) row).getChildAt(0)).getDrawable()).getBitmap();
    }
}
