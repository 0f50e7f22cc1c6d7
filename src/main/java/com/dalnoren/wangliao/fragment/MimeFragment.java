/*
 * Shows the signed-in user's avatar, nickname, gender, id, level, VIP state and balances, and
 * sends taps on its rows to a level screen or to web pages. On each resume, when a user map
 * already exists, getUserInfo fetches fresh info and stores it in Global.USERINFOMAP; setUserData
 * then copies it into the views if the fragment is still added. intentToWeb looks up links in
 * Global.H5Map and opens login instead when no user info is held. mCurrAvatar and mCurrNickName
 * remember the last shown values, so an unchanged non-empty value skips the reload and the
 * RongUtils user refresh.
 */
package com.dalnoren.wangliao.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnoren.wangliao.R;
import com.dalnoren.wangliao.activity.LoginActivity;
import com.dalnoren.wangliao.activity.MyLevelActivity;
import com.dalnoren.wangliao.activity.WebActivity;
import com.dalnoren.wangliao.data.BaseDataBean;
import com.dalnoren.wangliao.data.Global;
import com.dalnoren.wangliao.data.TypevauleGotoDictionary;
import com.dalnoren.wangliao.net.utils.GlideApp;
import com.dalnoren.wangliao.retrofit.utils.BaseListener;
import com.dalnoren.wangliao.retrofit.utils.MyBasePresenter;
import com.dalnoren.wangliao.utils.GlideCircleTransform;
import com.dalnoren.wangliao.utils.RongUtils;
import com.dalnoren.wangliao.utils.ViewCommonInterface;

import java.util.HashMap;
import java.util.Map;

public class MimeFragment extends Fragment implements ViewCommonInterface, View.OnClickListener {

