/*
 * Holds one url string, which is null until it is set.
 */
package com.dalnoren.wangliao.bean;

public class TextMessageExtra {
    public String url;
}
