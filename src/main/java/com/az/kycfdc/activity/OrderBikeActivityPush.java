/*
 * A variant of the reservation screen that hosts OrderBikeStateFragmentPush. On creation it stops
 * MainActivity's static timer, drops the static timer task reference and empties the "myOrderTag"
 * preference, all before building the views. Leaving by either the back icon or the hardware back
 * key empties "myBIkePZH2" and starts MainActivity with an "mHide2" extra instead of finishing.
 */
package com.az.kycfdc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.az.kycfdc.R;
import com.az.kycfdc.adapter.HomeViewPagerAdapter;
import com.az.kycfdc.fragment.OrderBikeStateFragmentPush;
import com.az.kycfdc.utils.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的预约
 * 
 */
public class OrderBikeActivityPush extends BaseActivity implements View.OnClickListener 
{
	private ImageView imgBack;
	private ViewPager vpFragment;
	private HomeViewPagerAdapter vpAdapter;
	private TextView tvOrder,tvUsing;
	private List<Fragment> qListFragments = new ArrayList<Fragment>();

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_bike);
		
		//取消附近页面的定时器
    	if (MainActivity.timer != null) 
    	{
			// Cancelling and clearing the static field stops MainActivity's shared timer while
			// this screen is open.
			MainActivity.timer.cancel();
			MainActivity.timer = null;
		}
    	if (MainActivity.timerTask != null) 
    	{
    		// Timer.cancel above already discards the tasks scheduled on that timer, so only the
    		// static reference is dropped here.
    		MainActivity.timerTask = null;
		}
	
		// Done on every creation of this screen, before any view is bound.
		PreferenceUtil.getInstance(this).setString("myOrderTag", "");

		
		initView();
		// Runs after initView because it and setListener use the ViewPager that initView binds.
		initFragment();
		setListener();
	}	
	
	private void setListener() 
	{
		vpFragment.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			public void onPageSelected(int position) {

			}

			//改变中间字体的颜色
			private void change(int position) 
			{
				if (position == 0) 
				{
					
					tvOrder.setTextColor(getResources().getColor(R.color.red));
					tvUsing.setTextColor(getResources().getColor(R.color.black));
				} 
				else 
				{

					tvOrder.setTextColor(getResources().getColor(R.color.black));
					tvUsing.setTextColor(getResources().getColor(R.color.red));
				}
			}


			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			public void onPageScrollStateChanged(int state) {

			}
		});
	}
	
	// 初始化Fragment
	private void initFragment() 
	{
		qListFragments.add(new OrderBikeStateFragmentPush());
		
		vpAdapter = new HomeViewPagerAdapter(
				getSupportFragmentManager(), qListFragments);
		vpFragment.setAdapter(vpAdapter);

		// As on the plain reservation screen, ViewPager raises a limit below 1 to 1.
		vpFragment.setOffscreenPageLimit(0);

	}

	private void initView() 
	{
		imgBack = (ImageView) findViewById(R.id.image_back_bike_state);
		vpFragment = (ViewPager) findViewById(R.id.ViewPage_bike_state);
		imgBack.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.image_back_bike_state://返回附近页面
			// The back icon and the hardware back key follow the same path: clear "myBIkePZH2" and
			// open MainActivity with the "mHide2" extra. Keep the two in step.
			PreferenceUtil.getInstance(this).setString("myBIkePZH2", "");
		    Intent mClose = new Intent(this, MainActivity.class);
		    mClose.putExtra("mHide2","预约视图没有");
   	        // This activity is not finished here, so it stays on the back stack under
   	        // MainActivity.
   	        startActivity(mClose);
			break;

		default:
			break;
		}
		
	}
	
	    @Override    //监听返回按钮
	    public  boolean  onKeyDown(int keyCode, KeyEvent event) 
	    {  
	       // Returning true consumes the back key, so the default handling that would finish the
	       // activity does not run; other keys go to the superclass.
	       if  ((keyCode ==KeyEvent.KEYCODE_BACK))
	       {  
	    	   PreferenceUtil.getInstance(this).setString("myBIkePZH2", "");
	    	   Intent mClose = new Intent(this, MainActivity.class);
	    	   // Same extra as the back icon, so MainActivity receives the same request whichever
	    	   // way the user leaves.
	    	   mClose.putExtra("mHide2","预约视图没有");
	   	       startActivity(mClose);
	           return  true ;  
	       }else  
	       {   
	    	   return  super .onKeyDown(keyCode, event);  
	       }  
	        
	    }  
}
