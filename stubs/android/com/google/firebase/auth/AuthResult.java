// Stand-in for Firebase's AuthResult: a successful sign-in with a phone number.
package com.google.firebase.auth;

public final class AuthResult {
    private final String phoneNumber;

    AuthResult(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }
}
