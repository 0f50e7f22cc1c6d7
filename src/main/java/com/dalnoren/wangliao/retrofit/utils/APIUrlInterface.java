/*
 * Declares the server's HTTP endpoints for Retrofit, which generates the implementation from the
 * annotations. Every method except uploadFiles is a form-encoded POST whose HashMap entries become
 * the request fields; uploadFiles is multipart, sending text parts from a map plus one file part.
 * Each method returns an unexecuted Call<String> holding the raw body, so the Retrofit instance
 * needs a converter that yields String, and callers parse the body themselves. Paths have no
 * leading slash, so they resolve under the base URL's path, which Retrofit requires to end in "/".
 */
package com.dalnoren.wangliao.retrofit.utils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;

public interface APIUrlInterface{

    /**************************************************************************************************************************************************/
    /***************************************************************帖子相关接口***********************************************************************/
    /**************************************************************************************************************************************************/
    /*1.Community*/
    @FormUrlEncoded
    @POST("v1/tiezi/index")
    Call<String> getCommunityList(@FieldMap HashMap<String,String> paramsMap);
    /*2.添加 帖子*/
    @FormUrlEncoded
    @POST("v1/tiezi/add")
    Call<String> fabuDynamicList(@FieldMap HashMap<String,String> paramsMap);
    /*3.删除帖子*/
    @FormUrlEncoded
    @POST("v1/tiezi/delete")
    Call<String> delTieZi(@FieldMap HashMap<String,String> paramsMap);

    /**************************************************************************************************************************************************/
    /***************************************************************评论相关接口***********************************************************************/
    /**************************************************************************************************************************************************/
    /*添加评论*/
    @FormUrlEncoded
    @POST("v1/evas/add_evas")
    Call<String> addComment(@FieldMap HashMap<String,String> paramsMap);

    /**************************************************************************************************************************************************/
    /***************************************************************点赞相关接口***********************************************************************/
    /**************************************************************************************************************************************************/
    /*添加点赞*/
    @FormUrlEncoded
    @POST("v1/zans/add_zans")
    Call<String> addZans(@FieldMap HashMap<String,String> paramsMap);

    /**************************************************************************************************************************************************/
    /***************************************************************Video相关接口*********************************************************************/
    /**************************************************************************************************************************************************/
    /*获取视频列表*/
    @FormUrlEncoded
    @POST("v1/media/index")
    Call<String> getVideoList(@FieldMap HashMap<String,String> paramsMap);
    /*添加视频*/
    @FormUrlEncoded
    @POST("v1/media/add")
    Call<String> fabuVideo(@FieldMap HashMap<String,String> paramsMap);
    /*删除视频*/
    @FormUrlEncoded
    @POST("v1/media/delete")
    Call<String> delVideo(@FieldMap HashMap<String,String> paramsMap);
    /**************************************************************************************************************************************************/
    /***************************************************************MyPhotos相关接口*********************************************************************/
    /**************************************************************************************************************************************************/
    /*1.我的相册*/
    @FormUrlEncoded
    @POST("v1/member_photo/index")
    Call<String> getMyPhotos(@FieldMap HashMap<String,String> paramsMap);
    /*2.删除相册中的图片*/
    @FormUrlEncoded
    @POST("v1/member_photo/delete")
    Call<String> delMyPhotos(@FieldMap HashMap<String,String> paramsMap);
    /*3.上传图片*/
    @FormUrlEncoded
    @POST("v1/member_photo/add")
    Call<String> addPhotos(@FieldMap HashMap<String,String> paramsMap);
    /*4.签到、送礼物、充分钟等前查看用户是否有可用钱/爱心/时间*/
    @FormUrlEncoded
    @POST("v1/member/check_video")
    Call<String> checkoutHasMoney(@FieldMap HashMap<String,String> paramsMap);
    /**************************************************************************************************************************************************/
    /******************************************************请求图片、视频，语音、视频相关付费接口********************************************************************/
    /**************************************************************************************************************************************************/
    /*1.查看图片，视频，付费接口*/
    @FormUrlEncoded
    @POST("v1/member/view_charge")
    Call<String> lookImagesOrVideosPayMoney(@FieldMap HashMap<String,String> paramsMap);
    /*2.语音，视屏拨打后，按分钟扣费*/
    @FormUrlEncoded
    @POST("v1/member/update_video")
    Call<String> voiceVideoCharge(@FieldMap HashMap<String,String> paramsMap);
    /*3.聊天次数支付接口*/
    @FormUrlEncoded
    @POST("v1/member/msg_charge")
    Call<String> payByChat(@FieldMap HashMap<String,String> paramsMap);
    /**************************************************************************************************************************************************/
    /***************************************************************个人信息相关接口*********************************************************************/
    /**************************************************************************************************************************************************/
    /*1.查看个人信息*/
    @FormUrlEncoded
    @POST("v1/member/memberinfo")
    Call<String> getUserInfo(@FieldMap HashMap<String,String> paramsMap);
    /*2.中英文转换*/
    @FormUrlEncoded
    @POST("v1/member/translate")
    Call<String> translate(@FieldMap HashMap<String,String> paramsMap);
    /*3.更换个人信息*/
    @FormUrlEncoded
    @POST("v1/member/set_member_info")
    Call<String> setUserInfo(@FieldMap HashMap<String,String> paramsMap);
    /*4.修改会员信息*/
    @FormUrlEncoded
    @POST("v1/member/update")
    Call<String> changeUserInfo(@FieldMap HashMap<String,String> paramsMap);
    /**************************************************************************************************************************************************/
    /***************************************************************文件上传相关接口*********************************************************************/
    /**************************************************************************************************************************************************/
    /*1.文件上传接口*/
    @Multipart
    @POST("v1/index/upload_file")
    Call<String> uploadFiles(@PartMap Map<String, RequestBody> params, @Part MultipartBody.Part file);
    /**************************************************************************************************************************************************/
    /***************************************************************打招呼、签到、创建聊天记录…*********************************************************************/
    /**************************************************************************************************************************************************/
    //注册
    @FormUrlEncoded
    @POST("v1/member/register")
    Call<String> register(@FieldMap HashMap<String,String> paramsMap);
    //登录
    @FormUrlEncoded
    @POST("v1/member/login")
    Call<String> login(@FieldMap HashMap<String,String> paramsMap);
    //忘记密码
    @FormUrlEncoded
    @POST("v1/index/forgetpwd")
    Call<String> changPassWord(@FieldMap HashMap<String,String> paramsMap);
    /**
     * 收藏
     * */
    @FormUrlEncoded
    @POST("v1/favorites/add")
    Call<String> attentionAndFav(@FieldMap HashMap<String,String> paramsMap);
    /**
     * 打招呼
     * */
    @FormUrlEncoded
    @POST("v1/member/say_hi")
    Call<String> sendHi(@FieldMap HashMap<String,String> paramsMap);

