/*
 * Drives the vehicle-details step of registration, from the phone verification screen's Next
 * button to the documents screen and then to the payment screen. The taxi types are first saved in
 * the session as a JSON list, and the documents screen's spinner shows one entry for each type. A
 * first submit without an image must be refused with a toast. An image is then given back through
 * a picker result and a content resolver stream, and the second submit must open the payment
 * screen. Finally the stub server's store must hold the vehicle's fields, with its check boxes as
 * 1 or 0, and the exact image bytes.
 */
package com.brimetec.emafoo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.brimetec.emafoo.Activity.RegisterActivity_userdocuments;
import com.brimetec.emafoo.Activity.RegisterActivity_verifymobile;
import com.brimetec.emafoo.Activity.Register_paymentmode;
import com.brimetec.emafoo.constant.SessionManager;
import com.brimetec.emafoo.constant.Util;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import stubserver.Store;

/** The vehicle's details and a document image, from the phone verification screen's Next. */
public class VehicleDocumentsTest extends AppTest {

    /** The mistake: no document image chosen. */
    @Test
    public void uploadsTheVehicleAndItsDocument() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Store.User u = addUser("docs30@example.com");
        JSONArray types = new JSONArray();
        synchronized (server.store) {
            // Each type becomes an object with a string id and its name; the empty-string prefix
            // turns the numeric id into a string.
            for (Store.TaxiType t : server.store.taxiTypes) types.put(new JSONObject().put("id", "" + t.id).put("name", t.name));
        }
        SessionManager.saveSession(Util.session_USERID, "" + u.id, app);
        SessionManager.saveSession(Util.session_TAXITYPES, types.toString(), app);  // as SplashActivity keeps them
        // This screen gets the type mobile_number, and the payment screen is later expected to
        // receive frm_mobile_verify.
        RegisterActivity_verifymobile v = start(RegisterActivity_verifymobile.class,
                new Intent(app, RegisterActivity_verifymobile.class).putExtra("type", "mobile_number"));
        v.findViewById(R.id.NextBtn).performClick();
        RegisterActivity_userdocuments d = start(RegisterActivity_userdocuments.class, nextStarted(v));

        Spinner variant = d.findViewById(R.id.spinner_taxi_variant);
        // There is one spinner entry per stored taxi type, so the selection below needs at least
        // two types.
        assertEquals(server.store.taxiTypes.size(), variant.getCount());
        // Position 1 is the second stored type, whose id is later checked as taxi_variant_id.
        variant.setSelection(1);
        type(d, R.id.txt_registration_number, "B 123 ABC");
        type(d, R.id.txt_expiry_of_registration, "2027-03-31");
        type(d, R.id.txt_year_of_manufacture, "2019");
        type(d, R.id.txt_number_of_doors, "4");
        type(d, R.id.txt_car_registered_as, "Private");
        type(d, R.id.txt_insurance_expire_date, "2026-12-31");
        ((CheckBox) d.findViewById(R.id.chk_registered_under_your_name)).setChecked(true);
        ((CheckBox) d.findViewById(R.id.chk_safety_inspection)).setChecked(true);
        // Every field except the image is filled, so the image message is the toast expected.
        d.findViewById(R.id.btn_submit).performClick();
        assertEquals("Please choose your document image", ShadowToast.getTextOfLatestToast());

        d.findViewById(R.id.img_document).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(d).getNextStartedActivityForResult();
        // This also removes the picker's intent from the plain started list, so the later lookup
        // of the next started screen does not return the picker.
        shadowOf(d).getNextStartedActivity();
        // ISO-8859-1 maps each of these chars to one byte, so the exact array is known for the
        // final comparison.
        byte[] image = "\u00ff\u00d8 registration certificate".getBytes(StandardCharsets.ISO_8859_1);
        Uri picked = Uri.parse("content://media/external/images/media/42");
        // After this, reading the picked URI through the content resolver yields these bytes.
        shadowOf(app.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(image));
        // Hands the picker's OK result back to the screen, as if the user had chosen that image.
        shadowOf(d).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        d.findViewById(R.id.btn_submit).performClick();

        Intent next = nextStarted(d);
        assertEquals(Register_paymentmode.class.getName(), next.getComponent().getClassName());
        assertEquals("frm_mobile_verify", next.getStringExtra("type"));
        assertEquals("Your vehicle details have been saved", ShadowToast.getTextOfLatestToast());
        synchronized (server.store) {
            Store.Vehicle car = server.store.vehicles.stream().filter(x -> x.userId == u.id).findFirst().get();
            assertEquals("" + server.store.taxiTypes.get(1).id, car.fields.get("taxi_variant_id"));
            // The booleans are stored as 1 or 0: the two ticked boxes give 1, and comprehensive
            // insurance and enquiry allowed, left unticked, give 0.
            assertEquals("B 123 ABC|2019|4|Private|1|0|1|0", String.join("|", car.fields.get("registration_number"),
                    car.fields.get("year_of_manufacture"), car.fields.get("number_of_doors"), car.fields.get("car_registered_as"),
                    car.fields.get("car_registered_under_your_name"), car.fields.get("is_this_car_under_comprehensive_insurance_policy"),
                    car.fields.get("safety_inspection"), car.fields.get("enquiry_allowed")));
            // The uploaded file must match the picked bytes byte for byte.
            assertArrayEquals(image, server.store.files.get(car.document));
        }
    }

    /**
     * Sets the text directly, without key events.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }
}
