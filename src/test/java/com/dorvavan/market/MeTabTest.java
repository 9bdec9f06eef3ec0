/*
 * Exercises the Me tab of the logged-in home screen against a fresh backend: profile texts,
 * replacing the avatar with a picture picked from the album, dialling the service line, and
 * logging out. Each test starts on the Me tab, because setup logs in and taps it. For the album
 * test, a content provider registered under the media store authority answers every image query
 * with one file written to a temporary folder, so the picker has exactly one picture to show. The
 * avatar test then waits on the backend's user record and checks that the new link is kept in the
 * session and used again after a relaunch.
 */
package com.dorvavan.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dorvavan.common.module.activity.TelephoneActivity;
import com.dorvavan.dorvavan.login.LoginNewActivity;
import com.dorvavan.multi.ui.MultiPickActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;
import unnamed.UserSession;

/** The Me tab, its avatar from the album, the service line and logout. */
@RunWith(RobolectricTestRunner.class)
public class MeTabTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private BackendServer server;
    private Activity home;

    @Before
    public void start() throws Exception {
        server = AppDriver.startBackend();
        home = JobDriver.home();
        JobDriver.click(home.findViewById(R.id.home_user_layout_rl));
        // Lets the Me tab load the profile before tests read its texts.
        JobDriver.settle();
    }

    /** The device's pictures, as MediaStore answers them: one file. */
    public static class Pictures extends ContentProvider {
        /**
         * This is static because Robolectric builds the provider itself, so the test must set it
         * before registering the provider.
         */
        static String path;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Any query, whatever its projection or selection, gets one row with only the data
            // column, set to path.
            MatrixCursor images = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            images.addRow(new Object[] {path});
            return images;
        }

        @Override
        public boolean onCreate() {
            // Returning true tells the framework the provider started.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void meTabShowsNameAndFans() {
        assertEquals("张伟", JobDriver.text(home, R.id.user_name_tv));
        assertEquals("粉丝:3", JobDriver.text(home, R.id.user_fans_number_tv));
    }

    @Test
    public void avatarPickedFromTheAlbumIsUploadedAndKept() throws Exception {
        File picture = folder.newFile("ward.png");
        // An 80 by 60 RGB image written as PNG gives the picker a real file it can decode.
        ImageIO.write(new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB), "png", picture);
        Pictures.path = picture.getPath();
        Robolectric.setupContentProvider(Pictures.class, MediaStore.AUTHORITY);

        JobDriver.click(home.findViewById(R.id.user_avatar_iv));
        JobDriver.clickInDialog(R.id.ci_photo_album_tv);
        Activity album = JobDriver.openNext(home);
        assertEquals(MultiPickActivity.class, album.getClass());
        RecyclerView grid = (RecyclerView) album.findViewById(R.id.mRecyclerView);
        // Child 1 of the first grid cell is the control tapped to select it; the title then counts
        // one picture chosen out of one allowed.
        JobDriver.click(((ViewGroup) grid.getChildAt(0)).getChildAt(1));
        assertEquals("(1/1)确定", JobDriver.text(album, R.id.title_right));
        JobDriver.click(album.findViewById(R.id.title_right));
        Taps.returnResult(album, home);
        // Waits up to 20 settles while the stored link still contains seed, so a stalled upload
        // ends in a failed assertion instead of a hang.
        for (int i = 0; i < 20 && server.state().find("users", 31).optString("logoLink").contains("seed"); i++) JobDriver.settle();

        String link = server.state().find("users", 31).optString("logoLink");
        // The new link must point under the backend's files path and must also be what the session
        // holds.
        assertTrue(link, link.startsWith(server.baseUrl() + "files/u"));
        assertEquals(link, UserSession.getUserInfo().get("logoLink"));

        // Relaunching skips the login screen here, so the intent the launcher starts is opened
        // directly as the home screen.
        Activity again = JobDriver.openNext(AppDriver.launch());
        JobDriver.click(again.findViewById(R.id.home_user_layout_rl));
        JobDriver.settle();
        ImageView avatar = (ImageView) again.findViewById(R.id.user_avatar_iv);
        // The avatar's tag object carries the loaded model in a field named model; reading it by
        // reflection shows which link the image view was asked to show.
        Field model = avatar.getTag().getClass().getDeclaredField("model");
        model.setAccessible(true);
        assertEquals(link, model.get(avatar.getTag()));
    }

    @Test
    public void serviceLineIsDialled() throws Exception {
        JobDriver.click(home.findViewById(R.id.user_call_service_rl));
        Activity sheet = JobDriver.openNext(home);
        assertEquals(TelephoneActivity.class, sheet.getClass());
        JobDriver.click(sheet.findViewById(R.id.tel_btn));
        Intent dial = JobDriver.lastStarted(sheet);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4008001234", dial.getDataString());
    }

    @Test
    public void logoutClearsTheSessionAndOpensLogin() throws Exception {
        JobDriver.click(home.findViewById(R.id.exit_btn));
        // The confirm tap is what logs out; both the login intent and the empty session follow
        // from it.
        JobDriver.clickInDialog(R.id.confirm_ok_tv);
        Intent login = AppDriver.nextStarted(home);
        assertEquals(LoginNewActivity.class.getName(), login.getComponent().getClassName());
        assertNull(UserSession.getUserInfo());
    }
}
