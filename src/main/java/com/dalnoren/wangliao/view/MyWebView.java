/*
 * Hosts a WebView inside a SwipeRefreshLayout and sends navigation through loadUrl: links starting
 * with the native prefix go to TypevauleGotoDictionary, and anything else loads with the token
 * header from Global. mCurrentUrl is what reLoadUrl reloads; it is set by loadUrl and
 * onPageStarted, while mShownUrl keeps the last page actually started so a native-prefix link
 * leaves the reload target on that page. Pull-to-refresh and the "return_update_flag" broadcast
 * both call reLoadUrl, and onPageFinished stops the spinner. Page titles go to SetTitleListener,
 * menu calls from the page go through JsBridge to ConfigTopBarMenu, and unRegisterBroadcast
 * releases this view's receiver and the dictionary's.
 */
package com.dalnoren.wangliao.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.dalnoren.wangliao.R;
import com.dalnoren.wangliao.data.Global;
import com.dalnoren.wangliao.data.TypevauleGotoDictionary;
import com.dalnoren.wangliao.utils.DalnorenBroadcastUtils;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;

/**
 * 网页容器：下拉刷新 + WebView。网页地址带 token 请求头加载，页面内 http://dalnoren-app/ 开头的链接交给
 * TypevauleGotoDictionary 处理；页面标题和页面配置的顶部菜单通过监听回调给宿主。
 * 收到 "return_update_flag" 广播时重新加载当前页面。
 */
public class MyWebView extends FrameLayout {

    private static final String NATIVE_KEY = "http://dalnoren-app/";

    private SwipeRefreshLayout mSwipeRefresh;
    private WebView mWebView;
    private TypevauleGotoDictionary mDictionary;
    private DalnorenBroadcastUtils mRefreshBroadcast;
    /**
     * URL that reLoadUrl reloads; empty until the first load.
     */
    private String mCurrentUrl = "";
    /**
     * Last URL the WebView actually started, used to restore mCurrentUrl after a native-prefix
     * link.
     */
    private String mShownUrl = "";
    private SetTitleListener mSetTitleListener;
    private ConfigTopBarMenu mConfigTopBarMenu;

    public interface SetTitleListener {
        void setTitle(String title);
    }

    public interface ConfigTopBarMenu {
        void configmenu(String json, String callbackTag);
    }

    public MyWebView(Context context) {
        this(context, null);
    }

    public MyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSwipeRefresh = new SwipeRefreshLayout(context);
        mSwipeRefresh.setColorSchemeResources(R.color.swiperefresh_color1, R.color.swiperefresh_color2,
                R.color.swiperefresh_color3, R.color.swiperefresh_color4);
        mWebView = new WebView(context);
        mSwipeRefresh.addView(mWebView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mSwipeRefresh, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reLoadUrl();
            }
        });

        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Only methods annotated with @JavascriptInterface, here configmenu, can be called by the
        // page through this object.
        mWebView.addJavascriptInterface(new JsBridge(), "c3_navtive_app");

        mDictionary = new TypevauleGotoDictionary(context);
        mDictionary.setWebview(mWebView);
        mDictionary.setMyWebview(this);

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true after loadUrl stops the WebView from navigating on its own, so
                // clicked links also get the native-prefix check and the token header.
                loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Empty and javascript: URLs are ignored so script calls do not replace the stored
                // page address.
                if (!TextUtils.isEmpty(url) && !url.startsWith("javascript:")) mCurrentUrl = mShownUrl = url;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Stops the spinner whether the load came from a pull, a clicked link or the
                // broadcast.
                mSwipeRefresh.setRefreshing(false);
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (mSetTitleListener != null) mSetTitleListener.setTitle(title);
            }
        });

        mRefreshBroadcast = new DalnorenBroadcastUtils(context);
        mRefreshBroadcast.receiveBroadcast("return_update_flag").setOnReceivebroadcastListener(new DalnorenBroadcastUtils.OnReceiveBroadcastListener() {
            @Override
            public void receiveReturn(Intent intent) {
                reLoadUrl();
            }
        });
    }

    /**
     * 页面调用 window.c3_navtive_app.configmenu(json, callbackTag) 配置顶部菜单
     */
    private class JsBridge {
        @JavascriptInterface
        public void configmenu(final String json, final String callbackTag) {
            // Bridge methods run on a background thread, so post moves the listener call onto the
            // UI thread where the host can change views.
            post(new Runnable() {
                @Override
                public void run() {
                    if (mConfigTopBarMenu != null) mConfigTopBarMenu.configmenu(json, callbackTag);
                }
            });
        }
    }

    /**
     * http://dalnoren-app/ 开头的交给 TypevauleGotoDictionary，其他带 token 请求头加载
     */
    public void loadUrl(String url) {
        // Null or empty URLs are ignored and leave mCurrentUrl unchanged.
        if (TextUtils.isEmpty(url)) return;
        if (url.startsWith(NATIVE_KEY)) {
            // a link answered by an action shows no page: the page shown stays the one to reload
            mCurrentUrl = mShownUrl;
            mDictionary.gotoViewChoose(url);
            return;
        }
        // Set before loading so a reload during a slow load retries this URL; onPageStarted later
        // overwrites it with the URL the WebView reports.
        mCurrentUrl = url;
        mWebView.loadUrl(url, Global.getTokenTimeStampHeader(getContext()));
    }

    public void reLoadUrl() {
        // Nothing has loaded yet and no onPageFinished will follow, so the spinner a pull may have
        // started is stopped here.
        if (TextUtils.isEmpty(mCurrentUrl)) {
            mSwipeRefresh.setRefreshing(false);
            return;
        }
        // The header is fetched from Global again on every reload rather than kept from the first
        // load.
        mWebView.loadUrl(mCurrentUrl, Global.getTokenTimeStampHeader(getContext()));
    }

    public void execJsUrl(String js) {
        // Meant for javascript: URLs; it sends no token header and does not set mCurrentUrl.
        mWebView.loadUrl(js);
    }

    /**
     * 通知页面保存
     */
    public void save() {
        execJsUrl("javascript: action_save();");
    }

    /**
     * 当前页面地址，未加载时为 ""
     */
    public String getCurrentUrl() {
        return mCurrentUrl;
    }

    public WebView getCurrentWebview() {
        return mWebView;
    }

    /**
     * 弹框（送礼、提现）显示的根布局
     */
    public void setRootView(LinearLayout rootView) {
        mDictionary.setRootView(rootView);
    }

    /**
     * @param forbid true：禁止下拉刷新
     */
    public void forbidRefresh(boolean forbid) {
        // Disabling the SwipeRefreshLayout turns off only the pull gesture; the broadcast can
        // still trigger reLoadUrl.
        mSwipeRefresh.setEnabled(!forbid);
    }

    public void setSelectedImageList(ArrayList<LocalMedia> selectList) {
        mDictionary.setSelectedImageList(selectList);
    }

    public void setOnTitleListener(SetTitleListener listener) {
        mSetTitleListener = listener;
    }

    public void setOnConfigMenuListener(ConfigTopBarMenu listener) {
        mConfigTopBarMenu = listener;
    }

    /**
     * After this the "return_update_flag" broadcast no longer reloads the page.
     */
    public void unRegisterBroadcast() {
        mRefreshBroadcast.unregisterBroadcast();
        mDictionary.unregisterBoradcast();
    }
}
