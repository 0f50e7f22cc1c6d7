/*
 * Runs a two-step password reset: step one collects a phone number and verification code, step two
 * collects the new password, and each step is a fragment swapped into one container. Fragment
 * callbacks set currFragPosition before calling showFrag or hideFrag, and both of those read it to
 * decide what to hide or show. When step two submits, changePassWord posts the phone and password
 * through the presenter and closes the activity on success. The back key on step two returns to
 * step one instead of leaving the screen.
 */
package com.dalnoren.wangliao.activity.fogetpawd;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toolbar;

import com.dalnoren.wangliao.R;
import com.dalnoren.wangliao.activity.BaseToolBarActivity;
import com.dalnoren.wangliao.data.BaseDataBean;
import com.dalnoren.wangliao.data.Global;
import com.dalnoren.wangliao.fragment.forgetpwd.ForgetPwd1Frag;
import com.dalnoren.wangliao.fragment.forgetpwd.ForgetPwd2Frag;
import com.dalnoren.wangliao.retrofit.utils.BaseListener;
import com.dalnoren.wangliao.retrofit.utils.MyBasePresenter;
import com.dalnoren.wangliao.view.OptionOfToolBar;

import java.util.HashMap;

public class ForgetPwdActivity extends BaseToolBarActivity implements View.OnClickListener {

    private static FragmentManager mFragManager;
    private Toolbar toolbar;
    private ForgetPwd1Frag mInfo1Frag;
    private ForgetPwd2Frag mInfo2Frag;
    private FrameLayout mFrameLayout;
    // 记录当前要显示的fragment.
    private int currFragPosition = 0;
    /**
     * Indexed by currFragPosition, so the order here (step one, then step two) is what
     * hideFragments and hideFrag rely on.
     */
    private Fragment[] fragments;

    /**
     * Both start empty and are filled by the fragment callbacks; changePassWord reads mPhone and
     * mPassWord when step two submits.
     */
    private String mPhone = "";
    private String mPassWord = "";
    private String mVeriCode = "";


    @Override
    protected int getLayoutId() {
        return R.layout.activity_forget_pwd;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 让状态栏图标及文字变黑
        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        initView();
    }

    @Override
    public void toolbarOption(OptionOfToolBar option) {
        option.title = getString(R.string.find_pwd);
        option.titleStyle = R.style.ToolbarTitle2;
        option.leftIconIds = R.mipmap.pic_arrow_left_grey;
        super.toolbarOption(option);
        setToolbarBg(R.color.white);
    }

    private void initView() {
        mFrameLayout = (FrameLayout) findViewById(R.id.frame_forget_pwd);

        mFragManager = getSupportFragmentManager();
        mInfo1Frag = new ForgetPwd1Frag();
        mInfo2Frag = new ForgetPwd2Frag();

        fragments = new Fragment[]{mInfo1Frag, mInfo2Frag};

        mInfo1Frag.setOnNextClickListener(new ForgetPwd1Frag.OnNextClickListener() {
            @Override
            public void onNextClick(String phone, String verificationCode) {
                // The position must become 1 before showFrag runs, because hideFragments hides
                // every fragment below this index; left at 0, the loop would hide nothing and step
                // one would stay visible under step two.
                currFragPosition = 1;
                showFrag(mInfo2Frag);
                mPhone = phone;
                mVeriCode = verificationCode;
            }
        });

        mInfo2Frag.setOnBackClickListener(new ForgetPwd2Frag.OnBackClickListener() {
            @Override
            public void onBack() {
                // The position is reset first so that hideFrag shows fragments[0] after removing
                // step two; resetData clears the step-two inputs for the next visit.
                currFragPosition = 0;
                hideFrag(mInfo2Frag);
                mInfo2Frag.resetData();
            }
        });

        mInfo2Frag.setOnNextClickListener(new ForgetPwd2Frag.OnNextClickListener() {
            @Override
            public void onNextClick(String pwd) {
                mPassWord = pwd;
                changePassWord();
            }
        });

        // Only step one is added at start; showFrag adds step two on demand and hideFrag removes
        // it on back, so it is not attached twice.
        FragmentTransaction transaction = mFragManager.beginTransaction();
        transaction.add(R.id.frame_forget_pwd, mInfo1Frag);
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            default:
                break;
        }
    }


    public void changePassWord() {

        HashMap<String, String> params = new HashMap<>();
        params.put("phone", mPhone);
        params.put("password", mPassWord);
        params.put("repassword", mPassWord);
        // Location is sent only when both coordinates are non-zero; for example, lat 31.2 with lng
        // 0 adds neither key.
        if (Global.mCurrLat != 0 && Global.mCurrLng != 0) {
            params.put("lat", Global.mCurrLat + "");
            params.put("lng", Global.mCurrLng + "");
        }

        // The presenter shows a waiting indicator, attaches the parameters and sends the change
        // request; on success the activity finishes, which returns the user to the screen that
        // opened it.
        MyBasePresenter.getInstance(this).progressShow(true, getString(R.string.waiting)).addRequestParams(params)
                .changePassWord(new BaseListener() {
                    @Override
                    public void onSuccess(BaseDataBean result) {
                        finish();
                    }

                    @Override
                    public void onError(String msg) {

                    }

                    @Override
                    public void onFailure(BaseDataBean result) {

                    }
                });
    }

    /**
     * 显示fragment
     */
    public void showFrag(Fragment showFragment) {
        FragmentTransaction transaction = mFragManager.beginTransaction();
        hideFragments(transaction);
        transaction.add(R.id.frame_forget_pwd, showFragment);
        transaction.commitAllowingStateLoss();
    }

    /**
     * 隐藏其他的fragment
     */
    private void hideFragments(FragmentTransaction transaction) {
        // With currFragPosition 1 this hides fragments[0] only; at 0 it hides nothing.
        for (int i = 0; i < currFragPosition; i++)
            transaction.hide(fragments[i]);
    }

    /**
     * 隐藏需要隐藏掉的fragment
     */
    public void hideFrag(Fragment hideFragment) {
        FragmentTransaction transaction = mFragManager.beginTransaction();
        // Removing, rather than hiding, detaches step two so that the next showFrag call can add
        // it again.
        transaction.remove(hideFragment);
        transaction.show(fragments[currFragPosition]);
        transaction.commitAllowingStateLoss();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // While on the password step, the back key returns to the phone step and is consumed.
        // Otherwise default handling applies.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if(currFragPosition==1){
                currFragPosition = 0;
                hideFrag(mInfo2Frag);
                mInfo2Frag.resetData();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);

    }
}
