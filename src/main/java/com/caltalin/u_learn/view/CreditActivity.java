/*
 * Displays the credits screen by inflating its layout inside the app's themed activity base.
 */
package com.caltalin.u_learn.view;

import android.os.Bundle;

import com.caltalin.u_learn.R;
import com.caltalin.u_learn.utils.ThemedActivity;

public class CreditActivity extends ThemedActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit);
    }

}
