/*
 * Covers the payment screens a rider reaches after phone verification: Register_paymentmode, where
 * cash or card is chosen, and RegisterActivity_payment, where a card is entered or skipped. Each
 * test starts a screen with extras naming the user and the caller ("type"), clicks its buttons,
 * and checks the next started activity, the latest toast and the fields of the Store.User. The
 * "type" extra decides whether the card screen offers a skip: "frm_des" hides NextBtn, while the
 * screen started from Register_paymentmode labels it SKIP. The failure tests switch the backend
 * off or break a reply and expect the spinners to close with a retry toast.
 */
package com.brimetec.emafoo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.brimetec.emafoo.Activity.LoginActivity;
import com.brimetec.emafoo.Activity.RegisterActivity_payment;
import com.brimetec.emafoo.Activity.Register_paymentmode;
import com.brimetec.emafoo.Activity.Source_MapActivity;
import com.brimetec.emafoo.constant.SessionManager;
import com.brimetec.emafoo.constant.Util;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Year;
import java.util.Arrays;

import stubserver.Store;

/** After the phone is verified, pay by cash or by card, and add a card or skip it. */
public class PaymentSetupTest extends AppTest {
    /**
     * Robolectric's application context, used for every intent and session lookup in this class.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /** Cash (checked at start), as the verification screens start it. */
    @Test
    public void cashTakesTheRiderToTheMap() {
        // verifiedUser sets the first and last name that the cash path copies into the session,
        // checked below under session_USER_NAME.
        Store.User u = verifiedUser("cash11@example.com");
        Register_paymentmode p = start(Register_paymentmode.class, new Intent(app, Register_paymentmode.class)
                .putExtra("user_id", "" + u.id).putExtra("type", "frm_mobile_verify"));
        // Cash is checked by default, so no radio button is touched before Next.
        assertTrue(((RadioButton) p.findViewById(R.id.cashpayment)).isChecked());
        p.findViewById(R.id.btn_next1).performClick();
        assertEquals(Source_MapActivity.class.getName(), nextStarted(p).getComponent().getClassName());
        assertEquals("Your payment method is now cash", ShadowToast.getTextOfLatestToast());
        // u is read directly, so the request must have updated the same Store.User that addUser
        // returned.
        assertEquals("cash", u.payment);
        assertEquals("Ada Obi", SessionManager.getSession(Util.session_USER_NAME, app));
    }

    /** Card, then add a card; the mistake: a card number that fails its check digit. */
    @Test
    public void fromTheFareScreenTheCardCannotBeSkipped() {
        // Started from the fare screen ("frm_des"), the card screen offers no skip, so NextBtn
        // must be GONE.
        RegisterActivity_payment c = start(RegisterActivity_payment.class, new Intent(app, RegisterActivity_payment.class)
                .putExtra("user_id", "1").putExtra("type", "frm_des"));
        assertEquals(View.GONE, c.findViewById(R.id.NextBtn).getVisibility());
    }

    @Test
    public void cardIsChosenThenAdded() {
        Store.User u = verifiedUser("card12@example.com");
        Register_paymentmode p = start(Register_paymentmode.class, new Intent(app, Register_paymentmode.class)
                .putExtra("user_id", "" + u.id).putExtra("type", "frm_mobile_verify"));
        ((RadioButton) p.findViewById(R.id.cardpayment)).setChecked(true);
        // With card checked, Next opens the card screen instead of saving a method, passing the
        // user's customerId along.
        p.findViewById(R.id.btn_next1).performClick();
        Intent toCard = nextStarted(p);
        assertEquals(RegisterActivity_payment.class.getName(), toCard.getComponent().getClassName());
        assertEquals(u.customerId, toCard.getStringExtra("customerId"));
        // The payment type extra is matched exactly, including its trailing space.
        assertEquals("credit_card ", toCard.getStringExtra("paymenttype"));

        RegisterActivity_payment c = start(RegisterActivity_payment.class, toCard);
        assertEquals("SKIP", ((TextView) c.findViewById(R.id.NextBtn)).getText().toString());
        // Under the Luhn rule this number fails: from the right, the eight undoubled digits sum to
        // 15 and the eight doubled 4s give 64, total 79, not a multiple of 10; the valid number
        // below ends in 2 and totals 80.
        fillCard(c, "4242424242424241");
        c.findViewById(R.id.btn_next).performClick();
        assertEquals("Not a Valid card", ShadowToast.getTextOfLatestToast());
        fillCard(c, "4242424242424242");
        c.findViewById(R.id.btn_next).performClick();
        // A card added on this path sends the rider to login, not to the map.
        assertEquals(LoginActivity.class.getName(), nextStarted(c).getComponent().getClassName());
        // The stored card label keeps only the brand and the last four digits of the number that
        // passed.
        assertEquals(Arrays.asList("Visa ending 4242"), u.cards);
        assertEquals("credit_card", u.payment);
    }

