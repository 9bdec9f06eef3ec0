/*
 * Covers the clinic news opened from the Work tab tile tagged edit&0, against a fresh backend with
 * the seeded doctor logged in. Rows are found by title through the list's adapter and tapped
 * through their inner views. Each test then checks the screen or service that was started: list
 * order and paging, the web article with its comments, the picture-set pager and its download,
 * music played in a service the test drives by hand, and praise with its quick-reply popup. Server
 * state is read back after each step to confirm the requests went through.
 */
package com.dorvavan.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorvavan.common.module.activity.UeNewsPhotoActivity;
import com.dorvavan.common.module.activity.UeNewsWebActivity;
import com.dorvavan.common.module.activity.comment.CommentActivity;
import com.dorvavan.common.module.service.MusicControlService;
import com.dorvavan.common.widget.refresh.PullToRefreshListView;
import com.dorvavan.market.activity.clinic.ClinicNewsActivity;

import java.io.File;
import java.util.HashSet;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import backend.BackendServer;
import backend.BackendState;
import unnamed.AppConfig;
import unnamed.FileCache;

/** The clinic's news from the Work tab, the article and picture viewers, music, praise. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {
    private BackendServer server;
    private Activity home;

    @Before
    public void start() throws Exception {
        server = AppDriver.startBackend();
        home = JobDriver.home();
    }

    @After
    public void stop() {
        server.stop();
    }

    private ListView newsList(Activity news) {
        // The pull-to-refresh widget wraps the real ListView; adapter rows and header counts come
        // from the wrapped list.
        return ((PullToRefreshListView) news.findViewById(R.id.common_list_plv)).getRefreshableView();
    }

    /** Taps the row whose title is the given one and returns the row. */
    private android.view.View tapNews(ListView list, String title) {
        // Scans adapter positions rather than drawn children, so a row below the visible area is
        // still found.
        for (int i = 0; i < JobDriver.rows(list); i++) {
            android.view.View row = JobDriver.row(list, i);
            if (title.equals(JobDriver.text(row, R.id.news_title_tv))) {
                // The tap goes to the row's inner layout view, not through the list's item click.
                JobDriver.click(row.findViewById(R.id.news_layout_ll));
                return row;
            }
        }
        // A missing title fails with all the row texts, which shows what the list actually held.
        throw new AssertionError("no row " + title + " in " + JobDriver.rowTexts(list));
    }

    @Test
    public void newsTileListsTheClinicsNewsNewestFirst() throws Exception {
        Activity news = JobDriver.tile(home, "edit&0");
        assertEquals(ClinicNewsActivity.class, news.getClass());
        // Opening the tile sets selectedPosition to the clinic id 101, not to a list index.
        assertEquals(101, AppConfig.selectedPosition);
        List<String> texts = JobDriver.rowTexts(newsList(news));
        assertTrue(texts.toString(), texts.indexOf("助眠轻音乐") < texts.indexOf("诊所新址图集"));
        assertTrue(texts.toString(), texts.indexOf("诊所新址图集") < texts.indexOf("胃病患者的饮食建议"));
        // Because indexOf returns -1 for a missing title, this check confirms the first title is
        // present, which the order checks above depend on, and that the excluded title is absent.
        assertTrue(texts.toString(), texts.indexOf("助眠轻音乐") >= 0 && !texts.contains("儿童哮喘的日常护理"));
    }

    @Test
    public void moreNewsLoadsTheNextPageOnce() throws Exception {
        for (int i = 0; i < 12; i++) {
            // Twelve more articles for clinic 101, each one second older than the one before, so
            // the first inserted is the newest.
            server.state().insert("news", BackendState.obj("clinicId", 101, "creator", 31, "type", "article",
                    "title", "周报" + i, "url", "", "createTime", BackendState.now() - i * 1000L));
        }
        Activity news = JobDriver.tile(home, "edit&0");
        ListView list = newsList(news);
        assertEquals(10, JobDriver.rows(list));
        ((PullToRefreshListView) news.findViewById(R.id.common_list_plv)).doPullLoading();
        JobDriver.settle();
        // One load grows the list from 10 rows to 15, and 15 distinct titles show that no row was
        // appended twice.
        assertEquals(15, JobDriver.rows(list));
        HashSet<String> titles = new HashSet<>();
        for (int i = 0; i < 15; i++) titles.add(JobDriver.text(JobDriver.row(list, i), R.id.news_title_tv));
        assertEquals(15, titles.size());
    }

    @Test
    public void articleOpensInTheWebViewerWithItsComments() throws Exception {
        Activity news = JobDriver.tile(home, "edit&0");
        tapNews(newsList(news), "胃病患者的饮食建议");
        Activity web = JobDriver.openNext(news);
        assertEquals(UeNewsWebActivity.class, web.getClass());
        WebView page = (WebView) web.findViewById(R.id.m_protocol_view_web);
        // The viewer loads the backend's page for news 1301, and its comment button shows one
        // comment.
        assertEquals(server.baseUrl() + "pages/news/1301", shadowOf(page).getLastLoadedUrl());
        assertEquals("评论(1)", JobDriver.text(web, R.id.news_web_comment_btn));
        // a clinic link in the page is the app's, not the web's
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "uetogether://open/tac?clinicId=101"));

        JobDriver.click(web.findViewById(R.id.right_iv));
        JobDriver.click(web.findViewById(R.id.news_web_comment_btn));
        Activity comments = JobDriver.openNext(web);
        assertEquals(CommentActivity.class, comments.getClass());
        ListView list = ((PullToRefreshListView) comments.findViewById(R.id.comment_pull_lv)).getRefreshableView();
        assertTrue(JobDriver.rowTexts(list).contains("很实用的文章"));
    }

    @Test
    public void pictureSetPagesThroughItsImagesAndSavesOne() throws Exception {
        Activity news = JobDriver.tile(home, "edit&0");
        tapNews(newsList(news), "诊所新址图集");
        Activity photos = JobDriver.openNext(news);
        assertEquals(UeNewsPhotoActivity.class, photos.getClass());
        // The title counts the current image over the total: 1/2 before paging and 2/2 after
        // setCurrentItem(1), with the description following the page.
        assertEquals("1/2", JobDriver.text(photos, R.id.title_tv));
        assertEquals("候诊区", JobDriver.text(photos, R.id.news_photo_desc_tv));
        ((ViewPager) photos.findViewById(R.id.news_photo_content_cvp)).setCurrentItem(1);
        assertEquals("2/2", JobDriver.text(photos, R.id.title_tv));
        assertEquals("诊室", JobDriver.text(photos, R.id.news_photo_desc_tv));

        File saved = new File(FileCache.getSubDir(FileCache.downDirName), "seed-news-1302-b.png");
        // Deleting the target first means a non-empty file afterwards can only come from this
        // download.
        saved.delete();
        JobDriver.click(photos.findViewById(R.id.right_iv));
        JobDriver.click(photos.findViewById(R.id.news_photo_download_btn));
        // Allows up to 20 settles while waiting for the success toast, so a failed download ends
        // at the assertion instead of a hang.
        for (int i = 0; i < 20 && !"保存成功".equals(ShadowToast.getTextOfLatestToast()); i++) JobDriver.settle();
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertTrue(saved.length() > 0);
    }

    @Test
    public void musicPlaysAndPausesInTheHomeMusicBar() throws Exception {
        String link = server.baseUrl() + "files/seed-music-1303.mp3";
        // Registers the link with a 180000 ms duration and zero preparation delay so the shadow
        // player can prepare and play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(link), new ShadowMediaPlayer.MediaInfo(180000, 0));
        Activity news = JobDriver.tile(home, "edit&0");
        ListView list = newsList(news);
        tapNews(list, "助眠轻音乐");

        // Tapping the music row starts a service rather than an activity, and the intent carries
        // the link as music_uri.
        Intent play = shadowOf(news).getNextStartedService();
        assertEquals(MusicControlService.class.getName(), play.getComponent().getClassName());
        assertEquals(link, play.getStringExtra("music_uri"));
        // Robolectric does not run started services, so the test builds the service from the same
        // intent and delivers the command itself, with start id 1.
        ServiceController<MusicControlService> service = Robolectric.buildService(MusicControlService.class, play).create();
        service.startCommand(0, 1);
        JobDriver.settle();
        // The player sits in a static field of the service, which playerOf reads by reflection.
        MediaPlayer player = playerOf();
        assertTrue(player.isPlaying());
        assertEquals("助眠轻音乐", JobDriver.text(home, R.id.v_music_title_tv));
        assertTrue(home.findViewById(R.id.home_music_layout).getVisibility() == android.view.View.VISIBLE);
        // Row 0 is the music item, the newest news, and its icon switches to pause while the music
        // plays.
        ImageView musicIcon = (ImageView) JobDriver.row(list, 0).findViewById(R.id.news_music_iv);
        assertEquals(R.drawable.btn_pause, shadowOf(musicIcon.getDrawable()).getCreatedFromResId());

        JobDriver.click(home.findViewById(R.id.v_music_control_iv));
        // The pause tap in the home music bar starts another service intent, which is delivered to
        // the same service instance with start id 2.
        service.withIntent(shadowOf(home).getNextStartedService()).startCommand(0, 2);
        JobDriver.settle();
        assertTrue(!player.isPlaying());
        ImageView control = (ImageView) home.findViewById(R.id.v_music_control_iv);
        assertEquals(R.drawable.btn_play, shadowOf(control.getDrawable()).getCreatedFromResId());
        // Ends the service's lifecycle so it does not outlive the test.
        service.destroy();
    }

    private static MediaPlayer playerOf() throws Exception {
        java.lang.reflect.Field f = MusicControlService.class.getDeclaredField("mMediaPlayer");
        f.setAccessible(true);
        return (MediaPlayer) f.get(null);
    }

    @Test
    public void praiseOffersRepliesAndCancelUndoesIt() throws Exception {
        // messageCount is static, so it is reset before the screen opens.
        AppConfig.messageCount = 0;
        Activity news = JobDriver.tile(home, "edit&0");
        ListView list = newsList(news);
        // at keeps the last matching position, and stays -1 if the title is absent.
        int at = -1;
        for (int i = 0; i < JobDriver.rows(list); i++)
            if ("胃病患者的饮食建议".equals(JobDriver.text(JobDriver.row(list, i), R.id.news_title_tv))) at = i;
        JobDriver.click(JobDriver.row(list, at).findViewById(R.id.news_praise_tv));
        JobDriver.settle();
        // Praising raises the count from 1 to 2 and stores a praise with the news id and user 31;
        // rebinding the row reads the adapter's updated data.
        assertEquals("2", JobDriver.text(JobDriver.row(list, at), R.id.news_praise_tv));
        assertNotNull(server.state().first("praises", p -> p.optLong("refId") == 1301 && p.optLong("userId") == 31));

        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // The popup's first child is the quick reply; tapping it posts a type 0 comment on news
        // 1301, and the row's comment count goes to 2.
        TextView reply = (TextView) ((android.view.ViewGroup) popup.getContentView()).getChildAt(0);
        assertEquals("写得真好，收藏了", reply.getText().toString());
        JobDriver.click(reply);
        JobDriver.settle();
        JSONObject comment = server.state().first("comments", c -> c.optInt("type") == 0 && c.optLong("refId") == 1301 && c.optLong("creator") == 31);
        assertEquals("写得真好，收藏了", comment.optString("content"));
        assertEquals("2", JobDriver.text(JobDriver.row(list, at), R.id.news_comment_tv));

        // A second tap on praise cancels it: the count drops back to 1 and the stored praise is
        // gone.
        JobDriver.click(JobDriver.row(list, at).findViewById(R.id.news_praise_tv));
        JobDriver.settle();
        assertEquals("1", JobDriver.text(JobDriver.row(list, at), R.id.news_praise_tv));
        assertEquals(null, server.state().first("praises", p -> p.optLong("refId") == 1301 && p.optLong("userId") == 31));
    }
}
