/*
 * Checks the request and failure rules of the two HTTP helpers against a local JDK HttpServer,
 * then SessionManager's defaults and FontChanger's reach through a view tree. Each network test
 * points the static UrlUtility.BaseUrl at the local server and restores it, and stops the server,
 * in a finally block, so the changed base URL cannot leak into later tests. Replies arrive
 * asynchronously through callbacks that write into small arrays, and waitUntil polls those arrays
 * before anything is asserted.
 */
package com.brimetec.emafoo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brimetec.emafoo.constant.SessionManager;
import com.brimetec.emafoo.constant.UrlUtility;
import com.brimetec.emafoo.constant.Util;
import com.brimetec.emafoo.libraryclass.Execute_API;
import com.brimetec.emafoo.libraryclass.FontChanger;
import com.brimetec.emafoo.libraryclass.VolleyResponse;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.LongSupplier;

/** The rules the screens rest on: Execute_API's and VolleyResponse's requests and failures, SessionManager's defaults, FontChanger's reach. */
public class RulesTest extends AppTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void volleyResponsePostsAFormToThePathUnderBaseUrl() throws Exception {
        String[] seen = new String[2];
        // Port 0 lets the system pick a free port, which is read back through
        // getAddress().getPort() to build the base URL.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", ex -> {
            seen[1] = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            seen[0] = ex.getRequestMethod() + " " + ex.getRequestURI();
            // The reply carries a newline inside the JSON, yet the callback body asserted below
            // has none, so VolleyResponse hands back reformatted JSON rather than the raw text.
            byte[] out = "{\"return\":\n{\"success\":\"1\"}}".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        http.start();
        String base = UrlUtility.BaseUrl;
        UrlUtility.BaseUrl = "http://127.0.0.1:" + http.getAddress().getPort() + "/api/";
        try {
            // A LinkedHashMap keeps insertion order, which the exact comparison of the encoded
            // form body depends on.
            Map<String, String> form = new LinkedHashMap<>();
            form.put("full name", "Ada & Co=1+2 é");
            form.put("id", "7");
            String[] reply = new String[1];
            // The path has spaces, and the server must see it under /api/ as
            // editprofile.json?id=7, with the spaces removed and the request sent as POST.
            new VolleyResponse(app, (ok, body) -> reply[0] = body, "users/edit profile.json?id= 7", form, Util.POST).execute();
            waitUntil(() -> reply[0] != null);
            assertEquals("POST /api/users/editprofile.json?id=7", seen[0]);
            // Form encoding traced: a space becomes '+', '&' becomes %26, '=' becomes %3D, '+'
            // becomes %2B, and 'é' becomes its two UTF-8 bytes %C3%A9.
            assertEquals("full+name=Ada+%26+Co%3D1%2B2+%C3%A9&id=7", seen[1]);
            assertEquals("{\"return\":{\"success\":\"1\"}}", reply[0]);
        } finally {
            UrlUtility.BaseUrl = base;
            http.stop(0);
        }
    }

    @Test
    public void bothLibrariesSendTheUrlAsGivenOnOneQueueAndReportNoNetwork() throws Exception {
        List<String> seen = new CopyOnWriteArrayList<>();
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", ex -> {
            seen.add(ex.getRequestMethod() + " " + ex.getRequestURI());
            ex.sendResponseHeaders(200, 2);
            ex.getResponseBody().write("{}".getBytes(StandardCharsets.UTF_8));
            ex.close();
        });
        http.start();
        String base = UrlUtility.BaseUrl;
        UrlUtility.BaseUrl = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        // The query is already percent-encoded and must reach the server byte for byte, with no
        // second round of encoding.
        String url = UrlUtility.BaseUrl + "g.json?q=a%26b%3Dc%20d%2Be&id=7";
        // Counts Volley NetworkDispatcher threads across the whole JVM. An unchanged count after a
        // second request shows both requests went through one shared queue rather than a new one.
        LongSupplier dispatchers = () -> Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t instanceof com.android.volley.NetworkDispatcher).count();
        try {
            String[] reply = new String[5];
            new Execute_API(app, (ok, body) -> reply[0] = ok + body, url, null, Util.GET).execute();
            waitUntil(() -> reply[0] != null);
            long before = dispatchers.getAsLong();
            new Execute_API(app, (ok, body) -> reply[1] = ok + body, url, null, Util.GET).execute();
            waitUntil(() -> reply[1] != null);
            assertEquals(before, dispatchers.getAsLong());
            // Passed Util.GET, yet the expected list below records this request as POST.
            new VolleyResponse(app, (ok, body) -> reply[2] = ok + body, "v.json?q=a%26b%3Dc%20d%2Be", null, Util.GET).execute();
            waitUntil(() -> reply[2] != null);
            assertEquals("[GET /g.json?q=a%26b%3Dc%20d%2Be&id=7, GET /g.json?q=a%26b%3Dc%20d%2Be&id=7, POST /v.json?q=a%26b%3Dc%20d%2Be]",
                    seen.toString());
            // Each callback prefixes the body with its success flag, so "true{}" means a
            // successful call with an empty JSON object.
            assertEquals("true{} true{} true{}", reply[0] + " " + reply[1] + " " + reply[2]);

            // The Robolectric shadow marks the default network inactive, so both helpers must
            // report the no-network message through their callbacks.
            shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
            new Execute_API(app, (ok, body) -> reply[3] = ok + body, url, null, Util.GET).execute();
            new VolleyResponse(app, (ok, body) -> reply[4] = ok + body, "v.json", null, Util.GET).execute();
            // Both callbacks are awaited together because they may arrive in either order.
            waitUntil(() -> reply[3] != null && reply[4] != null);
            assertEquals("falseNetwork connection not available!", reply[3]);
            assertEquals("falseNetwork connection not available!", reply[4]);
        } finally {
            UrlUtility.BaseUrl = base;
            http.stop(0);
        }
    }

    @Test
    public void sessionAnswersEmptyForMissingKeysAndClears() {
        // A key that was never saved reads back as an empty string, not null.
        assertEquals("", SessionManager.getSession("never_saved", app));
        SessionManager.saveSession(Util.session_USERID, "42", app);
        assertEquals("42", SessionManager.getSession(Util.session_USERID, app));
        // After clearing, the saved user id also reads back as an empty string.
        SessionManager.ClearSession(app);
        assertEquals("", SessionManager.getSession(Util.session_USERID, app));
    }

    @Test
    public void fontChangerReachesNestedViewsAndKeepsTheirStyle() {
        LinearLayout root = new LinearLayout(app);
        FrameLayout inner = new FrameLayout(app);
        TextView nested = new TextView(app);
        // Bold is set before the fonts are replaced, so the check below expects the new font in
        // bold rather than plain.
        nested.setTypeface(Typeface.DEFAULT_BOLD);
        Button button = new Button(app);
        inner.addView(nested);
        // The TextView sits inside a FrameLayout inside the root, so the replacement has to
        // recurse through nested ViewGroups.
        root.addView(inner);
        root.addView(button);
        new FontChanger(app.getAssets(), "segoeuil.ttf").replaceFonts(root);
        Typeface font = Typeface.createFromAsset(app.getAssets(), "segoeuil.ttf");
        assertEquals(Typeface.create(font, Typeface.BOLD), nested.getTypeface());
        // The button had no style of its own, so it gets the plain loaded font.
        assertEquals(font, button.getTypeface());
    }
}
