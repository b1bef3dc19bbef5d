// Stand-in backend (stands in for the app's web backend): rides, ride requests, the driver's side, ratings and coupons.
package stubserver;

import static stubserver.Json.a;
import static stubserver.Json.o;
import static stubserver.Json.reply;
import static stubserver.Store.dbl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import stubserver.Store.Coupon;
import stubserver.Store.Driver;
import stubserver.Store.Request;
import stubserver.Store.Ride;
import stubserver.Store.TaxiType;
import stubserver.Store.User;
import stubserver.Store.UserCoupon;
import stubserver.StubServer.Api;
import stubserver.StubServer.Req;

/**
 * The rides/, ratings/, coupons/ and user_coupons/ endpoints. A ride goes pending -> accepted -> ready to pickup ->
 * running -> Completed (or cancelled, or expired when no driver is left); each ride is offered to one driver at a
 * time through a request. The driver's side is rides/update_ride_status/{request id}, the same call the app makes.
 */
final class Rides {
    private Rides() {}

    /** Drivers this near the pickup are asked; trips longer than MAX_TRIP_KM are out of the service area. */
    static final double NEAR_KM = 10, MAX_TRIP_KM = 100, SPEED_KMH = 30;

    static void register(Map<String, Api> m) {
        m.put("rides/calculate_distance", Rides::calculate);
        m.put("rides/add", Rides::add);
        m.put("rides/sent_requests", Rides::sentRequests);
        m.put("rides/ask_ride", Rides::askRide);
        m.put("rides/get_ride_status", Rides::status);
        m.put("rides/update_ride_status", Rides::update);
        m.put("rides/cancel_ride", Rides::cancel);
        m.put("rides/change_destination", Rides::changeDestination);
        m.put("rides/ride_view", Rides::view);
        m.put("rides/index", Rides::index);
        m.put("rides/nearby_drivers", Rides::nearby);
        m.put("rides/advertisements", Rides::ads);
        m.put("ratings/add", Rides::rate);
        m.put("coupons/apply", Rides::applyCoupon);
        m.put("user_coupons/active_coupons", Rides::activeCouponList);
        m.put("user_coupons/promotions", Rides::promotions);
    }

    private static Map<String, Object> ret(boolean ok, String msg, Object... more) { return reply("return", ok, msg, more); }

    private static Map<String, Object> refuse(String code, String title, String msg) {
        return ret(false, msg, "title", title, "error_code", code);
    }

    // ---- distances and fares ------------------------------------------------------------------

    private static double tripKm(Ride r) { return Store.km(dbl(r.pickupLat), dbl(r.pickupLng), dbl(r.destLat), dbl(r.destLng)); }

    static Map<String, Object> distance(double km) {
        return o("text", String.format(Locale.US, "%.1f km", km), "value", Math.round(km * 1000));
    }

    static Map<String, Object> duration(double km) {
        long min = Math.max(1, Math.round(km / SPEED_KMH * 60));
        return o("text", min + (min == 1 ? " min" : " mins"), "value", min * 60);
    }

    static double fare(TaxiType t, double km, double minutes, double waitMinutes) {
        double f = dbl(t.base) + km * dbl(t.distanceRate) + minutes * dbl(t.timeRate) + waitMinutes * dbl(t.waiting);
        return Math.max(dbl(t.minimum), f);
    }

    private static double minutes(long from, long to) { return from == 0 || to < from ? 0 : (to - from) / 60000.0; }

    private static double traveled(List<double[]> track) {
        double km = 0;
        for (int i = 1; i < track.size(); i++)
            km += Store.km(track.get(i - 1)[0], track.get(i - 1)[1], track.get(i)[0], track.get(i)[1]);
        return km;
    }

    /** The fare so far while running (tracked distance and time), the final fare once over, else "". */
    private static String currentFare(Store s, Ride ride) {
        if (!ride.status.equals("running")) return ride.fare;
        long now = System.currentTimeMillis();
        return Store.money(fare(s.taxi("" + ride.typeId), traveled(ride.trackRunning), minutes(ride.startedAt, now),
                minutes(ride.arrivedAt, ride.startedAt)));
    }

