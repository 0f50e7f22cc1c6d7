/*
 * Reads and writes strings in one private preferences file: a missing key reads as an empty
 * string, and writes use apply, which returns before the change reaches disk.
 */
package com.dalnoren.wangliao.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 读写
 */
public class SharedPreferenceUtils {
    private SharedPreferences mPreferences;

    public SharedPreferenceUtils(Context context) {
        mPreferences = context.getSharedPreferences("com.dalnoren.wangliao", Context.MODE_PRIVATE);
    }

    public String getString(String key) {
        return mPreferences.getString(key, "");
    }

    public void putString(String key, String value) {
        mPreferences.edit().putString(key, value).apply();
    }
}
