/*
 * Drives the payment, promotions, offers, coupon-popup and free-ride screens under Robolectric
 * against the stub server's store, using helpers inherited from AppTest. Each test first seeds a
 * signed-in user through signedIn, which writes that user's coupon holdings into the store and the
 * user id into the session. It then starts a screen, waits for its asynchronous load and checks
 * what the screen changed: views, toasts, dialogs, the intents it started, and the store or static
 * Util fields. Edits to the store are made while holding its lock.
 */
package com.brimetec.emafoo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.brimetec.emafoo.Activity.Coupon_Notification;
import com.brimetec.emafoo.Activity.Free_Rides;
import com.brimetec.emafoo.Activity.OffersList;
import com.brimetec.emafoo.Activity.Payment_change;
import com.brimetec.emafoo.Activity.Promotions;
import com.brimetec.emafoo.Activity.Source_MapActivity;
import com.brimetec.emafoo.Adapter.PromotionAdapter;
import com.brimetec.emafoo.constant.SessionManager;
import com.brimetec.emafoo.constant.Util;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;

import stubserver.Store;

/** Payment method and promo code, promotions, offers, the coupon popup, free rides. */
public class PromotionsTest extends AppTest {

    /** A signed-in user that exists on the server, holding the given coupon codes. */
    private static Store.User signedIn(String email, String firstName, String... coupons) {
        // The user starts with cash payment and a verified phone. A test that needs another
        // payment method changes it afterwards, as the payment test does.
        Store.User u = addUser(email);
        u.firstName = firstName;
        u.payment = "cash";
        u.phoneVerified = true;
        // The store is edited only while holding its monitor, the same lock the tests take before
        // changing it anywhere else.
        synchronized (server.store) {
            for (String code : coupons) {
                Store.UserCoupon uc = new Store.UserCoupon();
                // Ids follow the list length, counting every user's holdings, so with two holdings
                // already stored the new one gets id 3.
                uc.id = server.store.userCoupons.size() + 1;
                uc.userId = u.id;
                // Each code must already be one of the store's coupons; otherwise get() throws
                // NoSuchElementException and the test fails before any screen starts.
                uc.coupon = server.store.coupons.stream().filter(c -> c.code.equals(code)).findFirst().get();
                // A new holding starts with every ride the coupon offers.
                uc.ridesLeft = uc.coupon.rides;
                server.store.userCoupons.add(uc);
            }
        }
        // Storing the id under the user-id session key is what makes the screens load this user's
        // data.
        SessionManager.saveSession(Util.session_USERID, "" + u.id, RuntimeEnvironment.getApplication());
        return u;
    }

    /** The two running offers as their rows read (the HTML description keeps its paragraph break). */
    private static final String TWO_OFFERS = "Welcome offer | 50% off your first 2 rides\n\n | Rides Left : 2 | 2099-12-31 | "
            + "Ten percent off | 10% off your next 5 rides\n\n | Rides Left : 5 | 2099-12-31 | ";

    /**
     * An expired code is refused with an inline message, a valid one raises the applied count, and
     * choosing cash saves that choice on the server and in the session.
     */
    @Test
    public void paymentChange_refusesExpiredCode_appliesCode_switchesToCash() {
        Store.User u = signedIn("pay22@example.com", "Ngozi");
        // A stored card with card payment selected makes the screen tick the card option once it
        // has loaded, and the wait below depends on that.
        synchronized (server.store) {
            u.cards.add("Visa ending 4242");
            u.payment = "credit_card";
        }
        Payment_change screen = start(Payment_change.class,
                new Intent(RuntimeEnvironment.getApplication(), Payment_change.class).putExtra("user_id", "" + u.id));
        waitUntil(() -> ((RadioButton) screen.findViewById(R.id.cardpayment)).isChecked());

        screen.findViewById(R.id.promotion).performClick();
        ((TextView) screen.findViewById(R.id.mEdtText)).setText("OLDPROMO");
        screen.findViewById(R.id.apply_btn).performClick();
        waitUntil(() -> screen.findViewById(R.id.error_msg).getVisibility() == View.VISIBLE);
        assertEquals("This promo code has expired", text(screen, R.id.error_msg));
        // A refused code adds nothing, so the applied count stays at zero.
        assertEquals("0", text(screen, R.id.count));

        screen.findViewById(R.id.promotion).performClick();
        ((TextView) screen.findViewById(R.id.mEdtText)).setText(" ride10 ");
        screen.findViewById(R.id.apply_btn).performClick();
        waitUntil(() -> text(screen, R.id.count).equals("1"));
        assertEquals("Promo code applied: Ten percent off", ShadowToast.getTextOfLatestToast());

        screen.findViewById(R.id.cashpayment).performClick();
        screen.findViewById(R.id.btn_next1).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog done = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Your payment method is now cash", ((TextView) done.findViewById(android.R.id.message)).getText().toString());
        // The negative button of the confirmation dialog is the one that leads on to the home map.
        done.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(Source_MapActivity.class.getName(), nextStarted(screen).getComponent().getClassName());
        // Both the server's user record and the local session must now read cash.
        assertEquals("cash", u.payment);
        assertEquals("cash", SessionManager.getSession(Util.session_PAYMENT_TYPE, screen));
    }

