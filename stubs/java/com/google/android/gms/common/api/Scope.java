// Stand-in for Google Play services' Scope (the Play services client is replaced as a whole, see README): an OAuth scope a client asks for.
package com.google.android.gms.common.api;

public final class Scope {
    /**
     * The uri is dropped, while the real Scope keeps it for getScopeUri.
     */
    public Scope(String uri) {
    }
}
