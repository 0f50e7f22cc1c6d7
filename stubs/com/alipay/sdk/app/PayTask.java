/*
 * Stand-in for the Alipay SDK's payment call (com.alipay.sdk.app.PayTask). Billing here always
 * answers unpaid: payV2 returns resultStatus "6001" (the payer cancelled), as AliPayUtils reads it.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    public PayTask(Activity activity) {
    }

    /** Runs the payment for orderInfo; blocking, so call it off the main thread. */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "用户取消");
        return result;
    }
}
