// Stand-in for Account Kit: the phone number a test put on the phone is the one verified; else login is cancelled.
package com.facebook.accountkit;

import android.content.Context;

import java.util.UUID;

public final class AccountKit {
    private static PhoneNumber testPhone;
    private static String testAccountId;
    private static AccessToken current;

    private AccountKit() {
    }

    public static void initialize(Context applicationContext) {
    }

    /** Stand-in only, for tests: the phone number this phone verifies (null: none); also logs out. */
    public static synchronized void setTestPhoneNumber(PhoneNumber phoneNumber) {
        testPhone = phoneNumber;
        testAccountId = phoneNumber == null ? null : String.valueOf(Math.abs(UUID.randomUUID().getMostSignificantBits()));
        current = null;
    }

    /** Run by AccountKitActivity (stand-in): logs in the test phone's account, or a cancelled result. */
    public static synchronized AccountKitLoginResult logInWithTestPhone() {
        if (testPhone == null) {
            return new AccountKitLoginResult(null, null, true);
        }
        current = new AccessToken(testAccountId, UUID.randomUUID().toString().replace("-", ""));
        return new AccountKitLoginResult(current, null, false);
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return current;
    }

    public static synchronized void logOut() {
        current = null;
    }

    /** No login runs in the background here, so there is nothing to cancel. */
    public static void cancelLogin() {
    }

    public static void getCurrentAccount(AccountKitCallback<Account> callback) {
        Account account = null;
        synchronized (AccountKit.class) {
            if (current != null) {
                account = new Account(current.getAccountId(), testPhone);
            }
        }
        // The callback runs at once on the calling thread, unlike Account Kit, which fetches the
        // account in the background.
        if (account != null) {
            callback.onSuccess(account);
        } else {
            callback.onError(new AccountKitError(AccountKitError.Type.LOGIN_INVALIDATED));
        }
    }
}
