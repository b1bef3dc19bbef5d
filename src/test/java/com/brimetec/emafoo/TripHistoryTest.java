/*
 * Checks the trip history screen against rides stored in the stub server for a newly added user,
 * whose id is saved in the session before the screen starts. The first test stores seven rides,
 * which is more than one page of five. It scrolls the list to its end twice: the first time loads
 * the second page, and the second time brings the toast that there are no more trips. It then
 * checks the newest-first order, checks that a cancelled ride gives only a toast, and checks that
 * the newest ride's detail screen shows its fare, its coupon and one route line on the map. The
 * second test gives the screen an edited reply in which one ride lacks a field, and checks that
 * only that ride is dropped.
 */
package com.brimetec.emafoo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.brimetec.emafoo.Activity.TripHistory;
import com.brimetec.emafoo.Activity.TripHistoryDetailview;
import com.brimetec.emafoo.DataClass.Ride;
import com.brimetec.emafoo.constant.SessionManager;
import com.brimetec.emafoo.constant.Util;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import stubserver.Store;

/** The trip history pages through the user's finished rides; a completed trip opens its details. */
public class TripHistoryTest extends AppTest {

    @Test
    public void pagesThroughTripsAndOpensOne() {
        Context app = RuntimeEnvironment.getApplication();
        List<String> expected = new ArrayList<>();
        Store.User u = addUser("history18@example.com");
        SessionManager.saveSession(Util.session_USERID, "" + u.id, app);
        // The store is filled under its own lock, the same lock the later reads in these tests
        // take.
        synchronized (server.store) {
            for (int i = 1; i <= 7; i++) {   // more than one page of 5
                Store.Ride r = new Store.Ride();
                // Ids follow the store's size, so they keep rising when rides already exist: with
                // 3 rides stored, this loop gives ids 4 to 10.
                r.id = server.store.rides.size() + 1;
                r.userId = u.id; r.typeId = 2; r.driverId = 104; r.country = "ng";
                r.pickup = "Ikeja City Mall, Ikeja"; r.pickupLat = "6.6138"; r.pickupLng = "3.3581";
                r.dest = "Yaba Market, Yaba"; r.destLat = "6.5095"; r.destLng = "3.3711";
                r.created = "2024-05-0" + i + " 10:00:00";
                // Fares run from 1501.00 to 1507.00, so each row's fare tells which ride it is.
                r.fare = (1500 + i) + ".00";
                // Ride 6 is the cancelled one, and it lands at list position 1 once the list is
                // newest first.
                r.status = i == 6 ? "cancelled" : "Completed";
                r.cancelledBy = i == 6 ? "driver" : "";
                // Only ride 7 has a coupon, and its detail screen checks it later.
                if (i == 7) { r.couponCode = "RIDE10"; r.discount = "150.70"; r.subTotal = "1356.30"; r.rate = 4; }
                r.trackRunning.add(new double[] {6.6138, 3.3581});
                r.trackRunning.add(new double[] {6.5095, 3.3711});
                server.store.rides.add(r);
                // Inserting at index 0 builds the newest-first order: for ids 1 to 7 the expected
                // list is 7, 6, ..., 1.
                expected.add(0, "" + r.id);
            }
        }
        TripHistory history = start(TripHistory.class, new Intent(app, TripHistory.class));
        ListView list = history.findViewById(R.id.list_history);
        // At least 5 rows means the first page of 5 has arrived.
        waitUntil(() -> list.getCount() >= 5);
        list.setSelection(list.getCount() - 1);   // scrolling to the last row asks for the next page
        // The second page holds the remaining 2 rides.
        waitUntil(() -> list.getCount() == 7);
        // Reaching the end again asks for a third page, which is empty and is answered with a
        // toast.
        list.setSelection(6);
        waitUntil(() -> "No more trips available".equals(ShadowToast.getTextOfLatestToast()));
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) shown.add(((Ride) list.getItemAtPosition(i)).getRide_id());
        assertEquals(expected, shown);
        String seen = visibleTexts(history.getWindow().getDecorView());
        // expected.get(6) is the oldest ride, whose fare 1500 + 1 shows as P1501.00.
        assertTrue(seen, seen.contains("Trip Id : " + expected.get(6) + " | Fare: P1501.00"));

