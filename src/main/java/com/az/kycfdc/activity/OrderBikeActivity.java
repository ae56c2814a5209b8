/*
 * Hosts the reservation screen: a ViewPager holding a single OrderBikeStateFragment through
 * HomeViewPagerAdapter, plus a back icon that finishes the activity. onCreate calls initView,
 * initFragment and setListener in that order. The last two use the ViewPager that initView binds,
 * so it must run first.
 */
package com.az.kycfdc.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.az.kycfdc.R;
import com.az.kycfdc.adapter.HomeViewPagerAdapter;
import com.az.kycfdc.fragment.OrderBikeStateFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的预约
 * 
 */
public class OrderBikeActivity extends BaseActivity implements View.OnClickListener 
{
	private ImageView imgBack;
	private ViewPager vpFragment;
	private HomeViewPagerAdapter vpAdapter;
	private TextView tvOrder,tvUsing;
	/**
	 * Page list handed to HomeViewPagerAdapter; initFragment puts exactly one fragment in it.
	 */
	private List<Fragment> qListFragments = new ArrayList<Fragment>();

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_bike);
		
		initView();
		initFragment();
		setListener();
	}	
	
	private void setListener() 
	{
		// The registered callbacks have empty bodies, so switching pages does not change anything
		// else on the screen.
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
		qListFragments.add(new OrderBikeStateFragment());
		
		vpAdapter = new HomeViewPagerAdapter(
				getSupportFragmentManager(), qListFragments);
		vpFragment.setAdapter(vpAdapter);

		// ViewPager raises any limit below 1 to 1; with a single page, there is nothing else to
		// keep alive.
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
		case R.id.image_back_bike_state://返回
			OrderBikeActivity.this.finish();
			break;

		default:
			break;
		}
		
	}
}
