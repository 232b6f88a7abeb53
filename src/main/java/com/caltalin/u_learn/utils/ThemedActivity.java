/*
 * Base activity that applies the session's theme before super.onCreate, so subclasses inflate with
 * it.
 */
package com.caltalin.u_learn.utils;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class ThemedActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        ThemeUtils.setThemeToActivity(this);

        super.onCreate(savedInstanceState);
    }
}
