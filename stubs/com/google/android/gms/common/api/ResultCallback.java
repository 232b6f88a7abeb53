// Stand-in for Google Play services' ResultCallback: this device has no Google Play services; receives the
// result of a PendingResult. Written from the app's caller (TransactionManager).
package com.google.android.gms.common.api;

public interface ResultCallback<R extends Result> {
    void onResult(R result);
}
