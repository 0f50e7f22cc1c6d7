/*
 * Hosts a web page in a toolbar screen. Title, URL, theme and refresh flags come from the
 * launching intent, and the URL is either loaded directly or handed to a TypevauleGotoDictionary,
 * which can later fill the toolbar's right side. Pages can rebuild the toolbar menu through
 * MyWebView callbacks, and menu clicks call back into the page through c3_navtive_user.callback
 * with a JSON returnTag. Images picked with PictureSelector return through onActivityResult and
 * are uploaded singly or in a batch; the resulting URL string goes to the same JS callback, with
 * every argument escaped by jsString. onResume checks both URLs for marker words that reload the
 * page, run a JS hook or switch pull refresh on or off.
 */
package com.dalnoren.wangliao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalnoren.wangliao.R;
import com.dalnoren.wangliao.bean.ConfigMenuDataBean;
import com.dalnoren.wangliao.bean.JsCallBackDataBean;
import com.dalnoren.wangliao.data.BaseDataBean;
import com.dalnoren.wangliao.data.Global;
import com.dalnoren.wangliao.data.TypevauleGotoDictionary;
import com.dalnoren.wangliao.net.utils.GlideApp;
import com.dalnoren.wangliao.retrofit.utils.BaseListener;
import com.dalnoren.wangliao.retrofit.utils.IAttachmentUploadListener;
import com.dalnoren.wangliao.retrofit.utils.MyBasePresenter;
import com.dalnoren.wangliao.utils.DalnorenBroadcastUtils;
import com.dalnoren.wangliao.utils.UploadAttachmentUtils;
import com.dalnoren.wangliao.view.MyWebView;
import com.dalnoren.wangliao.view.OptionOfToolBar;
import com.google.gson.Gson;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

/**
 * web容器
 */
public class WebActivity extends BaseToolBarActivity {
    /**
     * Filled from intent extras in onCreate. mTitle, action and id become null when their extras
     * are missing; only mUrl is reset to empty, so the contains checks in onResume can run on it.
     */
    String mTitle = "", action = "", id = "", mUrl = "";
    /**
     * Both are overwritten in onCreate with a default of false, so the initializer value of
     * showRightView never takes effect. forbidRefresh must be read before initView, which passes
     * it to the web view.
     */
    boolean showRightView = true,forbidRefresh=false;
    MyWebView mWebView;
    LinearLayout linearRoot;
    /**
     * Latest picker result. It is replaced on each successful pick, read by both upload methods,
     * and handed to the web view and dictionary after an upload succeeds.
     */
    private ArrayList<LocalMedia> selectList = new ArrayList<>();
    /**
     * Created only for URLs with the in-app prefix and null for every other launch, which is why
     * later uses check it first.
     */
    private TypevauleGotoDictionary typevauleGotoDictionary;
    DalnorenBroadcastUtils mCurrBoardCast;
    /**
     * Second toolbar icon, added straight to mToolbar rather than through toolbarOption, so each
     * configmenu callback removes it before building a new menu.
     */
    private View mTwoMenuView;

    @Override
    protected int getLayoutId() {
        // The layout must contain linear_webview_root and view_my_webview, which initView looks
        // up.
        return R.layout.activity_webview;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any non-empty "redtheme" value switches the theme; the value itself is not used.
        // setTheme has to run before super.onCreate so the theme is in place when views are
        // inflated.
        String redTheme = getIntent().getStringExtra("redtheme");
        if (!TextUtils.isEmpty(redTheme)) {
            setTheme(R.style.AppTheme2);
        }
        super.onCreate(savedInstanceState);
        mTitle = getIntent().getStringExtra("title");
        action = getIntent().getStringExtra("action");
        id = getIntent().getStringExtra("id");
        mUrl = getIntent().getStringExtra("url");
        if (mUrl == null) mUrl = "";
        showRightView = getIntent().getBooleanExtra("showrightview", false);
        forbidRefresh=getIntent().getBooleanExtra("pulldown",false);

        if (!TextUtils.isEmpty(redTheme)) {
            setToolbarBg(R.color.text_color_red_2);
        }
        // initView must come before the loading branch, because both paths below use mWebView and
        // linearRoot.
        initView();
        // A non-empty action extra skips both loading paths. An empty URL also loads nothing.
        if (!TextUtils.isEmpty(action)) {
        } else if (!TextUtils.isEmpty(mUrl)) {
            // URLs with this prefix are not loaded as pages. gotoViewChoose dispatches them after
            // the dictionary has been given the web views and root layout.
            if (mUrl.startsWith("http://dalnoren-app/")) {//类型跳转跳转
                typevauleGotoDictionary = new TypevauleGotoDictionary(WebActivity.this);
                typevauleGotoDictionary.setWebview(mWebView.getCurrentWebview());
                typevauleGotoDictionary.setMyWebview(mWebView);
                typevauleGotoDictionary.setRootView(linearRoot);
                // Lets the dictionary set the toolbar's right view. Only the option list is used;
                // divViewId is ignored.
                typevauleGotoDictionary.setOnWebConfigurationListener(new TypevauleGotoDictionary.OnWebConfigurationListener() {
                    @Override
                    public void configuration(String divViewId, ArrayList<Map<String, String>> optionArray) {
                        setTopbarRightView(optionArray);//配置顶部导航栏
                    }
                });
                typevauleGotoDictionary.gotoViewChoose(mUrl);
            } else {
                mWebView.loadUrl(mUrl);
            }
        }
    }