    /** Free drivers of the type (any when typeId < 0) within NEAR_KM of the point, nearest first. */
    static List<Driver> nearbyFree(Store s, int typeId, double lat, double lng, Set<Integer> skip) {
        List<Driver> list = new ArrayList<>();
        for (Driver d : s.drivers)
            if ((typeId < 0 || d.typeId == typeId) && !skip.contains(d.id) && s.free(d) && Store.km(lat, lng, d.lat, d.lng) <= NEAR_KM)
                list.add(d);
        list.sort(Comparator.comparingDouble(d -> Store.km(lat, lng, d.lat, d.lng)));
        return list;
    }

    // ---- JSON shapes ----------------------------------------------------------------------------

    private static Map<String, Object> driverJson(Driver d) {
        return o("id", "" + d.id, "full_name", d.fullName(), "first_name", d.firstName, "last_name", d.lastName,
                "mobile", d.mobile, "country_code", d.countryCode, "full_path_image", d.photo, "avg_rate", d.avgRate(),
                "current_latitude", "" + d.lat, "current_longitude", "" + d.lng, "taxi_type_id", "" + d.typeId,
                "taxi_info", o("registration_number", d.plate, "photo_1", d.carPhoto,
                        "TaxiVariants", o("make", d.make, "model", d.model)));
    }

    private static Map<String, Object> rideJson(Ride r) {
        return o("id", "" + r.id, "user_id", "" + r.userId, "taxi_type_id", "" + r.typeId,
                "pickup_location", r.pickup, "pickup_location_latitude", r.pickupLat, "pickup_location_longitude", r.pickupLng,
                "destination_location", r.dest, "destination_location_latitude", r.destLat,
                "destination_location_longitude", r.destLng, "number_of_persons", "" + r.persons,
                "booked_distance", String.format(Locale.US, "%.2f", tripKm(r)), "booking_status", r.status,
                "country", r.country, "created", r.created);
    }

    /** {ride_request {.., user: the driver, estimates}, ride}, as FareEstimation's RideRequest and Ask_ride read it. */
    private static Map<String, Object> requestJson(Store s, Request q) {
        Ride r = s.ride("" + q.rideId);
        Driver d = s.driver(q.driverId);
        double km = Store.km(d.lat, d.lng, dbl(r.pickupLat), dbl(r.pickupLng));
        return o("ride_request", o("id", "" + q.id, "ride_id", "" + r.id, "user_id", "" + d.id, "driver_id", "" + d.id,
                        "passenger_id", "" + r.userId, "status", q.status, "created", q.created, "user", driverJson(d),
                        "estimate_pickup_duration", duration(km), "estimate_pickup_distance", distance(km)),
                "ride", rideJson(r));
    }

    private static Request newRequest(Store s, Ride ride, Driver d) {
        Request q = new Request();
        q.id = s.requests.size() + 1;
        q.rideId = ride.id;
        q.driverId = d.id;
        q.created = Store.now();
        s.requests.add(q);
        return q;
    }

    // ---- booking --------------------------------------------------------------------------------

    /** Fare estimate: great-circle distance, time at SPEED_KMH and the type's rates; "0" when no driver is near or out of range. */
    static Object calculate(Req r) {
        TaxiType t = r.s.taxi(r.p("taxi_type_id"));
        double plat = dbl(r.p("pickup_lat")), plng = dbl(r.p("pickup_log")), dlat = dbl(r.p("destination_lat")), dlng = dbl(r.p("destination_log"));
        if (t == null) return ret(false, "Please choose a taxi type");
        if (Double.isNaN(plat + plng + dlat + dlng)) return ret(false, "Please choose your pickup and destination");
        double km = Store.km(plat, plng, dlat, dlng), min = km / SPEED_KMH * 60;
        Object[] est = {"fare_avg", Store.money(fare(t, km, min, 0)), "distance", distance(km), "duration", duration(km)};
        if (km > MAX_TRIP_KM) return ret(false, "Sorry, your destination is outside our service area", est);
        if (nearbyFree(r.s, t.id, plat, plng, Collections.emptySet()).isEmpty())
            return ret(false, "No " + t.name + " is available near your pickup right now", est);
        return ret(true, "", est);
    }

