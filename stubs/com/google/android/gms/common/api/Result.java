// Stand-in for Google Play services' Result: this device has no Google Play services; the result of an API
// call, which here always carries a failed Status. Written from the app's caller (TransactionManager).
package com.google.android.gms.common.api;

public interface Result {
    Status getStatus();
}
