/*
 * Shows the user's credit score history as a paged list with pull-to-refresh and load-more.
 * getData builds a GET URL from the stored user phone, the page size AppComm.ItemNum and the
 * current page. Its callback turns a JSON array reply into IntegralBean rows in totalist, which
 * the adapter displays. The header and footer listeners reset or advance page and call getData
 * again after a one-second delay. A reply without "rownum" is read instead as an object carrying
 * Code and Message.
 */
package com.az.kycfdc.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.view.pullview.AbPullToRefreshView;
import com.az.kycfdc.R;
import com.az.kycfdc.adapter.IntegralAdapter;
import com.az.kycfdc.bean.IntegralBean;
import com.az.kycfdc.url.HttpURL;
import com.az.kycfdc.utils.AppComm;
import com.az.kycfdc.utils.CommonUtil;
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
 *  我的积分
 * 
 */
public class MyIntegralActivity extends BaseActivity implements View.OnClickListener,AbPullToRefreshView.OnHeaderRefreshListener,AbPullToRefreshView.OnFooterLoadListener
{
	
	private AbPullToRefreshView myRefreshView;
	private IntegralAdapter iAdapter;
	
	/**
	 * Backing list shared with iAdapter; it is changed in place and the adapter notified, and it
	 * is not replaced after initView creates it.
	 */
	private List<IntegralBean> totalist = null;
	private ListView mListView;
	
