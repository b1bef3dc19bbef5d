/*
 * Walks the phone verification screens: the texted four-digit code in
 * RegisterActivity_verifymobile, Account Kit in Register_facebookotp, the six-digit SMS sign-in in
 * Otp_verification, and a number change from Profile through ChangeMob_num_Forgot_pwd. Before each
 * test the Account Kit phone number is cleared and instant verification turned off, so a number is
 * verified automatically only where a test sets one. Codes are read back from the server with
 * lastCode or from the FirebaseAuth log with lastSmsCode, and wrong derives a failing code from
 * them. Most paths end in a "Congratulations!" dialog whose OK starts Register_paymentmode, and
 * pressOk checks that dialog and returns the started intent.
 */
package com.brimetec.emafoo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.brimetec.emafoo.Activity.ChangeMob_num_Forgot_pwd;
import com.brimetec.emafoo.Activity.Profile;
import com.brimetec.emafoo.Activity.RegisterActivity_verifymobile;
import com.brimetec.emafoo.Activity.Register_facebookotp;
import com.brimetec.emafoo.Activity.Register_paymentmode;
import com.brimetec.emafoo.constant.SessionManager;
import com.brimetec.emafoo.constant.Util;
import com.facebook.accountkit.AccountKit;
import com.facebook.accountkit.PhoneNumber;
import com.facebook.accountkit.ui.AccountKitActivity;
import com.google.firebase.auth.PhoneAuthProvider;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubserver.Store;

/** A phone number verified by a texted code, by Account Kit, by an SMS sign-in, changed from Profile. */
public class PhoneVerifyTest extends AppTest {

    /**
     * Runs before every test, so a phone number or instant verification left by an earlier test
     * cannot verify a number silently.
     */
    @Before
    public void noAccountKitPhone() {
        AccountKit.setTestPhoneNumber(null);
        PhoneAuthProvider.setInstantVerification(false);
    }

    /** As RegisterActivity starts it after sign-up; the mistake: terms not accepted. */
    @Test
    public void addsNumberResendsCodeAndActivatesIt() {
        // newUser also saves the user id in the session; this screen is started with only a "type"
        // extra, yet its code is later read for u.
        Store.User u = newUser("verify6@example.com");
        RegisterActivity_verifymobile v = start(RegisterActivity_verifymobile.class,
                new Intent(RuntimeEnvironment.getApplication(), RegisterActivity_verifymobile.class).putExtra("type", "mobile_number"));
        v.findViewById(R.id.register_txt_countrycode).performClick();
        // The country picker is started for a result; receiveResult below returns Botswana's
        // dialling code as if the rider had picked it.
        ShadowActivity.IntentForResult picker = shadowOf(v).getNextStartedActivityForResult();
        // The picker launch is also queued as a plain started activity; taking it here keeps it
        // out of later next-screen checks.
        shadowOf(v).getNextStartedActivity();
        shadowOf(v).receiveResult(picker.intent, Util.GET_COUNTRYCODE,
                new Intent().putExtra("name", "Botswana").putExtra("id", "+267").putExtra("flag", "img/flags/bw.png"));
        ((EditText) v.findViewById(R.id.register_txt_mobile)).setText("71230456");
        // The number is filled but the terms box is not, so only the terms rule can reject this
        // first tap.
        v.findViewById(R.id.mSubmit_mob_number).performClick();
        assertEquals("Please accept terms and conditions", ShadowToast.getTextOfLatestToast());

        ((CheckBox) v.findViewById(R.id.terms_checkbox)).setChecked(true);
        v.findViewById(R.id.mSubmit_mob_number).performClick();
        // The toast joins "+267" and the typed number with nothing between; the screen text
        // checked next shows the number alone.
        waitForToast("A verification code has been sent to +26771230456");
        assertTrue(visibleTexts(v.getWindow().getDecorView()).contains("sent to 71230456"));
        v.findViewById(R.id.resendLay).performClick();
        waitForToast("A new verification code has been sent to +26771230456");
        // Read after the resend, so the code is the newest one sent.
        String code = server.lastCode("" + u.id);

        // wrong changes only the first digit, so the code is still four digits long.
        typeCode(v, wrong(code));
        waitForToast("Invalid verification code");
        typeCode(v, code);
        Intent next = pressOk(v, "Your mobile number has been verified");
        assertEquals(Register_paymentmode.class.getName(), next.getComponent().getClassName());
        assertEquals("" + u.id, next.getStringExtra("user_id"));
        assertEquals("frm_mobile_verify", next.getStringExtra("type"));
        assertTrue(u.phoneVerified);
    }

