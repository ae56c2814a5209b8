/*
 * Logs the user in with a phone number and an SMS code. The code button checks the number and
 * posts it to /auth/requestsmsvc; the login button posts number and code to /auth/login. Both go
 * through post, whose background callback hands the reply to handler by message number. Message 3
 * starts the button's countdown, 2 saves the profile and token and reopens the home screen, and 1
 * shows an error.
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
import android.widget.Toast;

import com.az.kycfdc.R;
import com.az.kycfdc.fragment.NavigationDrawerFragment;
import com.az.kycfdc.tool.PreferenceClass;
import com.az.kycfdc.tool.SendValidateButton;
import com.az.kycfdc.url.HttpURL;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** Log in with the phone number and an SMS code; the home screen opens again afterwards. */
public class LoginActivity extends BaseActivity {

	private EditText			editPn;
	private EditText			editCode;
	private SendValidateButton	btnCode;
	private Button				buttonLogin;

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_login );
		editPn = (EditText)findViewById( R.id.edit_pn );
		editCode = (EditText)findViewById( R.id.edit_code );
		btnCode = (SendValidateButton)findViewById( R.id.getcode_btn_register );
		buttonLogin = (Button)findViewById( R.id.button_login );
		btnCode.setOnClickListener( this );
		buttonLogin.setOnClickListener( this );
	}

	@Override
	public void onClick( View v ) {
		switch ( v.getId() ) {
			case R.id.getcode_btn_register:
				// Accepts 11-digit numbers that start with 1 and a second digit 3 to 9, where 15x
				// excludes 154 and 14x allows only 147. "13812345678" passes; "15412345678" and
				// "14612345678" do not.
				if ( editPn.getText().toString().trim()
						.matches( "^((13[0-9])|(15[^4,\\D])|(14[7])|(18[0-9])|(17[0-9])|(19[0-9]|(16[0-9])))\\d{8}$" ) ) {
					JSONObject jsonObj = new JSONObject();
					try {
						jsonObj.put( "pn", editPn.getText().toString().trim() );
						jsonObj.put( "type", 1 );
					} catch ( JSONException e ) {
						e.printStackTrace();
					}
					// Success arrives as message 3, which starts the resend countdown; the
					// countdown never starts if the request fails.
					post( "/auth/requestsmsvc", jsonObj, 3 );
				} else {
					Toast.makeText( this, "手机号码格式不正确", Toast.LENGTH_SHORT ).show();
				}
				break;
			case R.id.button_login:
				// Only lengths are checked here: 11 characters for the untrimmed number and 6 for
				// the code.
				if ( editPn.getText().length() == 11 && editCode.getText().length() == 6 ) {
					JSONObject jsonObj = new JSONObject();
					try {
						jsonObj.put( "pn", editPn.getText().toString() );
						jsonObj.put( "vc", editCode.getText().toString() );
					} catch ( JSONException e ) {
						e.printStackTrace();
					}
					// Success arrives as message 2, carrying the reply's data object.
					post( "/auth/login", jsonObj, 2 );
				} else
					Toast.makeText( this, "输入信息有误", Toast.LENGTH_SHORT ).show();
				break;
		}
	}

	/** Posts the body; a "00" reply sends message what with its data, any other a toast. */
	private void post( String path, JSONObject jsonObj, final int what ) {
		OkHttpClient client = new OkHttpClient();
		final MediaType JSON = MediaType.parse( "application/json; charset=utf-8" );
		RequestBody requestBody = RequestBody.create( JSON, jsonObj.toString() );
		Request request = new Request.Builder().url( HttpURL.API + path ).post( requestBody ).build();
		client.newCall( request ).enqueue( new Callback() {
			@Override
			public void onFailure( Call call, IOException e ) {
				handler.obtainMessage( 1, "网络异常" ).sendToTarget();
			}

			@Override
			public void onResponse( Call call, Response response ) throws IOException {
				String str = response.body().string();
				// Every raw reply body is logged under the tag "http" at error level.
				Log.e( "http", str );
				try {
					JSONObject object = new JSONObject( str );
					// Only state "00" counts as success; the what passed by the caller picks the
					// handler branch.
					if ( object.optString( "state" ).equals( "00" ) ) {
						handler.obtainMessage( what, object.optJSONObject( "data" ) ).sendToTarget();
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

	/** Message 1 toasts obj; message 2 stores the login in obj and opens the home screen; message 3 starts the countdown. */
	Handler handler = new Handler() {
		@Override
		public void handleMessage( Message msg ) {
			super.handleMessage( msg );
			switch ( msg.what ) {
				case 1:
					Toast.makeText( LoginActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT ).show();
					break;
				case 2:
					try {
						// The profile is saved before the token. If data has no token, getString
						// throws after saveUser has run; the error toast shows and the break
						// leaves the user on this screen.
						JSONObject data = (JSONObject)msg.obj;
						NavigationDrawerFragment.saveUser( LoginActivity.this, data );
						PreferenceClass.getInstance( LoginActivity.this ).setToken( data.getString( "token" ) );
					} catch ( JSONException e ) {
						e.printStackTrace();
						Toast.makeText( LoginActivity.this, "网络异常", Toast.LENGTH_SHORT ).show();
						break;
					}
					// The home screen is started anew, and this screen finishes so it is gone from
					// the back stack.
					startActivity( new Intent( LoginActivity.this, MainActivity.class ) );
					finish();
					break;
				case 3:
					btnCode.startTickWork();
					break;
			}
		}
	};
}
