// Stand-in for the Facebook SDK's ShareDialog: Facebook sharing is an outside service that this device does
// not reach. show() posts nothing: it keeps the content it was handed, per dialog (getLastShown()) and for
// the whole process (the static lastShown), so a run can see what would have been posted. Written from the
// app's caller (FaceBookShareDialog); only the members it uses.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.share.model.SharePhotoContent;

public class ShareDialog {

    public enum Mode {
        AUTOMATIC
    }

    /** The content most recently handed to show() on any ShareDialog; null before the first. */
    public static volatile SharePhotoContent lastShown;

    private SharePhotoContent shown;

    public ShareDialog(Activity activity) {
    }

    /** No Facebook screen will return here, so there is nothing to call back; only accepted. */
    public void registerCallback(CallbackManager callbackManager, Object callback) {
    }

    public void show(SharePhotoContent content, Mode mode) {
        shown = content;
        lastShown = content;
    }

    public SharePhotoContent getLastShown() {
        return shown;
    }
}
