/*
 * Stand-in for the WeChat SDK's request base class (com.tencent.mm.sdk.modelbase): what the app's
 * share and pay code sets on a request.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    public String transaction;
}
