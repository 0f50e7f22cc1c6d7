/*
 * Combines a SwipeRefreshLayout, which drives refresh, with an XRecyclerView whose own
 * pull-refresh is off and which drives load-more. Both come from an inflated layout. The shared
 * isRefreshing flag lets only one request run at a time, and each path turns off the other's
 * trigger while it runs. The caller must call onLoadComplete after each onRefresh or onLoadMore to
 * clear the flag and restore the triggers. Setters record mCanRefresh and mCanLoadMore so that
 * onLoadComplete re-enables only what the caller allowed.
 */
package com.dalnoren.wangliao.view;

import android.content.Context;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.dalnoren.wangliao.R;
import com.dalnoren.wangliao.data.Global;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

/**
 * 上下拉 刷新加载的控件
 */
public class MyRecyclerView extends RelativeLayout {
    private SwipeRefreshLayout swipeRefreshLayout;
    private XRecyclerView xRecyclerView;
    private Context mContext;
    private View mView;
    private Handler mHandler = new Handler();
    /**
     * Set when onRefresh or onLoadMore is sent to the listener and cleared only in onLoadComplete;
     * it blocks a second request.
     */
    private boolean isRefreshing = false;
    /**
     * The caller's choice from setEnabled, checked by onLoadComplete before re-enabling swipe
     * refresh.
     */
    private boolean mCanRefresh = true;
    /**
     * The caller's choice from setLoadingMoreEnabled, checked by onLoadComplete before re-enabling
     * load-more.
     */
    private boolean mCanLoadMore = true;

    /**
     * Scroll limit handed to the XRecyclerView alpha listener: three screen widths, e.g. 3240 px
     * on a 1080 px screen.
     */
    private int mScrollHeight = Global.screenWidth * 3;

    public MyRecyclerView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public MyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    public MyRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initView();
    }

    private void initView() {
        // Inflating with this as root attaches the layout's children directly to this
        // RelativeLayout.
        mView = LayoutInflater.from(mContext).inflate(R.layout.view_my_recyclerview,this);
        swipeRefreshLayout = (SwipeRefreshLayout) mView.findViewById(R.id.swiperefresh_my);
        xRecyclerView = (XRecyclerView) mView.findViewById(R.id.recyclerview_my);
        xRecyclerView.setRefreshProgressStyle(22);
        xRecyclerView.setLoadingMoreProgressStyle(7);
        // The list's own pull-refresh is off, so only the swipe layout starts a refresh.
        xRecyclerView.setPullRefreshEnabled(false);
        xRecyclerView.setScrollAlphaChangeListener(new XRecyclerView.ScrollAlphaChangeListener() {
            @Override
            public int setLimitHeight() {
                return mScrollHeight;
            }
            @Override
            public void onAlphaChange(int i) {}
        });

        xRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {}

            @Override
            public void onLoadMore() {
                // Ignored when no listener is set or a request is already running.
                if (onRefreshListener != null && !isRefreshing) {
                    onRefreshListener.onLoadMore();
                    isRefreshing = true;
                    // Swipe refresh stays disabled until onLoadComplete, so a refresh cannot start
                    // during a load.
                    swipeRefreshLayout.setEnabled(false);
                }
            }
        });

        swipeRefreshLayout.setEnabled(true);
        swipeRefreshLayout.setColorSchemeResources(R.color.swiperefresh_color1,
                R.color.swiperefresh_color2,
                R.color.swiperefresh_color3,
                R.color.swiperefresh_color4);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (onRefreshListener != null && !isRefreshing) {
                    onRefreshListener.onRefresh();
                    isRefreshing = true;
                    // Relies on an adapter already being set through setAdapter.
                    xRecyclerView.getAdapter().notifyDataSetChanged();
                    // Load-more stays disabled until onLoadComplete, so a load cannot start during
                    // a refresh.
                    xRecyclerView.setLoadingMoreEnabled(false);
                }
            }
        });
    }

    public void addHeaderView(View headerView) {
        xRecyclerView.addHeaderView(headerView);
    }

    public void setRefreshing(boolean refreshing) {
        // Calls the listener's onRefresh for both true and false, without checking or setting
        // isRefreshing. A listener must be set before calling this.
        swipeRefreshLayout.setRefreshing(refreshing);
        onRefreshListener.onRefresh();
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Only changes the swipe layout and records the choice; super.setEnabled is not called.
        swipeRefreshLayout.setEnabled(enabled);
        mCanRefresh = enabled;
    }

    public void setEmptyView(View emptyView) {
        xRecyclerView.setEmptyView(emptyView);
    }

    public void setLoadingMoreEnabled(boolean lodMoreEnabled) {
        xRecyclerView.setLoadingMoreEnabled(lodMoreEnabled);
        // Recorded so that onLoadComplete keeps load-more off after a request if the caller turned
        // it off.
        mCanLoadMore = lodMoreEnabled;
    }

    public void smoothScrollToPosition(int smoothPos) {
        xRecyclerView.smoothScrollToPosition(smoothPos);
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        xRecyclerView.setAdapter(adapter);
    }

    public void onLoadComplete() {
        // Clears the guard, stops both spinners, and re-enables each trigger only if its flag
        // allows it.
        isRefreshing = false;
        swipeRefreshLayout.setRefreshing(false);
        xRecyclerView.loadMoreComplete();
        if (mCanRefresh) {
            swipeRefreshLayout.setEnabled(true);
        }
        if (mCanLoadMore) {
            xRecyclerView.setLoadingMoreEnabled(true);
        }
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        xRecyclerView.setLayoutManager(layoutManager);
    }

    public void notifyDataSetChanged() {
        // Needs an adapter set first, as getAdapter is dereferenced directly.
        xRecyclerView.getAdapter().notifyDataSetChanged();
    }

    private OnRefreshListener onRefreshListener;

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }

    /**
     * onRefresh comes from the swipe gesture and onLoadMore from scrolling to the end. Each must
     * be followed by onLoadComplete.
     */
    public interface OnRefreshListener {
        void onRefresh();
        void onLoadMore();
    }

}
