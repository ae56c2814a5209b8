/*
 * Shows the details of a bike passed in by the launching screen and, when the user confirms, posts
 * a booking request for it to the server. onCreate reads the extras into fields before building
 * the views, because initView copies three of those fields into text views. The submit handler
 * sends the stored phone number with the bike name, coordinates and address, then sorts the reply
 * by searching its text: a reply containing "UserId" counts as a booked bike, one containing
 * "Message" is shown as an error, and anything else asks the user to retry.
 */
package com.az.kycfdc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.az.kycfdc.R;
import com.az.kycfdc.url.HttpURL;
import com.az.kycfdc.utils.CommonUtil;
import com.az.kycfdc.utils.PreferenceUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderBikesActivity extends BaseActivity implements View.OnClickListener{
	private ImageView imgBack;
	private TextView tvPZ,tvSBH,tvAdress,tvCommint;
	/**
	 * Extras read once in getIntentData; mSStr is only displayed, while mTStr, mAdress, mLat and
	 * mLon also feed the booking request.
	 */
	private String mTStr,mSStr,mAdress,orderBURL,userTel,mMessage,mLat,mLon;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_bikes);
		getIntentData();
		initView();
	}
	private void getIntentData() {
		Intent mGet=getIntent();
		mTStr=mGet.getStringExtra("mTitle");
		mSStr=mGet.getStringExtra("mSBH");
		mAdress=mGet.getStringExtra("mAdress");
		mLat=mGet.getStringExtra("mBLat");
		mLon=mGet.getStringExtra("mBLon");
		Log.i("kycf11111111111", mTStr+mSStr+mAdress+mLat+mLon);
	}
	private void initView() {
		tvPZ=(TextView)this.findViewById(R.id.tv_ob_bike_pz);
		tvSBH=(TextView)this.findViewById(R.id.tv_ob_bike_sbh);
		tvAdress=(TextView)this.findViewById(R.id.tv_ob_bike_address);
		tvCommint=(TextView)this.findViewById(R.id.tv_commint_order);
		imgBack=(ImageView)this.findViewById(R.id.image_back_order_datas);
		imgBack.setOnClickListener(this);
		tvCommint.setOnClickListener(this);
		tvPZ.setText(mTStr);
		tvSBH.setText(mSStr);
		tvAdress.setText(mAdress);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back_order_datas:
			finish();
			break;
		case R.id.tv_commint_order:
			commint();
			break;
		default:
			break;
		}
		
	}
	private void commint() {
		// The phone number saved in preferences serves as the user id; the empty string is the
		// default passed for when none is stored.
		userTel = PreferenceUtil.getInstance(OrderBikesActivity.this).getUserTel("");
		RequestParams params = new RequestParams();
		params.addBodyParameter("UserId", userTel);
		params.addBodyParameter("EquipmentName", mTStr);
		params.addBodyParameter("Longitude", mLon);
		params.addBodyParameter("Latitude", mLat);
		params.addBodyParameter("GpsAddress", mAdress);
		// Form encoding matches the body parameters added above.
		params.setContentType("application/x-www-form-urlencoded");
		orderBURL=HttpURL.URL_ORDERBIKE;
		HttpUtils mUtils = new HttpUtils();
		mUtils.configCurrentHttpCacheExpiry(1000 * 1);// 设置缓存过期时间1秒
		mUtils.configRequestRetryCount(0);// 设置重试次数
		mUtils.send(HttpRequest.HttpMethod.POST, orderBURL, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String message) {
				Toast.makeText(OrderBikesActivity.this, "请求失败,请检查网络！", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// Success is judged by substring alone: a body with "UserId" anywhere is taken as
				// a completed booking before the "Message" test is tried, so a reply holding both
				// words counts as success.
				if (responseInfo.result != null&&responseInfo.result.contains("UserId")) {
					Toast.makeText(OrderBikesActivity.this, "预约成功", Toast.LENGTH_SHORT).show();
					// Moves on to the booking screen through the shared navigation helper.
					CommonUtil.gotoActivity(OrderBikesActivity.this, OrderBikeActivity.class, true);
				}else if (responseInfo.result != null&&responseInfo.result.contains("Message")) {
					try {
						// Only reached for bodies containing "Message"; if that text is not a JSON
						// object the exception is printed and no toast appears.
						JSONObject oObject=new JSONObject(responseInfo.result);
						mMessage=oObject.optString("Message");
						Toast.makeText(OrderBikesActivity.this, mMessage, Toast.LENGTH_SHORT).show();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				else{
					Toast.makeText(OrderBikesActivity.this, "请重试！", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
