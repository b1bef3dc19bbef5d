// Stand-in for the Facebook SDK's GraphRequest: the "me" request, answered from the test account's fields.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public final class GraphRequest {
    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /** Answers on the main thread: id plus the asked "fields" the account has; an error without a valid token. */
    public void executeAsync() {
        // The response is built here on the calling thread with no network call, whereas the real
        // SDK runs the request in the background; only the callback is posted to the main thread.
        final GraphResponse response = execute();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onCompleted(response.getJSONObject(), response);
                }
            }
        });
    }

    private GraphResponse execute() {
        JSONObject account = AccessToken.getTestAccount();
        if (accessToken == null || account == null || !account.optString("id").equals(accessToken.getUserId())) {
            return new GraphResponse(null, "An active access token must be used to query information about the current user.");
        }
        try {
            JSONObject me = new JSONObject().put("id", account.getString("id"));
            String fields = parameters.getString("fields", "");
            for (String field : fields.split(",")) {
                field = field.trim();
                if (account.has(field)) {
                    me.put(field, account.get(field));
                }
            }
            return new GraphResponse(me, null);
        } catch (JSONException e) {
            return new GraphResponse(null, e.getMessage());
        }
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }
}
