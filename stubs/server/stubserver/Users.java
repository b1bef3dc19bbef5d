// Stand-in backend (stands in for the app's web backend): accounts, phones, codes, payment methods, countries, help, vehicles.
package stubserver;

import static stubserver.Json.o;
import static stubserver.Json.reply;

import java.time.YearMonth;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.Store.User;
import stubserver.StubServer.Api;
import stubserver.StubServer.Req;

/** The users/ endpoints plus countries/, helps/ and taxies/, each answering in the shape its caller in the app reads. */
final class Users {
    private Users() {}

    static void register(Map<String, Api> m) {
        m.put("users/get_appinfo", Users::appInfo);
        m.put("users/registration", Users::registration);
        m.put("users/login", Users::login);
        m.put("users/fb_callback", r -> social(r, "facebook"));
        m.put("users/google_callback", r -> social(r, "google"));
        m.put("users/logout", Users::logout);
        m.put("users/forgot_password", Users::forgotPassword);
        m.put("users/change_password", Users::changePassword);
        m.put("users/add_phone", Users::addPhone);
        m.put("users/phone_activate", Users::phoneActivate);
        m.put("users/resend_code", Users::resendCode);
        m.put("users/change_mobile", Users::changeMobile);
        m.put("users/mobile_verify", Users::mobileVerify);
        m.put("users/my_profile", Users::myProfile);
        m.put("users/edit_profile_picture", Users::profilePicture);
        m.put("users/get_referral_code", Users::referralCode);
        m.put("users/get_payment_methods", Users::paymentMethods);
        m.put("users/change_payment_method", Users::changePaymentMethod);
        m.put("users/stripe_customer", Users::stripeCustomer);
        m.put("users/attach_card", Users::attachCard);
        m.put("users/skip_payment", Users::skipPayment);
        m.put("users/add_payment_method", Users::addPaymentMethod);
        m.put("countries/country_codes", Users::countryCodes);
        m.put("helps/add", Users::addComplaint);
        m.put("taxies/add", Users::addTaxi);
    }

    private static Map<String, Object> fail(String msg) { return reply("return_arr", false, msg); }

    private static Map<String, Object> ok(String msg, Object... more) { return reply("return_arr", true, msg, more); }

    private static int initialAmount(Req r) { return Store.num(r.s.app.getOrDefault("initial_amount", "0")); }

    static boolean paid(User u) { return "cash".equals(u.payment) || "credit_card".equals(u.payment) && !u.cards.isEmpty(); }

    /** The signed-in account as LoginActivity, Register_paymentmode and RegisterActivity_payment read it. */
    private static Map<String, Object> account(Req r, User u, String msg) {
        return ok(msg, "status", u.status(), "active", u.active, "user_id", "" + u.id, "user_name", u.fullName(),
                "profile_image", u.image, "average_rating", u.rating, "email", u.email, "mobile", u.mobile,
                "country_code", u.countryCode, "payment_authentication_status", paid(u),
                "payment_method", u.payment == null ? "" : u.payment, "initial_amount", initialAmount(r));
    }

    /** The user named by the first non-empty parameter or path argument given. */
    private static User who(Req r, String... names) {
        String id = r.p(names);
        return r.s.user(id.isEmpty() ? r.arg(0) : id);
    }

    private static void keepDevice(Req r, User u) {
        for (String k : new String[]{"android_device_id", "android_version", "ios_version", "device_data", "deviceid"})
            if (!r.p(k).isEmpty()) u.device.put(k, r.p(k));
    }

    private static boolean validMobile(String m) { return m.matches("\\d{8,15}"); }

    /** The country code as "+NNN", however the caller wrote it. */
    private static String cc(Req r) {
        String cc = r.p("country_code");
        return cc.isEmpty() || cc.startsWith("+") ? cc : "+" + cc;
    }

    // ---- app info, accounts -------------------------------------------------------------------

