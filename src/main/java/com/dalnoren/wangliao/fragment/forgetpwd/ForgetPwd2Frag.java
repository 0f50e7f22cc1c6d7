/*
 * Second step of a password reset: reads a new password twice and, once both are non-empty and
 * identical after trimming, hands the password to the OnNextClickListener the host registered.
 * Validation runs in a fixed order (new password, confirmation, then equality), and each failure
 * shows its own toast and stops. No request is made here; the host decides what to do with the
 * password, and can clear both fields through resetData.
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
import com.dalnoren.wangliao.data.Global;

public class ForgetPwd2Frag extends Fragment implements View.OnClickListener {

    private Context mContext;

    private TextView mTxtConfirm;
    private EditText mEditPwd, mEditConfirmPwd;

    private View mView;

    /**
     * These hold the last trimmed values from the confirm click and start as empty strings, not
     * null.
     */
    private String mPassword = "";
    private String mConfirmPwd = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        mView = LayoutInflater.from(mContext).inflate(R.layout.fragment_forget_pwd_two, null);

        mTxtConfirm = mView.findViewById(R.id.tv_forget_pwd_confirm);

        mEditPwd = mView.findViewById(R.id.edit_forget_pwd_pwd);
        mEditConfirmPwd = mView.findViewById(R.id.edit_forget_pwd_confirm_pwd);

        //设置监听
        mTxtConfirm.setOnClickListener(this);

        return mView;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.tv_forget_pwd_confirm:
                mPassword = mEditPwd.getText().toString().trim();
                if (TextUtils.isEmpty(mPassword)) {
                    Global.showToast(mContext.getResources().getString(R.string.input_new_pwd_hit), mContext);
                    return;
                }
                mConfirmPwd = mEditConfirmPwd.getText().toString().trim();
                if (TextUtils.isEmpty(mConfirmPwd)) {
                    Global.showToast(mContext.getResources().getString(R.string.confirm_new_pwd_hit), mContext);
                    return;
                }

                // The comparison is exact and case-sensitive after trimming, so " abc" and "abc "
                // match while "abc" and "ABC" do not.
                if (!mPassword.equals(mConfirmPwd)) {
                    Global.showToast(mContext.getResources().getString(R.string.pwd_not_equals), mContext);
                    return;
                }

                // Only input that passed all three checks reaches the listener.
                onNextClick(mPassword);
                break;
        }
    }

    /**
     * Clears only the edit fields; mPassword and mConfirmPwd keep their old values until the next
     * confirm click overwrites them. It relies on onCreateView having run, since the views are
     * assigned there.
     */
    public void resetData() {
        mEditPwd.setText("");
        mEditConfirmPwd.setText("");
    }

    private OnNextClickListener onNextClickListener;

    public interface OnNextClickListener {
        void onNextClick(String pwd);
    }

    public void setOnNextClickListener(OnNextClickListener onNextClickListener) {
        this.onNextClickListener = onNextClickListener;
    }

    private void onNextClick(String pwd) {
        if (onNextClickListener != null) {
            onNextClickListener.onNextClick(pwd);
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
