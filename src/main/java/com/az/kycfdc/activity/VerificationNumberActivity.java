/*
 * Submits a new phone number and SMS verification code for the logged-in account, and on success
 * clears the stored session and sends the user back to login. onClick checks the input and starts
 * one of two requests: getCodeThread asks for a code, and numberThread submits the number, code
 * and stored token. Both post JSON through OkHttp's async enqueue, so their callbacks run off the
 * main thread. The callbacks touch no views and report only through the shared handler, using
 * message codes 1 (show text), 2 (update accepted) and 3 (code sent).
 */
package com.az.kycfdc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.az.kycfdc.R;
import com.az.kycfdc.tool.PreferenceClass;
import com.az.kycfdc.tool.SendValidateButton;
import com.az.kycfdc.url.HttpURL;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class VerificationNumberActivity extends BaseActivity {

	private EditText				editPn;
	private EditText				editCode;
	private ImageView				imageBack;
	private SendValidateButton		btnCode;
	private Button					buttonVerification;

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_verification_number );
		initView();

	}

	private void initView() {
		editPn = (EditText)findViewById( R.id.edit_pn );
		editCode = (EditText)findViewById( R.id.edit_code );
		imageBack = (ImageView)findViewById( R.id.image_back );
		btnCode = (SendValidateButton)findViewById( R.id.getcode_btn_register );
		buttonVerification = (Button)findViewById( R.id.button_verification );

		// The activity itself is the listener for all three views (BaseActivity must therefore be
		// a View.OnClickListener), and onClick tells them apart by view id.
		btnCode.setOnClickListener( this );
		imageBack.setOnClickListener( this );
		buttonVerification.setOnClickListener( this );
	}

	@Override
	public void onClick( View v ) {
		switch ( v.getId() ) {
			case R.id.image_back:
				finish();
				break;
			case R.id.getcode_btn_register:
				String telStr = editPn.getText().toString().trim();
				// The trimmed text must be exactly 11 digits: 13, 16, 17, 18 or 19 followed by any
				// digit, 147, or 15 followed by any digit except 4, then eight more digits. For
				// example, "13812345678" matches, and "14512345678" fails because 14 is only
				// allowed with 7.
				Pattern p = Pattern
						.compile( "^((13[0-9])|(15[^4,\\D])|(14[7])|(18[0-9])|(17[0-9])|(19[0-9]|(16[0-9])))\\d{8}$" );
				Matcher myNum = p.matcher( telStr );
				// A valid number only starts the request; the button countdown begins later, in
				// handler case 3, once the server replies with state "00".
				if ( myNum.matches() ) {
					getCodeThread();
				} else {
					Toast.makeText( this, "手机号码格式不正确", Toast.LENGTH_SHORT ).show();
				}
				break;
			case R.id.button_verification:
				// Submitting checks only lengths: 11 characters of untrimmed phone text and 6 of
				// code. The phone pattern used for requesting a code is not applied here.
				if ( editPn.getText().length() == 11 && editCode.getText().length() == 6 )
					numberThread();
				else
					Toast.makeText( this, "输入信息有误", Toast.LENGTH_SHORT ).show();
				break;
			default:
				break;
		}
	}

	private void numberThread() {
		String requestUrl = HttpURL.API + "/user/updateinfo";
		JSONObject jsonObj = new JSONObject();
		try {
			// The token is read from the same PreferenceClass store that handler case 2 clears
			// once the update succeeds.
			jsonObj.put( "token", PreferenceClass.getInstance( VerificationNumberActivity.this ).getToken( "" ) );
			jsonObj.put( "phone_num", editPn.getText().toString() );
			jsonObj.put( "vc", editCode.getText().toString() );

		} catch ( Exception e ) {
			e.printStackTrace();
		}

		OkHttpClient client = new OkHttpClient();
		final MediaType JSON = MediaType.parse( "application/json; charset=utf-8" );
		RequestBody requestBody = RequestBody.create( JSON, jsonObj.toString() );
		Request request = new Request.Builder().url( requestUrl ).post( requestBody ).build();

		Call call = client.newCall( request );
		call.enqueue( new Callback() {
			@Override
			public void onFailure( Call call, IOException e ) {
				handler.obtainMessage( 1, "网络异常" ).sendToTarget();
			}

			@Override
			public void onResponse( Call call, Response response ) throws IOException {
				// The body is read whatever the HTTP status, and success depends only on the JSON
				// "state" being "00". Any other state shows the server's state_info, and a
				// non-JSON body shows the same network message as a connection failure.
				String str = response.body().string();
				Log.e( "http", str );
				try {
					JSONObject object = new JSONObject( str );
					if ( object.optString( "state" ).equals( "00" ) ) {
						handler.sendEmptyMessage( 2 );
					} else {
						handler.obtainMessage( 1, object.optString( "state_info" ) ).sendToTarget();
					}
				} catch ( JSONException e ) {
					e.printStackTrace();
					handler.obtainMessage( 1, "网络异常" ).sendToTarget();
				}
			}
		} );
	}

	/**
	 * Created without a Looper argument, so it binds to the thread that constructs the activity,
	 * the main thread. That is why handleMessage may show toasts and start activities for the
	 * worker-thread callbacks. Case 1 toasts msg.obj only when it is non-null.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage( Message msg ) {
			super.handleMessage( msg );
			switch ( msg.what ) {
				case 1:
					if ( msg.obj != null ) {
						Toast.makeText( VerificationNumberActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT ).show();
					}
					break;
				case 2:
					// The nickname, token and phone are blanked before LoginActivity starts.
					// NEW_TASK together with CLEAR_TASK removes every activity already in the
					// task, this one included, so back cannot return to a screen with a cleared
					// session.
					PreferenceClass.getInstance( VerificationNumberActivity.this ).setNickName( "" );
					PreferenceClass.getInstance( VerificationNumberActivity.this ).setToken( "" );
					PreferenceClass.getInstance( VerificationNumberActivity.this ).setUserPn( "" );
					Intent loginIntent = new Intent( VerificationNumberActivity.this, LoginActivity.class );
					loginIntent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK );
					startActivity( loginIntent );
					break;
				case 3:
					btnCode.startTickWork();
					break;
			}
		}
	};

	private void getCodeThread() {
		String requestUrl = HttpURL.API + "/auth/requestsmsvc";
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put( "pn", editPn.getText().toString().trim() );
			// The trimmed number is sent along with the literal type value 2.
			jsonObj.put( "type", 2 );

		} catch ( Exception e ) {
			e.printStackTrace();
		}

		OkHttpClient client = new OkHttpClient();
		final MediaType JSON = MediaType.parse( "application/json; charset=utf-8" );
		RequestBody requestBody = RequestBody.create( JSON, jsonObj.toString() );
		Request request = new Request.Builder().url( requestUrl ).post( requestBody ).build();

		Call call = client.newCall( request );
		call.enqueue( new Callback() {
			@Override
			public void onFailure( Call call, IOException e ) {
				handler.obtainMessage( 1, "网络异常" ).sendToTarget();
			}

			@Override
			public void onResponse( Call call, Response response ) throws IOException {
				String str = response.body().string();
				Log.e( "http", str );
				try {
					JSONObject object = new JSONObject( str );
					if ( object.optString( "state" ).equals( "00" ) ) {
						// Only a "00" reply starts the countdown, so after a failure the button
						// stays usable for another try.
						handler.sendEmptyMessage( 3 );
					} else {
						handler.obtainMessage( 1, object.optString( "state_info" ) ).sendToTarget();
					}
				} catch ( JSONException e ) {
					e.printStackTrace();
					handler.obtainMessage( 1, "网络异常" ).sendToTarget();
				}
			}
		} );

	}
}
