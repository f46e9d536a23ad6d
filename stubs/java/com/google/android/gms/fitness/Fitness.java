// Stand-in for Google Play services' Fitness (not served here): the Fit APIs, kept on this device.
package com.google.android.gms.fitness;

import com.google.android.gms.common.api.Api;

public class Fitness {
    /** SESSIONS_API, HISTORY_API, CONFIG_API */
    public static final Api f = new Api(), h = new Api(), l = new Api();
    /** SessionsApi */
    public static final SessionsApi g = new SessionsApi();
    public static final ConfigApi ConfigApi = new ConfigApi();
    /** ConfigApi */
    public static final ConfigApi m = ConfigApi;
}
