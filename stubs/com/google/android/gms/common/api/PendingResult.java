// Stand-in for Google Play services' PendingResult: this device has no Google Play services, so a pending
// result is already complete (a failed one, from the Games stand-in): await() returns it and
// setResultCallback() hands it to the callback on the calling thread. Written from the app's caller
// (TransactionManager); only the members it uses.
package com.google.android.gms.common.api;

public class PendingResult<R extends Result> {

    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public R await() {
        return result;
    }

    public void setResultCallback(ResultCallback<? super R> callback) {
        callback.onResult(result);
    }
}
