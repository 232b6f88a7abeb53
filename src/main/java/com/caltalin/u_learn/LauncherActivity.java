package com.caltalin.u_learn;

import android.app.Activity;
import android.os.Bundle;

import com.caltalin.u_learn.managers.SessionManager;

/**
 * The app's entry point: SessionManager.checkLogin opens the category screen or the home screen.
 */
public class LauncherActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new SessionManager(this).checkLogin(this);
        finish();
    }
}
