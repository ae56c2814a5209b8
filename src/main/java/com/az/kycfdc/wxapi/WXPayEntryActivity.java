/*
 * Takes WeChat's result through IWXAPI.handleIntent in onCreate and onNewIntent, which calls back
 * onResp. The screen finishes after any response, and at once if onCreate's intent is one the API
 * does not handle. A payment that was not cancelled opens PaymentResultActivity with an ok or no
 * image flag and a text. It then finishes whichever of the three pay screens are still open. A
 * success while the deposit screen is open also stores auth status "0" in the preferences.
 */
package com.az.kycfdc.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.az.kycfdc.activity.BalanceRechargeActivity;
import com.az.kycfdc.activity.PayDepositActivity;
import com.az.kycfdc.activity.PaymentResultActivity;
import com.az.kycfdc.activity.RidingMealActivity;
import com.az.kycfdc.tool.PreferenceClass;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat hands the result of a payment to this screen. It shows the result (PaymentResultActivity)
 * and finishes the pay screen that asked for the payment, found through the static self-reference
 * each pay screen sets. A cancelled payment only says so and leaves the pay screen open.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Created in onCreate and reused by onNewIntent for results that reach the screen while it is
     * already running.
     */
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Makes later getIntent calls return this newest result, not the intent that created the
        // screen.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // Only this code counts as a cancel; every other non-zero code is shown as a failed
            // payment.
            if (resp.errCode == -2) {
                Toast.makeText(this, "支付取消", Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent(this, PaymentResultActivity.class);
                if (resp.errCode == 0) {
                    intent.putExtra("imagepayment", "ok");
                    intent.putExtra("textpayment", "支付成功");
                    // Has to be checked before close below, because once the deposit screen is
                    // finishing, isOpen returns false for it.
                    if (isOpen(PayDepositActivity.payDepositActivity)) {
                        PreferenceClass.getInstance(this).setAuthStatus("0");
                    }
                } else {
                    intent.putExtra("imagepayment", "no");
                    intent.putExtra("textpayment", "支付失败");
                }
                startActivity(intent);
                close(BalanceRechargeActivity.balanceRechargeActivity);
                close(PayDepositActivity.payDepositActivity);
                close(RidingMealActivity.ridingMealActivity);
            }
        }
        finish();
    }

    private static boolean isOpen(Activity activity) {
        // The static reference may be null, or may point at a screen that is finishing or
        // destroyed. All three cases count as not open.
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    private static void close(Activity activity) {
        if (isOpen(activity)) {
            activity.finish();
        }
    }
}
