/*
 * Lists the bikes in a user's orders and, for rows whose state contains the reserving text, offers
 * two actions. The cancel button POSTs a form to the cancel-order endpoint, and the find button
 * sends a GET to the ring endpoint. Both use the user id and device number or order number of
 * their row. The order number, device number, user id and equipment name live in adapter-wide
 * fields that every bind overwrites, so each click handler reloads them from its own row's bean
 * before building its request. Responses are judged by substring checks on the raw body and
 * reported to the user through toasts.
 */
package com.az.kycfdc.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ab.util.AbStrUtil;
import com.az.kycfdc.R;
import com.az.kycfdc.activity.MainActivity;
import com.az.kycfdc.bean.BikeStateBean;
import com.az.kycfdc.url.HttpURL;
import com.az.kycfdc.utils.PreferenceUtil;
import com.az.kycfdc.utils.Toast;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询订单中车辆信息适配器
 */
public class BikeStateAdapter extends BaseAdapter {

	private Context context;
	private List<BikeStateBean> allList;
	/**
	 * Fixed when the adapter is built, while ringOURL is rebuilt on every find click.
	 */
	private String cancelOURL = HttpURL.URL_CANCELORDERBIKE;
	private String oNUM;
	private String ringOURL;
	private String SBH;
	private String userTel;
	private String equipmentName;
	/**
	 * Written only by the cancel callback, which shows the server's Message text in a toast.
	 */
	private String mMessage;

	public BikeStateAdapter(Context context, List<BikeStateBean> allList) {
		this.context = context;
		this.allList = allList;
	}
	
	@Override
	public int getCount(){
		// A null list yields zero rows, so getView never indexes it.
		return allList == null ? 0 : allList.size();
	}
	@Override
	public Object getItem(int position) {
		return allList.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_orderbikes_state, null);
			holder.orderTime = (TextView) convertView.findViewById(R.id.tv_ob_state_time);
			holder.state = (TextView)convertView.findViewById(R.id.tv_ob_state_state);
			holder.bikeAddr = (TextView)convertView.findViewById(R.id.tv_ob_state_address);
			holder.bikePZ = (TextView)convertView.findViewById(R.id.tv_ob_state_bikepz);
			holder.tvCancel = (TextView)convertView.findViewById(R.id.tv_cancel_use_item);
			holder.findBike = (TextView)convertView.findViewById(R.id.tv_find_bike_item);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// Final so the click listeners created below can capture the bean of this particular bind.
		final BikeStateBean mStateBean = allList.get(position);
		holder.orderTime.setText(AbStrUtil.isEmpty(mStateBean.getOrdertime()) ?
				"未获取到" : mStateBean.getOrdertime());
		holder.bikePZ.setText(AbStrUtil.isEmpty(mStateBean.getPzname()) ?
				"未获取到" : mStateBean.getPzname());
		holder.bikeAddr.setText(AbStrUtil.isEmpty(mStateBean.getGpsaddress()) ?
				"未获取到" : mStateBean.getGpsaddress());
		holder.state.setText(AbStrUtil.isEmpty(mStateBean.getState()) ?
				"未获取到" : mStateBean.getState());
		// These fields end up describing whichever row was bound last, which after scrolling is
		// usually not the row the user taps.
		SBH = mStateBean.getDeviceno();
		oNUM = mStateBean.getSeqno();
		userTel = mStateBean.getUserid();
		equipmentName = mStateBean.getPzname();
		// isEmpty guards the contains call, so a null state goes straight to hiding the buttons.
		// Listeners are reattached on every bind so a recycled row's buttons act on the bean it
		// now shows.
		if(!AbStrUtil.isEmpty(mStateBean.getState()) && mStateBean.getState().contains("预约中")){
			// recycled rows may have hidden the buttons
			holder.tvCancel.setVisibility(View.VISIBLE);
			holder.findBike.setVisibility(View.VISIBLE);
			holder.tvCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// use the clicked row's order, not the last bound one
					oNUM = mStateBean.getSeqno();
					equipmentName = mStateBean.getPzname();
					// The body carries the order's sequence number, State 3 and the equipment name
					// as url-encoded form fields.
					RequestParams params = new RequestParams();
					params.addBodyParameter("SeqNo", oNUM);
					params.addBodyParameter("State", "3");
					params.addBodyParameter("EquipmentName", equipmentName);
					params.setContentType("application/x-www-form-urlencoded");
					HttpUtils mUtils = new HttpUtils();
					mUtils.configCurrentHttpCacheExpiry(1000);
					// Zero retries mean a failed cancel is reported once through onFailure and not
					// sent again automatically.
					mUtils.configRequestRetryCount(0);
					mUtils.send(HttpRequest.HttpMethod.POST, cancelOURL, 
							params, new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException exception, String msg) {
							Toast.makeText(context, "请求失败！请检查网络！", 1500).show();
						}
						
						@Override
						public void onSuccess(ResponseInfo<String> oInfo) {
							// Any body containing the success text counts as success before any
							// parsing. The app then opens MainActivity and sets the myCountDownTag
							// preference to true.
							if(oInfo.result != null && oInfo.result.contains("成功")){
								Toast.makeText(context,"取消预约成功", 1500).show();
								Intent goIntent = new Intent(context, MainActivity.class);
								context.startActivity(goIntent);
								PreferenceUtil.getInstance(context).setBoolean("myCountDownTag", true);
							}else if(oInfo.result != null && oInfo.result.contains("Message")){
								JSONObject oObject;
								try {
									oObject = new JSONObject(oInfo.result);
									mMessage = oObject.optString("Message");
									Toast.makeText(context, mMessage, 1500).show();
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}else{
								Toast.makeText(context, "请求失败请重试！", 1500).show();
							}
						}
					});
				}
			});
			
			holder.findBike.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// use the clicked row's bike, not the last bound one
					userTel = mStateBean.getUserid();
					SBH = mStateBean.getDeviceno();
					// The user id and device number are appended as the userid and deviceNo query
					// parameters.
					ringOURL = HttpURL.URL_RING+"?userid="+userTel+"&deviceNo="+SBH;
					// The 4000 is the connection timeout in milliseconds; unlike the cancel
					// request, the retry count here keeps the library default.
					HttpUtils mUtils = new HttpUtils(4000);
					mUtils.configCurrentHttpCacheExpiry(1000);
					mUtils.send(HttpRequest.HttpMethod.GET, ringOURL, new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException exception, String msg) {
							Toast.makeText(context, "请求失败！请检查网络！", 1500).show();
						}
						@Override
						public void onSuccess(ResponseInfo<String> oInfo) {
							if(oInfo.result != null && oInfo.result.contains("Message")){
								JSONObject oObject;
								try {
									oObject = new JSONObject(oInfo.result);
									String rMsg = oObject.optString("Message");
									// A successful ring gives no toast; any other Message text is
									// shown as it came from the server.
									if(rMsg.equals("响铃成功")){
										return;
									}else{
										Toast.makeText(context, rMsg, 1500).show();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}else{
								Toast.makeText(context,"请求失败请重试！", 1500).show();
							}
						}
					});
				}
			});
		}else{
			// Hiding both buttons keeps a recycled row from offering actions for an order that is
			// no longer being reserved.
			holder.tvCancel.setVisibility(View.GONE);
			holder.findBike.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	class  ViewHolder{
		TextView orderTime;
		TextView bikePZ;
		TextView state;
		TextView bikeAddr;
		TextView tvCancel;
		TextView findBike;
	}
}
