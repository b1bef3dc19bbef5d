/*
 * Walks the ride flow under Robolectric against the stub server. It covers the home map and place
 * search, the destination and fare screens, a request and its countdown, following the accepted
 * ride on PickPassenger, and the current-trip, contact and cancel screens. Screens are chained
 * through the intents they fire, and static Util fields are set wherever a screen expects earlier
 * screens to have filled them. The driver side is played by posting status changes straight to the
 * server, which needs the ride and requestId fields to be set first. Timed behaviour is driven by
 * idling the main looper, and @After cancels anything still open.
 */
package com.brimetec.emafoo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.brimetec.emafoo.Activity.CancelRidewithreason;
import com.brimetec.emafoo.Activity.Contact;
import com.brimetec.emafoo.Activity.CurrentTrip;
import com.brimetec.emafoo.Activity.Desination_MapActivity;
import com.brimetec.emafoo.Activity.Dropdown_countrylist;
import com.brimetec.emafoo.Activity.FareEstimation;
import com.brimetec.emafoo.Activity.PickPassenger;
import com.brimetec.emafoo.Activity.Source_MapActivity;
import com.brimetec.emafoo.Activity.SplashActivity;
import com.brimetec.emafoo.DataClass.Ride;
import com.brimetec.emafoo.DataClass.Taxi;
import com.brimetec.emafoo.constant.SessionManager;
import com.brimetec.emafoo.constant.UrlUtility;
import com.brimetec.emafoo.constant.Util;
import com.brimetec.emafoo.map.DirectionsJSONParser;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.whinc.widget.ratingbar.RatingBar;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import cn.refactor.lib.colordialog.PromptDialog;
import stubserver.Store;

/** Home map, place search, fare, ride request, following the ride, current trip; and their rules. */
public class RideTest extends AppTest {
    /**
     * The full name and address that the place search returns for "Eko", compared with ride
     * destinations.
     */
    private static final String EKO = "Eko Hotel, Adetokunbo Ademola Street, Victoria Island, Lagos, Nigeria";
    /**
     * Set by follow and by the retry test. driver posts for requestId, so both fields must be set
     * before it is called.
     */
    private Store.Ride ride;
    private int requestId;

    @Before
    public void seedDriverAndPermissions() {
        // The location permissions are granted before each test, so any screen that checks them
        // finds them held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
        synchronized (server.store) {
            // Driver 104 sits near the Computer Village pickup (6.5955, 3.3421), about 0.53 km
            // north and 0.29 km east of it. That puts the driver roughly 0.6 km away, the distance
            // the follow test reads, and at the start of the route.
            server.store.driver(104).lat = 6.6003;
            server.store.driver(104).lng = 3.3447;
        }
    }

    @After
    public void endRides() {
        synchronized (server.store) {
            // Rides still active or pending, and requests still open, are cancelled so that
            // nothing left running carries into the next test.
            for (Store.Ride r : server.store.rides) if (r.active() || r.status.equals("pending")) r.status = "cancelled";
            for (Store.Request q : server.store.requests) if (q.status.equals("requested")) q.status = "cancelled";
        }
    }

