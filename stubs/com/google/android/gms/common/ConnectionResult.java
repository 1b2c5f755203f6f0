package com.google.android.gms.common;

/**
 * Stand-in for the Play services result codes (the device service is absent here).
 */
public class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
}
