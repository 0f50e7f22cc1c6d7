/*
 * Stand-in for the WeChat SDK's share messages (com.tencent.mm.sdk.modelmsg): the share request
 * ShareAppUtils builds (message and target scene) and the share response.
 */
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public final class SendMessageToWX {
    public static class Req extends BaseReq {
        /** A chat with one contact. */
        public static final int WXSceneSession = 0;
        /** The sender's Moments. */
        public static final int WXSceneTimeline = 1;

        public WXMediaMessage message;
        public int scene;
    }

    public static class Resp extends BaseResp {
        @Override
        public int getType() {
            return 2;
        }
    }
}
