/*
 * Stand-in for Play Services' ConnectionResult (sign-in is not rebuilt here): the status codes
 * that GooglePlayServicesUtil gives.
 */
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
}
