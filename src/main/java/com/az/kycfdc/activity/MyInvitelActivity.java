/*
 * Lists the people the user has invited, with each one's real-name verification status, as a paged
 * list with pull-to-refresh and load-more. getData sends a GET built from the stored user phone,
 * the page size AppComm.ItemNum and the current page. Its callback maps each element of a JSON
 * array reply to an InviteBean in totalist for InviteAdapter. A reply without "rownum" is read as
 * an object whose Code and Message drive the empty-state tip and a toast. The refresh listeners
 * set page and request again after one second.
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
import com.az.kycfdc.adapter.InviteAdapter;
import com.az.kycfdc.bean.InviteBean;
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
 *  我的邀请
 * 
 */
public class MyInvitelActivity extends BaseActivity implements View.OnClickListener,AbPullToRefreshView.OnHeaderRefreshListener,AbPullToRefreshView.OnFooterLoadListener
{
	
	private AbPullToRefreshView myRefreshView;
	
	private InviteAdapter iAdapter;
	
	/**
	 * Owned by this activity and shared with iAdapter; it is changed in place, and each change is
	 * followed by notifyDataSetChanged.
	 */
	private List<InviteBean> totalist = null;
	
	private ListView mListView;
	
	private ImageView imgBack;
	private String userTel;
	private String getIURL;
	/**
	 * 1-based page; footer load increments it and header refresh resets it to 1.
	 */
	int page = 1;
	
	private TextView tvNoDataTip;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_invite);

		// The reply arrives asynchronously and is handled against the list, view and adapter that
		// initView sets up right after this call.
		getData();

		initView();
	}

	/**访问接口获取数据*/
	private void getData()
	{
		
		userTel = PreferenceUtil.getInstance(this.getApplicationContext()).getUserTel("");
		getIURL = HttpURL.URL_GETINVITEDATA+"?UserId="+userTel+"&Row="+AppComm.ItemNum+"&Page="+page;
		
		HttpUtils mUtils = new HttpUtils();
		// Uses the same 1000 ms xUtils cache expiry as the credit list.
		mUtils.configCurrentHttpCacheExpiry(1000);
		mUtils.send(HttpRequest.HttpMethod.GET, getIURL, new RequestCallBack<String>() 
		{


	   @Override
	   public void onFailure(HttpException error, String message)
	   {
		   Toast.makeText(MyInvitelActivity.this, "请求失败,请检查网络！", Toast.LENGTH_SHORT).show();
	   }

	   @Override
	   public void onSuccess(ResponseInfo<String> info) 
	   {
		// Only a body containing the text "rownum" is treated as a page of rows.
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
				 String myInviter = mObject.optString("inviter");
				 String myRState = mObject.optString("isrealname");
				
				 // isrealname "1" maps to the verified label and "0" to the unverified one. Any
				 // other value, including the empty string optString returns for a missing key,
				 // maps to the placeholder label.
				 if (myRState.equals("1"))
				 {
					 myRState = "已实名认证";
				 }else if (myRState.equals("0"))
				 {
					myRState = "未实名认证";
				 }else
				 {
					myRState = "暂无";
				 }
				 
				 InviteBean mCRBean = new InviteBean();
				 mCRBean.setInviter(myInviter);
				 mCRBean.setIsrealname(myRState);
				 
				 totalist.add(mCRBean);
		     }
			}  catch (JSONException e) 
			{
				// Rows parsed before a failing element are kept, and the notify below still runs.
				e.printStackTrace();
			} 
		    iAdapter.notifyDataSetChanged();
		    
		}else 
		{
			try 
			{

				// Error replies are expected as a JSON object; any other body only prints the
				// exception.
				JSONObject mObject = new JSONObject(info.result);
				String msgStr = mObject.optString("Message");
				String code = mObject.optString("Code");
				// Only code "0030" on page 1 hides the list and shows the message in the tip view;
				// past the last page the rows already shown stay.
				if (code.equals("0030") && page == 1) 
				{
					mListView.setVisibility(View.GONE);
					tvNoDataTip.setText(msgStr);
				}
				Toast.makeText(MyInvitelActivity.this, msgStr, Toast.LENGTH_SHORT).show();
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
		myRefreshView = (AbPullToRefreshView) findViewById(R.id.pull_refresh_view_lv_myinvite);
		myRefreshView.setOnHeaderRefreshListener(this);
		myRefreshView.setOnFooterLoadListener(this);
		
		tvNoDataTip = (TextView) findViewById(R.id.tv_query_invite_tip);
		
		mListView = (ListView) findViewById(R.id.lv_myinvite_data);
		imgBack = (ImageView) findViewById(R.id.image_back_myinvitel_data);
		imgBack.setOnClickListener(this);
		
		totalist = new ArrayList<InviteBean>();
		iAdapter = new InviteAdapter(MyInvitelActivity.this, totalist);
		mListView.setAdapter(iAdapter);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.image_back_myinvitel_data:
			
			MyInvitelActivity.this.finish();
			break;
			

		default:
			break;
		}
	}


	@Override
	public void onFooterLoad(AbPullToRefreshView view)
	{
		 //上拉加载的效果延时处理，延时1秒后请求下一页
		new Handler().postDelayed(new Runnable() 
		{
			
			public void run() 
			{
				// The page is advanced before sending, and the footer spinner is stopped right
				// after the request is queued, not on its reply.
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
				// Going back to page 1 makes the success branch clear the old rows first.
				page = 1;
				getData();
				
				myRefreshView.onHeaderRefreshFinish();
			}
		 }, 1000);//延时1s
		
	}

}
