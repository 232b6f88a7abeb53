// Stand-in for the Facebook SDK's CallbackManager: Facebook sign-in and sharing are an outside service that
// this device does not reach, so no Facebook screen ever returns a result to hand on. Written from the
// app's callers (ResultActivity, CustomResultActivity, FaceBookShareDialog); only the members they use.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    /** Returns true when the result was a Facebook one; none ever is here. */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    final class Factory {
        private Factory() {
        }

        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
