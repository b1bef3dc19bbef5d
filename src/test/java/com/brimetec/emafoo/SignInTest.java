/*
 * Drives LoginActivity under Robolectric against the stub server's Store and checks where each
 * sign-in path leads. Email sign-in is routed by whether the account's phone is verified and
 * whether the account is active. Google and Facebook sign-in use test accounts set on the SDK
 * classes, and every test starts with none of those set. The forgotten-password path runs through
 * ChangeMob_num_Forgot_pwd. Outcomes are read from the next started intent, the latest toast or
 * dialog, and the Store records the server changes.
 */
package com.brimetec.emafoo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.brimetec.emafoo.Activity.ChangeMob_num_Forgot_pwd;
import com.brimetec.emafoo.Activity.LoginActivity;
import com.brimetec.emafoo.Activity.Register_facebookotp;
import com.brimetec.emafoo.Activity.Source_MapActivity;
import com.brimetec.emafoo.constant.SessionManager;
import com.brimetec.emafoo.constant.Util;
import com.facebook.AccessToken;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

/** Sign in with email, Google or Facebook, and reset a forgotten password, from LoginActivity. */
public class SignInTest extends AppTest {

    @Before
    public void noAccountsOnPhone() {
        // With no test accounts, the Google and Facebook flows end without an account, which the
        // two cancel tests rely on.
        GoogleSignInAccount.setTestAccount(null, null, null);
        AccessToken.setTestAccount(null, null, null, null);
    }

    /**
     * Builds a Store user who can sign in with pass1234.
     */
    private Store.User user(String email, boolean phoneVerified) {
        Store.User u = addUser(email);
        u.password = "pass1234";
        u.firstName = "Test";
        u.countryCode = "+234";
        // The mobile number is derived from the id so it is unique per user; for example, id 5
        // gives "80" + 10000005 = "8010000005".
        u.mobile = "80" + (10000000 + u.id);
        u.phoneVerified = phoneVerified;
        u.payment = "cash";
        return u;
    }

    private static LoginActivity login() {
        return start(LoginActivity.class, new Intent());
    }

    private static LoginActivity signIn(String email, String password) {
        LoginActivity login = login();
        ((EditText) login.findViewById(R.id.EmailEdt_Txt)).setText(email);
        ((EditText) login.findViewById(R.id.PwdEdt_Txt)).setText(password);
        // The click submits the form; the caller reads the outcome from the activity it gets back.
        login.findViewById(R.id.SignIn_Txt).performClick();
        return login;
    }

    @Test
    public void emailSignInIsRoutedByAccountStatus() {
        Store.User unverified = user("unverified.signin@example.com", false);
        // An unverified phone sends the user to phone verification, with the id passed as the
        // user_id extra, and the remembered password stays empty.
        Intent next = nextStarted(signIn(unverified.email, "pass1234"));
        assertEquals(Register_facebookotp.class.getName(), next.getComponent().getClassName());
        assertEquals("" + unverified.id, next.getStringExtra("user_id"));
        assertEquals("", SessionManager.getSession(Util.session_USERPASSWORD1, RuntimeEnvironment.getApplication()));

        // This account is not created here, so the outcome shows that the server reports it
        // inactive: a toast and no new screen.
        LoginActivity inactive = signIn("inactive@example.com", "secret123");
        // The toast appears asynchronously, and String.valueOf turns a missing toast into "null"
        // so startsWith cannot throw.
        waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Your account is inactive"));
        assertNull(shadowOf(inactive).getNextStartedActivity());

        Store.User ready = user("ready.signin@example.com", true);
        next = nextStarted(signIn(ready.email, "pass1234"));
        assertEquals(Source_MapActivity.class.getName(), next.getComponent().getClassName());
        // A verified user reaches the map, and the user id is saved to the session while the
        // password is not.
        assertEquals("" + ready.id, SessionManager.getSession(Util.session_USERID, RuntimeEnvironment.getApplication()));
        assertEquals("", SessionManager.getSession(Util.session_USERPASSWORD, RuntimeEnvironment.getApplication()));
    }

