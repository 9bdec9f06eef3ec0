/*
 * Drives the app's post screens end to end under Robolectric against a local backend, and checks
 * each UI action against the rows the backend stores. Each test reaches the home screen in start
 * and walks from a home tile into a post list, the add-post screen, a comment screen or the
 * message board through JobDriver. Results are read back from list rows, toasts and server.state()
 * tables such as shows and comments. JobDriver.settle follows each action that talks to the
 * backend, so responses are handled before the assertions run, and stop shuts the backend down
 * after every test.
 */
package com.dorvavan.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorvavan.common.DorvavanApp;
import com.dorvavan.common.module.activity.comment.CommentActivity;
import com.dorvavan.common.module.activity.news.UeFindAddActivity;
import com.dorvavan.common.module.activity.news.UserFindListActivity;
import com.dorvavan.common.module.fragment.AttentionFindFragment;
import com.dorvavan.common.widget.refresh.PullToRefreshListView;
import com.dorvavan.market.activity.news.ClinicFindListActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import unnamed.AppConfig;

/** The clinic's posts from the Work tab, a user's posts, new post, praise, comments, the message board. */
@RunWith(RobolectricTestRunner.class)
public class PostsTest {
    /**
     * Backend the app talks to in this test; its state() tables are read to confirm what each
     * action stored.
     */
    private BackendServer server;
    /**
     * Home screen reached in start; every test opens its first screen from a tile on it.
     */
    private Activity home;

    @Before
    public void start() throws Exception {
        // The backend is started before home() runs, so the home screen opened next has a server
        // to talk to.
        server = AppDriver.startBackend();
        home = JobDriver.home();
    }

    @After
    public void stop() {
        // Runs after every test, including failed ones, so each backend started in start is shut
        // down.
        server.stop();
    }

    /**
     * Searches the screen's whole window for the id, then unwraps the result through the View
     * overload.
     */
    private static ListView list(Activity screen, int id) {
        return list(screen.getWindow().getDecorView(), id);
    }

    private static ListView list(View root, int id) {
        // The id must name a PullToRefreshListView, or the cast throws ClassCastException; the
        // ListView returned is the inner refreshable view whose rows the tests read.
        return ((PullToRefreshListView) root.findViewById(id)).getRefreshableView();
    }

    /** The adapter position of the row showing the given text. */
    private static int rowOf(ListView list, int textId, String text) {
        // Scans rows from the top and returns the first whose textId text equals text exactly, so
        // with duplicate texts the lowest position wins; a miss fails the test and lists every row
        // text.
        for (int i = 0; i < JobDriver.rows(list); i++)
            if (text.equals(JobDriver.text(JobDriver.row(list, i), textId))) return i;
        throw new AssertionError("no row " + text + " in " + JobDriver.rowTexts(list));
    }

    private JSONObject show(long id) {
        // Returns the shows row with that id, or null once it is deleted, which the delete test
        // relies on.
        return server.state().find("shows", id);
    }

    @Test
    public void clinicPostsPinAndUnpin() throws Exception {
        // Opens the clinic post list from a home tile; the asserts pin the screen class and the
        // starting order, with this post at row 0.
        Activity posts = JobDriver.tile(home, "show&0");
        assertEquals(ClinicFindListActivity.class, posts.getClass());
        ListView list = list(posts, R.id.common_list_plv);
        assertEquals(0, rowOf(list, R.id.find_item_text_tv, "推拿不是越用力越好。"));

        // Tapping a post's time field pins it: the server gives show 1401 a positive sort, and
        // after the reload the post is at row 0.
        int at = rowOf(list, R.id.find_item_text_tv, "今天门诊结束，提醒大家换季注意保暖，胃病易复发。");
        JobDriver.click(JobDriver.row(list, at).findViewById(R.id.find_item_time_tv));
        JobDriver.settle();
        assertTrue(show(1401).optInt("sort") > 0);
        assertEquals(0, rowOf(list, R.id.find_item_text_tv, "今天门诊结束，提醒大家换季注意保暖，胃病易复发。"));

        // Tapping the time field of the now-pinned top row asks for confirmation before unpinning;
        // after confirm the sort is back to 0 and the post drops to the last row, for example
        // position 3 when there are four rows.
        JobDriver.click(JobDriver.row(list, 0).findViewById(R.id.find_item_time_tv));
        JobDriver.clickInDialog(R.id.confirm_ok_tv);
        JobDriver.settle();
        assertEquals(0, show(1401).optInt("sort"));
        assertEquals(JobDriver.rows(list) - 1, rowOf(list, R.id.find_item_text_tv, "今天门诊结束，提醒大家换季注意保暖，胃病易复发。"));

        // Once every post is gone (removed elsewhere), a refresh empties the list.
        server.state().table("shows").clear();
        ((PullToRefreshListView) posts.findViewById(R.id.common_list_plv)).doPullRefreshing();
        // Settling lets the refresh request finish before the row count is read.
        JobDriver.settle();
        assertEquals(0, JobDriver.rows(list));
    }

