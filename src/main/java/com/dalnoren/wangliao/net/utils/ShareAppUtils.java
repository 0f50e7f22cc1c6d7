/*
 * Shares a web link to QQ, a WeChat chat or WeChat Moments, picked by a flag of 1, 2 or 3
 * respectively; any other flag shares nothing. All work starts in the constructor. It stores the
 * link, title, description and image, then either has Glide load the image as a bitmap and shares
 * once it arrives, or shares at once when no image is given. The WeChat paths send a webpage
 * message whose thumbnail is that bitmap or the launcher icon, while the QQ path passes the image
 * URL or a saved icon file. QQ results reach the static listener, which reports through the static
 * application context.
 */
package com.dalnoren.wangliao.net.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.dalnoren.wangliao.R;
import com.dalnoren.wangliao.data.Global;
import com.dalnoren.wangliao.utils.DalnorenBroadcastUtils;
import com.dalnoren.wangliao.utils.ImageUtils;
import com.dalnoren.wangliao.wxapi.Util;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.io.IOException;

/**
 * @type 分享(0：无状态，1：分享至qq，2：分享至微信，3：分享至朋友圈)
 * */
public class ShareAppUtils {

    /**
     * Static, so each new instance replaces it. It holds the application context, through which
     * the static qqShareListener reports.
     */
    private static Context mContext;
    /**
     * The context as passed in; shareToQQ casts it to Activity, so flag 1 needs an Activity
     * context.
     */
    private Context mActivity;
    private IWXAPI api;
    int supportApiLevel;
    int mShareFlag;
    String mShareUrl;
    String mShareTitle;
    String mShareDesc;
    String mShareImage;
    /**
     * Replaced by every QQ share.
     */
    public static Tencent TENCENT;

