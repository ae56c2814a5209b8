/*
 * Lets the user send a written fault report with an optional picture. The submit button follows
 * the text: it is enabled when the text is not empty, and the tap handler requires at least 5
 * characters. Tapping the image opens a chooser, and the picked or shot picture is cropped to a
 * square. The cropped picture is shown in place and uploaded at once, and the upload reply stores
 * the returned address in url. errorThread later posts the text, plus that address when url is
 * set; replies from both requests reach the main thread through the shared handler.
 */
package com.az.kycfdc.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.az.kycfdc.R;
import com.az.kycfdc.url.HttpURL;
import com.az.kycfdc.tool.PreferenceClass;
import com.bumptech.glide.Glide;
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

public class FeedbackActivity extends BaseActivity {
    private ImageView imageBack;
    private ImageView imageYiJian;
    private EditText editFeedback;
    private Button buttonOk;
    /**
     * Address returned by the image upload, empty until an upload succeeds. errorThread reads it
     * when it builds the report, so a picture is attached only if its upload reply arrived before
     * submit was tapped.
     */
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        initView();
    }

    private void initView() {
        url = "";
        buttonOk = (Button) findViewById(R.id.button_ok);
        imageBack = (ImageView) findViewById(R.id.image_back);
        imageYiJian = (ImageView) findViewById(R.id.image_yijian);
        editFeedback = (EditText) findViewById(R.id.edit_feedback);
        buttonOk.setEnabled(false);
        editFeedback.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Gray and disabled for empty text, orange and enabled otherwise; the 5-character
                // minimum is checked only on tap.
                if (s.length() == 0) {
                    buttonOk.setBackgroundResource(R.color.gray);
                    buttonOk.setEnabled(false);
                } else {
                    buttonOk.setBackgroundResource(R.color.orange);
                    buttonOk.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        buttonOk.setOnClickListener(this);
        imageBack.setOnClickListener(this);
        imageYiJian.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_ok:
                // Counts every character, spaces included: "abcd" shows the toast and leaves the
                // button enabled.
                if (editFeedback.getText().length() >= 5) {
                    // Disabled until the reply, so more taps post no second report.
                    buttonOk.setEnabled(false);
                    errorThread();
                } else {
                    Toast.makeText(FeedbackActivity.this, "请输入至少5个字", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.image_yijian:
                showChoosePicDialog();
                break;
            case R.id.image_back:
                finish();
                break;
        }
    }

    /**
     * Bottom sheet with a transparent window and no title. Each option starts its picker and then
     * dismisses the sheet.
     */
    private void showChoosePicDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window dilayoutwindow = dialog.getWindow();
        dilayoutwindow.setGravity(Gravity.BOTTOM);
        dilayoutwindow.setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.photograph_dialog);
        TextView customerHaerbin = (TextView) dilayoutwindow.findViewById(R.id.customer_haerbin);
        TextView customerDalian = (TextView) dilayoutwindow.findViewById(R.id.customer_dalian);
        customerHaerbin.setOnClickListener(new View.OnClickListener() {// 打开图库
            @Override
            public void onClick(View v) {
                // Single-choice album grid in two columns with no camera cell; the result returns
                // under HEAD_PORTRAIT_ALBUM.
                Album.albumRadio(FeedbackActivity.this).title("图库")
                        .columnCount(2)
                        .camera(false)
                        .start(HEAD_PORTRAIT_ALBUM);
                dialog.dismiss();
            }
        });
        customerDalian.setOnClickListener(new View.OnClickListener() {// 启动相机程序
            @Override
            public void onClick(View v) {
                Album.camera(FeedbackActivity.this) // 相机功能。
                        .start(HEAD_PORTRAIT_CAMERA); // 请求码，返回时onActivityResult()的第一个参数。
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Request codes of the picture steps. They must differ so onActivityResult can tell which step
     * returned. The camera path goes 666, then 555, then 200; the album path goes 999, then 200.
     */
    private final int HEAD_PORTRAIT_ALBUM = 999;
    private final int HEAD_PORTRAIT_CAMERA_FEEDBACK = 555;
    private final int HEAD_PORTRAIT_CAMERA = 666;
    private final int HEAD_PORTRAIT_CUT = 200;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The steps run as a chain: each case starts the next step with its own code. Only the
        // crop result (HEAD_PORTRAIT_CUT) shows and uploads the image. A result other than
        // RESULT_OK ends the chain without changing anything.
        switch (requestCode) {
            case HEAD_PORTRAIT_CUT:
                if (resultCode == Activity.RESULT_OK) {
                    // Only the first cropped path is used.
                    ArrayList<String> mImageList = Durban.parseResult(data);
                    Log.d("FeedbackImage", "image path: " + mImageList.get(0));
                    File file = new File(mImageList.get(0));
                    // If the crop output file is missing, nothing is shown or uploaded and url
                    // keeps its earlier value.
                    if (file.exists()) {
                        Uri uri = Uri.fromFile(file);
                        Glide.with(this).load(uri).error(R.drawable.head_portrait).into(imageYiJian);
                        try {
                            uploadfileThread(file);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            case HEAD_PORTRAIT_CAMERA_FEEDBACK:
                if (resultCode == Activity.RESULT_OK) {
                    ArrayList<String> mImageList = Album.parseResult(data);
                    // Unchecking the shot in the preview returns an empty list: nothing to crop.
                    if (!mImageList.isEmpty()) {
                        setDurban(mImageList);
                    }
                }
                break;
            case HEAD_PORTRAIT_CAMERA:
                if (resultCode == Activity.RESULT_OK) {
                    // The shot opens in a preview with a check box, so the user can keep it or
                    // drop it before cropping.
                    ArrayList<String> mPathList = Album.parseResult(data);
                    Album.gallery(this)
                            .checkedList(mPathList)
                            .currentPosition(0)
                            .checkFunction(true)
                            .start(HEAD_PORTRAIT_CAMERA_FEEDBACK);
                }
                break;
            case HEAD_PORTRAIT_ALBUM:  // 相册
                if (resultCode == Activity.RESULT_OK) {
                    ArrayList<String> mImageList = Album.parseResult(data);
                    // setDurban crops only the first picked path.
                    setDurban(mImageList);
                }
                break;

        }
    }

    /**
     * Opens the crop screen for the first path only. The output is a 1:1 JPEG at quality 90, at
     * most 150 by 150, written under the external storage directory. The result comes back under
     * HEAD_PORTRAIT_CUT.
     */
    public void setDurban(ArrayList<String> imagePath) {
        Durban.with(this)
                .title("图片处理")
                .inputImagePaths(imagePath.get(0))
                // 图片缓存目录。
                .outputDirectory(Environment.getExternalStorageDirectory() + "/Cfmbike/")
                .maxWidthHeight(150, 150)
                .aspectRatio(1F, 1F)
                .compressFormat(Durban.COMPRESS_JPEG)
                .compressQuality(90)
                .gesture(Durban.GESTURE_ALL)
                .controller(
                        Controller.newBuilder()
                                .enable(false)
                                .rotation(true)
                                .rotationTitle(true)
                                .scale(true)
                                .scaleTitle(true)
                                .build()
                )
                .requestCode(HEAD_PORTRAIT_CUT)
                .start();
    }

    /**
     * Sends the cropped file as a multipart form with file_type 2 and the token. Success only sets
     * url and shows nothing. A failure or an error state goes to handler message 1, which shows a
     * toast and re-enables submit while there is text.
     */
    public void uploadfileThread(File file) throws Exception {
        String requestUrl = HttpURL.API + "/upload/file";
        OkHttpClient client = new OkHttpClient();
        // The part is named file with the fixed file name head_image, whatever the picked file was
        // called.
        RequestBody fileBody = RequestBody.create(MediaType.parse("image/png"), file);
        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", "head_image", fileBody)
                .addFormDataPart("file_type", "2")
                .addFormDataPart("token", PreferenceClass.getInstance(FeedbackActivity.this).getToken(""))
                .build();

        Request request = new Request.Builder()
                .url(requestUrl)
                .post(requestBody)
                .build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.obtainMessage(1, "网络异常").sendToTarget();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                Log.e("FeedbackImage", result);
                try {
                    JSONObject object = new JSONObject(result);
                    String state = object.optString("state");
                    if (state.equals("00")) {
                        JSONObject dataObject = object.getJSONObject("data");
                        url = dataObject.getString("url");
                        // Empty text or the text null is stored as returned, and errorThread skips
                        // both.
                        if (!url.equals("null") && !url.equals("")) {
                            //去掉双引号
                            url = url.replaceAll("\"", "");
                            //去掉斜杠
                            url = url.replace("\\", "");
                            //去掉中括号
                            url = url.replaceAll("[\\[\\]]", "");
                            Log.e("http~~~errorThread", url);
                        }
                    } else {
                        handler.obtainMessage(1, object.optString("state_info")).sendToTarget();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Malformed JSON is reported with the same text as a network failure.
                    handler.obtainMessage(1, "网络异常").sendToTarget();
                }
            }
        });
    }

    /**
     * OkHttp threads post here to reach the main thread. what 1 shows msg.obj as a toast when it
     * is present and enables submit again while there is text. what 2 confirms success and closes
     * the screen.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Uses the current text, so an empty field stays disabled, matching the text
                    // watcher.
                    buttonOk.setEnabled(editFeedback.length() > 0);
                    if (msg.obj != null) {
                        Toast.makeText(FeedbackActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 2:
                    Toast.makeText(FeedbackActivity.this, "提交成功！", Toast.LENGTH_SHORT).show();
                    finish();
                    break;
            }
        }
    };

    /**
     * Builds the report body from the token, the fixed fault_code 6, the uploaded address when
     * present and the typed text as mark. State "00" sends message 2, which shows a toast and
     * closes the screen. Any other state, a parse error or a network failure sends message 1.
     */
    private void errorThread() {
        String requestUrl = HttpURL.API + "/bike/faultreport";
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("token", PreferenceClass.getInstance(FeedbackActivity.this).getToken(""));
            jsonObj.put("fault_code", "6");
            // Both checks match what the upload reply can leave in url: empty when no upload
            // succeeded, or the text null.
            if (!url.equals("") && !url.equals("null")) {//上传的图片地址
                jsonObj.put("url", url);
            }
            jsonObj.put("mark", editFeedback.getText().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        OkHttpClient client = new OkHttpClient();
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        RequestBody requestBody = RequestBody.create(JSON, jsonObj.toString());
        Request request = new Request.Builder().url(requestUrl).post(requestBody).build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.obtainMessage(1, "网络异常").sendToTarget();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                Log.e("http~~~errorThread", result);
                try {
                    JSONObject object = new JSONObject(result);
                    String state = object.optString("state");
                    if (state.equals("00")) {
                        handler.sendEmptyMessage(2);
                    } else {
                        handler.obtainMessage(1, object.optString("state_info")).sendToTarget();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.obtainMessage(1, "网络异常").sendToTarget();
                }
            }
        });
    }
}
