// Stand-in for the Facebook SDK's ShareButton: Facebook sharing is an outside service that this device does
// not reach; a plain Button with the word "Share", inflatable from a layout, that keeps the content it is
// given. Written from the app's caller (FaceBookShareDialog).
package com.facebook.share.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.facebook.share.model.SharePhotoContent;

public class ShareButton extends Button {

    private SharePhotoContent shareContent;

    public ShareButton(Context context) {
        super(context);
        setText("Share");
    }

    public ShareButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("Share");
    }

    public ShareButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setText("Share");
    }

    public void setShareContent(SharePhotoContent shareContent) {
        this.shareContent = shareContent;
    }

    public SharePhotoContent getShareContent() {
        return shareContent;
    }
}