    /** rides/add?user_id=: the ride and a request to the nearest free driver of the type. */
    static Object add(Req r) {
        User u = r.s.user(r.p("user_id"));
        if (u == null) return refuse("unknown_user", "Sorry!", "Please sign in again");
        if (!Users.paid(u)) return refuse("payment_failed", "Payment", "Please add a card to pay for your rides, or choose cash");
        if (Store.find(r.s.rides, x -> x.userId == u.id && x.active()) != null)
            return refuse("ride_in_progress", "Sorry!", "You already have a ride in progress");
        TaxiType t = r.s.taxi(r.p("taxi_type_id"));
        if (t == null) return refuse("invalid_taxi", "Sorry!", "Please choose a taxi type");
        Ride ride = new Ride();
        ride.userId = u.id;
        ride.typeId = t.id;
        ride.pickup = r.p("pickup_location");
        ride.pickupLat = r.p("pickup_location_latitude");
        ride.pickupLng = r.p("pickup_location_longitude");
        ride.dest = r.p("destination_location");
        ride.destLat = r.p("destination_location_latitude");
        ride.destLng = r.p("destination_location_longitude");
        ride.persons = Math.max(1, Store.num(r.p("number_of_persons")));
        ride.country = r.p("country");
        ride.created = Store.now();
        if (Double.isNaN(tripKm(ride))) return refuse("invalid_location", "Sorry!", "Please choose your pickup and destination");
        if (tripKm(ride) > MAX_TRIP_KM) return refuse("out_of_range", "Sorry!", "Your destination is outside our service area");
        List<Driver> near = nearbyFree(r.s, t.id, dbl(ride.pickupLat), dbl(ride.pickupLng), Collections.emptySet());
        if (near.isEmpty()) return refuse("no_driver", "Sorry!", "Drivers not available, please try again later");
        ride.id = r.s.rides.size() + 1;
        r.s.rides.add(ride);
        Request q = newRequest(r.s, ride, near.get(0));
        return ret(true, "Your request has been sent to " + near.get(0).firstName, "requests", requestJson(r.s, q));
    }

    private static Set<Integer> asked(Store s, Ride ride) {
        Set<Integer> ids = new HashSet<>();
        for (Request q : s.requests) if (q.rideId == ride.id) ids.add(q.driverId);
        return ids;
    }

    /** rides/sent_requests/{ride}/{user}/{type}?page=N: the next N drivers not yet asked; clone_ride "1" when none is left. */
    static Object sentRequests(Req r) {
        Ride ride = r.s.ride(r.arg(0));
        if (ride == null || ride.userId != Store.num(r.arg(1)))
            return ret(false, "Ride not found", "clone_ride", "1", "locked", false, "drivers", a());
        Request open = r.s.openRequest(ride.id);
        boolean locked = open != null && open.status.equals("requested");
        if (!ride.status.equals("pending"))
            return ret(false, "This ride is " + ride.status, "clone_ride", "0", "locked", true, "drivers", a());
        List<Driver> next = nearbyFree(r.s, ride.typeId, dbl(ride.pickupLat), dbl(ride.pickupLng), asked(r.s, ride));
        if (next.isEmpty() && !locked) {
            ride.status = "expired";
            return ret(true, "No more drivers available", "clone_ride", "1", "locked", false, "drivers", a());
        }
        int n = Store.num(r.p("page")) > 0 ? Store.num(r.p("page")) : 3;
        List<Object> list = new ArrayList<>();
        for (Driver d : next.subList(0, Math.min(n, next.size()))) {
            Map<String, Object> j = driverJson(d);
            j.put("distance", distance(Store.km(dbl(ride.pickupLat), dbl(ride.pickupLng), d.lat, d.lng)));
            list.add(j);
        }
        return ret(true, "", "clone_ride", "0", "locked", locked, "drivers", list);
    }

