package com.brimetec.emafoo;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brimetec.emafoo.constant.SessionManager;
import com.brimetec.emafoo.constant.UrlUtility;
import com.brimetec.emafoo.constant.Util;
import com.brimetec.emafoo.libraryclass.FontChanger;
import com.brimetec.emafoo.libraryclass.VolleyResponse;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/** The rules the screens rest on: VolleyResponse's request, SessionManager's defaults, FontChanger's reach. */
public class RulesTest extends AppTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void volleyResponsePostsAFormToThePathUnderBaseUrl() throws Exception {
        String[] seen = new String[2];
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", ex -> {
            seen[1] = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            seen[0] = ex.getRequestMethod() + " " + ex.getRequestURI();
            byte[] out = "{\"return\":\n{\"success\":\"1\"}}".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        http.start();
        String base = UrlUtility.BaseUrl;
        UrlUtility.BaseUrl = "http://127.0.0.1:" + http.getAddress().getPort() + "/api/";
        try {
            Map<String, String> form = new LinkedHashMap<>();
            form.put("full name", "Ada & Co=1+2 é");
            form.put("id", "7");
            String[] reply = new String[1];
            new VolleyResponse(app, (ok, body) -> reply[0] = body, "users/edit profile.json?id= 7", form, Util.POST).execute();
            waitUntil(() -> reply[0] != null);
            assertEquals("POST /api/users/editprofile.json?id=7", seen[0]);
            assertEquals("full+name=Ada+%26+Co%3D1%2B2+%C3%A9&id=7", seen[1]);
            assertEquals("{\"return\":{\"success\":\"1\"}}", reply[0]);
        } finally {
            UrlUtility.BaseUrl = base;
            http.stop(0);
        }
    }

    @Test
    public void sessionAnswersEmptyForMissingKeysAndClears() {
        assertEquals("", SessionManager.getSession("never_saved", app));
        SessionManager.saveSession(Util.session_USERID, "42", app);
        assertEquals("42", SessionManager.getSession(Util.session_USERID, app));
        SessionManager.ClearSession(app);
        assertEquals("", SessionManager.getSession(Util.session_USERID, app));
    }

    @Test
    public void fontChangerReachesNestedViewsAndKeepsTheirStyle() {
        LinearLayout root = new LinearLayout(app);
        FrameLayout inner = new FrameLayout(app);
        TextView nested = new TextView(app);
        nested.setTypeface(Typeface.DEFAULT_BOLD);
        Button button = new Button(app);
        inner.addView(nested);
        root.addView(inner);
        root.addView(button);
        new FontChanger(app.getAssets(), "segoeuil.ttf").replaceFonts(root);
        Typeface font = Typeface.createFromAsset(app.getAssets(), "segoeuil.ttf");
        assertEquals(Typeface.create(font, Typeface.BOLD), nested.getTypeface());
        assertEquals(font, button.getTypeface());
    }
}
