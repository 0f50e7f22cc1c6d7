/*
 * Requests a single runtime permission only when it is currently denied. The user's answer arrives
 * in the hosting Activity's onRequestPermissionsResult with the given request code.
 */
package com.dalnoren.wangliao.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class RequestPermissionUtils {
    Context mContext;

    public RequestPermissionUtils(Context context) {
        this.mContext = context;
    }

    public void aleraPermission(String permission, int requestCode) {
        //判断是否被允许
        int permissionState = ContextCompat.checkSelfPermission(mContext, permission);
        if (permissionState == PackageManager.PERMISSION_DENIED) {
            // The stored Context is cast here, so it must be an Activity.
            ActivityCompat.requestPermissions(((Activity) mContext),
                    new String[]{permission}, requestCode);
        }
    }
}
