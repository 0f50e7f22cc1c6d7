package com.dalnoren.wangliao.data;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalnoren.wangliao.R;
import com.dalnoren.wangliao.activity.LoginActivity;
import com.dalnoren.wangliao.activity.StartActivity;
import com.dalnoren.wangliao.activity.TabViewWebActivity;
import com.dalnoren.wangliao.activity.VideoPlayActivity;
import com.dalnoren.wangliao.activity.WebActivity;
import com.dalnoren.wangliao.alipay.AliPayUtils;
import com.dalnoren.wangliao.utils.DalnorenBroadcastUtils;
import com.dalnoren.wangliao.utils.DateTime;
import com.dalnoren.wangliao.utils.OpenWXPayUtils;
import com.dalnoren.wangliao.utils.RequestPermissionUtils;
import com.dalnoren.wangliao.utils.RongUtils;
import com.dalnoren.wangliao.utils.SharedPreferenceUtils;
import com.dalnoren.wangliao.view.EditTextItemView;
import com.dalnoren.wangliao.view.MyProgressDialog;
import com.dalnoren.wangliao.view.MyWebView;
import com.dalnoren.wangliao.view.RedPacketTiXianPopupWindow;
import com.dalnoren.wangliao.view.SendGiftPopupWindow;
import com.dalnoren.wangliao.view.SharePopupWindow;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * One instance serves one hosting screen and keeps its popups, progress dialog, picker selection
 * and share callback tag between calls. The unchecked warning is suppressed for the raw Gson list
 * in the tab-view branch.
 */
@SuppressWarnings("unchecked")
public class TypevauleGotoDictionary {

    /**
     * Scheme-and-host prefix shared by every action key below; a URL that matches none of the keys
     * is ignored by gotoViewChoose.
     */
    private String indexNativeKey = "http://dalnoren-app/";
    private String indexNativeKey_gotopage = indexNativeKey + "gotopage?";
    /**
     * Every key ends in '?', so no key is a prefix of another (open_alert? cannot match
     * open_alert_dialog?), and the order of the startsWith checks does not change which branch
     * runs.
     */
    private final String CLOSE_WINDOW = indexNativeKey + "close_window?";
    private final String REFRESH_WINDOW = indexNativeKey + "refresh_window?";
    private final String CLOSE_OPEN_NEW_WINDOW = indexNativeKey + "close_open_new_window?";
    private final String OPEN_NEW_WINDOW = indexNativeKey + "open_new_window?";
    private final String SHARE = indexNativeKey + "share?";
    private final String OPEN_GALLERY = indexNativeKey + "open_gallery?";
    private final String LOGOUT = indexNativeKey + "logout?";
    private final String GET_LOCATION = indexNativeKey + "getlocation?";
    private final String LOAD_ALBUM = indexNativeKey + "load_album?";
    private final String OPEN_LOADING = indexNativeKey + "open_loading?";
    private final String CLOSE_LOADING = indexNativeKey + "close_loading?";
    private final String OPEN_ALERT = indexNativeKey + "open_alert?";
    private final String OPEN_CONFIRM_ALERT = indexNativeKey + "confirm?";
    private final String OPEN_ALERT_DIALOG = indexNativeKey + "open_alert_dialog?";
    private final String OPEN_CONFIRM_DIALOG = indexNativeKey + "open_confirm_dialog?";
    private final String PULL_REFRESH_WINDOW = indexNativeKey + "pull_refresh_window?";
    private final String CALL_PAY = indexNativeKey + "payonline?";
    private final String CALL_EDIT_DIALOG = indexNativeKey + "prompt?";
    private final String OPEN_TAB_VIEW = indexNativeKey + "open_tabview?";
    private final String START_CHAT = indexNativeKey + "start_chat?";
    private final String FORBID_REFRESH = indexNativeKey + "ban_refresh?";
    private final String SEND_GIFT = indexNativeKey + "give_gift?";
    private final String SWITCH_LANGUAGE = indexNativeKey + "change_language?";
    private final String PLAY_VIDEO = indexNativeKey + "open_video?";
    private final String SETTING_NOTICE = indexNativeKey + "setting?";
    private final String TIXIAN = indexNativeKey + "tixian?";
    /**
     * Static, so it is shared by all instances and replaced with the parsed query map on every
     * gotoViewChoose call; code elsewhere can read the latest action's parameters from it, for
     * example after the picker returns.
     */
    public static HashMap<String, String> CALLBACKTAG = new HashMap<>();

