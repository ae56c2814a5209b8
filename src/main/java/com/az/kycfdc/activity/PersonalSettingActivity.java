/*
 * Shows the user's nickname, masked phone number and avatar from PreferenceClass, and lets each be
 * changed. The number and nickname rows open their own screens, and onRestart reloads the nickname
 * on return. The avatar row opens a bottom dialog: an album pick goes straight to the Durban
 * cropper, while a camera shot first passes through a gallery preview. onActivityResult chains
 * these steps by request code, and the crop result is shown at once and uploaded. On a "00" reply,
 * the returned URL is saved as the picture URL.
 */
package com.az.kycfdc.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.az.kycfdc.R;
import com.az.kycfdc.tool.PreferenceClass;
import com.az.kycfdc.url.HttpURL;
import com.bumptech.glide.Glide;
import com.thinkcool.circletextimageview.CircleTextImageView;
import com.yanzhenjie.album.Album;
import com.yanzhenjie.durban.Controller;
import com.yanzhenjie.durban.Durban;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalSettingActivity extends BaseActivity {
	private ImageView imageBack;
	private LinearLayout linearPortrait, linearNumber, linearNickName;
	private TextView textNumber,textNickName;
	private CircleTextImageView profileImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_setting);
		initView();
	}

	@SuppressLint("SetTextI18n")
	private void initView() {
		imageBack = findViewById(R.id.image_back);
		textNumber = findViewById(R.id.text_number);
		linearNumber = findViewById(R.id.linear_number);
		textNickName=findViewById(R.id.text_nick_name);
		profileImage = findViewById(R.id.profile_image);
		linearPortrait = findViewById(R.id.linear_portrait);
		linearNickName=findViewById(R.id.linear_nick_name);
		imageBack.setOnClickListener(this);
		linearNumber.setOnClickListener(this);
		linearPortrait.setOnClickListener(this);
		linearNickName.setOnClickListener(this);
		if(PreferenceClass.getInstance(this).getNickName("").equals("")){
			textNickName.setText("未设置");
		}else
		    textNickName.setText(PreferenceClass.getInstance(this).getNickName(""));//用户昵称
		// Masks the middle four digits of an 11-digit run, so 12345678901 becomes 123****8901. A
		// number with no such run is shown unchanged.
		textNumber.setText(PreferenceClass.getInstance(this).getUserPn("").replaceAll("(\\d{3})\\d{4}(\\d{4})","$1****$2"));
		// Glide shows head_portrait when the stored URL fails to load.
		Glide.with(this).load(PreferenceClass.getInstance(this).getPicUrl(""))
				.error(R.drawable.head_portrait).into(profileImage);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.image_back:
				finish();
				break;
			case R.id.linear_number:
				Intent settingNumberIntent = new Intent(this, VerificationNumberActivity.class);
				startActivity(settingNumberIntent);
				break;
			case R.id.linear_portrait:
				showChoosePicDialog();
				break;
			case R.id.linear_nick_name:
				Intent settingNickNameIntent=new Intent(this, SettingNickNameActivity.class);
				startActivity(settingNickNameIntent);
				break;
		}
	}

	/**
	 * 选取图片样式提示框
	 */
	private void showChoosePicDialog() {
		// Title-less dialog pinned to the bottom on a transparent background. Each option
		// dismisses it after starting its picker.
		final Dialog dialog = new Dialog(this);
		//去掉标题
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		//在底部，背景透明
		window.setBackgroundDrawableResource(android.R.color.transparent);
		dialog.setContentView(R.layout.photograph_dialog);

		TextView customerHaerbin = (TextView) window.findViewById(R.id.customer_haerbin);

		TextView customerDalian = (TextView) window.findViewById(R.id.customer_dalian);

		// customerHaerbin starts a single-choice album picker with the camera tile hidden, and its
		// result returns as HEAD_PORTRAIT_ALBUM.
		customerHaerbin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 相册选择图片
				Album.albumRadio(PersonalSettingActivity.this)
						.title("图库")
						.columnCount(2)
						.camera(false)
						.start(HEAD_PORTRAIT_ALBUM);
				dialog.dismiss();
			}
		});
		// customerDalian opens the camera, and its result returns as HEAD_PORTRAIT_CAMERA.
		customerDalian.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//拍照选取图片
				Album.camera(PersonalSettingActivity.this)
						.start(HEAD_PORTRAIT_CAMERA);
				dialog.dismiss();
			}
		});
		dialog.show();
	}


	/**
	 * Request codes tie each started picker, preview or crop to its branch in onActivityResult, so
	 * they must stay distinct.
	 */
	private final int HEAD_PORTRAIT_ALBUM = 999;         //相册Item
	private final int HEAD_PORTRAIT_CAMERA_FEEDBACK = 555; //拍照反馈
	private final int HEAD_PORTRAIT_CAMERA = 666;         //拍照Item
	private final int HEAD_PORTRAIT_CUT = 200;           //截取图片

	/**
	 * Chains album or camera, then the preview for camera shots, then the crop, then the upload.
	 * Each step continues only on RESULT_OK.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		/**
		 * 圆形头像
		 * */
		switch (requestCode) {
			case HEAD_PORTRAIT_ALBUM:  //相册
				if (resultCode == RESULT_OK) {
					// Passed on without an emptiness check, and setDurban uses only the first
					// path.
					ArrayList<String> mImageList = Album.parseResult(data);
					setDurban(mImageList);
				}
				break;
			case HEAD_PORTRAIT_CAMERA_FEEDBACK://拍照反馈
				if (resultCode == RESULT_OK) {
					ArrayList<String> mImageList = Album.parseResult(data);
					// Unchecking the shot in the preview returns an empty list: nothing to crop.
					if (!mImageList.isEmpty()) {
						setDurban(mImageList);
					}
				}
				break;
			case HEAD_PORTRAIT_CAMERA:
					ArrayList<String> mImageList;
					switch (resultCode) {
						case RESULT_OK:  //成功
							// The shot is reopened in a gallery preview with checking enabled, and
							// its result comes back as HEAD_PORTRAIT_CAMERA_FEEDBACK.
							mImageList = Album.parseResult(data);
							// 进入预览拍照界面
							Album.gallery(PersonalSettingActivity.this)
									.checkedList(mImageList)
									.currentPosition(0)
									.checkFunction(true)
									.start(HEAD_PORTRAIT_CAMERA_FEEDBACK);
					}
				break;
			case HEAD_PORTRAIT_CUT:
				ArrayList<String> croppedImageList;
				switch (resultCode) {
					case RESULT_OK: { //处理结果
						// Only the first cropped path is used. The avatar updates from the local
						// file before the upload finishes, and nothing happens if the file is
						// missing.
						croppedImageList = Durban.parseResult(data);
						Log.d("Avatar", "image path: " + croppedImageList.get(0));
						String head = croppedImageList.get(0);
						File file = new File(head);
						if (file.exists()) {
							Uri uri = Uri.fromFile(file);
							Glide.with(PersonalSettingActivity.this).load(uri)
									.error(R.drawable.head_portrait).into(profileImage);
							// Exceptions thrown while building the upload request are printed and
							// not shown to the user.
							try {
								uploadfileThread(file);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
		}
	}
	/**
	 * 图片上传结果提示
	 * */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		// Handles only what 1, posted by the upload callback, by toasting msg.obj; other values
		// are ignored.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1:
					if (msg.obj != null) {
						Toast.makeText(PersonalSettingActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
					}
					break;
			}
		}
	};
	/**
	 * Posts the image as multipart form part "file", named "head_image", with file_type "1" and
	 * the login token. A reply with state "00" stores data.url through setPicUrl without a toast.
	 * Any other state toasts state_info, and unparsable JSON or a network failure toasts "网络异常".
	 */
	public void uploadfileThread(File file) throws Exception{
		String requestUrl = HttpURL.API + "/upload/file";
		OkHttpClient client = new OkHttpClient();
		RequestBody fileBody = RequestBody.create(MediaType.parse("image/png"), file);
		RequestBody requestBody = new MultipartBody.Builder()
				.setType(MultipartBody.FORM)
				.addFormDataPart("file", "head_image", fileBody)
				.addFormDataPart("file_type", "1")
				.addFormDataPart("token", PreferenceClass.getInstance(PersonalSettingActivity.this).getToken("")).build();
		//构建request
		Request request = new Request.Builder()
				.url(requestUrl)
				.post(requestBody)
				.build();
		//构建call
		Call call = client.newCall(request);
		//请求加入调度重写回调方法
		call.enqueue(new Callback() {
			//请求失败执行的方法
			@Override
			public void onFailure(Call call, IOException e) {
				handler.obtainMessage(1, "网络异常").sendToTarget();
			}

			//请求成功执行的方法
			@Override
			public void onResponse(Call call, Response response) throws IOException {
				String str = response.body().string();
				Log.e("Avatar", str);
				try {
					JSONObject dataJson = new JSONObject(str);
					if (!dataJson.optString("state").equals("00")) {
						handler.obtainMessage(1, dataJson.optString("state_info")).sendToTarget();
					} else
						PreferenceClass.getInstance(PersonalSettingActivity.this).setPicUrl(dataJson.getJSONObject("data").getString("url"));
				} catch (JSONException e) {
					e.printStackTrace();
					handler.obtainMessage(1, "网络异常").sendToTarget();
				}
			}
		});
	}

	/**
	 * Crops the first path to a 1:1 image of at most 150 by 150 pixels, saved as JPEG at quality
	 * 90 under Cfmbike on external storage. The result returns as HEAD_PORTRAIT_CUT.
	 */
	public void setDurban(ArrayList<String> mImageList) {
		Durban.with(PersonalSettingActivity.this)
				.title("图片处理")
				.inputImagePaths(mImageList.get(0))        //原图路径
				.outputDirectory(Environment.getExternalStorageDirectory() + "/Cfmbike/") //文件存储路径
				.maxWidthHeight(150, 150)                        //限制图片输出后的大小。
				.aspectRatio(1, 1)                               //比例限制
				.compressFormat(Durban.COMPRESS_JPEG)                               //设置输出格式
				.compressQuality(90)                             //设置质量
				.gesture(Durban.GESTURE_ALL)
				.controller(
						Controller.newBuilder()
								.enable(false)
								.rotation(true)
								.rotationTitle(true)
								.scale(true)
								.scaleTitle(true)
								.build())
				.requestCode(HEAD_PORTRAIT_CUT)
				.start();
	}
	/**
	 * Reloads only the nickname, so a change made in SettingNickNameActivity shows on return. The
	 * number and avatar are not refreshed here.
	 */
	@Override
	public void onRestart() {
		super.onRestart();
		//用户昵称
		textNickName.setText(PreferenceClass.getInstance(this).getNickName("").equals("") ? "未设置" : PreferenceClass.getInstance(this).getNickName(""));
	}
}
