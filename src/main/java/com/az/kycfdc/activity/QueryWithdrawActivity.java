/*
 * Lists the user's withdrawal records page by page in a pull-to-refresh list. getData builds a GET
 * URL with user id, page size and page number, signs the same parameters plus a timestamp, and
 * sends the signature in headers. A reply containing "rownum" is parsed as an array of records
 * that replaces the list on page 1 and is appended on later pages; other replies are shown as a
 * message. Pulling the header resets page to 1 and pulling the footer advances it, each after a
 * one-second delay.
 */
package com.az.kycfdc.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.ab.view.pullview.AbPullToRefreshView;
import com.az.kycfdc.R;
import com.az.kycfdc.adapter.QueryWithdrawAdapter;
import com.az.kycfdc.bean.QueryWithdrawBean;
import com.az.kycfdc.url.HttpURL;
import com.az.kycfdc.utils.AppComm;
import com.az.kycfdc.utils.MyMD5;
import com.az.kycfdc.utils.PreferenceUtil;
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

public class QueryWithdrawActivity extends BaseActivity implements AbPullToRefreshView.OnHeaderRefreshListener,AbPullToRefreshView.OnFooterLoadListener, View.OnClickListener {

	private ListView lvQueryWithdraw;
	/**
	 * Page number shared by the URL and the signed parameters; the refresh handlers change it
	 * before each getData call.
	 */
	private int page = 1;
	private QueryWithdrawAdapter adapter;
	private AbPullToRefreshView mAbPullToRefreshView;
	/**
	 * The same list object is handed to the adapter, so it is changed in place and followed by
	 * notifyDataSetChanged.
	 */
	private List<QueryWithdrawBean> totalist = null;
	private String queryWithdrawURL;
	private ImageView imgBack;

