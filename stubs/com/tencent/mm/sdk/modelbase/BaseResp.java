/*
 * Stand-in for the WeChat SDK's response base class (com.tencent.mm.sdk.modelbase): the result
 * code and kind that WXEntryActivity reads.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
    public int errCode;

    /** 1 for a sign-in (SendAuth), 2 for a share (SendMessageToWX). */
    public abstract int getType();

    public static class ErrCode {
        public static final int ERR_OK = 0;
        public static final int ERR_USER_CANCEL = -2;
        public static final int ERR_AUTH_DENIED = -4;
    }
}
