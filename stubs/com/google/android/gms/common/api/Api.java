// Stand-in for Google Play services' Api: this device has no Google Play services; only a name for the
// values Games.API, Drive.API and Plus.API that the app hands to GoogleApiClient.Builder.addApi.
package com.google.android.gms.common.api;

public final class Api {

    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
