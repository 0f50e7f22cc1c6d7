/*
 * Abstract base for the app's main tabbed screen: a subclass supplies the layout through
 * getLayoutId, and onCreate binds every top-bar view from it. toolbarOption, topBarMenuSwitch and
 * communityRightView then restyle that bar, so they must only be called after onCreate.
 * toolbarOption takes a bottom-tab index from 0 to 4 and, for tab 3, hands off to
 * communityRightView. The two share mCurrCommunityIndex, which keeps the community sub-tab between
 * calls. The lifecycle overrides report resume and pause to Umeng analytics, keep
 * Global.mAppIsForeground updated, and finish or unregister activities held in
 * BaseActivity.CONTEXTLIST.
 */
package com.dalnoren.wangliao.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnoren.wangliao.R;
import com.dalnoren.wangliao.data.BaseDataBean;
import com.dalnoren.wangliao.data.Global;
import com.dalnoren.wangliao.retrofit.utils.BaseListener;
import com.dalnoren.wangliao.retrofit.utils.MyBasePresenter;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 主界面Activity基类
 * 
 */
public abstract class MainFragmentActivity extends AppCompatActivity {
	/**
	 * Set to this activity in onCreate, so code holding only the static field can reach the main
	 * screen's context.
	 */
	public static Context MAINCONTEXT;// 上下文
	/**
	 * Indexed by the same tab position toolbarOption receives, in the order message, friends,
	 * home, community, mime.
	 */
	protected String[] mNavTitles;// 底部Title栏

	Toolbar mToolbar;
	
	protected ImageView mImageTopBarLeft;// 最左侧图片
	protected RelativeLayout mRelativeLeft;
	protected RelativeLayout mRelativeRight;
	
	protected ImageView mImageTopBarFriendsAdd;// 顶部朋友添加
	protected ImageView mImageTopBarSearch;// 顶部搜索
	protected ImageView mImageTopBarEdit;// 发布图文
	protected ImageView mImageTopBarSmallVideo;// 发布短视频
	
	protected RelativeLayout mRelativeMiddleMenu;
	protected TextView mTxtMiddleMenuMeet;// 顶部邂逅 
	protected TextView mTxtMiddleMenuCity;// 同城
	
	protected TextView mTxtTitle;// 顶部Title
	
	/**
	 * Last community sub-tab, starting at 1. communityRightView writes it, and toolbarOption case
	 * 3 replays it so the icons match the last sub-tab chosen.
	 */
	private int mCurrCommunityIndex = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MAINCONTEXT = this;
		// The layout must be set before the findViewById calls below, because every view field is
		// looked up in it. A layout that lacks one of these ids leaves that field null.
		setContentView(getLayoutId());
		
		// Order must stay aligned with the tab indices used in toolbarOption, since
		// mNavTitles[selected] supplies the title text.
		mNavTitles = new String[]{
				getString(R.string.message), getString(R.string.friends), getString(R.string.home),
				getString(R.string.community), getString(R.string.mime)};
		
		mToolbar = (Toolbar) findViewById(R.id.toolbar_main_activity);
		mImageTopBarLeft = (ImageView) findViewById(R.id.image_main_topbar_left);
		mRelativeLeft = (RelativeLayout) findViewById(R.id.relative_main_topbar_left);
		mRelativeRight = (RelativeLayout) findViewById(R.id.relative_main_topbar_right);
		
		mImageTopBarFriendsAdd = (ImageView) findViewById(R.id.image_main_topbar_friends_add);
		mImageTopBarSearch = (ImageView) findViewById(R.id.image_main_topbar_search);
		mImageTopBarEdit = (ImageView) findViewById(R.id.image_main_topbar_edit);
		mImageTopBarSmallVideo = (ImageView) findViewById(R.id.image_main_topbar_fabu_small_video);
		
