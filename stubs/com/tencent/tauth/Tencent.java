/*
 * Stand-in for the QQ SDK's entry object (com.tencent.tauth.Tencent). It answers as on a phone
 * without QQ: a share fails at once through the listener's onError.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Tencent {

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        if (listener != null) {
            listener.onError(new UiError(-1, "未安装QQ"));
        }
    }
}
