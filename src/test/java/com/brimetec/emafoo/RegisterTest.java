/*
 * Runs registration, profile editing and the country-code picker under Robolectric against the
 * stub server. Each screen is started from the intent the previous one fired, so it gets the
 * extras the app really passes. submit fakes the picker's reply, while two tests run the real
 * picker and feed its result back to the form. The checks cover the stored user, the session user
 * id, toasts and the next screen started.
 */
package com.brimetec.emafoo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brimetec.emafoo.Activity.List_Activity;
import com.brimetec.emafoo.Activity.LoginActivity;
import com.brimetec.emafoo.Activity.Profile;
import com.brimetec.emafoo.Activity.RegisterActivity;
import com.brimetec.emafoo.Activity.RegisterActivity_verifymobile;
import com.brimetec.emafoo.constant.SessionManager;
import com.brimetec.emafoo.constant.Util;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

/** Register from the login screen's link and edit the account from Profile; the country-code picker. */
public class RegisterTest extends AppTest {

    /**
     * Opening the form through the login screen's link gives it the same intent a user tapping the
     * link would.
     */
    private static RegisterActivity registerFromLogin() {
        LoginActivity login = start(LoginActivity.class, new Intent());
        login.findViewById(R.id.mRegisterTxt).performClick();
        // The intent the login screen fired on the tap is taken from its queue and used to start
        // the form.
        return start(RegisterActivity.class, shadowOf(login).getNextStartedActivity());
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Fills the form, with the country code as the picker hands it back, and submits it. */
    private static void submit(RegisterActivity register, String email, String code) {
        type(register, R.id.register_txt_firstname, "Ngozi");
        type(register, R.id.register_txt_lastname, "Eze");
        type(register, R.id.register_txt_email, email);
        type(register, R.id.register_txt_password, "pass1234");
        type(register, R.id.register_txt_mobile, "8039990001");
        // Tapping the country-code field starts the picker for a result. Its intent is taken from
        // the queue here and answered directly.
        register.findViewById(R.id.register_txt_countrycode).performClick();
        // The reply mimics the picker: the dialling code goes in the "id" extra, and
        // GET_COUNTRYCODE is used as the result code, as the picker test confirms.
        shadowOf(register).receiveResult(shadowOf(register).getNextStartedActivity(), Util.GET_COUNTRYCODE,
                new Intent().putExtra("id", code));
        register.findViewById(R.id.btn_register).performClick();
    }

    @Test
    public void registrationCreatesTheAccountAndGoesToVerifyTheMobile() {
        RegisterActivity register = registerFromLogin();
        submit(register, "ngozi.new@example.com", "+233");
        // A successful sign-up moves on to mobile verification and asks for the "mobile_number"
        // step.
        Intent next = nextStarted(register);
        assertEquals(RegisterActivity_verifymobile.class.getName(), next.getComponent().getClassName());
        assertEquals("mobile_number", next.getStringExtra("type"));
        Store.User u = server.store.userByEmail("ngozi.new@example.com");
        assertEquals("pass1234", u.password);
        // The code and the number are stored apart, so they are joined here before comparing,
        // giving "+2338039990001".
        assertEquals("+233" + "8039990001", u.countryCode + u.mobile);
        // The new account is signed in at once through the session user id.
        assertEquals("" + u.id, SessionManager.getSession(Util.session_USERID, register));
        assertEquals("You have registered successfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void registrationWithAUsedEmailIsRefused() {
        RegisterActivity register = registerFromLogin();
        // The address must already be registered on the server for this refusal. The form stays
        // open for another try.
        submit(register, "rider@example.com", "+234");
        waitUntil(() -> "This email is already registered".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(register.isFinishing());
    }

    @Test
    public void profileEditsTheAccountInTheRegistrationForm() {
        // The user is made directly in the store with a name and phone, then signed in through the
        // session.
        Store.User u = addUser("tobi.edit@example.com");
        u.firstName = "Tobi";
        u.lastName = "Ade";
        u.countryCode = "+234";
        u.mobile = "8035550101";
        SessionManager.saveSession(Util.session_USERID, "" + u.id, org.robolectric.RuntimeEnvironment.getApplication());
        Profile profile = start(Profile.class, new Intent());
        // The profile shows the country code and the number joined with no separator.
        waitUntil(() -> ((TextView) profile.findViewById(R.id.mob_number)).getText().toString().equals("+2348035550101"));
        profile.findViewById(R.id.txt_EditProfile).performClick();

        // Edit profile reopens the registration form, filled in from the account.
        RegisterActivity edit = start(RegisterActivity.class, shadowOf(profile).getNextStartedActivity());
        assertEquals("Tobi", ((EditText) edit.findViewById(R.id.register_txt_firstname)).getText().toString());
        assertEquals("+234", ((TextView) edit.findViewById(R.id.register_txt_countrycode)).getText().toString());
        type(edit, R.id.register_txt_lastname, "Adebayo");
        type(edit, R.id.register_txt_email, "tobi.adebayo@example.com");
        edit.findViewById(R.id.btn_register).performClick();
        // Saving an edit closes the form instead of moving on to verification.
        waitUntil(edit::isFinishing);
        // fullName joins the first and last names with one space, so only the last name changed.
        assertEquals("Tobi Adebayo", u.fullName());
        assertEquals("tobi.adebayo@example.com", u.email);
        assertEquals("Your profile has been updated", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void countryCodePickerListsTheCountriesAndHandsBackTheChosenCode() {
        RegisterActivity register = registerFromLogin();
        register.findViewById(R.id.register_txt_countrycode).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(register).getNextStartedActivityForResult();
        // The picker is asked for with GET_COUNTRYCODE as the request code.
        assertEquals(Util.GET_COUNTRYCODE, asked.requestCode);
        List_Activity picker = start(List_Activity.class, asked.intent);
        ListView list = picker.findViewById(R.id.list_view);
        // The picker lists six countries once its load has ended.
        waitUntil(() -> list.getAdapter().getCount() == 6);
        String texts = visibleTexts(list);
        assertTrue(texts, texts.contains("Nigeria") && texts.contains("United Kingdom"));
        ImageView flag = list.getChildAt(0).findViewById(R.id.flag_img);
        waitUntil(() -> flag.getDrawable() != null);   // the flag image the backend serves

        // Tapping position 1 picks the second country. The picker answers with GET_COUNTRYCODE as
        // its result code.
        shadowOf(list).performItemClick(1);
        assertTrue(picker.isFinishing());
        Intent chosen = shadowOf(picker).getResultIntent();
        assertEquals("Ghana", chosen.getStringExtra("name"));
        assertEquals(Util.GET_COUNTRYCODE, shadowOf(picker).getResultCode());
        // The picker's own result is fed back to the form, which then shows that country's
        // dialling code.
        shadowOf(register).receiveResult(asked.intent, shadowOf(picker).getResultCode(), chosen);
        assertEquals("+233", ((TextView) register.findViewById(R.id.register_txt_countrycode)).getText().toString());
    }

    @Test
    public void leavingThePickerWithoutChoosingKeepsTheCode() {
        RegisterActivity register = registerFromLogin();
        register.findViewById(R.id.register_txt_countrycode).performClick();
        Intent asked = shadowOf(register).getNextStartedActivityForResult().intent;
        List_Activity picker = start(List_Activity.class, asked);
        // Back leaves without a choice. Whatever result the picker holds at that point is passed
        // to the form, which must keep its code field empty.
        picker.onBackPressed();
        shadowOf(register).receiveResult(asked, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("", ((TextView) register.findViewById(R.id.register_txt_countrycode)).getText().toString());
    }
}
