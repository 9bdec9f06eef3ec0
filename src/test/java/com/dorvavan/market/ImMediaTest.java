/*
 * Covers IM media in the app: received voice messages, pictures, patient heads and template
 * messages drawn and downloaded in a chat, plus the chunked uploader and its stored resume
 * position. Before each test, a backend, the IM HTTP server and a loopback HttpServer start. The
 * HttpServer answers from the served map filled by serve() and logs every requested path in
 * requests. Chat tests log in, have a patient push a message through ImDriver, open the chat, then
 * pump ImDriver.step until a file, cache entry or database state appears. Upload tests run their
 * own /ul host that records each chunk's Content-Range header.
 */
package com.dorvavan.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.alibaba.mobileim.WXAPI;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.service.ImHttpServer;
import com.alibaba.mobileim.conversation.YWMessageType;
import com.alibaba.mobileim.lib.model.message.Message;
import com.alibaba.mobileim.lib.model.provider.Constract;
import com.alibaba.mobileim.utility.IMConstants;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import backend.BackendServer;
import unnamed.AccountCleaner;
import unnamed.TypedBitmapCache;
import unnamed.ChunkUploader;
import unnamed.ContactDbHelper;
import unnamed.FileUtil;
import unnamed.UploadPositionStore;

/** IM media: chunked uploads and their resume point; a received message's media in the chat. */
@RunWith(RobolectricTestRunner.class)
public class ImMediaTest {
    private BackendServer server;
    private ImHttpServer im;
    private HttpServer media;
    /**
     * Maps paths, each with its leading slash, to the bytes served for them.
     */
    private final Map<String, byte[]> served = new HashMap<String, byte[]>();
    /**
     * Paths in arrival order, including repeats. Tests compare snapshots of it to prove a picture
     * was not fetched again.
     */
    private final List<String> requests = new ArrayList<String>();

