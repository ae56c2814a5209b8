/*
 * Shows one bike reservation from values passed in the launching intent and lets the user ring the
 * reserved bike or cancel the reservation. getIntentData must run before initView, which copies
 * those values into the text views and routes all three clicks to onClick. ringOrder sends a GET
 * with the user and device numbers, while cancelOrder POSTs the order number with state 3. Both
 * report their outcome through toasts, and only a successful cancel leaves for OrderBikeActivity.
 */
package com.az.kycfdc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.az.kycfdc.R;
import com.az.kycfdc.url.HttpURL;
import com.az.kycfdc.utils.CommonUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 取消预约的页面
 */
public class CancelOrderBikesActivity extends BaseActivity implements View.OnClickListener {
	private ImageView imgBack;
	private TextView tvCancel;
	private TextView tvRing;
	private TextView tvBTel;
	private TextView tvSBH;
	private TextView tvONum;
	private TextView tvAdress;
	private TextView tvBTime;
	private TextView tvBPZ;
	private String userTel;// 用户电话
	private String SBH;// 设备编号
	private String oNUM;// 订单编号
	private String bPZ;
	private String bAdress;
	private String bTime;
	private String ringOURL;
	private String cancelOURL = HttpURL.URL_CANCELORDERBIKE;
	private String mMessage;// 取消预约后的页面返回提示信息

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cancel_order_bikes);
		// 获取跳转值
		this.getIntentData();
		// 初始化View和变量
		this.initView();
	}

	private void getIntentData() {
		Intent getIData = getIntent();
		// Extras are read by these exact keys; a missing key leaves its field null, and the
		// matching text view then shows nothing.
		SBH = getIData.getStringExtra("DeviceNo");
		userTel = getIData.getStringExtra("UserId");
		oNUM = getIData.getStringExtra("SeqNo");
		bPZ = getIData.getStringExtra("BPZ");
		bAdress = getIData.getStringExtra("bAdress");
		bTime = getIData.getStringExtra("bTime");
	}

	private void initView() {
		tvBTel = (TextView) findViewById(R.id.tv_ob_bike_usertel_cancel);
		tvSBH = (TextView) findViewById(R.id.tv_ob_bike_sbh_cancel);
		tvONum = (TextView) findViewById(R.id.tv_ob_bike_ordernum_cancel);
		tvAdress = (TextView) findViewById(R.id.tv_ob_bike_address_cancel);
		tvBTime = (TextView) findViewById(R.id.tv_ob_bike_ordertime_cancel);
		tvBPZ = (TextView) findViewById(R.id.tv_ob_bike_pz_cancel);
		tvCancel = (TextView) findViewById(R.id.tv_cancel_order_commint);
		tvRing = (TextView) findViewById(R.id.tv_ring_order_commint);
		imgBack = (ImageView) findViewById(R.id.image_back_cancel_order_bike);
		// 注册点击事件
		imgBack.setOnClickListener(this);
		tvCancel.setOnClickListener(this);
		tvRing.setOnClickListener(this);

		// 赋值
		tvBTel.setText(userTel);
		tvSBH.setText(SBH);
		tvONum.setText(oNUM);
		tvAdress.setText(bAdress);
		tvBTime.setText(bTime);
		tvBPZ.setText(bPZ);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back_cancel_order_bike:
			this.finish();
			break;
		case R.id.tv_cancel_order_commint:
			this.cancelOrder();
			break;
		case R.id.tv_ring_order_commint:
			this.ringOrder();
			break;

		default:
			break;
		}
	}

	private void ringOrder() {
		ringOURL = HttpURL.URL_RING + "?userid=" + userTel + "&deviceNo=" + SBH;
		// The 4000 passed here is the connection timeout in milliseconds; cancelOrder builds its
		// client the same way.
		HttpUtils mUtils = new HttpUtils(4000);
		mUtils.configCurrentHttpCacheExpiry(3000);
		mUtils.send(HttpRequest.HttpMethod.GET, ringOURL, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String message) {
				Toast.makeText(CancelOrderBikesActivity.this, "请求失败！请检查网络！", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				if (!response.result.equals(null) && response.result.contains("Message")) {
					try {
						JSONObject responseObj = new JSONObject(response.result);
						String rMsg = responseObj.optString("Message");
						// A successful ring stays silent, and any other server message is shown to
						// the user as a toast.
						if (!rMsg.equals("响铃成功")) {
							Toast.makeText(CancelOrderBikesActivity.this, rMsg, Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				} else {
					// This branch is reached when the body has no Message key at all.
					Toast.makeText(CancelOrderBikesActivity.this, "请重试！", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	private void cancelOrder() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("SeqNo", oNUM);
		params.addBodyParameter("State", "3");
		// The body is sent form-encoded, so SeqNo and State arrive at the server as form fields.
		params.setContentType("application/x-www-form-urlencoded");
		HttpUtils mUtils = new HttpUtils(4000);
		mUtils.configCurrentHttpCacheExpiry(3000);
		mUtils.send(HttpRequest.HttpMethod.POST, cancelOURL, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String message) {
				Toast.makeText(CancelOrderBikesActivity.this, "请求失败！请检查网络！", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				// Any body containing 成功 counts as success, and this test comes first, so a JSON
				// message that includes 成功 never reaches the Message branch.
				if (!response.result.equals(null) && response.result.contains("成功")) {
					Toast.makeText(CancelOrderBikesActivity.this, "取消预约成功", Toast.LENGTH_SHORT).show();
					CommonUtil.gotoActivity(CancelOrderBikesActivity.this, OrderBikeActivity.class, true);
				} else if (!response.result.equals(null) && response.result.contains("Message")) {
					try {
						JSONObject oObject = new JSONObject(response.result);
						mMessage = oObject.optString("Message");
						Toast.makeText(CancelOrderBikesActivity.this, mMessage, Toast.LENGTH_SHORT).show();
					} catch (JSONException e) {
						e.printStackTrace();
					}

				} else {
					// This branch is reached when the body has neither 成功 nor a Message key.
					Toast.makeText(CancelOrderBikesActivity.this, "请求失败请重试！", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
