// Stand-in for Play services' PendingResult: a call's result, here always already there.
package com.google.android.gms.common.api;

public class PendingResult<R> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    /** Calls the callback at once with the result. */
    public void setResultCallback(ResultCallback<? super R> callback) {
        callback.onResult(result);
    }

    R result() {
        return result;
    }
}
