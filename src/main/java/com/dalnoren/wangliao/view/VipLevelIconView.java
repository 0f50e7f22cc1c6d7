package com.dalnoren.wangliao.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnoren.wangliao.R;
import com.dalnoren.wangliao.utils.ViewCommonInterface;

import java.util.Map;

/**
 * Row of VIP badge icons with a value text, inflated into this layout; each badge shows unless its
 * key in the data map is "0".
 */
public class VipLevelIconView extends RelativeLayout implements ViewCommonInterface {
    private Context        mContext;

    private View           mView;
    private TextView       mTxtValue;
    private ImageView      mImageVipLevelHaung;
    private ImageView      mImageVipLevelLan;
    private ImageView      mImageVipLevelZuan;
    private ImageView      mImageVipLevelHong;

    public VipLevelIconView(Context context) {
        super(context);
        this.mContext = context;
    }

    public VipLevelIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        // Only this constructor inflates the layout, so when built through the others the child
        // views stay null until initView is called.
        initView();
    }

    public VipLevelIconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
    }

    @Override
    public void initView() {
        mView = LayoutInflater.from(mContext).inflate(R.layout.view_vip_level_icon, this);
        mImageVipLevelHaung = (ImageView) mView.findViewById(R.id.image_main_mine_level_huang);
        mImageVipLevelLan = (ImageView) mView.findViewById(R.id.image_main_mine_level_lan);
        mImageVipLevelZuan = (ImageView) mView.findViewById(R.id.image_main_mine_level_zuan);
        mImageVipLevelHong = (ImageView) mView.findViewById(R.id.image_main_mine_level_hong);
        mTxtValue = (TextView) mView.findViewById(R.id.tv_main_mine_level_value);
    }

    public void setData(Map<String, ?> map,String values,String bgColor){
        if(map==null){
        	return;
        }
        // A missing key gives null, which is not "0", so the badge shows. Badges are only ever
        // made visible here, so a later call with "0" does not hide one shown earlier.
        if(! "0".equals(map.get("huang"))){
        	mImageVipLevelHaung.setVisibility(View.VISIBLE);
        }
        if(! "0".equals(map.get("lan"))){
        	mImageVipLevelLan.setVisibility(View.VISIBLE);
        }
        if(! "0".equals(map.get("zuan"))){
        	mImageVipLevelZuan.setVisibility(View.VISIBLE);
        }
        if(! "0".equals(map.get("hong"))){
        	mImageVipLevelHong.setVisibility(View.VISIBLE);
        }
        mTxtValue.setText(values);
        if(!TextUtils.isEmpty(bgColor)){
            // bgColor comes without the leading '#', e.g. "ff8800" becomes "#ff8800". A malformed
            // value makes parseColor throw IllegalArgumentException.
            setBackgroundColor(Color.parseColor("#"+bgColor));
        }
    }

    @Override
    public void initData() {

    }

}
