// Stand-in for Google Play services' Api (the Play services client is replaced as a whole, see README): names an API a client is built with.
package com.google.android.gms.common.api;

public final class Api {
}
