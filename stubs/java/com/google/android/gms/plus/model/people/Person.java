// Stand-in for Google Play services' Plus Person (not served here): a signed-in person's name and portrait.
package com.google.android.gms.plus.model.people;

public interface Person {
    String getDisplayName();

    Image getImage();

    interface Image {
        String getUrl();
    }
}
