/*
 * Shows a push notification's parking alert and animates a progress bar that fills by one unit per
 * second for the number of seconds written in that alert. onCreate parses the seconds, sizes the
 * bar to them and posts the activity itself as a Runnable; run then reposts itself each second
 * until the bar is full, and onDestroy removes any pending post. Leaving by the back image or the
 * back key opens MainActivity and closes this screen.
 */
package com.az.kycfdc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.az.kycfdc.R;

public class ParkingActivity extends BaseActivity implements Runnable {
	private TextView textView;
	private ProgressBar progress;
	private ImageView imgBack;
	Handler handler = new Handler();
	/**
	 * Starts at 100 but is replaced by the parsed seconds before the first tick.
	 */
	private int max = 100;
	private int current;
	private int second;
	private int step;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_parking);
		textView = (TextView) this.findViewById(R.id.tv_parking);
		progress = (ProgressBar) this.findViewById(R.id.bar);
		progress.setMax(max);
		progress.setProgress(0);
		imgBack=(ImageView)this.findViewById(R.id.image_back_parking);
		imgBack.setOnClickListener(this);
		//停车秒数，后台定好
		Intent intent=getIntent();
		if (intent != null) {
			Bundle bundle = getIntent().getExtras();
			String content = bundle.getString(JPushInterface.EXTRA_ALERT);
			textView.setText(content);
			// The seconds are the text after the first colon and before the next "秒": for an alert
			// shaped like "...:30秒..." the parts give "30", so second and max become 30 and the
			// bar fills over about 30 seconds.
			String[] colonParts = content.split(":");
			String afterColon = colonParts[1];
			String[] secondParts = afterColon.split("秒");
			String secondText = secondParts[0];
			second = Integer.valueOf(secondText);
			Log.i("yujie", secondText);
			// the bar counts the seconds: one step each second
			max = second;
			progress.setMax(max);
			step = 1;
			handler.post(this);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops any tick still queued so run does not fire after the activity is destroyed.
		handler.removeCallbacks(this);
	}

	@Override
	public void run() {
		// Progress is read back from the bar on each tick rather than kept in a counter, so
		// current mirrors what is drawn.
		current = progress.getProgress();
		if (current < max) {
			progress.setProgress(current + step);
			handler.postDelayed(this, 1000);
		}else{
			// Once progress reaches max the bar is hidden and no further tick is posted, which
			// ends the loop.
			progress.setVisibility(View.GONE);
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back_parking:
			Intent mClose=new Intent(ParkingActivity.this, MainActivity.class);
			this.startActivity(mClose);
			finish();
			break;
		default:
			break;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and replaced by a jump to MainActivity, matching the back image.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent mClose=new Intent(ParkingActivity.this, MainActivity.class);
			this.startActivity(mClose);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
