/*
 * Edits the user's nickname. The field starts with the stored nickname, and save posts the trimmed
 * text with the token to /user/updateinfo. On state "00" the callback passes the same text to
 * handler, which stores it locally and closes the page. The stored name changes only after the
 * server accepts it.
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

/** Changes the nickname on the server and in the stored profile. */
public class SettingNickNameActivity extends BaseActivity {

	private EditText	editNickName;
	private ImageView	imageBack;
	private Button		buttonSave;

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_setting_nick_name );
		editNickName = (EditText)findViewById( R.id.edit_nick_name );
		imageBack = (ImageView)findViewById( R.id.image_back );
		buttonSave = (Button)findViewById( R.id.button_save );
		// Prefilled from the stored profile, so saving without edits resends the current name.
		editNickName.setText( PreferenceClass.getInstance( this ).getNickName( "" ) );
		imageBack.setOnClickListener( this );
		buttonSave.setOnClickListener( this );
	}

	@Override
	public void onClick( View v ) {
		switch ( v.getId() ) {
			case R.id.image_back:
				finish();
				break;
			case R.id.button_save:
				// A name that trims to nothing is refused with a toast; the trimmed value is what
				// is sent and stored.
				if ( editNickName.getText().toString().trim().length() > 0 )
					nickNameThread( editNickName.getText().toString().trim() );
				else
					Toast.makeText( this, "输入信息有误", Toast.LENGTH_SHORT ).show();
				break;
		}
	}

	private void nickNameThread( final String nickName ) {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put( "token", PreferenceClass.getInstance( this ).getToken( "" ) );
			jsonObj.put( "nick_name", nickName );
		} catch ( JSONException e ) {
			e.printStackTrace();
		}
		OkHttpClient client = new OkHttpClient();
		final MediaType JSON = MediaType.parse( "application/json; charset=utf-8" );
		RequestBody requestBody = RequestBody.create( JSON, jsonObj.toString() );
		Request request = new Request.Builder().url( HttpURL.API + "/user/updateinfo" ).post( requestBody ).build();
		client.newCall( request ).enqueue( new Callback() {
			@Override
			public void onFailure( Call call, IOException e ) {
				handler.obtainMessage( 1, "网络异常" ).sendToTarget();
			}

			@Override
			public void onResponse( Call call, Response response ) throws IOException {
				String str = response.body().string();
				// Each raw reply is logged under the tag "http".
				Log.e( "http", str );
				try {
					JSONObject object = new JSONObject( str );
					if ( object.optString( "state" ).equals( "00" ) ) {
						// The name that was sent, not anything in the reply, is forwarded in obj;
						// it is final so the callback can capture it.
						handler.obtainMessage( 2, nickName ).sendToTarget();
					} else {
						handler.obtainMessage( 1, object.optString( "state_info" ) ).sendToTarget();
					}
				} catch ( JSONException e ) {
					// A body that is not JSON is reported like a network failure.
					e.printStackTrace();
					handler.obtainMessage( 1, "网络异常" ).sendToTarget();
				}
			}
		} );
	}

	/** Message 1 toasts obj; message 2 stores the new name in obj and closes the screen. */
	Handler handler = new Handler() {
		@Override
		public void handleMessage( Message msg ) {
			super.handleMessage( msg );
			switch ( msg.what ) {
				case 1:
					Toast.makeText( SettingNickNameActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT ).show();
					break;
				case 2:
					// Storing happens on the main thread through the handler, right before the
					// page closes.
					PreferenceClass.getInstance( SettingNickNameActivity.this ).setNickName( msg.obj.toString() );
					finish();
					break;
			}
		}
	};
}
