/*
 * Shows the credit score rules layout; the back image finishes the page.
 */
package com.az.kycfdc.activity;

import android.os.Bundle;
import android.view.View;

import com.az.kycfdc.R;

/**
 * 信用积分规则
 */
public class RuleActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rule);
		// An inline listener handles the back image instead of BaseActivity's onClick.
		findViewById(R.id.image_back_rule).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