    /** rides/ask_ride/{ride}/{driver}?user_id=: offers the ride to that driver. */
    static Object askRide(Req r) {
        Ride ride = r.s.ride(r.arg(0));
        Driver d = r.s.driver(Store.num(r.arg(1)));
        if (ride == null || !r.p("user_id").isEmpty() && ride.userId != Store.num(r.p("user_id"))) return ret(false, "Ride not found");
        if (!ride.status.equals("pending")) return ret(false, "This ride is " + ride.status);
        if (d == null || d.typeId != ride.typeId) return ret(false, "Driver not found");
        if (asked(r.s, ride).contains(d.id)) return ret(false, d.firstName + " has already been asked");
        if (!r.s.free(d)) return ret(false, d.firstName + " is busy, please try again");
        Request q = newRequest(r.s, ride, d);
        return ret(true, "Your request has been sent to " + d.firstName, "requests", requestJson(r.s, q));
    }

    /** get_ride_status?id={ride}: status, driver position, fare, destination; is_route_changed once after a change. */
    static Object status(Req r) {
        Ride ride = r.s.ride(r.p("id"));
        if (ride == null) return ret(false, "Ride not found", "booking_status", "");
        Driver d = ride.driverId == null ? null : r.s.driver(ride.driverId);
        boolean changed = ride.routeChanged;
        ride.routeChanged = false;
        return ret(true, "", "ride_id", "" + ride.id, "booking_status", ride.status,
                "driver_id", d == null ? "" : "" + d.id, "driver_lat", d == null ? "" : "" + d.lat,
                "driver_log", d == null ? "" : "" + d.lng, "total_billing_amount", currentFare(r.s, ride),
                "pickup_location", ride.pickup, "pickup_location_latitude", ride.pickupLat,
                "pickup_location_longitude", ride.pickupLng, "destination_location", ride.dest,
                "destination_location_latitude", ride.destLat, "destination_location_longitude", ride.destLng,
                "is_route_changed", changed, "cancelled_by", ride.cancelledBy);
    }

    private static String canonical(String status) {
        switch (status.trim().toLowerCase(Locale.US)) {
            case "": return "";
            case "rejected": return "rejected";
            case "accepted": return "accepted";
            case "ready to pickup": case "arrived": return "ready to pickup";
            case "running": case "started": return "running";
            case "completed": return "Completed";
            case "cancelled": case "canceled": return "cancelled";
            default: return null;
        }
    }

    /**
     * update_ride_status/{request}: status rejected (passenger's timeout or the driver declining), accepted,
     * ready to pickup, running, Completed (optional fare, else from the tracked distance and time) or cancelled
     * (by the driver); optional lat/log move the driver, and are tracked while the ride is on.
     */
    static Object update(Req r) {
        Request q = r.s.request(r.arg(0));
        if (q == null) return ret(false, "Request not found");
        Ride ride = r.s.ride("" + q.rideId);
        Driver d = r.s.driver(q.driverId);
        double lat = dbl(r.p("lat", "latitude", "driver_lat")), lng = dbl(r.p("log", "lng", "longitude", "driver_log"));
        boolean mine = ride.driverId != null && ride.driverId == d.id;
        if (!Double.isNaN(lat + lng)) {
            d.lat = lat;
            d.lng = lng;
            if (mine && ride.active())
                (ride.status.equals("running") ? ride.trackRunning : ride.trackAccepted).add(new double[]{lat, lng});
        }
        String st = canonical(r.p("status"));
        long now = System.currentTimeMillis();
        String cur = ride.status;
        boolean accepted = q.status.equals("accepted");
        if (st == null) return ret(false, "Unknown status " + r.p("status"), "booking_status", cur);
        if (st.equals("rejected") && q.status.equals("requested")) {
            q.status = "rejected";
        } else if (st.equals("accepted") && q.status.equals("requested") && cur.equals("pending")) {
            q.status = "accepted";
            ride.status = "accepted";
            ride.driverId = d.id;
            ride.acceptedAt = now;
            ride.trackAccepted.add(new double[]{d.lat, d.lng});
        } else if (st.equals("ready to pickup") && accepted && cur.equals("accepted")) {
            ride.status = st;
            ride.arrivedAt = now;
        } else if (st.equals("running") && accepted && (cur.equals("accepted") || cur.equals("ready to pickup"))) {
            ride.status = st;
            ride.startedAt = now;
            if (ride.arrivedAt == 0) ride.arrivedAt = now;
            ride.trackRunning.add(new double[]{d.lat, d.lng});
        } else if (st.equals("Completed") && accepted && cur.equals("running")) {
            complete(r, ride, now);
        } else if (st.equals("cancelled") && accepted && (cur.equals("accepted") || cur.equals("ready to pickup"))) {
            ride.status = "cancelled";
            ride.cancelledBy = "driver";
            ride.cancelReason = r.p("reason");
            ride.fare = "0.00";
            q.status = "cancelled";
        } else if (!st.isEmpty()) {
            return ret(false, "Cannot change this ride from " + cur + " (request " + q.status + ") to " + st, "booking_status", cur);
        }
        return ret(true, st.isEmpty() ? "Location updated" : "Ride status: " + ride.status, "booking_status", ride.status,
                "request_status", q.status, "total_billing_amount", currentFare(r.s, ride));
    }

