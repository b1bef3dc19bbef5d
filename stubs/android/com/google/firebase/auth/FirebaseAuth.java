// Stand-in for Firebase's FirebaseAuth: phone sign-in succeeds only with the code sent for that verification id.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;

public final class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public Task<AuthResult> signInWithCredential(PhoneAuthCredential credential) {
        String[] sent;
        synchronized (PhoneAuthProvider.sent) {
            sent = PhoneAuthProvider.sent.get(credential.verificationId);
        }
        if (sent == null) {
            return new Task<AuthResult>(null, new FirebaseException("The verification ID used to create the phone auth credential is invalid."));
        }
        if (!sent[1].equals(credential.smsCode)) {
            return new Task<AuthResult>(null, new FirebaseException("The sms verification code used to create the phone auth credential is invalid."));
        }
        return new Task<AuthResult>(new AuthResult(sent[0]), null);
    }
}
