// Stand-in for Google Play services' ConnectionResult: this device has no Google Play services, so every
// connection attempt ends in a result with an error code and no resolution. Written from the app's callers
// (MainActivity, TransactionManager); only the members they use.
package com.google.android.gms.common;

import android.app.Activity;
import android.content.IntentSender;

public class ConnectionResult {

    /** The error code this stand-in reports: Google Play services are missing on the device. */
    public static final int SERVICE_MISSING = 1;

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /** No sign-in screen can fix a missing Play services: never a resolution. */
    public boolean hasResolution() {
        return false;
    }

    /** Nothing to start (hasResolution() is false); declared as the callers catch it. */
    public void startResolutionForResult(Activity activity, int requestCode)
            throws IntentSender.SendIntentException {
        throw new IntentSender.SendIntentException("Google Play services are not available on this device");
    }

    @Override
    public String toString() {
        return "ConnectionResult{errorCode=" + errorCode + ", hasResolution=false}";
    }
}
