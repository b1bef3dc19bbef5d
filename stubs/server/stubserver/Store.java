// Stand-in backend (stands in for the app's web backend and Google's web services): the in-memory state, seeded from seed.txt.
package stubserver;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

/** Everything the server knows. Fields are public so tests can read and arrange state; lock on the store to change it. */
public final class Store {

    public static class User {
        public int id;
        public String email = "", password = "", firstName = "", middleName = "", lastName = "";
        public String countryCode = "", mobile = "", type = "email", fbUid = "", googleUid = "";
        public String image = "img/avatar.png", rating = "0", address = "", suburb = "", postCode = "";
        /** null until chosen; "cash" or "credit_card" (only with a card). */
        public String payment, customerId, referralCode, activationCode;
        public boolean phoneVerified, active = true, wantsCard, skippedPayment;
        public final List<String> cards = new ArrayList<>();
        public final Map<String, String> device = new LinkedHashMap<>();

        public String fullName() {
            return (firstName + " " + (middleName.isEmpty() ? "" : middleName + " ") + lastName).trim();
        }

        /** What LoginActivity routes by: 0 inactive, 1 verify the phone, 2 add a card, 3 choose payment, 4 ready. */
        public String status() {
            if (!active) return "0";
            if (!phoneVerified) return "1";
            if (payment != null || skippedPayment) return "4";
            return wantsCard ? "2" : "3";
        }
    }

    public static class Driver {
        public int id, typeId;
        public String firstName, lastName, mobile, countryCode, photo, make, model, plate, carPhoto;
        public double seedRating, lat, lng;
        public final List<Integer> rates = new ArrayList<>();

        public String fullName() { return firstName + " " + lastName; }

        public String avgRate() {
            double sum = seedRating;
            for (int r : rates) sum += r;
            return String.format(Locale.US, "%.1f", sum / (rates.size() + 1));
        }
    }

    public static class TaxiType {
        public int id;
        public String name, capacity, base, distanceRate, timeRate, minimum, waiting, cancellation, cityId;
    }

    public static class Country { public String id, name, prefix, flag, iso; }

    public static class Place { public String id, name, address, country; public double lat, lng; }

    public static class Coupon {
        public int id, rides, discountPercent;
        public String code, name, description;
        public LocalDate expiry;
        public boolean expired() { return expiry.isBefore(LocalDate.now()); }
    }

    public static class UserCoupon { public int id, userId, ridesLeft; public Coupon coupon; }

    public static class Ride {
        public int id, userId, typeId, persons;
        public Integer driverId;
        public String pickup, pickupLat, pickupLng, dest, destLat, destLng, country, created;
        public String status = "pending", fare = "", cancelledBy = "", cancelReason = "";
        public String couponCode, couponMessage = "", discount = "0.00", subTotal = "";
        public long acceptedAt, arrivedAt, startedAt, endedAt;
        public boolean routeChanged;
        public Integer rate;
        public String review = "";
        public final List<double[]> trackAccepted = new ArrayList<>(), trackRunning = new ArrayList<>();

        public boolean active() {
            return status.equals("accepted") || status.equals("ready to pickup") || status.equals("running");
        }
    }

    /** One driver asked to take one ride: requested, accepted, rejected or cancelled. */
    public static class Request { public int id, rideId, driverId; public String status = "requested", created; }

    public static class Otp { public int id, userId; public String countryCode, mobile, code; public boolean used; }

    public static class Sms { public int userId; public String to, code, text; }

    public static class Complaint { public int id, userId; public String type, description, created; }

    public static class Vehicle { public int id, userId; public String document; public final Map<String, String> fields = new LinkedHashMap<>(); }

