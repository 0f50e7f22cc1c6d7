/*
 * Starts a WeChat payment in two steps. pay sends the order id, goods name, detail and price to
 * the server through MyBasePresenter. On success it builds a PayReq from the returned map and
 * hands it to the WeChat SDK. Every PayReq field, including the app id used to create and register
 * the IWXAPI, comes from the server response. The error and failure callbacks do nothing.
 */
package com.dalnoren.wangliao.utils;

import android.content.Context;

import com.dalnoren.wangliao.data.BaseDataBean;
import com.dalnoren.wangliao.data.Global;
import com.dalnoren.wangliao.retrofit.utils.BaseListener;
import com.dalnoren.wangliao.retrofit.utils.MyBasePresenter;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * 微信支付：先向服务器取预支付订单（v1/pay/get_weixin_prepay_id），再用返回的参数调起微信支付。
 * 服务器返回的 response 里取 appid、partnerid、prepayid、package、noncestr、timestamp、sign。
 * 支付结果要由微信的支付回调页面送回；本应用没有这个页面，所以监听只被保存，payComplete 不会被调用。
 */
public class OpenWXPayUtils {
    private Context mContext;
    private String mOrderId;
    private String mGoodsName;
    private String mGoodsDetail;
    private float mPrice;
    /**
     * Only setOnPayCompleteListener writes this; pay does not read it.
     */
    private OnPayCompleteListener mOnPayCompleteListener;

    public OpenWXPayUtils(Context context, String orderId, String goodsName, String goodsDetail, float price) {
        mContext = context;
        mOrderId = orderId;
        mGoodsName = goodsName;
        mGoodsDetail = goodsDetail;
        mPrice = price;
    }

    public OpenWXPayUtils setOnPayCompleteListener(OnPayCompleteListener listener) {
        mOnPayCompleteListener = listener;
        return this;
    }

    public void pay() {
        HashMap<String, String> map = new HashMap<>();
        map.put("orderid", mOrderId);
        map.put("goodsname", mGoodsName);
        map.put("goodsdetail", mGoodsDetail);
        // Built by float-to-string concatenation, e.g. 9.9f is sent as "9.9" and 10f as "10.0".
        map.put("price", "" + mPrice);
        MyBasePresenter.getInstance(mContext).progressShow(true, "加载中...").addRequestParams(map)
                .fetchWeiXinPrepayID(new BaseListener() {
                    @Override
                    public void onSuccess(BaseDataBean baseDataBean) {
                        // A missing bean, or a response that is not a map, ends with a toast and
                        // no WeChat call.
                        if (baseDataBean == null || !(baseDataBean.response instanceof Map)) {
                            Global.showToast("获取订单失败", mContext);
                            return;
                        }
                        Map data = (Map) baseDataBean.response;
                        PayReq req = new PayReq();
                        // Concatenating with "" turns a missing key into the text "null" instead
                        // of throwing, and turns numeric values into their text.
                        req.appId = data.get("appid") + "";
                        req.partnerId = data.get("partnerid") + "";
                        req.prepayId = data.get("prepayid") + "";
                        req.packageValue = data.get("package") + "";
                        req.nonceStr = data.get("noncestr") + "";
                        req.timeStamp = data.get("timestamp") + "";
                        req.sign = data.get("sign") + "";
                        // The API is created and registered with the app id returned by the server
                        // rather than a local constant.
                        IWXAPI api = WXAPIFactory.createWXAPI(mContext, req.appId);
                        api.registerApp(req.appId);
                        // sendReq returns false when the request cannot be handed to WeChat, and
                        // the user is told to install WeChat.
                        if (!api.sendReq(req)) {
                            Global.showToast("请先安装微信", mContext);
                        }
                    }

                    @Override
                    public void onError(String error) {
                    }

                    @Override
                    public void onFailure(BaseDataBean baseDataBean) {
                    }
                });
    }

    public interface OnPayCompleteListener {
        void payComplete(int status);
    }
}
