/*
 * First step of a password reset. It collects a phone number and a verification code, and hands
 * them on only once the server confirms the pair. The fetch button checks that the phone field is
 * non-empty and requests a code. The next button checks both fields and then asks the server to
 * verify them. Only a successful verification passes the phone and code to the OnNextClickListener
 * the host registered. With no listener registered, that hand-off is skipped.
 */
package com.dalnoren.wangliao.fragment.forgetpwd;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dalnoren.wangliao.R;
import com.dalnoren.wangliao.data.BaseDataBean;
import com.dalnoren.wangliao.data.Global;
import com.dalnoren.wangliao.retrofit.utils.BaseListener;
import com.dalnoren.wangliao.retrofit.utils.MyBasePresenter;
import com.dalnoren.wangliao.view.TimingView;

import java.util.HashMap;

public class ForgetPwd1Frag extends Fragment implements View.OnClickListener {

    private Context mContext;

    private TextView mTxtNext;
    private EditText mEditPhone, mEditCode;
    private TimingView timingView;

    private View mView;

    /**
     * Both fields hold the last trimmed input read by onClick. The request callbacks read them
     * when the server answers, not when the request was sent.
     */
    private String mPhone = "";
    private String mAuthCode = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        mView = LayoutInflater.from(mContext).inflate(R.layout.fragment_forget_pwd_one, null);

        mTxtNext = mView.findViewById(R.id.tv_forget_pwd_next);

        mEditPhone = mView.findViewById(R.id.edit_forget_pwd_phone);
        mEditCode = mView.findViewById(R.id.edit_forget_pwd_authcode);
        timingView = mView.findViewById(R.id.tv_forget_pwd_fetch_authcode);

        //设置监听
        mTxtNext.setOnClickListener(this);
        timingView.setOnClickListener(this);

        return mView;
    }

    @Override
    public void onClick(View v) {
        // Each branch reads and trims the phone first and stops with a toast when it is empty, so
        // neither request is sent without a phone number.
        int id = v.getId();
        switch (id) {
            case R.id.tv_forget_pwd_next:
                mPhone = mEditPhone.getText().toString().trim();
                if (TextUtils.isEmpty(mPhone)) {
                    Global.showToast(mContext.getResources().getString(R.string.input_phone_hit), mContext);
                    return;
                }

                // The code is checked only on the next path; fetching a code needs the phone
                // alone.
                mAuthCode = mEditCode.getText().toString().trim();
                if (TextUtils.isEmpty(mAuthCode)) {
                    Global.showToast(mContext.getResources().getString(R.string.input_authcode_hit), mContext);
                    return;
                }

                verificationCode();

                break;
            case R.id.tv_forget_pwd_fetch_authcode:

                mPhone = mEditPhone.getText().toString().trim();
                if (TextUtils.isEmpty(mPhone)) {
                    Global.showToast(mContext.getResources().getString(R.string.input_phone_hit), mContext);
                    return;
                }
                getVeriCode();
                break;
        }
    }


    /**
     * 获取验证码
     */
    public void getVeriCode() {
        // Request parameters are built fresh on each call, so no value from an earlier request
        // carries over.
        HashMap<String, String> map = new HashMap<>();
        map.put("phone", mPhone);
        map.put("check_phone_unique", "forget_pwd");

        // The presenter calls are chained in order: show a waiting dialog with the localized
        // waiting text, attach the parameters, then send the code request with the listener below.
        MyBasePresenter.getInstance(mContext).progressShow(true, getString(R.string.waiting)).addRequestParams(map).getVeriCode(new BaseListener() {
            @Override
            public void onSuccess(BaseDataBean data) {
                // The timing view starts its timing only after the server accepts the request, so
                // a failed request leaves it untouched.
                timingView.startTiming();
            }

            @Override
            public void onError(String error_msg) {

            }

            @Override
            public void onFailure(BaseDataBean data) {

            }
        });
    }

    /**
     * 验证验证码
     */
    public void verificationCode() {
        HashMap<String, String> map = new HashMap<>();
        map.put("phone", mPhone);
        map.put("code", mAuthCode);

        MyBasePresenter.getInstance(mContext).progressShow(true, getString(R.string.waiting)).addRequestParams(map).verificationCode(new BaseListener() {
            @Override
            public void onSuccess(BaseDataBean data) {
                // Only a successful verification moves the flow forward, passing on the phone and
                // code held in the fields at this moment.
                onNextClick(mPhone, mAuthCode);
            }

            @Override
            public void onError(String error_msg) {

            }

            @Override
            public void onFailure(BaseDataBean data) {

            }
        });
    }


    private OnNextClickListener onNextClickListener;

    public interface OnNextClickListener {
        void onNextClick(String phone, String code);
    }

    public void setOnNextClickListener(OnNextClickListener onNextClickListener) {
        this.onNextClickListener = onNextClickListener;
    }

    /**
     * Without a registered listener the hand-off is silently skipped, so the host has to call
     * setOnNextClickListener before a successful verification can have any effect.
     */
    private void onNextClick(String phone, String code) {
        if (onNextClickListener != null) {
            onNextClickListener.onNextClick(phone, code);
        }
    }

    private OnBackClickListener onBackClickListener;

    public interface OnBackClickListener {
        void onBack();
    }

    public void setOnBackClickListener(OnBackClickListener onBackClickListener) {
        this.onBackClickListener = onBackClickListener;
    }

    private void onBackClick() {
        if (onBackClickListener != null) {
            onBackClickListener.onBack();
        }
    }

}
