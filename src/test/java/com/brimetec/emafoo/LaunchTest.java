package com.brimetec.emafoo;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import com.brimetec.emafoo.Activity.LoginActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Job 1: the manifest's LAUNCHER entry starts SplashActivity, which fetches the app info and routes a guest to login. */
public class LaunchTest extends AppTest {

    @Test
    public void guestIsRoutedToLogin() throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity splash = start(launcher, launch);

        Intent next = nextStarted(splash);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        Activity reached = start(LoginActivity.class, next);
        System.out.println("Screen reached: " + reached.getClass().getSimpleName() + "\nTexts: "
                + visibleTexts(reached.getWindow().getDecorView()));
    }
}
