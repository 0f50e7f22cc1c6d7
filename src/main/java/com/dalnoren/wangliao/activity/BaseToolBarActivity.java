/*
 * Base class for toolbar screens. onCreate inflates the layout from the subclass's getLayoutId,
 * binds the toolbar_base_activity toolbar and registers the activity in BaseActivity.CONTEXTLIST,
 * and onDestroy removes it again. On the first onResumeFragments, toolbarOption runs once with a
 * fresh OptionOfToolBar; subclasses override it to fill the option fields and then call super,
 * which applies them. Lifecycle hooks report to MobclickAgent and update Global.mAppIsForeground,
 * and the static RongContextList lets callers finish the activities they tracked.
 */
package com.dalnoren.wangliao.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;

import com.dalnoren.wangliao.R;
import com.dalnoren.wangliao.data.Global;
import com.dalnoren.wangliao.view.OptionOfToolBar;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public abstract class BaseToolBarActivity extends AppCompatActivity{

	public Toolbar mToolbar;
	public OptionOfToolBar optionOfToolBar;
	private View mCurrRightView;
	public static ArrayList<Context> RongContextList = new ArrayList<Context>();

	boolean hasSetTitle = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseActivity.CONTEXTLIST.add(this);
		setContentView(getLayoutId());
		mToolbar = (Toolbar) findViewById(R.id.toolbar_base_activity);
		setSupportActionBar(mToolbar);
		// The back listener, if one is set, runs before finish, so it sees the activity still
		// open.
		mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OnBackClick();
				finish();
			}
		});
	}

	protected abstract int getLayoutId();

	@Override
	protected void onResumeFragments() {
		super.onResumeFragments();
		// hasSetTitle stops later resumes from resetting options that a subclass has already
		// applied.
		if (!hasSetTitle) {
			toolbarOption(new OptionOfToolBar());
			hasSetTitle = true;
		}
	}

	public void toolbarOption(OptionOfToolBar bar) {
		if (bar == null) {
			return;
		}
		optionOfToolBar = bar;
		if (!TextUtils.isEmpty(bar.title)) {
			mToolbar.setTitle(bar.title);
		} else {
			mToolbar.setTitle("");
		}
		//标题样式
		if (bar.titleStyle > 1) {
			mToolbar.setTitleTextAppearance(this, bar.titleStyle);
		} else if (bar.titleStyle == 0) {
			mToolbar.setTitleTextAppearance(this, R.style.ToolbarTitle);
		}
		//副标题
		if (!TextUtils.isEmpty(bar.subtitle)) {
			mToolbar.setSubtitle(bar.subtitle);
		}
		//logo
		if(bar.logoIds!=0){
			mToolbar.setLogo(bar.logoIds);
		}
		//左图标
		if(bar.leftIconIds >1){
			mToolbar.setNavigationIcon(bar.leftIconIds);
		}else if(bar.leftIconIds==0){
			mToolbar.setNavigationIcon(R.mipmap.pic_arrow_left);
		}
		//右侧的View设置
		if (bar.rightView != null) {
			//先移除
			if(mCurrRightView!=null) {
				mToolbar.removeView(mCurrRightView);
			}
			mToolbar.addView(bar.rightView);
			mCurrRightView = bar.rightView;
		} else {
			if(mCurrRightView!=null) {
				mToolbar.removeView(mCurrRightView);
			}
		}
	}

	public void setToolbarBg(int id){
		mToolbar.setBackgroundResource(id);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Global.mAppIsForeground = true;
		MobclickAgent.onResume(this);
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
		// Every activity in BaseActivity.CONTEXTLIST is finished on restore, this one included
		// since onCreate added it, and then the list is emptied.
		if(BaseActivity.CONTEXTLIST!=null){
			for(int i=0;i<BaseActivity.CONTEXTLIST.size();i++){
				((Activity)BaseActivity.CONTEXTLIST.get(i)).finish();
			}
			BaseActivity.CONTEXTLIST.clear();
		}
	}
	@Override
	protected void onStop() {
		super.onStop();
		// onResume sets the flag to true, but onStop asks Global.isForeground instead of simply
		// clearing it.
		Global.mAppIsForeground = Global.isForeground(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try{
			BaseActivity.CONTEXTLIST.remove(this);
			// Only subclasses such as LoginActivity add to Global.CONTEXTLIST, but removal is
			// attempted either way.
			Global.CONTEXTLIST.remove(this);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	public interface OnBackClickListener{
		public void onBackClick();
	}

	OnBackClickListener onBackClickListener;

	public void setOnBackClickListener(OnBackClickListener listener){
		onBackClickListener = listener;
	}

	public void OnBackClick(){
		if(onBackClickListener!=null){
			onBackClickListener.onBackClick();
		}
	}

	/**
	 * Each stored context is cast to Activity and finished, then the list is cleared. addActivity
	 * skips duplicates, and popActivity finishes a context only if it is tracked.
	 */
	public void popAllActivity(){
		try {
			for (Context con : RongContextList) {
				if (con != null) {
					((Activity) con).finish();
				}
			}
			RongContextList.clear();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	public void popActivity(Context context){
		if(BaseToolBarActivity.RongContextList.contains(context)){
			((Activity)context).finish();
			RongContextList.remove(context);
		}
	}

	public void addActivity(Context context){
		if(!RongContextList.contains(context)){
			RongContextList.add(context);
		}
	}
}
