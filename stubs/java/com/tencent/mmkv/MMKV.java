// Stand-in for Tencent's MMKV key-value store, whose native library can't load under Robolectric.
// Only the members that the app calls, handing on to the application's SharedPreferences.
package com.tencent.mmkv;

import android.content.Context;
import android.content.SharedPreferences;

public class MMKV {
    private static Context sContext;
    private static final MMKV DEFAULT = new MMKV();

    public static String initialize(Context context) {
        sContext = context.getApplicationContext();
        return sContext.getFilesDir().getAbsolutePath() + "/mmkv";
    }

    public static MMKV defaultMMKV() {
        return DEFAULT;
    }

    // looked up on each call, so that it always belongs to the application last initialised
    private SharedPreferences prefs() {
        if (sContext == null) {
            throw new IllegalStateException("You should Call MMKV.initialize() first.");
        }
        return sContext.getSharedPreferences("mmkv.default", Context.MODE_PRIVATE);
    }

    public void encode(String key, String value) {
        prefs().edit().putString(key, value).commit();
    }

    public void encode(String key, int value) {
        prefs().edit().putInt(key, value).commit();
    }

    public void encode(String key, boolean value) {
        prefs().edit().putBoolean(key, value).commit();
    }

    public void encode(String key, long value) {
        prefs().edit().putLong(key, value).commit();
    }

    public String decodeString(String key) {
        return prefs().getString(key, null);
    }

    public String decodeString(String key, String defaultValue) {
        return prefs().getString(key, defaultValue);
    }

    public int decodeInt(String key, int defaultValue) {
        return prefs().getInt(key, defaultValue);
    }

    public boolean decodeBool(String key, boolean defaultValue) {
        return prefs().getBoolean(key, defaultValue);
    }

    public long decodeLong(String key, long defaultValue) {
        return prefs().getLong(key, defaultValue);
    }

    public void remove(String key) {
        prefs().edit().remove(key).commit();
    }
}