    static Object appInfo(Req r) {
        User u = r.s.user(r.p("user_id"));
        if (u != null) keepDevice(r, u);
        List<Object> types = new ArrayList<>();
        for (Store.TaxiType t : r.s.taxiTypes)
            types.add(o("id", "" + t.id, "name", t.name, "capacity", t.capacity, "default_base_fare", t.base,
                    "default_distance_rate", t.distanceRate, "default_time_rate", t.timeRate, "time_rate", t.timeRate,
                    "default_minimum_rate", t.minimum, "default_waiting_charge", t.waiting,
                    "default_cancellation_rate", t.cancellation, "city_id", t.cityId));
        return ok("", "rider_android_update", r.s.app.get("rider_android_update"),
                "rider_android_version", r.s.app.get("rider_android_version"),
                "rider_terms_version", r.s.app.get("rider_terms_version"),
                "initial_amount", initialAmount(r), "taxi_types", types);
    }

    /** New account (refuses a used email), or with id/user_id an edit of that account. */
    static Object registration(Req r) {
        User u = who(r, "id", "user_id");
        boolean edit = u != null;
        String email = r.p("email"), password = r.p("password");
        if (r.p("first_name").isEmpty()) return fail("Please enter your first name");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return fail("Please enter a valid email address");
        User other = r.s.userByEmail(email);
        if (other != null && other != u) return fail("This email is already registered");
        if (!edit && password.length() < 6) return fail("Password should be minimum 6 characters");
        if (!r.p("mobile").isEmpty() && !validMobile(r.p("mobile"))) return fail("Please enter a valid mobile number");
        if (!edit) {
            u = new User();
            u.id = r.s.users.size() + 1;
            r.s.users.add(u);
        }
        u.email = email;
        if (!password.isEmpty()) u.password = password;
        u.firstName = r.p("first_name");
        u.middleName = r.p("middle_name");
        u.lastName = r.p("last_name");
        if (!cc(r).isEmpty()) u.countryCode = cc(r);
        if (!r.p("mobile").isEmpty() && !r.p("mobile").equals(u.mobile)) {
            u.mobile = r.p("mobile");
            u.phoneVerified = false;
        }
        keepDevice(r, u);
        return account(r, u, edit ? "Your profile has been updated" : "You have registered successfully");
    }

    static Object login(Req r) {
        User u = r.s.userByEmail(r.p("email"));
        if (u == null || u.password.isEmpty() || !u.password.equals(r.params.getOrDefault("password", "")))
            return fail("Invalid email or password");
        keepDevice(r, u);
        return account(r, u, "Welcome back, " + u.firstName);
    }

    /** Facebook or Google sign-in: the user with that uid, else with that email, else a new one. */
    static Object social(Req r, String type) {
        String uid = r.p("uid"), email = r.p("email");
        if (uid.isEmpty()) return fail("Sign-in failed, please try again");
        User u = Store.find(r.s.users, x -> uid.equals(type.equals("facebook") ? x.fbUid : x.googleUid));
        if (u == null) u = r.s.userByEmail(email);
        if (u == null) {
            u = new User();
            u.id = r.s.users.size() + 1;
            u.type = type;
            u.email = email;
            String[] name = r.p("name").split("\\s+", 2);
            u.firstName = r.p("first_name").isEmpty() ? name[0] : r.p("first_name");
            u.middleName = r.p("middle_name");
            u.lastName = r.p("last_name").isEmpty() && name.length > 1 ? name[1] : r.p("last_name");
            r.s.users.add(u);
        }
        if (type.equals("facebook")) u.fbUid = uid; else u.googleUid = uid;
        keepDevice(r, u);
        return account(r, u, "Welcome, " + u.firstName);
    }

    static Object logout(Req r) {
        User u = who(r, "user_id");
        if (u == null) return reply("return", false, "Unknown user");
        u.device.clear();
        return reply("return", true, "You have logged out successfully");
    }

