// Stand-in for the Facebook SDK's AccessToken: the token of the Facebook account a test put on the phone.
package com.facebook;

import org.json.JSONException;
import org.json.JSONObject;

public final class AccessToken {
    private static JSONObject testAccount;
    private static AccessToken current;

    private final String token;
    private final String userId;

    public AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    /**
     * Stand-in only, for tests: puts a Facebook account on the phone (id null removes it) and logs out.
     * The Graph "me" request answers its id, first_name, last_name, email (if not null) and link.
     */
    public static synchronized void setTestAccount(String id, String firstName, String lastName, String email) {
        current = null;
        if (id == null) {
            testAccount = null;
            return;
        }
        try {
            testAccount = new JSONObject().put("id", id).put("first_name", firstName).put("last_name", lastName)
                    .put("email", email).put("link", "https://www.facebook.com/app_scoped_user_id/" + id + "/");
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** The Facebook account on the phone as Graph fields, or null (stand-in only). */
    public static synchronized JSONObject getTestAccount() {
        return testAccount;
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return current;
    }

    public static synchronized void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }
}
