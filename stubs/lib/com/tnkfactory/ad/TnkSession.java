// Stand-in for the Tnk offerwall SDK: keeps the user name and opens nothing.
package com.tnkfactory.ad;

import android.app.Activity;
import android.content.Context;

public class TnkSession {
    private static String userName;

    public static void setUserName(Context context, String userName) {
        TnkSession.userName = userName;
    }

    public static void showAdList(Activity activity) {
    }
}
