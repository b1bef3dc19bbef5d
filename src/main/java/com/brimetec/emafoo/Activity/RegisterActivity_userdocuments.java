/*
 * Gathers a vehicle's registration details, four yes/no declarations, a taxi variant and one
 * document image. It uploads them as a multipart request through ApiInterface.Vehciledetails with
 * the session user id. The variant spinner is filled from the taxi types JSON in the session, with
 * ids kept in a parallel list aligned by position. The image picked from the gallery is copied to
 * a cache file, and that copy is what gets uploaded.
 */
package com.brimetec.emafoo.Activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.JsonElement;
import com.brimetec.emafoo.R;
import com.brimetec.emafoo.constant.SessionManager;
import com.brimetec.emafoo.constant.Util;
import com.brimetec.emafoo.constant.oToast;
import com.brimetec.emafoo.libraryclass.ApiInterface;
import com.brimetec.emafoo.libraryclass.Apiclient;
import com.brimetec.emafoo.libraryclass.FontChanger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Vehicle documents form: the car's details and one document image, posted to taxies/add; then on
 * to the payment method, as after phone verification.
 */
public class RegisterActivity_userdocuments extends AppCompatActivity {
    /**
     * Request code for the gallery pick; onActivityResult acts only on this value.
     */
    private static final int PICK_GALLERY = 438;
    private EditText mRegistrationNumber, mExpiryOfRegistration, mYearOfManufacture, mNumberOfDoors,
            mCarRegisteredAs, mInsuranceExpireDate;
    private CheckBox mUnderYourName, mComprehensiveInsurance, mSafetyInspection, mEnquiryAllowed;
    private Spinner mTaxiVariant;
    private ImageView mDocumentImg;
    /**
     * Cache copy of the chosen image; null until a pick succeeds, and Submit refuses to upload
     * while it is null.
     */
    private File mDocument;
    /**
     * Index i holds the id for the i-th spinner name, so the selected position maps straight to an
     * id.
     */
    private ArrayList<String> mTaxiVariantIds = new ArrayList<>();
    private Dialog mDialog;
    private String user_id = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userdocuments);
        try {
            View root = findViewById(R.id.root);
            FontChanger fontChanger = new FontChanger(getApplicationContext().getAssets(), "segoeuil.ttf");
            fontChanger.replaceFonts((ViewGroup) root);
        } catch (Exception e) {
        }
        View progress = View.inflate(this, R.layout.progress_bar, null);
        mDialog = new Dialog(this, R.style.NewDialog);
        mDialog.setContentView(progress);
        // Read once; sent with the upload and passed on as the user_id extra to the payment
        // screen.
        user_id = SessionManager.getSession(Util.session_USERID, this);

        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setNavigationIcon(R.mipmap.ic_back_arrow);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.drawable.fade_in, R.drawable.fade_out);
            }
        });

        mTaxiVariant = (Spinner) findViewById(R.id.spinner_taxi_variant);
        mRegistrationNumber = (EditText) findViewById(R.id.txt_registration_number);
        mExpiryOfRegistration = (EditText) findViewById(R.id.txt_expiry_of_registration);
        mYearOfManufacture = (EditText) findViewById(R.id.txt_year_of_manufacture);
        mNumberOfDoors = (EditText) findViewById(R.id.txt_number_of_doors);
        mCarRegisteredAs = (EditText) findViewById(R.id.txt_car_registered_as);
        mInsuranceExpireDate = (EditText) findViewById(R.id.txt_insurance_expire_date);
        mUnderYourName = (CheckBox) findViewById(R.id.chk_registered_under_your_name);
        mComprehensiveInsurance = (CheckBox) findViewById(R.id.chk_comprehensive_insurance);
        mSafetyInspection = (CheckBox) findViewById(R.id.chk_safety_inspection);
        mEnquiryAllowed = (CheckBox) findViewById(R.id.chk_enquiry_allowed);
        mDocumentImg = (ImageView) findViewById(R.id.img_document);

        // The car's variant is one of the taxi types SplashActivity saved.
        ArrayList<String> names = new ArrayList<>();
        // If the session value is missing or not a JSON array, the catch leaves the lists empty.
        // If an entry is not an object, the lists keep the entries read before it. Either way they
        // stay the same length, because the id lookup throws before anything is added.
        try {
            JSONArray types = new JSONArray(SessionManager.getSession(Util.session_TAXITYPES, this));
            for (int i = 0; i < types.length(); i++) {
                // optString gives an empty string for a missing key, so an entry without id or
                // name still keeps both lists aligned.
                mTaxiVariantIds.add(types.getJSONObject(i).optString("id"));
                names.add(types.getJSONObject(i).optString("name"));
            }
        } catch (Exception e) {
        }
        mTaxiVariant.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, names));

        mDocumentImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the gallery picker; the chosen image's URI comes back in onActivityResult.
                startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PICK_GALLERY);
            }
        });

        findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Text fields are checked in this order. The first blank one is named by its hint
                // in a toast and takes focus, and return ends the whole click. A field holding
                // only spaces trims to length 0 and counts as blank.
                EditText[] fields = {mRegistrationNumber, mExpiryOfRegistration, mYearOfManufacture,
                        mNumberOfDoors, mCarRegisteredAs, mInsuranceExpireDate};
                for (EditText field : fields) {
                    if (field.getText().toString().trim().length() == 0) {
                        oToast.CenterToast(getApplicationContext(), "Please enter " + field.getHint());
                        field.requestFocus();
                        return;
                    }
                }
                // Variants are checked before the image, so the upload never looks up a position
                // in an empty id list.
                if (mTaxiVariantIds.size() == 0) {
                    oToast.CenterToast(getApplicationContext(), "No taxi types available");
                } else if (mDocument == null) {
                    oToast.CenterToast(getApplicationContext(), "Please choose your document image");
                } else {
                    Upload();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick (resultCode other than RESULT_OK) keeps any document chosen earlier.
        if (requestCode == PICK_GALLERY && resultCode == RESULT_OK && data != null && data.getData() != null) {
            // The picked image is copied into the cache so it can be sent as a file.
            try {
                Uri uri = data.getData();
                // The fixed name means each new pick overwrites the previous copy.
                File file = new File(getCacheDir(), "vehicle_document.jpg");
                InputStream in = getContentResolver().openInputStream(uri);
                OutputStream out = new FileOutputStream(file);
                // Copies in 8 KB chunks until read returns -1 at the end of the stream.
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                in.close();
                out.close();
                // mDocument is set only after the whole copy finishes; if any step throws, it
                // keeps its previous value and a toast is shown.
                mDocument = file;
                // The preview is loaded from the copy, the same file that will be uploaded.
                mDocumentImg.setImageURI(Uri.fromFile(file));
            } catch (Exception e) {
                oToast.bottomToast(getApplicationContext(), "Could not read the image");
            }
        }
    }

    /**
     * Wraps a value as a text/plain part; the two overloads below reduce text fields and
     * checkboxes to this one.
     */
    private RequestBody text(String value) {
        return RequestBody.create(MediaType.parse("text/plain"), value);
    }

    private RequestBody text(EditText field) {
        return text(field.getText().toString().trim());
    }

    private RequestBody text(CheckBox box) {
        // Checkboxes are sent as "1" when ticked and "0" otherwise.
        return text(box.isChecked() ? "1" : "0");
    }

    private void Upload() {
        try {
            mDialog.show();
        } catch (Exception e) {
        }
        // The image goes under the form name document, with the cache file's own name.
        MultipartBody.Part document = MultipartBody.Part.createFormData("document", mDocument.getName(),
                RequestBody.create(MediaType.parse("image/*"), mDocument));
        ApiInterface api = Apiclient.getRetrofitInstance().create(ApiInterface.class);
        // The arguments are positional, so their order must match the parameter order of
        // Vehciledetails in ApiInterface. The variant id is taken from mTaxiVariantIds at the
        // spinner's selected position.
        api.Vehciledetails(user_id, document,
                text(mTaxiVariantIds.get(mTaxiVariant.getSelectedItemPosition())),
                text(mRegistrationNumber),
                text(mExpiryOfRegistration),
                text(mYearOfManufacture),
                text(mUnderYourName),
                text(mNumberOfDoors),
                text(mCarRegisteredAs),
                text(mComprehensiveInsurance),
                text(mSafetyInspection),
                text(mEnquiryAllowed),
                text(mInsuranceExpireDate)).enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                try {
                    mDialog.dismiss();
                } catch (Exception e) {
                }
                try {
                    // Only a 2xx body is parsed; return_arr's msg is shown, and success "1" moves
                    // on.
                    if (response.isSuccessful()) {
                        JSONObject return_arr = new JSONObject(response.body().toString()).getJSONObject("return_arr");
                        oToast.bottomToast(getApplicationContext(), return_arr.getString("msg"));
                        if (return_arr.getString("success").equals("1")) {
                            startActivity(new Intent(RegisterActivity_userdocuments.this, Register_paymentmode.class)
                                    .putExtra("user_id", user_id)
                                    .putExtra("type", "frm_mobile_verify"));
                            overridePendingTransition(R.drawable.fade_in, R.drawable.fade_out);
                            // Finishing after starting Register_paymentmode removes this form from
                            // the back stack.
                            finish();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                try {
                    mDialog.dismiss();
                } catch (Exception e) {
                }
                // Any failure of the call shows this message, and the form stays open for another
                // try.
                oToast.bottomToast(getApplicationContext(), "Please check your internet connection");
            }
        });
    }
}
