// Stand-in for Account Kit's AccessToken: the token of a logged-in Account Kit account.
package com.facebook.accountkit;

public final class AccessToken {
    private final String accountId;
    private final String token;

    AccessToken(String accountId, String token) {
        this.accountId = accountId;
        this.token = token;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getToken() {
        return token;
    }
}
