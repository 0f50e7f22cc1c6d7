/*
 * Lets the user drill down through a hierarchy of places loaded from the server, one level at a
 * time, and hands the chosen name back to the calling screen. Each fetch asks for the children of
 * mCurrSelectID, which starts at "1". A tap on a row records its title and id, shows the title in
 * the toolbar and fetches that row's children. When a fetch comes back empty, the last level has
 * been reached and a confirm button is placed in the toolbar. Confirm, or the optional no-limit
 * row, which sends "-1", returns the value with result code 122.
 */
package com.dalnoren.wangliao.activity.register;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnoren.wangliao.R;
import com.dalnoren.wangliao.activity.BaseToolBarActivity;
import com.dalnoren.wangliao.adapter.ItemChooseAdapter;
import com.dalnoren.wangliao.data.BaseDataBean;
import com.dalnoren.wangliao.data.Global;
import com.dalnoren.wangliao.retrofit.utils.BaseListener;
import com.dalnoren.wangliao.retrofit.utils.MyBasePresenter;
import com.dalnoren.wangliao.view.DividerListItemDecoration;
import com.dalnoren.wangliao.view.OptionOfToolBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 选择项列表 type 0=地址 1=家乡
 */

public class ItemChooseActivity extends BaseToolBarActivity implements View.OnClickListener {

    /**
     * These three views are looked up only when the nolimit extra is true, so they stay null
     * otherwise and are touched only behind a mShowNoLimit check.
     */
    private RelativeLayout mRelativeNoLimit;
    private TextView mTxtNoLimit;
    private ImageView mImageNoLimit;
    private RecyclerView mRecyclerView;
    private ItemChooseAdapter mAdapter;
    private OptionOfToolBar mTopBarOption;
    private String mTitle = "";
    private TextView mTxtComplete;
    private int type = 0;   //地址0  家乡1
    /**
     * Parent id sent as "pid" on every fetch; it starts at "1" for the top level and is replaced
     * by the id of each tapped row.
     */
    private String mCurrSelectID = "1";
    /**
     * Title of the last tapped row; while it is empty the confirm button refuses to return and
     * shows a toast instead.
     */
    private String mCurrSelectTitle = "";
    //保存各个层级的地址数据
    private HashMap<String, ArrayList<Map<String, String>>> mAllMap = new HashMap<>();
    private boolean mShowNoLimit = false;   //默认不显示不限

    @Override
    protected int getLayoutId() {
        return R.layout.activity_edit_choose_info;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before initView, which uses this flag to decide whether to bind and show the
        // no-limit row.
        mShowNoLimit = getIntent().getBooleanExtra("nolimit",false);
        mTitle = getIntent().getStringExtra("title");
        type = getIntent().getIntExtra("type", 0);
        // Created before initView because initView attaches it to the list and sets its click
        // listener.
        mAdapter = new ItemChooseAdapter(this);
        initView();
        getAddress();
    }

    @Override
    public void toolbarOption(OptionOfToolBar topBarOption) {
        topBarOption.title = mTitle;
        topBarOption.titleStyle = R.style.ToolbarTitle3;
        topBarOption.leftIconIds = R.mipmap.pic_arrow_left;
        super.toolbarOption(topBarOption);
        // Kept so later steps can change the title and right view and reapply them through the
        // base toolbarOption.
        this.mTopBarOption = topBarOption;
        setToolbarBg(R.color.colorPrimary);
    }