    @Test
    public void ownPostsCanBeMadePrivateAndDeleted() throws Exception {
        // right_tv on the clinic post list opens the user's own posts screen.
        Activity posts = JobDriver.tile(home, "show&0");
        JobDriver.click(posts.findViewById(R.id.right_tv));
        Activity mine = JobDriver.openNext(posts);
        assertEquals(UserFindListActivity.class, mine.getClass());
        assertEquals("我的动态", JobDriver.text(mine, R.id.title_tv));
        // This list sits inside the fragment hosted in v_empty_layout_rl, so it is looked up from
        // that fragment's view rather than from the activity window.
        ListView list = list(((UserFindListActivity) mine).getSupportFragmentManager()
                .findFragmentById(R.id.v_empty_layout_rl).getView(), R.id.common_list_plv);
        int open = rowOf(list, R.id.find_item_text_tv, "今天门诊结束，提醒大家换季注意保暖，胃病易复发。");
        // The open toggle on a public post makes it private, which the server records as
        // publicFlag 0.
        JobDriver.click(JobDriver.row(list, open).findViewById(R.id.find_item_open_tv));
        JobDriver.settle();
        assertEquals(0, show(1401).optInt("publicFlag"));

        int gone = rowOf(list, R.id.find_item_text_tv, "（仅自己可见）下周出差，门诊暂停一天。");
        // Deleting goes through a confirm dialog; afterwards show 1402 is gone from the table and
        // from the rows.
        JobDriver.click(JobDriver.row(list, gone).findViewById(R.id.find_item_del_tv));
        JobDriver.clickInDialog(R.id.confirm_ok_tv);
        JobDriver.settle();
        assertNull(show(1402));
        assertFalse(JobDriver.rowTexts(list).contains("（仅自己可见）下周出差，门诊暂停一天。"));

        // Re-created, as after a rotation, each of its lists still holds his own posts alone.
        FragmentActivity again = (FragmentActivity) JobDriver.recreated(mine.getIntent());
        // Only AttentionFindFragment instances are checked; each must show the user's post and not
        // the clinic post that headed the clinic feed.
        for (Fragment shown : again.getSupportFragmentManager().getFragments()) {
            if (shown instanceof AttentionFindFragment) {
                List<String> texts = JobDriver.rowTexts(list(shown.getView(), R.id.common_list_plv));
                assertTrue(texts.toString(), texts.contains("今天门诊结束，提醒大家换季注意保暖，胃病易复发。"));
                assertFalse(texts.toString(), texts.contains("推拿不是越用力越好。"));
            }
        }
    }

    @Test
    public void newPostWithAPictureShowsInTheClinicsPosts() throws Exception {
        Activity posts = JobDriver.tile(home, "show&0");
        // find_add_iv on the clinic list opens the add-post screen, whose text is then filled in.
        JobDriver.click(posts.findViewById(R.id.find_add_iv));
        Activity add = JobDriver.openNext(posts);
        assertEquals(UeFindAddActivity.class, add.getClass());
        ((EditText) add.findViewById(R.id.find_content_et)).setText("周六义诊，欢迎预约");

        // Writes a real 40x40 PNG into the app's cache directory, so the upload has a file to
        // read.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "yizhen.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        GridLayout grid = (GridLayout) add.findViewById(R.id.find_pic_layout_gl);
        // The last child of the picture grid is the add slot; tapping it and choosing the album
        // option starts a picker for a result.
        JobDriver.click(grid.getChildAt(grid.getChildCount() - 1));
        JobDriver.clickInDialog(R.id.ci_photo_album_tv);
        // The picker never runs: the test answers its request with RESULT_OK and the chosen file
        // path under the imageList extra.
        Intent pick = shadowOf(add).getNextStartedActivityForResult().intent;
        ArrayList<String> chosen = new ArrayList<>();
        chosen.add(picture.getPath());
        shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("imageList", chosen));
        JobDriver.settle();