    @Before
    public void start() throws Exception {
        server = AppDriver.startBackend();
        im = AppDriver.startImHttp();
        // Port 0 picks a free port on the loopback address, and backlog 0 takes the system
        // default.
        media = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        media.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                requests.add(exchange.getRequestURI().getPath());
                byte[] body = served.get(exchange.getRequestURI().getPath());
                // An unknown path gets 404 with length -1, meaning no body. A known one gets 200
                // with its exact length.
                exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
                if (body != null) {
                    exchange.getResponseBody().write(body);
                }
                exchange.close();
            }
        });
        media.start();
    }

    @After
    public void stop() {
        // The account is cleared first, then all three servers stop. media.stop(0) does not wait
        // for open exchanges.
        AccountCleaner.clean();
        server.stop();
        im.stop();
        media.stop(0);
    }

    /** A file the media host serves; its address. */
    private String serve(String name, byte[] body) {
        // The URL uses the media host's actual port, so it is only valid after start() has run.
        served.put("/" + name, body);
        return "http://127.0.0.1:" + media.getAddress().getPort() + "/" + name;
    }

    private Activity login() throws Exception {
        return ImDriver.login();
    }

    /** The patient sends the message to the doctor, who opens their chat from the Messages tab. */
    private FragmentActivity chatWith(Activity home, String patient, Message message) throws Exception {
        // A time-based id keeps the message distinct from those of earlier tests.
        message.setMsgId(System.currentTimeMillis());
        ImDriver.receive(patient, message);
        return (FragmentActivity) ImDriver.openChat(home, patient);
    }

    private static ListView messages(FragmentActivity chat) {
        // The chat's first fragment holds the message list as child 1 of its root view.
        ViewGroup root = (ViewGroup) chat.getSupportFragmentManager().getFragments().get(0).getView();
        return (ListView) root.getChildAt(1);
    }

    /** A received voice message is downloaded on the first tap, recorded, and played on the next. */
    @Test
    public void receivedVoiceIsDownloadedThenPlayed() throws Exception {
        // The body's content does not matter, only its 3000-byte length, which the download loop
        // waits for.
        byte[] sound = new byte[3000];
        Arrays.fill(sound, (byte) 5);
        Message voice = new Message();
        voice.setSubType(2);
        // The content is the host URL, and the download is expected under IMConstants.rootPath by
        // the URL's last segment, v41.amr.
        voice.setContent(serve("v41.amr", sound));
        voice.setPlayTime(4);
        voice.setFileSize(sound.length);
        FragmentActivity chat = chatWith(login(), "41", voice);
        ListView list = messages(chat);
        Message received = (Message) list.getAdapter().getItem(0);
        assertEquals(voice.getContent(), received.getContent());

        File saved = new File(IMConstants.rootPath, "v41.amr");
        // Registering the saved path lets ShadowMediaPlayer accept it as a source lasting 4000 ms
        // with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(saved.getPath()), new ShadowMediaPlayer.MediaInfo(4000, 0));
        final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
        // Every MediaPlayer created is collected, so the test can show the first tap made none.
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                players.add(player);
            }
        });
        ((ViewGroup) list.getChildAt(0)).getChildAt(1).performClick();
        // Waits until the saved file reaches the full 3000 bytes, up to 500 steps.
        for (int i = 0; i < 500 && saved.length() < sound.length; i++) {
            ImDriver.step();
        }
        assertEquals(YWMessageType.DownloadState.success, received.getDownloadState());
        assertTrue(Arrays.equals(sound, Files.readAllBytes(saved.toPath())));
        JobDriver.settle();
        // Settling lets the state be written. The database holds it as the enum's ordinal.
        assertEquals(YWMessageType.DownloadState.success.ordinal(), storedDownloadState(received));
        // The first tap only downloads the file; no player is created yet.
        assertTrue(players.isEmpty());

        ((ViewGroup) list.getChildAt(0)).getChildAt(1).performClick();
        // The second tap on the same view finds the file present and starts playback.
        JobDriver.settle();
        assertTrue(players.get(0).isPlaying());
    }

    /** A received picture is shown and the chat downloads it to this device, recorded on the message. */
    @Test
    public void receivedPictureIsDownloadedAndRecorded() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
        Message picture = new Message();
        picture.setSubType(1);
        picture.setContent(serve("p42.png", png.toByteArray()));
        picture.setPreviewUrl(picture.getContent());
        picture.setFileSize(png.size());
        FragmentActivity chat = chatWith(login(), "42", picture);
        Message received = (Message) messages(chat).getAdapter().getItem(0);
        // This polls the stored row, not the message object, so it ends only once the database
        // records success.
        for (int i = 0; i < 500 && storedDownloadState(received) != YWMessageType.DownloadState.success.ordinal(); i++) {
            ImDriver.step();
        }
        assertEquals(YWMessageType.DownloadState.success, received.getDownloadState());
        assertEquals(YWMessageType.DownloadState.success.ordinal(), storedDownloadState(received));
        // The saved file must equal the served PNG byte for byte, so no re-encoding happened.
        assertTrue(Arrays.equals(png.toByteArray(), Files.readAllBytes(new File(IMConstants.rootPath, "p42.png").toPath())));
    }

    /** A received picture and a sent one, tapped, each open the viewer showing that picture. */
    @Test
    public void picturesInTheChatOpenFullScreen() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
        Message picture = new Message();
        picture.setSubType(1);
        picture.setContent(serve("p46.png", png.toByteArray()));
        FragmentActivity chat = chatWith(login(), "46", picture);
        // A 20×10 photo differs in width from the received 40×30 picture, so each viewer's width
        // shows which picture it opened.
        File photo = new File(chat.getFilesDir(), "photo.png");
        ImageIO.write(new BufferedImage(20, 10, BufferedImage.TYPE_INT_RGB), "png", photo);
        ViewGroup root = (ViewGroup) chat.getSupportFragmentManager().getFragments().get(0).getView();
        ((ViewGroup) root.getChildAt(root.getChildCount() - 1)).getChildAt(2).performClick();
        // The tapped input-bar button starts a picker for a result. The test answers that intent
        // with the photo's file URI.
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // Sending copies the photo into IMConstants.rootPath under its own name, which marks the
        // sent message as ready.
        for (int i = 0; i < 500 && !new File(IMConstants.rootPath, "photo.png").exists(); i++) {
            ImDriver.step();
        }
        JobDriver.settle();
        // The left stub is the received picture (40 px) and the right stub the sent one (20 px).
        assertEquals(40, viewed(chat, messages(chat).findViewById(R.id.left_gif_stub)));
        assertEquals(20, viewed(chat, messages(chat).findViewById(R.id.right_gif_stub)));
    }

    /** Taps the picture; the width of the picture the viewer it opens shows. */
    private static int viewed(Activity chat, View picture) throws Exception {
        JobDriver.click(picture);
        // The viewer is the activity the chat started for a result. Its picture is the first child
        // of the content view.
        Activity viewer = AppDriver.open(shadowOf(chat).getNextStartedActivityForResult().intent);
        return ((ImageView) ((ViewGroup) viewer.findViewById(android.R.id.content)).getChildAt(0)).getDrawable().getIntrinsicWidth();
    }

    /** The patient's head in the chat is fetched, scaled to the 100 px asked, and kept in memory and on disk. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void patientHeadLoadsThroughTheCaches() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 300×300 source makes scaling visible: the cached bitmap's width differs from the
        // file's.
        ImageIO.write(new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB), "png", png);
        String head = serve("h43.png", png.toByteArray());
        Activity home = login();
        ImDriver.Reply set = new ImDriver.Reply();
        // Setting the avatar on patient 43's contact profile gives the chat row a head URL to
        // load.
        ImDriver.session().getContactManager().setCasContact("cnhhupan43", Collections.singletonMap("avatar", head), set);
        set.await();
        Message hello = new Message();
        hello.setContent("hello");
        FragmentActivity chat = chatWith(home, "43", hello);
        ListView list = messages(chat);
        // The memory cache key is the head URL itself, so polling stops once the loader has stored
        // it.
        for (int i = 0; i < 500 && TypedBitmapCache.getInstance(4).get(head) == null; i++) {
            ImDriver.step();
        }
        JobDriver.settle();
        // The row shows the head, or its grey copy while the profile he is known by holds him offline.
        Bitmap shown = shownHead(list);
        assertTrue(shown == TypedBitmapCache.getInstance(4).get(head) || shown == TypedBitmapCache.getInstance(4).get(head + "_offline"));
        // The cached bitmap is 74 px wide while the disk copy keeps the original 300 px bytes.
        assertEquals(74, TypedBitmapCache.getInstance(4).get(head).getWidth());
        // The disk copy is named by FileUtil.md5 of the URL.
        File saved = new File(IMConstants.rootPath, FileUtil.md5(head));
        assertTrue(Arrays.equals(png.toByteArray(), Files.readAllBytes(saved.toPath())));

        // Bound again, the row takes the head from memory, not from the host (his Messages row may have asked it too).
        List<String> fetched = new ArrayList<String>(requests);
        ((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
        JobDriver.settle();
        // The same Bitmap instance, not an equal one, shows the row was served from the memory
        // cache.
        assertSame(shown, shownHead(list));
        assertEquals(fetched, requests);
        // The head request was the first one the host received.
        assertEquals("/h43.png", requests.get(0));
    }

    /**
     * A patient whose IM profile the app has not held. The heads' loader fetches it (the
     * Messages tab's, as his row is drawn); then his row and chat title show his name, the chat his head.
     */
    @Test
    public void profileFetchedInTheChatNamesThePatientAndShowsHisHead() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB), "png", png);
        String head = serve("h44.png", png.toByteArray());
        Activity home = login();
        Map<String, String> profile = new HashMap<String, String>();
        profile.put("name", "Li Lei");
        profile.put("avatar", head);
        // The anonymous Reply passes itself as the callback from its initializer, then waits for
        // the profile to be stored.
        new ImDriver.Reply() {{ ImDriver.session().getContactManager().setCasContact("cnhhupan44", profile, this); }}.await();
        Message hello = new Message();
        hello.setMsgId(System.currentTimeMillis());
        hello.setContent("hello");
        ImDriver.receive("44", hello);
        JobDriver.click(home.findViewById(R.id.home_im_message_layout_rl));
        ListView rows = ImDriver.chatList(home);
        // Waits until the Messages row draws "Li Lei (1)", which shows the profile name has been
        // fetched.
        for (int i = 0; i < 500 && !JobDriver.drawnTexts(rows).contains("Li Lei (1)"); i++) {
            ImDriver.step();
        }

        FragmentActivity chat = (FragmentActivity) AppDriver.open(ImDriver.tap(home, "cnhhupan44"));
        for (int i = 0; i < 500 && TypedBitmapCache.getInstance(4).get(head) == null; i++) {
            ImDriver.step();
        }
        JobDriver.settle();
        assertNotNull(TypedBitmapCache.getInstance(4).get(head));
        // The chat's first row shows exactly the cached head bitmap.
        assertSame(TypedBitmapCache.getInstance(4).get(head), shownHead(messages(chat)));
        assertTrue(JobDriver.rowTexts(rows).toString(), JobDriver.rowTexts(rows).contains("Li Lei"));
        chat = (FragmentActivity) AppDriver.open(ImDriver.tap(home, "cnhhupan44"));
        JobDriver.settle();
        assertEquals("Li Lei", JobDriver.text(chat, R.id.title_tv));
    }

    private static Bitmap shownHead(ListView list) {
        // The head is child 0 of the first row. The cast fails if that drawable is not a
        // BitmapDrawable.
        ImageView head = (ImageView) ((ViewGroup) list.getChildAt(0)).getChildAt(0);
        return ((BitmapDrawable) head.getDrawable()).getBitmap();
    }

    /** The download state stored with the message in the chat's database. */
    private static int storedDownloadState(Message message) {
        // Looks the message up by id in the logged-in user's store.
        Cursor row = ContactDbHelper.query(RuntimeEnvironment.getApplication(), Constract.g.a,
                WXAPI.getInstance().getLongLoginUserId(), null, "messageId=?",
                new String[] {String.valueOf(message.getMsgId())}, null);
        try {
            // Returns -1 while the row is not yet stored. Enum ordinals are never negative, so
            // polling loops keep waiting. The cursor is closed in finally either way.
            return row.moveToNext() ? row.getInt(row.getColumnIndex("downloadState")) : -1;
        } finally {
            row.close();
        }
    }

    /** A grid template that came before the chat was opened is drawn from storage with its picture and action. */
    @Test
    public void storedTemplateIsDrawnWithItsPictureAndAction() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
        Message template = new Message();
        template.setSubType(65);
        // The template's img item carries the served picture URL and an openim action whose url
        // parameter is the page expected to open.
        template.setContent("{\"template\":{\"id\":20014,\"data\":{\"view\":{\"type\":\"fix\",\"xSpan\":\"12\","
                + "\"ySpan\":\"6\",\"childrenItem\":[{\"type\":\"img\",\"xSpan\":\"12\",\"ySpan\":\"6\",\"content\":\""
                + serve("t45.png", png.toByteArray()) + "\",\"action\":[\"openim://h5/open?url=http://127.0.0.1/t45\"]}]}}}}");
        FragmentActivity chat = chatWith(login(), "45", template);
        View row = messages(chat).getChildAt(0);
        // The request for /t45.png shows the stored template's picture was fetched when its row
        // was drawn from storage.
        for (int i = 0; i < 500 && !requests.contains("/t45.png"); i++) {
            ImDriver.step();
        }
        JobDriver.settle();
        // A fetched picture is required, not a resource placeholder or a head.
        assertTrue(requests.contains("/t45.png") && find(row, ImageView.class, true) != null);
        JobDriver.click(find(row, View.class, false));
        // Clicking the view tagged with the action starts an activity whose data is the url
        // parameter from the openim link.
        assertEquals("http://127.0.0.1/t45", AppDriver.nextStarted(chat).getDataString());
    }

    /** Image-text (20010, 20011) and auto-reply (20013) templates are drawn by their own adapters; their actions open their pages. */
    @Test
    public void templatesAreDrawnByTheirOwnAdapters() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
        // Both image templates share this picture, so two requests mean both of them asked for it.
        String picture = "{\"url\":\"" + serve("t47.png", png.toByteArray()) + "\"}";
        String open = "\"action\":[\"openim://h5/open?url=http://127.0.0.1/t47\"]";
        Activity home = login();
        ImDriver.receive("47", template(20010, "{\"image\":" + picture + ",\"multitxt\":{\"title\":{\"label\":\"横排标题\"},"
                + "\"description\":{\"label\":\"横排说明\"}}," + open + "}"));
        ImDriver.receive("47", template(20011, "{\"title\":{\"label\":\"竖排标题\"},\"description\":{\"label\":\"竖排说明\"},"
                + "\"image\":" + picture + "}"));
        ImDriver.receive("47", template(20013, "{\"items\":[{\"label\":\"自动回复\"," + open + "}]}"));
        FragmentActivity chat = (FragmentActivity) ImDriver.openChat(home, "47");
        // Up to 500 steps, until at least two requests have reached the host.
        for (int i = 0; i < 500 && requests.size() < 2; i++) {
            ImDriver.step();
        }
        JobDriver.settle();
        ListView list = messages(chat);
        assertTrue(JobDriver.rowTexts(list).toString(), JobDriver.rowTexts(list).containsAll(
                Arrays.asList("横排标题", "横排说明", "竖排标题", "竖排说明", "自动回复")));
        // Rows 0 and 1, the 20010 and 20011 templates, each show a fetched picture.
        assertTrue(find(list.getChildAt(0), ImageView.class, true) != null && find(list.getChildAt(1), ImageView.class, true) != null);
        Taps.tapText(chat, "横排标题");
        assertEquals("http://127.0.0.1/t47", AppDriver.nextStarted(chat).getDataString());
        // Selecting position 2 brings the auto-reply row into the list before its label is tapped.
        list.setSelection(2);
        JobDriver.settle();
        Taps.tapText(chat, "自动回复");
        assertEquals("http://127.0.0.1/t47", AppDriver.nextStarted(chat).getDataString());
    }

    private static Message template(int id, String data) {
        Message message = new Message();
        // nanoTime keeps ids distinct for messages built within the same millisecond, as the three
        // here are.
        message.setMsgId(System.nanoTime());
        message.setSubType(65);
        // Wraps the data with its template id in the same envelope the stored-template test writes
        // by hand.
        message.setContent("{\"template\":{\"id\":" + id + ",\"data\":" + data + "}}");
        return message;
    }

    /**
     * The first view of the type in the tree that shows a fetched picture, neither a head nor a
     * placeholder of the app's (picture), or that carries a template action.
     */
    static View find(View view, Class<?> type, boolean picture) {
        // When picture is true, this needs an ImageView type, since the view is cast: a
        // BitmapDrawable not made from a resource, on a view that is neither head. When false, any
        // view of the type carrying a template action tag matches.
        if (type.isInstance(view) && (picture ? ((ImageView) view).getDrawable() instanceof BitmapDrawable
                && shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId() == -1
                && view.getId() != R.id.left_head && view.getId() != R.id.right_head
                : view.getTag(R.id.template_item_action) != null)) {
            return view;
        }
        // Searches depth-first in pre-order and returns the first match. Null if none.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), type, picture);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The upload host fails the second chunk once; the next upload goes on from it. */
    @Test
    public void uploadResumesFromTheStoredPosition() throws Exception {
        List<String> ranges = new ArrayList<String>();
        // Chunks are 20460 bytes, so the 50000-byte file goes 0-20459, 20460-40919, 40920-49999.
        // The second chunk fails once.
        HttpServer host = uploadHost(ranges, "bytes 20460-");
        try {
            Application app = RuntimeEnvironment.getApplication();
            File file = new File(app.getFilesDir(), "scan.jpg");
            byte[] data = new byte[50000];
            Arrays.fill(data, (byte) 7);
            Files.write(file.toPath(), data);
            // Positions are stored per file for the cnhhupan31 account, and both uploads share
            // this store.
            UploadPositionStore positions = new UploadPositionStore(app, "cnhhupan31");
            String url = "http://127.0.0.1:" + host.getAddress().getPort() + "/ul";
            Map<String, String> params = new HashMap<String, String>();
            params.put("filename", "scan.jpg");

            Outcome first = new Outcome();
            new ChunkUploader(url, file, params, positions, first).upload();
            assertEquals(503, first.error);
            // After the 503, the stored offset is the start of the failed chunk, 20460, not the
            // file's start.
            assertEquals(Long.valueOf(20460), positions.fetchPosition(file).offset);

            Outcome second = new Outcome();
            new ChunkUploader(url, file, params, positions, second).upload();
            // The resumed upload first reports 40, which is 20460 of 50000 bytes (40.92%) rounded
            // down.
            assertEquals(Integer.valueOf(40), second.progress.get(0));
            assertEquals(1, second.successes);
            // The second run starts at the stored offset: chunk 0 is not sent again and the failed
            // chunk repeats once.
            assertEquals(Arrays.asList("bytes 0-20459/50000", "bytes 20460-40919/50000",
                    "bytes 20460-40919/50000", "bytes 40920-49999/50000"), ranges);
            // A finished upload removes its stored position.
            assertNull(positions.fetchPosition(file));
        } finally {
            host.stop(0);
        }
    }

    /** A file one byte longer than a chunk uploads all its bytes: the final range carries the last byte. */
    @Test
    public void uploadSendsTheFinalByteOfAFileOneByteOverAChunk() throws Exception {
        List<String> ranges = new ArrayList<String>();
        HttpServer host = uploadHost(ranges, null);
        try {
            Application app = RuntimeEnvironment.getApplication();
            File file = new File(app.getFilesDir(), "scan2.jpg");
            Files.write(file.toPath(), new byte[20461]);
            Map<String, String> params = new HashMap<String, String>();
            params.put("filename", "scan2.jpg");
            Outcome outcome = new Outcome();
            new ChunkUploader("http://127.0.0.1:" + host.getAddress().getPort() + "/ul", file, params,
                    new UploadPositionStore(app, "cnhhupan31"), outcome).upload();
            assertEquals(1, outcome.successes);
            // 20461 bytes is one full chunk plus a last range covering the single byte 20460.
            assertEquals(Arrays.asList("bytes 0-20459/20461", "bytes 20460-20460/20461"), ranges);
        } finally {
            host.stop(0);
        }
    }

    /**
     * An upload host at /ul that records each chunk's range; a range starting with failOnceFrom
     * (null: none) is answered 503 the first time it comes.
     */
    private static HttpServer uploadHost(final List<String> ranges, final String failOnceFrom) throws Exception {
        HttpServer host = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        host.createContext("/ul", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                // The body is read fully before answering, so the client's write completes.
                exchange.getRequestBody().readAllBytes();
                String range = exchange.getRequestHeaders().getFirst("Content-Range").trim();
                // The check runs before the range is added, so only the first arrival of a
                // matching range fails and a repeat succeeds.
                boolean fail = failOnceFrom != null && range.startsWith(failOnceFrom) && !ranges.contains(range);
                ranges.add(range);
                byte[] answer = (fail ? "busy" : "{\"code\":0}").getBytes("UTF-8");
                exchange.sendResponseHeaders(fail ? 503 : 200, answer.length);
                OutputStream out = exchange.getResponseBody();
                out.write(answer);
                out.close();
            }
        });
        host.start();
        return host;
    }

    /**
     * Keeps the last error code, a count of successes and every progress value in order.
     */
    private static class Outcome implements IWxCallback {
        int error;
        int successes;
        final List<Integer> progress = new ArrayList<Integer>();

        @Override
        public void onSuccess(Object... result) {
            successes++;
        }

        @Override
        public void onError(int code, String info) {
            error = code;
        }

        @Override
        public void onProgress(int value) {
            progress.add(value);
        }
    }
}
