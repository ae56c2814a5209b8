/*
 * Shows the payment outcome passed in as extras. An "imagepayment" value of "ok" selects the
 * success image; any other value selects the failure image and blanks the detail line.
 * "textpayment" becomes the headline, and both buttons just finish.
 */
package com.az.kycfdc.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.az.kycfdc.R;

public class PaymentResultActivity extends BaseActivity {
	private TextView textOk,textPayment,textContext;
	private ImageView imageBack, imagePayment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payment_result);
		initView();
	}

	private void initView() {
		textOk = findViewById(R.id.text_ok);
		imageBack = findViewById(R.id.image_back);
		textPayment=findViewById(R.id.text_payment);
		textContext=findViewById(R.id.text_context);
		imagePayment=findViewById(R.id.image_payment);
		// A missing imagepayment extra yields null here, and calling equals on it throws
		// NullPointerException.
		if (getIntent().getStringExtra("imagepayment").equals("ok"))
			imagePayment.setBackgroundResource(R.drawable.image_ok);
		else {
			imagePayment.setBackgroundResource(R.drawable.image_no);
			textContext.setText(" ");
		}
		textPayment.setText(getIntent().getStringExtra("textpayment"));
		textOk.setOnClickListener(this);
		imageBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.text_ok:
			case R.id.image_back:
				finish();
				break;
		}
	}


}
