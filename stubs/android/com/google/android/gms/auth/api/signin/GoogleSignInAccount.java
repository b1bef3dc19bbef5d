// Stand-in for Play services' GoogleSignInAccount: a Google account; the phone has one only if a test set it.
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInAccount {
    /** The Google account on this phone, offered by the sign-in screen; none unless a test sets one. */
    static GoogleSignInAccount deviceAccount;

    private final String id;
    private final String idToken;
    private final String givenName;
    private final String email;

    GoogleSignInAccount(String id, String idToken, String givenName, String email) {
        this.id = id;
        this.idToken = idToken;
        this.givenName = givenName;
        this.email = email;
    }

    /** Stand-in only, for tests: puts a Google account on the phone (id null removes it) and signs out. */
    public static void setTestAccount(String id, String givenName, String email) {
        deviceAccount = id == null ? null : new GoogleSignInAccount(id, null, givenName, email);
        GoogleSignInApi.signedIn = null;
    }

    public String getId() {
        return id;
    }

    public String getIdToken() {
        return idToken;
    }

    public String getGivenName() {
        return givenName;
    }

    public String getEmail() {
        return email;
    }

    @Override
    public String toString() {
        return "GoogleSignInAccount{id=" + id + ", email=" + email + "}";
    }
}
