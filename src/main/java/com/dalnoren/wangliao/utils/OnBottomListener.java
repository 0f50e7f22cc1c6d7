/*
 * Single-method callback that callers invoke to signal reaching the bottom.
 */
package com.dalnoren.wangliao.utils;

public interface OnBottomListener {
    /**
     * 通知底部
     */
    void onBottom();
}
