// Stand-in for Google Play services' Fitness (not served here): the Fit APIs, kept on this device.
package com.google.android.gms.fitness;

import com.google.android.gms.common.api.Api;

public class Fitness {
    public static final Api SESSIONS_API = new Api(), HISTORY_API = new Api(), CONFIG_API = new Api();
    public static final SessionsApi SessionsApi = new SessionsApi();
    public static final ConfigApi ConfigApi = new ConfigApi();
}
