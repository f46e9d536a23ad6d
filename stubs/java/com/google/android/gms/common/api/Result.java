// Stand-in for Google Play services' Result (the Play services client is replaced as a whole, see README): what a pending call delivers.
package com.google.android.gms.common.api;

public interface Result {
    Status getStatus();
}
