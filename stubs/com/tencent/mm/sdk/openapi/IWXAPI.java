/*
 * Stand-in for the WeChat SDK's API object (com.tencent.mm.sdk.openapi): registering the app,
 * sending a request (share, pay) to WeChat, and reading WeChat's answer from an Intent.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean sendReq(BaseReq req);

    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
