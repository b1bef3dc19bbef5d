/*
 * Starts the app as the launcher does and checks where the splash screen goes next. The first test
 * resolves the launcher activity from the package manager instead of naming it, so it follows
 * whatever the manifest declares. The other two change server.store or server.brokenReplies, start
 * SplashActivity directly, and check that it stops without starting another screen. The
 * forced-update test puts the default app-info values back in a finally block, so later tests see
 * them even when an assertion fails.
 */
package com.brimetec.emafoo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.brimetec.emafoo.Activity.LoginActivity;
import com.brimetec.emafoo.Activity.SplashActivity;

import cn.refactor.lib.colordialog.PromptDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The manifest's LAUNCHER entry starts SplashActivity, which fetches the app info and routes a guest to login. */
public class LaunchTest extends AppTest {

    @Test
    public void guestIsRoutedToLogin() throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage reads the manifest's MAIN/LAUNCHER entry; with no such entry
        // it returns null and the next line fails.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // asSubclass throws ClassCastException if the launcher entry is not an Activity, failing
        // the test before anything starts.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity splash = start(launcher, launch);

        // The route is judged by the intent the splash started, not by what is on screen; the
        // guest has no saved user id, so login is expected.
        Intent next = nextStarted(splash);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        Activity reached = start(LoginActivity.class, next);
        // Prints the reached screen and its visible texts for inspection only; nothing here is
        // asserted.
        System.out.println("Screen reached: " + reached.getClass().getSimpleName() + "\nTexts: "
                + visibleTexts(reached.getWindow().getDecorView()));
    }

    /** When the server forces an update to a newer version, the splash asks for it and goes no further. */
    @Test
    public void forcedUpdateIsPrompted() {
        synchronized (server.store) {
            // An update flag of "1" with a server version "1.1", newer than the "Version 1.0"
            // AboutApp shows, is what makes the splash demand an update.
            server.store.app.put("rider_android_update", "1");
            server.store.app.put("rider_android_version", "1.1");
        }
        try {
            SplashActivity splash = start(SplashActivity.class, new Intent());
            // The prompt appears only after the app-info reply arrives, so the test polls for a
            // PromptDialog instead of checking at once.
            waitUntil(() -> ShadowDialog.getLatestDialog() instanceof PromptDialog);
            assertEquals("Update", ((PromptDialog) ShadowDialog.getLatestDialog()).getTitleTextView().getText().toString());
            // No next activity means the splash stopped at the prompt.
            assertNull(shadowOf(splash).getNextStartedActivity());
        } finally {
            synchronized (server.store) {
                server.store.app.put("rider_android_update", "0");
                server.store.app.put("rider_android_version", "1.0");
            }
        }
    }

    /** A reply the splash can't read closes its wait and tells the user, rather than hanging. */
    @Test
    public void unreadableAppInfoIsReported() {
        // The get_appinfo reply is replaced by an empty JSON object.
        server.brokenReplies.put("users/get_appinfo", "{}");
        SplashActivity splash = start(SplashActivity.class, new Intent());
        waitUntil(() -> "Sorry... Please try again.".equals(ShadowToast.getTextOfLatestToast()));
        // The latest dialog is the splash's wait dialog, which must have been dismissed rather
        // than left showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
