// Stand-in for Firebase's PhoneAuthCredential: a verification id and the SMS code the user typed.
package com.google.firebase.auth;

public final class PhoneAuthCredential {
    final String verificationId;
    final String smsCode;

    PhoneAuthCredential(String verificationId, String smsCode) {
        this.verificationId = verificationId;
        this.smsCode = smsCode;
    }
}
