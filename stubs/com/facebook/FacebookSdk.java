// Stand-in for the Facebook SDK's FacebookSdk: Facebook sign-in and sharing are an outside service that this
// device does not reach, so there is nothing to initialise. Written from the app's callers (ResultActivity,
// CustomResultActivity, FaceBookShareDialog); only the members they use.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private FacebookSdk() {
    }

    /** Nothing to set up here. */
    public static void sdkInitialize(Context context) {
    }
}
