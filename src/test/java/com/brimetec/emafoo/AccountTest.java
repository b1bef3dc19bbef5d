/*
 * Runs the Profile and ChangePassword screens against the shared test server, then checks the user
 * record the server stored. A ContentProvider registered under the authority of PICKED answers the
 * picked image's file path. pick() goes through the whole path: tap the picture, choose Gallery,
 * send out an ACTION_PICK intent, and receive a result carrying PICKED. Every read or write of
 * server.store in these tests takes its lock. Static state (Gallery.path, Gallery.cloud,
 * Profile.mEditProfile) is set by each test before use.
 */
package com.brimetec.emafoo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brimetec.emafoo.Activity.ChangePassword;
import com.brimetec.emafoo.Activity.Profile;
import com.brimetec.emafoo.constant.SessionManager;
import com.brimetec.emafoo.constant.Util;
import com.squareup.picasso.Picasso;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import stubserver.Store;

/** The profile shows the account and uploads a picture the server then serves; change password. */
public class AccountTest extends AppTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Its authority matches the one given to buildContentProvider, so content resolver queries for
     * it reach Gallery.
     */
    private static final String PICKED = "content://com.brimetec.emafoo.test.gallery/images/1";

    /** The gallery's media store: answers the DATA column (the picked file's path, none for a cloud one) for any image Uri. */
    public static class Gallery extends ContentProvider {
        /**
         * Static, because Robolectric makes the provider instance and the test keeps no reference
         * to it. pick sets path, and a test sets cloud.
         */
        static String path;
        static boolean cloud;
        @Override public boolean onCreate() { return true; }
        /**
         * The Uri and the selection are ignored, and the one row always has the single DATA value.
         */
        @Override public Cursor query(Uri u, String[] cols, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(cols);
            // With cloud on, the path is null, so the picture can only be read as a stream from
            // the resolver.
            c.addRow(new Object[] {cloud ? null : path});
            return c;
        }
        @Override public String getType(Uri u) { return "image/png"; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    private Store.User newUser(String email, String password) {
        Store.User u = addUser(email);
        u.password = password; u.firstName = "Ngozi"; u.lastName = "Eze";
        u.countryCode = "+234"; u.mobile = "8039990019"; u.rating = "4"; u.phoneVerified = true; u.payment = "cash";
        // The saved user id is what the screens load, and each call replaces the id saved by a
        // previous test.
        SessionManager.saveSession(Util.session_USERID, "" + u.id, app);
        return u;
    }

    @Test
    public void profileShowsAccountAndUploadsPicture() throws Exception {
        Store.User user = newUser("profile19@example.com", "secret19");
        // Registered under the authority used in PICKED.
        Robolectric.buildContentProvider(Gallery.class).create("com.brimetec.emafoo.test.gallery");
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Profile.mEditProfile = true;
        Profile profile = start(Profile.class, new Intent(app, Profile.class));
        TextView name = profile.findViewById(R.id.txt_username);
        // The name appears only after the profile reply comes back from the server, and the screen
        // then also saves it in the session.
        waitUntil(() -> name.getText().toString().equals("Ngozi Eze"));
        assertEquals("Ngozi Eze", SessionManager.getSession(Util.session_USER_NAME, app));
        // The country code and the mobile number are joined with no separator.
        assertEquals("+2348039990019", ((TextView) profile.findViewById(R.id.mob_number)).getText().toString());

        // An empty file is refused by the server and the picture stays.
        File empty = new File(app.getCacheDir(), "empty.png");
        Files.write(empty.toPath(), new byte[0]);
        pick(profile, empty);
        waitUntil(() -> "Please choose an image".equals(ShadowToast.getTextOfLatestToast()));
        // The refused upload leaves the user's image at the store's starting path.
        synchronized (server.store) { assertEquals("img/avatar.png", user.image); }

        byte[] picture = new byte[3000];
        // i * 7 wraps when cast to byte (i = 40 gives 280, stored as 24), so the bytes are not
        // constant, and a cut-off or reordered upload fails the byte comparison.
        for (int i = 0; i < picture.length; i++) picture[i] = (byte) (i * 7);
        File file = new File(app.getCacheDir(), "me.png");
        Files.write(file.toPath(), picture);
        pick(profile, file);
        waitUntil(() -> "Your profile picture has been updated".equals(ShadowToast.getTextOfLatestToast()));
        String served;
        synchronized (server.store) { served = user.image; }
        assertTrue(served, served.startsWith("uploads/users/") && served.endsWith(".png"));
        // Downloads the file the server now serves at the stored path and compares it byte for
        // byte.
        assertArrayEquals(picture, new URL(server.baseUrl() + served).openStream().readAllBytes());

        // A gallery that gives no file path (a cloud or recent media store): the picked picture is still sent.
        Gallery.cloud = true;
        // The shadow content resolver gives these bytes when the screen opens PICKED as a stream.
        shadowOf(app.getContentResolver()).registerInputStream(Uri.parse(PICKED), new ByteArrayInputStream(picture));
        pick(profile, file);
        // Reset right after the pick, so later picks get a file path again.
        Gallery.cloud = false;
        // served is the previous upload's path, so the wait ends when a new upload has replaced
        // it.
        waitUntil(() -> { synchronized (server.store) { return !served.equals(user.image); } });
        String sent;
        synchronized (server.store) { sent = user.image; }
        assertArrayEquals(picture, new URL(server.baseUrl() + sent).openStream().readAllBytes());
    }

    @Test
    public void profileOfUserWithoutRatingIsShown() {
        newUser("norating9@example.com", "secret09").rating = "";
        Profile.mEditProfile = true;
        Profile profile = start(Profile.class, new Intent(app, Profile.class));
        waitUntil(() -> text(profile, R.id.txt_username).equals("Ngozi Eze"));
        // The missing rating is shown as zero, and the spaces are part of the expected text.
        assertEquals(" 0 ", text(profile, R.id.RatingValueTxt));
    }

    /** Back from the gallery, the profile reply does not load the server's old picture over the picked one. */
    @Test
    public void pickedPictureIsNotReplacedOnReturn() throws Exception {
        List<String> loads = new ArrayList<>();
        Field singleton = Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        // Picasso.setSingletonInstance throws if a singleton already exists, so the field is
        // cleared by reflection first.
        singleton.set(null, null);
        // The request transformer records the Uri of every image request, so the test can count
        // which images are loaded.
        Picasso.setSingletonInstance(new Picasso.Builder(app).requestTransformer(r -> { loads.add("" + r.uri); return r; }).build());
        Store.User user = newUser("picture21@example.com", "secret21");
        Robolectric.buildContentProvider(Gallery.class).create("com.brimetec.emafoo.test.gallery");
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Profile.mEditProfile = true;
        // The controller is kept so the screen can be paused and resumed later, as on coming back
        // from the gallery.
        ActivityController<Profile> screen = Robolectric.buildActivity(Profile.class, new Intent(app, Profile.class)).setup();
        Profile profile = screen.get();
        waitUntil(() -> text(profile, R.id.txt_username).equals("Ngozi Eze"));
        File file = new File(app.getCacheDir(), "picked.png");
        Files.write(file.toPath(), new byte[] {1, 2, 3});
        // A changed name on the server shows when the profile has been fetched again after the
        // resume.
        synchronized (server.store) { user.firstName = "Ada"; }
        // Only loads made after the pick are counted.
        loads.clear();
        pick(profile, file);
        screen.pause().resume();
        waitUntil(() -> text(profile, R.id.txt_username).equals("Ada Eze"));
        // Only the side menu's header loads the server's picture.
        assertEquals(1, loads.stream().filter(u -> u.startsWith(server.baseUrl())).count());
    }

    /** Taps the picture, chooses Gallery, and picks the file there. */
    private static void pick(Profile profile, File file) {
        // Tapping the picture opens a dialog that offers Gallery.
        profile.findViewById(R.id.register_img_profilepic).performClick();
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Gallery").performClick();
        // Takes the pick request from the shadow activity, and receiveResult answers that same
        // request.
        Intent pickIntent = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pickIntent.getAction());
        // Set before the result is delivered, as the screen may look up the path while it handles
        // the result.
        Gallery.path = file.getAbsolutePath();
        shadowOf(profile).receiveResult(pickIntent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse(PICKED)));
    }

    /**
     * Searches depth first and returns the first TextView with exactly this text, or null when
     * none matches.
     */
    private static View find(View v, String text) {
        View found = v instanceof TextView && ((TextView) v).getText().toString().equals(text) ? v : null;
        for (int i = 0; found == null && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            found = find(((ViewGroup) v).getChildAt(i), text);
        return found;
    }

    @Test
    public void changePasswordChecksTheCurrentOne() {
        Store.User user = newUser("password20@example.com", "oldpass20");
        ChangePassword screen = start(ChangePassword.class, new Intent(app, ChangePassword.class));
        ((TextView) screen.findViewById(R.id.mCur_Pwd)).setText("wrongpass");
        ((TextView) screen.findViewById(R.id.mNew_Pwd)).setText("newpass20");
        ((TextView) screen.findViewById(R.id.mConf_Pwd)).setText("newpass20");
        screen.findViewById(R.id.mBtn_submit).performClick();
        waitUntil(() -> "Current password is incorrect".equals(ShadowToast.getTextOfLatestToast()));
        // A wrong current password keeps the screen open.
        assertFalse(screen.isFinishing());

        ((TextView) screen.findViewById(R.id.mCur_Pwd)).setText("oldpass20");
        screen.findViewById(R.id.mBtn_submit).performClick();
        // A correct change finishes the screen once the server replies.
        waitUntil(screen::isFinishing);
        assertEquals("Your password has been changed", ShadowToast.getTextOfLatestToast());
        synchronized (server.store) { assertEquals("newpass20", user.password); }
    }
}
