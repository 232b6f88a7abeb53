// Stand-in for Google+'s Person (the signed-in user's profile) in Google Play services: this device has no
// Google Play services, so no person is ever loaded; the getters the app's caller (MainActivity) reads.
package com.google.android.gms.plus.model.people;

public interface Person {

    interface Image {
        String getUrl();
    }

    String getDisplayName();

    Image getImage();

    String getUrl();
}
