// Stand-in for the WeChat open SDK (billing; the SDK and the WeChat app are not available here).
// sendReq(PayReq) plays WeChat: nothing can pay here, so it answers UNPAID (a PayResp with
// errCode -1) unless a test has set PAID, and hands the answer back as WeChat does, by starting
// <app package>.wxapi.WXPayEntryActivity with the answer in the intent's extras.
package com.tencent.mm.opensdk.openapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

public class WXAPIFactory {

    /** Only tests set this: WeChat then answers that the order was paid. */
    public static boolean PAID = false;

    /** WeChat's record of the app ids registered with it. */
    public static final java.util.Set<String> REGISTERED = new java.util.HashSet<>();

    private static final String TYPE = "_wxapi_command_type", CODE = "_wxapi_baseresp_errcode",
            STR = "_wxapi_baseresp_errstr", TRANSACTION = "_wxapi_baseresp_transaction", PREPAY = "_wxapi_payresp_prepayid";

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    public static IWXAPI createWXAPI(final Context context, final String appId, boolean checkSignature) {
        return new IWXAPI() {
            private String registered = appId;

            @Override
            public boolean registerApp(String id) {
                registered = id;
                if (id != null) REGISTERED.add(id);
                return id != null;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                if (!(req instanceof PayReq) || registered == null) return false;
                PayReq pay = (PayReq) req;
                boolean paid = PAID && pay.prepayId != null && !pay.prepayId.isEmpty() && pay.sign != null;
                String pkg = context.getPackageName();
                Intent answer = new Intent().setComponent(new ComponentName(pkg, pkg + ".wxapi.WXPayEntryActivity"))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .putExtra(TYPE, pay.getType())
                        .putExtra(CODE, paid ? 0 : -1)
                        .putExtra(STR, paid ? "" : "支付未完成")
                        .putExtra(TRANSACTION, pay.transaction)
                        .putExtra(PREPAY, pay.prepayId);
                context.startActivity(answer);
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || intent.getIntExtra(TYPE, 0) == 0) return false;
                PayResp resp = new PayResp();
                resp.errCode = intent.getIntExtra(CODE, -1);
                resp.errStr = intent.getStringExtra(STR);
                resp.transaction = intent.getStringExtra(TRANSACTION);
                resp.prepayId = intent.getStringExtra(PREPAY);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
