// Stand-in for the Kakao link service (class names as the first commit writes them): there is no
// KakaoTalk on the device, so every send reports failure through the callback.
package com.kakao.a.a;

import android.content.Context;

import java.util.Map;

public class d {
    private static final d instance = new d();

    public static d a() {
        return instance;
    }

    /** Sends the template with its arguments to KakaoTalk. */
    public void a(Context context, String templateId, Map<String, String> templateArgs,
                  com.kakao.network.a.a_2<b_2> callback) {
        callback.a(new com.kakao.network.a_2("카카오톡이 설치되어 있지 않습니다."));
    }
}