    /** Skip, as LoginActivity starts it for an account that chose a card but added none (status 2). */
    @Test
    public void skipsTheCardAfterLogin() {
        Store.User u = verifiedUser("skip12@example.com");
        // wantsCard marks an account that chose card but holds none; it is set under the store
        // lock before the screen starts.
        synchronized (server.store) { u.wantsCard = true; }
        RegisterActivity_payment c = start(RegisterActivity_payment.class, new Intent(app, RegisterActivity_payment.class)
                .putExtra("user_id", "" + u.id).putExtra("type", "frm_login"));
        c.findViewById(R.id.NextBtn).performClick();
        // Skip asks for confirmation first; only the positive button carries the skip through.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure you want to Skip the payment?", shadowOf(d).getMessage().toString());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(Source_MapActivity.class.getName(), nextStarted(c).getComponent().getClassName());
        assertEquals("You can add a card any time from Payment Method", ShadowToast.getTextOfLatestToast());
        // Once the skip is recorded, status() must read "4".
        assertEquals("4", u.status());
        // The skip also stores the rider's id in the session, although this intent passed it only
        // as an extra.
        assertEquals("" + u.id, SessionManager.getSession(Util.session_USERID, app));
    }

    /** When the backend can't be reached, the spinner closes and the rider is told, for cash and for card. */
    @Test
    public void methodRequestThatFailsClosesTheSpinner() {
        Store.User u = verifiedUser("down11@example.com");
        Register_paymentmode p = start(Register_paymentmode.class, new Intent(app, Register_paymentmode.class)
                .putExtra("user_id", "" + u.id).putExtra("type", "frm_mobile_verify"));
        // The backend goes down only after the screen is up, so the failure hits the Next request.
        backendDown();
        p.findViewById(R.id.btn_next1).performClick();
        // The spinner is captured right after the click, before it can close.
        Dialog spinner = ShadowDialog.getLatestDialog();
        waitUntil(() -> !spinner.isShowing());
        assertEquals("Sorry... Please try again.", ShadowToast.getTextOfLatestToast());
        ((RadioButton) p.findViewById(R.id.cardpayment)).setChecked(true);
        p.findViewById(R.id.btn_next1).performClick();
        // The same dialog object shows again for the card choice, so the screen reuses one spinner
        // across requests.
        assertTrue(spinner.isShowing());
        waitUntil(() -> !spinner.isShowing());
        // After both failures the screen must still be open.
        assertFalse(p.isFinishing());
    }

    /** A broken add-card reply, then no backend for adding or skipping: each closes its spinner and tells the rider. */
    @Test
    public void cardRequestThatFailsClosesTheSpinner() {
        RegisterActivity_payment c = start(RegisterActivity_payment.class, new Intent(app, RegisterActivity_payment.class)
                .putExtra("user_id", "1").putExtra("type", "frm_login"));
        // The first attempt gets an unreadable attach_card reply rather than no backend at all.
        server.brokenReplies.put("users/attach_card", "{}");
        fillCard(c, "4242424242424242");
        c.findViewById(R.id.btn_next).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        waitUntil(() -> "Sorry... Please try again.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(progress.isShowing());

        backendDown();
        // Every attempt waits for the same toast text, so toasts are reset first; without this the
        // wait would pass at once on the previous attempt's toast.
        ShadowToast.reset();
        c.findViewById(R.id.btn_next).performClick();
        Dialog progress2 = ShadowDialog.getLatestDialog();
        waitUntil(() -> "Sorry... Please try again.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(progress2.isShowing());

        ShadowToast.reset();
        c.findViewById(R.id.NextBtn).performClick();
        // Confirming the skip dialog sends the skip request, which now fails.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Dialog spinner = ShadowDialog.getLatestDialog();
        waitUntil(() -> "Sorry... Please try again.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(spinner.isShowing());
        assertFalse(c.isFinishing());
    }

    /**
     * An account that has passed the steps before payment: name set and phone marked verified.
     */
    private static Store.User verifiedUser(String email) {
        Store.User u = addUser(email);
        u.firstName = "Ada";
        u.lastName = "Obi";
        u.phoneVerified = true;
        return u;
    }

    /**
     * The card expires three years after the current year, with month, year and CVV fixed, so only
     * the number decides whether it is accepted.
     */
    private static void fillCard(RegisterActivity_payment c, String number) {
        ((EditText) c.findViewById(R.id._mCardNumber)).setText(number);
        ((EditText) c.findViewById(R.id._mMM)).setText("12");
        ((EditText) c.findViewById(R.id._mYYYY)).setText("" + (Year.now().getValue() + 3));
        ((EditText) c.findViewById(R.id._mCvv)).setText("123");
    }
}
