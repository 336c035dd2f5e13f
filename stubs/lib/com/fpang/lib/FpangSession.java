// Stand-in for the Fpang (Adsync) offerwall SDK: opens nothing.
package com.fpang.lib;

import android.app.Activity;
import android.content.Context;

public class FpangSession {
    public static void init(Context context) {
    }

    public static void setMarket(String market) {
    }

    public static void setUserId(String userId) {
    }

    public static void showAdsyncList(Activity activity, String title) {
    }
}