    /** As LoginActivity starts it for a status-1 account; the mistake: no number verified (cancelled). */
    @Test
    public void verifiesThePhoneWithAccountKit() {
        Store.User u = newUser("kit7@example.com");
        Register_facebookotp f = start(Register_facebookotp.class, new Intent(RuntimeEnvironment.getApplication(), Register_facebookotp.class)
                .putExtra("user_id", "" + u.id).putExtra("type", "").putExtra("from", "1").putExtra("flag", ""));
        // Account Kit runs when the screen starts; with no test phone number set it returns none,
        // which the screen reports as a wrong OTP.
        runAccountKit(f);
        assertEquals("Wrong OTP entered", ShadowToast.getTextOfLatestToast());
        TextView button = f.findViewById(R.id.btn_continue);
        // After the failed run the button reads VERIFY, and tapping it starts Account Kit again,
        // now with a number.
        assertEquals("VERIFY", button.getText().toString());

        // The country code is given without a plus; the stored user must end up with "+267".
        AccountKit.setTestPhoneNumber(new PhoneNumber("267", "71230555"));
        button.performClick();
        runAccountKit(f);
        Intent next = pressOk(f, "Your mobile number has been verified");
        assertEquals(Register_paymentmode.class.getName(), next.getComponent().getClassName());
        assertEquals("" + u.id, next.getStringExtra("user_id"));
        // The three fields are compared as one string, so a failure shows all of them together.
        assertEquals("+267 71230555 true", u.countryCode + " " + u.mobile + " " + u.phoneVerified);
    }

    /** Change the number: ChangeMob_num_Forgot_pwd hands the new number to the SMS sign-in; the mistake: a wrong code. */
    @Test
    public void changesNumberAndVerifiesItWithTheSmsCode() {
        Store.User u = newUser("sms8@example.com");
        RegisterActivity_verifymobile v = start(RegisterActivity_verifymobile.class,
                new Intent(RuntimeEnvironment.getApplication(), RegisterActivity_verifymobile.class).putExtra("type", "mobile_number"));
        // The change-number link starts ChangeMob_num_Forgot_pwd, which is then run from that
        // started intent.
        v.findViewById(R.id.changeMobile_number).performClick();
        ChangeMob_num_Forgot_pwd c = start(ChangeMob_num_Forgot_pwd.class, nextStarted(v));
        assertTrue(visibleTexts(c.getWindow().getDecorView()).contains("Change Mobile Number"));
        c.findViewById(R.id.country_code).performClick();
        // Only the dialling code comes back from the picker here, with no name or flag.
        shadowOf(c).receiveResult(shadowOf(c).getNextStartedActivity(), Util.GET_COUNTRYCODE, new Intent().putExtra("id", "+267"));
        ((EditText) c.findViewById(R.id.mNumber)).setText("71230789");
        // Submit hands the number on to Otp_verification, whose label must join "+267" and the
        // number.
        c.findViewById(R.id.Submit).performClick();
        Otp_verification o = start(Otp_verification.class, nextStarted(c));
        assertEquals("+26771230789", ((TextView) o.findViewById(R.id.tv_otp_number)).getText().toString());
        // This code is six digits and is read from the FirebaseAuth log, not from server.lastCode.
        String code = lastSmsCode();

        EditText otp = o.findViewById(R.id.otp_view);
        otp.setText(wrong(code));
        o.findViewById(R.id.btn_verify).performClick();
        // The toast is checked with no wait, so the wrong code is rejected within the click.
        assertEquals("Invalid code entered...", ShadowToast.getTextOfLatestToast());
        otp.setText(code);
        o.findViewById(R.id.btn_verify).performClick();
        Intent next = pressOk(o, "Your mobile number has been verified");
        assertEquals(Register_paymentmode.class.getName(), next.getComponent().getClassName());
        assertEquals("frm_mobile_verify", next.getStringExtra("type"));
        assertEquals("+267 71230789 true", u.countryCode + " " + u.mobile + " " + u.phoneVerified);
    }

