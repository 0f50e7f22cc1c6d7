/*
 * Login screen: it reads a phone number and password, validates them, and sends them through
 * MyBasePresenter's login request. A reply with code 200 stores the returned user info in
 * Global.USERINFOMAP, serializes the credentials, runs RongUtils init and closes the screen. The
 * register and forgot-password links only start their activities. The screen adds itself to
 * Global.CONTEXTLIST in addition to the base class's list.
 */
package com.dalnoren.wangliao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnoren.wangliao.R;
import com.dalnoren.wangliao.activity.fogetpawd.ForgetPwdActivity;
import com.dalnoren.wangliao.activity.register.RegisterOneActivity;
import com.dalnoren.wangliao.data.BaseDataBean;
import com.dalnoren.wangliao.data.Global;
import com.dalnoren.wangliao.retrofit.utils.BaseListener;
import com.dalnoren.wangliao.retrofit.utils.MyBasePresenter;
import com.dalnoren.wangliao.utils.RongUtils;
import com.dalnoren.wangliao.utils.ViewCommonInterface;
import com.dalnoren.wangliao.view.OptionOfToolBar;

import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends BaseToolBarActivity implements View.OnClickListener, ViewCommonInterface{

    private ImageView mImageAvatar;
    private EditText mEditPhone,mEditPwd;
    private TextView mTxtAccountRegister,mTxtForgetPwd,mTxtLogin;
    /**
     * These are set from the inputs in onClick just before login runs, and login and its success
     * callback read these fields rather than the views.
     */
    private String mPhone = "",mPassWord = "";
    /**
     * They are not assigned anywhere in this class, so login sends them with their initial values.
     */
    private String mLat = "",mLng = "";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Global.CONTEXTLIST.add(this);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        initView();
    }

    /**
     * The base class calls this once on the first resume, and it fills the option before super
     * applies it.
     */
    @Override
    public void toolbarOption(OptionOfToolBar bar) {
        bar.title = getString(R.string.login);
        // A real style resource id is above 1, so the base class applies it instead of the default
        // title style.
        bar.titleStyle = R.style.ToolbarTitle2;
        bar.leftIconIds = R.mipmap.pic_arrow_left_grey;
        super.toolbarOption(bar);
        setToolbarBg(R.color.white);
    }

    @Override
    public void initView() {
        mImageAvatar = (ImageView) findViewById(R.id.image_login_avatar);
        mEditPhone = (EditText) findViewById(R.id.edit_login_phone);
        mEditPwd = (EditText) findViewById(R.id.edit_login_pwd);
        mTxtAccountRegister = (TextView) findViewById(R.id.tv_login_account_register);
        mTxtForgetPwd = (TextView) findViewById(R.id.tv_login_forget_pwd);
        mTxtLogin = (TextView) findViewById(R.id.tv_login_login);

        mTxtAccountRegister.setOnClickListener(this);
        mTxtForgetPwd.setOnClickListener(this);
        mTxtLogin.setOnClickListener(this);
    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_login_account_register://注册账号
                startActivity(new Intent(this,RegisterOneActivity.class));
                break;
            case R.id.tv_login_forget_pwd://忘记密码
                startActivity(new Intent(this,ForgetPwdActivity.class));
                break;
            // Checks run in order and stop at the first failure with a toast: empty phone, then
            // empty password, then a length outside 8 to 16 characters inclusive. So a 7-character
            // password is rejected and a 16-character one is accepted.
            case R.id.tv_login_login://登录
                mPhone = mEditPhone.getText().toString();
                if(TextUtils.isEmpty(mPhone)){
                    Global.showToast(getString(R.string.phone_null_alert),this);
                    return;
                }
                mPassWord = mEditPwd.getText().toString();
                if(TextUtils.isEmpty(mPassWord)){
                    Global.showToast(getString(R.string.pwd_null_alert),this);
                    return;
                }
                if(mPassWord.length()<8||mPassWord.length()>16){
                    Global.showToast(getString(R.string.login_pwd_remind),this);
                    return;
                }
                login();
                break;
        }
    }

    /**
     * 登录
     */
    public void login(){
        HashMap<String,String> map = new HashMap<>();
        map.put("name",mPhone);
        map.put("password",mPassWord);
        map.put("lat",mLat);//纬度
        map.put("lng",mLng);//经度
        // The presenter is given a waiting message and the request parameters before login is
        // sent, and the listener handles the reply.
        MyBasePresenter.getInstance(this).progressShow(true,getString(R.string.waiting)).addRequestParams(map).login(new BaseListener() {
            @Override
            public void onSuccess(BaseDataBean t) {
                // Only a reply code of 200 is acted on; other codes, and the failure and error
                // callbacks, leave the screen open and do nothing more.
                if(t.code==200){
                    Global.USERINFOMAP = (Map)t.response;//登录成功赋值
                    HashMap<String,String> infoMap = new HashMap<>();//序列化登录信息
                    infoMap.put("phone",mPhone);
                    infoMap.put("password",mPassWord);
                    // Only the phone and password are serialized under this key, not the server
                    // response.
                    Global.serializeData(LoginActivity.this,infoMap,"com.dalnoren.wangliaologininfo");
                    new RongUtils(LoginActivity.this).init();//登录融云
                    // Finishing last returns to whichever screen started the login.
                    LoginActivity.this.finish();
                }
            }

            @Override
            public void onFailure(BaseDataBean t) {

            }

            @Override
            public void onError(String msg) {

            }
        });
    }
}
