// Stand-in for Google+ (Plus) in Google Play services: this device has no Google Play services. API and
// SCOPE_PLUS_LOGIN are only names for GoogleApiClient.Builder; PeopleApi and AccountApi do what they do on
// a client that is not connected: throw IllegalStateException("GoogleApiClient is not connected yet.").
// The app's caller (MainActivity) only reaches them after onConnected, which never comes, and catches
// exceptions around them. Only the members it uses.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.model.people.Person;

public final class Plus {

    public interface People {
        Person getCurrentPerson(GoogleApiClient client);
    }

    public interface Account {
        String getAccountName(GoogleApiClient client);
    }

    public static final Api API = new Api("Plus.API");
    public static final Scope SCOPE_PLUS_LOGIN = new Scope("https://www.googleapis.com/auth/plus.login");

    public static final People PeopleApi = new People() {
        @Override
        public Person getCurrentPerson(GoogleApiClient client) {
            if (client == null || !client.isConnected()) {
                throw GoogleApiClient.notConnected();
            }
            return null;
        }
    };

    public static final Account AccountApi = new Account() {
        @Override
        public String getAccountName(GoogleApiClient client) {
            if (client == null || !client.isConnected()) {
                throw GoogleApiClient.notConnected();
            }
            return null;
        }
    };

    private Plus() {
    }
}
