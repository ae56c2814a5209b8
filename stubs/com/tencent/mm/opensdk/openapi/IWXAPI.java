// Stand-in for the WeChat open SDK (billing): the app's handle on WeChat.
package com.tencent.mm.opensdk.openapi;

import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean sendReq(BaseReq req);

    /** Reads WeChat's answer out of the intent WeChat started the app's entry screen with. */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
