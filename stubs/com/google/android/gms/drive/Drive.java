// Stand-in for Google Play services' Drive entry point: this device has no Google Play services; API and
// SCOPE_APPFOLDER are only names handed to GoogleApiClient.Builder by the app's callers (MainActivity,
// TransactionManager).
package com.google.android.gms.drive;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;

public final class Drive {

    public static final Api API = new Api("Drive.API");
    public static final Scope SCOPE_APPFOLDER = new Scope("https://www.googleapis.com/auth/drive.appdata");

    private Drive() {
    }
}
