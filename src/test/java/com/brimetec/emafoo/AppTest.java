package com.brimetec.emafoo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brimetec.emafoo.constant.UrlUtility;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.Store;
import stubserver.StubServer;

/** Base of the app's tests: one stand-in backend for the run, the app's URL settings pointed at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Static, so one server serves every test in the JVM and its store keeps data between tests.
     */
    protected static StubServer server;

    public AppTest() {
        if (server == null) {
            try {
                // Port 0 lets the OS choose a free port.
                server = StubServer.start(0);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            UrlUtility.BaseUrl = server.baseUrl();
            // Google calls are sent to the same server too.
            UrlUtility.GoogleBaseUrl = server.baseUrl();
        }
    }

    /** As on a device, the installed app has a signing certificate (the screens log its hash). */
    @Before
    public void signPackage() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.brimetec.emafoo").signatures = new Signature[] {new Signature("00")};
    }

    @After
    public void backendUp() {
        // Runs after each test, so a broken reply or backendDown never reaches the next test.
        server.brokenReplies.clear();
        UrlUtility.BaseUrl = server.baseUrl();
    }

    /** Points the app at a loopback port that nothing listens on, as when the backend can't be reached (until the test ends). */
    protected static void backendDown() {
        // The socket is closed when the try block exits, leaving a port that was free a moment ago
        // with nothing listening.
        try (ServerSocket s = new ServerSocket(0)) {
            UrlUtility.BaseUrl = "http://127.0.0.1:" + s.getLocalPort() + "/";
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** Lets the main looper and the fake clock run until the condition holds (the app's HTTP replies come back). */
    protected static void waitUntil(BooleanSupplier condition) {
        // A 20-second wall-clock limit, independent of the fake clock.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            // Advances the fake clock 50 ms and runs due main-looper tasks, which delivers
            // callbacks posted by Apiclient's executor. The sleep gives the real network threads
            // time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    /** Waits for the activity to start another one, and returns that intent. */
    protected static Intent nextStarted(Activity activity) {
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so each poll consumes one.
        waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Waits for a started activity of that class (or action), passing over the others. */
    protected static Intent next(String what) {
        Intent[] i = new Intent[1];
        // Intents that do not match are consumed and dropped.
        waitUntil(() -> (i[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && what.equals(i[0].getComponent() != null ? i[0].getComponent().getClassName() : i[0].getAction()));
        return i[0];
    }

    protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** A user added to the stand-in's store under a fresh id. */
    protected static Store.User addUser(String email) {
        Store.User u = new Store.User();
        synchronized (server.store) {
            u.id = server.store.users.size() + 1;
            u.email = email;
            server.store.users.add(u);
        }
        return u;
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The visible texts below a view, in order, for a person reading the screen. */
    protected static String visibleTexts(View view) {
        // A view that is not VISIBLE adds nothing, and neither does anything below it.
        if (view.getVisibility() != View.VISIBLE) return "";
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Each text is followed by " | ", for example "A | B | ".
            out.append(((TextView) view).getText()).append(" | ");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.append(visibleTexts(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }
}
