package com.caltalin.u_learn.view;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.caltalin.u_learn.R;
import com.caltalin.u_learn.utils.ThemedActivity;

public class SettingsActivity extends ThemedActivity {

    private Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        mToolbar = findViewById(R.id.tool_bar_shadow);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // SettingsFragment is a framework PreferenceFragment, so it goes through getFragmentManager.
        // On recreation the manager restores it itself.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(R.id.settings_container, new SettingsFragment())
                    .commit();
        }
    }
}
