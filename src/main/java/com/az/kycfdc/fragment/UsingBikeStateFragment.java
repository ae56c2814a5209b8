/*
 * Shows the signed-in user's bike reservations in a pull-to-refresh list, with pull-up loading
 * turned off. onCreateView builds the views and the list shared with the adapter, then fetches. A
 * pull-down clears the list and fetches again after one second. Each fetch is an unsigned GET
 * keyed by the stored phone number. The callback either rebuilds the whole list from a JSON array,
 * turning state codes and blank addresses into readable text, or shows the server's Message.
 */
package com.az.kycfdc.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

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

public class UsingBikeStateFragment extends Fragment implements AbPullToRefreshView.OnHeaderRefreshListener{
	private View rootView;
	private AbPullToRefreshView mAbPullToRefreshView;
	private ListView lvSeven;
	private BikeStateAdapter adapter;
	/**
	 * Shared with the adapter; each successful fetch replaces its full contents because there is
	 * no paging.
	 */
	private List<BikeStateBean> totalist=null;
	private String msgMessage;
	private String gBBAURL;
	private String userTel;
	public UsingBikeStateFragment() {
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView=inflater.inflate(R.layout.fragment_using_bike_state, container, false);
		initView();
		getData();
		return rootView;
	}
	private void getData() {
		userTel=PreferenceUtil.getInstance(getActivity()).getUserTel("");
		gBBAURL=HttpURL.URL_GetORDERBIKEA+"?userId="+userTel;
		// Client with a 4000 ms timeout; the 3000 ms cache expiry set next applies to this client
		// instance.
		HttpUtils mUtils=new HttpUtils(4000);
		mUtils.configCurrentHttpCacheExpiry(3000);
		mUtils.send(HttpRequest.HttpMethod.GET, gBBAURL, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String message) {
				Toast.makeText(getActivity(), "请求失败,请检查网络！", 1500).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if(responseInfo.result != null){//判断返回的数据是否有值
					if(responseInfo.result.contains("userid")){ //请求的数据是否包含子字符串userid
							try {
								JSONArray mArray=new JSONArray(responseInfo.result);
								totalist.clear();//每次进行新的循环时，都将以前的数据清空
								for (int i = 0; i <mArray.length(); i++) {
									JSONObject mObject=(JSONObject) mArray.get(i);
									String deviceNum=mObject.optString("deviceno");
									String seqno=mObject.optString("seqno");
									String orderTime=mObject.optString("bespeaktime");
									String bikeAddress=mObject.optString("gpsaddress");
									String bikeState=mObject.optString("state");
									String bikePZ=mObject.optString("equipmentname");
									String userId=mObject.optString("userid");
									// optString gives an empty string for a missing field and the
									// text null for a JSON null, so both cases fall back to the
									// not-obtained label.
									if(bikeAddress.equals("")||bikeAddress=="" ||bikeAddress==null||bikeAddress.isEmpty()||bikeAddress.equals("null")){
										bikeAddress="未获取到";
									}
									// State codes 0 to 3 map to booked and waiting, booked and
									// used, booking failed, and cancelled; any other value is
									// shown as received.
									if(bikeState.equals("0")){
										bikeState="预约成功待使用";
									}else if(bikeState.equals("1")){
										bikeState="预约成功已使用";
									}else if(bikeState.equals("2")){
										bikeState="预约失败";
									}else if(bikeState.equals("3")){
										bikeState="取消预约";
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
								
								
							} catch (JSONException e) {
								e.printStackTrace();
								// A parse error still reaches notifyDataSetChanged below, so rows
								// read before the bad element remain listed.
								Toast.makeText(getActivity(), "请求失败请重试！", 1500).show();
							}
							adapter.notifyDataSetChanged();
					}else{
						try {
							
							// Only bodies containing Message are parsed as an object; the rest get
							// a generic retry toast.
							if(responseInfo.result.contains("Message")){
								JSONObject msgObject=new JSONObject(responseInfo.result);
								msgMessage=msgObject.optString("Message");
								Toast.makeText(getActivity(), msgMessage, 1500).show();
							}else{
								Toast.makeText(getActivity(), "请求失败请重试！", 1500).show();
							}
							
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}
				}
			}
		});
		
	}
	
	private void initView() {
		mAbPullToRefreshView=(AbPullToRefreshView) rootView.findViewById(R.id.pull_refresh_view_fragment_using_bike_state);
		lvSeven=(ListView) rootView.findViewById(R.id.lv_using_bike_state);
		mAbPullToRefreshView.setOnHeaderRefreshListener(this);//设置下拉刷新监听
		mAbPullToRefreshView.setLoadMoreEnable(false);//为false时没有上拉加载功能
		totalist=new ArrayList<>();
		adapter=new BikeStateAdapter(getActivity(), totalist);
		lvSeven.setAdapter(adapter);
	}
	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				
				// Emptying and notifying first leaves the list blank while the request runs;
				// onHeaderRefreshFinish is called right after the send, before any response
				// arrives.
				totalist.clear();
				adapter.notifyDataSetChanged();
				getData();
				mAbPullToRefreshView.onHeaderRefreshFinish();
				
			}
		}, 1000);
	}

}
