// Stand-in for Google Play services' Scope: this device has no Google Play services; a named OAuth scope
// that is only carried around. Written from the app's callers (MainActivity, the Games/Drive/Plus stand-ins).
package com.google.android.gms.common.api;

public final class Scope {

    private final String uri;

    public Scope(String uri) {
        this.uri = uri;
    }

    @Override
    public String toString() {
        return uri;
    }
}