    public final Map<String, String> app = new LinkedHashMap<>();
    public final List<Country> countries = new ArrayList<>();
    public final List<TaxiType> taxiTypes = new ArrayList<>();
    public final List<Driver> drivers = new ArrayList<>();
    public final List<Coupon> coupons = new ArrayList<>();
    public final List<Place> places = new ArrayList<>();
    public final List<User> users = new ArrayList<>();
    public final List<UserCoupon> userCoupons = new ArrayList<>();
    public final List<Ride> rides = new ArrayList<>();
    public final List<Request> requests = new ArrayList<>();
    public final List<Otp> otps = new ArrayList<>();
    public final List<Sms> sms = new ArrayList<>();
    public final List<Complaint> complaints = new ArrayList<>();
    public final List<Vehicle> vehicles = new ArrayList<>();
    /** Uploaded files by the path the server answered with. */
    public final Map<String, byte[]> files = new LinkedHashMap<>();
    /** Image paths named in the seed file; the server draws a small PNG for each. */
    public final Set<String> seedImages = new LinkedHashSet<>();

    private final SecureRandom random = new SecureRandom();

    // ---- seed -------------------------------------------------------------------------------

    /** Reads the seed file: stubs/server/stubserver/seed.txt under the working directory, else beside this class. */
    static Store load() throws IOException {
        Path p = Paths.get(System.getProperty("stubserver.seed", "stubs/server/stubserver/seed.txt"));
        if (Files.exists(p)) return parse(new String(Files.readAllBytes(p), StandardCharsets.UTF_8));
        try (InputStream in = Store.class.getResourceAsStream("seed.txt")) {
            if (in == null) throw new IOException("seed file not found: " + p.toAbsolutePath());
            return parse(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    static Store parse(String text) {
        Store s = new Store();
        for (String line : text.split("\n")) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] f = line.split("\\|", -1);
            switch (f[0]) {
                case "app": s.app.put(f[1], f[2]); break;
                case "country": {
                    Country c = new Country();
                    c.id = f[1]; c.name = f[2]; c.prefix = f[3]; c.flag = s.image(f[4]); c.iso = f[5];
                    s.countries.add(c);
                    break;
                }
                case "taxi": {
                    TaxiType t = new TaxiType();
                    t.id = Integer.parseInt(f[1]); t.name = f[2]; t.capacity = f[3]; t.base = f[4]; t.distanceRate = f[5];
                    t.timeRate = f[6]; t.minimum = f[7]; t.waiting = f[8]; t.cancellation = f[9]; t.cityId = f[10];
                    s.taxiTypes.add(t);
                    break;
                }
                case "driver": {
                    Driver d = new Driver();
                    d.id = Integer.parseInt(f[1]); d.firstName = f[2]; d.lastName = f[3]; d.countryCode = f[4];
                    d.mobile = f[5]; d.photo = s.image(f[6]); d.seedRating = Double.parseDouble(f[7]); d.make = f[8];
                    d.model = f[9]; d.plate = f[10]; d.carPhoto = s.image(f[11]); d.typeId = Integer.parseInt(f[12]);
                    d.lat = Double.parseDouble(f[13]); d.lng = Double.parseDouble(f[14]);
                    s.drivers.add(d);
                    break;
                }
                case "coupon": {
                    Coupon c = new Coupon();
                    c.id = Integer.parseInt(f[1]); c.code = f[2]; c.name = f[3]; c.description = f[4];
                    c.rides = Integer.parseInt(f[5]); c.expiry = LocalDate.parse(f[6]); c.discountPercent = Integer.parseInt(f[7]);
                    s.coupons.add(c);
                    break;
                }
                case "place": {
                    Place p = new Place();
                    p.id = f[1]; p.name = f[2]; p.address = f[3]; p.lat = Double.parseDouble(f[4]);
                    p.lng = Double.parseDouble(f[5]); p.country = f[6];
                    s.places.add(p);
                    break;
                }
                case "user": {
                    User u = new User();
                    u.id = s.users.size() + 1; u.email = f[1]; u.password = f[2]; u.firstName = f[3]; u.lastName = f[4];
                    u.countryCode = f[5]; u.mobile = f[6]; u.payment = f[7].isEmpty() ? null : f[7];
                    u.phoneVerified = true; u.active = Boolean.parseBoolean(f[8]); u.rating = f[9];
                    s.users.add(u);
                    break;
                }
                default: throw new IllegalArgumentException("unknown seed line: " + line);
            }
        }
        s.image("img/avatar.png");
        return s;
    }

    private String image(String path) {
        seedImages.add(path);
        return path;
    }

    // ---- lookups for the handlers and for tests -----------------------------------------------

    static <T> T find(List<T> list, Predicate<T> p) {
        for (T t : list) if (p.test(t)) return t;
        return null;
    }

    static int num(String s) {
        try { return Integer.parseInt(s.trim()); } catch (Exception e) { return -1; }
    }

    public User user(String id) { int n = num(id); return find(users, u -> u.id == n); }
    public User userByEmail(String email) { return find(users, u -> !email.isEmpty() && u.email.equalsIgnoreCase(email.trim())); }
    public Driver driver(int id) { return find(drivers, d -> d.id == id); }
    public TaxiType taxi(String id) { int n = num(id); return find(taxiTypes, t -> t.id == n); }
    public Ride ride(String id) { int n = num(id); return find(rides, r -> r.id == n); }
    public Request request(String id) { int n = num(id); return find(requests, q -> q.id == n); }
    public Place place(String id) { return find(places, p -> p.id.equals(id)); }

    /** The user who holds this verified number, if any. */
    public User holderOf(String countryCode, String mobile) {
        return find(users, u -> u.phoneVerified && u.mobile.equals(mobile.trim()) && u.countryCode.equals(countryCode.trim()));
    }

    /** The last code texted to this user (what a tester reads in the server log). */
    public String lastCode(int userId) {
        for (int i = sms.size() - 1; i >= 0; i--) if (sms.get(i).userId == userId) return sms.get(i).code;
        return null;
    }

    /** The user's newest ride. */
    public Ride lastRide(int userId) {
        for (int i = rides.size() - 1; i >= 0; i--) if (rides.get(i).userId == userId) return rides.get(i);
        return null;
    }

    /** The ride's newest request that a driver has not turned down (what a test plays the driver on). */
    public Request openRequest(int rideId) {
        for (int i = requests.size() - 1; i >= 0; i--) {
            Request q = requests.get(i);
            if (q.rideId == rideId && (q.status.equals("requested") || q.status.equals("accepted"))) return q;
        }
        return null;
    }

    /** A driver is free when not on an active ride and not being asked for one. */
    boolean free(Driver d) {
        for (Request q : requests) if (q.driverId == d.id && q.status.equals("requested")) return false;
        for (Ride r : rides) if (r.driverId != null && r.driverId == d.id && r.active()) return false;
        return true;
    }

    // ---- small helpers ----------------------------------------------------------------------

    String code(int digits) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < digits; i++) sb.append(random.nextInt(10));
        return sb.toString();
    }

    String token(int n) {
        String abc = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz23456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(abc.charAt(random.nextInt(abc.length())));
        return sb.toString();
    }

    /** Makes a 4-digit code for the user, logs it as the SMS it would send and keeps it. */
    String sendCode(int userId, String countryCode, String mobile) {
        Sms m = new Sms();
        m.userId = userId; m.to = countryCode + mobile; m.code = code(4);
        m.text = "Your verification code is " + m.code;
        sms.add(m);
        System.out.println("[stubserver] SMS to " + m.to + " (user " + userId + "): " + m.text);
        return m.code;
    }

    static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()); }

    static String money(double v) { return String.format(Locale.US, "%.2f", v); }

    static double dbl(String s) {
        try { return Double.parseDouble(s.trim()); } catch (Exception e) { return Double.NaN; }
    }

    /** Great-circle distance in km. */
    static double km(double lat1, double lng1, double lat2, double lng2) {
        double r = 6371.0, dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * r * Math.asin(Math.sqrt(h));
    }
}
