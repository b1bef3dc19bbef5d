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

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;

import stubserver.Store;

/** Job 19: the profile shows the account and uploads a picture the server then serves; job 20: change password. */
public class AccountTest extends AppTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The gallery's media store: answers the DATA column (the picked file's path) for any image Uri. */
    public static class Gallery extends ContentProvider {
        static String path;
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] cols, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(cols);
            c.addRow(new Object[] {path});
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
        SessionManager.saveSession(Util.session_USERID, "" + u.id, app);
        return u;
    }

    @Test
    public void profileShowsAccountAndUploadsPicture() throws Exception {
        Store.User user = newUser("profile19@example.com", "secret19");
        Robolectric.buildContentProvider(Gallery.class).create("com.brimetec.emafoo.test.gallery");
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Profile.mEditProfile = true;
        Profile profile = start(Profile.class, new Intent(app, Profile.class));
        TextView name = profile.findViewById(R.id.txt_username);
        waitUntil(() -> name.getText().toString().equals("Ngozi Eze"));
        assertEquals("Ngozi Eze", SessionManager.getSession(Util.session_USER_NAME, app));
        assertEquals("+2348039990019", ((TextView) profile.findViewById(R.id.mob_number)).getText().toString());

        // An empty file is refused by the server and the picture stays.
        File empty = new File(app.getCacheDir(), "empty.png");
        Files.write(empty.toPath(), new byte[0]);
        pick(profile, empty);
        waitUntil(() -> "Please choose an image".equals(ShadowToast.getTextOfLatestToast()));
        synchronized (server.store) { assertEquals("img/avatar.png", user.image); }

        byte[] picture = new byte[3000];
        for (int i = 0; i < picture.length; i++) picture[i] = (byte) (i * 7);
        File file = new File(app.getCacheDir(), "me.png");
        Files.write(file.toPath(), picture);
        pick(profile, file);
        waitUntil(() -> "Your profile picture has been updated".equals(ShadowToast.getTextOfLatestToast()));
        String served;
        synchronized (server.store) { served = user.image; }
        assertTrue(served, served.startsWith("uploads/users/") && served.endsWith(".png"));
        assertArrayEquals(picture, new URL(server.baseUrl() + served).openStream().readAllBytes());
    }

    /** Taps the picture, chooses Gallery, and picks the file there. */
    private static void pick(Profile profile, File file) {
        profile.findViewById(R.id.register_img_profilepic).performClick();
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Gallery").performClick();
        Intent pickIntent = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pickIntent.getAction());
        Gallery.path = file.getAbsolutePath();
        shadowOf(profile).receiveResult(pickIntent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.brimetec.emafoo.test.gallery/images/1")));
    }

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
        assertFalse(screen.isFinishing());

        ((TextView) screen.findViewById(R.id.mCur_Pwd)).setText("oldpass20");
        screen.findViewById(R.id.mBtn_submit).performClick();
        waitUntil(screen::isFinishing);
        assertEquals("Your password has been changed", ShadowToast.getTextOfLatestToast());
        synchronized (server.store) { assertEquals("newpass20", user.password); }
    }
}
