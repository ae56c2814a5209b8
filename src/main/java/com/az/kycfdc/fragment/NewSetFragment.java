/*
 * Shows the signed-in user's account page: masked phone number, app version, avatar, balance,
 * credit score and a deposit status icon, and routes taps to other screens. onCreateView calls
 * initView to bind the views and read the stored phone number. If a number is stored, getData
 * sends a GET request signed with MyMD5.md5 of the sorted parameters plus a key, then fills the
 * views and saves balance, deposit and identity data to preferences, while getIcon loads the
 * avatar. Pull-down refresh repeats both calls after a one-second delay. The balance and deposit
 * fields and the stored full name that getData leaves behind decide where later taps lead.
 */
package com.az.kycfdc.fragment;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.view.pullview.AbPullToRefreshView;
import com.az.kycfdc.R;
import com.az.kycfdc.activity.BalanceActivity;
import com.az.kycfdc.activity.CyclingRecordActivity;
import com.az.kycfdc.activity.LoginActivity;
import com.az.kycfdc.activity.MyCompanyActivity;
import com.az.kycfdc.activity.MyIntegralActivity;
import com.az.kycfdc.activity.NearByActivity;
import com.az.kycfdc.activity.OrderBikeActivity;
import com.az.kycfdc.activity.PersonalDataActivity;
import com.az.kycfdc.activity.RealNameActivity;
import com.az.kycfdc.activity.RechargePaymentActivity;
import com.az.kycfdc.activity.ShareActivity;
import com.az.kycfdc.activity.UserGuideActivity;
import com.az.kycfdc.url.HttpURL;
import com.az.kycfdc.utils.AppComm;
import com.az.kycfdc.utils.CircleImageView;
import com.az.kycfdc.utils.CommonUtil;
import com.az.kycfdc.utils.MyMD5;
import com.az.kycfdc.utils.PreferenceUtil;
import com.az.kycfdc.utils.Toast;
import com.lidroid.xutils.BitmapUtils;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements three listener interfaces so the fragment itself receives taps, pull-down refreshes
 * and key events.
 */
public class NewSetFragment extends Fragment implements View.OnClickListener,AbPullToRefreshView.OnHeaderRefreshListener, View.OnKeyListener {
	private LinearLayout linFS;		//流量状态
	private ImageView imgFMyself;	//状态图标
	private View v;					//控制view
	private LinearLayout linCompany;	//我的公司
	private LinearLayout linHelp;		//帮助
	private LinearLayout linOrder;	//预约车辆
	private LinearLayout linRecord;	//骑行记录
	private LinearLayout linMoney;	//余额
	private LinearLayout linIntegral; //信誉积分
	
	private TextView tvBalance;		//余额显示数据
	private TextView tvIntegral;	//积分显示数据
	/**
	 * balance and deposit stay null until getData gets a successful reply; onClick reads both to
	 * decide where a tap leads.
	 */
	private String balance;			//余额
	private String deposit;			//保证金
	private String integral;		//积分
	private String userTel;			//登录账号
	private AbPullToRefreshView mAbPullToRefreshView;	//下拉刷新
	private CircleImageView imgIcon;	//头像
	/**
	 * Holds the stored phone number as read once in initView. An empty string means not logged in,
	 * and the value is not re-read on refresh.
	 */
	private String isLogin;			//是否登录标识
	long time;				//当前时间戳
	private String differentTime;
	private String mResult;
	private String endResult;
	private String mMessage;		
	private ImageView imgBack;		//返回键图标
	
	private String userDataURL;
	
	private LinearLayout linShare;	//分享
	
	/**
	 * map, mapList and the signing strings are rebuilt on every getData call; they are kept in
	 * fields only between calls.
	 */
	private Map<String, String> map = null;  
    private List<Map.Entry<String, String>> mapList = null;
    private String subString;
    private String mapSort;
    private String sign32 ;

	private TextView tvVer;			//版本信息控件
	
