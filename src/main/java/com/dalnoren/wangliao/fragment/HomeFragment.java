/*
 * Hosts a two-page ViewPager of MeetView lists, where each page loads the type ID at its own index
 * when it becomes the selected page. Selection flows one way: setSelectIndex or initData move the
 * pager, and the pager's page listener stores the index, loads that page's data and reports a
 * 1-based index to the optional MenuSwitchInterface. mCurrIndex survives view recreation, so a
 * selection made before the view exists is applied in initData. A local broadcast registered in
 * initView puts the visible page's list into its refreshing state, and onDestroy unregisters it.
 */
package com.dalnoren.wangliao.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalnoren.wangliao.R;
import com.dalnoren.wangliao.adapter.ViewPagerAdapter;
import com.dalnoren.wangliao.utils.DalnorenBroadcastUtils;
import com.dalnoren.wangliao.utils.ViewCommonInterface;
import com.dalnoren.wangliao.view.meet.MeetView;

/**
 * 首页：邂逅 / 同城 两页会员列表
 */
public class HomeFragment extends Fragment implements ViewCommonInterface {

    private View mView;
    private ViewPager mViewPager;
    /**
     * Indexed by pager position, and the same index picks the type ID in mTypeIDs, so both arrays
     * must keep the same length and order.
     */
    private MeetView[] mMeetViews;
    // 页面对应的会员列表类别ID：0-邂逅 1-同城
    private final String[] mTypeIDs = {"1", "2"};
    /**
     * Last selected page, 0-based; setSelectIndex and the page listener write it, and initData
     * reads it to restore the page.
     */
    private int mCurrIndex = 0;
    private MenuSwitchInterface mMenuSwitchInterface;
    private DalnorenBroadcastUtils mRefreshBroadcast;

    public interface MenuSwitchInterface {
        // idx: 1-邂逅 2-同城
        void menuSwitch(int idx);
    }

    public void setOnMenuSwitchLisener(MenuSwitchInterface menuSwitchInterface) {
        mMenuSwitchInterface = menuSwitchInterface;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_home, null);
        initView();
        initData();
        return mView;
    }

    @Override
    public void initView() {
        mViewPager = mView.findViewById(R.id.viewpager_home_frag);
        // MeetView 只有 (Context, AttributeSet) 构造会初始化
        mMeetViews = new MeetView[]{new MeetView(getActivity(), null), new MeetView(getActivity(), null)};
        mViewPager.setAdapter(new ViewPagerAdapter(mMeetViews));
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Position is 0-based but the menu callback gets position + 1, e.g. selecting page
                // 1 loads type "2" and calls menuSwitch(2).
                mCurrIndex = position;
                mMeetViews[position].switchData(mTypeIDs[position]);
                if (mMenuSwitchInterface != null) {
                    mMenuSwitchInterface.menuSwitch(position + 1);
                }
            }
        });

        // 网页通知刷新首页
        mRefreshBroadcast = new DalnorenBroadcastUtils(getActivity());
        mRefreshBroadcast.receiveBroadcast("return_update_flag").setOnReceivebroadcastListener(new DalnorenBroadcastUtils.OnReceiveBroadcastListener() {
            @Override
            public void receiveReturn(Intent intent) {
                // Uses the pager's current item rather than mCurrIndex, so the refresh reaches the
                // page actually on screen.
                mMeetViews[mViewPager.getCurrentItem()].mMyRecyclerView.setRefreshing(true);
            }
        });
    }

    @Override
    public void initData() {
        // The page listener does not fire for the page already showing, so page 0 has to be loaded
        // here directly.
        if (mCurrIndex == 0) {
            mMeetViews[0].switchData(mTypeIDs[0]);
        } else {
            // 切到其他页时由 onPageSelected 加载
            mViewPager.setCurrentItem(mCurrIndex, false);
        }
    }

    /**
     * 顶部菜单切换：0-邂逅 1-同城
     */
    public void setSelectIndex(int index) {
        mCurrIndex = index;
        // Before onCreateView the pager is null; the stored index is then applied later by
        // initData.
        if (mViewPager != null) {
            mViewPager.setCurrentItem(index);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mRefreshBroadcast != null) {
            // After this the refresh broadcast no longer reaches this fragment's MeetViews.
            mRefreshBroadcast.unregisterBroadcast();
        }
    }
}