    private View mView;
    private LinearLayout mHeaderView;
    private ImageView mImageAvatar,mImageGender;
    private TextView mTxtNickname,mTxtMotto,mTxtUserID,mTxtLevel,mTxtVip,mTxtWallt,
                    mTxtVipLevel,mTxtVipStatus,
                    mTxtDynamic,mTxtVideo,mTxtCollection,mTxtMyCoin;
    private RelativeLayout mRelativeAccount,mRelativeSetting,
                    mRelativeLevel,mRelativeWallet,mRelativeVipService,mRelativeVipServerStatus,
                    mRelativeUserInfo,mRelativeShare;
    private View mVipView;
    /**
     * Last avatar URL loaded into mImageAvatar; it starts empty, which forces the first
     * setUserData to load it.
     */
    private String mCurrAvatar = "";
    /**
     * Last nickname shown; setUserData compares against it to decide whether to reset the text and
     * refresh RongUtils user info.
     */
    private String mCurrNickName = "";

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_mime,null);
        initView();
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // 更新 个人信息
        if (Global.USERINFOMAP != null){
            getUserInfo();
        }
    }

    @Override
    public void initView() {
        mHeaderView = mView.findViewById(R.id.view_main_mime_header);
        mImageAvatar = mHeaderView.findViewById(R.id.image_main_mime_avatar);
        mTxtNickname = mHeaderView.findViewById(R.id.tv_main_mimie_nickname);
        mImageGender = mHeaderView.findViewById(R.id.image_main_mimie_gender);
        mTxtUserID = mHeaderView.findViewById(R.id.tv_main_mime_userid);
        mTxtMotto = mHeaderView.findViewById(R.id.tv_main_mime_motto);
        mVipView = mHeaderView.findViewById(R.id.view_main_mime_vip);
        mTxtVipLevel = mVipView.findViewById(R.id.tv_main_mime_vip_level);
        //VIP服务
        mRelativeVipService = mView.findViewById(R.id.relative_mime_vip_server);
        mRelativeVipServerStatus = mView.findViewById(R.id.view_main_mime_vipserver_status);
        // Both VIP labels share the id tv_main_mime_vip_level, so each lookup is scoped to its own
        // parent view to get the right one.
        mTxtVipStatus = mRelativeVipServerStatus.findViewById(R.id.tv_main_mime_vip_level);

        mRelativeLevel = mView.findViewById(R.id.relative_mime_my_level);
        mRelativeWallet = mView.findViewById(R.id.relative_mime_my_wallet);
        mRelativeAccount = mView.findViewById(R.id.relative_mime_my_coin);
        mRelativeUserInfo = mView.findViewById(R.id.relative_mime_userinfo);
        mRelativeShare = mView.findViewById(R.id.relative_mime_share);
        mRelativeSetting = mView.findViewById(R.id.relative_mime_setting);

        mTxtDynamic = mView.findViewById(R.id.tv_main_mime_dynamci);
        mTxtVideo = mView.findViewById(R.id.tv_main_mime_smallvideo);
        mTxtCollection = mView.findViewById(R.id.tv_main_mime_fav);
        mTxtMyCoin = mView.findViewById(R.id.tv_mime_coin);
        mTxtLevel = mView.findViewById(R.id.tv_main_mime_userinfo_header_level);
        mTxtVip = mView.findViewById(R.id.tv_main_mime_myvip);//vip服务 等级
        mTxtWallt = mView.findViewById(R.id.tv_mime_wallet);


        mRelativeVipService.setOnClickListener(this);
        mRelativeLevel.setOnClickListener(this);
        mRelativeWallet.setOnClickListener(this);
        mRelativeAccount.setOnClickListener(this);
        mRelativeUserInfo.setOnClickListener(this);
        mRelativeShare.setOnClickListener(this);
        mRelativeSetting.setOnClickListener(this);
        mTxtDynamic.setOnClickListener(this);
        mTxtVideo.setOnClickListener(this);
        mTxtCollection.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Every H5 case passes needLogin true, so without user info each of them opens login; the
        // level row starts MyLevelActivity with no login check.
        switch (view.getId()){
            case R.id.relative_mime_my_level: //等级
                Intent levelIntent = new Intent(getActivity(), MyLevelActivity.class);
                startActivity(levelIntent);
                break;
            //我的朋友圈H5
            case R.id.tv_main_mime_dynamci:
                intentToWeb(Global.H5Map.get("my_tiezi"),true);
                break;
            //我的小视频H5
            case R.id.tv_main_mime_smallvideo:
                intentToWeb(Global.H5Map.get("my_media"),true);
                break;
            //我的收藏
            case R.id.tv_main_mime_fav:
                intentToWeb(Global.H5Map.get("my_favs"),true);
                break;
            //我的钱包
            case R.id.relative_mime_my_wallet:
                intentToWeb(Global.H5Map.get("my_wallet"),true);
                break;
            //我的账户
            case R.id.relative_mime_my_coin:
                intentToWeb(Global.H5Map.get("my_account"),true);
                break;
            //个人信息
            case R.id.relative_mime_userinfo:
                intentToWeb(Global.H5Map.get("setmemberinfo"),true);
                break;
            //分享
            case R.id.relative_mime_share:
                intentToWeb(Global.H5Map.get("share"),true);
                break;
            //设置
            case R.id.relative_mime_setting:
                intentToWeb(Global.H5Map.get("setting"),true);
                break;
            //VIP服务
            case R.id.relative_mime_vip_server:
                intentToWeb(Global.H5Map.get("vip_service"),true);
                break;
        }
    }

    // 跳转
    public void intentToWeb(String url, boolean needLogin){
        //判空
        if (needLogin) {
            // The login check runs before the url check, so a logged-out tap opens LoginActivity
            // even when the link is missing.
            if (Global.USERINFOMAP == null)
            {
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                getActivity().startActivity(intent);
                return;
            }
        }
        // A missing link or "#" does nothing.
        if (TextUtils.isEmpty(url) || url.equals("#"))
            return;

        // Links with this prefix go to TypevauleGotoDictionary.gotoViewChoose, and any other link
        // opens WebActivity under the "url" extra.
        if (url.startsWith("http://dalnoren-app/open_tabview"))
        {
            TypevauleGotoDictionary dictionary = new TypevauleGotoDictionary(getActivity());
            dictionary.gotoViewChoose(url);
        }
        else
        {
            Intent i = new Intent(getActivity(), WebActivity.class);
            i.putExtra("url", url);
            startActivity(i);
        }
    }

    // 获取个人信息
    private void getUserInfo(){
        HashMap<String,String> params = new HashMap<>();
        MyBasePresenter.getInstance(getActivity()).progressShow(false,"").addRequestParams(params).getUserInfo(new BaseListener() {
            @Override
            public void onSuccess(BaseDataBean dataBean) {
                Map userInfoMap = (Map)dataBean.response;
                // Replaces the shared map read by MessageFragment.setVipRemind and the login
                // checks. On failure or error the old map and the current views stay. The views are
                // filled only while the fragment is still in its activity.
                Global.USERINFOMAP = userInfoMap;
                if (isAdded()) {
                    setUserData();
                }
            }

            @Override
            public void onError(String error) {

            }

            @Override
            public void onFailure(BaseDataBean dataBean) {

            }
        });
    }

    /**
     * Reads every field from Global.USERINFOMAP and casts values to String, so it must run only
     * after getUserInfo has stored a map.
     */
    private void setUserData() {
        //头像
        String avatar = (String) Global.USERINFOMAP.get("avatar");
        // The avatar reloads only when none was loaded yet or the URL differs from the last one,
        // and Glide shows the grey default avatar while loading and on error.
        if (TextUtils.isEmpty(mCurrAvatar) || !avatar.equals(mCurrAvatar)){
            mCurrAvatar = avatar;
            GlideApp.with(getActivity()).load(mCurrAvatar).placeholder(R.mipmap.pic_default_avatar_grey).transform(new GlideCircleTransform(getActivity())).error(R.mipmap.pic_default_avatar_grey).into(mImageAvatar);
            //刷新融云用户信息
            RongUtils rongUtils = new RongUtils(getActivity());
            rongUtils.refreshUserInfo();
        }
        //vip 等级与状态
        try {
            // ordervip picks the label: 0 shows open_vip, 1 to 3 shows "vip" plus the vip value,
            // and 4 or more prefixes the year string, so ordervip "5" with vip "2" gives year +
            // "vip2". A negative value leaves both labels unchanged, and a missing or non-numeric
            // value throws into the catch, which shows open_vip.
            int order = Integer.parseInt((String) Global.USERINFOMAP.get("ordervip"));
            if (order == 0) {
                mTxtVipLevel.setText(getString(R.string.open_vip));
                mTxtVipStatus.setText(getString(R.string.open_vip));
            } else if (order >= 1 && order <= 3) {
                int vipNum = Integer.parseInt((String) Global.USERINFOMAP.get("vip"));
                mTxtVipLevel.setText("vip" + vipNum);
                mTxtVipStatus.setText("vip" + vipNum);
            } else if (order >= 4) {
                int vipNum = Integer.parseInt((String) Global.USERINFOMAP.get("vip"));
                mTxtVipLevel.setText(getString(R.string.year) + "vip" + vipNum);
                mTxtVipStatus.setText(getString(R.string.year) + "vip" + vipNum);
            }
        }catch (Exception e){
            // 异常情况下显示 开通vip
            e.printStackTrace();
            mTxtVipLevel.setText(getString(R.string.open_vip));
            mTxtVipStatus.setText(getString(R.string.open_vip));
        }
        //nickname
        String nickname = (String) Global.USERINFOMAP.get("nickname");
        // An empty nickname always passes this test, so it resets the text and refreshes RongUtils
        // on every call.
        if (TextUtils.isEmpty(nickname) || !nickname.equals(mCurrNickName)){
            mCurrNickName = nickname;
            mTxtNickname.setText(mCurrNickName);
            //刷新融云用户信息
            RongUtils rongUtils = new RongUtils(getActivity());
            rongUtils.refreshUserInfo();
        }
        //性别 0女，1男
        String isMan = (String) Global.USERINFOMAP.get("gender");
        // Gender "0" shows the female icon and "1" the male icon, and any other value keeps the
        // current icon.
        if ("0".equals(isMan)){
            mImageGender.setImageResource(R.mipmap.pic_female_icon);
        }else if ("1".equals(isMan)){
            mImageGender.setImageResource(R.mipmap.pic_male_icon);
        }
        //用户id
        mTxtUserID.setText(getActivity().getResources().getString(R.string.wang_liao_hao) + (String) Global.USERINFOMAP.get("wlid"));
        Map lvV = (Map) Global.USERINFOMAP.get("lv_label");
        //我的等级
        mTxtLevel.setText("LV." + Global.USERINFOMAP.get("lv"));
        //vip服务 等级
        mTxtVip.setText("" + Global.USERINFOMAP.get("lv") + getString(R.string.grade));
        //我的红包钱包
        mTxtWallt.setText((String) Global.USERINFOMAP.get("coin") + getString(R.string.redpacket));
        //签名
        mTxtMotto.setText((String) Global.USERINFOMAP.get("motto"));
        //钱包账号
        mTxtMyCoin.setText((String) Global.USERINFOMAP.get("dis_coin") + getString(R.string.coin));
    }

    @Override
    public void initData() {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

}
