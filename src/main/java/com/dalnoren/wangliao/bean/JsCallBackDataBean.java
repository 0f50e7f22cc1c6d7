/*
 * Holds a single returnTag string, which is null until it is set.
 */
package com.dalnoren.wangliao.bean;

public class JsCallBackDataBean {
    public String returnTag;
}
