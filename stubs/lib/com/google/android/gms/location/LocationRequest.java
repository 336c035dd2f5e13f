// Stand-in for Google Play services' LocationRequest.
package com.google.android.gms.location;

public class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    /**
     * Both start at 0 here; the library's default interval is one hour.
     */
    private long interval;
    private long fastestInterval;

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        fastestInterval = millis;
        return this;
    }

    /** The stand-in follows every provider of the LocationManager, whatever the priority. */
    public LocationRequest setPriority(int priority) {
        return this;
    }

    /** Updates come no faster than the fastest interval, or the interval when none is set. */
    long getMinUpdateInterval() {
        return fastestInterval > 0 ? fastestInterval : interval;
    }
}
