// Stand-in for Google Play services' GoogleApiAvailability: this device has no Google Play services, so the
// only thing it offers is a plain dialog saying so. Written from the app's callers (MainActivity,
// TransactionManager); only the members they use.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;

public class GoogleApiAvailability {

    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static final String UNAVAILABLE_MESSAGE = "Google Play services are not available on this device.";

    private GoogleApiAvailability() {
    }

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    /** A plain dialog telling that Google Play services are missing, whatever the error code. */
    public AlertDialog getErrorDialog(Activity activity, int errorCode, int requestCode) {
        return new AlertDialog.Builder(activity)
                .setTitle("Google Play services")
                .setMessage(UNAVAILABLE_MESSAGE)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
