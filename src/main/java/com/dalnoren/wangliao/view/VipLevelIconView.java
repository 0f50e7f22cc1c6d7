/*
 * Shows a member-level strip: four badge images and a text value, inflated from one layout into
 * this RelativeLayout. Every constructor stores the context and calls initView, which looks up the
 * child views once, so they exist before any setData call. setData then shows or hides each badge
 * from a map of flags, sets the text and, if a colour is given, replaces the background.
 */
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
        initView();
    }

    public VipLevelIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        // Each constructor inflates the layout.
        initView();
    }

    public VipLevelIconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        initView();
    }

    @Override
    public void initView() {
        // With this view as the root, inflate attaches the layout's children here and returns this
        // view, so mView is the view itself.
        mView = LayoutInflater.from(mContext).inflate(R.layout.view_vip_level_icon, this);
        mImageVipLevelHaung = (ImageView) mView.findViewById(R.id.image_main_mine_level_huang);
        mImageVipLevelLan = (ImageView) mView.findViewById(R.id.image_main_mine_level_lan);
        mImageVipLevelZuan = (ImageView) mView.findViewById(R.id.image_main_mine_level_zuan);
        mImageVipLevelHong = (ImageView) mView.findViewById(R.id.image_main_mine_level_hong);
        mTxtValue = (TextView) mView.findViewById(R.id.tv_main_mine_level_value);
    }

    /**
     * A badge is hidden only when its value is the String "0". A value of another type, such as
     * the Integer 0, is not equal to "0" and shows the badge. A null map returns at once and
     * leaves the badges, text and background as they were.
     */
    public void setData(Map<String, ?> map,String values,String bgColor){
        if(map==null){
        	return;
        }
        // A missing key gives null, which is not "0", so the badge shows. A later call with "0"
        // hides a badge shown earlier.
        if(! "0".equals(map.get("huang"))){
        	mImageVipLevelHaung.setVisibility(View.VISIBLE);
        }else{
        	mImageVipLevelHaung.setVisibility(View.GONE);
        }
        if(! "0".equals(map.get("lan"))){
        	mImageVipLevelLan.setVisibility(View.VISIBLE);
        }else{
        	mImageVipLevelLan.setVisibility(View.GONE);
        }
        if(! "0".equals(map.get("zuan"))){
        	mImageVipLevelZuan.setVisibility(View.VISIBLE);
        }else{
        	mImageVipLevelZuan.setVisibility(View.GONE);
        }
        if(! "0".equals(map.get("hong"))){
        	mImageVipLevelHong.setVisibility(View.VISIBLE);
        }else{
        	mImageVipLevelHong.setVisibility(View.GONE);
        }
        mTxtValue.setText(values);
        // bgColor comes without the leading '#', so "FF8800" becomes "#FF8800". Color.parseColor
        // throws IllegalArgumentException on a value it cannot read. A null or empty bgColor keeps
        // the current background.
        if(!TextUtils.isEmpty(bgColor)){
            setBackgroundColor(Color.parseColor("#"+bgColor));
        }
    }

    @Override
    public void initData() {

    }

}
