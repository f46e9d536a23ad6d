// Stand-in for Google Play services' Plus Account API (not served here): the one local account stays the default; revoking disconnects the client.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;

public class Account {

    public void clearDefaultAccount(GoogleApiClient client) {
    }

    /**
     * Disconnects without revoking, unlike Play services.
     */
    public void revokeAccessAndDisconnect(GoogleApiClient client) {
        client.disconnect();
    }
}