    /**
     * 接口最低版本
     * */
    @FormUrlEncoded
    @POST("v1/index/version")
    Call<String> checkoutAppVersion(@FieldMap HashMap<String,String> paramsMap);
    /**
     * 创建聊天记录/查看用户是否可以聊天
     * */
    @FormUrlEncoded
    @POST("v1/member/add_chat_log")
    Call<String> createChatRecord(@FieldMap HashMap<String,String> paramsMap);
    /**
     * 创建语言环境
     * */
    @FormUrlEncoded
    @POST("v1/index/get_language")
    Call<String> fetchLanguageType(@FieldMap HashMap<String,String> paramsMap);
    /**
     * 城市列表
     * */
    @FormUrlEncoded
    @POST("v1/member/get_city")
    Call<String> fetchCityList(@FieldMap HashMap<String,String> paramsMap);
    /**
     * 聊天列表
     * */
    @FormUrlEncoded
    @POST("v1/member/get_chat_list")
    Call<String> fetchChatList(@FieldMap HashMap<String,String> paramsMap);
    /**
     * 会员列表
     * */
    @FormUrlEncoded
    @POST("v1/member/get_member_list")
    Call<String> getMeetList(@FieldMap HashMap<String,String> paramsMap);
    /**
     * 登陆之前请求验证码
     * */
    @FormUrlEncoded
    @POST("v1/index/sendsms")
    Call<String> getVeriCode(@FieldMap HashMap<String,String> paramsMap);
    /**
     * 短语验证
     * */
    @FormUrlEncoded
    @POST("v1/index/checksms")
    Call<String> verificationCode(@FieldMap HashMap<String,String> paramsMap);
    /**
     * 获取礼物列表
     * */
    @FormUrlEncoded
    @POST("v1/member/gift_list")
    Call<String> fetchGiftList(@FieldMap HashMap<String,String> paramsMap);
    /**
     * 获取红包列表
     * */
    @FormUrlEncoded
    @POST("v1/member/config_list")
    Call<String> fetchConfigList(@FieldMap HashMap<String,String> paramsMap);
    /**
     * 发送红包
     * */
    @FormUrlEncoded
    @POST("v1/member/send_money")
    Call<String> sendRedPacket(@FieldMap HashMap<String,String> paramsMap);
    /**
     * 查看是否领取红包
     * */
    @FormUrlEncoded
    @POST("v1/member/get_hongbao_status")
    Call<String> checkoutRedPacketStatus(@FieldMap HashMap<String,String> paramsMap);
    /**
     * 领取红包
     * */
    @FormUrlEncoded
    @POST("v1/member/get_money")
    Call<String> takeRedPacket(@FieldMap HashMap<String,String> paramsMap);
    /**
     * 赠送礼物
     * */
    @FormUrlEncoded
    @POST("v1/member/give_gift")
    Call<String> sendGift(@FieldMap HashMap<String,String> paramsMap);

