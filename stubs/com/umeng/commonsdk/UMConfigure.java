/*
 * Stand-in for UMeng's analytics setup (com.umeng.commonsdk.UMConfigure): analytics are not
 * collected, so setting up does nothing.
 */
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    public static void init(Context context, int deviceType, String pushSecret) {
    }

    public static void setLogEnabled(boolean enabled) {
    }
}
