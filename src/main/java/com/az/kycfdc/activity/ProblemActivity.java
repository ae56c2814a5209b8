/*
 * Picks one of several help layouts from the "data" string extra and lets the back image close the
 * screen. getData must run before findViewById because it is what calls setContentView, so the
 * back image is looked up in whichever layout was chosen. The codes register, login, nearbyBike,
 * gotoBike and lookCity, a missing extra and any unknown code all share the general help layout.
 */
package com.az.kycfdc.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.az.kycfdc.R;

public class ProblemActivity extends BaseActivity implements View.OnClickListener{
	private ImageView imgBack;
	private String mData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getData();
		imgBack=(ImageView)this.findViewById(R.id.image_back_about_problem);
		imgBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void getData() {
		mData=getIntent().getStringExtra("data");
		// Each test checks mData for null first, so a missing extra falls through every branch to
		// the final else instead of throwing.
		if (mData!=null&&mData.equals("register")||(mData!=null&&mData.equals("login"))) {
			setContentView(R.layout.activity_about_app_help);
		}else if (mData!=null&&mData.equals("rlFail")) {
			setContentView(R.layout.activity_problem_intent_rlfail);
		}else if (mData!=null&&mData.equals("scan")) {
			setContentView(R.layout.activity_problem_intent_scan);
		}else if (mData!=null&&mData.equals("scanFail")) {
			setContentView(R.layout.activity_problem_intent_scan_fail);
		}else if (mData!=null&&mData.equals("nearbyBike")||mData!=null&&mData.equals("gotoBike")||mData!=null&&mData.equals("lookCity")) {
			setContentView(R.layout.activity_about_app_help);
		} else if (mData!=null&&mData.equals("rechargeP")) {
			setContentView(R.layout.activity_problem_intent_payment);
		}else if (mData!=null&&mData.equals("rechargeB")) {
			setContentView(R.layout.activity_problem_intent_balance);
		}else if (mData!=null&&mData.equals("rechargeErr")) {
			setContentView(R.layout.activity_problem_intent_balance_err);
		}else if (mData!=null&&mData.equals("changeIcon")) {
			setContentView(R.layout.activity_problem_intent_change_icon);
		}else if (mData!=null&&mData.equals("changeTel")) {
			setContentView(R.layout.activity_problem_intent_change_tel);
		}else {
			setContentView(R.layout.activity_about_app_help);
		}
	}

}
