package com.caltalin.u_learn.view;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.caltalin.u_learn.R;
import com.caltalin.u_learn.receivers.DBUpdateReceiver;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;

import java.util.Arrays;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class SettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    // Read-only access to Drive, where CheckDBUpdateService looks for course database updates.
    public static String[] SCOPES = {"https://www.googleapis.com/auth/drive.readonly"};
    static final int REQUEST_ACCOUNT_PICKER = 1000;
    static final int REQUEST_PERMISSION_GET_ACCOUNTS = 1003;
    private GoogleAccountCredential mCredential;

    public SettingsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.fragment_settings);
        mCredential = GoogleAccountCredential.usingOAuth2(
                getActivity().getApplicationContext(), Arrays.asList(SCOPES));
    }

    @Override
    public void onResume() {
        super.onResume();
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    // Turning the update check on starts DBUpdateReceiver's weekly alarm and asks for the Google account
    // CheckDBUpdateService reads Drive with; turning it off cancels the alarm.
    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        if ("check_update_preference".equals(key)) {
            if (prefs.getBoolean(key, false)) {
                DBUpdateReceiver.checkDBUpdateAlarm(getActivity());
                chooseAccount();
            } else {
                DBUpdateReceiver.cancelDBUpdateAlarm(getActivity());
            }
        }
    }

    @AfterPermissionGranted(REQUEST_PERMISSION_GET_ACCOUNTS)
    private void chooseAccount() {
        if (EasyPermissions.hasPermissions(getActivity(), Manifest.permission.GET_ACCOUNTS)) {
            if (getActivity().getSharedPreferences("DBUpdateNamePref", Context.MODE_PRIVATE)
                    .getString("accountName", null) == null) {
                startActivityForResult(mCredential.newChooseAccountIntent(), REQUEST_ACCOUNT_PICKER);
            }
        } else {
            EasyPermissions.requestPermissions(this,
                    "This app needs to access your Google account (via Contacts).",
                    REQUEST_PERMISSION_GET_ACCOUNTS, Manifest.permission.GET_ACCOUNTS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ACCOUNT_PICKER && resultCode == Activity.RESULT_OK && data != null) {
            String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
            if (accountName != null) {
                getActivity().getSharedPreferences("DBUpdateNamePref", Context.MODE_PRIVATE).edit()
                        .putString("accountName", accountName).apply();
                mCredential.setSelectedAccountName(accountName);
            }
        }
    }
}
