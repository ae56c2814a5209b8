/*
 * Lets the user report a parked bike: a bike code must be set before submitting, and a picture can
 * be added from the album or the camera and then cropped. Submitting first uploads the cropped
 * picture when there is one, and once the server returns its url it posts the fault report with
 * the code, the note text and that url. Without a picture the report is posted at once. OkHttp
 * callbacks run off the main thread and post to the handler. The handler shows errors and
 * re-enables submit (1), closes the screen after success (2), or sends the report after an upload
 * (3).
 */
package com.az.kycfdc.activity;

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
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class IllegalParkingActivity extends BaseActivity{
    /**
     * Set in initView and cleared in onDestroy; gives code outside this class the running instance.
     */
    public static IllegalParkingActivity illegalParkingActivity;
    private ImageView imageBack;
    private LinearLayout linearScan;
    /**
     * Bike code of the report. It stays empty until setillegalParkingView receives a non-empty
     * code, and submit checks it before anything is sent.
     */
    private String bickCode;
    private TextView textScan;
    private Button buttonOk;
    private EditText editText;
    /**
     * Picture address from the last successful upload, cleaned of quote, backslash and bracket
     * characters. errorThread adds it to the report when it is neither empty nor the text null.
     */
    private String url;
    private ImageView imageYiJian;
    private final int CHOOSE_PICTURE = 0;
    private final int TAKE_PICTURE = 1;
    /**
     * Request codes routed in onActivityResult: album pick (999), camera shot (666), preview of
     * the shot (555) and crop (200).
     */
    private final int HEAD_PORTRAIT_ALBUM = 999;
    private final int HEAD_PORTRAIT_CAMERA_FEEDBACK = 555;
    private final int HEAD_PORTRAIT_CAMERA = 666;
    private final int HEAD_PORTRAIT_CUT = 200;
    /**
     * Cropped picture. It is set only from a crop result, and whether it is set decides if submit
     * uploads first.
     */
    private File file;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_illegal_parking);
        // Keeps the keyboard hidden when the screen opens, even though the screen has a text
        // field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        initView();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared only if it still points to this instance, so a newer instance that replaced it
        // keeps its reference.
        if (illegalParkingActivity == this) {
            illegalParkingActivity = null;
        }
    }
    private void initView(){
        bickCode = "";
        illegalParkingActivity = IllegalParkingActivity.this;
        textScan = findViewById(R.id.text_scan);
        buttonOk = findViewById(R.id.button_ok);
        editText = findViewById(R.id.edit_text);
        imageBack = findViewById(R.id.image_back);
        linearScan = findViewById(R.id.linear_scan);
        imageYiJian = findViewById(R.id.image_yijian);
        buttonOk.setOnClickListener(this);
        imageBack.setOnClickListener(this);
        linearScan.setOnClickListener(this);
        imageYiJian.setOnClickListener(this);
        // Submit stays disabled until setillegalParkingView accepts a code.
        buttonOk.setEnabled(false);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.button_ok:
                // An empty code never reaches the server; the toast asks for a scan or a typed
                // number instead.
                if(!bickCode.equals("")){
                        // Disabled until the reply, so more taps post no second report.
                        buttonOk.setEnabled(false);
                        if(file != null && !file.equals("")){
                            try {
                                uploadfileThread(file);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            errorThread();
                        }
                }else {
                    Toast.makeText(IllegalParkingActivity.this,"请扫描车辆二维码或者手动输入正确编号",Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.image_back:
                finish();
                break;
            case R.id.image_yijian:
                showChoosePicDialog();
                break;

            case R.id.linear_scan:
                // Started without a request code, so no scan result comes back through
                // onActivityResult. A code reaches this screen only through setillegalParkingView.
                Intent intentScanning = new Intent(IllegalParkingActivity.this,ScanningActivity.class);
                intentScanning.putExtra("activity","illegal");
                startActivity(intentScanning);
                break;
        }
    }
    private void showChoosePicDialog(){
        // Bottom-anchored dialog on a transparent background with two choices: customerHaerbin
        // opens the album and customerDalian opens the camera.
        final Dialog dialog = new Dialog(IllegalParkingActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.photograph_dialog);
        TextView customerHaerbin = window.findViewById(R.id.customer_haerbin);
        TextView customerDalian =  window.findViewById(R.id.customer_dalian);
        customerHaerbin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Single-choice album in two columns without a camera entry; the pick comes back
                // as HEAD_PORTRAIT_ALBUM.
                Album.albumRadio(IllegalParkingActivity.this)
                        .title("图库")
                        .columnCount(2)
                        .camera(false)
                        .start(HEAD_PORTRAIT_ALBUM);
                dialog.dismiss();
            }
        });
        customerDalian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The shot comes back as HEAD_PORTRAIT_CAMERA and is shown in a preview before
                // cropping.
                Album.camera(IllegalParkingActivity.this)
                        .start(HEAD_PORTRAIT_CAMERA);
                dialog.dismiss();
            }
        });
        dialog.show();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Crop result: the first output path becomes file and is shown in imageYiJian, and
            // Glide shows head_portrait if the image cannot be loaded.
            case HEAD_PORTRAIT_CUT:
                if(resultCode == RESULT_OK){
                    ArrayList<String> mImageList = Durban.parseResult(data);
                    Log.d("PhotoUpload", "image path: " + mImageList.get(0));
                    file = new File(mImageList.get(0));
                    // file is kept even when the path does not exist; only the preview is skipped.
                    if(file.exists()){
                        Uri uri = Uri.fromFile(file);
                        Glide.with(IllegalParkingActivity.this)
                                .load(uri)
                                .error(R.drawable.head_portrait)
                                .into(imageYiJian);
                    }
                }
                break;
            case HEAD_PORTRAIT_CAMERA_FEEDBACK:
                if(resultCode == RESULT_OK){
                    ArrayList<String> mImageList = Album.parseResult(data);
                    // Unchecking the shot in the preview returns an empty list: nothing to crop.
                    if(!mImageList.isEmpty()){
                        setDurban(mImageList);
                    }
                    break;
                }
                break;

            case HEAD_PORTRAIT_CAMERA:
                if(resultCode == RESULT_OK){
                    ArrayList<String> mImageList = Album.parseResult(data);
                    // The shot opens in the gallery with its check box so the user can confirm it,
                    // and the checked list returns as HEAD_PORTRAIT_CAMERA_FEEDBACK.
                    Album.gallery(IllegalParkingActivity.this)
                            .checkedList(mImageList)
                            .currentPosition(0)
                            .checkFunction(true)
                            .start(HEAD_PORTRAIT_CAMERA_FEEDBACK);
                }
                break;

            case HEAD_PORTRAIT_ALBUM:
                // The album result goes straight to cropping, and only its first path is used.
                if (resultCode == RESULT_OK) {
                    ArrayList<String> pathList = Album.parseResult(data);
                    setDurban(pathList);
                }
                break;
        }
    }
    /**
     * Crops the first path of the list to a 1:1 image at most 150 by 150 pixels. The image is
     * saved as JPEG at quality 90 in Cfmbike on external storage and comes back as
     * HEAD_PORTRAIT_CUT. The list must not be empty, because get(0) would throw.
     */
    public void setDurban(ArrayList<String> pathList){
        Durban.with(IllegalParkingActivity.this)
                .title("图片处理")
                .inputImagePaths(pathList.get(0))
                .outputDirectory(Environment.getExternalStorageDirectory()+"/Cfmbike/")
                .maxWidthHeight(150, 150)
                .aspectRatio(1, 1)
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
                                .build())
                .requestCode(HEAD_PORTRAIT_CUT).start();
    }
    /**
     * Sends the picture as multipart form data: the file under field file with the name head_image
     * and type image/png, plus file_type 2 and the token. On state "00" the url is stored and 3 is
     * sent, which posts the report. Any other state, a parse error or a network failure sends 1.
     */
    public void uploadfileThread(File file) throws Exception{
        final String requestUrl = HttpURL.API + "/upload/file";
        OkHttpClient client = new OkHttpClient();
        RequestBody fileBody = RequestBody.create(MediaType.parse("image/png"), file);
        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file","head_image",fileBody)
                .addFormDataPart("file_type","2")
                .addFormDataPart("token", PreferenceClass.getInstance(IllegalParkingActivity.this).getToken(""))
                .build();
        Request request = new Request.Builder().url(requestUrl).post(requestBody).build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.obtainMessage(1, "网络异常").sendToTarget();
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String responseText = response.body().string();
                Log.e("PhotoUpload", responseText);
                try {
                    JSONObject object = new JSONObject(responseText);
                    String code = object.optString("state");
                    if (code.equals("00")) {
                        object = object.getJSONObject("data");
                        url = object.getString("url");
                        // A JSON null comes back from getString as the text null and is left as it
                        // is. Example of the cleanup: ["x\/y.png"] loses its quotes, then its
                        // backslash, then its brackets, and becomes x/y.png.
                        if(!url.equals("null")&&!url.equals("")){
                            url = url.replaceAll("\"","");
                            url = url.replace("\\","");
                            url = url.replaceAll("[\\[\\]]","");
                        }
                        Log.e("PhotoUpload", url);
                        // url is set before 3 is sent, so errorThread, run from the handler, reads
                        // the new value.
                        handler.sendEmptyMessage(3);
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
    /**
     * Posts the report as JSON with the token, the bike code, fault_code 8, the note as mark and,
     * when set, the picture url. State "00" sends 2. Any other state, a network failure or an
     * unparsable reply sends 1, so submit can be tapped again.
     */
    private void errorThread(){
        final String requestUrl = HttpURL.API + "/bike/faultreport";
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("token", PreferenceClass.getInstance(IllegalParkingActivity.this).getToken(""));
            jsonObj.put("bike_qr", bickCode);
            jsonObj.put("fault_code", "8");
            // mark is sent either as the typed text or as an empty string.
            if(editText.getText()!=null&&!editText.getText().equals("")){
                jsonObj.put("mark", editText.getText().toString());
            }else {
                jsonObj.put("mark", "");
            }
            if(!url.equals("")&&!url.equals("null")){
                jsonObj.put("url", url);
            }
        }catch (Exception e){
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
                final String responseText = response.body().string();
                Log.e("http~~~errorThread", responseText);
                try {
                    JSONObject object = new JSONObject(responseText);
                    String code = object.optString("state");
                    if (code.equals("00")) {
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
    /**
     * Takes a bike code. A non-empty code is stored, textScan is shown and submit turns orange and
     * enabled. An empty code hides textScan, turns submit gray and disabled, shows an error toast
     * and leaves any earlier code in bickCode.
     */
    public void setillegalParkingView(String code){
        if(!code.equals("")){
            bickCode = code;
            textScan.setVisibility(View.VISIBLE);
            buttonOk.setBackgroundResource(R.color.orange);
            buttonOk.setEnabled(true);
        }else {
            textScan.setVisibility(View.GONE);
            buttonOk.setBackgroundResource(R.color.gray);
            buttonOk.setEnabled(false);
            Toast.makeText(IllegalParkingActivity.this,"车辆编号有误",Toast.LENGTH_SHORT).show();
        }
    }
    // 1: show error message and enable submit again, 2: report submitted, 3: picture uploaded, send the report
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Re-enabled on every error, so the user can retry with the same code and
                    // picture.
                    buttonOk.setEnabled(true);
                    if(msg.obj!=null){
                        Toast.makeText(IllegalParkingActivity.this,msg.obj.toString(),Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 2:
                    Toast.makeText(IllegalParkingActivity.this,"提交成功！",Toast.LENGTH_SHORT).show();
                    // The screen closes only after the server has accepted the report.
                    finish();
                    break;
                case 3:
                    // Runs after an upload has set url, so the report carries the picture.
                    errorThread();
                    break;
            }
        }
    };
}