    /** Pickup and taxi type on the home map (its nearby drivers shown), then a destination and its fare. */
    @Test
    public void homeMapPickupTaxiTypeThenDestinationAndFare() {
        rider("home13@ride.test");
        // The splash screen is started for the home screen it opens next, whose intent is then
        // used to start the home map.
        start(SplashActivity.class, new Intent());
        Source_MapActivity home = start(Source_MapActivity.class, next(Source_MapActivity.class.getName()));
        RadioGroup types = home.findViewById(R.id.taxi_group);
        // Three taxi types are offered, in this order.
        assertEquals("Saloon | SUV | Mini | ", visibleTexts(types));
        // Next is refused with a toast until a pickup has been chosen.
        home.findViewById(R.id.btn_next).performClick();
        assertEquals("Select your pickup location", ShadowToast.getTextOfLatestToast());

        // The second type is saved as type id "2", which is checked at the end.
        types.getChildAt(1).performClick();
        home.findViewById(R.id.SourceTxt).performClick();
        pickPlace(home, "Computer", 0);
        assertEquals("Computer Village, Ikeja, Lagos, Nigeria", text(home, R.id.SourceTxt));
        GoogleMap map = map(home);
        // One marker is the pickup and the other is the seeded driver nearby.
        waitUntil(() -> map.getMarkers().size() == 2);
        assertEquals(new LatLng(6.5955, 3.3421), map.getMarkers().get(0).getPosition());
        assertEquals(new LatLng(6.6003, 3.3447), map.getMarkers().get(1).getPosition());

        home.findViewById(R.id.btn_next).performClick();
        Desination_MapActivity dest = start(Desination_MapActivity.class, next(Desination_MapActivity.class.getName()));
        assertEquals("Computer Village, Ikeja, Lagos, Nigeria", text(dest, R.id.SourceTxt));
        dest.findViewById(R.id.DestinationTxt).performClick();
        pickPlace(dest, "Yaba", 1);
        // FareTxt reads "P 0" until the fare for the chosen destination arrives.
        waitUntil(() -> !text(dest, R.id.FareTxt).equals("P 0"));
        dest.findViewById(R.id.RequestTxt).performClick();
        Intent fare = next(FareEstimation.class.getName());
        assertEquals("University of Lagos, Akoka, Yaba, Lagos, Nigeria", fare.getStringExtra("destination"));
        // The fare passed on is the shown fare without its "P " prefix.
        assertEquals(text(dest, R.id.FareTxt), "P " + fare.getStringExtra("tripcost"));
        assertEquals("2", SessionManager.getSession("type_id", home));
    }

