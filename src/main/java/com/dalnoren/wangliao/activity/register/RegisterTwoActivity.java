/*
 * Runs the second registration step, which holds two form pages as fragments in one frame and
 * sends the result to the server. The phone number, auth code and password come from the launching
 * intent. Page one gives the profile fields and page two gives the optional ones, and picked
 * images are uploaded so their returned file URLs can be sent. Submitting page two calls
 * register(), then setUserInfo() if any page-two value is non-empty. After success, every activity
 * in Global.CONTEXTLIST is finished. currFragPosition is both the visible page and an index into
 * fragments, so it must be set before each page transition.
 */
package com.dalnoren.wangliao.activity.register;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.dalnoren.wangliao.R;
import com.dalnoren.wangliao.data.BaseDataBean;
import com.dalnoren.wangliao.data.Global;
import com.dalnoren.wangliao.fragment.register.RegisterInfo1Frag;
import com.dalnoren.wangliao.fragment.register.RegisterInfo2Frag;
import com.dalnoren.wangliao.retrofit.utils.BaseListener;
import com.dalnoren.wangliao.retrofit.utils.MyBasePresenter;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RegisterTwoActivity extends AppCompatActivity implements View.OnClickListener{

    /*
    * 填写基本信息,以第一个fragment作为默认要显示的fragment
    * */
    private FrameLayout mFrameLayout;
    /**
     * Static, so it is shared by all instances, and initView reassigns it on every onCreate.
     */
    private static FragmentManager mFragManager;
    private RegisterInfo1Frag mInfo1Frag;
    private RegisterInfo2Frag mInfo2Frag;
    /**
     * These start as "", but the listeners overwrite them with map.get results, which are null for
     * absent keys. mAvatarId and mCoverId are filled only by uploadAvatar responses.
     */
    private String mPhone="",mPassWord="",mVeriCode="",
            mAvatarId="",mNickName="",mGender="",mBirthday="",mCity="",mHomeTown="",mJob="",mEmotion="",
            mCoverId="",mMotto="",mFriendCondition="",mLoveDeclaration="",labels="",mRecommendId="";    //qq第三方登录所传
    /**
     * register() adds logintype and qqkey only when these are non-empty.
     */
    private String type="",openid="";

    /*标志当前的页面，0为注册所填写的第一个页面，1为第二个页面，初始值为0*/
    private int currFragPosition=0;

    /**
     * Holds the latest picker result and is replaced on every pick.
     */
    private ArrayList<LocalMedia> selectList=new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here lets a successful registration finish this whole chain of screens;
        // onDestroy removes the entry again.
        Global.CONTEXTLIST.add(this);
        setContentView(R.layout.activity_register2);
        // getStringExtra returns null for a missing extra, which replaces the "" default.
        mPhone=getIntent().getStringExtra("phone");
        mVeriCode=getIntent().getStringExtra("authcode");
        mPassWord=getIntent().getStringExtra("paw");
        initView();
    }

    private void initView(){
        mFrameLayout=(FrameLayout)findViewById(R.id.frame_register);
        mFragManager=getSupportFragmentManager();
        mInfo1Frag=new RegisterInfo1Frag();
        mInfo2Frag=new RegisterInfo2Frag();
        // The array order must match currFragPosition: index 0 is page one and index 1 is page
        // two.
        fragments = new Fragment[]{mInfo1Frag, mInfo2Frag};
        mInfo1Frag.setOnNextClickListener(new RegisterInfo1Frag.OnNextClickListener() {
            @Override
            public void onNextClick(HashMap<String, String> map) {
                // This is set before showFrag because hideFragments hides
                // fragments[0..currFragPosition-1], so the value 1 hides page one.
                currFragPosition=1;
                showFrag(mInfo2Frag);
                mNickName = map.get("nickname");
                mGender = map.get("gender");
                mBirthday=map.get("birthday");
                mCity=map.get("address");
                mHomeTown=map.get("home");
                mJob=map.get("job");
                mEmotion=map.get("emotion");

            }
        });

        mInfo1Frag.setOnBackClickListener(new RegisterInfo1Frag.OnBackClickListener() {
            @Override
            public void onBack() {
                finish();
            }
        });

        mInfo2Frag.setOnBackClickListener(new RegisterInfo2Frag.OnBackClickListener() {
            @Override
            public void onBack() {
                // This is reset to 0 before hideFrag, which then shows fragments[0] after removing
                // page two.
                currFragPosition=0;
                hideFrag(mInfo2Frag);
                // Page two is removed rather than hidden, so the next forward step adds it again
                // through showFrag.
                mInfo2Frag.resetData();
            }
        });

        mInfo2Frag.setOnNextClickListener(new RegisterInfo2Frag.OnNextClickListener() {
            @Override
            public void onNextClick(HashMap<String, String> map) {
                mMotto = map.get("sign");
                mFriendCondition = map.get("friendCondition");
                mLoveDeclaration = map.get("love");
                labels = map.get("labels");
                mRecommendId = map.get("recommend");
                // The page-two fields must be assigned before this call because register() and
                // setUserInfo() read them.
                register();
            }
        });
        // Only page one is added at start; page two is added later by showFrag.
        FragmentTransaction transaction = mFragManager.beginTransaction();
        transaction.add(R.id.frame_register, mInfo1Frag);
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Picker results count only with RESULT_OK. Code 1004 uploads a cover (type 1) and 111
        // uploads an avatar (type 0).
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1004:     //第二个页面选择封面
                    selectList = (ArrayList<LocalMedia>) PictureSelector.obtainMultipleResult(data);
                    Log.e("选择图片", "onActivityResult:" + selectList.size());
                    if ((selectList != null) && selectList.size() != 0) {
                        LocalMedia media = selectList.get(0);
                        String url = "";
                        // Prefers the compressed file, then the cropped one, then the original
                        // path.
                        if (media.isCompressed()) {
                            url = media.getCompressPath();
                        } else if (media.isCut()) {
                            url = media.getCutPath();
                        } else {
                            url = media.getPath();
                        }
                        Log.e("头像url", url);
                        uploadAvatar(url, 1);
                    } else {
                        Global.showToast("选择头像失败", this);
                    }
                    break;
                case 111:        //第一个页面选择头像
                    selectList = (ArrayList<LocalMedia>) PictureSelector.obtainMultipleResult(data);
                    Log.e("选择图片", "onActivityResult:" + selectList.size());
                    if ((selectList != null) && selectList.size() != 0) {
                        LocalMedia media = selectList.get(0);
                        String url = "";
                        if (media.isCompressed()) {
                            url = media.getCompressPath();
                        } else if (media.isCut()) {
                            url = media.getCutPath();
                        } else {
                            url = media.getPath();
                        }
                        Log.e("头像url", url);
                        uploadAvatar(url, 0);
                    } else {
                        Global.showToast("选择头像失败", this);
                    }
                    break;
            }
        }
        // The label and address results are read for any result code when data is present.
        // SetLabelsActivity replies with 124, not RESULT_OK, so a RESULT_OK check would drop its
        // labels.
        if (null == data) {
            return;
        }
        switch (requestCode) {
            case 1003://选择的标签
                ArrayList<String> labelList = data.getStringArrayListExtra("labels");
                mInfo2Frag.setLabels(labelList);
                break;
            case 1001:
                String estalishAddress = data.getStringExtra("address");
                // The second argument picks the target on page one: 0 for the "address" result
                // (code 1001) and 1 for the "home" result (code 1002).
                mInfo1Frag.setAddress(estalishAddress, 0);
                break;
            case 1002:
                String fromAddress = data.getStringExtra("home");
                mInfo1Frag.setAddress(fromAddress, 1);
                break;
        }
    }

    /**
     * Hides the earlier pages and adds frag in one transaction. hideFrag removes it again, so each
     * forward step adds it afresh.
     */
    public void showFrag(Fragment frag) {
        FragmentTransaction trans = mFragManager.beginTransaction();
        hideFragments(trans);
        trans.add(R.id.frame_register, frag);
        trans.commitAllowingStateLoss();
    }

    private Fragment[] fragments;

    /**
     * Hides every page below currFragPosition. At position 0 it hides nothing, and at 1 it hides
     * only page one.
     */
    private void hideFragments(FragmentTransaction ft) {
        for (int i = 0; i < currFragPosition; i++) {
            ft.hide(fragments[i]);
        }
    }

    // 隐藏Fragments
    public void hideFrag(Fragment frag) {
        // Removes frag and shows fragments[currFragPosition], so callers must lower the position
        // first.
        FragmentTransaction trans = mFragManager.beginTransaction();
        trans.remove(frag);
        trans.show(fragments[currFragPosition]);
        trans.commitAllowingStateLoss();
    }

    /*
    *  上传头像
    *  url:图片路径
    *  avatarType:0上传头像，1上传封面
    * */
    public void uploadAvatar(final String url, final int avatarType) {
        File file = new File(url);
        MyBasePresenter.getInstance(this).
                progressShow(true, "上传中...").uploadSingleFile(file, new BaseListener() {
            @Override
            public void onSuccess(BaseDataBean response) {
                // The server's "fileurl" is kept as the id to send, while the fragment previews
                // the local url.
                Map<String, String> map = (Map<String, String>) response.response;
                // Type 0 updates the avatar id and page one. Any other value updates the cover id
                // and page two.
                if (avatarType == 0) {
                    mAvatarId = map.get("fileurl");
                    mInfo1Frag.setAvatar(url);
                } else {
                    mCoverId = map.get("fileurl");
                    mInfo2Frag.setCover(url);
                }
            }

            @Override
            public void onFailure(BaseDataBean response) {

            }

            @Override
            public void onError(String err) {

            }
        });
    }

    /*
    * 注册
    * */
    public void register() {
        HashMap<String, String> map = new HashMap<>();
        map.put("phone", mPhone);
        map.put("password", mPassWord);
        // Zero coordinates are left out. For example, lat 0.0 with lng 120.5 sends only lng.
        if (Global.mCurrLat != 0) {
            map.put("lat", Global.mCurrLat + "");
        }
        if (Global.mCurrLng != 0) {
            map.put("lng", Global.mCurrLng + "");
        }
        map.put("avatar", mAvatarId);
        map.put("nickname", mNickName);
        map.put("gender", mGender);
        map.put("birthday", mBirthday);
        map.put("city", mCity);
        map.put("hometown", mHomeTown);
        map.put("work", mJob);
        map.put("emotion", mEmotion);
        if(!TextUtils.isEmpty(type))map.put("logintype", type);
        if(!TextUtils.isEmpty(openid))    map.put("qqkey", openid);
        // mVeriCode appears only in this log line; it is not put into the request map.
        Log.e("注册信息", " mPhone" + mPhone + "      code: " + mVeriCode + "      lat: " + Global.mCurrLat + "       lng: " + Global.mCurrLng + "      a vatar: " + mAvatarId + "       name: " + mNickName + "     gender: " + mGender + "       birthday: " + mBirthday + "       citty: " + mCity + "       home: " + mHomeTown + "      job: " + mJob + "      emotion: " + mEmotion);
        MyBasePresenter.getInstance(this).progressShow(true, "注册中...").addRequestParams(map)
                .register(new BaseListener() {
                    @Override
                    public void onSuccess(BaseDataBean response) {
                        // The server response becomes the global user info. Its nickname is saved
                        // with the phone and password as the stored login.
                        Global.USERINFOMAP = (Map) response.response;
                        Global.saveLoginInfo(RegisterTwoActivity.this,mPhone, "" + Global.USERINFOMAP.get("nickname"), mPassWord, "com.dalnoren.wangliaologininfo");
                        // If all six page-two values are empty, registration ends here. Otherwise
                        // setUserInfo() sends them as a second request.
                        if ((TextUtils.isEmpty(mCoverId) && TextUtils.isEmpty(mMotto) && TextUtils.isEmpty(mFriendCondition) && TextUtils.isEmpty(mLoveDeclaration) && TextUtils.isEmpty(labels) && TextUtils.isEmpty(mRecommendId))) {
                            Global.showToast("注册成功", RegisterTwoActivity.this);
                            if (Global.CONTEXTLIST != null) {
                                // Finishes every registered activity, including this one.
                                for (int i = 0; i < Global.CONTEXTLIST.size(); i++) {
                                    ((Activity) Global.CONTEXTLIST.get(i)).finish();
                                }
                            }
                        } else {
                            setUserInfo();
                        }
                    }

                    @Override
                    public void onFailure(BaseDataBean response) {

                    }

                    @Override
                    public void onError(String err) {
                    }
                });
    }

    /**
     * Sends only non-empty second-page values under the keys image, motto, condition, declaration,
     * label and recom.
     */
    public void setUserInfo() {
        HashMap<String, String> map = new HashMap<>();
        if (!TextUtils.isEmpty(mCoverId)) map.put("image", mCoverId);
        if (!TextUtils.isEmpty(mMotto)) map.put("motto", mMotto);
        if (!TextUtils.isEmpty(mFriendCondition)) map.put("condition", mFriendCondition);
        if (!TextUtils.isEmpty(mLoveDeclaration)) map.put("declaration", mLoveDeclaration);
        if (!TextUtils.isEmpty(labels)) map.put("label", labels);
        if (!TextUtils.isEmpty(mRecommendId)) map.put("recom", mRecommendId);
        Log.e("注册信息22", " mCoverId" + mCoverId + "      mMotto: " + mMotto + "      mFriendCondition: " + mFriendCondition + "      mLoveDeclaration: " + mLoveDeclaration + "       labels: " + labels + "   mRecommendId；" + mRecommendId);
        // This request is made only after register() has succeeded, and its success ends the flow
        // the same way.
        MyBasePresenter.getInstance(this).progressShow(true, "注册中...").addRequestParams(map)
                .setUserInfo(new BaseListener() {
                    @Override
                    public void onSuccess(BaseDataBean response) {
                        Global.showToast("注册成功", RegisterTwoActivity.this);
                        if (Global.CONTEXTLIST != null) {
                            for (int i = 0; i < Global.CONTEXTLIST.size(); i++) {
                                ((Activity) Global.CONTEXTLIST.get(i)).finish();
                            }
                        }
                    }

                    @Override
                    public void onFailure(BaseDataBean response) {

                    }

                    @Override
                    public void onError(String err) {

                    }
                });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
       /*按键按下时调用的方法*/
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // While the second page is showing, the back key steps back to the first page and is
            // consumed, the same as the fragment's back listener.
            if (currFragPosition==1){//第二个注册页面
                currFragPosition=0;
                hideFrag(mInfo2Frag);
                mInfo2Frag.resetData();
                return true;
            }
        }
        // On the first page, and for other keys, the default key handling applies.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops this activity from the shared list so a later finish loop does not reach it.
        Global.CONTEXTLIST.remove(this);
    }
}