	private ImageView imgBack;
	private String userTel;
	private String getIURL;
	/**
	 * 1-based page number sent with every request; header refresh sets it to 1 and footer load
	 * adds 1.
	 */
	int page = 1;
	private TextView tvRule,tvNoDataTip;
	/**
	 * Sign for the row being parsed; it is reassigned for every row before being stored in the
	 * bean.
	 */
	String upOrdown;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_integral);
		
		// The request is asynchronous, and its callback uses totalist, mListView and iAdapter,
		// which initView creates right after this call.
		getData();

		initView();
	}

	/**访问接口获取数据*/
	private void getData()
	{
		
		userTel = PreferenceUtil.getInstance(this.getApplicationContext()).getUserTel("");
		
		// For example, on page 2 the query ends with "&Page=2" after the user id and row count.
		getIURL = HttpURL.URL_GETXINYONG+"?UserId="+userTel+"&Row="+AppComm.ItemNum+"&Page="+page;
		
		HttpUtils mUtils = new HttpUtils();
		// Sets the xUtils HTTP cache expiry to 1000 ms for requests made through this HttpUtils
		// instance.
		mUtils.configCurrentHttpCacheExpiry(1000);
		mUtils.send(HttpRequest.HttpMethod.GET, getIURL, new RequestCallBack<String>() 
		{


	   @Override
	   public void onFailure(HttpException error, String message)
	   {
		   Toast.makeText(MyIntegralActivity.this, "请求失败,请检查网络！", Toast.LENGTH_SHORT).show();
	   }

	   @Override
	   public void onSuccess(ResponseInfo<String> info) 
	   {
		// The raw body counts as a page of rows only if the text "rownum" appears anywhere in it;
		// otherwise it goes to the error branch.
		if (!info.result.equals(null) && info.result.contains("rownum")) 
		{
			try 
			 {
		     JSONArray mArray = new JSONArray(info.result);
		     
		     // Page 1 replaces the list; a footer load appends the next page to it.
		     if (page == 1) totalist.clear();
		     mListView.setVisibility(View.VISIBLE);
		     
		     for (int i = 0; i < mArray.length(); i++) 
		     {
		    	 JSONObject mObject =(JSONObject) mArray.get(i);
				 String myITime = mObject.optString("createtime");

				 String myINum = mObject.optString("creditscore");
				 String myIState = mObject.optString("credittype");
					
				 // Types 1 to 4 add credit and get "+", while 5 and 6 subtract and get the
				 // full-width "－". For example, credittype "5" stores the type-5 label with sign
				 // "－".
				 if (myIState.equals("1"))
				 {
					myIState = "用户首次注册";
					upOrdown = "+";
				 }else if (myIState.equals("2"))
				 {
					myIState = "成功邀请好友";
					upOrdown = "+";
				 }else if (myIState.equals("3"))
				 {
					myIState = "举报违规车辆";
					upOrdown = "+";
				 }else  if (myIState.equals("4"))
				 {
					myIState = "举报破坏车辆";
					upOrdown = "+";
				 }else  if (myIState.equals("5"))
				 {
					myIState = "违规停车";
					upOrdown = "－";
				 }else if (myIState.equals("6"))
				 {
					myIState = "恶意锁车";
					upOrdown = "－";
				 }else
				 {
					myIState = "暂无";
					// An unknown type shows no sign, not the previous row's.
					upOrdown = "";
				 }
				 
				 IntegralBean mCRBean = new IntegralBean();
				 mCRBean.setCreatetime(myITime);
				 mCRBean.setCreditscore(myINum);
				 mCRBean.setCredittype(myIState);
				 mCRBean.setUpordown(upOrdown);
				 
				 totalist.add(mCRBean);
		     }
			}  catch (JSONException e) 
			{
				// If an element fails partway through the loop, the rows added before it stay in
				// the list.
				e.printStackTrace();
			}
		    
		    // Runs even after a parse error, so the list shows whatever rows were added.
		    iAdapter.notifyDataSetChanged();
		    
		}else 
		{
			try 
			{

				// A body that is neither an array containing "rownum" nor a JSON object ends in
				// the catch below, and no message is shown.
				JSONObject mObject = new JSONObject(info.result);
				String msgStr = mObject.optString("Message");
				String code = mObject.optString("Code");
				// Only code "0030" on page 1 hides the list and moves the message into the tip view;
				// past the last page the rows already shown stay. Other codes just toast.
				if (code.equals("0030") && page == 1) 
				{
					mListView.setVisibility(View.GONE);
					tvNoDataTip.setText(msgStr);
				}
				Toast.makeText(MyIntegralActivity.this, msgStr, Toast.LENGTH_SHORT).show();
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
		}			
	   }
	});
		
	}

	private void initView()
	{
		myRefreshView = (AbPullToRefreshView) findViewById(R.id.pull_refresh_view_lv_myintegral);
		myRefreshView.setOnHeaderRefreshListener(this);
		myRefreshView.setOnFooterLoadListener(this);
		
		tvRule = (TextView) findViewById(R.id.tv_myintegral_rule);
		tvRule.setOnClickListener(this);
		
		tvNoDataTip = (TextView) findViewById(R.id.tv_query_integral_tip);
		
		mListView = (ListView) findViewById(R.id.lv_myintegral_data);
		imgBack = (ImageView) findViewById(R.id.image_back_myintegral_data);
		imgBack.setOnClickListener(this);
		
		totalist = new ArrayList<IntegralBean>();
		iAdapter = new IntegralAdapter(MyIntegralActivity.this, totalist);
		mListView.setAdapter(iAdapter);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.image_back_myintegral_data:
			
			MyIntegralActivity.this.finish();
			break;
			
		case R.id.tv_myintegral_rule:
			
			CommonUtil.gotoActivity(MyIntegralActivity.this, RuleActivity.class, false);
			break;

		default:
			break;
		}
	}


	@Override
	public void onFooterLoad(AbPullToRefreshView view)
	{
		 //上拉加载的效果延时1秒
		new Handler().postDelayed(new Runnable() 
		{
			
			public void run() 
			{
				// The page is advanced before the request is sent. The finish call below runs
				// right after sending, not when the reply arrives.
				page++;
				getData();
				//表示加载结束
				myRefreshView.onFooterLoadFinish();
			}

		}, 1000);//延时1s
	}

	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) 
	{

		 //下拉刷新的效果延时处理，延时1秒后重新请求数据
		 new Handler().postDelayed(new Runnable() 
		 {
			
			public void run() 
			{
				// Resetting to page 1 makes the success branch clear the old rows before adding
				// the fresh first page.
				page = 1;
				getData();
				
				myRefreshView.onHeaderRefreshFinish();
			}
		 }, 1000);//延时1s
		
	}

}
