/*
 * Shows a paged list of video posts of one type and lets the user share a post or comment on it
 * from a bottom input bar. onCreate reads the title and type id from the intent, wires the views
 * in initView, then puts the list into its refreshing state after a short delay. A refresh asks
 * getVideoList for page 1 and replaces the rows; load-more asks for the next page and appends. A
 * share or comment tap stores the row's position and post id in fields, and the later network
 * callbacks in zhuanfa and addComment use them to write the new count back into that row. The
 * bottom bar is shown for commenting and hidden through the handler once the soft keyboard closes.
 */
package com.dalnoren.wangliao.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnoren.wangliao.R;
import com.dalnoren.wangliao.adapter.community.CommunityAdapter;
import com.dalnoren.wangliao.data.BaseDataBean;
import com.dalnoren.wangliao.data.Global;
import com.dalnoren.wangliao.retrofit.utils.BaseListener;
import com.dalnoren.wangliao.retrofit.utils.MyBasePresenter;
import com.dalnoren.wangliao.utils.SoftKeyboard;
import com.dalnoren.wangliao.utils.ViewCommonInterface;
import com.dalnoren.wangliao.view.MyRecyclerView;
import com.dalnoren.wangliao.view.OptionOfToolBar;
import com.dalnoren.wangliao.view.SharePopupWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class VideoListActivity extends BaseToolBarActivity implements ViewCommonInterface {

    private String mTitle = "";
    private RelativeLayout mRelativeBottomEdit;
    private TextView mTxtFaBu;
    public CommunityAdapter mCommunityAdapter;
    public CommunityAdapter mCommunityVideoAdapter;
    public MyRecyclerView mMyRecyclerView;
    /**
     * Post id of the last row whose share or comment menu was tapped; zhuanfa and addComment send
     * it as "contentid".
     */
    private String mCurrTieZiId = "";
    /**
     * Sent as "typeid" with every list request; onCreate replaces the default with the intent
     * extra.
     */
    private String mCurrVideoTypeID = "0";
    /**
     * One-based page number. A refresh resets it to 1, and load-more increments it before the
     * request; the callbacks roll it back when that page yields nothing or fails.
     */
    private int currPager = 1;
    /**
     * "1" makes the publish button post a comment; the comment menu sets it.
     */
    private String mCurrMenuOption = "1";
    /**
     * Adapter position of the row whose "zhuanfa" or "evas" value is overwritten when a forward or
     * comment succeeds.
     */
    private int mCurrMenuItemPosition = 0;
    private EditText mEditBottom;
    private LinearLayout mLinearRoot;
    private SharePopupWindow mSharePopupWindow;
    private InputMethodManager inputMethodManager;
    private SoftKeyboard mSoftKeyboard;

    // hides the bottom comment bar once the soft keyboard is gone
    private Handler mHandler = new Handler () {
        @Override
        public void handleMessage (Message msg) {
            super.handleMessage (msg);
            // The message content is not read, so any message sent here hides the bar.
            mRelativeBottomEdit.setVisibility (View.GONE);
        }
    };

    @Override
    protected int getLayoutId () {
        return R.layout.activity_video_list;
    }

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);
        mTitle = getIntent ().getStringExtra ("title");
        mCurrVideoTypeID = getIntent ().getStringExtra ("typeid");
        initView ();

        // Runs 70 ms later on the main thread, after initView has attached the adapter and the
        // refresh listener.
        new Handler ().postDelayed (new Runnable () {
            @Override
            public void run () {
                mMyRecyclerView.setRefreshing (true);
            }
        }, 70);
    }

    @Override
    public void toolbarOption (OptionOfToolBar optionOfToolBar) {
        optionOfToolBar.title = mTitle;
        optionOfToolBar.titleStyle = R.style.ToolbarTitle3;
        optionOfToolBar.leftIconIds = R.mipmap.pic_arrow_left;
        super.toolbarOption (optionOfToolBar);
        setToolbarBg (R.color.colorPrimary);
    }

    @Override
    public void initView () {
        mLinearRoot = ((LinearLayout) findViewById (R.id.linear_video_list_root));
        mRelativeBottomEdit = ((RelativeLayout) findViewById (R.id.relative_video_list_bottom));
        mEditBottom = ((EditText) findViewById (R.id.edit_video_list_bottom_content));
        mTxtFaBu = ((TextView) findViewById (R.id.tv_video_list_fabu));
        mMyRecyclerView = ((MyRecyclerView) findViewById (R.id.myrecycler_video_list));

        mCommunityAdapter = new CommunityAdapter (this, true);
        mMyRecyclerView.setLayoutManager (new LinearLayoutManager (this));
        mMyRecyclerView.setAdapter (mCommunityAdapter);
        mMyRecyclerView.setOnRefreshListener (new MyRecyclerView.OnRefreshListener () {
            @Override
            public void onRefresh () {
                // A refresh restarts at page 1, and getVideoList(false) clears the old rows on
                // success.
                currPager = 1;
                getVideoList (false);
            }

            @Override
            public void onLoadMore () {
                // The page advances before the request, so a failed or empty result must undo it
                // in the callback.
                currPager++;
                getVideoList (true);
            }
        });


        mCommunityAdapter.setOnMenuClickListener (new CommunityAdapter.OnMenuClickListener () {
            @Override
            public void onMenuTranspondClick (int position, String tieziid) {
                // Position and id are stored first because the share-success callback runs later
                // and zhuanfa reads them from these fields.
                mCurrMenuItemPosition = position;
                mCurrTieZiId = tieziid;
                Map<String, String> shareData = new HashMap<> ();
                // Concatenating with "" turns each value into text; a missing key becomes the text
                // "null".
                shareData.put ("title", "" + mCommunityAdapter.getList ().get (position).get ("nickname"));
                shareData.put ("url", "" + mCommunityAdapter.getList ().get (position).get ("share_url"));
                shareData.put ("thumb", "" + mCommunityAdapter.getList ().get (position).get ("avatar"));
                shareData.put ("content", "" + mCommunityAdapter.getList ().get (position).get ("content"));
                mSharePopupWindow = new SharePopupWindow (VideoListActivity.this, shareData);
                mSharePopupWindow.setOnShareSuccessListener (new SharePopupWindow.ShareSuccess () {
                    @Override
                    public void OnShareSuccess () {
                        // The forward is reported to the server only after the share popup signals
                        // success.
                        zhuanfa (mCurrTieZiId);
                    }
                });
                mSharePopupWindow.showAtLocation (mLinearRoot, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }

            @Override
            public void onMenuCommentClick (int position, String tieziid) {
                // Selects comment mode, remembers the target row, then shows the bar and forces
                // the keyboard open.
                mCurrMenuOption = "1";
                mCurrMenuItemPosition = position;
                mCurrTieZiId = tieziid;
                mEditBottom.setHint (getString (R.string.add_comment));
                mRelativeBottomEdit.setVisibility (View.VISIBLE);
                showInputManager (true);
            }
        });

        inputMethodManager = (InputMethodManager) getSystemService (INPUT_METHOD_SERVICE);
        // Watches the root layout so the keyboard-hide event can collapse the bottom bar.
        mSoftKeyboard = new SoftKeyboard (mLinearRoot, inputMethodManager);//设置输入法监听隐藏监听

        mSoftKeyboard.setSoftKeyboardCallback (new SoftKeyboard.SoftKeyboardChanged () {

            @Override
            public void onSoftKeyboardShow () {
            }

            @Override
            public void onSoftKeyboardHide () {
                // The hide goes through mHandler, whose handler ignores the "what" value 1.
                mHandler.sendEmptyMessage (1);
            }
        });

        //    fabu事件
        mTxtFaBu.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick (View v) {
                String contentStr = mEditBottom.getText ().toString ();
                // Empty input only shows a toast and sends nothing.
                if (TextUtils.isEmpty (contentStr)) {
                    Global.showToast (getString (R.string.content_tip), VideoListActivity.this);
                } else {
                    if ("1".equals (mCurrMenuOption)) {//评论
                        // Arguments are post id, type "2", the typed text and kind "1".
                        addComment (mCurrTieZiId, "2", contentStr, "1");//2表示视频
                    } else if ("2".equals (mCurrMenuOption)) {//回复
                        // TODO: 回复未实现
                    }

                }
            }
        });
    }

    /**
     * true makes the edit focusable, focuses it and forces the keyboard open. false hides the
     * keyboard using the edit's window token. Focusability is set before requestFocus because a
     * non-focusable view cannot take focus.
     */
    public void showInputManager (boolean op) {
        if (op) {
            mEditBottom.setFocusable (true);
            mEditBottom.setFocusableInTouchMode (true);
            mEditBottom.requestFocus ();
            InputMethodManager inputManager = (InputMethodManager) getSystemService (Context.INPUT_METHOD_SERVICE);
            inputManager.showSoftInput (mEditBottom, InputMethodManager.SHOW_FORCED);
        } else {
            InputMethodManager inputManager = (InputMethodManager) getSystemService (Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow (mEditBottom.getWindowToken (), 0);
        }
    }

    public void getVideoList (final boolean isLoadMore) {
        Map<String, String> data = new HashMap<> ();
        // Each request sends the current type id and page number.
        data.put ("typeid", mCurrVideoTypeID);
        data.put ("page", "" + currPager);
        MyBasePresenter.getInstance (this).progressShow (isLoadMore, "加载中...").addRequestParams (data).getVideoList (new BaseListener () {
            @Override
            public void onSuccess (BaseDataBean baseDataBean) {
                // Only a refresh clears the rows; load-more keeps them and appends.
                if (!isLoadMore) {
                    mCommunityAdapter.clearList ();
                }
                // The response is expected to be a list of row maps.
                ArrayList<Map<String, Object>> listdata = (ArrayList<Map<String, Object>>) baseDataBean.response;
                if (listdata != null && listdata.size () > 0) {
                    // Appends when rows already exist, otherwise sets the list. After a refresh
                    // clear, the count is zero, so the first page goes through setList.
                    if (mCommunityAdapter.getItemCount () > 0) {
                        mCommunityAdapter.addList (listdata);
                    } else {
                        mCommunityAdapter.setList (listdata);
                    }
                    // The list's refresh or load indicator is ended on every path, including error
                    // and failure.
                    mMyRecyclerView.onLoadComplete ();
                } else {
                    // No rows means there is no such page. For example, load-more from page 3 asks
                    // for page 4, gets nothing, and goes back to 3; a refresh stays on page 1.
                    if (isLoadMore) currPager--;
                    mMyRecyclerView.onLoadComplete ();
                }
            }

            @Override
            public void onError (String e) {
                // On error the page is rolled back, so the next load-more asks for the same page
                // again.
                if (isLoadMore) currPager--;
                mMyRecyclerView.onLoadComplete ();
            }

            @Override
            public void onFailure (BaseDataBean baseDataBean) {
                if (isLoadMore) currPager--;
                mMyRecyclerView.onLoadComplete ();
            }
        });
    }


    public void zhuanfa (String contentid) {
        // Reports a forward of the post with type "2".
        Map<String, String> datas = new HashMap<> ();
        datas.put ("contentid", contentid);
        datas.put ("typeid", "2");
        MyBasePresenter.getInstance (this).progressShow (true, getString (R.string.zhuanfa_waiting)).addRequestParams (datas).zhuanfa (new BaseListener () {
            @Override
            public void onSuccess (BaseDataBean baseDataBean) {
                // The server returns the updated forward count under "zhuanfa", which is written
                // into the tapped row before the adapter redraws.
                Map<String, String> data = (Map<String, String>) baseDataBean.response;
                String zhuanfaN = data.get ("zhuanfa");
                mCommunityAdapter.getList ().get (mCurrMenuItemPosition).put ("zhuanfa", zhuanfaN);
                mCommunityAdapter.notifyDataSetChanged ();
                showInputManager (false);
                mEditBottom.setText ("");
            }

            @Override
            public void onError (String e) {

            }

            @Override
            public void onFailure (BaseDataBean baseDataBean) {

            }
        });
    }

    //评论发布
    private void addComment (String contentid, String typeid, String content, final String kind) {
        // Sends post id, content type, text and kind to the comment endpoint.
        Map<String, String> datas = new HashMap<> ();
        datas.put ("contentid", contentid);
        datas.put ("typeid", typeid);
        datas.put ("content", content);
        datas.put ("kind", kind);
        MyBasePresenter.getInstance (this).progressShow (false, "").addRequestParams (datas).addComment (new BaseListener () {

            @Override
            public void onSuccess (BaseDataBean baseDataBean) {
                // The server returns the updated comment count under "evas", which is stored in
                // row mCurrMenuItemPosition.
                Map<String, String> data = (Map<String, String>) baseDataBean.response;
                String evas = data.get ("evas");
                mCommunityAdapter.getList ().get (mCurrMenuItemPosition).put ("evas", evas);
                mCommunityAdapter.notifyDataSetChanged ();
                // After a successful post, the keyboard is hidden and the edit is cleared, so the
                // bar then hides through the keyboard callback.
                showInputManager (false);
                mEditBottom.setText ("");
            }

            @Override
            public void onError (String e) {

            }

            @Override
            public void onFailure (BaseDataBean baseDataBean) {

            }
        });
    }

    @Override
    public void initData () {

    }

}
