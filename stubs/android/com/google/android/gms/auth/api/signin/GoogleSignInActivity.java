// Stand-in for Google's sign-in screen: at once returns the account a test put on the phone, or cancels.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.UUID;

public class GoogleSignInActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GoogleSignInAccount account = GoogleSignInAccount.deviceAccount;
        if (account == null) {
            setResult(RESULT_CANCELED);
        } else {
            Intent request = getIntent();
            // The ID token here is a random hex string, not the signed JWT that real Google
            // sign-in returns.
            String idToken = request.getBooleanExtra(GoogleSignInApi.EXTRA_REQUEST_ID_TOKEN, false)
                    ? UUID.randomUUID().toString().replace("-", "") : null;
            String email = request.getBooleanExtra(GoogleSignInApi.EXTRA_REQUEST_EMAIL, false)
                    ? account.getEmail() : null;
            GoogleSignInApi.signedIn = new GoogleSignInAccount(account.getId(), idToken, account.getGivenName(), email);
            setResult(RESULT_OK, new Intent()
                    .putExtra(GoogleSignInApi.EXTRA_ID, account.getId())
                    .putExtra(GoogleSignInApi.EXTRA_ID_TOKEN, idToken)
                    .putExtra(GoogleSignInApi.EXTRA_GIVEN_NAME, account.getGivenName())
                    .putExtra(GoogleSignInApi.EXTRA_EMAIL, email));
        }
        finish();
    }
}
