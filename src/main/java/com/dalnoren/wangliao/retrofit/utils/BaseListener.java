/*
 * Three-way result callback: a parsed BaseDataBean on success or failure, a message string on
 * error.
 */
package com.dalnoren.wangliao.retrofit.utils;

import com.dalnoren.wangliao.data.BaseDataBean;

public interface BaseListener{
    void onSuccess(BaseDataBean baseDataBean);
    void onError(String error);
    void onFailure(BaseDataBean baseDataBean);
}