    @Test
    public void promotions_listsActiveCoupons_refusesUnknownCode_appliesChosenCoupon() {
        // The user holds one coupon, so the list starts with a single row.
        signedIn("promo23@example.com", "Femi", "WELCOME50");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Promotions.class)
                .putExtra("taxi_type_id", "1").putExtra("city_id", "1").putExtra("payment_type", "cash");
        Promotions screen = start(Promotions.class, intent);
        ListView list = screen.findViewById(R.id.promotionlist);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);

        // The code box is reopened before each attempt, and the unknown code is refused with a
        // toast only.
        screen.findViewById(R.id.show_coupon_layout).performClick();
        ((TextView) screen.findViewById(R.id.mEdtTxt)).setText("NOSUCHCODE");
        screen.findViewById(R.id.apply_btn).performClick();
        waitUntil(() -> "Invalid promo code".equals(ShadowToast.getTextOfLatestToast()));

        screen.findViewById(R.id.show_coupon_layout).performClick();
        ((TextView) screen.findViewById(R.id.mEdtTxt)).setText("RIDE10");
        screen.findViewById(R.id.apply_btn).performClick();
        // The test waits for both the adapter count and the laid-out rows, since visibleTexts
        // reads the rows on screen.
        waitUntil(() -> list.getAdapter().getCount() == 2 && list.getChildCount() == 2);
        assertEquals("Promo code applied: Ten percent off", ShadowToast.getTextOfLatestToast());
        assertEquals(TWO_OFFERS, visibleTexts(list));

        // Ticking the second row's radio button picks the coupon just applied. Next then publishes
        // it through static Util fields and closes the screen.
        list.getChildAt(1).findViewById(R.id.radio_button).performClick();
        screen.findViewById(R.id.NextBtn).performClick();
        assertTrue(Util.coupon_apply_status);
        assertEquals("RIDE10", Util.Coupon_name);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void promotions_applyWithoutTappingARow_appliesTheFirstCoupon() {
        Store.User u = signedIn("first23@example.com", "Kemi", "WELCOME50");
        // A stale coupon name is set first, so the assertions prove that Next overwrites it from
        // the first row.
        Util.Coupon_name = "OLDPROMO";
        Promotions screen = start(Promotions.class, new Intent(RuntimeEnvironment.getApplication(), Promotions.class)
                .putExtra("taxi_type_id", "1").putExtra("city_id", "1").putExtra("payment_type", "cash"));
        ListView list = screen.findViewById(R.id.promotionlist);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        screen.findViewById(R.id.NextBtn).performClick();
        // The id handed on is the store id of the user's coupon holding, as a string.
        assertEquals("" + server.store.userCoupons.stream().filter(c -> c.userId == u.id).findFirst().get().id, Util.mCoupon_id);
        assertEquals("WELCOME50", Util.Coupon_name);
    }

    @Test
    public void promotions_listThatFailsHidesApplyAndSays() {
        signedIn("down23@example.com", "Sade", "WELCOME50");
        // The backend goes down before the screen starts, so the very first list load fails.
        backendDown();
        Promotions screen = start(Promotions.class, new Intent(RuntimeEnvironment.getApplication(), Promotions.class)
                .putExtra("taxi_type_id", "1").putExtra("city_id", "1").putExtra("payment_type", "cash"));
        waitUntil(() -> "Sorry... Please try again.".equals(ShadowToast.getTextOfLatestToast()));
        // With no coupons loaded there is nothing to apply, and Next is hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.NextBtn).getVisibility());
    }

    /** The coupon adapter: one row per coupon, each showing its own selected flag when rows are reused. */
    @Test
    public void promotionAdapter_rowsFollowTheCouponsAndTheirSelection() {
        // Two coupons whose selected flags are "0" and "1", each named after its flag.
        ArrayList<HashMap<String, String>> coupons = new ArrayList<>();
        for (String selected : new String[] {"0", "1"}) {
            HashMap<String, String> m = new HashMap<>();
            m.put("name", "Coupon " + selected);
            // The expiry is the literal string "null", which the adapter must render without
            // failing.
            m.put("exp_date", "null");
            m.put("selected", selected);
            coupons.add(m);
        }
        PromotionAdapter adapter = new PromotionAdapter(RuntimeEnvironment.getApplication(), coupons);
        assertEquals(2, adapter.getCount());
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        // Row 1 is built fresh, with no view to reuse.
        View row = adapter.getView(1, null, parent);
        assertTrue(((RadioButton) row.findViewById(R.id.radio_button)).isChecked());
        // Reusing row 1's checked view for row 0 must clear the checked state it carried over.
        assertFalse(((RadioButton) adapter.getView(0, row, parent).findViewById(R.id.radio_button)).isChecked());
    }

    @Test
    public void offersList_showsRunningOffersNotYetApplied() {
        // The user holds no coupons, yet both running offers are listed with their full ride
        // counts.
        signedIn("offers24@example.com", "Tobi");
        OffersList screen = start(OffersList.class,
                new Intent(RuntimeEnvironment.getApplication(), OffersList.class).putExtra("type", "change_payment"));
        ListView list = screen.findViewById(R.id.promotionlist);
        // The test waits for two laid-out rows, since visibleTexts reads what is on screen.
        waitUntil(() -> list.getChildCount() == 2);
        assertEquals(TWO_OFFERS, visibleTexts(list));
    }

    @Test
    public void couponPopup_showsMessageAndImageFromServer() {
        // The popup opens with the extras a coupon push carries: a message containing HTML markup
        // and a relative image path.
        Intent push = new Intent(RuntimeEnvironment.getApplication(), Coupon_Notification.class)
                .putExtra("msg", "<b>RIDE10</b>: 10% off your next 5 rides")
                .putExtra("img", "img/cars/101.png?zc=1&w=200&h=200");
        Coupon_Notification popup = start(Coupon_Notification.class, push);
        // The bold tags are rendered as formatting, so the text reads without them.
        assertEquals("RIDE10: 10% off your next 5 rides", text(popup, R.id.text_notification));
        // The progress bar is hidden once the image load has ended.
        waitUntil(() -> popup.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        // The width proves that a bitmap was decoded from the image the stub server returned,
        // which is 64 pixels wide.
        assertEquals(64, ((BitmapDrawable) ((ImageView) popup.findViewById(R.id.mImage)).getDrawable()).getBitmap().getWidth());
        popup.findViewById(R.id.mCancel).performClick();
        assertTrue(popup.isFinishing());
    }

    @Test
    public void freeRides_showsAndSharesReferralCode() {
        // The code is read from the screen only after the server has sent it.
        Store.User u = signedIn("free26@example.com", "Zainab");
        Free_Rides screen = start(Free_Rides.class, new Intent(RuntimeEnvironment.getApplication(), Free_Rides.class));
        waitUntil(() -> text(screen, R.id.promocode).length() > 0);
        String code = text(screen, R.id.promocode);
        // The pattern expects the first four letters of the first name in capitals, followed by
        // four digits.
        assertTrue(code, code.matches("ZAIN\\d{4}"));
        assertEquals(u.referralCode, code);
        assertTrue(text(screen, R.id.message).contains("Share your code " + code + " with friends"));

        screen.findViewById(R.id.share_promo_code).performClick();
        // Sharing goes through a chooser that wraps the send intent, and the code travels in that
        // intent's text.
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Sign up with my code " + code + " and get your first ride free.", share.getStringExtra(Intent.EXTRA_TEXT));
        // Sharing leaves the screen open.
        assertFalse(screen.isFinishing());
    }
}
