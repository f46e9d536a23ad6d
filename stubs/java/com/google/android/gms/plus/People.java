// Stand-in for Google Play services' Plus People API (not served here): the signed-in person is the one local account.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.model.people.Person;

public class People {
    /** Null while the client is not connected; the local account has no portrait. */
    public Person getCurrentPerson(GoogleApiClient client) {
        if (!client.isConnected()) return null;
        // A fixed person without image, unlike Play services' real profile.
        return new Person() {
            @Override
            public String getDisplayName() {
                return "local@localhost";
            }

            @Override
            public Image getImage() {
                return null;
            }
        };
    }
}
