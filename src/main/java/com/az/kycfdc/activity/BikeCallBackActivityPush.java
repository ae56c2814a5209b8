/*
 * Shows the user's bike-return review records when opened from a JPush notification, paging them
 * from the server with pull-to-refresh. onCreate reads the notification alert into result,
 * initView builds the list and adapter over totalist, and getData then fetches page number page.
 * getData must run after initView, because its callback fills totalist and touches lvAll and
 * tvTip. Pull-down resets page to 1 and pull-up advances it, while failures or end-of-data step it
 * back. Leaving by the back image or the back key both use result to decide what MainActivity is
 * told before this screen finishes.
 */
package com.az.kycfdc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.ab.view.pullview.AbPullToRefreshView;
import com.az.kycfdc.R;
import com.az.kycfdc.adapter.BikeCBAdapter;
import com.az.kycfdc.bean.BikeCallBackBean;
import com.az.kycfdc.url.HttpURL;
import com.az.kycfdc.utils.AppComm;
import com.az.kycfdc.utils.PreferenceUtil;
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

/**
 * 查询消息列表
 */
public class BikeCallBackActivityPush extends BaseActivity implements AbPullToRefreshView.OnHeaderRefreshListener,
		AbPullToRefreshView.OnFooterLoadListener {
	private ImageView imgBack;// 返回键
	private ListView lvAll;
	TextView tvTip;
	private AbPullToRefreshView mAbPullToRefreshView;
	private int page = 1;
	private String userTel;// 用户电话
	private String getBCBURL;// 用户获取还车回调的URL
	/**
	 * Backing list handed to the adapter in initView; it is cleared and refilled in place and
	 * never replaced, so the adapter keeps showing the same list object.
	 */
	private List<BikeCallBackBean> totalist = null;
	private BikeCBAdapter adapter;
	private String result;// 用于判断是通过成功还是被拒绝
	private String msgMessage;
	/**
	 * isDeal and reasonStr are scratch values overwritten for each row in onSuccess; only the
	 * copies stored in each bean matter afterwards.
	 */
	private String isDeal;
	private String deviceNum;
	private String createTime;
	private String reasonStr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bike_call_back);
		// 取值
		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = getIntent().getExtras();
			// Any alert text containing 拒绝 counts as a rejection and sets result to "0"; every
			// other alert text, including a plain approval, gives "1".
			if (bundle.getString(JPushInterface.EXTRA_ALERT).contains("拒绝")) {
				result = "0";
			} else {
				result = "1";
			}
		}

		// 初始化组件
		this.initView();
		// 获取数据
		this.getData();
	}

	private void getData() {
		userTel = PreferenceUtil.getInstance(this).getUserTel("");
		// Example: with page 2 the query ends with the rows count from AppComm.ItemNum followed by
		// &page=2, and the user id is the phone number read from stored preferences.
		getBCBURL = HttpURL.URL_GETBIKECALLBACK + "?userid=" + userTel + "&rows=" + AppComm.ItemNum + "&page="
				+ page;
		HttpUtils mUtils = new HttpUtils();
		mUtils.send(HttpRequest.HttpMethod.GET, getBCBURL, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String message) {
				// a failed load-more asks the same page again on the next pull-up
				if (page > 1) {
					page--;
				}
				Toast.makeText(BikeCallBackActivityPush.this, "请求失败,请检查网络！", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				// A body containing rownum is treated as a JSON array of rows; any other body is
				// parsed as an object carrying Code and Message.
				if (!response.result.equals(null) && response.result.contains("rownum")) {
					try {
						JSONArray mArray = new JSONArray(response.result);
						// Page 1 replaces the rows shown; a later page is added after them.
						if (page == 1) {
							totalist.clear();
						}
						lvAll.setVisibility(View.VISIBLE);
						for (int i = 0; i < mArray.length(); i++) {
							JSONObject mObject = (JSONObject) mArray.get(i);
							isDeal = mObject.optString("isdeal");
							// Example: isdeal 2 becomes 审核被拒绝 and keeps the server's reason, 1 and
							// 0 map to the passed and pending labels with an empty reason, and any
							// other value gets the abnormal-state label.
							if (isDeal.equals("2")) {
								isDeal = "审核被拒绝";
								reasonStr = mObject.optString("reason");
							} else if (isDeal.equals("1")) {
								isDeal = "审核已通过";
								reasonStr = "";
							} else if (isDeal.equals("0")) {
								isDeal = "审核处理中";
								reasonStr = "";
							} else {
								isDeal = "审核状态异常";
								reasonStr = "";
							}

							deviceNum = mObject.optString("qrcodenum");
							createTime = mObject.optString("createtime");
							BikeCallBackBean mCRBean = new BikeCallBackBean();
							mCRBean.setQrcodenum(deviceNum);
							mCRBean.setCreatetime(createTime);
							mCRBean.setIsdeal(isDeal);
							mCRBean.setReason(reasonStr);
							totalist.add(mCRBean);

						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// This runs even when parsing stops part way through, so rows added before the
					// bad element still appear.
					adapter.notifyDataSetChanged();
				} else {
					try {
						JSONObject msgObject = new JSONObject(response.result);
						String myCode = msgObject.optString("Code");
						msgMessage = msgObject.optString("Message");
						// Code "0030" on page 1 hides the list and shows the server message in its
						// place; past the last page the rows shown stay and page steps back. The
						// message is toasted for every code.
						if (myCode.equals("0030") && page > 1) {
							page--;
						} else if (myCode.equals("0030")) {
							lvAll.setVisibility(View.GONE);
							tvTip.setText(msgMessage);
						}
						Toast.makeText(BikeCallBackActivityPush.this, msgMessage, Toast.LENGTH_SHORT).show();
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(BikeCallBackActivityPush.this, "请求失败请重试！", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}

	private void initView() {
		imgBack = (ImageView) findViewById(R.id.image_back_bike_callback);
		lvAll = (ListView) findViewById(R.id.lv_bike_callback);
		tvTip = (TextView) findViewById(R.id.tv_query_bcb_tip);

		mAbPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.pull_refresh_view_fragment_query_bcb);
		mAbPullToRefreshView.setOnHeaderRefreshListener(this);
		mAbPullToRefreshView.setOnFooterLoadListener(this);

		totalist = new ArrayList<BikeCallBackBean>();
		adapter = new BikeCBAdapter(BikeCallBackActivityPush.this, totalist);
		lvAll.setAdapter(adapter);

		imgBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// If passed, this clears "myBIkePZH2" and opens MainActivity with the "mHide1"
				// extra. If rejected, it stores the rejection text under "disposeText" first. Any
				// other value just finishes. Keep this in step with onKeyDown.
				if (result.equals("1")) {
					PreferenceUtil.getInstance(BikeCallBackActivityPush.this).setString("myBIkePZH2", "");
					Intent mClose = new Intent(BikeCallBackActivityPush.this, MainActivity.class);
					mClose.putExtra("mHide1", "审核通过隐藏");
					startActivity(mClose);
				} else if (result.equals("0")) {
					PreferenceUtil.getInstance(BikeCallBackActivityPush.this).setString("disposeText", "审核已拒绝");
					Intent mClose = new Intent(BikeCallBackActivityPush.this, MainActivity.class);
					startActivity(mClose);
				}

				finish();
			}
		});
	}

	// 下拉刷新
	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				page = 1;
				getData();
				// getData only queues the asynchronous request, so the header indicator closes
				// before the response arrives.
				mAbPullToRefreshView.onHeaderRefreshFinish();
			}
		}, 1000);
	}

	// 上拉加载
	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {

				// page is advanced before the request is sent; the failure path and the 0030 path
				// step it back, so the next pull-up asks for the same page again.
				page++;
				getData();
				mAbPullToRefreshView.onFooterLoadFinish();
			}
		}, 1000);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Uses the same branching as the back image's click handler; returning true consumes the
		// key so the default back handling does not also run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (result.equals("1")) {
				PreferenceUtil.getInstance(BikeCallBackActivityPush.this).setString("myBIkePZH2", "");
				Intent mClose = new Intent(BikeCallBackActivityPush.this, MainActivity.class);
				mClose.putExtra("mHide1", "审核通过隐藏");
				startActivity(mClose);
			} else if (result.equals("0")) {
				PreferenceUtil.getInstance(BikeCallBackActivityPush.this).setString("disposeText", "审核已拒绝");
				Intent mClose = new Intent(BikeCallBackActivityPush.this, MainActivity.class);
				startActivity(mClose);
			}
			this.finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
