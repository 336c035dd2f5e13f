// Stand-in for the Google Mobile Ads InterstitialAd: there is no ad network, so no ad is ever
// loaded and show() opens nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    public void setAdListener(AdListener adListener) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
