/*
 * Submits the user's real name and ID number for verification. onClick checks the inputs, then
 * realNameThread posts them with the stored token to /user/realname. The background callback
 * reports through handler: message 2 on state "00", message 1 with a text otherwise. On success
 * the status is stored locally and the screen closes.
 */
package com.az.kycfdc.activity;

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

/** Real-name check: the user's name and ID number go to the server; a pass is stored as real_name_status "0". */
public class RealNameActivity extends BaseActivity {

	private EditText	editName;
	private EditText	editIdCard;
	private ImageView	imageBack;
	private Button		buttonRealName;

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_real_name );
		editName = (EditText)findViewById( R.id.edit_name );
		editIdCard = (EditText)findViewById( R.id.edit_id_card );
		imageBack = (ImageView)findViewById( R.id.image_back );
		buttonRealName = (Button)findViewById( R.id.button_real_name );
		imageBack.setOnClickListener( this );
		buttonRealName.setOnClickListener( this );
	}

	@Override
	public void onClick( View v ) {
		switch ( v.getId() ) {
			case R.id.image_back:
				finish();
				break;
			case R.id.button_real_name:
				// The name must be non-empty after trimming and the ID number exactly 18
				// characters; the ID's characters themselves are not checked here.
				if ( editName.getText().toString().trim().length() > 0 && editIdCard.getText().length() == 18 )
					realNameThread();
				else
					Toast.makeText( this, "输入信息有误", Toast.LENGTH_SHORT ).show();
				break;
		}
	}

	private void realNameThread() {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put( "token", PreferenceClass.getInstance( this ).getToken( "" ) );
			jsonObj.put( "real_name", editName.getText().toString().trim() );
			jsonObj.put( "id_card", editIdCard.getText().toString() );
		} catch ( JSONException e ) {
			e.printStackTrace();
		}
		OkHttpClient client = new OkHttpClient();
		final MediaType JSON = MediaType.parse( "application/json; charset=utf-8" );
		RequestBody requestBody = RequestBody.create( JSON, jsonObj.toString() );
		// The request is queued on OkHttp's dispatcher thread. The button stays enabled, so each
		// tap sends a new request.
		Request request = new Request.Builder().url( HttpURL.API + "/user/realname" ).post( requestBody ).build();
		client.newCall( request ).enqueue( new Callback() {
			@Override
			public void onFailure( Call call, IOException e ) {
				handler.obtainMessage( 1, "网络异常" ).sendToTarget();
			}

			@Override
			public void onResponse( Call call, Response response ) throws IOException {
				String str = response.body().string();
				// The raw reply is logged under the tag "http".
				Log.e( "http", str );
				try {
					// A body that is not JSON ends as the network error toast, the same as a
					// failed connection.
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

	/** Message 1 toasts obj; message 2 stores the pass and closes the screen. */
	Handler handler = new Handler() {
		@Override
		public void handleMessage( Message msg ) {
			super.handleMessage( msg );
			switch ( msg.what ) {
				case 1:
					Toast.makeText( RealNameActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT ).show();
					break;
				case 2:
					// The pass is stored as real name status "0" before the toast and finish, so
					// it is recorded even though the screen then closes.
					PreferenceClass.getInstance( RealNameActivity.this ).setRealNameStatus( "0" );
					Toast.makeText( RealNameActivity.this, "认证成功", Toast.LENGTH_SHORT ).show();
					finish();
					break;
			}
		}
	};
}