    /** Ends the ride: the fare given, else from distance and time; the user's first active coupon takes its discount. */
    private static void complete(Req r, Ride ride, long now) {
        ride.endedAt = now;
        double total = dbl(r.p("fare", "total_billing_amount", "amount"));
        if (Double.isNaN(total)) {
            double km = traveled(ride.trackRunning);
            total = fare(r.s.taxi("" + ride.typeId), km < 0.01 ? tripKm(ride) : km, minutes(ride.startedAt, now),
                    minutes(ride.arrivedAt, ride.startedAt));
        }
        ride.fare = Store.money(total);
        ride.subTotal = ride.fare;
        List<UserCoupon> coupons = activeCoupons(r.s, ride.userId);
        if (!coupons.isEmpty()) {
            UserCoupon uc = coupons.get(0);
            double off = total * uc.coupon.discountPercent / 100.0;
            ride.couponCode = uc.coupon.code;
            ride.couponMessage = uc.coupon.name + ": " + uc.coupon.discountPercent + "% off";
            ride.discount = Store.money(off);
            ride.subTotal = Store.money(total - off);
            uc.ridesLeft--;
        }
        ride.status = "Completed";
    }

    /** cancel_ride/{ride}/{request}/{user} with reason: before the trip starts; a fee once a driver has accepted. */
    static Object cancel(Req r) {
        Ride ride = r.s.ride(r.arg(0));
        if (ride == null || ride.userId != Store.num(r.arg(2))) return ret(false, "Ride not found");
        if (!ride.status.equals("pending") && !ride.status.equals("accepted") && !ride.status.equals("ready to pickup"))
            return ret(false, "This ride can no longer be cancelled");
        boolean fee = !ride.status.equals("pending");
        ride.status = "cancelled";
        ride.cancelledBy = "passenger";
        ride.cancelReason = r.p("reason");
        ride.fare = fee ? Store.money(dbl(r.s.taxi("" + ride.typeId).cancellation)) : "0.00";
        ride.subTotal = ride.fare;
        for (Request q : r.s.requests)
            if (q.rideId == ride.id && (q.status.equals("requested") || q.status.equals("accepted"))) q.status = "cancelled";
        return ret(true, fee ? "Your ride has been cancelled, a cancellation fee of " + ride.fare + " applies"
                : "Your ride has been cancelled");
    }

    /** change_destination/{ride}: answers success/msg at the top level, as PickPassenger reads it. */
    static Object changeDestination(Req r) {
        Ride ride = r.s.ride(r.arg(0));
        String lat = r.p("new_destination_location_latitude"), lng = r.p("new_destination_location_longitude");
        String msg = null;
        if (ride == null || !r.p("user_id").isEmpty() && ride.userId != Store.num(r.p("user_id"))) msg = "Ride not found";
        else if (!ride.active()) msg = "The destination can no longer be changed";
        else if (Double.isNaN(dbl(lat) + dbl(lng))) msg = "Search & choose your new drop location";
        if (msg != null) return o("success", "0", "msg", msg);
        ride.dest = r.p("new_destination_location");
        ride.destLat = lat;
        ride.destLng = lng;
        ride.routeChanged = true;
        return o("success", "1", "msg", "Your destination has been changed to " + ride.dest);
    }