    @Test
    public void malformedSignInReplyClosesTheWaitAndSaysSo() {
        // The login path answers with an empty JSON object, which lacks every expected field.
        server.brokenReplies.put("users/login", "{}");
        LoginActivity login = signIn("rider@example.com", "secret123");
        waitUntil(() -> "Sorry... Please try again.".equals(ShadowToast.getTextOfLatestToast()));
        // The progress dialog must be dismissed, not left spinning, when the reply cannot be used.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void emailSignInChecksTheEmailField() {
        // The toast is asserted without waiting, so an address with no top-level domain is
        // rejected before any request is made.
        LoginActivity login = signIn("rider@example", "secret123");
        assertEquals(" Invalid Email Address", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    /** Runs the Google sign-in screen the login screen started and hands its answer back. */
    private static void googleSignIn(LoginActivity login) {
        login.findViewById(R.id.mGoogleLayout).performClick();
        Intent request = shadowOf(login).getNextStartedActivity();
        // Builds the Google screen from the intent LoginActivity fired, and feeds its result code
        // and data back through receiveResult, as the system would on return.
        Activity screen = Robolectric.buildActivity(GoogleSignInActivity.class, request).setup().get();
        shadowOf(login).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    @Test
    public void googleSignInCreatesTheAccountAndAsksForThePhone() {
        // The test account is set before login starts, so the Google screen returns it.
        GoogleSignInAccount.setTestAccount("g-5150", "Grace Hopper", "grace.google@example.com");
        LoginActivity login = login();
        googleSignIn(login);
        Intent next = nextStarted(login);
        // The server created a new Store user from the Google account's id, name and email.
        Store.User u = server.store.userByEmail("grace.google@example.com");
        assertEquals("g-5150", u.googleUid);
        assertEquals("Grace Hopper", u.fullName());
        assertEquals(Register_facebookotp.class.getName(), next.getComponent().getClassName());
        assertEquals("" + u.id, next.getStringExtra("user_id"));
    }

    @Test
    public void cancelledGoogleSignInStaysOnLogin() {
        LoginActivity login = login();
        // The user count is compared afterward to prove that the cancelled flow created no
        // account.
        int users = server.store.users.size();
        googleSignIn(login);
        // Idling the main looper runs any posted work before the test checks that nothing started.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals(users, server.store.users.size());
    }

    @Test
    public void facebookSignInLinksTheAccountWithItsEmail() {
        Store.User existing = user("fela.fb@example.com", true);
        // The Facebook email matches an existing user, so that user is linked to the Facebook id
        // instead of a new account being made.
        AccessToken.setTestAccount("fb-4242", "Fela", "Kuti", existing.email);
        LoginActivity login = login();
        login.findViewById(R.id.mFacebookLayout).performClick();
        Intent next = nextStarted(login);
        assertEquals("fb-4242", existing.fbUid);
        assertEquals(Source_MapActivity.class.getName(), next.getComponent().getClassName());
        // The current access token is cleared after sign-in completes.
        assertNull(AccessToken.getCurrentAccessToken());
    }

    @Test
    public void cancelledFacebookSignInStaysOnLogin() {
        LoginActivity login = login();
        login.findViewById(R.id.mFacebookLayout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    private static ChangeMob_num_Forgot_pwd forgotPassword(String email) {
        LoginActivity login = login();
        login.findViewById(R.id.ForgetPwd_txt).performClick();
        // Opens the reset screen from the intent the login screen fired.
        ChangeMob_num_Forgot_pwd forgot = start(ChangeMob_num_Forgot_pwd.class, shadowOf(login).getNextStartedActivity());
        ((EditText) forgot.findViewById(R.id._EmailId)).setText(email);
        forgot.findViewById(R.id.ResetPwd_btn).performClick();
        return forgot;
    }

    @Test
    public void forgottenPasswordIsReset() {
        Store.User u = user("forgetful@example.com", true);
        ChangeMob_num_Forgot_pwd forgot = forgotPassword(u.email);
        // A successful reset finishes the screen and changes the stored password.
        waitUntil(forgot::isFinishing);
        assertEquals("A new password has been sent to your email address", ShadowToast.getTextOfLatestToast());
        assertNotEquals("pass1234", u.password);
    }

    @Test
    public void resetForUnknownEmailIsRefused() {
        ChangeMob_num_Forgot_pwd forgot = forgotPassword("nobody.here@example.com");
        waitUntil(() -> "This email is not registered with us".equals(ShadowToast.getTextOfLatestToast()));
        // On refusal the screen stays open so the email can be corrected.
        assertFalse(forgot.isFinishing());
    }

    /** The rule under the email checks of login, registration and password reset. */
    @Test
    public void mailValidationAcceptsOnlyWholeAddresses() {
        assertTrue(Util.MailValidation("first.last+tag@mail.example.co.uk"));
        // The surrounding spaces are accepted, so isValidMail trims its input before checking it.
        assertTrue(Util.isValidMail(" rider@example.com "));
        // The rejects cover, in order: empty input, no '@', no top-level domain, a doubled '@', an
        // empty local part, an inner space, a one-letter top-level domain and a trailing newline.
        for (String bad : new String[]{"", "rider", "rider@example", "rider@@example.com", "@example.com",
                "ri der@example.com", "rider@example.c", "rider@example.com\nx"}) {
            // The address is passed as the failure message, so a failing case names itself.
            assertFalse(bad, Util.MailValidation(bad));
        }
        // Null is rejected with false rather than an exception.
        assertFalse(Util.MailValidation(null));
    }
}
