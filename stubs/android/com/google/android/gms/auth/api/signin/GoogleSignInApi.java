// Stand-in for Play services' GoogleSignInApi: sign-in through GoogleSignInActivity, silent sign-in and sign-out.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public final class GoogleSignInApi {
    static final String EXTRA_REQUEST_EMAIL = "googlesignin.request_email";
    static final String EXTRA_REQUEST_ID_TOKEN = "googlesignin.request_id_token";
    static final String EXTRA_ID = "googlesignin.id";
    static final String EXTRA_ID_TOKEN = "googlesignin.id_token";
    static final String EXTRA_GIVEN_NAME = "googlesignin.given_name";
    static final String EXTRA_EMAIL = "googlesignin.email";

    /** The account signed in to this app (kept for silent sign-in until signOut). */
    static GoogleSignInAccount signedIn;

    public GoogleSignInApi() {
    }

    /** An intent for the sign-in screen (GoogleSignInActivity), to start for a result. */
    public Intent getSignInIntent(GoogleApiClient client) {
        GoogleSignInOptions options = client.getApiOptions(Auth.GOOGLE_SIGN_IN_API);
        if (options == null) {
            options = GoogleSignInOptions.DEFAULT_SIGN_IN;
        }
        return new Intent(client.getContext(), GoogleSignInActivity.class)
                .putExtra(EXTRA_REQUEST_EMAIL, options.requestEmail)
                .putExtra(EXTRA_REQUEST_ID_TOKEN, options.requestIdToken);
    }

    /** Reads the account the sign-in screen returned; without one the sign-in was cancelled. */
    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null || data.getStringExtra(EXTRA_ID) == null) {
            return new GoogleSignInResult(null, new Status(Status.SIGN_IN_CANCELLED));
        }
        GoogleSignInAccount account = new GoogleSignInAccount(data.getStringExtra(EXTRA_ID),
                data.getStringExtra(EXTRA_ID_TOKEN), data.getStringExtra(EXTRA_GIVEN_NAME),
                data.getStringExtra(EXTRA_EMAIL));
        return new GoogleSignInResult(account, new Status(Status.SUCCESS));
    }

    /**
     * The client is ignored and no server is asked: the answer comes only from signedIn, which
     * this stub's sign-in screen sets and signOut or setTestAccount clears.
     */
    public OptionalPendingResult<GoogleSignInResult> silentSignIn(GoogleApiClient client) {
        GoogleSignInResult result = signedIn == null
                ? new GoogleSignInResult(null, new Status(Status.SIGN_IN_REQUIRED))
                : new GoogleSignInResult(signedIn, new Status(Status.SUCCESS));
        return new OptionalPendingResult<GoogleSignInResult>(result);
    }

    /**
     * The client is ignored here, and the account is forgotten before the result is returned.
     */
    public PendingResult<Status> signOut(GoogleApiClient client) {
        signedIn = null;
        return new PendingResult<Status>(new Status(Status.SUCCESS));
    }
}
