/*
 * Stand-in for the WeChat SDK's factory (com.tencent.mm.sdk.openapi). The API it makes answers as
 * on a phone without WeChat: registering and sending fail (false), nothing is shared, signed in or
 * paid. handleIntent reads an answer the way WeChat would deliver one to WXEntryActivity, from
 * these extras: "wx_resp_type" (1 sign-in, 2 share), "wx_errcode" (int), "wx_code" (String,
 * sign-in code); an Intent without "wx_resp_type" is not WeChat's (false).
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return false;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                return false;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra("wx_resp_type")) {
                    return false;
                }
                BaseResp resp;
                if (intent.getIntExtra("wx_resp_type", 0) == 1) {
                    SendAuth.Resp auth = new SendAuth.Resp();
                    auth.code = intent.getStringExtra("wx_code");
                    resp = auth;
                } else {
                    resp = new SendMessageToWX.Resp();
                }
                resp.errCode = intent.getIntExtra("wx_errcode", 0);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