    /** An unknown place gives no suggestions; a known one lists its matches and hands back the chosen place. */
    @Test
    public void searchListsMatchingPlacesAndReturnsTheChosenOne() throws Exception {
        // The search is opened for the pickup, so it answers with GET_PLACES_SOURCE.
        Dropdown_countrylist search = start(Dropdown_countrylist.class, new Intent(RuntimeEnvironment.getApplication(),
                Dropdown_countrylist.class).putExtra("resultcode", Util.GET_PLACES_SOURCE));
        AutoCompleteTextView edt = search.findViewById(R.id.down_EdtTxt);
        assertEquals("PickUp  Location", edt.getHint().toString());
        // The flag is set when the adapter reports invalidation. An empty result has to be
        // detected this way, because the count is already zero before any search runs.
        boolean[] none = {false};
        edt.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onInvalidated() {
                none[0] = true;
            }
        });
        edt.setText("Atlantis");
        waitUntil(() -> none[0]);
        assertEquals(0, edt.getAdapter().getCount());

        edt.setText("Lekki");
        waitUntil(() -> edt.getAdapter().getCount() == 2);
        // A newer query's results, parsed but not yet published, change neither the list nor the ids its rows stand for.
        Method parse = Filter.class.getDeclaredMethod("performFiltering", CharSequence.class);
        // performFiltering runs on the calling thread and only computes results. Without
        // publishResults, the adapter keeps the two Lekki rows.
        parse.setAccessible(true);
        parse.invoke(((Filterable) edt.getAdapter()).getFilter(), "Atlantis");
        assertEquals(2, edt.getAdapter().getCount());
        assertEquals("Lekki Conservation Centre, Lekki, Lagos, Nigeria", edt.getAdapter().getItem(0));
        // onItemClick needs an AdapterView, so a ListView is built over the same adapter for the
        // call.
        ListView list = new ListView(search);
        list.setAdapter(edt.getAdapter());
        // Position 1 with id 1 chooses the second Lekki match.
        edt.getOnItemClickListener().onItemClick(list, null, 1, 1);
        waitUntil(search::isFinishing);
        Intent place = shadowOf(search).getResultIntent();
        assertEquals(Util.GET_PLACES_SOURCE, shadowOf(search).getResultCode());
        assertEquals("The Palms Shopping Mall, Lekki, Lagos, Nigeria", place.getStringExtra("placename"));
        // A delta of 0 demands the exact stored coordinates.
        assertEquals(6.4353, place.getDoubleExtra("latitude", 0), 0);
        assertEquals(3.4510, place.getDoubleExtra("longitude", 0), 0);
    }

    /** A new destination outside the service area is refused; a request counts down and can be cancelled. */
    @Test
    public void newDestinationThenRequestCountsDownAndCanBeCancelled() {
        int user = rider("fare15@ride.test");
        // An SUV fare screen for a trip from Computer Village to Yaba Market.
        FareEstimation fare = fareEstimation(2, "pl-computervillage", "pl-yabamarket");
        fare.findViewById(R.id.txt_fare_destination).performClick();
        // The first suggestion for "Nnamdi" lies outside the service area.
        pickPlace(fare, "Nnamdi", 0);
        String far = "Sorry, your destination is outside our service area";
        waitUntil(() -> far.equals(ShadowToast.getTextOfLatestToast()));
        // Clearing the toasts lets the next assertion prove that the request tap itself showed the
        // warning again.
        ShadowToast.reset();
        fare.findViewById(R.id.RequestTxt).performClick();
        assertEquals(far, ShadowToast.getTextOfLatestToast());
        // No ride was created for the refused destination.
        assertNull(server.store.lastRide(user));

        fare.findViewById(R.id.txt_fare_destination).performClick();
        pickPlace(fare, "Eko", 0);
        // This static flag is set once the new destination has been accepted.
        waitUntil(() -> Desination_MapActivity.canRequest_ride);
        fare.findViewById(R.id.RequestTxt).performClick();
        TextView timer = waitingTimer();
        // The countdown starts at "00 : 30", as the cancel-at-once test shows, so "00 : 28" proves
        // it is ticking.
        waitUntil(() -> text(timer).equals("00 : 28"));
        Store.Ride asked = server.store.lastRide(user);
        assertEquals(EKO, asked.dest);
        ShadowDialog.getLatestDialog().findViewById(R.id.CancelRequestTxt).performClick();
        next(Source_MapActivity.class.getName());
        assertEquals("Your ride has been cancelled", ShadowToast.getTextOfLatestToast());
        assertEquals("cancelled", asked.status);
    }

    /** Nobody answers before the countdown ends; retry asks again, a driver accepts and the ride opens. */
    @Test
    public void unansweredRequestIsRetriedUntilADriverAccepts() throws Exception {
        int user = rider("retry15@ride.test");
        // A Mini request from Yaba Market, sent at once.
        fareEstimation(3, "pl-yabamarket", "pl-theatre").findViewById(R.id.RequestTxt).performClick();
        TextView timer = waitingTimer();
        waitUntil(() -> text(timer).equals("00 : 29"));
        Store.Ride first = server.store.lastRide(user);
        // Idling 32 seconds runs the looper past the 30-second countdown, so the request expires
        // with no answer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(32));
        waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_retry) != null);
        Dialog retry = ShadowDialog.getLatestDialog();
        assertEquals("No more drivers available.Please request again", text(retry.findViewById(R.id.txt_message)));
        assertEquals("expired", first.status);

        retry.findViewById(R.id.btn_retry).performClick();
        // Retry creates a new ride, so the test waits until lastRide no longer returns the first
        // one.
        waitUntil(() -> server.store.lastRide(user) != first);
        TextView again = waitingTimer();
        waitUntil(() -> text(again).equals("00 : 29"));
        ride = server.store.lastRide(user);
        // openRequest gives the request sent for the new ride, and its id is what the driver
        // updates.
        requestId = server.store.openRequest(ride.id).id;
        driver("accepted");
        Intent follow = next(PickPassenger.class.getName());
        // The ride screen is opened with enrouting status "0" and the destination's coordinates as
        // strings.
        assertEquals("0", follow.getStringExtra("enrouting_status"));
        assertEquals("6.475", follow.getStringExtra("destination_lat"));
        assertEquals("3.376", follow.getStringExtra("destination_lng"));
    }

    /** Driver details, the route, messaging the driver, a new destination on the way, the receipt and the rating. */
    @Test
    public void followTheDriverChangeDestinationThenRate() throws Exception {
        PickPassenger pick = follow("follow16@ride.test");
        waitUntil(() -> text(pick, R.id.txt_accept_carnumber).equals("LAG-104-AD"));
        assertEquals("Aisha Lawal", text(pick, R.id.txt_accept_drivername));
        assertEquals("Toyota(Highlander)", text(pick, R.id.txt_accept_carname));
        // The driver is about 0.6 km from the pickup, as worked out in the setup.
        assertEquals("0.6 km", text(pick, R.id.txt_accept_distance));
        GoogleMap map = map(pick);
        waitUntil(() -> !map.getPolylines().isEmpty());
        // A driver with no other ride comes straight from where they are to the pickup.
        List<LatLng> route = map.getPolylines().get(map.getPolylines().size() - 1).getPoints();
        assertEquals(new LatLng(6.6003, 3.3447), route.get(0));
        // While the driver heads to the pickup, the route must not run through the ride's
        // destination.
        assertFalse(route.contains(new LatLng(6.5095, 3.3711)));
        assertEquals(new LatLng(6.5955, 3.3421), route.get(route.size() - 1));

        pick.findViewById(R.id.driver_layout_pick_loc).performClick();
        Dialog contact = ShadowDialog.getLatestDialog();
        assertEquals("+2348031110004", text(contact.findViewById(R.id.driver_phone_number)));
        contact.findViewById(R.id.message_to_driver).performClick();
        // The send intent's data holds the bare phone number after its scheme.
        assertEquals("+2348031110004", next(Intent.ACTION_SENDTO).getData().getSchemeSpecificPart());

        driver("arrived");
        // The wait timer counts up from the driver's arrival.
        waitUntil(() -> text(pick, R.id.txt_rider_driverarrived_waittimer).equals("00:02"));
        assertEquals(View.VISIBLE, pick.findViewById(R.id.root_ride_driverwaiting).getVisibility());
        driver("started");
        waitUntil(() -> pick.findViewById(R.id.img_addlocation).getVisibility() == View.VISIBLE);
        // Once the ride runs, the wait timer stops.
        String waited = text(pick, R.id.txt_rider_driverarrived_waittimer);
        // Three more seconds would move a running timer, so its text must stay the same.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(waited, text(pick, R.id.txt_rider_driverarrived_waittimer));
        pick.findViewById(R.id.img_addlocation).performClick();
        AlertDialog change = ShadowAlertDialog.getLatestAlertDialog();
        // The Eko query is typed into the change dialog's own search box, and the first match is
        // picked.
        choose(change.findViewById(R.id.down_EdtTxt), "Eko", 0);
        Dialog lookup = ShadowDialog.getLatestDialog();
        // A lookup dialog shows while the chosen place is fetched, and Proceed is used only after
        // it closes.
        waitUntil(() -> !lookup.isShowing());
        ArrayList<View> proceed = new ArrayList<>();
        // The Proceed button is found by its text within the dialog's view tree.
        change.getWindow().getDecorView().findViewsWithText(proceed, "Proceed", View.FIND_VIEWS_WITH_TEXT);
        proceed.get(0).performClick();
        waitUntil(() -> !change.isShowing());
        assertEquals("Your destination has been changed to " + EKO, ShadowToast.getTextOfLatestToast());
        assertEquals(EKO, ride.dest);
        // The route is redrawn so that it ends at the new destination's coordinates.
        waitUntil(() -> new LatLng(6.4269, 3.4295).equals(routeEnd(map)));
        // The camera fits the driver, the new destination and the ride's destination, all in Lagos.
        assertEquals(6.5, map.getCameraPosition().target.latitude, 0.2);

        // Extra query parameters travel with the status; here the status carries the fare.
        driver("completed&fare=2500");
        waitUntil(() -> pick.findViewById(R.id.root_ride_rateme).getVisibility() == View.VISIBLE);
        // The fare is shown with two decimals.
        assertEquals("P 2500.00", text(pick, R.id.rateme_tripcost));
        // Completing without a rating is refused with a toast.
        pick.findViewById(R.id.rateme_btncomplete).performClick();
        waitUntil(() -> "Please rate your driver".equals(ShadowToast.getTextOfLatestToast()));
        ((RatingBar) pick.findViewById(R.id.rateme_ratebar)).getChildAt(3).performClick();
        ((EditText) pick.findViewById(R.id.et_comments_rate)).setText("Smooth ride");
        // Child 3 of the bar is the fourth star, stored as rate 4.
        pick.findViewById(R.id.rateme_btncomplete).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof PromptDialog);
        assertEquals("Thank You !", text(((PromptDialog) ShadowDialog.getLatestDialog()).getTitleTextView()));
        assertEquals(Integer.valueOf(4), ride.rate);
        assertEquals("Smooth ride", ride.review);
    }

    /** A request that fails or comes back unreadable, at each of its steps, says so and can be sent again. */
    @Test
    public void failedRequestSaysSoAndCanBeSentAgain() {
        int user = rider("again15@ride.test");
        View request = fareEstimation(1, "pl-computervillage", "pl-yabamarket").findViewById(R.id.RequestTxt);
        // With the backend down, the first tap fails on the network.
        backendDown();
        request.performClick();
        toldToTryAgain(request);
        // BaseUrl is pointed back at the server before the next attempt.
        UrlUtility.BaseUrl = server.baseUrl();
        // brokenReplies maps an API path to a body served in place of the real reply, and "oops"
        // cannot be parsed.
        server.brokenReplies.put("rides/add", "oops");
        request.performClick();
        toldToTryAgain(request);
        // Neither failed attempt left a ride behind.
        assertNull(server.store.lastRide(user));

        // Nobody answers the ride's first driver, and finding the next one fails, then asking them.
        server.brokenReplies.clear();
        request.performClick();
        waitingTimer();
        server.brokenReplies.put("rides/sent_requests", "oops");
        // Idling 33 seconds ends the 30-second countdown. The app then looks for the next driver
        // and receives the broken reply.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(33));
        toldToTryAgain(request);
        server.brokenReplies.clear();
        // "{}" parses, but it carries none of the fields the app reads.
        server.brokenReplies.put("rides/ask_ride", "{}");
        request.performClick();
        toldToTryAgain(request);
    }

    /** A request cancelled at once, before its countdown starts, is cancelled and starts no countdown. */
    @Test
    public void requestCancelledAtOnceStartsNoCountdown() {
        int user = rider("cancel15@ride.test");
        fareEstimation(1, "pl-computervillage", "pl-yabamarket").findViewById(R.id.RequestTxt).performClick();
        // The timer is captured before cancelling so it can be read afterwards.
        TextView timer = waitingTimer();
        ShadowDialog.getLatestDialog().findViewById(R.id.CancelRequestTxt).performClick();
        next(Source_MapActivity.class.getName());
        assertEquals("cancelled", server.store.lastRide(user).status);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(35));
        // Thirty-five seconds later the timer still shows its starting value, which proves no
        // countdown ran.
        assertEquals("00 : 30", text(timer));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Opened without its extras the ride screen still follows the driver; an error on any thread still reaches the system's handler. */
    @Test
    public void followWithoutExtrasAndErrorsReachTheSystem() throws Exception {
        // follow opens one ride screen with extras. The bare screen below is a second one for the
        // same ride, opened with no extras at all.
        follow("bare16@ride.test");
        List<Throwable> reported = new ArrayList<>();
        Thread.UncaughtExceptionHandler system = Thread.getDefaultUncaughtExceptionHandler();
        // The collecting handler is installed before the bare screen starts. Any handler that
        // screen installs must therefore pass errors on for the assertion to hold.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> reported.add(e));
        try {
            PickPassenger bare = start(PickPassenger.class, new Intent(RuntimeEnvironment.getApplication(), PickPassenger.class));
            waitUntil(() -> text(bare, R.id.txt_accept_carnumber).equals("LAG-104-AD"));
            GoogleMap map = map(bare);
            waitUntil(() -> !map.getPolylines().isEmpty());
            Thread failing = new Thread(() -> { throw new IllegalStateException("failed"); });
            failing.start();
            failing.join();
            assertTrue(reported.toString().contains("IllegalStateException: failed"));
        } finally {
            // Putting back the previous handler keeps the collector out of later tests.
            Thread.setDefaultUncaughtExceptionHandler(system);
        }
    }

    /** The current trip shows the driver, Contact dials them, and the ride is cancelled with a reason. */
    @Test
    public void currentTripContactAndCancelWithAReason() throws Exception {
        PickPassenger pick = follow("trip17@ride.test");
        waitUntil(() -> text(pick, R.id.txt_accept_carname).equals("Toyota(Highlander)"));
        // The list icon opens the current-trip screen.
        pick.findViewById(R.id.img_list).performClick();
        CurrentTrip trip = start(CurrentTrip.class, next(CurrentTrip.class.getName()));
        assertEquals("Aisha Lawal", text(trip, R.id.txt_username));
        assertEquals("Toyota(Highlander)", text(trip, R.id.txt_usercarname));

        trip.findViewById(R.id.txt_contact).performClick();
        Contact contact = start(Contact.class, next(Contact.class.getName()));
        assertEquals("Aisha Lawal", text(contact, R.id.txt_name));
        contact.findViewById(R.id.txt_contact).performClick();
        // Contact dials through a tel: URI holding the driver's number.
        assertEquals("tel:+2348031110004", next(Intent.ACTION_DIAL).getDataString());

        trip.findViewById(R.id.txt_cancelride).performClick();
        CancelRidewithreason cancel = start(CancelRidewithreason.class, next(CancelRidewithreason.class.getName()));
        // Submitting with no reason is refused with a toast.
        cancel.findViewById(R.id.btn_submit).performClick();
        assertEquals("Please enter your reason.", ShadowToast.getTextOfLatestToast());
        ((EditText) cancel.findViewById(R.id.txt_note)).setText("Driver is too far away");
        cancel.findViewById(R.id.btn_submit).performClick();
        waitUntil(cancel::isFinishing);
        // The cancellation toast carries the fee with two decimals.
        assertEquals("Your ride has been cancelled, a cancellation fee of 800.00 applies", ShadowToast.getTextOfLatestToast());
        assertEquals("Driver is too far away", ride.cancelReason);
        // Rule: PickPassenger learns of the cancellation and goes back to the home map.
        assertTrue(next(Source_MapActivity.class.getName()).getBooleanExtra("finish", false));
    }

    /** Rule: the ride's status decides PickPassenger's title and panel. */
    @Test
    public void statusDecidesTitleAndPanel() throws Exception {
        PickPassenger pick = follow("status@ride.test");
        waitUntil(() -> visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Your driver is on the way"));
        // The panels text is the title, a colon, then the names of the visible panels.
        assertEquals("On Route: accepted", panels(pick));
        driver("arrived");
        waitUntil(() -> text(pick, R.id.TitleTxt).equals("On Trip"));
        assertEquals("On Trip: waiting", panels(pick));
        driver("started");
        waitUntil(() -> panels(pick).equals("On Trip: trip"));
        driver("completed");
        waitUntil(() -> panels(pick).equals("Receipt: receipt"));
    }

    /** Rule: the fare shown grows with the trip's distance at the taxi type's rates, never below its minimum. */
    @Test
    public void fareGrowsWithDistanceAtTheTaxiTypesRates() {
        // A short SUV trip within Ikeja.
        double suvNear = fare(destination(2, "pl-computervillage", "pl-ikejamall"));
        double saloonFar = fare(destination(1, "pl-computervillage", "pl-ekohotel"));
        double miniFar = fare(destination(3, "pl-computervillage", "pl-ekohotel"));
        // The short trip's fare must be exactly 1200.
        assertEquals(1200, suvNear, 0);
        // Seeded rates: Mini 200 + 90/km + 15/min, Saloon 300 + 120/km + 20/min, at 30 km/h (2 min a km).
        double km = (miniFar - 200) / (90 + 15 * 2);
        // A long trip makes sure that the per-distance rates, and not a minimum, decide both
        // fares.
        assertTrue(km > 15);
        // The 0.02 margin allows for rounding in the shown fares.
        assertEquals(300 + km * (120 + 20 * 2), saloonFar, 0.02);
    }

    /** Rule: route points are decoded from each step's encoded polyline (Google's format), steps in order. */
    @Test
    public void directionsParserDecodesEncodedPolylines() throws Exception {
        // One route with one leg of two steps. JSONObject accepts the unquoted keys and
        // single-quoted strings used here.
        JSONObject reply = new JSONObject("{routes: [{legs: [{steps: [{polyline: {points: '_p~iF~ps|U_ulLnnqC_mqNvxq`@'}},"
                + " {polyline: {points: '??'}}]}]}]}");
        StringBuilder points = new StringBuilder();
        // parse returns one point list per route. Only the first route is read, and each point is
        // a map of "lat" and "lng" strings.
        for (HashMap<String, String> p : new DirectionsJSONParser().parse(reply).get(0)) {
            points.append(p.get("lat")).append(',').append(p.get("lng")).append(' ');
        }
        // The first step gives three points and the second gives one, kept in step order.
        assertEquals("38.5,-120.2 40.7,-120.95 43.252,-126.453 0.0,0.0 ", points.toString());
    }

    // ---- helpers ----

    /** A signed-in rider who pays cash. */
    private static int rider(String email) {
        Store.User u = addUser(email);
        u.payment = "cash";
        u.phoneVerified = true;
        SessionManager.saveSession(Util.session_USERID, "" + u.id, RuntimeEnvironment.getApplication());
        // A display name is stored in the session next to the user id.
        SessionManager.saveSession(Util.session_USER_NAME, "Rider", RuntimeEnvironment.getApplication());
        return u.id;
    }

    /** The next screen (by class name) or action started, skipping others. */
    private static String text(View v) {
        // The view is cast, so it must be a TextView.
        return ((TextView) v).getText().toString();
    }

    private static GoogleMap map(androidx.fragment.app.FragmentActivity screen) {
        // getMapAsync delivers the map through a callback, so the map is captured in an array and
        // awaited.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        waitUntil(() -> map[0] != null);
        return map[0];
    }

    /** Types into a place search box and picks suggestion i. */
    private static void choose(AutoCompleteTextView edt, String query, int i) {
        edt.setText(query);
        // The test waits until suggestion i exists; for example, i = 1 needs two suggestions.
        waitUntil(() -> edt.getAdapter().getCount() > i);
        ListView list = new ListView(edt.getContext());
        list.setAdapter(edt.getAdapter());
        // i serves as both the position and the id of the clicked row.
        edt.getOnItemClickListener().onItemClick(list, null, i, i);
    }

    /** Runs the place search the caller just opened for a result and hands the chosen place back. */
    private static void pickPlace(Activity caller, String query, int i) {
        // Precondition: the caller has just started the search for a result, and its intent is
        // taken from the caller's queue.
        Intent asked = shadowOf(caller).getNextStartedActivityForResult().intent;
        Dropdown_countrylist search = start(Dropdown_countrylist.class, asked);
        choose(search.findViewById(R.id.down_EdtTxt), query, i);
        waitUntil(search::isFinishing);
        // The search's own result code and intent are delivered back to the caller.
        shadowOf(caller).receiveResult(asked, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
    }

    /** The destination screen as the home map opens it for this pickup and taxi type, with a destination chosen. */
    private static Desination_MapActivity destination(int type, String from, String to) {
        Store.Place a = server.store.place(from), b = server.store.place(to);
        Ride pickup = new Ride();
        pickup.setPickup_location(a.name + ", " + a.address);
        pickup.setPickup_location_latitude("" + a.lat);
        pickup.setPickup_location_longitude("" + a.lng);
        // These statics and the type_id session key are what the home map leaves for the
        // destination screen, so the screen can start here without the home map.
        Util._objRide = pickup;
        Util._objtaxi = new Taxi();
        Util._objtaxi.setId("" + type);
        Util.Country_name = "Nigeria";
        SessionManager.saveSession("type_id", "" + type, RuntimeEnvironment.getApplication());
        Desination_MapActivity screen = start(Desination_MapActivity.class, new Intent());
        screen.findViewById(R.id.DestinationTxt).performClick();
        // The destination is handed back directly, with GET_PLACES_DESTINATION as the result code,
        // without running the search screen.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Util.GET_PLACES_DESTINATION,
                new Intent().putExtra("placename", b.name + ", " + b.address).putExtra("latitude", b.lat).putExtra("longitude", b.lng));
        waitUntil(() -> !text(screen, R.id.FareTxt).equals("P 0"));
        return screen;
    }

    private static double fare(Desination_MapActivity screen) {
        // substring(2) drops the "P " prefix, so "P 1200" gives 1200.0.
        return Double.parseDouble(text(screen, R.id.FareTxt).substring(2));
    }

    private static FareEstimation fareEstimation(int type, String from, String to) {
        // The fare screen is started from the intent that the destination screen fires on Request.
        destination(type, from, to).findViewById(R.id.RequestTxt).performClick();
        return start(FareEstimation.class, next(FareEstimation.class.getName()));
    }

    /** A request failed: the user is told, no dialog stays open, and the button can be tapped again. */
    private static void toldToTryAgain(View request) {
        waitUntil(() -> "Sorry... Please try again.".equals(ShadowToast.getTextOfLatestToast()));
        // The toasts are cleared so the next failure check can only see a fresh toast.
        ShadowToast.reset();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(request.isClickable());
    }

    /** The countdown in the waiting dialog that a request opens. */
    private static TextView waitingTimer() {
        // Only a showing dialog that has a TimerTxt view is accepted, which is the waiting dialog.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.TimerTxt) != null);
        return ShadowDialog.getLatestDialog().findViewById(R.id.TimerTxt);
    }

    /** A ride from Computer Village to Yaba Market that the nearest SUV driver (Aisha Lawal) accepted, opened as FareEstimation opens it. */
    private PickPassenger follow(String email) throws Exception {
        int user = rider(email);
        // The ride is created through the API directly: an SUV from Computer Village to Yaba
        // Market.
        post("rides/add.json?user_id=" + user + "&taxi_type_id=2&pickup_location=Computer+Village&pickup_location_latitude=6.5955"
                + "&pickup_location_longitude=3.3421&destination_location=Yaba+Market&destination_location_latitude=6.5095"
                + "&destination_location_longitude=3.3711");
        ride = server.store.lastRide(user);
        // openRequest gives the request sent to a driver, and driver() updates that request by
        // this id.
        requestId = server.store.openRequest(ride.id).id;
        driver("accepted");
        // PickPassenger takes the ride id, the request id and the pickup from Util._objRide, so
        // that object is filled before the screen starts.
        Ride mine = new Ride();
        mine.setRide_id("" + ride.id);
        mine.setid("" + requestId);
        mine.setPickup_location_latitude("6.5955");
        mine.setPickup_location_longitude("3.3421");
        Util._objRide = mine;
        return start(PickPassenger.class, new Intent(RuntimeEnvironment.getApplication(), PickPassenger.class)
                .putExtra("enrouting_status", "0").putExtra("destination_lat", "6.5095").putExtra("destination_lng", "3.3711"));
    }

    /** Where the route drawn last ends, or null while none is drawn. */
    private static LatLng routeEnd(GoogleMap map) {
        // Returning null while nothing is drawn lets waitUntil compare with equals without
        // failing.
        if (map.getPolylines().isEmpty()) return null;
        List<LatLng> points = map.getPolylines().get(map.getPolylines().size() - 1).getPoints();
        return points.get(points.size() - 1);
    }

    /** Plays the ride's driver. */
    private void driver(String status) throws Exception {
        // The status goes straight into the query, so extra parameters can follow it, as in
        // "completed&fare=2500". The reply must report success.
        assertTrue(post("rides/update_ride_status/" + requestId + ".json?status=" + status).contains("\"success\":\"1\""));
    }

    private static String post(String pathAndQuery) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + pathAndQuery).openConnection();
        c.setRequestMethod("POST");
        // getInputStream throws IOException when the server answers with an error status, which
        // fails the test. The body is read whole as UTF-8.
        return new String(c.getInputStream().readAllBytes(), "UTF-8");
    }

    /** The title and the visible ride panels. */
    private static String panels(PickPassenger pick) {
        // For example, the result is "On Trip: waiting": the title, a colon, then each visible
        // panel's name after a space, in the fixed order below.
        StringBuilder s = new StringBuilder(text(pick, R.id.TitleTxt)).append(':');
        int[] ids = {R.id.root_ride_tripaccepted, R.id.root_ride_driverwaiting, R.id.root_ride_ontrip, R.id.root_ride_rateme};
        String[] names = {"accepted", "waiting", "trip", "receipt"};
        for (int i = 0; i < ids.length; i++) if (pick.findViewById(ids[i]).getVisibility() == View.VISIBLE) s.append(' ').append(names[i]);
        return s.toString();
    }
}
