/*
 * First registration step: it collects a phone number, an SMS code and a password, asks the server
 * to send the code, and verifies it before moving to the second step. The fetch-code button needs
 * only the phone, and its countdown starts once the request succeeds. The register button checks
 * the three fields in order and stops at the first empty one with a toast. It then checks the
 * password rules and verifies the phone and code with the server. On success it opens
 * RegisterTwoActivity with all three values as extras.
 */
package com.dalnoren.wangliao.activity.register;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalnoren.wangliao.R;
import com.dalnoren.wangliao.activity.BaseToolBarActivity;
import com.dalnoren.wangliao.data.BaseDataBean;
import com.dalnoren.wangliao.data.Global;
import com.dalnoren.wangliao.retrofit.utils.BaseListener;
import com.dalnoren.wangliao.retrofit.utils.MyBasePresenter;
import com.dalnoren.wangliao.utils.ViewCommonInterface;
import com.dalnoren.wangliao.view.OptionOfToolBar;
import com.dalnoren.wangliao.view.TimingView;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegisterOneActivity extends BaseToolBarActivity implements View.OnClickListener,ViewCommonInterface {

    private EditText mEditPhone;
    private EditText mEditAuthCode;
    private TimingView mTxtFetchAuthCode;
    private TextView mTxtRegister;
    private EditText mEditPwd;
    /**
     * These hold trimmed input captured at click time, and the network callbacks read them later,
     * so they reflect the values from the most recent click.
     */
    private String mPhone = "";
    private String mAuthCode = "";
    private String mPwd = "";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_register_one;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Global.CONTEXTLIST.add(this);
        //黑字
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        initView();
    }

    @Override
    public void toolbarOption(OptionOfToolBar topBarOption) {
        topBarOption.title = getString(R.string.register);
        topBarOption.titleStyle = R.style.ToolbarTitle2;
        topBarOption.leftIconIds = R.mipmap.pic_arrow_left_grey;
        super.toolbarOption(topBarOption);
        setToolbarBg(R.color.white);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initView() {
        mEditPhone = (EditText) findViewById(R.id.edit_register_phone);
        mEditAuthCode = (EditText) findViewById(R.id.edit_register_authcode);
        mEditPwd = (EditText) findViewById(R.id.edit_register_pwd);
        mTxtFetchAuthCode = (TimingView) findViewById(R.id.tv_register_fetch_authcode);
        mTxtRegister = (TextView) findViewById(R.id.tv_register_register);

        //获取验证码
        mTxtFetchAuthCode.setOnClickListener(this);
        //下一步
        mTxtRegister.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_register_fetch_authcode:
                // Only the phone is read and checked here; the code and password fields are not
                // looked at until register is tapped.
                mPhone = mEditPhone.getText().toString().trim();
                if (TextUtils.isEmpty(mPhone)) {
                    Global.showToast(getResources().getString(R.string.input_phone_hit), this);
                    return;
                }
                getVeriCode();
                break;
            case R.id.tv_register_register:
                // The fields are checked in the order phone, code, password, and each check
                // returns on the first empty value, so only one toast shows per tap.
                mPhone = mEditPhone.getText().toString().trim();
                if (TextUtils.isEmpty(mPhone)) {
                    Global.showToast(getResources().getString(R.string.input_phone_hit), this);
                    return;
                }
                mAuthCode = mEditAuthCode.getText().toString().trim();
                if (TextUtils.isEmpty(mAuthCode)) {
                    Global.showToast(getResources().getString(R.string.input_authcode_hit), this);
                    return;
                }
                mPwd = mEditPwd.getText().toString().trim();
                if (TextUtils.isEmpty(mPwd)) {
                    Global.showToast(getResources().getString(R.string.input_pwd_hit), this);
                    return;
                }
                // The validator shows its own toast, so returning here needs no further message.
                if(!checkoutIfCanUserd(mPwd)) return;
                verificationCode();
                break;
            default:
                break;
        }
    }

    /**
     * 验证密码是8-16位， 必须包含数字和字母
     */
    public boolean checkoutIfCanUserd(String pwd) {
        // Length is counted in chars, so "abc12345" (8) passes and "abc1234" (7) fails.
        if (pwd.length() < 8 || pwd.length() > 16) {
            Global.showToast("密码必须是8-16位", this);
            return false;
        }
        // 检验密码中是否有数字
        boolean checkOutNum = false;
        // Tests each ASCII digit 0 to 9 with contains and stops at the first one found.
        for (int i = 0; i < 10; i++) {
            String s = "" + i;
            if (pwd.contains(s)) {
                checkOutNum = true;
                break;
            }
        }
        if (!checkOutNum) {
            Global.showToast("密码必须包含数字和字母", this);
            return false;
        }

        //检验密码中是否有字母
        Pattern pt = Pattern.compile(".*[a-zA-Z]+.*");
        Matcher mc = pt.matcher(pwd);
        if (!mc.matches()) {
            Global.showToast("密码必须包含数字和字母", this);
        }

        // Runs the match again with the same input, so it returns true only when the length, digit
        // and letter checks all pass.
        return mc.matches();
    }

    /**
     * 获得验证码
     */
    public void getVeriCode() {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("phone", mPhone);
        hashMap.put("check_phone_unique","register");
        MyBasePresenter.getInstance(this).progressShow(true, getString(R.string.waiting)).addRequestParams(hashMap)
                .getVeriCode(new BaseListener() {
            @Override
            public void onSuccess(BaseDataBean data) {
                // The countdown starts only on success, so after a failed request the button can
                // be tapped again.
                mTxtFetchAuthCode.startTiming();
            }

            @Override
            public void onError(String errMsg) {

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
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("phone", mPhone);
        hashMap.put("code", mAuthCode);
        MyBasePresenter.getInstance(this).progressShow(true, getString(R.string.waiting)).addRequestParams(hashMap)
                .verificationCode(new BaseListener() {
            @Override
            public void onSuccess(BaseDataBean data) {
                //跳转到 第二页注册页
                Intent intent = new Intent(RegisterOneActivity.this, RegisterTwoActivity.class);
                intent.putExtra("phone", mPhone);
                intent.putExtra("authcode", mAuthCode);
                // The password travels under the key "paw", which step two must read with the same
                // spelling.
                intent.putExtra("paw",mPwd);
                startActivity(intent);
            }

            @Override
            public void onError(String errMsg) {

            }

            @Override
            public void onFailure(BaseDataBean data) {
            }
        });
    }
}
