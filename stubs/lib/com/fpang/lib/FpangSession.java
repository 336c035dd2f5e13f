// Stand-in for the Fpang (Adsync) offerwall SDK: keeps what it is given and opens nothing.
package com.fpang.lib;

import android.app.Activity;
import android.content.Context;

public class FpangSession {
    private static String market;
    private static String userId;

    public static void init(Context context) {
    }

    public static void setMarket(String market) {
        FpangSession.market = market;
    }

    public static void setUserId(String userId) {
        FpangSession.userId = userId;
    }

    public static void showAdsyncList(Activity activity, String title) {
    }
}
