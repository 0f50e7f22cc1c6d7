/*
 * Stand-in for the WeChat SDK's sign-in messages (com.tencent.mm.sdk.modelmsg): the response
 * carrying the authorization code that WXEntryActivity trades for an access token.
 */
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseResp;

public final class SendAuth {
    public static class Resp extends BaseResp {
        public String code;

        @Override
        public int getType() {
            return 1;
        }
    }
}
