// Stand-in for Google Play services' ConnectionResult (Play services are not on this device).
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;

    /**
     * Never set here, so always 0.
     */
    private int errorCode;

    public int getErrorCode() {
        return errorCode;
    }
}
