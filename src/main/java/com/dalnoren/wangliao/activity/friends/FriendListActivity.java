/*
 * Shows one paged list of people in a mode picked by the "from" extra: 0 runs the search or filter
 * request built from the other extras, 1 loads new-friend applications and 2 loads the
 * special-attention list. onCreate reads the extras, wires the adapter and requests the first
 * page. Pull-to-refresh resets currPager to 1 and load-more increments it, and every request
 * callback rolls that increment back when a load-more fails or returns nothing. Leaving mode 1 by
 * the toolbar back or the back key recounts pending applications into
 * Global.mSystemMsgBean.friendapply and sets result 1007.
 */
package com.dalnoren.wangliao.activity.friends;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.dalnoren.wangliao.R;
import com.dalnoren.wangliao.activity.BaseToolBarActivity;
import com.dalnoren.wangliao.adapter.friends.FriendListAdapter;
import com.dalnoren.wangliao.data.BaseDataBean;
import com.dalnoren.wangliao.data.Global;
import com.dalnoren.wangliao.retrofit.utils.BaseListener;
import com.dalnoren.wangliao.retrofit.utils.MyBasePresenter;
import com.dalnoren.wangliao.view.MyRecyclerView;
import com.dalnoren.wangliao.view.OptionOfToolBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FriendListActivity extends BaseToolBarActivity implements View.OnClickListener {
    private MyRecyclerView mRecyclerView;
    private FriendListAdapter mAdapter;

    private String mTitle = "";
    private String mSearchContent = "";
    private String mAddress = "";
    private String mHomeTown = "";
    private String mGender = "";
    private String mAge = "";

    /**
     * Any value other than 0, 1 or 2 loads nothing, since each dispatch below has no else branch.
     */
    private int mType = 0;//0从搜索跳转，1新朋友，2特别关注

    /**
     * Page number sent as "page". It is 1 on the first load and on refresh, and it is raised
     * before each load-more and lowered again when that load-more gets no rows or fails, so the
     * same page is asked for next time.
     */
    private int currPager = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mType = getIntent().getIntExtra("from", 0);
        mTitle = getIntent().getStringExtra("title");
        mSearchContent = getIntent().getStringExtra("search");
        // Extras missing from the Intent come back null. getFriendsList tests them with
        // TextUtils.isEmpty, which treats null like an empty string.
        mAddress = getIntent().getStringExtra("address");
        mHomeTown = getIntent().getStringExtra("home");
        mGender = getIntent().getStringExtra("gender");
        mAge = getIntent().getStringExtra("age");

        mRecyclerView = (MyRecyclerView) findViewById(R.id.recyclerview_friend_list);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        mAdapter = new FriendListAdapter(this, mType);
        mRecyclerView.setAdapter(mAdapter);

        // Toolbar back path; it mirrors onKeyDown so the new-friends count and result 1007 are set
        // whichever way the user leaves.
        setOnBackClickListener(new OnBackClickListener() {
            @Override
            public void onBackClick() {
                if (mType == 1) {
                    checkoutFriendsApplyNum();
                    setResult(1007);//新朋友
                }
                finish();
            }
        });
        mRecyclerView.setOnRefreshListener(new MyRecyclerView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                currPager = 1;
                if (mType == 0) {
                    getFriendsList(true);
                } else if (mType == 1) {
                    getNewFriendsList(true);
                } else if (mType == 2) {
                    getSpecialAttentionList(true);
                }
            }

            @Override
            public void onLoadMore() {
                currPager++;
                if (mType == 0) {
                    getFriendsList(false);
                } else if (mType == 1) {
                    getNewFriendsList(false);
                } else if (mType == 2) {
                    getSpecialAttentionList(false);
                }
            }
        });
        // The first load passes true, like a refresh, so any existing rows are cleared and a
        // failure does not touch currPager.
        if (mType == 0) {
            getFriendsList(true);
        } else if (mType == 1) {
            getNewFriendsList(true);
        } else if (mType == 2) {
            getSpecialAttentionList(true);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_friend_list;
    }

    @Override
    public void toolbarOption(OptionOfToolBar option) {
        option.title = mTitle;
        super.toolbarOption(option);
        setToolbarBg(R.color.colorPrimary);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        }
    }

    /**
     * For mode 0, non-empty search text goes alone as "wlid" and the filters are ignored.
     * Otherwise each non-empty filter is added under city, hometown, gender or age, and if none is
     * set the method returns without sending any request. Latitude and longitude from Global and
     * the page number are added to every request that is sent.
     */
    public void getFriendsList(boolean ispull) {
        Map<String, String> map = new HashMap<>();
        if (!TextUtils.isEmpty(mSearchContent)) {
            map.put("wlid", mSearchContent);
        } else {
            if (!TextUtils.isEmpty(mAddress) || !TextUtils.isEmpty(mHomeTown) ||
                    !TextUtils.isEmpty(mGender) || !TextUtils.isEmpty(mAge)) {
                if(!TextUtils.isEmpty(mAddress)){
                    map.put("city", mAddress);
                }
                if(!TextUtils.isEmpty(mHomeTown)){
                    map.put("hometown", mHomeTown);
                }
                if(!TextUtils.isEmpty(mGender)){
                    map.put("gender", mGender);
                }
                if(!TextUtils.isEmpty(mAge)){
                    map.put("age", mAge);
                }
            } else {
                return;
            }
        }
        map.put("lat",""+Global.mCurrLat);
        map.put("lng",""+Global.mCurrLng);
        map.put("page", "" + currPager);
        MyBasePresenter.getInstance(this).progressShow(ispull, "加载中...").addRequestParams(map).getMeetList(new BaseListener() {
            @Override
            public void onSuccess(BaseDataBean baseDataBean) {
                // A pull drops the old rows first. The branch below then uses setList when the
                // adapter holds no rows, as after a pull, and addList to append a load-more page.
                if (ispull) {
                    mAdapter.clearList();
                }
                ArrayList<Map<String, String>> data = (ArrayList<Map<String, String>>) baseDataBean.response;
                if (data != null && data.size() > 0) {
                    if (mAdapter.getList() != null && mAdapter.getList().size() > 0) {
                        mAdapter.addList(data);
                    } else {
                        mAdapter.setList(data);
                    }
                    mRecyclerView.onLoadComplete();
                } else {
                    // Empty page on load-more: currPager goes back, e.g. from 4 to 3, so the next
                    // load-more asks for page 4 again instead of skipping it.
                    if (!ispull) currPager--;
                    mRecyclerView.onLoadComplete();
                }
            }

            @Override
            public void onFailure(BaseDataBean baseDataBean) {
                // Failure and error undo a load-more increment the same way, while a failed pull
                // leaves page 1 unchanged.
                if (!ispull) currPager--;
                mRecyclerView.onLoadComplete();
            }

            @Override
            public void onError(String error) {
                if (!ispull) currPager--;
                mRecyclerView.onLoadComplete();
            }
        });
    }

    /**
     * Mode 1 request. Only the page is sent, and the callbacks follow the same clear, append and
     * rollback rules as getFriendsList.
     */
    public void getNewFriendsList(boolean ispull) {
        Map<String, String> map = new HashMap<>();
        map.put("page", "" + currPager);
        MyBasePresenter.getInstance(this).progressShow(ispull, "加载中...").addRequestParams(map).getNewFriendList(new BaseListener() {
            @Override
            public void onSuccess(BaseDataBean baseDataBean) {
                if (ispull) {
                    mAdapter.clearList();
                }
                ArrayList<Map<String, String>> data = (ArrayList<Map<String, String>>) baseDataBean.response;
                if (data != null && data.size() > 0) {
                    if (mAdapter.getList() != null && mAdapter.getList().size() > 0) {
                        mAdapter.addList(data);
                    } else {
                        mAdapter.setList(data);
                    }
                    mRecyclerView.onLoadComplete();
                } else {
                    if (!ispull) currPager--;
                    mRecyclerView.onLoadComplete();
                }
            }

            @Override
            public void onFailure(BaseDataBean baseDataBean) {
                if (!ispull) currPager--;
                mRecyclerView.onLoadComplete();
            }

            @Override
            public void onError(String error) {
                if (!ispull) currPager--;
                mRecyclerView.onLoadComplete();
            }
        });
    }

    /**
     * Mode 2 request, with the same page-only parameter and callback rules as getNewFriendsList.
     */
    public void getSpecialAttentionList(boolean ispull) {
        Map<String, String> map = new HashMap<>();
        map.put("page", "" + currPager);
        MyBasePresenter.getInstance(this).progressShow(ispull, "加载中...").addRequestParams(map).getSpecialAttentionList(new BaseListener() {
            @Override
            public void onSuccess(BaseDataBean baseDataBean) {
                if (ispull) {
                    mAdapter.clearList();
                }
                ArrayList<Map<String, String>> data = (ArrayList<Map<String, String>>) baseDataBean.response;
                if (data != null && data.size() > 0) {
                    if (mAdapter.getList() != null && mAdapter.getList().size() > 0) {
                        mAdapter.addList(data);
                    } else {
                        mAdapter.setList(data);
                    }
                    mRecyclerView.onLoadComplete();
                } else {
                    if (!ispull) currPager--;
                    mRecyclerView.onLoadComplete();
                }
            }

            @Override
            public void onFailure(BaseDataBean baseDataBean) {
                if (!ispull) currPager--;
                mRecyclerView.onLoadComplete();
            }

            @Override
            public void onError(String error) {
                if (!ispull) currPager--;
                mRecyclerView.onLoadComplete();
            }
        });
    }

    /**
     * Counts rows of the adapter's current list whose "fstatus" is exactly "0", skipping null or
     * empty values, and stores the count as a string in the global message bean. For example,
     * statuses "0", "1", null, "0" give "2". Only rows loaded so far are counted.
     */
    public void checkoutFriendsApplyNum(){
        int mFriendsNum = 0;
        for (int i =0; i <mAdapter.getList().size(); i++){
            String state = mAdapter.getList().get(i).get("fstatus");
            if(!TextUtils.isEmpty(state)){
                if(state.equals("0")){
                    mFriendsNum++;
                }
            }
        }
        Global.mSystemMsgBean.friendapply = mFriendsNum+"";
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // For the new-friends list, the back key recounts, sets result 1007 and finishes.
        // The event is still passed to super afterwards, and other keys and list types get only
        // the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (mType == 1) {
                checkoutFriendsApplyNum();
                setResult(1007);//新朋友
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