    /** ride_view/{request}: the request with its ride and driver, as PickPassenger's GetRidedetails reads it. */
    static Object view(Req r) {
        Request q = r.s.request(r.arg(0));
        if (q == null) return ret(false, "Ride not found");
        Ride ride = r.s.ride("" + q.rideId);
        Driver d = r.s.driver(q.driverId);
        double km = Store.km(d.lat, d.lng, dbl(ride.pickupLat), dbl(ride.pickupLng));
        return ret(true, "", "requests", o("id", "" + q.id, "ride_id", "" + ride.id, "user_id", "" + d.id,
                        "status", q.status, "created", q.created, "ride", rideJson(ride), "user", driverJson(d)),
                "estimate_pickup_duration", duration(km), "estimate_pickup_distance", distance(km));
    }

    private static List<Object> route(List<double[]> track) {
        List<Object> list = new ArrayList<>();
        for (double[] p : track) list.add(o("lat", "" + p[0], "log", "" + p[1]));
        return list;
    }

    private static String shortName(String place) { return place.split(",")[0].trim(); }

    /** index?user_id=&limit=&page= (from 0): the user's finished rides, newest first, with the fields TripHistory reads. */
    static Object index(Req r) {
        int user = Store.num(r.p("user_id")), limit = Store.num(r.p("limit")), page = Math.max(0, Store.num(r.p("page")));
        if (limit <= 0) limit = 10;
        List<Ride> mine = new ArrayList<>();
        for (Ride x : r.s.rides) if (x.userId == user && (x.status.equals("Completed") || x.status.equals("cancelled"))) mine.add(0, x);
        List<Object> list = new ArrayList<>();
        for (Ride x : mine.subList(Math.min(page * limit, mine.size()), Math.min(page * limit + limit, mine.size()))) {
            Driver d = x.driverId == null ? null : r.s.driver(x.driverId);
            Map<String, Object> j = rideJson(x);
            j.putAll(o("taxi_name", r.s.taxi("" + x.typeId).name, "total_billing_amount", x.fare,
                    "pickup", shortName(x.pickup), "destination", shortName(x.dest),
                    "driver_id", d == null ? "" : "" + d.id, "driver_name", d == null ? "" : d.fullName(),
                    "driver_profile_image", d == null ? "" : r.base + d.photo,
                    "cancelled_by", x.cancelledBy, "cancel_reason", x.cancelReason,
                    "ride_summaries", a(o("coupon_code", x.couponCode, "coupon_message", x.couponMessage,
                            "coupon_status", x.couponCode == null ? "0" : "1", "discount_amount", x.discount, "sub_total", x.subTotal)),
                    "trackings", o("accepted", o("route", route(x.trackAccepted)), "running", o("route", route(x.trackRunning)))));
            if (x.status.equals("Completed"))
                j.put("passenger_rating", o("rate", x.rate == null ? "0" : "" + x.rate, "review_note", x.review,
                        "is_edit", x.rate == null ? "1" : "0"));
            list.add(j);
        }
        return reply("return_arr", true, "", "rides", list, "total", "" + mine.size(), "page", "" + page);
    }

    /** nearby_drivers: free drivers near latitude/longitude, of taxi_type_id when given. */
    static Object nearby(Req r) {
        double lat = dbl(r.p("latitude", "lat", "pickup_lat")), lng = dbl(r.p("longitude", "lng", "log", "pickup_log"));
        if (Double.isNaN(lat + lng)) return reply("return_arr", false, "Location is required", "drivers", a());
        String type = r.p("taxi_type_id", "type_id");
        List<Object> list = new ArrayList<>();
        for (Driver d : nearbyFree(r.s, type.isEmpty() ? -1 : Store.num(type), lat, lng, Collections.emptySet())) {
            Map<String, Object> j = driverJson(d);
            j.put("distance", distance(Store.km(lat, lng, d.lat, d.lng)));
            list.add(j);
        }
        return reply("return_arr", true, list.size() + " drivers near you", "drivers", list);
    }