    /** A known email gets a new password, written to the log as the email it would send. */
    static Object forgotPassword(Req r) {
        User u = r.s.userByEmail(r.p("email"));
        if (u == null) return fail("This email is not registered with us");
        u.password = r.s.token(8);
        System.out.println("[stubserver] EMAIL to " + u.email + ": your new password is " + u.password);
        return ok("A new password has been sent to your email address");
    }

    static Object changePassword(Req r) {
        User u = who(r, "id");
        if (u == null) return fail("Unknown user");
        if (!u.password.equals(r.params.getOrDefault("current_password", ""))) return fail("Current password is incorrect");
        String pw = r.p("new_password");
        if (pw.length() < 6) return fail("Password should be minimum 6 characters");
        if (!pw.equals(r.p("confirm_password"))) return fail("Password mismatch");
        u.password = pw;
        return ok("Your password has been changed");
    }

    // ---- phone verification -------------------------------------------------------------------

    /** Keeps the number (and email, when sent), then texts a 4-digit activation code. */
    static Object addPhone(Req r) {
        User u = who(r, "user_id");
        String cc = cc(r), mobile = r.p("mobile");
        if (u == null) return fail("Unknown user");
        if (!validMobile(mobile)) return fail("Please enter a valid mobile number");
        User holder = r.s.holderOf(cc, mobile);
        if (holder != null && holder != u) return fail("This mobile number is already registered");
        if (r.params.containsKey("email")) {
            User other = r.s.userByEmail(r.p("email"));
            if (other != null && other != u) return fail("This email is already registered");
            u.email = r.p("email");
        }
        u.countryCode = cc;
        u.mobile = mobile;
        u.phoneVerified = false;
        u.activationCode = r.s.sendCode(u.id, cc, mobile);
        return ok("A verification code has been sent to " + cc + mobile);
    }

    static Object phoneActivate(Req r) {
        User u = who(r, "id");
        if (u == null) return fail("Unknown user");
        if (u.activationCode == null || !u.activationCode.equals(r.p("phone_activation_code")))
            return fail("Invalid verification code");
        u.activationCode = null;
        u.phoneVerified = true;
        return ok("Your mobile number has been verified", "initial_amount", initialAmount(r));
    }

    static Object resendCode(Req r) {
        User u = who(r, "id");
        if (u == null || u.mobile.isEmpty()) return fail("Please add your mobile number first");
        u.activationCode = r.s.sendCode(u.id, u.countryCode, u.mobile);
        return ok("A new verification code has been sent to " + u.countryCode + u.mobile);
    }

    /** Two steps: mobile + country_code texts a code and answers its otp_id; otp_id + otp then changes the number. */
    static Object changeMobile(Req r) {
        User u = who(r, "user_id");
        if (u == null) return fail("Unknown user");
        if (!r.p("otp_id").isEmpty()) {
            Store.Otp otp = Store.find(r.s.otps, x -> ("" + x.id).equals(r.p("otp_id")) && x.userId == u.id && !x.used);
            if (otp == null || !otp.code.equals(r.p("otp"))) return fail("Invalid verification code");
            otp.used = true;
            u.countryCode = otp.countryCode;
            u.mobile = otp.mobile;
            u.phoneVerified = true;
            return ok("Your mobile number has been changed");
        }
        String cc = cc(r), mobile = r.p("mobile");
        if (!validMobile(mobile)) return fail("Please enter a valid mobile number");
        User holder = r.s.holderOf(cc, mobile);
        if (holder != null && holder != u) return fail("This mobile number is already registered");
        Store.Otp otp = new Store.Otp();
        otp.id = r.s.otps.size() + 1;
        otp.userId = u.id;
        otp.countryCode = cc;
        otp.mobile = mobile;
        otp.code = r.s.sendCode(u.id, cc, mobile);
        r.s.otps.add(otp);
        return ok("A verification code has been sent to " + cc + mobile, "otp_id", "" + otp.id);
    }

