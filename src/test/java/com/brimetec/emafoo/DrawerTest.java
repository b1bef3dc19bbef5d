/*
 * Checks the side menu the screens share: the header's name and rating, which row is marked, which
 * rows open which screens, and signing out. signIn gets a real login reply from the test server
 * over HTTP and saves it, with the user id and email, under the session keys the screens read.
 * After creating a screen, each test takes out every activity started during setup, so later
 * checks see only the menu's own navigation.
 */
package com.brimetec.emafoo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brimetec.emafoo.Activity.About;
import com.brimetec.emafoo.Activity.AboutApp;
import com.brimetec.emafoo.Activity.Free_Rides;
import com.brimetec.emafoo.Activity.LoginActivity;
import com.brimetec.emafoo.Activity.Payment_change;
import com.brimetec.emafoo.Activity.Profile;
import com.brimetec.emafoo.Activity.TripHistory;
import com.brimetec.emafoo.DataClass.Navigation;
import com.brimetec.emafoo.constant.SessionManager;
import com.brimetec.emafoo.constant.Util;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Locale;

import stubserver.Store;

/** The drawer's header and rows (the current screen marked), and signing out. */
public class DrawerTest extends AppTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /** A user signed in as LoginActivity leaves the session (the login reply kept as the user details). */
    private Store.User signIn(String email) throws Exception {
        Store.User u = addUser(email);
        u.password = "drawer29"; u.firstName = "Femi"; u.lastName = "Ade"; u.rating = "4.25";
        u.phoneVerified = true; u.payment = "cash";
        URL login = new URL(server.baseUrl() + "users/login.json?password=drawer29&deviceid=dev29&email=" + email);
        // The reply body is saved as it is, as the user details the header reads.
        SessionManager.saveSession(Util.session_USERDETAILS, new String(login.openStream().readAllBytes(), StandardCharsets.UTF_8), app);
        SessionManager.saveSession(Util.session_USERID, "" + u.id, app);
        SessionManager.saveSession(Util.session_USEREMAIL, email, app);
        return u;
    }

    @Test
    public void headerAndRowsOpenTheirScreens() throws Exception {
        Store.User user = signIn("drawer29@example.com");
        Free_Rides screen = start(Free_Rides.class, new Intent(app, Free_Rides.class));
        // The empty loop takes out every activity started during setup.
        while (shadowOf(screen).getNextStartedActivity() != null) { }   // Dexter's location permission prompt
        // The header shows the first and last names in capitals.
        assertEquals("FEMI ADE", ((TextView) screen.findViewById(R.id.header_username)).getText().toString());
        assertEquals("4.25 / 5", ((TextView) screen.findViewById(R.id.header_userrating)).getText().toString());

        ListView rows = screen.findViewById(R.id.lst_menu_items);
        StringBuilder marked = new StringBuilder();
        // The names of all marked rows among the first eight are joined, so exactly one marked row
        // leaves just its own name.
        for (int i = 0; i < 8; i++) {
            Navigation row = (Navigation) rows.getItemAtPosition(i);
            if (row.isSelected()) marked.append(row.getName());
        }
        assertEquals("FREE RIDES", marked.toString());

        Class<?>[] opens = {Payment_change.class, TripHistory.class, Profile.class, About.class};
        // Matched to opens by index: row 1 opens Payment_change, row 3 TripHistory, row 4 Profile
        // and row 6 About.
        int[] positions = {1, 3, 4, 6};
        for (int i = 0; i < opens.length; i++) {
            rows.performItemClick(null, positions[i], 0);
            Intent next = nextStarted(screen);
            assertEquals(opens[i].getName(), next.getComponent().getClassName());
            // Only the payment screen is checked for the user id extra.
            if (i == 0) assertEquals("" + user.id, next.getStringExtra("user_id"));
        }
        // Opening another screen from the menu finishes the current one.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void currentRowKeepsTheScreenAndRatingShowsInACommaLocale() throws Exception {
        signIn("current29@example.com");
        Locale locale = Locale.getDefault();
        // The German locale uses a decimal comma, and the rating must still show as 4.25.
        Locale.setDefault(Locale.GERMANY);
        try {
            About screen = start(About.class, new Intent(app, About.class));
            while (shadowOf(screen).getNextStartedActivity() != null) { }   // Dexter's location permission prompt
            assertEquals("4.25 / 5", text(screen, R.id.header_userrating));
            ListView rows = screen.findViewById(R.id.lst_menu_items);
            assertFalse(((Navigation) rows.getItemAtPosition(7)).isSelected());   // ABOUT APP shares this screen's layout
            rows.performItemClick(null, 6, 0);   // TERMS & CONDITIONS, this screen
            // Idling lets any delayed navigation run before checking that none happened.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            assertNull(shadowOf(screen).getNextStartedActivity());
            assertFalse(screen.isFinishing());
            rows.performItemClick(null, 7, 0);
            assertEquals(AboutApp.class.getName(), nextStarted(screen).getComponent().getClassName());
        } finally {
            // Restored even when an assertion fails, so later tests keep the default locale.
            Locale.setDefault(locale);
        }
    }

    @Test
    public void signOutClearsSessionAndReturnsToLogin() throws Exception {
        Store.User user = signIn("signout29@example.com");
        // A device has an ANDROID_ID (the logout names the device by it); Robolectric's is unset.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        AboutApp screen = start(AboutApp.class, new Intent(app, AboutApp.class));
        while (shadowOf(screen).getNextStartedActivity() != null) { }   // Dexter's location permission prompt
        ListView rows = screen.findViewById(R.id.lst_menu_items);
        // The list is wrapped in a HeaderViewListAdapter, and its last position is the footer view
        // that holds the sign-out button.
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) rows.getAdapter();
        adapter.getView(adapter.getCount() - 1, null, rows).findViewById(R.id.btn_signout).performClick();

        // "No" keeps the user signed in.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure you want to logout ?", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling lets the dismissal and anything it posts run before checking that nothing
        // started.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(shadowOf(screen).getNextStartedActivity());

        adapter.getView(adapter.getCount() - 1, null, rows).findViewById(R.id.btn_signout).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent login = nextStarted(screen);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("finish", false));
        // The login screen starts with a finish extra and FLAG_ACTIVITY_CLEAR_TASK.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals("You have logged out successfully", ShadowToast.getTextOfLatestToast());
        // Only the user details are cleared, while the saved id and email stay.
        assertEquals("", SessionManager.getSession(Util.session_USERDETAILS, app));
        assertEquals("" + user.id, SessionManager.getSession(Util.session_USERID, app));
        assertEquals("signout29@example.com", SessionManager.getSession(Util.session_USEREMAIL, app));
        // The server's device entry for the user is empty, so the logout call reached the server.
        synchronized (server.store) { assertTrue(user.device.isEmpty()); }
    }
}
