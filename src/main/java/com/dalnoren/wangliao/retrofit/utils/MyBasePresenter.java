/*
 * Builds a Retrofit client for the app's chat API and gives each endpoint a method that sends the
 * shared request map and reports through a BaseListener. An OkHttp interceptor adds the user agent
 * to every request, plus the saved language and, when one is stored, the login token with a
 * timestamp in seconds. Each response passes through resolveResponse first. It parses the body
 * with Gson, toasts the server message, stores any returned token and sends the user to
 * LoginActivity on code 201. callRequest then picks onSuccess, onFailure or onError. Callers set
 * parameters with addRequestParams and may open a dialog with progressShow before calling an
 * endpoint method, while uploadFile drives a batch of files through UploadAttachmentUtils instead.
 */
package com.dalnoren.wangliao.retrofit.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.dalnoren.wangliao.R;
import com.dalnoren.wangliao.activity.LoginActivity;
import com.dalnoren.wangliao.data.BaseDataBean;
import com.dalnoren.wangliao.data.Global;
import com.dalnoren.wangliao.utils.SharedPreferenceUtils;
import com.dalnoren.wangliao.utils.UploadAttachmentUtils;
import com.dalnoren.wangliao.view.MyProgressDialog;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class MyBasePresenter implements PresenterInterface {
    
    /**
     * callRequest reads this when a reply arrives to decide whether to cancel mProgress. It keeps
     * the value from the last progressShow call, so later requests on the same instance also
     * cancel the dialog until progressShow(false) is called.
     */
    private boolean isShowProgress = false;
    MyProgressDialog mProgress;
    
    private static MyBasePresenter mInstance;
    /**
     * Static, so every instance shares one context. getInstance and the constructor both overwrite
     * it, and the interceptor, toasts and dialogs read whichever value was set last.
     */
    private static Context mContext;
    
    private Retrofit mRetrofit;
    /**
     * Every endpoint method below sends this map as it is. It is null until addRequestParams is
     * first called, and after that it is the caller's own map, not a copy.
     */
    protected HashMap<String, String> mQuestParam;  //请求参数
    private APIUrlInterface mRetrointerface;
    
    /**
     * Read from the wangliao.baseurl system property once per instance, with a built-in default.
     * Retrofit rejects a base URL that does not end in a slash.
     */
    private final String BASEURL = System.getProperty("wangliao.baseurl", "https://chat-api.example/");
    
    /**
     * Set only by uploadFile: a horizontal dialog when showDialog is true, otherwise null. The
     * upload callbacks check for null before touching it.
     */
    ProgressDialog mUploadProgress;
    /**
     * New for each batch, filled by each single-file success and passed whole to onAllSuccess when
     * the batch finishes.
     */
    ArrayList<UploadAttachmentUtils.ImageAdapterMode> mUplodModelList = new ArrayList<>();
    
    /**
     * Each construction builds a new OkHttp client and Retrofit service. Only the static context
     * is shared between instances.
     */
    public MyBasePresenter(Context context) {
        mContext = context;
        
        OkHttpClient.Builder client = new OkHttpClient.Builder();
        // The interceptor runs for every request made through mRetrointerface, so header values
        // are read at send time rather than fixed when the client is built.
        client.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                // The app marker is appended after a semicolon. If http.agent is unset, string
                // concatenation gives "null;DalnorenAppAndroid".
                String userAgent = System.getProperty("http.agent");
                Request.Builder builder = request.newBuilder();
                // Request.Builder.header replaces any user-agent already on the request instead of
                // adding a second one. The token, timestep and Accept-Language headers below work
                // the same way.
                builder.header("user-agent", userAgent + ";DalnorenAppAndroid");
                // Read from shared preferences on each request, so a changed language applies to
                // the next call without rebuilding the client. An empty or missing value sends no
                // Accept-Language header.
                String language = new SharedPreferenceUtils(mContext).getString("language");
                if(!(TextUtils.isEmpty(language))){
                    builder.header("Accept-Language", language);
                    Log.e("Header语言",language);
                }
                // This is the token that resolveResponse saved under the same key. With no token
                // stored, neither the token nor the timestep header is sent.
                String token = (String) Global.readSerializeData(mContext, "com.dalnoren.wangliaotoken");
                if (!TextUtils.isEmpty(token)){
                    builder.header("token", token);
                    // timestep is in whole seconds: 1234567 ms becomes "1234" after integer
                    // division.
                    builder.header("timestep", "" + System.currentTimeMillis()/1000);
                }
                return chain.proceed(builder.build());
            }
        });
        
        OkHttpClient httpClient = client.build();
        
        mRetrofit = new Retrofit.Builder()
                .baseUrl(BASEURL)
                .client(httpClient)
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();
        // Retrofit generates the APIUrlInterface implementation, and every endpoint method below
        // goes through this one proxy.
        mRetrointerface = mRetrofit.create(APIUrlInterface.class);
    }
    
    /**
     * Each call builds a new presenter and replaces mInstance, so progress flags and parameters
     * never carry over from one getInstance call to the next.
     */
    public static MyBasePresenter getInstance(Context context) {
        mContext = context.getApplicationContext();
        mInstance = new MyBasePresenter(context);
        return mInstance;
    }
    
    @Override
    public MyBasePresenter progressShow(boolean isShow, String message) {
        isShowProgress = isShow;
        if (isShowProgress) {
            mProgress = MyProgressDialog.show(mContext, message, false, false);
        }
        return this;
    }
    
    @Override
    public MyBasePresenter addRequestParams(Map<String, String> params) {
        // The cast needs a HashMap or null; any other Map implementation throws ClassCastException
        // here. The caller's map is stored and changed in place, not copied.
        mQuestParam = (HashMap<String, String>) params;
        if (mQuestParam == null) {
            mQuestParam = new HashMap<>();
        }
        // Every request carries device=Android, and this overwrites any device entry the caller
        // supplied.
        mQuestParam.put("device", "Android");
        return this;
    }
    
    /**
     * Dispatch shared by every endpoint. HTTP 200 goes to onSuccess and any other status to
     * onFailure. Network errors and bodies that are not JSON go to onError and also show a toast.
     * The progress dialog closes after the listener has run, on both paths.
     */
    private void callRequest(Call<String> call, final BaseListener listener) {
        //对象.enqueue(一个自定义的回调类),该对象用于对服务器返回的json对象进行解析
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, retrofit2.Response<String> response) {
                BaseDataBean baseDataBean;
                try {
                    // resolveResponse runs before the listener. Its toast, token storage and
                    // code-201 login redirect therefore happen even when the caller then gets
                    // onFailure.
                    baseDataBean = resolveResponse(response);
                } catch (JsonParseException e) {
                    // An HTML error page or a malformed body goes the way of a network error.
                    onFailure(call, e);
                    // The onFailure call above is this Callback's own method, which has already
                    // called onError and closed the dialog. Returning here skips the second cancel
                    // below.
                    return;
                }
                // Only HTTP 200 counts as success. A 400, 404 or 500 passes the parsed error body.
                // Any other status, or a 200 with no body, passes null, because Gson returns null
                // for empty or null text.
                if (response.code() == 200) {
                    listener.onSuccess(baseDataBean);
                } else listener.onFailure(baseDataBean);
                if (isShowProgress && mProgress != null) mProgress.cancel();
            }
            
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
                listener.onError(t.toString());
                Global.showToast(t.toString(), mContext);
                if (isShowProgress && mProgress != null) mProgress.cancel();
            }
        });
    }
    
    /**
     * Sends one file as the multipart part named Filedata under its own file name, with an empty
     * map of extra parts. The reply goes through the same callRequest dispatch, including the
     * progress-dialog flag.
     */
    public void uploadSingleFile(File file, final BaseListener listener) {
        HashMap<String, RequestBody> map = new HashMap<>();
        final RequestBody body = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        MultipartBody.Part param = MultipartBody.Part.createFormData("Filedata", file.getName(), body);
        Call<String> call = mRetrointerface.uploadFiles(map, param);
        callRequest(call, listener);
    }
    
    public void uploadFile(ArrayList<String> list, boolean showDialog, final IAttachmentUploadListener listener) {
        // Each call starts a new result list and its own UploadAttachmentUtils, so this batch's
        // stop button calls stopUpload on this batch's uploader.
        mUplodModelList = new ArrayList<>();
        final UploadAttachmentUtils uploadUtils = new UploadAttachmentUtils(mContext);
        if (showDialog) {
            mUploadProgress = new ProgressDialog(mContext, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
            mUploadProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mUploadProgress.setTitle("上传中");
            mUploadProgress.setIcon(R.mipmap.ic_launcher);
            // The bar's maximum is the number of paths. An empty list gives a maximum of 0.
            mUploadProgress.setMax(list.size());
            mUploadProgress.setProgress(0);
            // The button only asks uploadUtils to stop. listener.onInterrupt is called only from
            // the MSG_UPLOAD_FAILURE callback.
            mUploadProgress.setButton(DialogInterface.BUTTON_POSITIVE, "中止上传", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    //点击按钮中止上传
                    uploadUtils.stopUpload();
                }
            });
            mUploadProgress.setIndeterminate(false);
            // Back presses and touches outside the dialog do not close it.
            mUploadProgress.setCancelable(false);
            mUploadProgress.show();
        } else mUploadProgress = null;
        // Callback types: MSG_UPLOAD_SUCCESS means one file is done, MSG_UPLOAD_FAILURE ends the
        // batch through onInterrupt, and MSG_UPLOAD_COMPLETE ends it through onAllSuccess. run()
        // starts the batch right after the listener is set.
        uploadUtils.setUploadTaskList(list).setUploadListener(new UploadAttachmentUtils.UploadAttachmentListener() {
            @Override
            public void uploadattachment(int type, int position, UploadAttachmentUtils.ImageAdapterMode model) {
                if (type == UploadAttachmentUtils.MSG_UPLOAD_COMPLETE) {
                    if (mUploadProgress != null) {
                        mUploadProgress.cancel();
                        mUploadProgress.setProgress(0);
                    }
                    // The listener gets the field's current list object. A later uploadFile call
                    // assigns a new list and leaves this one untouched.
                    listener.onAllSuccess(mUplodModelList);
                } else if (type == UploadAttachmentUtils.MSG_UPLOAD_FAILURE) {
                    if (mUploadProgress != null) {
                        mUploadProgress.cancel();
                        mUploadProgress.setProgress(0);
                    }
                    listener.onInterrupt();
                } else if (type == UploadAttachmentUtils.MSG_UPLOAD_SUCCESS) {
                    // position starts at zero, so the bar moves to position + 1. For example, when
                    // the first of three files (position 0) finishes, the bar shows 1 of 3.
                    if (mUploadProgress != null) mUploadProgress.setProgress(position + 1);
                    mUplodModelList.add(model);
                    listener.onSingleSuccess(position, model);
                }
            }
        }).run();
    }
    
    @Override
    public BaseDataBean resolveResponse(retrofit2.Response<String> response) {
        String jsonData = "";
        int statusCode = response.code();
        if (statusCode == 200) {
            jsonData = response.body();
        } else if (statusCode == 400 || statusCode == 404 || statusCode == 500) {
            ResponseBody errorBody = response.errorBody();
            try {
                // If reading the error body throws, the exception is printed and jsonData stays
                // empty, which then parses to null.
                jsonData = errorBody.string();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // 响应中可能带有token,只记录状态码
        Log.e("response", "code: " + statusCode);
        
        // A body that is not JSON throws JsonParseException out of this method, and callRequest
        // turns that into onError. Empty text gives a null bean.
        BaseDataBean baseDataBean = new Gson().fromJson(jsonData, BaseDataBean.class);
        // A non-empty msg is toasted for success and error replies alike.
        if (baseDataBean != null && !TextUtils.isEmpty(baseDataBean.msg))
            Global.showToast(baseDataBean.msg, mContext);
        
        //拿到返回的token值
        if (baseDataBean != null && baseDataBean.response instanceof Map) {
            Map<String,String> responseMap = (Map<String, String>) baseDataBean.response;
            String token = responseMap.get("token");
            if(!TextUtils.isEmpty(token))
            Global.serializeData(mContext, token, "com.dalnoren.wangliaotoken");
        }
        
        // This checks code 201 in the parsed body, not the HTTP status. It clears local data,
        // opens LoginActivity and still returns the bean, so the listener runs afterwards.
        if (baseDataBean != null && baseDataBean.code == 201) {
            Global.clearAllData(mContext);
            Intent i = new Intent(mContext, LoginActivity.class);
            mContext.startActivity(i);
        }
        return baseDataBean;
    }
    
    //登录
    public void login(final BaseListener listener) {
        // Sends mQuestParam as last set by addRequestParams, like every endpoint below. A token in
        // the reply is stored by resolveResponse, not here.
        Call<String> call = mRetrointerface.login(mQuestParam);
        callRequest(call, listener);
    }
    
    //获取配置列表
    public void fetchConfigList(final BaseListener listener) {
        Call<String> call = mRetrointerface.fetchConfigList(mQuestParam);
        callRequest(call, listener);
    }
    
    //获取融云Toke
    public void fetchRongToken(final BaseListener listener) {
        Call<String> call = mRetrointerface.fetchRongToken(mQuestParam);
        callRequest(call, listener);
    }
    
    //获取城市列表
    public void fetchCityList(final BaseListener listener) {
        Call<String> call = mRetrointerface.fetchCityList(mQuestParam);
        callRequest(call, listener);
    }
    
    //用户注册
    public void register(final BaseListener listener) {
        // A token in the registration reply is stored the same way as after login, because
        // resolveResponse checks every reply for one.
        Call<String> call = mRetrointerface.register(mQuestParam);
        callRequest(call, listener);
    }
    
    //设置用户信息
    public void setUserInfo(final BaseListener listener) {
        Call<String> call = mRetrointerface.setUserInfo(mQuestParam);
        callRequest(call, listener);
    }
    
    //获取语言
    public void fetchLanguageType(final BaseListener listener) {
        Call<String> call = mRetrointerface.fetchLanguageType(mQuestParam);
        callRequest(call, listener);
    }
    
    //获取验证码
    public void getVeriCode(final BaseListener listener) {
        // mQuestParam still holds the previous call's map until addRequestParams runs again, so
        // calls made one after another, such as this and verificationCode, each need their own map
        // set first.
        Call<String> call = mRetrointerface.getVeriCode(mQuestParam);
        callRequest(call, listener);
    }
    
    //验证码验证
    public void verificationCode(final BaseListener listener) {
        Call<String> call = mRetrointerface.verificationCode(mQuestParam);
        callRequest(call, listener);
    }
    
    //修改密码
    public void changePassWord(final BaseListener listener) {
        Call<String> call = mRetrointerface.changPassWord(mQuestParam);
        callRequest(call, listener);
    }
    
    //---邀约---
    //得到约会列表
    public void getMeetList(final BaseListener listener) {
        Call<String> call = mRetrointerface.getMeetList(mQuestParam);
        callRequest(call, listener);
    }
    
    
    //---论坛---
    //得到论坛列表
    public void getCommunityList(final BaseListener listener) {
        Call<String> call = mRetrointerface.getCommunityList(mQuestParam);
        callRequest(call, listener);
    }
    
    //转发
    public void zhuanfa(final BaseListener listener) {
        Call<String> call = mRetrointerface.zhuanfa(mQuestParam);
        callRequest(call, listener);
    }
    
    //话题-发帖
    public void fabuDynamicList(final BaseListener listener) {
        Call<String> call = mRetrointerface.fabuDynamicList(mQuestParam);
        callRequest(call, listener);
    }
    
    //话题-发视频
    public void fabuVideo(final BaseListener listener) {
        Call<String> call = mRetrointerface.fabuVideo(mQuestParam);
        callRequest(call, listener);
    }
    
    //获取视频列表
    public void getVideoList(final BaseListener listener) {
        Call<String> call = mRetrointerface.getVideoList(mQuestParam);
        callRequest(call, listener);
    }
    
    //查看图片或视频需要支付金币
    public void lookImagesOrVideosPayMoney(final BaseListener listener) {
        Call<String> call = mRetrointerface.lookImagesOrVideosPayMoney(mQuestParam);
        callRequest(call, listener);
    }
    
    //获取用户信息
    public void getUserInfo(final BaseListener listener) {
        Call<String> call = mRetrointerface.getUserInfo(mQuestParam);
        callRequest(call, listener);
    }
    
    //更改用户信息
    public void changeUserInfo(final BaseListener listener) {
        Call<String> call = mRetrointerface.changeUserInfo(mQuestParam);
        callRequest(call, listener);
    }
    
    //获取各种URL配置
    public void getH5Url(final BaseListener listener) {
        Call<String> call = mRetrointerface.getH5Url(mQuestParam);
        callRequest(call, listener);
    }
    
    //发布话题
    public void fabuDynamic(final BaseListener listener) {
        Call<String> call = mRetrointerface.fabuDynamic(mQuestParam);
        callRequest(call, listener);
    }
    
    //发布评论
    public void addComment(final BaseListener listener) {
        Call<String> call = mRetrointerface.addComment(mQuestParam);
        callRequest(call, listener);
    }
    
    //不让看Ta和拉黑
    public void dontLookOrPutBlackList(final BaseListener listener) {
        // This and putIntoBlackList are separate endpoint methods, each sending whatever
        // parameters are current at the time of the call.
        Call<String> call = mRetrointerface.dontLookOrPutBlackList(mQuestParam);
        callRequest(call, listener);
    }
    
    //举报接口
    public void report(final BaseListener listener) {
        Call<String> call = mRetrointerface.report(mQuestParam);
        callRequest(call, listener);
    }
    
    //获取理由列表
    public void getReportReason(final BaseListener listener) {
        Call<String> call = mRetrointerface.getReportReason(mQuestParam);
        callRequest(call, listener);
    }
    
    //获取我的相册
    public void getMyPhotos(final BaseListener listener) {
        Call<String> call = mRetrointerface.getMyPhotos(mQuestParam);
        callRequest(call, listener);
    }
    
    //添加图片
    public void addPhotos(final BaseListener listener) {
        Call<String> call = mRetrointerface.addPhotos(mQuestParam);
        callRequest(call, listener);
    }
    
    //删除我的图片
    public void delMyPhotos(final BaseListener listener) {
        Call<String> call = mRetrointerface.delMyPhotos(mQuestParam);
        callRequest(call, listener);
    }
    
    //发红包
    public void sendRedPacket(final BaseListener listener) {
        Call<String> call = mRetrointerface.sendRedPacket(mQuestParam);
        callRequest(call, listener);
    }
    
    //领取红包
    public void takeRedPacket(final BaseListener listener) {
        Call<String> call = mRetrointerface.takeRedPacket(mQuestParam);
        callRequest(call, listener);
    }
    
    //获取红包状态
    public void checkoutRedPacketStatus(final BaseListener listener) {
        Call<String> call = mRetrointerface.checkoutRedPacketStatus(mQuestParam);
        callRequest(call, listener);
    }
    
    //聊天扣费
    public void payByChat(final BaseListener listener) {
        Call<String> call = mRetrointerface.payByChat(mQuestParam);
        callRequest(call, listener);
    }
    
    //设置关注
    public void setAttention(final BaseListener listener) {
        Call<String> call = mRetrointerface.setAttention(mQuestParam);
        callRequest(call, listener);
    }
    
    //取消关注
    public void cancleAttention(final BaseListener listener) {
        // This and setAttention are separate endpoint methods, and both get the same response
        // handling.
        Call<String> call = mRetrointerface.cancleAttention(mQuestParam);
        callRequest(call, listener);
    }
    
    //查看关注状态
    public void checkoutAttentionState(final BaseListener listener) {
        Call<String> call = mRetrointerface.checkoutAttentionState(mQuestParam);
        callRequest(call, listener);
    }
    
    //是否有金币
    public void checkoutHasMoney(final BaseListener listener) {
        Call<String> call = mRetrointerface.checkoutHasMoney(mQuestParam);
        callRequest(call, listener);
    }
    
    //语音视频扣费
    public void voiceVideoCharge(final BaseListener listener) {
        Call<String> call = mRetrointerface.voiceVideoCharge(mQuestParam);
        callRequest(call, listener);
    }
    
    //创建聊天记录
    public void createChatRecord(final BaseListener listener) {
        Call<String> call = mRetrointerface.createChatRecord(mQuestParam);
        callRequest(call, listener);
    }
    
    //获取聊天记录
    public void fetchChatList(final BaseListener listener) {
        Call<String> call = mRetrointerface.fetchChatList(mQuestParam);
        callRequest(call, listener);
    }
    
    //我的问候
    public void sendHi(final BaseListener listener) {
        Call<String> call = mRetrointerface.sendHi(mQuestParam);
        callRequest(call, listener);
    }
    
    //删除聊天记录
    public void deleteChat(final BaseListener listener) {
        Call<String> call = mRetrointerface.deleteChat(mQuestParam);
        callRequest(call, listener);
    }
    
    //关注和收藏
    public void attentionAndFav(final BaseListener listener) {
        Call<String> call = mRetrointerface.attentionAndFav(mQuestParam);
        callRequest(call, listener);
    }
    
    //---列表点赞
    public void addZans(final BaseListener listener) {
        Call<String> call = mRetrointerface.addZans(mQuestParam);
        callRequest(call, listener);
    }
    
    //---翻译借口
    public void translate(final BaseListener listener) {
        Call<String> call = mRetrointerface.translate(mQuestParam);
        callRequest(call, listener);
    }
    
    //---APP版本控制
    public void checkoutAppVersion(final BaseListener listener) {
        Call<String> call = mRetrointerface.checkoutAppVersion(mQuestParam);
        callRequest(call, listener);
    }
    
    //---退出登录
    public void setLogout(final BaseListener listener) {
        // This method clears nothing itself. As with every endpoint, local data is cleared only
        // when the reply's code is 201; otherwise the stored token stays and is still sent.
        Call<String> call = mRetrointerface.setLogout(mQuestParam);
        callRequest(call, listener);
    }
    
    //---获取好友列表
    public void getFriendsList(final BaseListener listener) {
        Call<String> call = mRetrointerface.getFriendsList(mQuestParam);
        callRequest(call, listener);
    }
    
    //---获取新朋友列表
    public void getNewFriendList(final BaseListener listener) {
        Call<String> call = mRetrointerface.getNewFriendList(mQuestParam);
        callRequest(call, listener);
    }
    
    //---特别关注列表
    public void getSpecialAttentionList(final BaseListener listener) {
        Call<String> call = mRetrointerface.getSpecialAttentionList(mQuestParam);
        callRequest(call, listener);
    }
    
    //---申请加为好友
    public void applyForFriends(final BaseListener listener) {
        Call<String> call = mRetrointerface.applyForFriends(mQuestParam);
        callRequest(call, listener);
    }
    
    //---拒绝申请
    public void refuseAddFriends(final BaseListener listener) {
        Call<String> call = mRetrointerface.refuseAddFriends(mQuestParam);
        callRequest(call, listener);
    }
    
    //---同意申请
    public void agreeAddFriends(final BaseListener listener) {
        Call<String> call = mRetrointerface.agreeAddFriends(mQuestParam);
        callRequest(call, listener);
    }
    
    //---删除好友
    public void delFriend(final BaseListener listener) {
        Call<String> call = mRetrointerface.delFriend(mQuestParam);
        callRequest(call, listener);
    }
    
    //---pull到黑名单
    public void putIntoBlackList(final BaseListener listener) {
        Call<String> call = mRetrointerface.putIntoBlackList(mQuestParam);
        callRequest(call, listener);
    }
    
    //---为聊天设置置顶或背景图
    public void setChatTopOrBg(final BaseListener listener) {
        Call<String> call = mRetrointerface.setChatTopOrBg(mQuestParam);
        callRequest(call, listener);
    }
    
    //---发送礼物
    public void sendGift(final BaseListener listener) {
        Call<String> call = mRetrointerface.sendGift(mQuestParam);
        callRequest(call, listener);
    }
    
    //---获取礼物列表
    public void fetchGiftList(final BaseListener listener) {
        Call<String> call = mRetrointerface.fetchGiftList(mQuestParam);
        callRequest(call, listener);
    }
    
    //评论投诉
    public void complainReport(final BaseListener listener) {
        Call<String> call = mRetrointerface.complainReport(mQuestParam);
        callRequest(call, listener);
    }
    
    //删除帖子
    public void delTieZi(final BaseListener listener) {
        Call<String> call = mRetrointerface.delTieZi(mQuestParam);
        callRequest(call, listener);
    }
    
    //删除视频
    public void delVideo(final BaseListener listener) {
        Call<String> call = mRetrointerface.delVideo(mQuestParam);
        callRequest(call, listener);
    }
    
    //删除好友申请
    public void delFriendsApply(final BaseListener listener) {
        Call<String> call = mRetrointerface.delFriendsApply(mQuestParam);
        callRequest(call, listener);
    }
    
    //获取微信支付订单ID
    public void fetchWeiXinPrepayID(final BaseListener listener) {
        // Sent to the app's own base URL through this presenter, not through WeChatBasePresenter.
        Call<String> call = mRetrointerface.fetchWeiXinPrepayID(mQuestParam);

        callRequest(call, listener);
    }
    
    //微信红包提现
    public void redpacketTixian(final BaseListener listener) {
        // The progress dialog for this call closes only if progressShow(true) was called on this
        // instance before the request.
        Call<String> call = mRetrointerface.redpacketTixian(mQuestParam);
        callRequest(call, listener);
    }
    
}