    /** A number verified on the phone itself (Account Kit, SMS sign-in); refused when another user holds it. */
    static Object mobileVerify(Req r) {
        User u = who(r, "user_id");
        String cc = cc(r), mobile = r.p("mobile");
        // Otp_verification sends the whole number, country code first.
        if (!cc.isEmpty() && mobile.startsWith(cc)) mobile = mobile.substring(cc.length());
        if (u == null) return fail("Unknown user");
        User holder = r.s.holderOf(cc, mobile);
        if (holder != null && holder != u) return fail("This mobile number is already in use");
        if (!validMobile(mobile)) return fail("Please enter a valid mobile number");
        u.countryCode = cc;
        u.mobile = mobile;
        u.phoneVerified = "1".equals(r.p("mobile_verify_status"));
        return ok(u.phoneVerified ? "Your mobile number has been verified" : "Your mobile number is not verified");
    }

    // ---- profile ------------------------------------------------------------------------------

    static Object myProfile(Req r) {
        User u = who(r, "id");
        if (u == null) return fail("Unknown user");
        return ok("", "Ratings", u.rating, "user", o("id", "" + u.id, "type", u.type, "full_name", u.fullName(),
                "first_name", u.firstName, "middle_name", u.middleName, "last_name", u.lastName, "email", u.email,
                "country_code", u.countryCode, "mobile", u.mobile, "address", u.address, "suburb", u.suburb,
                "post_code", u.postCode, "timthumb_image", u.image, "profile_image", u.image));
    }

    /** Multipart part profile_image; answers at the top level, as Profile's ImageUpload reads it. */
    static Object profilePicture(Req r) {
        User u = who(r, "id");
        String path = u == null ? null : StubServer.keep(r, "users", "profile_image");
        if (path == null) return o("success", "0", "msg", u == null ? "Unknown user" : "Please choose an image");
        u.image = path;
        return o("success", "1", "msg", "Your profile picture has been updated", "profile_image", path);
    }

    static Object referralCode(Req r) {
        User u = who(r, "id");
        if (u == null) return reply("return", false, "Unknown user");
        if (u.referralCode == null) {
            String name = (u.firstName + "RIDER").replaceAll("[^A-Za-z]", "").toUpperCase();
            u.referralCode = name.substring(0, 4) + r.s.code(4);
        }
        return reply("return", true, "", "referral_code", u.referralCode,
                "referral_message", "Sign up with my code " + u.referralCode + " and get your first ride free.",
                "referral_description", "Share your code <b>" + u.referralCode + "</b> with friends: they get a free ride, and so do you when they take their first trip.");
    }

    // ---- payment ------------------------------------------------------------------------------

    static Object paymentMethods(Req r) {
        User u = who(r, "id", "user_id");
        if (u == null) return fail("Unknown user");
        long coupons = Rides.activeCoupons(r.s, u.id).size();
        return ok("", "default", u.payment == null ? "" : u.payment, "pramotion_count", "" + coupons, "cards", u.cards);
    }

    private static Object setPayment(Req r, User u, String method, boolean asAccount) {
        method = method.trim();
        if (!method.equals("cash") && !method.equals("credit_card")) return fail("Unknown payment method");
        if (method.equals("credit_card") && u.cards.isEmpty()) return fail("Please add a card first");
        u.payment = method;
        String msg = "Your payment method is now " + (method.equals("cash") ? "cash" : "your card");
        return asAccount ? account(r, u, msg) : ok(msg);
    }

    static Object changePaymentMethod(Req r) {
        User u = who(r, "user_id");
        return u == null ? fail("Unknown user") : setPayment(r, u, r.p("payment_method"), false);
    }

    /** users/add_payment_method/{user}/{cash|credit_card}/login */
    static Object addPaymentMethod(Req r) {
        User u = r.s.user(r.arg(0));
        return u == null ? fail("Unknown user") : setPayment(r, u, r.arg(1), true);
    }

    /** A customer id per user; the user has now chosen to pay by card. */
    static Object stripeCustomer(Req r) {
        User u = who(r, "user_id");
        if (u == null) return fail("Unknown user");
        if (u.customerId == null) u.customerId = "cus_" + r.s.token(14);
        u.wantsCard = true;
        return ok("", "customer_id", u.customerId);
    }

