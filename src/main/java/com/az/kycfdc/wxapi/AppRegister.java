/*
 * Handles an incoming broadcast by creating a WeChat API instance and registering the app ID with
 * it; nothing is kept between broadcasts.
 */
package com.az.kycfdc.wxapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class AppRegister extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// 将该app注册到微信
		IWXAPI api;
		// The app ID is left null here and supplied only by the registerApp call.
		api = WXAPIFactory.createWXAPI(context, null);
		api.registerApp("YOUR_WECHAT_APP_ID");
	}
}