        // right_tv submits; the loop allows up to ten rounds of background work and stops early
        // once the add screen is finishing.
        JobDriver.click(add.findViewById(R.id.right_tv));
        for (int i = 0; i < 10 && !add.isFinishing(); i++) JobDriver.settle();
        // The stored post is found by its text and must have clinic 101, be public, and hold one
        // picture whose link lies under the backend's files path.
        JSONObject post = server.state().first("shows", s -> "周六义诊，欢迎预约".equals(s.optString("content")));
        assertEquals(101, post.optLong("clinicId"));
        assertEquals(1, post.optInt("publicFlag"));
        assertEquals(1, post.optJSONArray("picList").length());
        assertTrue(post.optJSONArray("picList").optJSONObject(0).optString("link").startsWith(server.baseUrl() + "files/"));
        // The add screen ends with result code 9.
        assertEquals(9, shadowOf(add).getResultCode());

        // Hands code 9 back to the list screen as the result of the add request it started, and
        // the list then shows the new post once settled.
        shadowOf(posts).receiveResult(shadowOf(posts).getNextStartedActivityForResult().intent, 9, null);
        JobDriver.settle();
        assertTrue(JobDriver.rowTexts(list(posts, R.id.common_list_plv)).contains("周六义诊，欢迎预约"));
    }

    @Test
    public void emptyPostAndEmptyCommentAreRefused() throws Exception {
        Activity posts = JobDriver.tile(home, "show&0");
        JobDriver.click(posts.findViewById(R.id.find_add_iv));
        Activity add = JobDriver.openNext(posts);
        ((EditText) add.findViewById(R.id.find_content_et)).setText("   ");
        JobDriver.click(add.findViewById(R.id.right_tv));
        JobDriver.settle();
        assertEquals("请先添加图片或文字", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());

        // The comment count is taken first, so the refused send can be shown to store nothing.
        int before = server.state().table("comments").size();
        JobDriver.click(JobDriver.row(list(posts, R.id.common_list_plv), 0).findViewById(R.id.find_item_comment_tv));
        Activity comments = JobDriver.openNext(posts);
        EditText box = (EditText) comments.findViewById(R.id.comment_et);
        box.setText("  ");
        // Sending uses the keyboard's send action; blank text brings up a toast and leaves the
        // comments table unchanged.
        box.onEditorAction(EditorInfo.IME_ACTION_SEND);
        JobDriver.settle();
        assertEquals("请输入评论！", ShadowToast.getTextOfLatestToast());
        assertEquals(before, server.state().table("comments").size());
    }

    @Test
    public void praiseOfAPostOffersRepliesAndCancels() throws Exception {
        // messageCount is a static field that outlives a single test, so it is set to 0 before the
        // home screen is used.
        AppConfig.messageCount = 0;
        Activity posts = JobDriver.tile(home, "show&0");
        ListView list = list(posts, R.id.common_list_plv);
        int at = rowOf(list, R.id.find_item_text_tv, "推拿不是越用力越好。");
        // Praise by user 31 sets the like count to 1 and stores [31] in the post's praiseUserIds.
        JobDriver.click(JobDriver.row(list, at).findViewById(R.id.find_item_like_tv));
        JobDriver.settle();
        assertEquals("1", JobDriver.text(JobDriver.row(list, at), R.id.find_item_like_tv));
        assertEquals("[31]", show(1404).optJSONArray("praiseUserIds").toString());

        // Praising also opens a popup whose first child is a canned reply; tapping it stores a
        // type 1 comment on show 1404 and raises that row's comment count to 1.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        TextView reply = (TextView) ((android.view.ViewGroup) popup.getContentView()).getChildAt(0);
        assertEquals("赞一个！", reply.getText().toString());
        JobDriver.click(reply);
        JobDriver.settle();
        assertNotNull(server.state().first("comments", c -> c.optInt("type") == 1 && c.optLong("refId") == 1404
                && "赞一个！".equals(c.optString("content"))));
        assertEquals("1", JobDriver.text(JobDriver.row(list, at), R.id.find_item_comment_tv));

        // A second tap on like withdraws the praise: the count reads 0 and the id list is empty.
        JobDriver.click(JobDriver.row(list, at).findViewById(R.id.find_item_like_tv));
        JobDriver.settle();
        assertEquals("0", JobDriver.text(JobDriver.row(list, at), R.id.find_item_like_tv));
        assertEquals(0, show(1404).optJSONArray("praiseUserIds").length());
    }

    @Test
    public void commentsOnAPostArePostedPraisedAndDeleted() throws Exception {
        Activity posts = JobDriver.tile(home, "show&0");
        ListView feed = list(posts, R.id.common_list_plv);
        int at = rowOf(feed, R.id.find_item_text_tv, "今天门诊结束，提醒大家换季注意保暖，胃病易复发。");
        // The comment button on a post opens CommentActivity, whose list already holds an existing
        // comment.
        JobDriver.click(JobDriver.row(feed, at).findViewById(R.id.find_item_comment_tv));
        Activity comments = JobDriver.openNext(posts);
        assertEquals(CommentActivity.class, comments.getClass());
        ListView list = list(comments, R.id.comment_pull_lv);
        assertTrue(JobDriver.rowTexts(list).contains("学到了，谢谢医生"));

        EditText box = (EditText) comments.findViewById(R.id.comment_et);
        box.setText("多谢支持");
        // The sent comment is stored with type 1 and refId 1401, the same type and ref form that
        // the praise reply used.
        box.onEditorAction(EditorInfo.IME_ACTION_SEND);
        JobDriver.settle();
        JSONObject mine = server.state().first("comments", c -> "多谢支持".equals(c.optString("content")));
        assertEquals(1, mine.optInt("type"));
        assertEquals(1401, mine.optLong("refId"));
        int row = rowOf(list, R.id.content_tv, "多谢支持");

        // Praising a comment updates that comment's own praise label to a count of 1.
        JobDriver.click(JobDriver.row(list, row).findViewById(R.id.praise_tv));
        JobDriver.settle();
        assertEquals("赞(1)", JobDriver.text(JobDriver.row(list, row), R.id.praise_tv));

        // The long-press listener is called directly with the row position; first_btn in the
        // dialog it opens removes the comment from the table and the list.
        list.getOnItemLongClickListener().onItemLongClick(list, null, row, 0);
        JobDriver.clickInDialog(R.id.first_btn);
        JobDriver.settle();
        assertNull(server.state().find("comments", mine.optLong("id")));
        assertFalse(JobDriver.rowTexts(list).contains("多谢支持"));
    }

    @Test
    public void messageBoardReplyGoesUnderTheMessage() throws Exception {
        // Message board tile; its input bar stays hidden until a reply is tapped.
        Activity board = JobDriver.tile(home, "liuyanban&0");
        assertEquals("留言板", JobDriver.text(board, R.id.text_title));
        assertEquals(View.GONE, board.findViewById(R.id.comment_post_ll).getVisibility());
        ListView list = list(board, R.id.comment_pull_lv);
        int at = rowOf(list, R.id.content_tv, "周末门诊几点开始？");
        // Reply fills the box with an @-prefix naming the message's author followed by a space,
        // and appended text goes after it, so the stored content is prefix plus text.
        JobDriver.click(JobDriver.row(list, at).findViewById(R.id.reply_tv));
        assertEquals(View.VISIBLE, board.findViewById(R.id.comment_post_ll).getVisibility());
        EditText box = (EditText) board.findViewById(R.id.comment_et);
        assertEquals("@赵磊 ", box.getText().toString());
        box.append("上午八点");
        box.onEditorAction(EditorInfo.IME_ACTION_SEND);
        JobDriver.settle();
        // Board replies are type 5 comments whose refId is the message, here 2005; the message's
        // reply label then shows a count of 1.
        JSONObject reply = server.state().first("comments", c -> c.optInt("type") == 5 && c.optLong("refId") == 2005);
        assertEquals("@赵磊 上午八点", reply.optString("content"));
        assertEquals("回复(1)", JobDriver.text(JobDriver.row(list, rowOf(list, R.id.content_tv, "周末门诊几点开始？")), R.id.reply_tv));
    }

    @Test
    public void aCommentThatFailsToSendCanBeSentAgain() throws Exception {
        Activity board = JobDriver.tile(home, "liuyanban&0");
        ListView list = list(board, R.id.comment_pull_lv);
        // Reply to the first message, with text appended after the @-prefix.
        JobDriver.click(JobDriver.row(list, 0).findViewById(R.id.reply_tv));
        EditText box = (EditText) board.findViewById(R.id.comment_et);
        box.append("稍后回复");
        DorvavanApp.HOST_ADDRESS = "http://127.0.0.1:1/uehapi/"; // nothing listens there: the send fails
        box.onEditorAction(EditorInfo.IME_ACTION_SEND);
        JobDriver.settle();
        // After the failed send no dialog is left showing, so the same box can be sent again.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // HOST_ADDRESS is static, so restoring it to the real backend both lets the second send go
        // through and keeps later tests off the dead address.
        DorvavanApp.HOST_ADDRESS = server.baseUrl();
        box.onEditorAction(EditorInfo.IME_ACTION_SEND);
        JobDriver.settle();
        // endsWith is used because the stored content begins with the @-prefix.
        assertNotNull(server.state().first("comments", c -> c.optString("content").endsWith("稍后回复")));
    }
}
