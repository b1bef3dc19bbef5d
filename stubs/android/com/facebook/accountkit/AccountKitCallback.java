// Stand-in for Account Kit's AccountKitCallback: told the result of an Account Kit call.
package com.facebook.accountkit;

public interface AccountKitCallback<RESULT> {
    void onSuccess(RESULT result);

    void onError(AccountKitError error);
}