    /** advertisements: the running (unexpired) offers. */
    static Object ads(Req r) {
        List<Object> list = new ArrayList<>();
        for (Coupon c : r.s.coupons)
            if (!c.expired()) list.add(o("id", "" + c.id, "title", c.name, "description", c.description, "code", c.code, "expiry", "" + c.expiry));
        return reply("return_arr", true, "", "advertisements", list);
    }

    // ---- ratings and coupons ------------------------------------------------------------------

    static Object rate(Req r) {
        Ride ride = r.s.ride(r.p("ride_id"));
        int rate = Store.num(r.p("rate"));
        if (ride == null || ride.userId != Store.num(r.p("user_id"))) return ret(false, "Ride not found");
        if (!ride.status.equals("Completed")) return ret(false, "You can rate a ride once it is completed");
        if (ride.rate != null) return ret(false, "You have already rated this ride");
        if (!r.p("driver_id").isEmpty() && Store.num(r.p("driver_id")) != ride.driverId) return ret(false, "This driver did not drive this ride");
        if (rate < 1 || rate > 5) return ret(false, "Please rate your driver");
        Driver d = r.s.driver(ride.driverId);
        ride.rate = rate;
        ride.review = r.p("review_note");
        d.rates.add(rate);
        return ret(true, "Thank you for rating " + d.firstName);
    }

    static List<UserCoupon> activeCoupons(Store s, int userId) {
        List<UserCoupon> list = new ArrayList<>();
        for (UserCoupon uc : s.userCoupons) if (uc.userId == userId && uc.ridesLeft > 0 && !uc.coupon.expired()) list.add(uc);
        return list;
    }

    private static Map<String, Object> couponJson(Coupon c, int rides) {
        return o("id", "" + c.id, "name", c.name, "code", c.code, "description", c.description,
                "number_of_rides", "" + rides, "discount", c.discountPercent + "%");
    }

    /** coupons/apply: a known, unexpired code, once per user. */
    static Object applyCoupon(Req r) {
        User u = r.s.user(r.p("id", "user_id"));
        Coupon c = Store.find(r.s.coupons, x -> x.code.equalsIgnoreCase(r.p("coupon_code")));
        if (u == null) return ret(false, "Unknown user");
        if (c == null) return ret(false, "Invalid promo code");
        if (c.expired()) return ret(false, "This promo code has expired");
        if (Store.find(r.s.userCoupons, x -> x.userId == u.id && x.coupon == c) != null) return ret(false, "You have already used this promo code");
        UserCoupon uc = new UserCoupon();
        uc.id = r.s.userCoupons.size() + 1;
        uc.userId = u.id;
        uc.coupon = c;
        uc.ridesLeft = c.rides;
        r.s.userCoupons.add(uc);
        return ret(true, "Promo code applied: " + c.name);
    }

    /** user_coupons/active_coupons/{user}: return_arr is the array of the user's coupons with rides left. */
    static Object activeCouponList(Req r) {
        List<Object> list = new ArrayList<>();
        for (UserCoupon uc : activeCoupons(r.s, Store.num(r.arg(0))))
            list.add(o("id", "" + uc.id, "coupon_id", "" + uc.coupon.id, "expiry", "" + uc.coupon.expiry,
                    "coupon", couponJson(uc.coupon, uc.ridesLeft)));
        return o("return_arr", list);
    }

    /** user_coupons/promotions/{user}: the running offers this user has not applied yet. */
    static Object promotions(Req r) {
        int user = Store.num(r.arg(0));
        List<Object> list = new ArrayList<>();
        for (Coupon c : r.s.coupons)
            if (!c.expired() && Store.find(r.s.userCoupons, x -> x.userId == user && x.coupon == c) == null)
                list.add(o("id", "" + c.id, "expiry", "" + c.expiry, "coupon", couponJson(c, c.rides)));
        return reply("return_arr", true, "", "coupons", list);
    }
}
