// Stand-in for google-api-client-android's GoogleAccountCredential: it gets OAuth tokens through Google Play
// services, which this device does not have. This one only holds the chosen account name (and keeps the
// scopes and back-off it was given), and as an HttpRequestInitializer leaves each request as it is (no token here).
// newChooseAccountIntent asks the device's own account chooser (AccountManager's) for a Google account, in place
// of Play services' account picker; it answers the chosen name as AccountManager.KEY_ACCOUNT_NAME, as that does.
// Written from the app's callers (CheckDBUpdateService, SettingsFragment); only the members they use.
package com.google.api.client.googleapis.extensions.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;

import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.util.BackOff;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class GoogleAccountCredential implements HttpRequestInitializer {

    private final List<String> scopes;
    private BackOff backOff;
    private String accountName;

    private GoogleAccountCredential(Collection<String> scopes) {
        this.scopes = Collections.unmodifiableList(new ArrayList<>(scopes));
    }

    public static GoogleAccountCredential usingOAuth2(Context context, Collection<String> scopes) {
        return new GoogleAccountCredential(scopes);
    }

    public GoogleAccountCredential setBackOff(BackOff backOff) {
        this.backOff = backOff;
        return this;
    }

    public GoogleAccountCredential setSelectedAccountName(String accountName) {
        this.accountName = accountName;
        return this;
    }

    public String getSelectedAccountName() {
        return accountName;
    }

    /** An intent to choose a Google account ("com.google"), the selected one preset if there is one. */
    public final Intent newChooseAccountIntent() {
        Account selected = accountName == null ? null : new Account(accountName, "com.google");
        return AccountManager.newChooseAccountIntent(selected, null, new String[]{"com.google"}, null, null, null, null);
    }

    /** Leaves the request as it is: there is no token to add on this device. */
    @Override
    public void initialize(HttpRequest request) {
    }
}
