// Stand-in for Play services' GoogleSignInOptions: whether sign-in should hand back the email and an ID token.
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(false, false);

    final boolean requestEmail;
    final boolean requestIdToken;

    private GoogleSignInOptions(boolean requestEmail, boolean requestIdToken) {
        this.requestEmail = requestEmail;
        this.requestIdToken = requestIdToken;
    }

    public static final class Builder {
        private boolean requestEmail;
        private boolean requestIdToken;

        public Builder(GoogleSignInOptions base) {
            requestEmail = base.requestEmail;
            requestIdToken = base.requestIdToken;
        }

        /**
         * The server client ID is ignored here; the real builder uses it as the ID token's
         * audience.
         */
        public Builder requestIdToken(String serverClientId) {
            requestIdToken = true;
            return this;
        }

        public Builder requestEmail() {
            requestEmail = true;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(requestEmail, requestIdToken);
        }
    }
}
