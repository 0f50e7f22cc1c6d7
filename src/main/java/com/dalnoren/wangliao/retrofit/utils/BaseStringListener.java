/*
 * Same three outcomes as BaseListener, each delivered as a raw string.
 */
package com.dalnoren.wangliao.retrofit.utils;

public interface BaseStringListener {
    void onSuccess(String data);
    void onError(String errorData);
    void onFailure(String data);
}