    private void initView() {
        // The confirm button is built here but enters the toolbar only when a fetch returns no
        // rows, in setListDataShowStyle.
        Toolbar.LayoutParams lp = new Toolbar.LayoutParams(
                Toolbar.LayoutParams.WRAP_CONTENT, Toolbar.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        mTxtComplete = new TextView(this);
        mTxtComplete.setLayoutParams(lp);
        mTxtComplete.setText(getString(R.string.confirm));
        mTxtComplete.setTextSize(14);
        final int padding = Global.dipTopx(this, 10);
        mTxtComplete.setPadding(padding, padding, padding, padding);
        mTxtComplete.setTextColor(getResources().getColor(R.color.white));
        //确认
        mTxtComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(TextUtils.isEmpty(mCurrSelectTitle)){ //没有选地址
                    Global.showToast(getResources().getString(R.string.set_address),ItemChooseActivity.this);
                    return;
                }
                Intent intent = new Intent();
                // Type 0 returns the title under "address" and type 1 under "home"; any other type
                // returns an intent with no extra.
                if (type == 0) {
                    intent.putExtra("address", mCurrSelectTitle);  //所选项的名字
                } else if (type == 1) {
                    intent.putExtra("home", mCurrSelectTitle);
                }
                // The caller must check for result code 122 to receive the selection.
                setResult(122, intent);
                finish();
            }
        });
        if(mShowNoLimit){//是否显示不限项
            mRelativeNoLimit = (RelativeLayout) findViewById(R.id.relative_edit_choose_info_nolimit);
            mTxtNoLimit = (TextView) findViewById(R.id.tv_edit_choose_info_nolimit);
            mImageNoLimit = (ImageView) findViewById(R.id.image_edit_choose_selected);
            mRelativeNoLimit.setOnClickListener(this);
            mRelativeNoLimit.setVisibility(View.VISIBLE);
        }
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_edit_choose_info);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addItemDecoration(new DividerListItemDecoration(this, 0, R.drawable.recycleview_divider_3_bg));
        mAdapter.setOnItemClickListener(new ItemChooseAdapter.OnItemClick() {
            @Override
            public void onClick(int i, View v) {
                if(mShowNoLimit){//如果显示了不限项
                    mImageNoLimit.setVisibility(View.GONE);
                    mCurrSelectTitle = "";
                }

                // Each row's tag holds its data map, and the code reads its "title" and "id" keys.
                Map<String, String> map = (Map<String, String>) v.getTag();
                mCurrSelectTitle = map.get("title");
                mTopBarOption.title = mCurrSelectTitle;
                // Calls the base version directly, because this class's toolbarOption override
                // would reset the title to mTitle.
                ItemChooseActivity.super.toolbarOption(mTopBarOption);

                mCurrSelectID = map.get("id");
                // One tap both selects and descends. For example, tapping a row with id 10 fetches
                // pid 10; if cities come back the list shows them, and if nothing comes back the
                // row's title stays as the answer and confirm appears.
                getAddress();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) {
            return;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.relative_edit_choose_info_nolimit:// 不限项点击
                // "-1" tells the caller no limit was chosen; this path returns at once without
                // needing a prior selection.
                mCurrSelectTitle = "-1";
                Intent intent = new Intent();
                if (type == 0) {
                    intent.putExtra("address", mCurrSelectTitle);
                } else if (type == 1) {
                    intent.putExtra("home", mCurrSelectTitle);
                }
                setResult(122, intent);
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 获取地址
     */
    private void getAddress() {
        final HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("pid", mCurrSelectID);
        MyBasePresenter.getInstance(this).progressShow(false, "").addRequestParams(hashMap)
                .fetchCityList(new BaseListener() {
            @Override
            public void onSuccess(BaseDataBean data) {
                // Assumes the response is a list of maps with the same keys the rows read.
                ArrayList<Map<String, String>> mArrayList = (ArrayList<Map<String, String>>) data.response;
                setListDataShowStyle(mArrayList);
            }

            @Override
            public void onError(String errMsg) {

            }

            @Override
            public void onFailure(BaseDataBean data) {
            }
        });
    }

    private void setListDataShowStyle(ArrayList<Map<String, String>> mArrayList) {
        // With rows, the confirm button is removed and the list is replaced. With null or empty
        // data, the list keeps the previous level's rows and only the confirm button is shown.
        if (mArrayList != null && mArrayList.size() > 0) {
            mTopBarOption.rightView = null;
            super.toolbarOption(mTopBarOption);
            mAdapter.setList(mArrayList);
            mAllMap.put(mCurrSelectID, mArrayList);
        } else {// 已到最后一层
            mTopBarOption.rightView = mTxtComplete;
            super.toolbarOption(mTopBarOption);
        }

    }
}