        // A cancelled trip has no details to show.
        list.performItemClick(null, 1, 0);
        assertEquals("You won't see the detail, because trip cancelled ", ShadowToast.getTextOfLatestToast());

        // Row 0 is ride 7, the newest, so its detail shows fare 1500 + 7 and the coupon.
        list.performItemClick(null, 0, 0);
        FragmentActivity detail = start(TripHistoryDetailview.class, nextStarted(history));
        assertEquals("2024-05-07 10:00:00", text(detail, R.id.txt_date));
        assertEquals("SUV", text(detail, R.id.txt_taxi));
        assertEquals("Ikeja City Mall, Ikeja", text(detail, R.id.txt_pickup));
        assertEquals("Yaba Market, Yaba", text(detail, R.id.txt_destination));
        assertEquals("P 1507.00", text(detail, R.id.txt_amount));
        assertEquals("Coupon RIDE10 : - P 150.70", text(detail, R.id.txt_coupon));
        // A one-slot array holds the map so that the callback lambda can set it.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) detail.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        // The two track points make one line, so the check waits until the map has drawn that
        // line.
        waitUntil(() -> map[0] != null && map[0].getPolylines().size() == 1);
        assertEquals(2, map[0].getMarkers().size());
        // The line's second point is the second track point, the destination latitude 6.5095.
        assertEquals(6.5095, map[0].getPolylines().get(0).getPoints().get(1).latitude, 1e-6);
    }

    /** A ride in the reply that lacks a field is left out; the rides after it are still listed. */
    @Test
    public void rideLackingAFieldIsLeftOut() throws Exception {
        Store.User u = addUser("history22@example.com");
        SessionManager.saveSession(Util.session_USERID, "" + u.id, RuntimeEnvironment.getApplication());
        synchronized (server.store) {
            // These rides have no coordinates or fares, because only their ids and how many are
            // listed matter here.
            for (int i = 1; i <= 3; i++) {
                Store.Ride r = new Store.Ride();
                r.id = server.store.rides.size() + 1;
                r.userId = u.id; r.typeId = 2; r.driverId = 104; r.status = "Completed";
                r.pickup = "Ikeja City Mall, Ikeja"; r.dest = "Yaba Market, Yaba";
                server.store.rides.add(r);
            }
        }
        // The real first-page reply is fetched from the stub server, so the edited copy differs
        // only in the removed field.
        JSONObject page = new JSONObject(new String(new URL(server.baseUrl() + "rides/index.json?limit=5&page=0&user_id=" + u.id)
                .openStream().readAllBytes(), "UTF-8"));
        JSONArray rides = page.getJSONObject("return_arr").getJSONArray("rides");
        // Only the middle ride loses taxi_name.
        rides.getJSONObject(1).remove("taxi_name");
        // The edited page is registered under rides/index, so the screen's own request is answered
        // with it.
        server.brokenReplies.put("rides/index", page.toString());
        TripHistory history = start(TripHistory.class, new Intent(RuntimeEnvironment.getApplication(), TripHistory.class));
        ListView list = history.findViewById(R.id.list_history);
        // Two rows are expected: the two intact rides.
        waitUntil(() -> list.getCount() >= 2);
        assertEquals(rides.getJSONObject(0).getString("id"), ((Ride) list.getItemAtPosition(0)).getRide_id());
        // The third ride sits in row 1, which shows the broken ride was skipped and the list went
        // on.
        assertEquals(rides.getJSONObject(2).getString("id"), ((Ride) list.getItemAtPosition(1)).getRide_id());
    }

}
