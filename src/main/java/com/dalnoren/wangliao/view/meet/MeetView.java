/*
 * Shows a two-column grid of meet entries fetched page by page, filtered by a type ID and by
 * Global's current latitude and longitude. Pull-to-refresh resets the page to 1 and replaces the
 * adapter's list, while load-more advances the page and appends to it. Every reply ends with
 * onLoadComplete, and a load-more that fails or returns nothing steps the page back.
 */
package com.dalnoren.wangliao.view.meet;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.dalnoren.wangliao.R;
import com.dalnoren.wangliao.adapter.meet.MeetAdapter;
import com.dalnoren.wangliao.data.BaseDataBean;
import com.dalnoren.wangliao.data.Global;
import com.dalnoren.wangliao.retrofit.utils.BaseListener;
import com.dalnoren.wangliao.retrofit.utils.MyBasePresenter;
import com.dalnoren.wangliao.utils.ViewCommonInterface;
import com.dalnoren.wangliao.view.MyRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Meet.
 * 约见
 */
public class MeetView extends RelativeLayout implements ViewCommonInterface {

	Context mContext;
	View mView;
	public MyRecyclerView mMyRecyclerView;
	public MeetAdapter mMeetAdapter;

	private String mCurrTypeID = "1";
	/**
	 * 1-based page sent as "page"; it is changed before each request.
	 */
	private int currPager = 1;

	public MeetView(Context context) {
		super(context);
	}

	/**
	 * Only this constructor, used for XML inflation, sets mContext and builds the list; the other
	 * two leave mMyRecyclerView null.
	 */
	public MeetView(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.mContext = context;

		initView();
	}

	public MeetView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void initView() {
		mView = LayoutInflater.from(mContext).inflate(R.layout.view_main_meet, this);
		mMyRecyclerView = (MyRecyclerView)mView.findViewById(R.id.myrecycler_main_meet);

		mMeetAdapter = new MeetAdapter(mContext);

		GridLayoutManager manager = new GridLayoutManager(mContext, 2);
		mMyRecyclerView.setLayoutManager(manager);
		mMyRecyclerView.setAdapter(mMeetAdapter);

		mMyRecyclerView.setOnRefreshListener(new MyRecyclerView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				currPager = 1;
				loadData(false);
			}

			@Override
			public void onLoadMore() {
				currPager++;
				loadData(true);
			}
		});
	}

	@Override
	public void initData() {
		//  请求数据
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				mMyRecyclerView.setRefreshing(true);
			}
		}, 70);
	}

	/**
	 * 用于顶部分类切换
	 * @param typeID
     */
	public void switchData(String typeID){
		mCurrTypeID = typeID;
		// Only an empty adapter triggers initData; items already shown stay, and the new type
		// applies from the next refresh or load-more.
		if(mMeetAdapter.getItemCount() <= 0){
			initData();
		}
	}


	/**
	 * 加载约见数据
	 * @param isLoadMore
     */
	public void loadData(final boolean isLoadMore) {
		HashMap<String, String> map = new HashMap<>();
		map.put("typeid", mCurrTypeID);
		map.put("lat", Global.mCurrLat + "");
		map.put("lng", Global.mCurrLng + "");
		map.put("page", currPager + "");
		// The progress dialog shows only for a refresh, not while loading more.
		MyBasePresenter.getInstance(mContext).progressShow(!isLoadMore, "加载中...").addRequestParams(map).getMeetList(new BaseListener() {
			@Override
			public void onSuccess(BaseDataBean response) {
				if (!isLoadMore) {
					mMeetAdapter.clearList();
				}

				ArrayList tempList = (ArrayList) response.response;
				if (tempList != null && tempList.size() > 0) {
					// Right after a refresh clears the list the count is 0, so page 1 goes in by
					// setList and later pages use addList.
					if (mMeetAdapter.getItemCount() > 0) {
						mMeetAdapter.addList(tempList);
					} else {
						mMeetAdapter.setList(tempList);
					}

					mMyRecyclerView.onLoadComplete();

				} else {
					// Example: load-more asks for page 3 and gets nothing, so currPager drops back
					// to 2 and the next load-more asks for page 3 again.
					if (isLoadMore) currPager--;
					mMyRecyclerView.onLoadComplete();
				}
			}

			@Override
			public void onFailure(BaseDataBean response) {
				if (isLoadMore) currPager--;
				mMyRecyclerView.onLoadComplete();
			}

			@Override
			public void onError(String error) {
				if (isLoadMore) currPager--;
				mMyRecyclerView.onLoadComplete();
			}
		});
	}

}
