/*
 * Runs a four-page pager of CommunityView pages under a row of text tabs: three article categories
 * with type ids "1", "2" and "3", followed by a video page at index 3. Tab clicks and swipes both
 * end in selectPage, which highlights the tab, asks the page to load its data and reports the
 * position to an optional listener. A "refresh_videos_flag" broadcast reloads the video page until
 * the fragment is destroyed.
 */
package com.dalnoren.wangliao.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalnoren.wangliao.R;
import com.dalnoren.wangliao.adapter.ViewPagerAdapter;
import com.dalnoren.wangliao.utils.DalnorenBroadcastUtils;
import com.dalnoren.wangliao.utils.ViewCommonInterface;
import com.dalnoren.wangliao.view.community.CommunityView;

/**
 * 社区：文章分类页和小视频页
 */
public class CommunityFragment extends Fragment implements ViewCommonInterface {

    private View mView;
    private ViewPager mViewPager;
    private LinearLayout mLinearTabs;
    private CommunityView[] mCommunityViews;
    // 文章页的类别ID，最后一页为小视频
    private final String[] mTypeIDs = {"1", "2", "3"};
    /**
     * Index of the video page; the indexes below it map one-to-one onto mTypeIDs.
     */
    private static final int VIDEO_PAGE = 3;
    private onPagerChange mOnPagerChange;
    private DalnorenBroadcastUtils mRefreshVideoBroadcast;

    public interface onPagerChange {
        void pagerChange(int currentItem);
    }

    public void setOnPagerChangeListener(onPagerChange listener) {
        mOnPagerChange = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_community, null);
        initView();
        initData();
        return mView;
    }

    @Override
    public void initView() {
        mViewPager = mView.findViewById(R.id.viewpager_community_frag);
        mLinearTabs = mView.findViewById(R.id.linear_community_frag_tabs);
        // CommunityView 的弹窗需要 Activity
        mCommunityViews = new CommunityView[]{new CommunityView(getActivity(), false), new CommunityView(getActivity(), false),
                new CommunityView(getActivity(), false), new CommunityView(getActivity(), true)};
        // Tab i jumps to page i, so the layout's tabs must be in page order and must all be
        // TextViews, since selectPage casts them.
        for (int i = 0; i < mLinearTabs.getChildCount(); i++) {
            final int index = i;
            mLinearTabs.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(index);
                }
            });
        }
        // A limit of 3 keeps all four pages alive, the current one plus three others, so none is
        // destroyed and rebuilt while swiping.
        mViewPager.setOffscreenPageLimit(VIDEO_PAGE);
        mViewPager.setAdapter(new ViewPagerAdapter(mCommunityViews));
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectPage(position);
            }
        });

        // 视频付费后刷新小视频列表
        mRefreshVideoBroadcast = new DalnorenBroadcastUtils(getActivity());
        mRefreshVideoBroadcast.receiveBroadcast("refresh_videos_flag").setOnReceivebroadcastListener(new DalnorenBroadcastUtils.OnReceiveBroadcastListener() {
            @Override
            public void receiveReturn(Intent intent) {
                mCommunityViews[VIDEO_PAGE].initVideoData();
            }
        });
    }

    @Override
    public void initData() {
        // The pager already starts on page 0, so no page change fires for it and the first page is
        // selected by hand.
        selectPage(0);
    }

    private void selectPage(int position) {
        for (int i = 0; i < mLinearTabs.getChildCount(); i++) {
            TextView tab = (TextView) mLinearTabs.getChildAt(i);
            tab.setTextColor(ContextCompat.getColor(getActivity(), i == position ? R.color.colorPrimary : R.color.text_color_2));
        }
        // For example, position 1 loads category "2", while position 3 loads videos.
        if (position == VIDEO_PAGE) {
            mCommunityViews[position].switchVideoData();
        } else {
            mCommunityViews[position].switchData(mTypeIDs[position]);
        }
        // Called on every selection, including the first one from initData.
        if (mOnPagerChange != null) {
            mOnPagerChange.pagerChange(position);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null-checked because the receiver exists only after initView has run.
        if (mRefreshVideoBroadcast != null) {
            mRefreshVideoBroadcast.unregisterBroadcast();
        }
    }
}
