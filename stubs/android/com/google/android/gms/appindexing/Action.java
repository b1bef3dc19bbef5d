// Stand-in for Play services' App Indexing Action: a user action on a Thing, kept but reported nowhere.
package com.google.android.gms.appindexing;

import android.net.Uri;

public final class Action {
    public static final String TYPE_VIEW = "http://schema.org/ViewAction";
    public static final String STATUS_TYPE_COMPLETED = "http://schema.org/CompletedActionStatus";

    private final String type;
    private final Thing object;
    private final String status;

    private Action(String type, Thing object, String status) {
        this.type = type;
        this.object = object;
        this.status = status;
    }

    /**
     * This stub ignores appUri; the real Action keeps it as the app's deep link.
     */
    public static Action newAction(String type, String title, Uri webUrl, Uri appUri) {
        return new Action(type, new Thing.Builder().setName(title).setUrl(webUrl).build(), null);
    }

    public static final class Builder {
        private final String type;
        private Thing object;
        private String status;

        public Builder(String type) {
            this.type = type;
        }

        public Builder setObject(Thing object) {
            this.object = object;
            return this;
        }

        public Builder setActionStatus(String status) {
            this.status = status;
            return this;
        }

        public Action build() {
            return new Action(type, object, status);
        }
    }
}
