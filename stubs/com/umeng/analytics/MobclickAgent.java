/*
 * Stand-in for UMeng's page statistics (com.umeng.analytics.MobclickAgent): analytics are not
 * collected, so these calls do nothing.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
