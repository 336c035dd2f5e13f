/*
 * Holds the signed-in user's profile, points and settings in public fields, persisted as one
 * SharedPreferences file named "my_info". load builds a fresh object from the file, and save
 * writes every field back and clears pendingChanges, so screens edit the fields and then call
 * save. pendingChanges itself is never written to the file.
 */
package com.ixlefen.meeting.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixlefen.meeting.R;
import com.ixlefen.meeting.utils.StringUtils;

import java.util.Locale;

/**
 * The signed-in user. The sign-in screen fills it and saves it; save and load keep it in the
 * "my_info" preferences so a restarted app finds it again.
 */
public class MyInfo {
    public int userId;
    /** The XMPP password, from the saved profile. */
    public String password = "";
    public String nickname = "";
    /** 0 male, 1 female. */
    public int sex;
    public int userType;
    public String countryCode = "";
    public String profileImageUrl = "";
    /** 0 until the profile image was sent for review. */
    public int profileStatus;
    public int point;
    public int cash;
    public int bonusPoint;
    public int fbLikePoint;
    public int facebookShareCount;
    public float latitude;
    public float longitude;
    public boolean pushEnabled = true;
    public boolean pushMuted;
    public boolean soundEnabled = true;
    /** Set when a setting was changed on screen and not saved yet. */
    public boolean pendingChanges;

    /**
     * With nothing saved, every field takes the default given here: zeros, empty strings, push and
     * sound on, and not muted. Keys and types must match save, because reading a key that was
     * stored with another type throws ClassCastException.
     */
    public static MyInfo load(Context context) {
        SharedPreferences pref = context.getSharedPreferences("my_info", Context.MODE_PRIVATE);
        MyInfo info = new MyInfo();
        info.userId = pref.getInt("userId", 0);
        info.password = pref.getString("password", "");
        info.nickname = pref.getString("nickname", "");
        info.sex = pref.getInt("sex", 0);
        info.userType = pref.getInt("userType", 0);
        info.countryCode = pref.getString("countryCode", "");
        info.profileImageUrl = pref.getString("profileImageUrl", "");
        info.profileStatus = pref.getInt("profileStatus", 0);
        info.point = pref.getInt("point", 0);
        info.cash = pref.getInt("cash", 0);
        info.bonusPoint = pref.getInt("bonusPoint", 0);
        info.fbLikePoint = pref.getInt("fbLikePoint", 0);
        info.facebookShareCount = pref.getInt("facebookShareCount", 0);
        info.latitude = pref.getFloat("latitude", 0);
        info.longitude = pref.getFloat("longitude", 0);
        info.pushEnabled = pref.getBoolean("pushEnabled", true);
        info.pushMuted = pref.getBoolean("pushMuted", false);
        info.soundEnabled = pref.getBoolean("soundEnabled", true);
        return info;
    }

    public void save(Context context) {
        // commit writes before it returns, so a load right after this sees the new values.
        context.getSharedPreferences("my_info", Context.MODE_PRIVATE).edit()
                .putInt("userId", userId)
                .putString("password", password)
                .putString("nickname", nickname)
                .putInt("sex", sex)
                .putInt("userType", userType)
                .putString("countryCode", countryCode)
                .putString("profileImageUrl", profileImageUrl)
                .putInt("profileStatus", profileStatus)
                .putInt("point", point)
                .putInt("cash", cash)
                .putInt("bonusPoint", bonusPoint)
                .putInt("fbLikePoint", fbLikePoint)
                .putInt("facebookShareCount", facebookShareCount)
                .putFloat("latitude", latitude)
                .putFloat("longitude", longitude)
                .putBoolean("pushEnabled", pushEnabled)
                .putBoolean("pushMuted", pushMuted)
                .putBoolean("soundEnabled", soundEnabled)
                .commit();
        // Cleared only after the write, so hasPendingChanges turns false once the values are in
        // the preferences.
        pendingChanges = false;
    }

    public boolean hasPendingChanges() {
        return pendingChanges;
    }

    /**
     * The country of the profile in Korean, e.g. "대한민국" for "KR".
     */
    public String getRegionName(Context context) {
        // An empty code gives the region_unknown string instead of an empty name.
        if (StringUtils.isEmpty(countryCode)) {
            return context.getString(R.string.region_unknown);
        }
        // An empty language with the country code builds a country-only Locale. A code the JDK has
        // no name for comes back as the code itself.
        return new Locale("", countryCode).getDisplayCountry(Locale.KOREAN);
    }
}