    public ShareAppUtils(Context context, int shareFlag,String url ,String shareTitle, String shareDesc, String shareImage) {
        ShareAppUtils.mContext = context.getApplicationContext();
        this.mActivity = context;
        this.mShareUrl = url;
        // A null or empty title becomes the app name; description and image are kept as given.
        if (TextUtils.isEmpty(shareTitle)){
            this.mShareTitle = ShareAppUtils.mContext.getResources().getString(R.string.app_name);
        }else
            this.mShareTitle = shareTitle;
        this.mShareDesc = shareDesc;
        this.mShareImage = shareImage;
        this.mShareFlag = shareFlag;
        ImageView imageView = new ImageView(context);
        // Here the share is deferred until Glide delivers the bitmap, so the constructor returns
        // first. A failed load never calls onResourceReady, and then nothing is shared.
        if (!TextUtils.isEmpty(mShareImage)){//使用网络图片作为分享源时需要先进行网络 --> bitmap 的转换
            Glide.with(context).asBitmap().load(mShareImage).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                    // Set before dispatch so the WeChat paths use it as the thumbnail instead of
                    // the launcher icon.
                    shareBitmap = resource;
                    switch (mShareFlag) {
                        case 1:
                            shareToQQ();//分享至QQ
                            break;
                        case 2:
                            shareToWeiXin();//分享至微信
                            break;
                        case 3:
                            shareToMoment();//分享至朋友圈
                            break;
                    }
                }
            });
        }else {
            switch (mShareFlag){
                case 1:
                    shareToQQ();//分享至QQ
                    break;
                case 2:
                    shareToWeiXin();//分享至微信
                    break;
                case 3:
                    shareToMoment();//分享至朋友圈
                    break;
            }
        }
    }

    /**
     * Null until Glide delivers; the WeChat paths fall back to the launcher icon and keep it here.
     */
    Bitmap shareBitmap;
    private void shareToWeiXin(){
        // A WeChat API object is created and registered with the application context on every
        // share.
        api = WXAPIFactory.createWXAPI(mContext,"YOUR_WECHAT_APP_ID",true);
        api.registerApp("YOUR_WECHAT_APP_ID");
        WXWebpageObject webPage = new WXWebpageObject();
        webPage.webpageUrl = mShareUrl;
        WXMediaMessage msg = new WXMediaMessage(webPage);
        msg.title = mShareTitle;
        msg.description = mShareDesc;
        if (shareBitmap == null){
            shareBitmap = BitmapFactory.decodeResource(mContext.getResources(),R.mipmap.ic_launcher);
        }
        msg.thumbData = Util.bmpToByteArray(shareBitmap,false);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "webpage";
        req.message = msg;
        // Session sends to a single WeChat chat; shareToMoment targets WXSceneTimeline instead.
        req.scene = SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }

    private void shareToMoment(){
        api = WXAPIFactory.createWXAPI(mContext,"YOUR_WECHAT_APP_ID",true);
        api.registerApp("YOUR_WECHAT_APP_ID");
        WXWebpageObject webPage = new WXWebpageObject();
        webPage.webpageUrl = mShareUrl;
        WXMediaMessage msg = new WXMediaMessage(webPage);
        msg.title = mShareDesc;
        msg.description = mShareDesc;
        if (shareBitmap == null){
            shareBitmap = BitmapFactory.decodeResource(mContext.getResources(),R.mipmap.ic_launcher);
        }
        msg.thumbData = Util.bmpToByteArray(shareBitmap,true);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "webpage";
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneTimeline;
        api.sendReq(req);
    }

    /**
     * Creates a fresh Tencent instance on every call and keeps it in the static TENCENT. It reads
     * the fields set by the constructor.
     */
    public void shareToQQ(){
        TENCENT = Tencent.createInstance("YOUR_QQ_APP_ID",mContext.getApplicationContext());
        Bundle bundle = new Bundle();
        bundle.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE,QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
        bundle.putString(QQShare.SHARE_TO_QQ_TITLE,mShareTitle);
        bundle.putString(QQShare.SHARE_TO_QQ_SUMMARY,mShareDesc);
        bundle.putString(QQShare.SHARE_TO_QQ_TARGET_URL,mShareUrl);
        // An empty or non-"http" image writes the launcher icon as a PNG to a fixed path, e.g.
        // <Global.getPath>/com.dalnoren.wangliaothumbnail/sharepic.png, overwritten each time. That
        // local file is then shared. A save failure is only printed, and the path is still passed
        // on.
        if (TextUtils.isEmpty(mShareImage) || !(mShareImage.startsWith("http") || mShareImage.startsWith("https"))){//没有网络图时使用应用图标保存的本地图
            String shareFileImagePath = Global.getPath(mContext)+ File.separator+"com.dalnoren.wangliaothumbnail" + File.separator + "sharepic.png";
            Bitmap shareLogo = BitmapFactory.decodeResource(mContext.getResources(),R.mipmap.ic_launcher);
            try {
                ImageUtils.saveImageToSD(mContext,shareFileImagePath,shareLogo,Bitmap.CompressFormat.PNG,70);
            } catch (IOException e) {
                e.printStackTrace();
            }
            bundle.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL,shareFileImagePath);
        }else {
            // An http or https image address is handed to QQ as a remote URL.
            bundle.putString(QQShare.SHARE_TO_QQ_IMAGE_URL,mShareImage);
        }
        bundle.putString(QQShare.SHARE_TO_QQ_APP_NAME,mContext.getResources().getString(R.string.app_name));
        // The outcome is reported to the static qqShareListener, not to this instance.
        TENCENT.shareToQQ((Activity) mActivity,bundle,qqShareListener);
    }

    /**
     * One listener serves all instances and reports through whichever application context was
     * stored last. Cancel shows a toast, and completion sends a "share_success" broadcast with no
     * extra data. An error toasts the message and code joined by a hyphen, e.g. "timeout-5".
     */
    public static IUiListener qqShareListener = new IUiListener() {
        @Override
        public void onCancel() {
            Global.showToast("用户取消",mContext);
        }
        @Override
        public void onComplete(Object response) {
            DalnorenBroadcastUtils broadcastUtils = new DalnorenBroadcastUtils(mContext);
            broadcastUtils.sendBroadcast("share_success",null);
        }

        @Override
        public void onError(UiError e) {
            Global.showToast(e.errorMessage +"-"+e.errorCode,mContext);
        }
    };
}
