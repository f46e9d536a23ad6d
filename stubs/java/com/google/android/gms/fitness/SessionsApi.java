// Stand-in for Google Play services' Fit SessionsApi (not served here): keeps the inserted sessions in memory, readable through INSERTED.
package com.google.android.gms.fitness;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.request.SessionInsertRequest;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SessionsApi {
    public static final List<SessionInsertRequest> INSERTED = new CopyOnWriteArrayList<>();

    /**
     * Only records the request in INSERTED; Play services stores it in Fit.
     */
    public PendingResult<Status> insertSession(GoogleApiClient client, SessionInsertRequest request) {
        INSERTED.add(request);
        return new PendingResult<>(Status.SUCCESS);
    }
}
