/*
 * Shows the installed app's version name and a company profile fetched from the server. onCreate
 * inflates the layout, binds the six text views and the back image, and then calls getVersionName
 * and getCompanyData. Both of those write into the bound views, so the lookups must run first. The
 * company request is an asynchronous xUtils GET. Its success callback parses the body as one JSON
 * object and copies five of its fields into the text views.
 */
package com.az.kycfdc.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.az.kycfdc.R;
import com.az.kycfdc.url.HttpURL;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *新  我的--公司信息
 * 
 */
public class MyCompanyActivity extends BaseActivity
{
	/**
	 * Bound in onCreate; the version view is filled synchronously and the other five from the
	 * request callback.
	 */
	private TextView tvVersion,tvIntroduce,tvMailbox,tvTel,tvOfficial,tvCompanyName;
	private ImageView imgBack;
	private String companyURL;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_new_company);

		tvVersion = (TextView) findViewById(R.id.tv_mycompany_new_versionname);
		tvIntroduce = (TextView) findViewById(R.id.tv_mycompany_new_introduce);
		tvMailbox = (TextView) findViewById(R.id.tv_mycompany_new_mailbox);
		tvTel = (TextView) findViewById(R.id.tv_mycompany_new_tel);
		tvOfficial = (TextView) findViewById(R.id.tv_mycompany_new_official);
		tvCompanyName = (TextView) findViewById(R.id.tv_mycompany_new_name);
		
		imgBack = (ImageView) findViewById(R.id.image_back_mycompany);
		imgBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{				
				MyCompanyActivity.this.finish();
			}
		});
		// The version is read locally before the network request, so it appears even if the
		// request fails.
		getVersionName();//获取版本号名称
		//获取公司信息
		getCompanyData();
	}
	
	
	/**
	 * 获取版本号名称
	 */
	private void getVersionName()
	{
		//获取packagemanager的实例
		PackageManager packageManager = getPackageManager();
		PackageInfo packInfo;
		String versionName = null;
		try {
			//getPackageName()是你当前类的包名，0代表是获取版本信息
			packInfo = packageManager.getPackageInfo(getPackageName(), 0);
			versionName = packInfo.versionName;
			tvVersion.setText(versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取公司信息
	 */
	private void getCompanyData()
	{
		

		companyURL = HttpURL.URL_GETCOMPANYDATA;
		HttpUtils mUtils = new HttpUtils();
		mUtils.send(HttpRequest.HttpMethod.GET, companyURL,
				new RequestCallBack<String>() 
				{

			@Override
			public void onFailure(HttpException error, String message) 
			{

				// A transport failure only shows this toast, and no view is changed.
				Toast.makeText(MyCompanyActivity.this,"请求失败,请检查网络！" , Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> info) 
			{

				if (!info.result.equals(null)) 
				{
					try
					{
						// A body that is not a JSON object throws here, leaving every view
						// unchanged.
						JSONObject mObject = new JSONObject(info.result);
						// optString gives an empty string for a missing key, so an absent field
						// blanks its view instead of throwing.
						String introduce = mObject.optString("Content");
						String mail = mObject.optString("EmailAddress");
						String tel = mObject.optString("Contact");
						String infoComplain = mObject.optString("InfoComplain");
						String official = mObject.optString("OfficialWeb");
						String companyName = mObject.optString("CompanyName");
						tvIntroduce.setText(introduce);
						tvMailbox.setText(mail);
						tvTel.setText(tel);
						tvOfficial.setText(official);
						tvCompanyName.setText(companyName);
						
					}  catch (JSONException e) 
					{
						e.printStackTrace();
					}

				}else
				{
					Toast.makeText(MyCompanyActivity.this,"请重试！" , Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

}