    /** Account Kit when Continue is pressed before the number is verified: it runs again. */
    @Test
    public void continueBeforeVerifyingRunsAccountKitAgain() {
        Store.User u = newUser("kit7again@example.com");
        Register_facebookotp f = start(Register_facebookotp.class, new Intent(RuntimeEnvironment.getApplication(), Register_facebookotp.class)
                .putExtra("user_id", "" + u.id).putExtra("type", "").putExtra("from", "1").putExtra("flag", ""));
        // Starting the screen launches Account Kit; both records of that launch are dropped
        // unanswered, as if the rider left it without verifying.
        shadowOf(f).getNextStartedActivity();
        shadowOf(f).getNextStartedActivityForResult();
        f.findViewById(R.id.btn_continue).performClick();
        // The number is set after the click but before runAccountKit builds the Account Kit
        // screen.
        AccountKit.setTestPhoneNumber(new PhoneNumber("267", "71230666"));
        runAccountKit(f);
        pressOk(f, "Your mobile number has been verified");
        assertTrue(u.phoneVerified);
    }

    /** The SMS sign-in when the phone verifies the number by itself, on a resend or at once. */
    @Test
    public void signsInWhenThePhoneVerifiesTheNumber() {
        Store.User u = newUser("resend8@example.com");
        // This intent sets "from" to "1"; smsSignInTellsWhatWentWrong leaves it out.
        Otp_verification o = start(Otp_verification.class, otp(u, "71230791").putExtra("from", "1"));
        // Instant verification is turned on only after the screen started, so the first send goes
        // out normally and only the resend verifies by itself.
        PhoneAuthProvider.setInstantVerification(true);
        o.findViewById(R.id.otp_resend).performClick();
        assertEquals(Register_paymentmode.class.getName(), pressOk(o, "Your mobile number has been verified").getComponent().getClassName());
        assertTrue(u.phoneVerified);

        Store.User w = newUser("instant8@example.com");
        // Here instant verification is already on at start, so the number verifies with nothing
        // typed.
        Otp_verification i = start(Otp_verification.class, otp(w, "71230792").putExtra("from", "1"));
        assertEquals(Register_paymentmode.class.getName(), pressOk(i, "Your mobile number has been verified").getComponent().getClassName());
        assertTrue(w.phoneVerified);
    }

    /** The SMS sign-in's mistakes: a number the SMS sign-in refuses, a broken reply, a screen started without "from". */
    @Test
    public void smsSignInTellsWhatWentWrong() {
        Store.User u = newUser("sms8wrong@example.com");
        // A three-digit number fails the sign-in's format check, so no code is sent and Verify has
        // nothing to check against.
        Otp_verification o = start(Otp_verification.class, otp(u, "123"));
        waitForToast("The format of the phone number provided is incorrect: +267123");
        ((EditText) o.findViewById(R.id.otp_view)).setText("123456");
        o.findViewById(R.id.btn_verify).performClick();
        assertEquals("No code has been sent yet, please tap Resend code", ShadowToast.getTextOfLatestToast());

        // Same user again, now with a number the sign-in accepts, still without "from".
        Otp_verification ok = start(Otp_verification.class, otp(u, "71230793"));
        ((EditText) ok.findViewById(R.id.otp_view)).setText(lastSmsCode());
        // users/mobile_verify now answers with text that is not JSON, so the correct code still
        // ends in the retry toast.
        server.brokenReplies.put("users/mobile_verify", "oops");
        ok.findViewById(R.id.btn_verify).performClick();
        waitForToast("Sorry... Please try again.");
        // Once the broken reply is cleared, the same code typed earlier is verified on the second
        // tap.
        server.brokenReplies.clear();
        ok.findViewById(R.id.btn_verify).performClick();
        assertEquals(Register_paymentmode.class.getName(), pressOk(ok, "Your mobile number has been verified").getComponent().getClassName());
        assertTrue(u.phoneVerified);
    }

    /** As Profile starts it; the mistake: a placeholder-like number. */
    @Test
    public void changesTheNumberFromProfile() {
        Store.User u = newUser("profile21@example.com");
        synchronized (server.store) {
            // The number is set under the store lock before Profile starts, so the screen can load
            // it.
            u.countryCode = "+234";
            u.mobile = "8039871234";
            u.phoneVerified = true;
        }
        Profile profile = start(Profile.class, new Intent(RuntimeEnvironment.getApplication(), Profile.class));
        // Profile shows the number only after loading it, so the test polls until the country code
        // joined to the number appears.
        waitUntil(() -> ((TextView) profile.findViewById(R.id.mob_number)).getText().toString().equals("+2348039871234"));
        profile.findViewById(R.id.edit_mob_number).performClick();
        ChangeMob_num_Forgot_pwd c = start(ChangeMob_num_Forgot_pwd.class, nextStarted(profile));
        EditText number = c.findViewById(R.id.mNumber);
        // This number must be refused with the check-number toast; the one typed after it is
        // accepted.
        number.setText("8030000009");
        c.findViewById(R.id.Submit).performClick();
        assertEquals("Please check your mobile number", ShadowToast.getTextOfLatestToast());

        number.setText("8039874321");
        c.findViewById(R.id.Submit).performClick();
        // The verify screen's intent is looked up by class name rather than taken from c.
        Intent toVerify = next(RegisterActivity_verifymobile.class.getName());
        assertEquals("profile_change_mob_num", toVerify.getStringExtra("type"));
        RegisterActivity_verifymobile v = start(RegisterActivity_verifymobile.class, toVerify);
        // The four-digit code for u already exists on the server, so it is typed straight away
        // with no send step.
        typeCode(v, server.lastCode("" + u.id));
        // This path returns to Profile with a toast instead of the "Congratulations!" dialog.
        assertEquals(Profile.class.getName(), nextStarted(v).getComponent().getClassName());
        assertEquals("Your mobile number has been changed", ShadowToast.getTextOfLatestToast());
        assertEquals("+234 8039874321 true", u.countryCode + " " + u.mobile + " " + u.phoneVerified);
    }

