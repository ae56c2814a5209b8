package com.az.kycfdc.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.az.kycfdc.R;

/** Shows a push message (extra "tuisong"); it is started from the push receiver as a new task. */
public class PushActivity extends BaseActivity {

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_push );
		( (TextView)findViewById( R.id.text_push ) ).setText( getIntent().getStringExtra( "tuisong" ) );
		findViewById( R.id.image_back ).setOnClickListener( this );
	}

	@Override
	public void onClick( View v ) {
		if ( v.getId() == R.id.image_back ) {
			finish();
		}
	}
}