    static Object attachCard(Req r) {
        User u = Store.find(r.s.users, x -> x.customerId != null && x.customerId.equals(r.p("customer_id")));
        if (u == null) return fail("Unknown customer");
        String number = r.p("card_number").replaceAll("[\\s-]", "");
        if (!number.matches("\\d{12,19}") || !luhn(number)) return fail("Your card number is incorrect");
        int month = Store.num(r.p("exp_month")), year = Store.num(r.p("exp_year"));
        if (year >= 0 && year < 100) year += 2000;
        if (month < 1 || month > 12 || year < 0 || YearMonth.of(year, month).isBefore(YearMonth.now()))
            return fail("Your card has expired");
        if (!r.p("cvc").matches("\\d{3,4}")) return fail("Your card's security code is incorrect");
        String card = (number.startsWith("4") ? "Visa" : number.startsWith("5") ? "MasterCard" : "Card")
                + " ending " + number.substring(number.length() - 4);
        u.cards.add(card);
        u.payment = "credit_card";
        return ok("Your card has been added", "card", card);
    }

    private static boolean luhn(String n) {
        int sum = 0;
        for (int i = 0; i < n.length(); i++) {
            int d = n.charAt(n.length() - 1 - i) - '0';
            if (i % 2 == 1) d = d * 2 > 9 ? d * 2 - 9 : d * 2;
            sum += d;
        }
        return sum % 10 == 0;
    }

    /** The user goes on without a card; a ride request will ask for one (error_code payment_failed). */
    static Object skipPayment(Req r) {
        User u = who(r, "user_id");
        if (u == null) return fail("Unknown user");
        u.skippedPayment = true;
        return account(r, u, "You can add a card any time from Payment Method");
    }

    // ---- countries, help, vehicles --------------------------------------------------------------

    static Object countryCodes(Req r) {
        List<Object> list = new ArrayList<>();
        for (Store.Country c : r.s.countries)
            list.add(o("id", c.id, "name", c.name, "prefix_code", c.prefix, "flag_image", c.flag, "iso", c.iso));
        return ok("", "country_codes", list);
    }

    static Object addComplaint(Req r) {
        User u = who(r, "user_id");
        if (u == null) return reply("return", false, "Unknown user");
        if (r.p("description").isEmpty()) return reply("return", false, "Please enter your complaint");
        Store.Complaint c = new Store.Complaint();
        c.id = r.s.complaints.size() + 1;
        c.userId = u.id;
        c.type = r.p("type");
        c.description = r.p("description");
        c.created = Store.now();
        r.s.complaints.add(c);
        return reply("return", true, "Thank you, your complaint has been registered (no. " + c.id + ")", "id", "" + c.id);
    }

    static final String[] TAXI_FIELDS = {"taxi_variant_id", "registration_number", "expiry_of_registration",
            "year_of_manufacture", "car_registered_under_your_name", "number_of_doors", "car_registered_as",
            "is_this_car_under_comprehensive_insurance_policy", "safety_inspection", "enquiry_allowed", "insurance_expire_date"};

    /** taxies/add?user_id=: the vehicle's eleven fields and one document file (multipart). */
    static Object addTaxi(Req r) {
        User u = who(r, "user_id");
        if (u == null) return fail("Unknown user");
        if (r.p("registration_number").isEmpty()) return fail("Please enter the registration number");
        String doc = StubServer.keep(r, "documents", "document");
        if (doc == null) return fail("Please attach the vehicle document");
        Store.Vehicle v = new Store.Vehicle();
        v.id = r.s.vehicles.size() + 1;
        v.userId = u.id;
        v.document = doc;
        for (String f : TAXI_FIELDS) v.fields.put(f, r.p(f));
        r.s.vehicles.add(v);
        return ok("Your vehicle details have been saved", "taxi_id", "" + v.id, "document", doc, "fields", v.fields);
    }
}