	//请求参数
	private String privateKey = AppComm.Key;
	private String getIconURL = HttpURL.URL_GETICON;
	private String mcodeNum;      //实名认证标识符
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.fragment_set_new, container, false);
		// initView must run before the check below, because it binds the views and sets isLogin,
		// which would otherwise still be null here.
		initView();
		//判断是否登录过，登录直接请求信息，未登录则Toast提示
		if (!isLogin.equals("")) {
			userTel = PreferenceUtil.getInstance(getActivity()).getUserTel("");
			getData();
			getIcon();
		}else{
			Toast.makeText(getActivity(), "您未登录，请先登录！", 1500).show();
		}
		
		return v;
	}
	
	//获取用户头像
	private void getIcon(){
		// The avatar URL carries the phone number as UserId.
		String getIconURLStr = getIconURL+"?UserId="+userTel;
		BitmapUtils bitmapUtils = new BitmapUtils(getActivity());
		bitmapUtils.configDefaultLoadingImage(R.drawable.tolerant_icon);//设置默认头像路径
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.geticon_fail);//设置获取失败时的显示
		//清除缓存
		bitmapUtils.clearCache();
		bitmapUtils.display(imgIcon, getIconURLStr);
		
	}
	
	//获取我的信息
	private void getData(){
		// Re-read on each call so that a refresh signs with the number currently stored.
		userTel = PreferenceUtil.getInstance(getActivity()).getUserTel("");
		userDataURL = HttpURL.URL_USERDATA+"?userid="+userTel;
		
		// Seconds since the epoch. The same text goes into the signature and the ts header, so the
		// two always match.
		time = System.currentTimeMillis()/1000;				//当前时间戳
		differentTime = String.valueOf(time);
		
		//生成签名
        map = new HashMap<String, String>();  
        map.put("userid", userTel);
        map.put("ts", differentTime);
        map.put("uid", "110");
        
        
        
        //Map是按照key值得ASCII的值递增排序的；现将map转换为list,然后对list进行自定义排序，然后生成签名字符串即可；
        mapList = new ArrayList<Map.Entry<String, String>>(map.entrySet());  
        // Sorting by key gives the order ts, uid, userid, because 'i' sorts before 's'. For time T
        // and user U, the joined string becomes ts=T&uid=110&userid=U.
        Collections.sort(mapList, new Comparator<Map.Entry<String, String>>() {  
            @Override  
            public int compare(Map.Entry<String, String> mapping1, Map.Entry<String, String> mapping2) {  
                return mapping1.getKey().compareTo(mapping2.getKey());  
            }  
        });  

       String repString="";
        for (Map.Entry<String, String> mapping : mapList) {
        	mapSort = mapping.getKey() + "=" + mapping.getValue();
        	repString = repString+ mapSort + "&";
        }
        
		
		
        // Cuts the trailing '&'. The map always has three entries, so the string is never empty
        // here.
        subString = repString.substring(0,repString.length()-1);
		
        String sortString = subString+privateKey;
		
		// The signature covers the parameters plus the key. It is sent only as a header, alongside
		// ts and uid, while userid travels in the URL.
		sign32 = MyMD5.md5(sortString);
		
		RequestParams params = new RequestParams();
		
		params.addHeader("sign", sign32);			//签名
		params.addHeader("ts", differentTime);		//系统时间戳
		params.addHeader("uid", "110");				//Appid
		
		// Sets a 3000 ms connection timeout; a repeated GET within 1000 ms may be answered from
		// the xUtils cache.
		HttpUtils mUtils = new HttpUtils(3*1000);
		mUtils.configCurrentHttpCacheExpiry(1000);
		
		mUtils.send(HttpRequest.HttpMethod.GET, 
				userDataURL, 
				params,
				new RequestCallBack<String>() {
					
					@Override
					public void onFailure(HttpException exception, String message) {
						// The fragment may have left its activity before the reply came.
						if (getActivity()==null) return;
						Toast.makeText(getActivity(), "请求失败,请检查网络！", 1500).show();
					}
					
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (getActivity()==null) return;
						// Only a body containing "Balance" is treated as user data; anything else
						// is read as an error reply that carries a Message field.
						if (!responseInfo.result.equals(null)&&responseInfo.result.contains("Balance")) {
							try {
								JSONObject mObject = new JSONObject(responseInfo.result);
								balance = mObject.optString("Balance");		//总体余额
								integral = mObject.optString("CreditScore"); //信誉积分
								// optString gives "null" text for a JSON null and "" for a missing
								// key; both become a score of 0.
								if (integral==null||integral.equals("null")||integral.equals("")) {
									integral="0";
								}
								// A missing or null Deposit is kept as null: the deposit state is then unknown.
								deposit = mObject.isNull("Deposit") ? null : mObject.optString("Deposit");
								PreferenceUtil.getInstance(getActivity()).setString("mBalanceMoney", "" + balance);
								// String concatenation turns a null deposit into the stored text
								// "null".
								PreferenceUtil.getInstance(getActivity()).setString("mDepositMoney", "" + deposit);
								
								tvBalance.setText(""+balance);
								tvIntegral.setText(""+integral);

								
								
								String mCardNumber = mObject.optString("CardNumber");
								String mFullName = mObject.optString("FullName");
								
								// A card number marks the user as verified. Its full name is
								// stored as mFullName, which onClick later checks before opening
								// the balance screen and to choose the path an icon tap takes.
								if (!mCardNumber.equals("")&&mCardNumber!=null&&!mCardNumber.equals("null")) {
									PreferenceUtil.getInstance(getActivity()).setString("mFullName", mFullName);
									PreferenceUtil.getInstance(getActivity()).setUserCARID(mCardNumber);
								} 
								
								//保证金
								if (deposit!=null&&Double.valueOf(deposit)>0) {
									imgFMyself.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.img_flow_04));
									linFS.setVisibility(View.GONE);
								}else if(deposit!=null&&Double.valueOf(deposit)<=0){
									
									imgFMyself.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.img_flow_03));
								}else{
									
									imgFMyself.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.img_flow_01));
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}else{
							try {
								// Escaped replies arrive as a quoted JSON string. Backslashes are
								// removed and the first and last characters dropped, so a quoted
								// {\"Message\":\"m\"} becomes {"Message":"m"} before parsing.
								if (responseInfo.result.contains("\\")) {
									mResult = responseInfo.result.replace("\\", "");
									endResult = mResult.substring(1, mResult.length()-1);
									JSONObject eObject = new JSONObject(endResult);
									mMessage = eObject.optString("Message");
									Toast.makeText(getActivity(), mMessage +"请检查手机是否为当前时间并重试！", 1500).show();
								}else{
									JSONObject iObject = new JSONObject(responseInfo.result);
									mMessage = iObject.optString("Message");
									Toast.makeText(getActivity(), mMessage, 1500).show();
								}
								
							} catch (JSONException e) {
								e.printStackTrace();
								Toast.makeText(getActivity(), "请重试！", 1500).show();
							}
						}
					}
		});
		
	}
	
	private void initView() {
		//下拉刷新
		mAbPullToRefreshView = (AbPullToRefreshView) v.findViewById(R.id.pull_refresh_view_fragment_userdata);
		mAbPullToRefreshView.setOnHeaderRefreshListener(this);
		// Only pull-down refresh is used; loading more at the bottom is turned off.
		mAbPullToRefreshView.setLoadMoreEnable(false);
		linFS = (LinearLayout)v.findViewById(R.id.lin_flow_state);
		linFS.setVisibility(View.GONE);
		
		isLogin = PreferenceUtil.getInstance(getActivity()).getUserTel("");
		
		imgIcon = (CircleImageView) v.findViewById(R.id.image_set_icon);
		imgFMyself = (ImageView)v.findViewById(R.id.img_flow_myself);
		imgFMyself.setOnClickListener(this);
		
		linCompany = (LinearLayout)v.findViewById(R.id.lin_my_company_myself);
		linHelp = (LinearLayout)v.findViewById(R.id.lin_my_help_myself);
		linOrder = (LinearLayout)v.findViewById(R.id.lin_my_order_myself);
		linRecord = (LinearLayout)v.findViewById(R.id.lin_my_record_myself);
		linMoney = (LinearLayout)v.findViewById(R.id.lin_my_money_myself);
		linIntegral = (LinearLayout)v.findViewById(R.id.lin_integral_myself);
		
		linShare = (LinearLayout)v.findViewById(R.id.lin_my_share_myself);
		
		linShare.setOnClickListener(this);
		linIntegral.setOnClickListener(this);
		linMoney.setOnClickListener(this);
		
		linRecord.setOnClickListener(this);
		linOrder.setOnClickListener(this);
		linCompany.setOnClickListener(this);
		linHelp.setOnClickListener(this);
		
		tvBalance = (TextView)v.findViewById(R.id.tv_balance_show);
		tvIntegral = (TextView)v.findViewById(R.id.tv_integral_show);
		tvUserTel = (TextView)v.findViewById(R.id.tv_usertel_myself);
		// Masks the middle four digits of an 11-digit run, so 12345678901 becomes 123****8901.
		// Text without such a run is shown unchanged.
		String mobile = isLogin.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
		tvUserTel.setText(mobile);
		//返回键
		imgBack = (ImageView)v.findViewById(R.id.image_back_mtset);
		imgBack.setOnClickListener(this);
		
		imgIcon.setOnClickListener(this);
		
		
		tvVer = (TextView)v.findViewById(R.id.tv_ver);
		
		// If the package entry is missing, the version view just keeps its layout text.
		try {
			PackageInfo info = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
			String versionName = info.versionName;
			tvVer.setText(versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		
	}

	private TextView tvUserTel;
	@Override
	public void onClick(View v) {
		// Each case routes by the id of the tapped view; ids not listed fall to default and do
		// nothing.
		switch (v.getId()) {
		case R.id.image_back_mtset:
			//回到附近
			CommonUtil.gotoActivity(getActivity(), NearByActivity.class, true);
			break;
			
		case R.id.image_set_icon:
			// Logged-in users reach PersonalDataActivity in both branches. Without a stored full
			// name, the name and card id are first reset to empty and a prompt is shown.
			if (!isLogin.equals("")) {
				mcodeNum = PreferenceUtil.getInstance(getActivity()).getString("mFullName", "");
				if (mcodeNum!=null&&!mcodeNum.equals("")&&!mcodeNum.equals("null")) {
					CommonUtil.gotoActivity(getActivity(), PersonalDataActivity.class, false);
				}else{
					PreferenceUtil.getInstance(getActivity()).setString("mFullName", "");
					PreferenceUtil.getInstance(getActivity()).setUserCARID("");
					Toast.makeText(getActivity(), "您未实名认证，请先实名认证！！", 1500).show();
					CommonUtil.gotoActivity(getActivity(), PersonalDataActivity.class, false);
				}
					
				
				
			}else{
				Toast.makeText(getActivity(), "您未登录，请先登录！", 1500).show();
				CommonUtil.gotoActivity(getActivity(), LoginActivity.class, false);
			}
		
			break;
			
		case R.id.lin_integral_myself:
			//跳转到我的积分界面
			CommonUtil.gotoActivity(getActivity(), MyIntegralActivity.class, false);
			break;
		
		case R.id.img_flow_myself:
			//图标显示，如果没有保证金点击显示充值，如果有保证金点击无效
			if (deposit!=null&&Double.valueOf(deposit)<=0) {
				CommonUtil.gotoActivity(getActivity(), RechargePaymentActivity.class, false);
			}
			break;
		
		case R.id.lin_my_money_myself:
			//传递余额信息
			mcodeNum = PreferenceUtil.getInstance(getActivity()).getString("mFullName", "");
			if (mcodeNum!=null&&!mcodeNum.equals("")&&!mcodeNum.equals("null")) {
				//获取显示的余额
				Intent mBlance = new Intent(getActivity(), BalanceActivity.class);
				
				// balance is null until getData succeeds and may hold the text "null"; in either
				// case the user is asked to refresh first.
				if (balance!=null&&!balance.equals("null")&&!balance.equals("")) {
					mBlance.putExtra("mBlance", balance);
					getActivity().startActivity(mBlance);
				}
				else{
					Toast.makeText(getActivity(), "请检查网络刷新获取到余额后再次尝试！", 1500).show();
				}
				
			}else{
				//跳转到实名认证
				CommonUtil.gotoActivity(getActivity(), RealNameActivity.class, false);
			}
			
			break;
		
		case R.id.lin_my_record_myself:
			//查看骑行记录
			CommonUtil.gotoActivity(getActivity(), CyclingRecordActivity.class, false);

			break;
		
		case R.id.lin_my_order_myself:
			//查看订单
			CommonUtil.gotoActivity(getActivity(), OrderBikeActivity.class, false);
			break;
		
		case R.id.lin_my_share_myself:
			//点击跳到分享界面
			CommonUtil.gotoActivity(getActivity(), ShareActivity.class, false);
			break;
		
		case R.id.lin_my_help_myself:
			//点击跳转到帮助界面
			CommonUtil.gotoActivity(getActivity(), UserGuideActivity.class, false);
			break;
			
		case R.id.lin_my_company_myself:
			//点击我的公司界面
			CommonUtil.gotoActivity(getActivity(), MyCompanyActivity.class, false);
			break;
		
		default:
			
			break;
		}
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		// The Handler posts to the looper of the thread calling this listener, so getData, getIcon
		// and the finish call run there after a 1000 ms delay.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// Skips everything, including finishing the refresh, once the fragment no longer
				// has an activity.
				if (getActivity()==null) return;
				//首先判断是否登录，登录则请求数据，未登录则Toast提示未登录
				if (!isLogin.equals("")) {

					getData();
					getIcon();
				}else{
					Toast.makeText(getActivity(), "您未登录，请先登录！", 1500).show();
				}

				// Runs whether or not the user is logged in, and closes the header right away,
				// before getData's reply arrives.
				mAbPullToRefreshView.onHeaderRefreshFinish();
			}
			
		}, 1000);
		
	}

	//去监听系统返回键
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Returns true for every key, so any key event sent here is consumed; only Back leads
		// anywhere.
		if (keyCode==KeyEvent.KEYCODE_BACK) {
			CommonUtil.gotoActivity(getActivity(), NearByActivity.class, true);
		}
		return true;
	}
}
