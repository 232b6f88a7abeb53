// Stand-in for Google Play services' Status: this device has no Google Play services; the status of an API
// call. Written from the app's caller (TransactionManager), which reads getStatusCode() and isSuccess().
package com.google.android.gms.common.api;

public final class Status {

    public static final int SUCCESS = 0;
    /** The code this stand-in reports for calls made without a connected client. */
    public static final int API_NOT_CONNECTED = 17;

    private final int statusCode;
    private final String message;

    public Status(int statusCode, String message) {
        this.statusCode = statusCode;
        this.message = message;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public boolean isSuccess() {
        return statusCode == SUCCESS;
    }

    @Override
    public String toString() {
        return "Status{statusCode=" + statusCode + ", message=" + message + "}";
    }
}
