/*
 * Declares the chained setup calls and the response parser that MyBasePresenter implements; both
 * setup methods return that concrete class.
 */
package com.dalnoren.wangliao.retrofit.utils;

import com.dalnoren.wangliao.data.BaseDataBean;

import java.util.Map;

import retrofit2.Response;

public interface PresenterInterface {
    
    public MyBasePresenter progressShow(boolean isShow, String message);
    
    public MyBasePresenter addRequestParams(Map<String, String> params);
    
    public BaseDataBean resolveResponse(Response<String> response);
    
}
