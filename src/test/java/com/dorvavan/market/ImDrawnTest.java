/*
 * Checks what the Messages tab and an open chat draw at a 360x640 dp phone size, driving the app
 * through ImDriver, JobDriver and Taps against a fresh backend and IM HTTP server for each test.
 * Private helpers open the tab, find a drawn row by the name in its first text, read that row's
 * name and preview, and pull its head bitmap. All of them rely on each row holding a head image at
 * child 0 and a group of two texts at child 1. The tests cover head loading, the layout of a long
 * outgoing reply, previews after a new login, deleting messages and clearing a chat.
 */
package com.dorvavan.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.mobileim.channel.service.ImHttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import unnamed.AccountCleaner;
import unnamed.TypedBitmapCache;

/** The Messages tab and the chat as drawn on a phone's screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class ImDrawnTest {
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

    /** The home's Messages tab, opened. */
    private static ListView tab(Activity home) throws Exception {
        JobDriver.click(home.findViewById(R.id.home_im_message_layout_rl));
        JobDriver.settle();
        return ImDriver.chatList(home);
    }

    /** The drawn row of the Messages tab named so (its unread count aside); null when none is drawn. */
    private static ViewGroup drawnRow(ListView tab, String name) {
        for (int i = 0; i < tab.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) tab.getChildAt(i);
            // Only the part before " (" is compared, so a row drawn as "84 (2)" still matches
            // "84", and a name without that suffix is compared whole. Only rows currently laid out
            // as children are searched.
            if (name.equals(texts(row).get(0).split(" \\(")[0])) return row;
        }
        return null;
    }

    /** The row's name and preview. */
    private static java.util.List<String> texts(ViewGroup row) {
        // Relies on the row layout: child 1 holds the name at index 0 and the preview at index 1.
        ViewGroup texts = (ViewGroup) row.getChildAt(1);
        return java.util.Arrays.asList(((TextView) texts.getChildAt(0)).getText().toString(),
                ((TextView) texts.getChildAt(1)).getText().toString());
    }

    /** The preview that the Messages tab draws in the row named so. */
    private static String preview(Activity home, String name) throws Exception {
        // Opens the tab and settles on every call, so the preview reflects the latest state. If no
        // row is drawn for the name, texts(null) throws a NullPointerException.
        return texts(drawnRow(tab(home), name)).get(1);
    }

    private static Object head(ViewGroup row) {
        // Returns the bitmap object itself so that tests can compare it by identity with the
        // default head. A null row gives null.
        return row == null ? null : ((BitmapDrawable) ((ImageView) row.getChildAt(0)).getDrawable()).getBitmap();
    }

    private static ViewGroup chatRoot(FragmentActivity chat) {
        // This is the view of the chat screen's first fragment. The tests rely on its child 1
        // being the message list and its last child being the input bar.
        return (ViewGroup) chat.getSupportFragmentManager().getFragments().get(0).getView();
    }

    /** Rows 11 and 12 are named and show their heads once their IM profiles come, the tab redrawing itself. */
    @Test
    public void tabRowsAreNamedAndShowHeadsOnceTheProfilesCome() throws Exception {
        Activity home = ImDriver.login();
        ImDriver.receive("11", ImDriver.message(0, "医生您好"));
        ImDriver.receive("12", ImDriver.message(0, "我想预约"));
        ListView tab = tab(home);
        // This is the shared default head bitmap, so a row still drawing this same instance has
        // not yet received its own head.
        Object noHead = TypedBitmapCache.getInstance(4).getDefaultHeadImage(true);
        for (String name : new String[] {"王芳", "刘洋"}) {
            // Waits up to 500 steps for each name, first for the row to be drawn at all and then
            // for its head to differ from the default. The short-circuit keeps head() from being
            // asked about a missing row.
            for (int i = 0; i < 500 && (drawnRow(tab, name) == null || head(drawnRow(tab, name)) == noHead); i++) {
                ImDriver.step();
            }
            assertTrue(name + " in " + JobDriver.drawnTexts(tab), drawnRow(tab, name) != null);
            assertNotSame(name, noHead, head(drawnRow(tab, name)));
        }
    }

    /** A long reply of the doctor's is drawn at the right, wrapped, his head inside the screen beside it. */
    @Test
    public void doctorsLongReplyIsDrawnAtTheRightBesideHisHead() throws Exception {
        Activity home = ImDriver.login();
        ImDriver.receive("81", ImDriver.message(0, "在吗"));
        FragmentActivity chat = (FragmentActivity) ImDriver.openChat(home, "81");
        // A new char[500] is all '\0', so replacing that character yields 500 copies of one
        // character, long enough to need wrapping.
        String reply = new String(new char[500]).replace('\0', '好');
        // The input bar is the chat root's last child, with the edit text at index 0 and the send
        // button at index 1.
        ViewGroup input = (ViewGroup) chatRoot(chat).getChildAt(chatRoot(chat).getChildCount() - 1);
        ((EditText) input.getChildAt(0)).setText(reply);
        input.getChildAt(1).performClick();
        JobDriver.settle();
        TextView text = (TextView) Taps.find(chat, reply);
        // The text view's grandparent is taken as the message row, and that row's last child as
        // the sender's head, which for the doctor's own messages sits at the right.
        ViewGroup row = (ViewGroup) text.getParent().getParent();
        View head = row.getChildAt(row.getChildCount() - 1);
        int[] textAt = new int[2], headAt = new int[2];
        text.getLocationOnScreen(textAt);
        head.getLocationOnScreen(headAt);
        assertTrue(head.getWidth() > 0);
        // The head's right edge must lie within the display width in pixels.
        assertTrue(headAt[0] + head.getWidth() <= chat.getResources().getDisplayMetrics().widthPixels);
        // The text must start on screen and end at or before the head's left edge, so the wrapped
        // reply never overlaps the head.
        assertTrue(textAt[0] >= 0 && textAt[0] + text.getWidth() <= headAt[0]);
    }

    /** After logging out and in, a text's row previews its text and a picture's row [图片]. */
    @Test
    public void rowsPreviewTheirLatestMessageAfterANewLogin() throws Exception {
        ImDriver.login();
        ImDriver.receive("82", ImDriver.message(0, "明天几点"));
        ImDriver.receive("83", ImDriver.message(1, im.baseUrl() + "files/x83.jpg"));
        // Lets both arrivals be handled before loginAgain clears the account and relaunches the
        // app.
        JobDriver.settle();
        Activity home = ImDriver.loginAgain();
        // The rows are looked up by the short ids, since that is the name these rows are drawn
        // with here.
        assertEquals("明天几点", preview(home, "82"));
        assertEquals("[图片]", preview(home, "83"));
    }

    /** Deleting the newest message previews the one before; deleting the only one empties it, also after a new login. */
    @Test
    public void deletingReachesTheRow() throws Exception {
        Activity home = ImDriver.login();
        ImDriver.receive("84", ImDriver.message(0, "第一条"));
        ImDriver.receive("84", ImDriver.message(0, "第二条"));
        FragmentActivity chat = (FragmentActivity) ImDriver.openChat(home, "84");
        // The newer message is deleted first, so the preview has to fall back to the older one.
        Taps.longPressText(chat, "第二条");
        ImMessageMenuTest.choose("删除");
        assertEquals("第一条", preview(home, "84"));
        Taps.longPressText(chat, "第一条");
        ImMessageMenuTest.choose("删除");
        assertEquals("", preview(home, "84"));
        // The empty preview must also hold after a fresh login, which shows the deletion was kept.
        assertEquals("", preview(ImDriver.loginAgain(), "84"));
    }

    /** 清空 asks first: cancelling keeps the messages; confirming empties the chat and the row's preview. */
    @Test
    public void clearingAChatEmptiesItAndItsRow() throws Exception {
        Activity home = ImDriver.login();
        ImDriver.receive("85", ImDriver.message(0, "复诊时间"));
        FragmentActivity chat = (FragmentActivity) ImDriver.openChat(home, "85");
        ListView list = (ListView) chatRoot(chat).getChildAt(1);
        Taps.tapText(chat, "清空");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        JobDriver.settle();
        assertTrue(JobDriver.drawnTexts(list).contains("复诊时间"));
        Taps.tapText(chat, "清空");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        JobDriver.settle();
        // Confirming leaves no drawn rows in the message list and shows the toast checked below.
        assertEquals(0, list.getChildCount());
        assertEquals("聊天记录已清空", ShadowToast.getTextOfLatestToast());
        assertEquals("", preview(home, "85"));
    }
}
