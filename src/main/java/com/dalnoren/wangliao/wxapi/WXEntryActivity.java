/*
 * Receives WeChat SDK callbacks and turns them into app broadcasts. The incoming intent is passed
 * to the SDK in onCreate or onNewIntent, which calls back onReq or onResp. A successful login
 * reply carries a code that getWeChatAccessToken exchanges for an access token and openid.
 * getUserInfo then fetches the profile and broadcasts "weixin_login_success" with a
 * WeiXinLoginReturnBean, and any failure along that chain broadcasts "weixin_login_failure"
 * instead. A successful share broadcasts "share_success", and each outcome path ends by finishing
 * the activity.
 */
package com.dalnoren.wangliao.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.dalnoren.wangliao.R;
import com.dalnoren.wangliao.activity.BaseToolBarActivity;
import com.dalnoren.wangliao.bean.WeiXinLoginReturnBean;
import com.dalnoren.wangliao.data.Global;
import com.dalnoren.wangliao.retrofit.utils.BaseStringListener;
import com.dalnoren.wangliao.retrofit.utils.WeChatBasePresenter;
import com.dalnoren.wangliao.utils.DalnorenBroadcastUtils;
import com.dalnoren.wangliao.view.MyProgressDialog;
import com.dalnoren.wangliao.view.OptionOfToolBar;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class WXEntryActivity extends BaseToolBarActivity implements IWXAPIEventHandler {

	// IWXAPI 是第三方app和微信通信的openapi接口
	private IWXAPI api;
	MyProgressDialog mProgress;

	// 用于区分登录授权和微信分享
	private static final int RETURN_MSG_TYPE_LOGIN = 1;
	private static final int RETURN_MSG_TYPE_SHARE = 2;

	/**
	 * These profile values are kept only to fill the bean broadcast on login success.
	 */
	private String openID = "";  // 授权用户唯一标识
	private String nickname = "";  // 授权用户昵称
	private String avatar_url = "";  // 授权用户头像
	private String sex = "";  // 授权用户性别

	@Override
	protected int getLayoutId() {
		return R.layout.activity_wx_callback;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The true argument asks the SDK to check the WeChat app's signature.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
		api.handleIntent(getIntent(), this);  // 必须调用此句话
	}

	@Override
	public void toolbarOption(OptionOfToolBar optionOfToolBar) {
		optionOfToolBar.title = getString(R.string.wechat);

		optionOfToolBar.titleStyle = R.style.ToolbarTitle3;

		optionOfToolBar.leftIconIds = R.mipmap.pic_arrow_left;

		// 执行对象赋值完成的父类方法
		super.toolbarOption(optionOfToolBar);

		setToolbarBg(R.color.colorPrimary);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so getIntent returns the newest WeChat callback, not the one
		// that created the activity.
		setIntent(intent);
		api.handleIntent(intent, this);
		finish();
	}

	@Override
	public void onReq(BaseReq req) {
		// Requests from WeChat are not handled; the activity just closes.
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		// resp.errCode描述的是支付、登录的结果，resp.getType()描述的result的类型
		switch (resp.errCode) {
			// Only ERR_OK goes on to dispatch by reply type; user cancel and auth denial show a
			// toast first, and other codes just finish.
			case BaseResp.ErrCode.ERR_OK:
				switch (resp.getType()) {
					case RETURN_MSG_TYPE_LOGIN:
						// 拿到了微信返回的code，立马再去请求access_token
						String code = ((SendAuth.Resp) resp).code;
						// The activity stays open here; getWeChatAccessToken and getUserInfo
						// finish it when their requests end.
						getWeChatAccessToken(code);
						break;

					case RETURN_MSG_TYPE_SHARE:
						Global.showToast("微信分享成功", this);

						// 分享成功，发送广播
						new DalnorenBroadcastUtils(this).sendBroadcast("share_success", null);
						finish();
						break;

					default:
						finish();
						break;
				}
				break;

			case BaseResp.ErrCode.ERR_USER_CANCEL:
				Global.showToast("用户取消", this);
				finish();
				break;

			case BaseResp.ErrCode.ERR_AUTH_DENIED:
				Global.showToast("登录失败", this);
				finish();
				break;

			default:
				finish();
				break;
		}
	}


	/**
	 * Exchanges the login code for an access token with the authorization_code grant, then hands
	 * the token and openid to getUserInfo; an empty body, a reply without "access_token", a
	 * failure or an error all broadcast failure and finish.
	 */
	public void getWeChatAccessToken(String code){
		HashMap<String, String> map = new HashMap<>();
		map.put("appid", "YOUR_WECHAT_APP_ID");
		map.put("secret", "YOUR_WECHAT_APP_SECRET");
		map.put("code", code);
		map.put("grant_type", "authorization_code");
		new WeChatBasePresenter(this).progressShow(true, "正在登录微信").addRequestParams(map).getWeChatAccessToken(new BaseStringListener() {
			@Override
			public void onSuccess(String response) {
				if(TextUtils.isEmpty(response)){
					Global.showToast("数据返回错误，请检查网络重试...", WXEntryActivity.this);
					new DalnorenBroadcastUtils(WXEntryActivity.this).sendBroadcast("weixin_login_failure", null);
					finish();
					return;
				}
				// String 转 Map
				Type type = new TypeToken<Map<String, Object>>() {
				}.getType();
				Gson mGson = new Gson();
				// Default Gson maps JSON numbers to Double, which does not matter here because
				// only the token and openid text are used.
				Map map = mGson.fromJson(response, type);

				if(map != null && map.get("access_token") != null){
					// If "openid" is absent, the concatenation passes the text "null" on.
					getUserInfo(map.get("access_token") + "", map.get("openid") + "");

				}else{
					// 发送登录失败广播
					new DalnorenBroadcastUtils(WXEntryActivity.this).sendBroadcast("weixin_login_failure", null);

					finish();
				}
			}

			@Override
			public void onFailure(String error) {
				Global.showToast("数据返回错误，请检查网络重试...", WXEntryActivity.this);
				new DalnorenBroadcastUtils(WXEntryActivity.this).sendBroadcast("weixin_login_failure", null);
				finish();
			}

			@Override
			public void onError(String error) {
				Global.showToast("数据返回错误，请检查网络重试...", WXEntryActivity.this);
				new DalnorenBroadcastUtils(WXEntryActivity.this).sendBroadcast("weixin_login_failure", null);
				finish();
			}
		});
	}

	/**
	 * Fetches the profile for the given token and openid; a reply with "openid" broadcasts success
	 * with the profile in a Bundle under "weixindata", any other reply broadcasts failure, and
	 * both finish.
	 */
	public void getUserInfo(String access_token,String openid){
		HashMap<String, String> map = new HashMap<>();
		map.put("access_token", access_token);
		map.put("openid", openid);
		new WeChatBasePresenter(this).progressShow(true, "正在获取微信信息").addRequestParams(map).getWeChatPersionInfo(new BaseStringListener() {
			@Override
			public void onSuccess(String response) {
				if(TextUtils.isEmpty(response)){
					Global.showToast("数据返回错误，请检查网络重试...", WXEntryActivity.this);
					new DalnorenBroadcastUtils(WXEntryActivity.this).sendBroadcast("weixin_login_failure", null);
					finish();
					return;
				}

				// String 转 Map
				Type type = new TypeToken<Map<String, Object>>() {
				}.getType();
				// LONG_OR_DOUBLE keeps whole numbers as Long, so a sex of 1 becomes "1" rather
				// than the "1.0" that default Gson's Double would give.
				Gson mGson = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();
				Map map = mGson.fromJson(response, type);

				if(map != null && map.get("openid") != null){
					openID = map.get("openid") + "";
					// A missing nickname, headimgurl or sex becomes the text "null".
					nickname = map.get("nickname") + "";
					avatar_url = map.get("headimgurl") + "";
					sex = map.get("sex") + "";

					// 发送登录成功广播
					WeiXinLoginReturnBean mWeiXinLoginReturnBean = new WeiXinLoginReturnBean();
					mWeiXinLoginReturnBean.openid = openID;
					mWeiXinLoginReturnBean.headimgurl = avatar_url;
					mWeiXinLoginReturnBean.nickname = nickname;
					mWeiXinLoginReturnBean.sex = sex;

					Bundle bundle = new Bundle();
					bundle.putSerializable("weixindata", mWeiXinLoginReturnBean);
					new DalnorenBroadcastUtils(WXEntryActivity.this).sendBroadcast("weixin_login_success", bundle);
				}else{
					// 发送登录失败广播
					new DalnorenBroadcastUtils(WXEntryActivity.this).sendBroadcast("weixin_login_failure", null);
				}

				// Runs after both branches, closing the activity once the result is broadcast.
				finish();
			}

			@Override
			public void onFailure(String error) {
				Global.showToast("数据返回错误，请检查网络重试...", WXEntryActivity.this);
				new DalnorenBroadcastUtils(WXEntryActivity.this).sendBroadcast("weixin_login_failure", null);
				finish();
			}

			@Override
			public void onError(String error) {
				Global.showToast("数据返回错误，请检查网络重试...", WXEntryActivity.this);
				new DalnorenBroadcastUtils(WXEntryActivity.this).sendBroadcast("weixin_login_failure", null);
				finish();
			}
		});
	}
}
