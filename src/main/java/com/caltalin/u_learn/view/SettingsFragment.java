package com.caltalin.u_learn.view;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.caltalin.u_learn.R;

public class SettingsFragment extends PreferenceFragment {

    // Read-only access to Drive, where CheckDBUpdateService looks for course database updates.
    public static String[] SCOPES = {"https://www.googleapis.com/auth/drive.readonly"};

    public SettingsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.fragment_settings);
    }
}
