/*
 * Calls ApiInterface endpoints directly through Apiclient's Retrofit and checks the JSON the test
 * server sends back. The test adds a driver and two riders to the store. call() enqueues each
 * request as the screens do, then idles the main looper until the reply arrives, since replies are
 * handed over on that thread. At the end, the open request and the ride are marked cancelled, so
 * the driver is free again for other tests on the same server.
 */
package com.brimetec.emafoo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brimetec.emafoo.libraryclass.ApiInterface;
import com.brimetec.emafoo.libraryclass.Apiclient;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import stubserver.Store;

/** The ApiInterface calls no screen uses yet answer from the stand-in. */
public class ApiInterfaceTest extends AppTest {

    /** Enqueues the call as the screens do and returns the reply's one top-level object, handed over on the main thread. */
    private static JsonObject call(Call<JsonElement> call) {
        // A one-element array lets the anonymous callback store the reply for the waiting code.
        JsonElement[] reply = new JsonElement[1];
        call.enqueue(new Callback<JsonElement>() {
            @Override public void onResponse(Call<JsonElement> c, Response<JsonElement> r) { reply[0] = r.body(); }
            // A failure is raised on the main looper while waitUntil idles it, which fails the
            // test.
            @Override public void onFailure(Call<JsonElement> c, Throwable t) { throw new AssertionError(t); }
        });
        waitUntil(() -> reply[0] != null);
        // Takes the value of the reply's first top-level key, so {"k": {"requests": {...}}} gives
        // {"requests": {...}}.
        return reply[0].getAsJsonObject().entrySet().iterator().next().getValue().getAsJsonObject();
    }

    private static Map<String, String> form(String... kv) {
        Map<String, String> m = new HashMap<>();
        // Reads the arguments as key, value pairs; an odd count throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }

    private static Map<String, String> ride(int user) {
        // taxi_type_id "3" matches the added driver's typeId, and the pickup is where the near
        // query below looks.
        return form("user_id", "" + user, "taxi_type_id", "3", "number_of_persons", "2", "country", "ng",
                "pickup_location", "Wuse Market, Abuja", "pickup_location_latitude", "9.0650", "pickup_location_longitude", "7.4700",
                "destination_location", "Jabi Lake Mall, Abuja", "destination_location_latitude", "9.0700",
                "destination_location_longitude", "7.4250");
    }

    @Test
    public void rideCallsAnswerFromTheStandIn() {
        int paid, unpaid;
        synchronized (server.store) {   // a driver of our own, far from the seeded ones, and two riders
            Store.Driver d = new Store.Driver();
            d.id = 932; d.typeId = 3; d.firstName = "Ibrahim"; d.lastName = "Musa"; d.countryCode = "+234"; d.mobile = "8031110932";
            d.photo = d.carPhoto = "img/avatar.png"; d.make = "Kia"; d.model = "Rio"; d.plate = "ABJ-932-ZZ";
            d.seedRating = 4.4; d.lat = 9.0600; d.lng = 7.4800;
            server.store.drivers.add(d);
            for (int i = 0; i < 2; i++) {
                Store.User u = new Store.User();
                u.id = server.store.users.size() + 1; u.email = "api32-" + i + "@example.com"; u.phoneVerified = true;
                // The second rider has no payment method, so their ride request is refused.
                u.payment = i == 0 ? "cash" : null;
                server.store.users.add(u);
            }
            // New ids are size + 1 at each add, so with 10 users before, the riders get 11 and 12;
            // size is then 12, so paid = 11 and unpaid = 12.
            paid = server.store.users.size() - 1;
            unpaid = paid + 1;
        }
        // Built after AppTest's constructor has pointed BaseUrl at the server, so the calls reach
        // it.
        ApiInterface api = Apiclient.getRetrofitInstance().create(ApiInterface.class);

        String ads = call(api.advertisementsAPi()).get("advertisements").toString();
        // The list must have the two current codes and leave out the third.
        assertTrue(ads, ads.contains("WELCOME50") && ads.contains("RIDE10") && !ads.contains("OLDPROMO"));

        Map<String, String> near = form("latitude", "9.0650", "longitude", "7.4700", "taxi_type_id", "3");
        JsonObject nearest = call(api.NearestDriver_retro(near)).getAsJsonArray("drivers").get(0).getAsJsonObject();
        assertEquals("932", nearest.get("id").getAsString());

        JsonObject unpaidReply = call(api.Riderequest_retro(ride(unpaid)));
        // A rider without a payment method gets an error code, not a request.
        assertEquals("payment_failed", unpaidReply.get("error_code").getAsString());

        JsonObject requests = call(api.Riderequest_retro(ride(paid))).getAsJsonObject("requests");
        // The request goes to the added driver, since the query point is nearer to it than to the
        // seeded drivers.
        assertEquals("932", requests.getAsJsonObject("ride_request").get("driver_id").getAsString());
        String rideId = requests.getAsJsonObject("ride").get("id").getAsString();
        assertEquals("pending", call(api.checkStatus_retro(rideId)).get("booking_status").getAsString());
        assertEquals(0, call(api.NearestDriver_retro(near)).getAsJsonArray("drivers").size());   // now asked, not free

        synchronized (server.store) {   // leave the driver free for other tests
            // The open request is looked up by a numeric id, and the ride by the same id as a
            // string.
            server.store.openRequest(Integer.parseInt(rideId)).status = "cancelled";
            server.store.ride(rideId).status = "cancelled";
        }
    }
}
