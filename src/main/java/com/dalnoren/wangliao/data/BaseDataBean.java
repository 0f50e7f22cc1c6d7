/*
 * response stays an untyped Object that each caller casts to the shape it expects.
 */
package com.dalnoren.wangliao.data;

/**
 * 接口返回的统一结构：{"code":200,"msg":"...","response":...}
 */
public class BaseDataBean {
    public int code;
    public String msg;
    public Object response;
}
