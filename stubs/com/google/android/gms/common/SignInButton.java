// Stand-in for Google Play services' SignInButton: this device has no Google Play services; a plain Button
// with the words "Sign in", inflatable from a layout. Written from the app's caller (MainActivity); only the
// members it uses.
package com.google.android.gms.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.google.android.gms.common.api.Scope;

public class SignInButton extends Button {

    public static final int SIZE_WIDE = 1;
    public static final int COLOR_LIGHT = 1;

    public SignInButton(Context context) {
        super(context);
        init();
    }

    public SignInButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SignInButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setText("Sign in");
    }

    /** Size and colour are not drawn differently here; the label stays "Sign in". */
    public void setStyle(int buttonSize, int colorScheme, Scope[] scopes) {
        setText("Sign in");
    }
}
