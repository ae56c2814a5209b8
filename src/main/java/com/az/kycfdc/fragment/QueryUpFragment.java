/*
 * Loads the signed-in user's withdrawal and deposit-refund records page by page and shows them in
 * a pull-to-refresh list. onCreateView wires the views, creates the list that the adapter shares,
 * then fetches page 1. Pulling down resets the page to 1 and pulling up advances it, each after a
 * one-second delay, and both call the same fetch. Each fetch signs its parameters with an MD5 over
 * the sorted query plus a key, and sends the signature, timestamp and uid as headers. The response
 * then either fills the shared list from a JSON array or shows a server message.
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
import com.az.kycfdc.adapter.ExpenseRecordAdapter;
import com.az.kycfdc.bean.ExpenseRecordBean;
import com.az.kycfdc.url.HttpURL;
import com.az.kycfdc.utils.AppComm;
import com.az.kycfdc.utils.MyMD5;
import com.az.kycfdc.utils.PreferenceUtil;
import com.az.kycfdc.utils.Toast;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QueryUpFragment extends Fragment implements AbPullToRefreshView.OnHeaderRefreshListener,
AbPullToRefreshView.OnFooterLoadListener{
	private View rootView;
	private AbPullToRefreshView mAbPullToRefreshView;
	private ListView lvUp;
	private String queryUpURL;
	private String mResult;
	private String differentTime;
	private String mMessage;
	private ExpenseRecordAdapter adapter;
	/**
	 * Same list instance the adapter holds, so rows are added or cleared here and then made
	 * visible with notifyDataSetChanged.
	 */
	private List<ExpenseRecordBean> totalist=null;
	/**
	 * One-based page number sent as the page parameter; header refresh resets it to 1 and footer
	 * load increments it before each fetch.
	 */
	private int page=1;
	private String sign32;
	private Map<String,String>map=null;
	private List<Map.Entry<String, String>> mapList = null;
	private String mapSort;
	private String subString;
	private String privateKey=AppComm.Key;
	private String endResult;
	long time;
	public QueryUpFragment() {
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView=inflater.inflate(R.layout.fragment_query_up, container, false);
		initView();
		getData();
		return rootView;
	}
	private void getData() {
		
		String userTel=PreferenceUtil.getInstance(getActivity()).getUserTel("");
		String tsStr="";
		 // Only querytype, userid, rows and page go in the URL; ts and uid travel as headers but
		 // are still part of the signed set built below.
		 queryUpURL=HttpURL.URL_QUERYEXPENSE+"?querytype="+AppComm.queryDeposit+"&userid="+userTel+"&rows="+AppComm.ItemNum+"&page="+page;     
		 // Timestamp in whole seconds from the device clock, used both in the signature and as the
		 // ts header, so both carry the same value.
		 time = System.currentTimeMillis()/1000;
		differentTime=String.valueOf(time);
		map=new HashMap<>();
		map.put("querytype", AppComm.queryDeposit);
		map.put("userid", userTel);
		map.put("ts", differentTime);
		map.put("uid", "110");
		map.put("rows", AppComm.ItemNum);
		map.put("page", (""+page));
		
		// 按参数名排序后拼接，再加私钥计算签名
		mapList = new ArrayList<Map.Entry<String, String>>(map.entrySet());
        Collections.sort(mapList,new Comparator<Map.Entry<String, String>>(){
			@Override
			public int compare(Map.Entry<String, String> o1,
					Map.Entry<String, String> o2) {
				  return o1.getKey().compareTo(o2.getKey());
			}
        });
        
        // With the six keys sorted, the string becomes
        // page=..&querytype=..&rows=..&ts=..&uid=..&userid=..&; uid comes before userid because i
        // sorts before s.
        for (Map.Entry<String, String> mapping : mapList) {
        	mapSort=mapping.getKey() + "=" +mapping.getValue();
        	tsStr +=mapSort+"&";
        	
        }
        // Drops the trailing ampersand; tsStr is never empty here because the map always holds six
        // entries.
        subString = tsStr.substring(0,tsStr.length()-1);
        String all = subString + privateKey;
    
        // The digest of the joined string plus the key becomes the sign header, so changing any
        // signed value after this point would make sign disagree with what is sent.
        sign32 = MyMD5.md5(all);
		
		RequestParams params=new RequestParams();
		params.addHeader("sign", sign32);
		params.addHeader("ts", differentTime);
		params.addHeader("uid", "110");
		// Client with a 5000 ms timeout.
		HttpUtils mUtils=new HttpUtils(5000);
		mUtils.send(HttpRequest.HttpMethod.GET, queryUpURL, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String message) {
				Toast.makeText(getActivity(), "请求失败,请检查网络！", 1500).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if(!responseInfo.result.equals(null)){//判断返回的数据是否有值
					// A body containing rownum is parsed as a JSON array of record objects; any
					// other body is handled as an error response.
					if(responseInfo.result.contains("rownum")){ //请求的数据是否包含子字符串rownum
						try {
							JSONArray mArray=new JSONArray(responseInfo.result);
							if(page==1) totalist.clear();//第一页时清空以前的数据，加载下一页时追加在后面
							for (int i = 0; i <mArray.length(); i++) {
								JSONObject mObject=(JSONObject) mArray.get(i);
								String orderNum=mObject.optString("seqno");
								String rechargeTime=mObject.optString("paydate");
								String rechargeType=mObject.optString("biztype");
								// biztype 3 is shown as balance withdrawal, 5 as deposit refund,
								// and every other value as an unknown-result label.
								if(rechargeType.equals("3")){
									rechargeType="余额提现";
								}else if(rechargeType.equals("5")){
									rechargeType="押金退还";
								}else{
									rechargeType="未知结果";
								}
									
								String rechargePrice=mObject.optString("payamount");
								String rechargeState=mObject.optString("paystatus");
								ExpenseRecordBean mERBean=new ExpenseRecordBean();
								mERBean.setSeqno(orderNum);
								mERBean.setPaydate(rechargeTime);
								mERBean.setPaytype(rechargeType);
								mERBean.setPayamount(rechargePrice);
								mERBean.setPaystatus(rechargeState);
								totalist.add(mERBean);
								
							}
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Runs even after a JSONException, so rows parsed before the bad element
						// stay listed.
						adapter.notifyDataSetChanged();
					}else{
						try {
							// Escaped bodies have their backslashes removed and their first and
							// last characters cut off before the rest is parsed as an object; the
							// appended hint asks the user to check the phone's time, which feeds
							// the signed ts.
							if(responseInfo.result.contains("\\")){
								mResult = responseInfo.result.replace("\\", "");
								endResult=mResult.substring(1, mResult.length() - 1 ); 
								JSONObject eObject=new JSONObject(endResult);
								mMessage = eObject.optString("Message");
								Toast.makeText(getActivity(), mMessage+"请检查手机是否为当前时间并重试！", 1500).show();
							}else if(responseInfo.result.contains("Message")){
								JSONObject eObject=new JSONObject(responseInfo.result);
								mMessage= eObject.optString("Message");
								
								Toast.makeText(getActivity(), mMessage, 1500).show();
							}else{
								Toast.makeText(getActivity(), "请失败请重试！", 1500).show();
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
		mAbPullToRefreshView=(AbPullToRefreshView) rootView.findViewById(R.id.pull_refresh_view_fragment_query_up);
		lvUp=(ListView) rootView.findViewById(R.id.lv_query_up);
		mAbPullToRefreshView.setOnHeaderRefreshListener(this);
		mAbPullToRefreshView.setOnFooterLoadListener(this);
		totalist=new ArrayList<>();
		adapter=new ExpenseRecordAdapter(getActivity(), totalist);
		lvUp.setAdapter(adapter);
	}
	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
			
				// Advances the page before fetching so the callback appends instead of clearing;
				// onFooterLoadFinish runs as soon as the request is sent, not when it completes.
				page=page+1;
				getData();
				mAbPullToRefreshView.onFooterLoadFinish();
				
				
			}
		}, 1000);
	}

	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				
				// Resetting to page 1 makes the callback clear the list before it adds the fresh
				// rows.
				page=1;
				
				getData();
				mAbPullToRefreshView.onHeaderRefreshFinish();
				
			}
		}, 1000);
	}

}
