/*
 * Loads the deposit amount from the server, lets the user pick a payment channel, and starts
 * payment through the Alipay or WeChat SDK. On creation, getChargeThread fetches the amount in
 * fen, and message 3 shows it. The confirm button calls chargeThread, whose callback stores the
 * charge token and the WeChat signing fields and then sends message 2 carrying the channel. The
 * handler then calls zhiFuBao or weiXin, which close the loading dialog and hand off to the SDK.
 * OkHttp callbacks run off the main thread, so UI changes go through handler, and the Alipay
 * result returns through mHandler, which opens PaymentResultActivity.
 */
package com.az.kycfdc.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.az.kycfdc.R;
import com.az.kycfdc.alipay.PayResult;
import com.az.kycfdc.tool.DialogUtils;
import com.az.kycfdc.tool.PreferenceClass;
import com.az.kycfdc.url.HttpURL;
import com.az.kycfdc.utils.CommonUtil;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayDepositActivity extends BaseActivity {
	private ImageView imageOk, imageBack, imageWeiXin, imageZhiFuBao;
	private TextView textExplain, textChargeAmount;
	private LinearLayout linearWeiXin, linearZhiFuBao;
	private Dialog dialog;
	private IWXAPI msgApi;
	private String chargeToken;
	/**
	 * Selected channel code: 3 routes to weiXin and 1 routes to zhiFuBao. onClick sets it, and
	 * chargeThread sends it as pay_channel.
	 */
	private int chargeChannel;
	/**
	 * Written by the chargeThread callback on a network thread, and read by weiXin or zhiFuBao
	 * only after handler receives message 2 from that same callback.
	 */
	private String sign, app_id, packageS, nonce_str, time_stamp, orderId;
	public static PayDepositActivity payDepositActivity;
	private int chargeAmount;//充值金额  以分为单位

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_deposit);
		initView();
	}

	@SuppressLint("SetTextI18n")
	private void initView() {
		// Starts on channel 3, the same value the WeChat row sets.
		chargeChannel = 3;
		payDepositActivity = this;
		msgApi = WXAPIFactory.createWXAPI(this, null);
		// Registration has to happen before weiXin calls sendReq on msgApi.
		msgApi.registerApp("YOUR_WECHAT_APP_ID");
		imageOk = findViewById(R.id.image_ok);
		imageBack = findViewById(R.id.image_back);
		textExplain = findViewById(R.id.text_explain);
		imageWeiXin = findViewById(R.id.image_weixin);
		linearWeiXin = findViewById(R.id.linear_weixin);
		imageZhiFuBao = findViewById(R.id.image_zhifubao);
		linearZhiFuBao = findViewById(R.id.linear_zhifubao);
		textChargeAmount = findViewById(R.id.text_charge_amount);
		imageOk.setOnClickListener(this);
		imageBack.setOnClickListener(this);
		textExplain.setOnClickListener(this);
		linearWeiXin.setOnClickListener(this);
		linearZhiFuBao.setOnClickListener(this);
		// Created before the amount request starts, so that message 3 or message 1 from its
		// callback has a dialog to close.
		dialog = DialogUtils.createLoadingDialog(this, "加载中...");
		getChargeThread();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.image_ok:
				// A fresh loading dialog replaces the field. Message 1, zhiFuBao, weiXin or the
				// missing-WeChat branch closes it.
				dialog = DialogUtils.createLoadingDialog(this, "加载中...");
				chargeThread();
				break;
			case R.id.image_back:
				finish();
				break;
			case R.id.text_explain:
				Intent extlainInent = new Intent(this, WebActivity.class);
				extlainInent.putExtra("activity_url", "https://www.bikerental.example/app/deposit.html");
				extlainInent.putExtra("activity_title", "押金说明");
				startActivity(extlainInent);
				break;
			case R.id.linear_weixin:
				chargeChannel = 3;
				imageZhiFuBao.setBackgroundResource(R.drawable.image_zhifu_wei);
				imageWeiXin.setBackgroundResource(R.drawable.image_zhifu_yi);
				break;
			case R.id.linear_zhifubao:
				chargeChannel = 1;
				imageZhiFuBao.setBackgroundResource(R.drawable.image_zhifu_yi);
				imageWeiXin.setBackgroundResource(R.drawable.image_zhifu_wei);
				break;
		}
	}

	/**
	 * Runs on the main thread. What 1 closes the dialog and toasts msg.obj if present, 3 shows the
	 * loaded amount, and 2 starts payment for the channel in arg1.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1:
					DialogUtils.closeDialog(PayDepositActivity.this.dialog);
					if (msg.obj != null) {
						Toast.makeText(PayDepositActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
					}
					break;
				case 3:
					textChargeAmount.setText(CommonUtil.yuan(chargeAmount));
					DialogUtils.closeDialog(PayDepositActivity.this.dialog);
					break;
				case 2:
					// arg1 is the channel captured when the charge request was sent, so changing
					// the selection while the request is pending does not change the path. Any
					// other arg1 value leaves the loading dialog open.
					if (msg.arg1 == 1) {
						zhiFuBao();
					} else if (msg.arg1 == 3) {
						if (isWeixinAvilible(PayDepositActivity.this)) {
							weiXin();
						} else {
							DialogUtils.closeDialog(dialog);
							Toast.makeText(PayDepositActivity.this, "您未安装微信，请选用其他支付方式！", Toast.LENGTH_SHORT).show();
						}
					}
					break;
			}
		}
	};

	/**
	 * Posts charge_type 2 and, on state "00", takes charge_amount from the first element of
	 * data.list. An empty list throws JSONException and ends as a "网络异常" toast, and any other
	 * state shows the server's state_info.
	 */
	private void getChargeThread() {
		String requestUrl = HttpURL.API + "/account/getactivitychargelist";
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("charge_type", 2);
		} catch (Exception e) {
			e.printStackTrace();
		}
		OkHttpClient client = new OkHttpClient();
		MediaType JSON = MediaType.parse("application/json; charset=utf-8");
		RequestBody requestBody = RequestBody.create(JSON, jsonObj.toString());
		Request request = new Request.Builder().url(requestUrl).post(requestBody).build();
		Call call = client.newCall(request);
		call.enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				handler.obtainMessage(1, "网络异常").sendToTarget();
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				String str = response.body().string();
				Log.e("getChargehttp", str);
				try {
					JSONObject dataJson = new JSONObject(str);
					if (dataJson.optString("state").equals("00")) {
						JSONObject data = dataJson.getJSONObject("data");
						JSONArray list = data.getJSONArray("list");
						JSONObject listData = list.getJSONObject(0);
						// Assigned on the network thread, then read on the main thread when
						// message 3 is handled.
						chargeAmount=listData.getInt("charge_amount");
						handler.sendEmptyMessage(3);
					} else {
						handler.obtainMessage(1, dataJson.optString("state_info")).sendToTarget();
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
					handler.obtainMessage(1, "网络异常").sendToTarget();
				}
			}
		});
	}

	/**
	 * Sends the current chargeAmount together with the stored login token and the chosen channel.
	 * The amount is still 0 if the amount request has not finished.
	 */
	private void chargeThread() {
		String requestUrl = HttpURL.API + "/account/charge";
		// Copied so that the callback reports the channel this request was made with, even if
		// chargeChannel changes before the response arrives.
		final int channel = chargeChannel;
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("token", PreferenceClass.getInstance(this).getToken(""));
			jsonObj.put("pay_amount", chargeAmount);
			jsonObj.put("trade_type", 1);
			jsonObj.put("pay_channel", channel);
		} catch (Exception e) {
			e.printStackTrace();
		}
		OkHttpClient client = new OkHttpClient();
		MediaType JSON = MediaType.parse("application/json; charset=utf-8");
		RequestBody requestBody = RequestBody.create(JSON, jsonObj.toString());
		Request request = new Request.Builder().url(requestUrl).post(requestBody).build();
		Call call = client.newCall(request);
		call.enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				handler.obtainMessage(1, "网络异常").sendToTarget();
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				String str = response.body().string();
				// 响应中含支付凭证与签名，不记录内容
				Log.e("chargehttp", "response code: " + response.code());
				try {
					JSONObject dataJson = new JSONObject(str);
					if (dataJson.optString("state").equals("00")) {
						JSONObject data = dataJson.getJSONObject("data");
						// charge_token serves as the Alipay order string in zhiFuBao and as the
						// WeChat prepayId in weiXin.
						chargeToken = data.getString("charge_token");
						orderId = data.getString("order_id");
						// The we_chat object is read for both channels, so a response without it
						// throws JSONException and shows "网络异常" even for Alipay.
						JSONObject weChat = data.getJSONObject("we_chat");
						sign = weChat.getString("sign");
						app_id = weChat.getString("app_id");
						packageS = weChat.getString("package");
						nonce_str = weChat.getString("nonce_str");
						time_stamp = weChat.getString("time_stamp");
						handler.obtainMessage(2, channel, 0).sendToTarget();
					} else {
						handler.obtainMessage(1, dataJson.optString("state_info")).sendToTarget();
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
					handler.obtainMessage(1, "网络异常").sendToTarget();
				}
			}
		});
	}

	/**
	 * Closes the loading dialog, then runs payV2, a blocking call, on a new thread and posts its
	 * result map to mHandler.
	 */
	private void zhiFuBao() {
		DialogUtils.closeDialog(dialog);
		final String orderInfo = chargeToken;
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				PayTask alipay = new PayTask(PayDepositActivity.this);
				Map<String, String> result = alipay.payV2(orderInfo, true);
				// what stays 0, and mHandler treats every message it gets as an Alipay result.
				Message msg = new Message();
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	/**
	 * Builds the WeChat pay request from the fields the charge response stored; only the partner
	 * id is fixed in code.
	 */
	private void weiXin() {
		DialogUtils.closeDialog(dialog);
		PayReq request = new PayReq();
		request.appId = app_id;
		request.partnerId = "YOUR_WECHAT_PARTNER_ID";
		request.prepayId = chargeToken;
		request.packageValue = packageS;
		request.nonceStr = nonce_str;
		request.timeStamp = time_stamp;
		request.sign = sign;
		msgApi.sendReq(request);
	}

	/**
	 * Maps the Alipay resultStatus. "9000" sets auth status "0", opens the success screen and
	 * finishes. "6001" only toasts and keeps this screen open for another try. Any other value
	 * opens the failure screen and finishes.
	 */
	private android.os.Handler mHandler = new android.os.Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			PayResult payResult = new PayResult((Map<String, String>) msg.obj);
			String resultStatus = payResult.getResultStatus();
			Intent paymentIntent = new Intent(PayDepositActivity.this, PaymentResultActivity.class);
			if (TextUtils.equals(resultStatus, "9000")) {
				paymentIntent.putExtra("imagepayment", "ok");
				paymentIntent.putExtra("textpayment", "支付成功");
				PreferenceClass.getInstance(PayDepositActivity.this).setAuthStatus("0");
				PayDepositActivity.this.startActivity(paymentIntent);
				PayDepositActivity.this.finish();
			} else if (TextUtils.equals(resultStatus, "6001")) {
				Toast.makeText(PayDepositActivity.this, "支付取消", Toast.LENGTH_SHORT).show();
			} else {
				paymentIntent.putExtra("imagepayment", "no");
				paymentIntent.putExtra("textpayment", "支付失败");
				PayDepositActivity.this.startActivity(paymentIntent);
				PayDepositActivity.this.finish();
			}
		}
	};

	/*
	 * 判断手机是否安装了微信
	 * */
	private boolean isWeixinAvilible(Context context) {
		// Scans the installed packages for the name com.tencent.mm and returns true on the first
		// match; a null list gives false.
		final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
		if (pinfo != null) {
			for (int i = 0; i < pinfo.size(); i++) {
				String pn = pinfo.get(i).packageName;
				if (pn.equals("com.tencent.mm")) {
					return true;
				}
			}
		}
		return false;
	}
}
