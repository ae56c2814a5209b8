/*
 * Inflates the activity_change_city layout and does nothing else; no views are looked up or given
 * listeners.
 */
package com.az.kycfdc.activity;

import android.os.Bundle;

import com.az.kycfdc.R;

/**
 * 切换城市
 */
public class ChangeCityActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_city);
	}
}