    /**
     * Receives the javascript callbacks and reloads; set through setWebview before any action that
     * calls back, reloads or loads a URL with headers.
     */
    WebView mWebview;
    /**
     * Used by the gotopage branch for every target other than blank, so setMyWebview must have
     * been called first or that branch throws a NullPointerException.
     */
    MyWebView myWebView = null;
    /**
     * Anchor for the gift and withdrawal popups; set through setRootView before those actions run.
     */
    LinearLayout mLinearRoot;
    Context mContext;
    private SendGiftPopupWindow mSendGiftPopupWindow;
    private MyProgressDialog myProgressDialog;
    private RedPacketTiXianPopupWindow mRedPacketTiXianPopupWindow;

    /**
     * Reused by every date-picker callback; only year, month and day are overwritten, so the time
     * of day stays whatever the instance already held.
     */
    Calendar calendar = Calendar.getInstance(Locale.CHINA);
    /**
     * Passed to the picker as its preselected media; the host keeps it current through
     * setSelectedImageList.
     */
    private ArrayList<LocalMedia> selectList = new ArrayList<>();
    private SharePopupWindow mSharePopupWindow;
    /**
     * Callback tag of the share request that created mSharePopupWindow; read later by the
     * share_success receiver.
     */
    private String mShareCallbackTag;
    public DalnorenBroadcastUtils mWXShareSuccessBroadcast;
    OnWebConfigurationListener onWebConfigurationListener;

    /**
     * Callback for pushing configuration lists from the host into whoever listens; only
     * configurationData invokes it.
     */
    public interface OnWebConfigurationListener {
        void configuration(String configurationTag, ArrayList<Map<String, String>> configurationList);
    }

    /**
     * Registers a receiver for the share_success broadcast as soon as the object exists;
     * unregisterBoradcast undoes it.
     */
    public TypevauleGotoDictionary(Context context) {
        this.mContext = context;
        mWXShareSuccessBroadcast = new DalnorenBroadcastUtils(mContext);
        mWXShareSuccessBroadcast.receiveBroadcast("share_success")
                .setOnReceivebroadcastListener(new DalnorenBroadcastUtils.OnReceiveBroadcastListener() {
                    @Override
                    public void receiveReturn(Intent intent) {
                        // A success broadcast with no share popup open is ignored, so a second
                        // broadcast after the popup was cleared does nothing.
                        if (null != mSharePopupWindow) {
                            String shareType = "" + mSharePopupWindow.getmShareType();
                            // The page receives the saved share tag plus the popup's share type as
                            // a string, for example callback('shareDone','2') when the type is 2.
                            String jsString = "javascript:c3_navtive_user.callback('" + escapeJsString(mShareCallbackTag) + "','" + escapeJsString(shareType) + "');";
                            mWebview.loadUrl(jsString);
                            mSharePopupWindow.dismiss();
                            // Cleared so the next share action builds a fresh popup with its own
                            // parameters and callback tag.
                            mSharePopupWindow = null;
                        }
                    }
                });
    }

    public void setWebview(WebView mWebview) {
        this.mWebview = mWebview;
    }

    public void setMyWebview(MyWebView myWebView) {
        this.myWebView = myWebView;
    }

    public void setRootView(LinearLayout linearRoot) {
        this.mLinearRoot = linearRoot;
    }

