// Stand-in backend: stands in for Google's Places autocomplete, Place details and Directions web services, from the seeded places.
package stubserver;

import static stubserver.Json.a;
import static stubserver.Json.o;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import stubserver.Store.Place;
import stubserver.StubServer.Api;
import stubserver.StubServer.Req;

/** Google's replies, in the fields PickPassenger, Dropdown_countrylist and the directions parser read. */
final class Google {
    private Google() {}

    static void register(Map<String, Api> m) {
        m.put("maps/api/place/autocomplete/json", Google::autocomplete);
        m.put("maps/api/place/details/json", Google::details);
        m.put("maps/api/directions/json", Google::directions);
    }

    private static String description(Place p) { return p.name + ", " + p.address; }

    /** Places whose description starts with the input, then has a word starting with it, then contains it; components=country:xx filters. */
    static Object autocomplete(Req r) {
        String in = r.p("input").toLowerCase(Locale.ROOT);
        String components = r.p("components").toLowerCase(Locale.ROOT);
        String country = components.matches(".*country:[a-z]{2}.*") ? components.replaceAll(".*country:([a-z]{2}).*", "$1") : "";
        if (in.isEmpty()) return o("predictions", a(), "status", "INVALID_REQUEST");
        List<Place> hits = new ArrayList<>();
        for (Place p : r.s.places)
            if ((country.isEmpty() || p.country.equalsIgnoreCase(country)) && rank(p, in) >= 0) hits.add(p);
        hits.sort(Comparator.comparingInt((Place p) -> rank(p, in)).thenComparing(p -> p.name));
        List<Object> predictions = new ArrayList<>();
        for (Place p : hits.subList(0, Math.min(5, hits.size()))) {
            String desc = description(p);
            List<Object> terms = new ArrayList<>();
            int offset = 0;
            for (String t : desc.split(", ")) {
                terms.add(o("offset", offset, "value", t));
                offset += t.length() + 2;
            }
            predictions.add(o("description", desc, "place_id", p.id, "reference", p.id, "terms", terms,
                    "matched_substrings", a(o("offset", desc.toLowerCase(Locale.ROOT).indexOf(in), "length", in.length())),
                    "structured_formatting", o("main_text", p.name, "secondary_text", p.address),
                    "types", a("establishment")));
        }
        return o("predictions", predictions, "status", predictions.isEmpty() ? "ZERO_RESULTS" : "OK");
    }

    private static int rank(Place p, String in) {
        String low = description(p).toLowerCase(Locale.ROOT);
        return low.startsWith(in) ? 0 : (" " + low).contains(" " + in) ? 1 : low.contains(in) ? 2 : -1;
    }

    static Object details(Req r) {
        Place p = r.s.place(r.p("placeid", "place_id"));
        if (p == null) return o("status", "NOT_FOUND");
        return o("result", o("place_id", p.id, "name", p.name, "formatted_address", p.address,
                "geometry", o("location", latLng(new double[]{p.lat, p.lng}))), "status", "OK");
    }

    private static Map<String, Object> latLng(double[] p) { return o("lat", p[0], "lng", p[1]); }

    /** "lat,lng", "place_id:ID" or a seeded place's name. */
    private static double[] point(Store s, String v) {
        v = v.replaceFirst("^via:", "").trim();
        String[] ll = v.split(",");
        if (ll.length == 2 && !Double.isNaN(Store.dbl(ll[0]) + Store.dbl(ll[1]))) return new double[]{Store.dbl(ll[0]), Store.dbl(ll[1])};
        String key = v;
        Place p = v.startsWith("place_id:") ? s.place(v.substring(9)) : Store.find(s.places, x -> x.name.equalsIgnoreCase(key));
        return p == null ? null : new double[]{p.lat, p.lng};
    }

