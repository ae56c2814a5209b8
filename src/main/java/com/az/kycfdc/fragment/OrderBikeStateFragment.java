/*
 * Loads the current user's bike reservations with a GET request keyed by the stored phone number.
 * Each JSON record becomes a BikeStateBean with a readable address and state label, and the beans
 * fill a list that the adapter also holds. onCreateView builds the views before the first load,
 * and a pull-down refresh clears the list and reloads it after one second. A reply without records
 * but with a "Message" field hides the list and shows that text instead.
 */
package com.az.kycfdc.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.view.pullview.AbPullToRefreshView;
import com.az.kycfdc.R;
import com.az.kycfdc.adapter.BikeStateAdapter;
import com.az.kycfdc.bean.BikeStateBean;
import com.az.kycfdc.url.HttpURL;
import com.az.kycfdc.utils.PreferenceUtil;
import com.az.kycfdc.utils.Toast;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderBikeStateFragment extends Fragment implements AbPullToRefreshView.OnHeaderRefreshListener {

	/**
	 * Root of the inflated layout; initView finds every child view through it, so it must be set
	 * before initView runs.
	 */
	private View v;
	private Context context;
	
	private String userTel;//用户手机号
	private String gBSBURL;
	
	private String msgMessage;
	
	private ListView lvSeven;
	private BikeStateAdapter adapter; 
	/**
	 * The same instance is handed to the adapter, and the code only clears and refills it, so
	 * notifyDataSetChanged always sees the current rows.
	 */
	private List<BikeStateBean> totalist=null;
	
	private String SBH=null;//设备号
	private String bAdress=null;
	private String bPZ=null;//品种名称
	private String bTime=null;//预约时间
	private String oNUM=null;//流水号
	
	private TextView tvNoData;
	private AbPullToRefreshView mAbPullToRefreshView; 
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.fragment_order_bike_state, container,false);
		context =getActivity();
		// Must come before getData, because getData and its callback use lvSeven, totalist and
		// adapter, which are created here.
		initView();
		getData();
		setListener();
		return v;
	}

	private void setListener() {

	}

	//获取网络数据
	private void getData() {
		lvSeven.setVisibility(View.VISIBLE);
		userTel = PreferenceUtil.getInstance(getActivity())
				.getUserTel("");
		gBSBURL = HttpURL.URL_GetORDERBIKEB + "?userId=" + userTel;
		HttpUtils mUtils = new HttpUtils();
		// Gives a cached GET response for this URL a short lifetime, which xUtils measures in
		// milliseconds, so refreshes a second apart fetch fresh data.
		mUtils.configCurrentHttpCacheExpiry(1000);
		mUtils.send(HttpRequest.HttpMethod.GET, gBSBURL, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String message) {
				// Only a toast; the list keeps whatever rows it already had.
				Toast.makeText(getActivity(), "请求失败,请检查网络！", 1500).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> rInfo) {

				// The "userid" substring separates a record array from anything else: "[]" or a
				// message object has no such key and goes to the else branch.
				if (!rInfo.result.equals(null) && rInfo.result.contains("userid")) {
					try {
						JSONArray mArray=new JSONArray(rInfo.result);
						// Cleared before refilling so a reload never duplicates rows.
						totalist.clear();
						for (int i = 0; i < mArray.length(); i++) {
							// Precondition: every array element must be a JSON object; the catch
							// below handles only JSONException.
							JSONObject mObject=(JSONObject) mArray.get(i);
							// optString gives "" for a missing key and the text "null" for a JSON
							// null, so these strings are never null.
							String deviceNum = mObject.optString("deviceno");              //设备号
							String seqno = mObject.optString("seqno");              //流水号
							String orderTime = mObject.optString("bespeaktime");              //预约时间
							String bikeAddress = mObject.optString("gpsaddress");               //地址
							String bikeState = mObject.optString("state");           //单车状态
							String bikePZ = mObject.optString("equipmentname");           //品种名称
							String userId = mObject.optString("userid");	          //用户名
							
							// Catches both "" and the "null" text that optString returns for a
							// JSON null, e.g. "gpsaddress": null, and shows the placeholder
							// instead.
							if (bikeAddress.equals("") || bikeAddress == "" || bikeAddress ==null || bikeAddress.isEmpty() || bikeAddress.equals("null")) {
								bikeAddress="未获取到";
							}
							
							// Codes "0" to "3" become labels; any other value, say "5", is shown
							// as is.
							if (bikeState.equals("0")) {
								bikeState = "预约中";
							} else if (bikeState.equals("1")) {
								bikeState = "预约成功已使用";
							} else if (bikeState.equals("2")) {
								bikeState = "预约失败";
							} else if (bikeState.equals("3")) {
								bikeState = "取消预约";
							}
							
							BikeStateBean mCRBean=new BikeStateBean();
							mCRBean.setDeviceno(deviceNum);
							mCRBean.setUserid(userId);
							mCRBean.setGpsaddress(bikeAddress);
							mCRBean.setOrdertime(orderTime);
							mCRBean.setPzname(bikePZ);
							mCRBean.setSeqno(seqno);
							mCRBean.setState(bikeState);
							totalist.add(mCRBean);
						}
					}catch(JSONException e){
						// A parse error stops the loop partway; rows added before it stay and are
						// still shown by the notify below.
						e.printStackTrace();
					}

					adapter.notifyDataSetChanged();
				} else {
					try {
						if (rInfo.result.contains("Message")) {
							JSONObject msgObject=new JSONObject(rInfo.result);
							msgMessage=msgObject.optString("Message");
							Toast.makeText(getActivity(), msgMessage, 1500).show();
							// getData sets the list back to VISIBLE at its start, so a later
							// successful reload shows it again.
							lvSeven.setVisibility(View.GONE);
							tvNoData.setText(msgMessage);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}
			}

		});
	}


	private void initView() {

		tvNoData=(TextView) v.findViewById(R.id.tv_nodata_tip);

		mAbPullToRefreshView = (AbPullToRefreshView)v.findViewById(R.id.pull_refresh_view_fragment_order_bike_state);
		
		lvSeven=(ListView) v.findViewById(R.id.lv_order_bike_state);
		lvSeven.setVisibility(View.VISIBLE);
		mAbPullToRefreshView.setOnHeaderRefreshListener(this);
		// Only pull-down refresh is used; there is no paging.
		mAbPullToRefreshView.setLoadMoreEnable(false);
		
		
		totalist=new ArrayList<BikeStateBean>();
		adapter=new BikeStateAdapter(getActivity(), totalist);
		lvSeven.setAdapter(adapter);
	}


	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		new Handler().postDelayed(new Runnable() {
			public void run() {
				// Empties the screen at once; onSuccess clears again before refilling.
				totalist.clear();
				adapter.notifyDataSetChanged();
				getData();
				// Ends the header animation once the request is sent, not when the asynchronous
				// reply arrives.
				mAbPullToRefreshView.onHeaderRefreshFinish();
			}
		}, 1000);
	}


	
}