    /** A new account that still has to verify its phone, signed in on this device. */
    private static Store.User newUser(String email) {
        // Besides the name and password, the user id is saved in the session, because some screens
        // here are started with no user_id extra.
        Store.User u = addUser(email);
        u.password = "secret123";
        u.firstName = "Ada";
        u.lastName = "Obi";
        SessionManager.saveSession(Util.session_USERID, "" + u.id, RuntimeEnvironment.getApplication());
        return u;
    }

    /** Otp_verification's intent for this user and a Botswana number (no "from"). */
    private static Intent otp(Store.User u, String phone) {
        return new Intent(RuntimeEnvironment.getApplication(), Otp_verification.class)
                .putExtra("user_id", "" + u.id).putExtra("code", "+267").putExtra("phone", phone);
    }

    /** The code in the last SMS the stand-in of the SMS sign-in "sent". */
    private static String lastSmsCode() {
        // Waits until FirebaseAuth has logged at least once, then uses the newest entry.
        waitUntil(() -> !ShadowLog.getLogsForTag("FirebaseAuth").isEmpty());
        List<ShadowLog.LogItem> sms = ShadowLog.getLogsForTag("FirebaseAuth");
        // The regex keeps the six captured digits; if a message does not match, replaceAll returns
        // it unchanged and that text is typed as the code.
        return sms.get(sms.size() - 1).msg.replaceAll(".*: (\\d{6}) is your verification code.*", "$1");
    }

    private static void typeCode(Activity v, String code) {
        // One digit per box, so code must have at least four characters or substring throws.
        int[] boxes = {R.id.Edit1, R.id.Edit2, R.id.Edit3, R.id.Edit4};
        for (int i = 0; i < 4; i++) ((EditText) v.findViewById(boxes[i])).setText(code.substring(i, i + 1));
        // btn_next submits the four boxes; the result depends on the path the screen was started
        // for.
        v.findViewById(R.id.btn_next).performClick();
    }

    private static String wrong(String code) {
        // Raises the first digit by one and wraps 9 to 0, so "9514" becomes "0514"; the int is
        // joined to the String as text, so the result keeps the code's length.
        return (code.charAt(0) - '0' + 1) % 10 + code.substring(1);
    }

    private static void waitForToast(String text) {
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Account Kit's screen answers at once; its result goes back to the caller. */
    private static void runAccountKit(Activity caller) {
        // Takes the pending Account Kit request from the caller; the next line discards the plain
        // started record of the same launch.
        ShadowActivity.IntentForResult request = shadowOf(caller).getNextStartedActivityForResult();
        shadowOf(caller).getNextStartedActivity();
        // Builds the Account Kit screen from the request's intent and runs it through setup; its
        // result code and data are then read from its shadow.
        Activity kit = Robolectric.buildActivity(AccountKitActivity.class, request.intent).setup().get();
        // Delivers that result to the caller as if Account Kit had just closed.
        shadowOf(caller).receiveResult(request.intent, shadowOf(kit).getResultCode(), shadowOf(kit).getResultIntent());
    }

    /** Waits for the "Congratulations!" dialog with this message, presses OK, returns the screen it starts. */
    private static Intent pressOk(Activity a, String message) {
        // The dialog must be both present and showing, so an earlier dismissed dialog is not taken
        // for this one.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Title and message are checked together, joined by one space.
        assertEquals("Congratulations! " + message, shadowOf(d).getTitle() + " " + shadowOf(d).getMessage());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The OK handler is what starts the next screen, and nextStarted hands back its intent.
        return nextStarted(a);
    }
}