    /**
     * One route from origin through the waypoints to destination. Each leg runs along the origin's latitude, then
     * along the destination's longitude (two steps), each step's points in Google's encoded polyline format.
     */
    static Object directions(Req r) {
        List<double[]> stops = new ArrayList<>();
        stops.add(point(r.s, r.p("origin")));
        for (String w : r.p("waypoints").split("\\|")) if (!w.isEmpty() && !w.startsWith("optimize:")) stops.add(point(r.s, w));
        stops.add(point(r.s, r.p("destination")));
        if (stops.contains(null)) return o("routes", a(), "status", "NOT_FOUND");
        List<Object> legs = new ArrayList<>(), order = new ArrayList<>();
        List<double[]> all = new ArrayList<>();
        for (int i = 0; i + 1 < stops.size(); i++) {
            double[] from = stops.get(i), to = stops.get(i + 1), corner = {from[0], to[1]};
            List<Object> steps = new ArrayList<>();
            double km = 0;
            for (double[][] seg : new double[][][]{{from, corner}, {corner, to}}) {
                double k = Store.km(seg[0][0], seg[0][1], seg[1][0], seg[1][1]);
                if (k < 0.001 && !(steps.isEmpty() && seg[1] == to)) continue;
                List<double[]> pts = line(seg[0], seg[1], k);
                all.addAll(pts);
                km += k;
                String dir = seg[0][0] == seg[1][0] ? (seg[1][1] >= seg[0][1] ? "east" : "west") : (seg[1][0] >= seg[0][0] ? "north" : "south");
                steps.add(o("distance", Rides.distance(k), "duration", Rides.duration(k), "start_location", latLng(seg[0]),
                        "end_location", latLng(seg[1]), "polyline", o("points", encode(pts)),
                        "html_instructions", "Head <b>" + dir + "</b>", "travel_mode", "DRIVING"));
            }
            legs.add(o("distance", Rides.distance(km), "duration", Rides.duration(km), "start_location", latLng(from),
                    "end_location", latLng(to), "start_address", address(r.s, from), "end_address", address(r.s, to),
                    "steps", steps, "via_waypoint", a()));
            if (i > 0) order.add(i - 1);
        }
        double[] ne = {-90, -180}, sw = {90, 180};
        for (double[] p : all) {
            ne = new double[]{Math.max(ne[0], p[0]), Math.max(ne[1], p[1])};
            sw = new double[]{Math.min(sw[0], p[0]), Math.min(sw[1], p[1])};
        }
        return o("routes", a(o("summary", address(r.s, stops.get(0)) + " to " + address(r.s, stops.get(stops.size() - 1)),
                "legs", legs, "overview_polyline", o("points", encode(all)),
                "bounds", o("northeast", latLng(ne), "southwest", latLng(sw)), "warnings", a(), "waypoint_order", order)),
                "status", "OK");
    }

    /** The nearest seeded place's description, or the coordinates. */
    private static String address(Store s, double[] p) {
        Place best = null;
        for (Place x : s.places)
            if (best == null || Store.km(p[0], p[1], x.lat, x.lng) < Store.km(p[0], p[1], best.lat, best.lng)) best = x;
        return best != null && Store.km(p[0], p[1], best.lat, best.lng) < 0.5 ? description(best)
                : String.format(Locale.US, "%.5f,%.5f", p[0], p[1]);
    }

    /** Points every ~200 m from a to b (both included). */
    private static List<double[]> line(double[] a, double[] b, double km) {
        int n = (int) Math.min(100, Math.max(1, Math.ceil(km / 0.2)));
        List<double[]> pts = new ArrayList<>();
        for (int i = 0; i <= n; i++) pts.add(new double[]{a[0] + (b[0] - a[0]) * i / n, a[1] + (b[1] - a[1]) * i / n});
        return pts;
    }

    /** Google's encoded polyline format (5-digit precision, zig-zag, 5-bit chunks + 63). */
    static String encode(List<double[]> pts) {
        StringBuilder sb = new StringBuilder();
        long lastLat = 0, lastLng = 0;
        for (double[] p : pts) {
            long lat = Math.round(p[0] * 1e5), lng = Math.round(p[1] * 1e5);
            chunk(sb, lat - lastLat);
            chunk(sb, lng - lastLng);
            lastLat = lat;
            lastLng = lng;
        }
        return sb.toString();
    }

    private static void chunk(StringBuilder sb, long v) {
        v = v < 0 ? ~(v << 1) : v << 1;
        while (v >= 0x20) {
            sb.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        sb.append((char) (v + 63));
    }
}