    @Override
    public void toolbarOption(OptionOfToolBar optionOfToolBar) {
        // Runs for each title change and each menu setter. Every call reapplies the style and back
        // arrow, falls back to mTitle when no title is set, and picks the background again from
        // the intent extra.
        optionOfToolBar.titleStyle = R.style.ToolbarTitle;
        optionOfToolBar.leftIconIds = R.mipmap.pic_left_arrow_white;
        if (TextUtils.isEmpty(optionOfToolBar.title)) {
            optionOfToolBar.title = mTitle;
        }
        super.toolbarOption(optionOfToolBar);
        setToolbarBg(TextUtils.isEmpty(getIntent().getStringExtra("redtheme")) ? R.color.colorPrimary : R.color.text_color_red_2);
    }

    private void initView() {
        TextView textView = new TextView(this);
        textView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        textView.setText(getString(R.string.save));
        textView.setTextSize(14f);
        int pad = Global.dipTopx(this, 10.0f);
        textView.setPadding(pad, pad, pad, pad);
        textView.setTextColor(getResources().getColor(R.color.white));
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mWebView.save();
                setResult(103);
            }
        });
        // The root layout and refresh flag are given to MyWebView here, before onCreate loads any
        // URL.
        linearRoot = (LinearLayout) findViewById(R.id.linear_webview_root);
        mWebView = (MyWebView) findViewById(R.id.view_my_webview);
        mWebView.setRootView(linearRoot);
        mWebView.forbidRefresh(forbidRefresh);
        // Only the title of the shared optionOfToolBar is changed before it is reapplied, so its
        // other settings stay as they were.
        mWebView.setOnTitleListener(new MyWebView.SetTitleListener() {
            @Override
            public void setTitle(String title) {
                if (!TextUtils.isEmpty(title)) {
                    // Page titles containing "dalnoren.com" are ignored, so the toolbar keeps its
                    // current title.
                    if (!title.contains("dalnoren.com")) {
                        optionOfToolBar.title = title;
                        toolbarOption(optionOfToolBar);
                    }
                }
            }
        });

        mWebView.setOnConfigMenuListener(new MyWebView.ConfigTopBarMenu() {
            @Override
            public void configmenu(String json, String callbackTag) {
                // The JSON is expected to be an array of menu entries. A second icon from an earlier
                // call is removed first. Only one or two entries are used, and any other length
                // leaves the first menu item unchanged.
                mToolbar.removeView(mTwoMenuView);
                // Gson parses the text into an array type and yields null for a JSON null, which
                // is checked next. With two entries, the first becomes the right view and the
                // second adds an extra icon only when its title is an http(s) address.
                ConfigMenuDataBean[] configMenuDataBean = new Gson().fromJson(json, new ConfigMenuDataBean[0].getClass());
                if (configMenuDataBean != null) {
                    if (configMenuDataBean.length == 1) {
                        configTopBarMenuFromHtml(configMenuDataBean[0].title, configMenuDataBean[0].returnTag, callbackTag);
                    } else if (configMenuDataBean.length == 2) {
                        configTopBarMenuFromHtml(configMenuDataBean[0].title, configMenuDataBean[0].returnTag, callbackTag);
                        configTopBarTwoMenuFromHtml(configMenuDataBean[1].title, configMenuDataBean[1].returnTag, callbackTag);
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both the launch URL and the page now shown are checked, so a marker in either one
        // applies. The first resume follows onCreate directly, so an autorefresh page reloads
        // right after its first load.
        if (mUrl.contains("autorefresh") || mWebView.getCurrentUrl().contains("autorefresh")) {
            mWebView.reLoadUrl();
        }
        if (mUrl.contains("performjs") || mWebView.getCurrentUrl().contains("performjs")) {
            // Calls the page's global action_call_back function on every resume.
            mWebView.execJsUrl("javascript: action_call_back();");
        }
        // The ban check runs after the allow check, so a URL containing both markers ends with
        // refresh disabled.
        if (mUrl.contains("allow_refresh") || mWebView.getCurrentUrl().contains("allow_refresh")) {//允许刷新
            mWebView.forbidRefresh(false);
        }
        if (mUrl.contains("ban_refresh") || mWebView.getCurrentUrl().contains("ban_refresh")) { //禁止刷新
            mWebView.forbidRefresh(true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled. A cancelled picker leaves selectList unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                //选择获取图片和照相的公共结果集
                case PictureConfig.CHOOSE_REQUEST:
                    // The picker's list is cast to ArrayList. One item goes to the single upload,
                    // two or more to the batch upload, and an empty list shows a toast instead.
                    selectList = (ArrayList<LocalMedia>) PictureSelector.obtainMultipleResult(data);
                    Log.e("选择图片", "onActivityResult:" + selectList.size());
                    if (selectList == null || selectList.size() == 0) {
                        Global.showToast("选择头像失败", this);
                    } else {
                        if (selectList.size() == 1) { //单图
                            uploadOneImage();
                        } else {//多图
                            uploadMoreImages();
                        }
                    }
                    break;
            }
        }
    }

    /**
     * 上传单张图片
     */
    public void uploadOneImage() {
        LocalMedia media = selectList.get(0);
        String path = "";
        // 1.media.getPath(); 为原图path
        // 2.media.getCutPath();为裁剪后path，需判断media.isCut();是否为true
        // 3.media.getCompressPath();为压缩后path，需判断media.isCompressed();是否为true
        // 如果裁剪并压缩了，以取压缩路径为准，因为是先裁剪后压缩的
        if (media.isCompressed()) {
            path = media.getCompressPath();
        } else {
            // 裁剪过
            if (media.isCut()) {
                path = media.getCutPath();
            } else {
                // 原图
                path = media.getPath();
            }
        }
        // Uses the shared presenter with a progress dialog. On success the response must be a Map
        // holding "fileurl". onError and onFailure do nothing, so the page gets no callback when
        // an upload fails.
        MyBasePresenter.getInstance(WebActivity.this)
                .progressShow(true,"上传中...")
                .uploadSingleFile(new File(path), new BaseListener() {
            @Override
            public void onSuccess(BaseDataBean base) {
                String newHeadimgUrl = (String) ((Map) (base.response)).get("fileurl");
                String jsMethod = "javascript:c3_navtive_user.callback('" + jsString(TypevauleGotoDictionary.CALLBACKTAG.get("callbackTag")) + "','" + jsString(newHeadimgUrl) + "');";
                mWebView.getCurrentWebview().loadUrl(jsMethod);
                // Both receivers get the local picked media, not the uploaded URL.
                if (mWebView != null) {
                    mWebView.setSelectedImageList(selectList);
                }
                if (typevauleGotoDictionary != null) {
                    typevauleGotoDictionary.setSelectedImageList(selectList);
                }
            }

            @Override
            public void onError(String msg) {

            }

            @Override
            public void onFailure(BaseDataBean base) {

            }
        });
    }

    /**
     * 上传多张图片
     */
    public void uploadMoreImages() {
        ArrayList<String> urls = new ArrayList<>();
        for (int i = 0; i < selectList.size(); i++) {
            LocalMedia media = selectList.get(i);
            String path = "";
            // 如果裁剪并压缩了，以取压缩路径为准，因为是先裁剪后压缩的
            if (media.isCut() && !media.isCompressed()) { //裁剪了
                // These branches use the same order as the single upload: compressed path first,
                // whether or not the image was cut, then cut path, then original.
                path = media.getCutPath();
            } else if (media.isCompressed() || (media.isCut() && media.isCompressed())) { //裁剪了 又压缩了
                path = media.getCompressPath();
            } else { //原图
                path = media.getPath();
            }
            urls.add(path);
        }

        // Creates a new presenter for this batch instead of the shared instance used for single
        // uploads.
        MyBasePresenter myBasePresenter = new MyBasePresenter(this);
        myBasePresenter.uploadFile(urls, true, new IAttachmentUploadListener() {
            @Override
            public void onSingleSuccess(int currentSend, UploadAttachmentUtils.ImageAdapterMode mode) {

            }

            @Override
            public void onAllSuccess(ArrayList<UploadAttachmentUtils.ImageAdapterMode> selectedImages) {
                // URLs are joined with commas and the trailing comma is removed. For example, a
                // and b give "a,b,", trimmed to "a,b". With no images the string stays empty and
                // the callback still runs.
                String stringUrl = "";
                if (selectedImages != null && selectedImages.size() > 0) {
                    for (int i = 0; i < selectedImages.size(); i++) {
                        stringUrl = stringUrl + selectedImages.get(i).url + ",";
                    }
                }
                if (!TextUtils.isEmpty(stringUrl)) {
                    stringUrl = stringUrl.substring(0, stringUrl.length() - 1);
                }
                Log.e("上传成功的path", stringUrl);

                // Same callback and tag source as the single upload, so the page treats one or
                // many images alike apart from the comma list.
                String jsMethod = "javascript:" + "c3_navtive_user.callback('" + jsString(TypevauleGotoDictionary.CALLBACKTAG.get("callbackTag")) + "','" + jsString(stringUrl) + "');";
                mWebView.getCurrentWebview().loadUrl(jsMethod);
                if (mWebView != null) {
                    mWebView.setSelectedImageList(selectList);
                }
                if (typevauleGotoDictionary != null) {
                    typevauleGotoDictionary.setSelectedImageList(selectList);
                }
            }

            @Override
            public void onInterrupt() {
            }
        });
    }

    /****************************************
     * 配置顶部右键菜单
     ****************************************/
    public void setTopbarRightView(ArrayList<Map<String, String>> optionArray) {
        // A null list leaves the toolbar untouched. Every entry must have a non-null "title",
        // since startsWith is called on it directly. The entries replace the toolbar's right view.
        if (optionArray == null) {
            return;
        }
        // Entries are laid out in a horizontal strip. Each click opens a new WebActivity with the
        // entry's url, which goes through onCreate's branching again, so an in-app prefix URL is
        // dispatched rather than loaded.
        LinearLayout menu = new LinearLayout(this);
        menu.setGravity(Gravity.CENTER_VERTICAL);
        menu.setLayoutParams(new Toolbar.LayoutParams(Toolbar.LayoutParams.WRAP_CONTENT,
                Toolbar.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL));
        for (int i = 0; i < optionArray.size(); i++) {
            Map<String, String> map = optionArray.get(i);
            String title = map.get("title");
            final String url = map.get("url");
            if (title.startsWith("http://") || title.startsWith("https://")) { //画图标
                ImageView imageView = new ImageView(this);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(WebActivity.this, WebActivity.class);
                        intent.putExtra("url", url);
                        startActivity(intent);
                    }
                });
                GlideApp.with(getApplicationContext()).load(title).into(imageView);
                // Icons are square, one eighth of the screen width; for example, a 1080 px screen
                // gives 135 px.
                menu.addView(imageView, Global.screenWidth / 8, Global.screenWidth / 8);
            } else { //文字
                TextView textView = new TextView(this);
                textView.setText(title);
                textView.setTextSize(14f);
                textView.setTextColor(ContextCompat.getColor(this, R.color.text_color_1));
                textView.setPadding(0, Global.dipTopx(this, 3.0f),
                        Global.dipTopx(this, 10.0f), Global.dipTopx(this, 3.0f));
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(WebActivity.this, WebActivity.class);
                        intent.putExtra("url", url);
                        startActivity(intent);

                    }
                });
                menu.addView(textView);
            }

        }
        // A new option object carries only the current toolbar title and the new right view;
        // toolbarOption then reapplies the style, arrow and background.
        OptionOfToolBar bar = new OptionOfToolBar();
        bar.title = "" + mToolbar.getTitle();
        bar.rightView = menu;
        toolbarOption(bar);
    }

    /**
     * 配置菜单栏(顶部右侧布局)
     */
    private void configTopBarMenuFromHtml(String title, final String returnTag, final String callbackTag) {

        // An empty title returns early and leaves the previous right view in place.
        if (TextUtils.isEmpty(title)) {
            return;
        }

        if (title.startsWith("http://") || title.startsWith("https://")) { //画图标
            Toolbar.LayoutParams layoutParams =
                    new Toolbar.LayoutParams(Global.screenWidth / 8, Global.screenWidth / 8);
            layoutParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
            ImageView imageView = new ImageView(this);
            imageView.setLayoutParams(layoutParams);
            int pad = Global.dipTopx(this, 10.0f);
            // The icon gets 18 dp of right padding, against 10 dp on the other sides, to keep it
            // off the toolbar edge.
            imageView.setPadding(pad, pad, Global.dipTopx(this, 18.0f), pad);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    JsCallBackDataBean jsCallBackDataBean = new JsCallBackDataBean();
                    jsCallBackDataBean.returnTag = returnTag;
                    String jsonStr = new Gson().toJson(jsCallBackDataBean);
                    String javascriptStr = "javascript: c3_navtive_user.callback('" + jsString(callbackTag) + "','" + jsString(jsonStr) + "');";
                    mWebView.execJsUrl(javascriptStr);
                }
            });
            GlideApp.with(getApplicationContext()).load(title).into(imageView);
            OptionOfToolBar bar = new OptionOfToolBar();
            bar.title = "" + mToolbar.getTitle();
            bar.rightView = imageView;
            toolbarOption(bar);
        } else { //文字
            Toolbar.LayoutParams layoutParams =
                    new Toolbar.LayoutParams(Toolbar.LayoutParams.WRAP_CONTENT, Toolbar.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
            // Text entries use white 14 sp text with 10 dp padding all round; the click callback
            // is the same as for the icon.
            TextView textView = new TextView(this);
            textView.setLayoutParams(layoutParams);
            textView.setText(title);
            textView.setTextSize(14f);
            int pad = Global.dipTopx(this, 10.0f);
            textView.setPadding(pad, pad, pad, pad);
            textView.setTextColor(getResources().getColor(R.color.white));
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    JsCallBackDataBean jsCallBackDataBean = new JsCallBackDataBean();
                    jsCallBackDataBean.returnTag = returnTag;
                    String jsonStr = new Gson().toJson(jsCallBackDataBean);
                    String javascriptStr = "javascript:c3_navtive_user.callback('" + jsString(callbackTag) + "','" + jsString(jsonStr) + "');";
                    mWebView.execJsUrl(javascriptStr);
                }
            });
            OptionOfToolBar bar = new OptionOfToolBar();
            bar.title = "" + mToolbar.getTitle();
            bar.rightView = textView;
            toolbarOption(bar);
        }
    }

    /**
     * 配置菜单栏(顶部右侧布局)
     */
    private void configTopBarTwoMenuFromHtml(String title, final String returnTag, final String callbackTag) {

        // Only http(s) titles add an icon here; a text title adds nothing.
        if (TextUtils.isEmpty(title)) {
            return;
        }
        if (title.startsWith("http://") || title.startsWith("https://")) { //画图标
            Toolbar.LayoutParams layoutParams =
                    new Toolbar.LayoutParams(Global.screenWidth / 8, Global.screenWidth / 8);
            layoutParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
            ImageView imageView = new ImageView(this);
            layoutParams.rightMargin = Global.dipTopx(this, 10.0f);
            imageView.setLayoutParams(layoutParams);
            int pad = Global.dipTopx(this, 10.0f);
            imageView.setPadding(pad, pad, pad, pad);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    JsCallBackDataBean jsCallBackDataBean = new JsCallBackDataBean();
                    jsCallBackDataBean.returnTag = returnTag;
                    String jsonStr = new Gson().toJson(jsCallBackDataBean);
                    String javascriptStr = "javascript: c3_navtive_user.callback('" + jsString(callbackTag) + "','" + jsString(jsonStr) + "');";
                    mWebView.execJsUrl(javascriptStr);
                }
            });
            GlideApp.with(getApplicationContext()).load(title).into(imageView);
            // Added directly to the toolbar and remembered, so the next configmenu callback can
            // remove it. The 10 dp right margin separates it from the first menu view.
            mTwoMenuView = imageView;
            mToolbar.addView(imageView);
        }
    }

    /**
     * 转义为 JavaScript 字符串字面量内容
     */
    private static String jsString(String value) {
        String s = String.valueOf(value);
        // The extra 16 is only an initial capacity hint; the builder grows as escapes are added.
        StringBuilder sb = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' || c == '\'' || c == '"' || c == '<' || c == '>' || c == '%'
                    || c == '&' || c < 0x20 || c == '\u2028' || c == '\u2029') {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    @Override
    protected void onDestroy() {
        // The web view's broadcast is unregistered without a check, unlike the dictionary's share
        // broadcast.
        super.onDestroy();
        // The share broadcast exists only when the dictionary was created for a dalnoren-app URL, so
        // it is checked before being unregistered.
        mWebView.unRegisterBroadcast();
        if (typevauleGotoDictionary != null) {
            if (typevauleGotoDictionary.mWXShareSuccessBroadcast != null) {
                typevauleGotoDictionary.mWXShareSuccessBroadcast.unregisterBroadcast();
            }
        }

    }
}