    /**
     * The whole string is decoded once before matching, so both prefix checks and parameter values
     * see decoded text. A branch that returns early leaves CALLBACKTAG already replaced.
     */
    public void gotoViewChoose(String url) {
        try {
            // UTF-8 is supported on every Java platform, so the catch only guards the checked
            // exception; on failure the raw string is used.
            url = URLDecoder.decode(url, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        final HashMap<String, String> hashMap = Global.parseCustomUrl(url);
        // Replaced before dispatch, so even an unmatched URL overwrites the previous action's
        // parameters.
        CALLBACKTAG = hashMap;

        // target=self or any other value loads the url into myWebView; only target=blank opens a
        // separate WebActivity.
        if (url.startsWith(indexNativeKey_gotopage)) {
            Map<String, String> map = Global.parseCustomUrl(url);
            Log.e("打开当前页面", "" + map.get("target"));
            if ("self".equals(map.get("target"))) {
                myWebView.loadUrl(map.get("url"));
                Log.e("打开当前页面", map.get("url"));
            } else if ("blank".equals(map.get("target"))) {
                Intent web = new Intent(mContext, WebActivity.class);
                // Request code 103 lets the hosting activity recognize this result in
                // onActivityResult.
                web.putExtra("url", map.get("url"));
                ((Activity) mContext).startActivityForResult(web, 103);
            } else {
                myWebView.loadUrl(map.get("url"));
                Log.e("打开当前页面", map.get("url"));
            }
        }
        else if (url.startsWith(OPEN_GALLERY)) {
            // Camera permission with request code 1 is passed to the helper before the picker
            // opens, since the picker offers the camera.
            RequestPermissionUtils requestPermissionUtils = new RequestPermissionUtils(mContext);
            requestPermissionUtils.aleraPermission(Manifest.permission.CAMERA, 1);
            String uptype = hashMap.get("uptype");
            openGallery(uptype);
            // Re-parses the same URL, so CALLBACKTAG ends up with the same contents it received
            // before dispatch.
            CALLBACKTAG = Global.parseCustomUrl(url);
        }
        else if (url.startsWith(SHARE)) {
            // While a share popup is still showing it is reused with its old parameters and tag;
            // otherwise a new one is built and its callbackTag stored for the success receiver.
            if (mSharePopupWindow == null || !mSharePopupWindow.isShowing()) {
                mSharePopupWindow = new SharePopupWindow(mContext, hashMap);
                mShareCallbackTag = hashMap.get("callbackTag");
            }
            // Anchored to the activity's content view at the bottom; the cast requires mContext to
            // be an Activity.
            mSharePopupWindow.showAtLocation((View) ((Activity) mContext).getWindow().getDecorView().findViewById(android.R.id.content), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
        //关闭当前webview
        else if (url.startsWith(CLOSE_WINDOW)) {
            ((Activity) mContext).finish();
        }
        //刷新
        else if (url.startsWith(REFRESH_WINDOW)) {
            mWebview.reload();
        }
        //关闭当前webview，打开新的webview
        else if (url.startsWith(CLOSE_OPEN_NEW_WINDOW)) {
            ((Activity) mContext).finish();
            // finish() does not stop this method, so the login screen is still started and the
            // current activity closes after it.
            try {
                String newWebTag = hashMap.get("newtag");
                // Only newtag=login has any effect; other values, or a missing newtag, leave
                // nothing to open.
                if ("login".equalsIgnoreCase(newWebTag)) {
                    Intent webIntent = new Intent(mContext, LoginActivity.class);
                    mContext.startActivity(webIntent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        //打开新的webview
        else if (url.startsWith(OPEN_NEW_WINDOW)) {
            try {
                String newWebTag = hashMap.get("newtag");
                if ("login".equalsIgnoreCase(newWebTag)) {
                    Intent webIntent = new Intent(mContext, LoginActivity.class);
                    mContext.startActivity(webIntent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        //退出
        else if (url.startsWith(LOGOUT)) {
            // Nothing is cleared until the user confirms; cancel only closes the dialog.
            AlertDialog.Builder mAlertDialog = new AlertDialog.Builder(mContext, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
            mAlertDialog.setMessage(mContext.getResources().getString(R.string.logout_remind));
            mAlertDialog.setTitle(mContext.getResources().getString(R.string.remind));
            mAlertDialog.setPositiveButton(mContext.getString(R.string.confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    // Data is cleared first, then the page is told through its callbackTag, then
                    // the login screen starts, the activity finishes and a logout broadcast goes
                    // out for other listeners.
                    Global.clearAllData(mContext);
                    String jsString = "javascript:c3_navtive_user.callback('" + escapeJsString(hashMap.get("callbackTag")) + "')";
                    mWebview.loadUrl(jsString);
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    mContext.startActivity(intent);
                    ((Activity) mContext).finish();
                    new DalnorenBroadcastUtils(mContext).sendBroadcast("logout", null);
                }
            });
            mAlertDialog.setNegativeButton(mContext.getResources().getString(R.string.cancel), null);
            mAlertDialog.create().show();
        }
        //刷新首页
        else if (url.startsWith(PULL_REFRESH_WINDOW)) {
            // Only broadcasts return_update_flag; the receiver decides what to refresh.
            new DalnorenBroadcastUtils(mContext).sendBroadcast("return_update_flag", null);
        }
        //取经纬度
        else if (url.startsWith(GET_LOCATION)) {
            Global.showToast("获取经纬度还未做好", mContext);
        }
        //多图浏览
        else if (url.startsWith(LOAD_ALBUM)) {
            String pic = hashMap.get("pic");
            // Without a pic parameter nothing opens and the method returns.
            if (TextUtils.isEmpty(pic)) {
                return;
            }
            // pic is a comma-separated path list; for pic=a.jpg,b.jpg and index=1 the preview
            // opens on b.jpg.
            String picslit[] = pic.split(",");
            ArrayList<LocalMedia> allImages = new ArrayList<>();
            for (int i = 0; i < picslit.length; i++) {
                LocalMedia media = new LocalMedia();
                media.setPath(picslit[i]);
                allImages.add(media);
            }
            String selectIndex = hashMap.get("index");
            // A missing or non-numeric index makes parseInt throw NumberFormatException, which is
            // not caught here and leaves gotoViewChoose.
            int index = Integer.parseInt(selectIndex);
            PictureSelector.create((Activity) mContext).externalPicturePreview(index, allImages);
        }
        //打开loading
        else if (url.startsWith(OPEN_LOADING)) {
            String openText = hashMap.get("title");
            // An empty or missing title shows no loading dialog at all.
            if (!TextUtils.isEmpty(openText)) {
                showProgressDia(openText);
            }
        }
        //关闭loading
        else if (url.startsWith(CLOSE_LOADING)) {
            // Safe to call when nothing is showing; dismiss errors are caught and printed.
            closeProgressDia();
        }
        //确认提示对话框
        else if (url.startsWith(OPEN_CONFIRM_ALERT)) {
            // The confirm key behaves the same as open_confirm_dialog: OK calls back, cancel does
            // not.
            openAlertDialog(hashMap.get("title"), hashMap.get("message"), hashMap.get("callbackTag"), true);
        }
        //弹出toast
        else if (url.startsWith(OPEN_ALERT)) {
            Global.showToast(hashMap.get("message"), mContext);
        }
        //弹出带按钮的提示对话框，无取消按钮
        else if (url.startsWith(OPEN_ALERT_DIALOG)) {
            openAlertDialog(hashMap.get("title"), hashMap.get("message"), hashMap.get("callbackTag"), false);
        }
        //弹出带按钮的提示对话框，带取消按钮
        else if (url.startsWith(OPEN_CONFIRM_DIALOG)) {
            openAlertDialog(hashMap.get("title"), hashMap.get("message"), hashMap.get("callbackTag"), true);
        }
        //支付
        else if (url.startsWith(CALL_PAY)) {
            try {
                String type = hashMap.get("type");
                // A missing type throws NullPointerException, and a missing or bad price fails in
                // parseFloat; the catch below swallows both, so no payment starts.
                if (type.equalsIgnoreCase("alipay")) {
                    AliPayUtils mAliPayUtils = new AliPayUtils(mContext);
                    // Price is taken as a float parsed from the query, for example price=6.00
                    // gives 6.0.
                    mAliPayUtils.payV2(hashMap.get("orderid"), hashMap.get("goodsname"), hashMap.get("goodsdetail"), Float.parseFloat(hashMap.get("price")))
                            .setOnAliPaySuccessListener(new AliPayUtils.OnAliPaySuccessListener() {
                                @Override
                                public void aliPaySuccess() {
                                    // The coin dialog appears only when the request carries a
                                    // non-empty givenums.
                                    String givenums = hashMap.get("givenums");
                                    if (!TextUtils.isEmpty(givenums)) {
                                        rechargeCoinSuccessDialog(givenums);
                                    }
                                }
                            });
                } else if (type.equalsIgnoreCase("weixin")) {
                    // The WeChat path builds the helper with the same order fields as Alipay and
                    // starts paying only after the listener is attached.
                    OpenWXPayUtils mOpenWXPayUtils = new OpenWXPayUtils(mContext, hashMap.get("orderid"), hashMap.get("goodsname"), hashMap.get("goodsdetail"), Float.parseFloat(hashMap.get("price")));
                    mOpenWXPayUtils.setOnPayCompleteListener(new OpenWXPayUtils.OnPayCompleteListener() {
                        @Override
                        public void payComplete(int status) {
                            String givenums = hashMap.get("givenums");
                            if (!TextUtils.isEmpty(givenums)) {
                                rechargeCoinSuccessDialog(givenums);
                            }
                        }
                    }).pay();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else if (url.startsWith(CALL_EDIT_DIALOG)) {
            callEditDialog(hashMap);
        }
        else if (url.startsWith(OPEN_TAB_VIEW)) {
            String tabViewTitle = hashMap.get("title");
            String tabViewContent = hashMap.get("content");
            if (!TextUtils.isEmpty(tabViewContent)) {
                // content must be a JSON array; with a raw ArrayList target Gson turns its objects
                // into its own map type, which is passed on as the data extra.
                ArrayList<Map<String, String>> viewDataList = new Gson().fromJson(tabViewContent, ArrayList.class);
                Intent intent = new Intent(mContext, TabViewWebActivity.class);
                intent.putExtra("title", tabViewTitle);
                intent.putExtra("data", viewDataList);
                mContext.startActivity(intent);
            }
        }
        //开启会话
        else if (url.startsWith(START_CHAT)) {
            // Opens a conversation with touserid, shown under nickname.
            RongUtils mRongUtils = new RongUtils(mContext);
            mRongUtils.startConversation(hashMap.get("nickname"), hashMap.get("touserid"));
        }
        //禁止下拉刷新
        else if (url.startsWith(FORBID_REFRESH)) {
            if ("self".equals(hashMap.get("target"))) {
                // myWebView is used only while it exists and has no current URL; otherwise
                // mWebview loads the url with the token and timestamp headers from Global.
                if (null != myWebView && TextUtils.isEmpty(myWebView.getCurrentUrl())) {
                    myWebView.loadUrl(hashMap.get("url"));
                }else{
                    mWebview.loadUrl(hashMap.get("url"), Global.getTokenTimeStampHeader(mContext));
                }
            }
            else if ("blank".equals(hashMap.get("target"))) {
                Intent web = new Intent(mContext, WebActivity.class);
                web.putExtra("url", hashMap.get("url"));
                // The pulldown flag goes to WebActivity together with the url; request code 103
                // matches the gotopage branch.
                web.putExtra("pulldown", true);
                ((Activity) mContext).startActivityForResult(web, 103);
            }
            else {
                if (null != myWebView && TextUtils.isEmpty(myWebView.getCurrentUrl())) {
                    myWebView.loadUrl(hashMap.get("url"));
                } else {
                    mWebview.loadUrl(hashMap.get("url"), Global.getTokenTimeStampHeader(mContext));
                }
            }
        }
        //送礼
        else if (url.startsWith(SEND_GIFT)) {
            // The gift popup is built once and reused, so later calls only re-show it and feed it
            // new data through initData.
            if (null == mSendGiftPopupWindow) {
                mSendGiftPopupWindow = new SendGiftPopupWindow(mContext, "1", "");
            }
            mSendGiftPopupWindow.showAtLocation(mLinearRoot, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            mSendGiftPopupWindow.setWindowAlpha(0.6f);
            // Data is supplied after the popup is shown, with the whole query map.
            mSendGiftPopupWindow.initData(1, hashMap);
            // A new dismiss listener replaces the previous one on each call; on dismiss the popup
            // updates its view and the page reloads.
            mSendGiftPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    mSendGiftPopupWindow.updateView();
                    mWebview.reload();
                }
            });
        }
        //切换语言
        else if (url.startsWith(SWITCH_LANGUAGE)) {
            String language = hashMap.get("language");
            // Global gets the language first, then the app restarts at StartActivity with
            // FLAG_ACTIVITY_CLEAR_TOP, and the choice is persisted under the key language.
            Global.setLanguage(mContext, language);
            Intent intent = new Intent();
            intent.setClass(mContext, StartActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mContext.startActivity(intent);
            new SharedPreferenceUtils(mContext).putString("language", language);
            // The callback is still sent to the current page after the restart has been requested.
            String jsString = "javascript:c3_navtive_user.callback('" + escapeJsString(hashMap.get("callbackTag")) + "');";
            mWebview.loadUrl(jsString);
        }
        //播放视频
        else if (url.startsWith(PLAY_VIDEO)) {
            String videoUrl = hashMap.get("url");
            // A missing or empty url returns without opening the player.
            if (TextUtils.isEmpty(videoUrl)) {
                return;
            }
            Intent intent = new Intent(mContext, VideoPlayActivity.class);
            intent.putExtra("videourl", videoUrl);
            intent.putExtra("videothumb", hashMap.get("thumb"));
            // Always passes pay=false to the player for videos opened this way.
            intent.putExtra("pay", false);
            mContext.startActivity(intent);
        }
        //关闭或者开启消息通知
        else if (url.startsWith(SETTING_NOTICE)) {
            String key = hashMap.get("key");
            String value = hashMap.get("value");
            // Both key and value must be non-empty; otherwise nothing is stored.
            if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
                return;
            }
            // Only updates the in-memory Global.USERINFOMAP entry, for example key=notice,
            // value=0.
            Global.USERINFOMAP.put(key, value);
            Log.e("设置消息提醒", "  key : " + key + "       value : " + value);
        }
        //提现
        else if (url.startsWith(TIXIAN)) {
            // Unlike the gift popup, a new withdrawal popup is built on every call with the
            // current query map.
            mRedPacketTiXianPopupWindow = new RedPacketTiXianPopupWindow(mContext, hashMap);
            mRedPacketTiXianPopupWindow.showAtLocation(mLinearRoot, Gravity.CENTER, 0, 0);
            mRedPacketTiXianPopupWindow.setWindowAlpha(0.6f);
            // On dismiss the popup updates its view and the page reloads.
            mRedPacketTiXianPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    mRedPacketTiXianPopupWindow.updateView();
                    mWebview.reload();
                }
            });
        }
    }

    /**
     * Replaces the stored dialog reference, so closeProgressDia dismisses only the most recently
     * shown one.
     */
    private void showProgressDia(String message) {
        myProgressDialog = MyProgressDialog.show(mContext, message, false, true);
    }

    /**
     * Does nothing when no dialog was shown or it is already hidden.
     */
    private void closeProgressDia() {
        try {
            if (myProgressDialog != null && myProgressDialog.isShowing()) {
                myProgressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Feeds the preselection used the next time openGallery runs.
     */
    public void setSelectedImageList(ArrayList<LocalMedia> selectList) {
        this.selectList = selectList;
    }

    /**
     * uptype=6 opens multi-select for one to nine images without cropping; any other value,
     * including null, opens single-select with a free-style crop starting at a 1:1 ratio. Both
     * results arrive with PictureConfig.CHOOSE_REQUEST.
     */
    public void openGallery(String uptype) {
        // request code PictureConfig.CHOOSE_REQUEST is handled by the hosting activity's onActivityResult
        if ("6".equals(uptype)) {
            // Three columns, camera entry, compression and 160 by 160 thumbnails; selectList marks
            // images already chosen.
            PictureSelector.create((Activity) mContext)
                    .openGallery(PictureMimeType.ofImage())
                    .maxSelectNum(9)
                    .minSelectNum(1)
                    .imageSpanCount(3)
                    .selectionMode(PictureConfig.MULTIPLE)
                    .previewImage(true)
                    .previewVideo(true)
                    .compressGrade(3)
                    .isCamera(true)
                    .isZoomAnim(true)
                    .enableCrop(false)
                    .compress(true)
                    .compressMode(2)
                    .glideOverride(160, 160)
                    .circleDimmedLayer(false)
                    .selectionMedia(selectList)
                    .forResult(PictureConfig.CHOOSE_REQUEST);
        } else {
            // selectionMode(1) allows one image, which is cropped with frame and grid hidden.
            PictureSelector.create((Activity) mContext)
                    .openGallery(PictureMimeType.ofImage())
                    .selectionMode(1)
                    .previewImage(true)
                    .compressGrade(3)
                    .isCamera(true)
                    .isZoomAnim(true)
                    .enableCrop(true)
                    .compress(true)
                    .compressMode(2)
                    .glideOverride(160, 160)
                    .freeStyleCropEnabled(true)
                    .withAspectRatio(1, 1)
                    .showCropFrame(false)
                    .showCropGrid(false)
                    .selectionMedia(selectList)
                    .forResult(PictureConfig.CHOOSE_REQUEST);
        }
    }

    /**
     * isShowCancle adds a cancel button that closes without a callback; confirm always calls back
     * with callBackTag, even when it is null.
     */
    public void openAlertDialog(String title, String message, final String callBackTag, boolean isShowCancle) {
        AlertDialog.Builder mAlertDialog = new AlertDialog.Builder(mContext);
        mAlertDialog.setTitle(title);
        mAlertDialog.setMessage(message);
        mAlertDialog.setPositiveButton(mContext.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                // A null tag reaches the page as the text null because escapeJsString uses
                // String.valueOf.
                String javascript_method = "javascript:c3_navtive_user.callback('" + escapeJsString(callBackTag) + "');";
                mWebview.loadUrl(javascript_method);
            }
        });
        // The open_alert_dialog key passes false here, so its dialog offers only confirm.
        if (isShowCancle) {
            mAlertDialog.setNegativeButton(mContext.getResources().getString(R.string.cancel), null);
        }
        mAlertDialog.create().show();
    }

    /**
     * format=radio needs a non-empty primaryValues list; format=text opens a text box when type is
     * empty and a date picker otherwise; any other format shows nothing.
     */
    private void callEditDialog(HashMap<String, String> hashMap) {
        String defaultValue = hashMap.get("defaultValue");
        String format = hashMap.get("format");
        if ("radio".equalsIgnoreCase(format)) {
            String primaryValues = hashMap.get("primaryValues");
            if (!TextUtils.isEmpty(primaryValues)) {
                openRadioDialog(defaultValue, primaryValues, hashMap);
            }
        } else if ("text".equalsIgnoreCase(format)) {
            String type = hashMap.get("type");
            if (TextUtils.isEmpty(type)) {
                openTextDialog(defaultValue, hashMap);
            } else {
                openDateTimeDialog(defaultValue, type, hashMap);
            }
        }
    }

    /**
     * primaryValues is a JSON array of objects with id and name, for example
     * [{"id":"1","name":"A"},{"id":"2","name":"B"}]; the dialog lists the names and calls back
     * with the chosen id.
     */
    private void openRadioDialog(final String defaultValue, String primaryValues, final HashMap<String, String> hashmap) {
        ArrayList<Map<String, String>> primaryValueList = new Gson().fromJson(primaryValues, new TypeToken<ArrayList<Map<String, String>>>() {
        }.getType());
        // Preselects the first item unless an id matches defaultValue.
        int index = 0;
        if (primaryValueList != null && primaryValueList.size() > 0) {
            final String[] items = new String[primaryValueList.size()];
            final String[] ids = new String[primaryValueList.size()];
            for (int i = 0; i < primaryValueList.size(); i++) {
                Map<String, String> valueMap = primaryValueList.get(i);
                items[i] = valueMap.get("name");
                // A missing id becomes the text null through string concatenation, so the lookup
                // below never meets a null.
                ids[i] = valueMap.get("id") + "";
                // Matching ignores case and the last match wins; with defaultValue 2 in the
                // example above, item B at index 1 is preselected.
                if (ids[i].equalsIgnoreCase(defaultValue)) {
                    index = i;
                }
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
            // Choosing a row calls back at once and dismisses the dialog; there is no confirm
            // button.
            builder.setTitle("单选").setSingleChoiceItems(items, index, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // For the example list, tapping A sends callback(tag,'1').
                    String jsString = "javascript:c3_navtive_user.callback('" + escapeJsString(hashmap.get("callbackTag")) + "','" + escapeJsString(ids[which]) + "');";
                    mWebview.loadUrl(jsString);
                    dialog.dismiss();
                }
            });
            builder.setCancelable(true);
            builder.create().show();
        }
    }

    /**
     * Cancel and back close without a callback; only confirm sends the typed text.
     */
    private void openTextDialog(String defaultValue, final HashMap<String, String> hashmap) {
        final EditTextItemView edit = new EditTextItemView(mContext, null);
        // defaultValue is shown as a hint, so the box starts empty and an untouched confirm sends
        // an empty string.
        edit.setHintText(defaultValue);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setTitle("信息").setView(edit).setPositiveButton(mContext.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The text is read when confirm is pressed, not when the dialog opens.
                String editText = edit.getText();
                String jsString = "javascript:c3_navtive_user.callback('" + escapeJsString(hashmap.get("callbackTag")) + "','" + escapeJsString(editText) + "');";
                mWebview.loadUrl(jsString);
            }
        }).setNegativeButton(mContext.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setCancelable(true);
        builder.create().show();
    }

    /**
     * defalutValue is read as year-month-day with a one-based month; timetype only picks the
     * output format for the callback.
     */
    private void openDateTimeDialog(String defalutValue, final String timetype, final HashMap<String, String> hashmap) {
        // Fallback date is 1 January 2000 when no value is given or parsing fails.
        int year = 2000;
        int month = 1;
        int date = 1;
        try {
            if (!TextUtils.isEmpty(defalutValue)) {
                // For 1990-05-20 the fields become 1990, 5 and 20; for 1990-05 the missing day
                // throws, is caught below, and the day stays 1.
                String valueContent[] = defalutValue.split("-");
                year = Integer.parseInt(valueContent[0]);
                month = Integer.parseInt(valueContent[1]);
                date = Integer.parseInt(valueContent[2]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The month is passed as month - 1 because DatePickerDialog counts months from zero, so 5
        // opens May.
        DatePickerDialog dateDlg = new DatePickerDialog(
                mContext, android.R.style.Theme_DeviceDefault_Light_Dialog,
                new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker datePicker, int year,
                                          int monthOfYear, int dayOfMonth) {
                        // monthOfYear is already zero-based and matches Calendar.MONTH, so it is
                        // stored unchanged.
                        calendar.set(Calendar.YEAR, year);
                        calendar.set(Calendar.MONTH, monthOfYear);
                        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        long selectTimeMillis = calendar.getTimeInMillis();
                        // The picked date in milliseconds is formatted by DateTime according to
                        // the type parameter before it is sent to the page.
                        String selectTime = DateTime.getDateFormated(timetype, selectTimeMillis);
                        String jsString = "javascript:c3_navtive_user.callback('" + escapeJsString(hashmap.get("callbackTag")) + "','" + escapeJsString(selectTime) + "');";
                        mWebview.loadUrl(jsString);
                    }
                }, year, month - 1, date);
        dateDlg.show();
    }

    /**
     * Shows the coin-recharge success dialog with coinNums filled into the
     * recharge_success_remind_content format string; its confirm text closes it.
     */
    public void rechargeCoinSuccessDialog(String coinNums) {
        AlertDialog.Builder mAlertDialog = new AlertDialog.Builder(mContext);
        View rechargeSuccessView = LayoutInflater.from(mContext).inflate(R.layout.view_recharge_coin_success_remind, null);
        mAlertDialog.setView(rechargeSuccessView);
        final AlertDialog dialog = mAlertDialog.create();
        // Views are looked up on the inflated layout itself, so this works after show() as well.
        dialog.show();
        TextView tv_recharge_success_content = (TextView) rechargeSuccessView.findViewById(R.id.tv_recharge_success_content);
        TextView tv_recharge_success_remind_confirm = (TextView) rechargeSuccessView.findViewById(R.id.tv_recharge_success_remind_confirm);
        tv_recharge_success_content.setText(String.format(mContext.getResources().getString(R.string.recharge_success_remind_content), coinNums));
        tv_recharge_success_remind_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    public void setOnWebConfigurationListener(OnWebConfigurationListener onWebConfigurationListener) {
        this.onWebConfigurationListener = onWebConfigurationListener;
    }

    /**
     * Hands the tag and list to the registered listener; without one the call does nothing.
     */
    public void configurationData(String configurationTag, ArrayList<Map<String, String>> configurationList) {
        if (null != onWebConfigurationListener) {
            onWebConfigurationListener.configuration(configurationTag, configurationList);
        }
    }

    /**
     * Releases the share_success receiver registered in the constructor; after it, share success
     * no longer reaches the page.
     */
    public void unregisterBoradcast() {
        if (null != mWXShareSuccessBroadcast) {
            mWXShareSuccessBroadcast.unregisterBroadcast();
        }
    }

    private static String escapeJsString(String value) {
        // String.valueOf turns a null value into the four letters null instead of failing.
        String text = String.valueOf(value);
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '_' || c == '-' || c == '.') {
                sb.append(c);
            } else {
                // Each char, including each half of a surrogate pair, gets its own four-digit
                // lowercase hex escape, which JavaScript joins back into the original character.
                sb.append(String.format(Locale.US, "\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }
}