	long time;// 秒数
	/**
	 * Working values of the latest signature and error parse, kept as fields though each call
	 * rewrites them.
	 */
	private String differentTime,sign32,privateKey=AppComm.Key,subString,endResult,mMessage,mResult,mapSort;
	private Map<String, String> map = null;
	private List<Map.Entry<String, String>> mapList = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_query_withdraw);
		initView();
		getData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back_querywithdraw:
			finish();
			break;
		default:
			break;
		}
	}

	private void initView() {
		imgBack = (ImageView) this.findViewById(R.id.image_back_querywithdraw);
		imgBack.setOnClickListener(this);
		lvQueryWithdraw = (ListView) this.findViewById(R.id.lv_querywithdraw);
		mAbPullToRefreshView = (AbPullToRefreshView) this
				.findViewById(R.id.pull_refresh_view_fragment_query_withdraw);
		mAbPullToRefreshView.setOnHeaderRefreshListener(this);
		mAbPullToRefreshView.setOnFooterLoadListener(this);
		totalist = new ArrayList<QueryWithdrawBean>();
		adapter = new QueryWithdrawAdapter(this, totalist);
		lvQueryWithdraw.setAdapter(adapter);
	}

	private void getData() {
		/*****************
		 * 生成sign签名：首先生成时间戳，然后把所有参数按键名字母顺序排列拼成字符串，
		 * 末尾加上密钥后取md5
		 *****************/
		String userTel = PreferenceUtil.getInstance(QueryWithdrawActivity.this)
				.getUserTel("");
		queryWithdrawURL = HttpURL.URL_QUERYWITHDRAW + "?userid=" + userTel + "&rows="
				+ AppComm.ItemNum + "&page="+page;
		// Timestamp in whole seconds; the same string goes into the signed map and the ts header,
		// so the server can rebuild the signed text.
		time = System.currentTimeMillis() / 1000;
		differentTime = String.valueOf(time);

		map = new HashMap<String, String>();
		map.put("userid", userTel);
		map.put("ts", differentTime);
		map.put("uid", "110");
		map.put("rows", AppComm.ItemNum);
		map.put("page", page + "");

		// HashMap order is unspecified, so entries are sorted by key before joining. Keys compare
		// as plain strings, giving page, rows, ts, uid, userid; on page 1 the joined text reads
		// "page=1&rows=<ItemNum>&ts=<seconds>&uid=110&userid=<phone>".
		mapList = new ArrayList<Map.Entry<String, String>>(map.entrySet());
		Collections.sort(mapList,
				new Comparator<Map.Entry<String, String>>() {
					public int compare(Map.Entry<String, String> mapping1,
							Map.Entry<String, String> mapping2) {
						return mapping1.getKey().compareTo(mapping2.getKey());// 按照键名排序
					}
				});

		String mapAll = "";
		for (Map.Entry<String, String> mapping : mapList) {
			String element = "";// 每个元素（K=V）
			mapSort = mapping.getKey() + "=" + mapping.getValue();
			element = mapSort + "&";
			mapAll = mapAll + element;
		}
		// Cuts the trailing "&" the loop leaves; the map always holds five entries, so the string
		// is never empty here.
		subString = mapAll.substring(0, mapAll.length() - 1);
		String all = subString + privateKey;
		// 获取sign参数的值
		sign32 = MyMD5.md5(all);
	
		RequestParams params = new RequestParams();
		// The signature and its inputs travel as headers while the listed parameters themselves go
		// in the query string.
		params.addHeader("sign", sign32);
		params.addHeader("ts", differentTime);
		params.addHeader("uid", "110");
		
		HttpUtils mUtils = new HttpUtils();
		
		mUtils.send(HttpRequest.HttpMethod.GET, queryWithdrawURL, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String message) {
						Toast.makeText(QueryWithdrawActivity.this, "请求失败,请检查网络！",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// Only bodies mentioning "rownum" are treated as record arrays.
						if (!responseInfo.result.equals(null) && responseInfo.result.contains("rownum")) {
							try {
								JSONArray mArray = new JSONArray(responseInfo.result);
								System.out.println("***arry***" + mArray.length());
								if (page == 1) totalist.clear();// 下一页追加在已有记录后面
								for (int i = 0; i < mArray.length(); i++) {
									JSONObject mObject = (JSONObject) mArray
											.get(i);
									String orderNum = mObject.optString("seqno");
									String cardNum = mObject
											.optString("bankcardnumber");
									String cardName = mObject
											.optString("bankname");
									String money = mObject.optString("cashmoney");
									String orderTime = mObject
											.optString("cashdatetime");
									QueryWithdrawBean mQWBean = new QueryWithdrawBean();
									mQWBean.setSeqno(orderNum);
									mQWBean.setBankcardnumber(cardNum);
									mQWBean.setBankname(cardName);
									mQWBean.setCashmoney(money);
									mQWBean.setCashdatetime(orderTime);
									totalist.add(mQWBean);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// Runs even after a parse error, so records added before the failure
							// still show.
							adapter.notifyDataSetChanged();
						} else {
							try {
								// For an escaped string body, backslashes are stripped and the
								// first and last characters dropped; for example a quoted
								// "{\"Message\":\"x\"}" becomes {"Message":"x"}, whose Message is
								// shown with a prompt to check the phone's clock, which supplies
								// the ts value.
								if (responseInfo.result.contains("\\")) {
									mResult = responseInfo.result.replace("\\", "");
									endResult = mResult.substring(1, mResult.length()-1);
									JSONObject eObject = new JSONObject(endResult);
									mMessage = eObject.optString("Message");
									Toast.makeText(QueryWithdrawActivity.this, mMessage+"请检查手机是否为当前时间并重试！", Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(QueryWithdrawActivity.this, "请重试！",	Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}		
						}
					}
				});
	}

	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// Advances to the next page before fetching; the finish call below runs as soon as
				// the request is sent, not when its reply arrives.
				page++;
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
				// Page 1 is what makes onSuccess clear the list instead of appending to it.
				page = 1;//这里千万要重置下页码
				getData();
				mAbPullToRefreshView.onHeaderRefreshFinish();
			}
		}, 1000);
	}
}
