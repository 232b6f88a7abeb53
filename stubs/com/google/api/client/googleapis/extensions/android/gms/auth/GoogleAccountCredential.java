// Stand-in for google-api-client-android's GoogleAccountCredential: it gets OAuth tokens through Google Play
// services, which this device does not have. This one only holds the chosen account name (and keeps the
// scopes and back-off it was given), and as an HttpRequestInitializer leaves each request as it is (no token here).
// Written from the app's caller (CheckDBUpdateService); only the members it uses.
package com.google.api.client.googleapis.extensions.android.gms.auth;

import android.content.Context;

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

    /** Leaves the request as it is: there is no token to add on this device. */
    @Override
    public void initialize(HttpRequest request) {
    }
}
