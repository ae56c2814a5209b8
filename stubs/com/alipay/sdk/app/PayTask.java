// Stand-in for the Alipay SDK's PayTask (billing; the SDK and the Alipay app are not available here).
// It takes the signed order string and answers as Alipay would, but nothing can pay here, so it
// answers UNPAID ("4000", the order was not paid) unless a test has set PAID.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    /** Only tests set this: Alipay then answers that the order was paid. */
    public static boolean PAID = false;

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /** Pays the order (run off the main thread, as the app does); the answer's keys are resultStatus, result and memo. */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> answer = new HashMap<>();
        boolean paid = PAID && orderInfo != null && !orderInfo.isEmpty() && !activity.isFinishing();
        answer.put("resultStatus", paid ? "9000" : "4000");
        answer.put("result", paid ? orderInfo : "");
        answer.put("memo", paid ? "支付成功" : "订单支付失败");
        return answer;
    }
}
