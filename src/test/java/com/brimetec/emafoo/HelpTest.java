/*
 * Drives three screens through Robolectric and checks what each shows or stores. On Help, a
 * signed-in rider's lost-item note is posted as a complaint. About, the terms screen, uses its
 * toolbar button to open the navigation drawer or to close itself, depending on the "back" extra.
 * AboutApp only shows its labels. Each test builds its screen with start and an intent from
 * intent, then reads views by id, and the complaint is read back from server.store under that
 * object's lock.
 */
package com.brimetec.emafoo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.brimetec.emafoo.Activity.About;
import com.brimetec.emafoo.Activity.AboutApp;
import com.brimetec.emafoo.Activity.Help;
import com.brimetec.emafoo.constant.SessionManager;
import com.brimetec.emafoo.constant.Util;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

/** Report a lost item from Help; the terms (About) and about the app (AboutApp). */
public class HelpTest extends AppTest {

    /**
     * Builds an explicit intent for the given activity class on the Robolectric application
     * context; it carries no extras, so callers add any with putExtra.
     */
    private static Intent intent(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    /** Taps the toolbar's navigation button (the menu or back arrow). */
    private static void tapNavigation(Activity a) {
        // The navigation icon has no id to find, so the loop clicks each ImageButton child of the
        // toolbar; if the toolbar ever held more than one, every one of them would be clicked.
        Toolbar bar = a.findViewById(R.id.toolbar);
        for (int i = 0; i < bar.getChildCount(); i++)
            if (bar.getChildAt(i) instanceof ImageButton) bar.getChildAt(i).performClick();
    }

    /**
     * The first tap, with an empty note, must only raise a toast; the second, with text, must
     * finish the screen and leave a new complaint whose id appears in the confirming toast.
     */
    @Test
    public void help_refusesEmptyNote_storesLostItemComplaint() {
        Store.User u = addUser("lost27@example.com");
        // The complaint is expected to carry this user's id, checked below, so the id is saved in
        // the session before the screen starts.
        SessionManager.saveSession(Util.session_USERID, "" + u.id, RuntimeEnvironment.getApplication());
        Help help = start(Help.class, intent(Help.class));
        assertEquals("Help", text(help, R.id.TitleTxt));

        help.findViewById(R.id.btn_submit).performClick();
        assertEquals("Plaese enter your complaint", ShadowToast.getTextOfLatestToast());

        ((TextView) help.findViewById(R.id.txt_note)).setText("Black backpack left on the back seat");
        help.findViewById(R.id.btn_submit).performClick();
        // The screen finishing is the sign that the submit round trip is over, so the store is
        // read only after this wait.
        waitUntil(help::isFinishing);
        Store.Complaint c;
        synchronized (server.store) {
            // The complaint just filed is taken as the last element of the list.
            c = server.store.complaints.get(server.store.complaints.size() - 1);
        }
        assertEquals("Thank you, your complaint has been registered (no. " + c.id + ")", ShadowToast.getTextOfLatestToast());
        assertEquals(u.id, c.userId);
        assertEquals("passenger", c.type);
        assertEquals("Black backpack left on the back seat", c.description);
    }

    /**
     * Two entry paths: without "back" the navigation button opens the drawer and the screen stays
     * open; with "back" set to true the same button finishes the activity.
     */
    @Test
    public void terms_fromDrawerOpenMenu_fromRegistrationGoBack() {
        // The terms screen shows the version saved under session_VTERMS, so "1.0" here yields
        // "Version 1.0" below.
        SessionManager.saveSession(Util.session_VTERMS, "1.0", RuntimeEnvironment.getApplication());
        About fromDrawer = start(About.class, intent(About.class));
        assertEquals("Terms & Conditions", text(fromDrawer, R.id.TitleTxt));
        assertEquals("Version 1.0", text(fromDrawer, R.id.about_version));
        assertTrue(text(fromDrawer, R.id.about_text).startsWith("By using this app you agree"));
        tapNavigation(fromDrawer);
        View screen = fromDrawer.getWindow().getDecorView();
        // The bitmap only gives the decor view somewhere to draw during the wait; its pixels are
        // never read.
        Canvas frame = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        DrawerLayout drawer = fromDrawer.findViewById(R.id.drawer_layout);
        waitUntil(() -> { screen.draw(frame); return drawer.isDrawerOpen(Gravity.LEFT); }); // frames run the slide-in
        // Opening the drawer must not close the screen.
        assertFalse(fromDrawer.isFinishing());

        About fromRegistration = start(About.class, intent(About.class).putExtra("back", true));
        // On this path the title is checked in about_title rather than TitleTxt.
        assertEquals("Terms & Conditions", text(fromRegistration, R.id.about_title));
        tapNavigation(fromRegistration);
        // No wait here: the click alone is expected to have called finish.
        assertTrue(fromRegistration.isFinishing());
    }

    @Test
    public void aboutApp_showsNameAndVersion() {
        AboutApp about = start(AboutApp.class, intent(AboutApp.class));
        assertEquals("About App", text(about, R.id.TitleTxt));
        assertEquals("emafoo", text(about, R.id.about_title));
        assertEquals("Version 1.0", text(about, R.id.about_version));
    }
}
