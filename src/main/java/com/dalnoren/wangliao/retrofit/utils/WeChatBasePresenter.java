/*
 * Calls WeChat's public API through a separate Retrofit client and passes the raw response text to
 * a BaseStringListener instead of parsing it. getInstance creates the instance once and then
 * reuses it. Its interceptor adds the user agent and, when the app token is stored, that token
 * with a timestamp in milliseconds. Callers set parameters with addRequestParams, may open a
 * dialog with progressShow, then call one of the two endpoint methods.
 */
package com.dalnoren.wangliao.retrofit.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.dalnoren.wangliao.data.Global;
import com.dalnoren.wangliao.view.MyProgressDialog;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class WeChatBasePresenter {
    
    private boolean isShowProgress = false;
    MyProgressDialog mProgress;
    
    private static WeChatBasePresenter mInstance;
    /**
     * Static and replaced on every getInstance call, so the interceptor reads whichever context
     * was passed last, even though the instance itself is built only once.
     */
    private static Context mContext;
    
    private Retrofit mRetrofit;
    protected HashMap<String, String> mQuestParam;  //请求参数
    private APIUrlInterface mRetrointerface;
    
    /**
     * Taken from the wangliao.wechaturl system property when it is set. Retrofit requires the
     * trailing slash.
     */
    private final String WECHATBASEURL = System.getProperty("wangliao.wechaturl", "https://api.weixin.qq.com/");
    
    ProgressDialog mUploadProgress;
    
    public WeChatBasePresenter(Context context) {
        mContext = context;
        
        OkHttpClient.Builder client = new OkHttpClient.Builder();
        client.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                String userAgent = System.getProperty("http.agent");
                Request.Builder builder = request.newBuilder();
                builder.header("user-agent", userAgent + ";DalnorenAppAndroid");
                String token = (String) Global.readSerializeData(mContext, "com.dalnoren.wangliaotoken");
                if (!TextUtils.isEmpty(token)){
                    builder.header("token", token);
                    // This timestamp is in milliseconds, so 1234567 ms is sent as "1234567". No
                    // Accept-Language header is added in this client.
                    builder.header("timestep", "" + System.currentTimeMillis());
                }

                return chain.proceed(builder.build());
            }
        });
        
        OkHttpClient httpClient = client.build();
        
        mRetrofit = new Retrofit.Builder()
                .baseUrl(WECHATBASEURL)
                .client(httpClient)
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();
        mRetrointerface = mRetrofit.create(APIUrlInterface.class);
    }
    
    /**
     * Double-checked creation: the first call builds the instance and later calls return that same
     * one, updating only the shared context. mQuestParam and the progress flag therefore carry
     * over between callers.
     */
    public static WeChatBasePresenter getInstance(Context context, String url) {
        mContext = context;
        if (mInstance == null) {
            synchronized (WeChatBasePresenter.class) {
                if (mInstance == null) {
                    mInstance = new WeChatBasePresenter(context);
                }
            }
        }
        return mInstance;
    }
    
    public WeChatBasePresenter progressShow(boolean isShow, String message) {
        isShowProgress = isShow;
        if (isShowProgress) {
            mProgress = MyProgressDialog.show(mContext, message, false, false);
        }
        return this;
    }
    
    /**
     * Stores the caller's map itself and adds device=Android to it. Passing null starts a new map.
     */
    public WeChatBasePresenter addRequestParams(HashMap<String, String> params) {
        mQuestParam = params;
        if (mQuestParam == null) {
            mQuestParam = new HashMap<>();
        }
        mQuestParam.put("device", "Android");
        return this;
    }
    
    /**
     * Nothing is parsed here, so malformed text still reaches onSuccess or onFailure as a string.
     * Network failures go to onError without a toast.
     */
    private void callRequest(Call<String> call, final BaseStringListener listener) {
        //对象.enqueue(一个自定义的回调类),该对象用于对服务器返回的json对象进行解析
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, retrofit2.Response<String> response) {
                if (response.code() == 200) {
                    // For statuses other than 200, 400, 404 and 500, resolveResponse returns an
                    // empty string and that is what the listener receives.
                    listener.onSuccess(resolveResponse(response));
                } else listener.onFailure(resolveResponse(response));
                if (isShowProgress && mProgress != null) mProgress.cancel();
            }
            
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
                listener.onError(t.toString());
                if (isShowProgress && mProgress != null) mProgress.cancel();
            }
        });
    }
    
    public String resolveResponse(retrofit2.Response<String> response) {
        String jsonData = "";
        int statusCode = response.code();
        if (statusCode == 200) {
            jsonData = response.body();
        } else if (statusCode == 400 || statusCode == 404 || statusCode == 500) {
            ResponseBody errorBody = response.errorBody();
            try {
                jsonData = errorBody.string();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // 响应中可能带有access_token,只记录状态码
        Log.e("response", "code: " + statusCode);
        // Nothing is toasted, stored or redirected here; the caller parses the returned text
        // itself.
        return jsonData;
    }
    
    //获取微信access token
    public void getWeChatAccessToken(final BaseStringListener listener) {
        // The query must already be in mQuestParam through addRequestParams. The reply text, not a
        // parsed bean, goes to the listener.
        Call<String> call = mRetrointerface.getWeChatAccessToken(mQuestParam);
        callRequest(call, listener);
    }
    
    //获取微信用户信息
    public void getWeChatPersionInfo(final BaseStringListener listener) {
        Call<String> call = mRetrointerface.getWeChatPersionInfo(mQuestParam);
        callRequest(call, listener);
    }
    
}
