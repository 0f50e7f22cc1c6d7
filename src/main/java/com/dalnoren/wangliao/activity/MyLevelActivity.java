/*
 * Fills the "my level" screen from values cached in Global.USERINFOMAP. onCreate runs initView,
 * which binds the views and writes the VIP multiplier, daily growth and VIP-button texts, then
 * initData, which derives the next level and its required growth value. That order is needed
 * because initData writes into fields that initView binds. The growth threshold for a level n is
 * n² + 4n.
 */
package com.dalnoren.wangliao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dalnoren.wangliao.R;
import com.dalnoren.wangliao.data.Global;
import com.dalnoren.wangliao.utils.ViewCommonInterface;
import com.dalnoren.wangliao.view.LevelGrowUpView;
import com.dalnoren.wangliao.view.LevelProgressView;
import com.dalnoren.wangliao.view.OptionOfToolBar;

import java.text.DecimalFormat;

/**
 * 我的等级Activity
 *
 */
public class MyLevelActivity extends BaseToolBarActivity implements ViewCommonInterface{
	private LevelProgressView mLevelProgressView;
	private LevelGrowUpView mLevelGrowUpView;
	private TextView mTxtLevel;// 等级
	private TextView mTxtUpdateLevelTip;// 下一等级
	private TextView mTxtLevelRemain;// 距离下一等级还需的成长值
	private TextView mTxtUpdateProgress;// 您已成长xxxx距离下一等级有xx天
	private TextView mTxtVipMultiple;// xx倍
	private TextView mTxtBaseDays;// 基础xx天
	private TextView mTxtGiftDays;// 礼物xx天
	private TextView mTxtMultiple;
	private TextView mTxtBase;
	private TextView mTxtGift;
	private TextView mTxtOpenVip;// 开通VIP
	
	/**
	 * The title is filled in before super.toolbarOption receives the option; the background colour
	 * is applied after that call.
	 */
	@Override
	public void toolbarOption(OptionOfToolBar option) {
		option.title = getResources().getString(R.string.my_level);
		super.toolbarOption(option);
		setToolbarBg(R.color.colorPrimary);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initData();
	}
    
	@Override
	public void initView() {
		mTxtLevel = (TextView) findViewById(R.id.tv_my_level_level);
		mTxtUpdateLevelTip = (TextView) findViewById(R.id.tv_my_level_update_tip);
		mTxtLevelRemain = (TextView) findViewById(R.id.tv_my_level_update_remain);
		mTxtUpdateProgress = (TextView) findViewById(R.id.tv_my_level_update_progress);
		
		mLevelProgressView = (LevelProgressView) findViewById(R.id.view_level_progress);
		mLevelGrowUpView = (LevelGrowUpView) findViewById(R.id.view_level_growup);
		mTxtVipMultiple = (TextView) findViewById(R.id.tv_level_growup_vip_multiple);
		mTxtBaseDays = (TextView) findViewById(R.id.tv_level_growup_base_days);
		mTxtGiftDays = (TextView) findViewById(R.id.tv_level_growup_gift_days);
		// Map values go through String.valueOf or + "", so a missing key shows as the text "null"
		// instead of throwing.
		mTxtVipMultiple.setText(String.format(getString(R.string.vip_update_multiple), 
				String.valueOf(Global.USERINFOMAP.get("speedup"))));
		mTxtBaseDays.setText(String.format(getString(R.string.vip_update_days), 
				Global.USERINFOMAP.get("today_online_jifen") + ""));
		mTxtGiftDays.setText(String.format(getString(R.string.vip_update_days), 
				Global.USERINFOMAP.get("today_gift_jifen") + ""));
		
		mTxtMultiple = (TextView) findViewById(R.id.tv_level_growup_multiple);
		mTxtBase = (TextView) findViewById(R.id.tv_level_growup_base);
		mTxtGift = (TextView) findViewById(R.id.tv_level_growup_gift);
		mTxtMultiple.setText(String.format(getString(R.string.vip_update),
				Global.USERINFOMAP.get("speedup") + ""));
		mTxtBase.setText(String.format(getString(R.string.base_day), 
				Global.USERINFOMAP.get("today_online_jifen") + ""));
		mTxtGift.setText(String.format(getString(R.string.gift_day), 
				Global.USERINFOMAP.get("today_gift_jifen") + ""));
		
		mTxtOpenVip = (TextView) findViewById(R.id.tv_level_growup_open_vip);
		String vipTime = (String) Global.USERINFOMAP.get("ordervip");
		// A missing, empty or "0" value means no VIP: the text offers to open VIP, and a click
		// opens WebActivity with the URL stored under "vip_service" passed as "url". Otherwise
		// only the alternative text is set and no click listener is attached.
		if(TextUtils.isEmpty(vipTime) || vipTime.equals("0")){
			mTxtOpenVip.setText(getResources().getString(R.string.my_level_open_vip));
			mTxtOpenVip.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MyLevelActivity.this, WebActivity.class);
					intent.putExtra("url", Global.H5Map.get("vip_service"));
					startActivity(intent);
				}
			});
		}else{
			mTxtOpenVip.setText(getResources().getString(R.string.my_level_open_vip_txt));
		}
		
	}
	
	@Override
	public void initData() {
		// A missing or unparsable value, for example an absent "lv" reaching parseFloat, is caught
		// and printed, and the views after that point keep their previous text.
		try {
			// 获取当前等级
			mTxtLevel.setText("LV." + Global.USERINFOMAP.get("lv"));
			// 1、获取当前等级 2、算得下一级级别 3、算得下一等级需要成长值
			float lv = Float.parseFloat((String) Global.USERINFOMAP.get("lv")) + 1;
			// lv already holds the next level: a stored "3" gives 4.0, shown as "4".
			mTxtUpdateLevelTip.setText(String.format(getString(R.string.next_level), (int)lv + ""));
			
			float jifen = Float.parseFloat((String) Global.USERINFOMAP.get("jifen"));
			// Growth needed for next level n is n² + 4n. For current level 3, n is 4, so 16 + 16
			// gives 32.
			float needJifen = lv * lv + 4 * lv;
			
			// The remainder is shown with one decimal: jifen 20.5 against 32 gives "11.5".
			DecimalFormat df = new DecimalFormat("0.0");
			mTxtLevelRemain.setText(String.format(getString(R.string.next_level_remain),
					df.format(needJifen - jifen)));
			// jifen prints through float's toString, for example "20.5", while the threshold is
			// truncated to an int, for example "32".
			mTxtUpdateProgress.setText(String.format(getString(R.string.next_level_day),
					jifen + "", (int)needJifen + ""));
			
			// 等级变化水平进度条
			mLevelProgressView.setProgress(jifen, needJifen);
			// Both daily values are concatenated into strings before parsing, so they parse
			// whether the map stores them as strings or as numbers.
			mLevelGrowUpView.setTextData(Float.parseFloat(""+Global.USERINFOMAP.get("todayjifen")), 
					Float.parseFloat(Global.USERINFOMAP.get("day_max_jifen") + ""));// 当日总量
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_my_level;
	}
}
