/*
 * Builds a URL-encoded order string, runs the Alipay PayTask on a new worker thread and posts the
 * result back to the main looper. There it shows a toast for a cancel or a failure, or calls the
 * success listener that is set at that moment.
 */
package com.dalnoren.wangliao.alipay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;
import com.dalnoren.wangliao.data.Global;

import java.net.URLEncoder;
import java.util.Locale;
import java.util.Map;

/**
 * 支付宝支付：拼订单信息，在子线程里调起支付，结果回到主线程。
 * 只有 resultStatus 为 "9000"（支付成功）时才回调 aliPaySuccess()。
 */
public class AliPayUtils {
    private Context mContext;
    private OnAliPaySuccessListener mOnAliPaySuccessListener;

    public AliPayUtils(Context context) {
        mContext = context;
    }

    /**
     * 发起支付。支付异步进行，返回后再设置监听也来得及。
     */
    public AliPayUtils payV2(String orderId, String goodsName, String goodsDetail, float price) {
        // Each text field is encoded. The amount uses Locale.US, so 9.9f becomes "9.90" rather
        // than a comma-decimal "9,90".
        final String orderInfo = "out_trade_no=" + encode(orderId)
                + "&subject=" + encode(goodsName)
                + "&body=" + encode(goodsDetail)
                + "&total_amount=" + String.format(Locale.US, "%.2f", price);
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread() {
            @Override
            public void run() {
                // The context must be an Activity; the cast runs on the worker thread.
                PayTask payTask = new PayTask((Activity) mContext);
                // Returns only when the payment ends, which is why it runs off the main thread.
                final Map<String, String> result = payTask.payV2(orderInfo, true);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        String resultStatus = result.get("resultStatus");
                        if ("9000".equals(resultStatus)) {
                            if (mOnAliPaySuccessListener != null) {
                                mOnAliPaySuccessListener.aliPaySuccess();
                            }
                        } else if ("6001".equals(resultStatus)) {
                            // "6001" gets the cancelled toast; every status other than "9000" and
                            // "6001" gets the failure toast.
                            Global.showToast("支付已取消", mContext);
                        } else {
                            Global.showToast("支付失败", mContext);
                        }
                    }
                });
            }
        }.start();
        return this;
    }

    private static String encode(String value) {
        try {
            // Null becomes an empty value. For example, "a b&c" becomes "a+b%26c", so '&' and '='
            // inside a field cannot split the order string.
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    public void setOnAliPaySuccessListener(OnAliPaySuccessListener listener) {
        mOnAliPaySuccessListener = listener;
    }

    public interface OnAliPaySuccessListener {
        void aliPaySuccess();
    }
}
