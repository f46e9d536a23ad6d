// Stand-in for Google Play services' Fit ConfigApi (not served here): disabling Fit revokes nothing, the stand-in keeps no grants.
package com.google.android.gms.fitness;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class ConfigApi {

    /**
     * Revokes no Fit access, unlike Play services.
     */
    public PendingResult<Status> disableFit(GoogleApiClient client) {
        return new PendingResult<>(Status.SUCCESS);
    }
}