		mRelativeMiddleMenu = (RelativeLayout) findViewById(R.id.relative_main_topbar_middle_menu);
		mTxtMiddleMenuMeet = (TextView) findViewById(R.id.tv_main_topbar_middle_meet);
		mTxtMiddleMenuCity = (TextView) findViewById(R.id.tv_main_topbar_middle_city);
		mTxtTitle = (TextView) findViewById(R.id.tv_main_toolbar_middle_title);
		setSupportActionBar(mToolbar);
	}
	
	protected abstract int getLayoutId();
	
	/*
	 * 主菜单选中的选择,右侧图标的设置
	 */
	public void toolbarOption(int selected){
		// Cases 0 to 3 each set every icon's visibility, so nothing left over from the previous
		// tab shows through. Any index outside 0 to 4 changes nothing. For example, 1 shows the
		// title "friends" with only the add-friend icon visible.
		switch (selected) {
		case 0:
			mToolbar.setVisibility(View.VISIBLE);
			mImageTopBarLeft.setVisibility(View.GONE);
			
			mRelativeMiddleMenu.setVisibility(View.GONE);
			mTxtTitle.setText(mNavTitles[selected]);
			mTxtTitle.setVisibility(View.VISIBLE);
			
			mImageTopBarFriendsAdd.setVisibility(View.GONE);
			mImageTopBarEdit.setVisibility(View.GONE);
			mImageTopBarSmallVideo.setVisibility(View.GONE);
			mImageTopBarSearch.setVisibility(View.GONE);
			break;
		case 1:
			mToolbar.setVisibility(View.VISIBLE);
			mImageTopBarLeft.setVisibility(View.GONE);
			
			mRelativeMiddleMenu.setVisibility(View.GONE);
			mTxtTitle.setText(mNavTitles[selected]);
			mTxtTitle.setVisibility(View.VISIBLE);
			
			mImageTopBarFriendsAdd.setVisibility(View.VISIBLE);
			mImageTopBarEdit.setVisibility(View.GONE);
			mImageTopBarSmallVideo.setVisibility(View.GONE);
			mImageTopBarSearch.setVisibility(View.GONE);
			break;
		// The home tab replaces the title with the meet/city middle menu and shows only the search
		// icon.
		case 2:
			mToolbar.setVisibility(View.VISIBLE);
			mImageTopBarLeft.setVisibility(View.GONE);
			
			mRelativeMiddleMenu.setVisibility(View.VISIBLE);
			mTxtTitle.setVisibility(View.GONE);
			
			mImageTopBarFriendsAdd.setVisibility(View.GONE);
			mImageTopBarSearch.setVisibility(View.VISIBLE);
			mImageTopBarEdit.setVisibility(View.GONE);
			mImageTopBarSmallVideo.setVisibility(View.GONE);
			break;
		case 3:
			mToolbar.setVisibility(View.VISIBLE);
			mImageTopBarLeft.setVisibility(View.GONE);
			
			mRelativeMiddleMenu.setVisibility(View.GONE);
			mTxtTitle.setText(mNavTitles[selected]);
			mTxtTitle.setVisibility(View.VISIBLE);
			
			mImageTopBarFriendsAdd.setVisibility(View.GONE);
			mImageTopBarSearch.setVisibility(View.GONE);

			// The edit and small-video icons follow the saved community sub-tab instead of being
			// reset here.
			communityRightView(mCurrCommunityIndex);
			break;
		case 4:
			// Only the whole toolbar is hidden. Inner views keep whatever the previous tab set
			// until a later call with 0 to 3 sets them again.
			mToolbar.setVisibility(View.GONE);
			break;
		}
	}
	
	/**
	 * 顶部菜单栏选中与未选中时样式
	 */
	public void topBarMenuSwitch(int index){
		// Index 1 highlights the meet pill and 2 highlights the city pill, each time swapping the
		// other to its unselected shape and white text. Other values leave the styling unchanged.
		switch (index) {
		case 1:// 邂逅
			mTxtMiddleMenuMeet.setBackgroundResource(R.drawable.shape_oval_left_sel);
			mTxtMiddleMenuMeet.setTextColor(getResources().getColor(R.color.colorPrimary));
			mTxtMiddleMenuCity.setBackgroundResource(R.drawable.shape_oval_right_unsel);
			mTxtMiddleMenuCity.setTextColor(getResources().getColor(R.color.white));
			break;
		case 2:// 同城
			mTxtMiddleMenuMeet.setBackgroundResource(R.drawable.shape_oval_left_unsel);
			mTxtMiddleMenuMeet.setTextColor(getResources().getColor(R.color.white));
			mTxtMiddleMenuCity.setBackgroundResource(R.drawable.shape_oval_right_sel);
			mTxtMiddleMenuCity.setTextColor(getResources().getColor(R.color.colorPrimary));
			break;
		}
	}
	
	/**
	 * 社区顶部栏右侧ICON展示
	 */
	public void communityRightView(int index){
		// Stored before branching so a later toolbarOption(3) can replay it. 1 hides both icons, 3
		// shows only small-video, and any other value, for example 2, shows only edit.
		mCurrCommunityIndex = index;
		if(mCurrCommunityIndex == 1){
			mImageTopBarEdit.setVisibility(View.GONE);
			mImageTopBarSmallVideo.setVisibility(View.GONE);
		}else if(mCurrCommunityIndex == 3){
			mImageTopBarEdit.setVisibility(View.GONE);
			mImageTopBarSmallVideo.setVisibility(View.VISIBLE);
		}else{
			mImageTopBarEdit.setVisibility(View.VISIBLE);
			mImageTopBarSmallVideo.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
		// Set true on every resume. onStop recomputes it rather than clearing it.
		Global.mAppIsForeground = true;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		 MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
		// Finishes every activity registered in BaseActivity.CONTEXTLIST, casting each entry to
		// Activity, then empties the list.
		if (null != BaseActivity.CONTEXTLIST) {
			for (int i = 0; i < BaseActivity.CONTEXTLIST.size(); i++) {
				((Activity) BaseActivity.CONTEXTLIST.get(i)).finish();
			}
			BaseActivity.CONTEXTLIST.clear();
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Global.isForeground decides the flag instead of a plain false, because stopping this
		// activity does not by itself mean the app has left the foreground.
		Global.mAppIsForeground = Global.isForeground(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		try {
			// Unregisters this activity from the shared list. Any exception is caught and printed,
			// so onDestroy still completes.
			BaseActivity.CONTEXTLIST.remove(this);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	private void setLogout() {
		Map<String, String> mParams = new HashMap<String, String>();
		MyBasePresenter.getInstance(getApplicationContext())
				.progressShow(false, "")
				.addRequestParams(mParams).setLogout(new BaseListener() {
					
					@Override
					public void onSuccess(BaseDataBean data) {
					}
					
					@Override
					public void onFailure(BaseDataBean data) {
					}
					
					@Override
					public void onError(String err) {
					}
				});
	}
}