    /**
     * 获取好友列表
     * */
    @FormUrlEncoded
    @POST("v1/memberFans/index")
    Call<String> getFriendsList(@FieldMap HashMap<String,String> paramsMap);
    /**
     * 聊天类型（单聊、聊天室） 聊天置顶，聊天背景设置，清空聊天记录，删除聊天记录
     * */
    @FormUrlEncoded
    @POST("v1/Member/set_chat")
    Call<String> setChatTopOrBg(@FieldMap HashMap<String,String> paramsMap);
    /**
     * 获取好友申请
     * */
    @FormUrlEncoded
    @POST("v1/memberFans/applylist")
    Call<String> getNewFriendList(@FieldMap HashMap<String,String> paramsMap);
    /**
     * 申请好友
     * */
    @FormUrlEncoded
    @POST("v1/memberFans/add")
    Call<String> applyForFriends(@FieldMap HashMap<String,String> paramsMap);
    /**
     * 删除好友申请
     * */
    @FormUrlEncoded
    @POST("v1/memberFans/del_apply")
    Call<String> delFriendsApply(@FieldMap HashMap<String,String> paramsMap);
    /**
     * 同意加为好友
     * */
    @FormUrlEncoded
    @POST("v1/memberFans/applypass")
    Call<String> agreeAddFriends(@FieldMap HashMap<String,String> paramsMap);
    /**
     * 拒绝加为好友
     * */
    @FormUrlEncoded
    @POST("v1/memberFans/refusepass")
    Call<String> refuseAddFriends(@FieldMap HashMap<String,String> paramsMap);
    /**
     * 删除好友
     * */
    @FormUrlEncoded
    @POST("v1/memberFans/delfans")
    Call<String> delFriend(@FieldMap HashMap<String,String> paramsMap);
    /**
     * 关注/保存（爱心）
     * */
    @FormUrlEncoded
    @POST("v1/member_fans/add")
    Call<String> setAttention(@FieldMap HashMap<String,String> paramsMap);
    /**
     * 是否关注
     * */
    @FormUrlEncoded
    @POST("v1/member_fans/get_relat")
    Call<String> checkoutAttentionState(@FieldMap HashMap<String,String> paramsMap);
    /**
     * 删除聊天记录
     * */
    @FormUrlEncoded
    @POST("v1/memberChat/delete_chat")
    Call<String> deleteChat(@FieldMap HashMap<String,String> paramsMap);
    /**
     * 取消关注
     * */
    @FormUrlEncoded
    @POST("v1/member_fans/delete_fans")
    Call<String> cancleAttention(@FieldMap HashMap<String,String> paramsMap);

    /*私有聊天室融云黑名单*/
    @FormUrlEncoded
    @POST("v1/memberBlack/rongyun_add_black")
    Call<String> putIntoBlackList(@FieldMap HashMap<String,String> paramsMap);

    /*获取被收藏列表*/
    @FormUrlEncoded
    @POST("v1/favorites/favs_list")
    Call<String> getSpecialAttentionList(@FieldMap HashMap<String,String> paramsMap);

    /*获取融云 token*/
    @FormUrlEncoded
    @POST("v1/member/get_token")
    Call<String> fetchRongToken(@FieldMap HashMap<String,String> paramsMap);
    /*获取帮助链接*/
    @FormUrlEncoded
    @POST("v1/index/h5url")
    Call<String> getH5Url(@FieldMap HashMap<String,String> paramsMap);

    /*发布动态*/
    @FormUrlEncoded
    @POST("v1/dynamic/add")
    Call<String> fabuDynamic(@FieldMap HashMap<String,String> paramsMap);

    /*发红包提现*/
    @FormUrlEncoded
    @POST("v1/order_amount/tixian")
    Call<String> redpacketTixian(@FieldMap HashMap<String,String> paramsMap);


    /*设置退出*/
    @FormUrlEncoded
    @POST("v1/member/set_logout")
    Call<String> setLogout(@FieldMap HashMap<String,String> paramsMap);

    /*拉黑，不看*/
    @FormUrlEncoded
    @POST("v1/member_shield/add")
    Call<String> dontLookOrPutBlackList(@FieldMap HashMap<String,String> paramsMap);


    /*投诉*/
    @FormUrlEncoded
    @POST("v1/memberReport/add_report")
    Call<String> complainReport(@FieldMap HashMap<String,String> paramsMap);

    /*投诉原因*/
    @FormUrlEncoded
    @POST("v1/index/report_reasons")
    Call<String> getReportReason(@FieldMap HashMap<String,String> paramsMap);

    /*举报*/
    @FormUrlEncoded
    @POST("v1/index/report_reasons")
    Call<String> report(@FieldMap HashMap<String,String> paramsMap);

    /*微信获取支付信息*/
    @FormUrlEncoded
    @POST("v1/pay/get_weixin_prepay_id")
    Call<String> fetchWeiXinPrepayID(@FieldMap HashMap<String,String> paramsMap);

    /*微信获取AccessToken*/
    @FormUrlEncoded
    @POST("sns/oauth2/access_token?")
    Call<String> getWeChatAccessToken(@FieldMap HashMap<String,String> paramsMap);

    /*微信获取用户信息*/
    @FormUrlEncoded
    @POST("sns/userinfo?")
    Call<String> getWeChatPersionInfo(@FieldMap HashMap<String,String> paramsMap);

    /*转发*/
    @FormUrlEncoded
    @POST("v1/member/zhuanfa")
    Call<String> zhuanfa(@FieldMap HashMap<String,String> paramsMap);
}
