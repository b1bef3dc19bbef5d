/*
 * Runs NotificationService once for each simulated manufacturer and looks at the broadcasts that
 * one run sends. badge() sets the manufacturer, clears the broadcasts recorded so far, then runs
 * create, handleIntent and destroy, so it returns only that run's broadcasts. The checks compare
 * the package, the class and the flattened component in the intents with the launcher component
 * the package manager resolves.
 */
package com.brimetec.emafoo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.brimetec.emafoo.libraryclass.NotificationService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.util.List;

/** The app-icon badge names this app's package and launcher activity to Sony's and HTC's launchers. */
public class BadgeTest extends AppTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private List<Intent> badge(String manufacturer) {
        ShadowBuild.setManufacturer(manufacturer);
        // Clearing first keeps one run's broadcasts apart from the next.
        shadowOf(app).clearBroadcastIntents();
        Robolectric.buildIntentService(NotificationService.class, new Intent(app, NotificationService.class))
                .create().handleIntent().destroy();
        return shadowOf(app).getBroadcastIntents();
    }

    @Test
    public void badgeNamesThisAppsLauncher() throws Exception {
        // Throws NameNotFoundException, and so fails the test, if the manifest does not declare
        // the service.
        app.getPackageManager().getServiceInfo(new ComponentName(app, NotificationService.class), 0);   // declared
        ComponentName launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent();

        // A manufacturer outside the two checked ones gets no broadcast.
        assertEquals(0, badge("Google").size());   // other launchers have no badge

        List<Intent> sony = badge("Sony Mobile Communications");
        assertEquals(1, sony.size());
        assertEquals("com.sonyericsson.home.action.UPDATE_BADGE", sony.get(0).getAction());
        assertEquals(launcher.getPackageName(), sony.get(0).getStringExtra("com.sonyericsson.home.intent.extra.badge.PACKAGE_NAME"));
        assertEquals(launcher.getClassName(), sony.get(0).getStringExtra("com.sonyericsson.home.intent.extra.badge.ACTIVITY_NAME"));

        List<Intent> htc = badge("HTC");
        // The first broadcast carries the package name, and the second the action and the short
        // flattened component, in the form package/class.
        assertEquals(2, htc.size());
        assertEquals(launcher.getPackageName(), htc.get(0).getStringExtra("packagename"));
        assertEquals("com.htc.launcher.action.SET_NOTIFICATION", htc.get(1).getAction());
        assertEquals(launcher.flattenToShortString(), htc.get(1).getStringExtra("com.htc.launcher.extra.COMPONENT"));
    }
}
