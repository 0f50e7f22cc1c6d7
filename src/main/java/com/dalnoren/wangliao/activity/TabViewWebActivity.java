/*
 * Builds one equal-width text tab for each entry of the "data" intent list and shows the selected
 * tab's page in a single shared MyWebView. Each entry is a map read for its "title" and "url"
 * keys. Clicking a tab recolors the row and loads that url, and the first tab is selected on start
 * when the list is not empty. The toolbar title comes from the "title" extra.
 */
package com.dalnoren.wangliao.activity;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalnoren.wangliao.R;
import com.dalnoren.wangliao.view.MyWebView;
import com.dalnoren.wangliao.view.OptionOfToolBar;

import java.util.ArrayList;
import java.util.Map;

/**
 * 多页签网页：每个页签（title、url）对应一个网页
 */
public class TabViewWebActivity extends BaseToolBarActivity {

    private String mTitle = "";
    private ArrayList<Map<String, String>> mTabList;
    private LinearLayout mLinearTabs;
    private MyWebView mWebView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_tabview_web;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTitle = getIntent().getStringExtra("title");
        mTabList = (ArrayList<Map<String, String>>) getIntent().getSerializableExtra("data");
        if (mTabList == null) {
            mTabList = new ArrayList<>();
        }
        mLinearTabs = (LinearLayout) findViewById(R.id.linear_tabview_web_tabs);
        mWebView = (MyWebView) findViewById(R.id.view_tabview_webview);
        mWebView.setRootView((LinearLayout) findViewById(R.id.linear_tabview_web_root));

        // Tabs are added in list order, so child i of mLinearTabs matches entry i of mTabList,
        // which selectTab relies on.
        for (int i = 0; i < mTabList.size(); i++) {
            final int index = i;
            TextView tab = new TextView(this);
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(15f);
            tab.setText(mTabList.get(i).get("title"));
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(index);
                }
            });
            // A width of 0 with weight 1 splits the row evenly, e.g. three tabs each take a third.
            mLinearTabs.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        }
        if (mTabList.size() > 0) {
            selectTab(0);
        }
    }

    @Override
    public void toolbarOption(OptionOfToolBar optionOfToolBar) {
        optionOfToolBar.titleStyle = R.style.ToolbarTitle;
        optionOfToolBar.leftIconIds = R.mipmap.pic_left_arrow_white;
        optionOfToolBar.title = mTitle;
        // The option is filled before the base call so the base receives the title, style and back
        // icon; the background is set after it.
        super.toolbarOption(optionOfToolBar);
        setToolbarBg(R.color.colorPrimary);
    }

    private void selectTab(int index) {
        for (int i = 0; i < mLinearTabs.getChildCount(); i++) {
            ((TextView) mLinearTabs.getChildAt(i)).setTextColor(ContextCompat.getColor(this,
                    i == index ? R.color.colorPrimary : R.color.text_color_2));
        }
        String url = mTabList.get(index).get("url");
        // A tab with an empty or missing url still becomes highlighted but leaves the current page
        // loaded. Clicking the same tab again reloads its url.
        if (!TextUtils.isEmpty(url)) {
            mWebView.loadUrl(url);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mWebView.unRegisterBroadcast();
    }
}
