// Stand-in for Play services' App Indexing: the app's page views are not reported anywhere.
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

public final class AppIndex {
    public static final Api<Void> API = new Api<Void>("AppIndex.API");
    public static final IndexApi AppIndexApi = new IndexApi();

    private AppIndex() {
    }

    public static final class IndexApi {
        public void start(GoogleApiClient client, Action action) {
        }

        public void end(GoogleApiClient client, Action action) {
        }
    }
}
