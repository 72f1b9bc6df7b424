/*
 * Stand-in for the Alipay payment SDK (com.alipay.sdk.app.PayTask), which cannot be had here.
 * No payment can be made through it: payV2 answers that the order was not paid. Only a test's own
 * call to setPaidForTest may make it answer paid; nothing in the app or its start calls that.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static volatile boolean paidForTest;

    public PayTask(Activity activity) {
    }

    /** Tests only: makes the following payments answer paid (true) or unpaid (false). */
    public static void setPaidForTest(boolean paid) {
        paidForTest = paid;
    }

    /**
     * Shows no payment page and ignores showPayLoading, unlike Alipay's payV2.
     */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<>();
        if (paidForTest && orderInfo != null && !orderInfo.isEmpty()) {
            result.put("resultStatus", "9000");
            result.put("result", orderInfo);
            result.put("memo", "");
        } else {
            // 4000: the order was not paid.
            result.put("resultStatus", "4000");
            result.put("result", "");
            result.put("memo", "支付服务不可用，订单未支付");
        }
        return result;
    }
}
