// Stand-in for the Tnk offerwall SDK: opens nothing.
package com.tnkfactory.ad;

import android.app.Activity;
import android.content.Context;

public class TnkSession {
    /**
     * Drops the name, which the SDK keeps to identify the user.
     */
    public static void setUserName(Context context, String userName) {
    }

    public static void showAdList(Activity activity) {
    }
}
