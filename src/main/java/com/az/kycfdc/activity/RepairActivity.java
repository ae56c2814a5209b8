/*
 * Reports a bike fault. Taps on part icons mark parts faulty, and the bike code arrives through
 * setrepairView, which other code can reach through the static repairActivity handle. A photo can
 * be attached: it is picked from the album or taken with the camera, previewed, cropped to a small
 * square JPEG and stored in file. On submit the marked parts become a comma-separated fault_code.
 * With no photo the JSON report is posted at once; with a photo it is first uploaded as multipart,
 * and the returned url is stored before handler message 3 sends the report. Network callbacks run
 * off the UI thread and reach the views only through handler: message 2 closes the screen on
 * success, and message 1 re-enables submit after a failure.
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
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class RepairActivity extends BaseActivity {

    private EditText editText;
    private Button buttonOk;
    /**
     * Each of the eleven part icons toggles one is-flag below and swaps its background.
     * imageYiJian opens the photo chooser and later shows the cropped photo.
     */
    private ImageView imageBack, imageCheti, imageTaban, imageZuodie, imageErweima, imageCheling,
            imageLiantiao, imageChekuang, imageShacheHou, imageLuntaiHou, imageShacheQian, imageChelunQian,
            imageYiJian;
    /**
     * Static handle to the most recently created instance, assigned in initView and cleared in
     * onDestroy.
     */
    public static RepairActivity repairActivity;
    private TextView textScan;

    /**
     * An empty bickCode means no bike is chosen yet, so submit refuses to send. url is written by
     * the upload callback on a network thread and read by errorThread when the report body is
     * built.
     */
    private String bickCode,fault_code,url;

    /**
     * Holds the cropped photo once the crop step returns OK. A non-null value sends submit down
     * the upload-first path.
     */
    private File file;

    // 从相册中获取
    private final int HEAD_PORTRAIT_ALBUM = 999;
    /**
     * Request codes given to Album and Durban and matched in onActivityResult. They must differ so
     * each result reaches the right step: camera (666) then preview (555) then crop (200), or
     * album (999) then crop.
     */
    private final int HEAD_PORTRAIT_CAMERA_FEEDBACK = 555;
    private final int HEAD_PORTRAIT_CAMERA = 666;
    private final int HEAD_PORTRAIT_CUT = 200;
    /**
     * True means the part is fine, and a tap sets it false, meaning faulty. Front and rear brake
     * map to code 1, rear tyre and front wheel to 2, Zuodie to 3, Liantiao to 4, and the other
     * five flags together to 99.
     */
    private boolean isShacheHou = true, isZuodie = true, isLiantiao = true, isLuntaiHou = true,
            isCheti = true, isTaban = true, isErweima = true, isShacheQian = true,
            isCheling = true, isChekuang = true, isChelunQian = true;

    private LinearLayout linearScan;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repair);
        //默认隐藏输入法
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The field is cleared only while it still points at this instance, so a newer instance
        // that registered itself before this one is destroyed keeps its handle.
        if (repairActivity == this) {
            repairActivity = null;
        }
    }

    private void initView(){
        // Starting both strings as empty lets the equals checks in onClick run before any code is
        // scanned or any fault is built.
        bickCode = "";
        fault_code = "";
        // Registers this instance as the static handle.
        repairActivity = this;
        imageCheti = (ImageView) findViewById(R.id.image_cheti);
        imageTaban = (ImageView) findViewById(R.id.image_taban);
        imageZuodie = (ImageView) findViewById(R.id.image_zuodie);
        imageErweima = (ImageView) findViewById(R.id.image_erweima);
        imageCheling = (ImageView) findViewById(R.id.image_cheling);
        imageLiantiao = (ImageView) findViewById(R.id.image_liantiao);
        imageChekuang = (ImageView) findViewById(R.id.image_chekuang);
        imageShacheHou = (ImageView) findViewById(R.id.image_shache_hou);
        imageLuntaiHou = (ImageView) findViewById(R.id.image_luntai_hou);
        imageShacheQian = (ImageView) findViewById(R.id.image_shache_qian);
        imageChelunQian = (ImageView) findViewById(R.id.image_chelun_qian);

        imageCheti.setOnClickListener(this);
        imageTaban.setOnClickListener(this);
        imageZuodie.setOnClickListener(this);
        imageErweima.setOnClickListener(this);
        imageCheling.setOnClickListener(this);
        imageChekuang.setOnClickListener(this);
        imageLiantiao.setOnClickListener(this);
        imageShacheHou.setOnClickListener(this);
        imageLuntaiHou.setOnClickListener(this);
        imageShacheQian.setOnClickListener(this);
        imageChelunQian.setOnClickListener(this);

        textScan = (TextView) findViewById(R.id.text_scan);

        buttonOk = (Button) findViewById(R.id.button_ok);
        editText = (EditText) findViewById(R.id.edit_text);
        imageBack = (ImageView) findViewById(R.id.image_back);
        linearScan = (LinearLayout) findViewById(R.id.linear_scan);
        imageYiJian = (ImageView) findViewById(R.id.image_yijian);
        buttonOk.setOnClickListener(this);
        imageBack.setOnClickListener(this);
        linearScan.setOnClickListener(this);
        imageYiJian.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.button_ok:
                if(!bickCode.equals("")) {
                    // 每次提交都重新计算故障类型
                    fault_code = "";
                    // Codes are appended in the fixed order 1, 2, 3, 4, 99, each at most once and
                    // joined by commas. For example, a faulty rear brake plus chain gives "1,4",
                    // and a faulty front wheel plus body gives "2,99". The reset just above keeps
                    // a repeated tap from appending a code twice, as in "2,2".
                    if(!isShacheQian || !isShacheHou){
                        fault_code = "1";
                    }
                    if(!isLuntaiHou || !isChelunQian){
                        if(fault_code.equals("")) {
                            fault_code = "2";
                        }else{
                            fault_code = fault_code+",2";
                        }
                    }
                    if(!isZuodie){
                        if(fault_code.equals("")) {
                            fault_code = "3";
                        }else{
                            fault_code = fault_code+",3";
                        }
                    }
                    if(!isLiantiao){
                        if(fault_code.equals("")) {
                            fault_code = "4";
                        }else{
                            fault_code = fault_code+",4";
                        }
                    }

                    if (!isCheti || !isTaban || !isErweima || !isCheling || !isChekuang) {
                        if(fault_code.equals("")) {
                            fault_code = "99";
                        }else{
                            fault_code = fault_code+",99";
                        }
                    }
                    Log.e("fault_code",fault_code);
                    // With no photo the report goes out directly. Otherwise the photo is uploaded
                    // first, and handler message 3 sends the report afterwards. An empty
                    // fault_code shows a toast and leaves the button enabled.
                    if(file == null || file.equals("")) {
                        if(!fault_code.equals("")){
                            // Disabled until the reply, so more taps post no second report.
                            buttonOk.setEnabled(false);
                            errorThread();
                        }else{
                            Toast.makeText(this, "请选择车辆故障类型！", Toast.LENGTH_SHORT).show();
                        }
                    }else {
                        // uploadfileThread declares throws Exception, so the call must sit inside
                        // this try.
                        try {
                            if(!fault_code.equals("")){
                                // Same guard as the direct path: only handler message 1 re-enables
                                // the button, and on success the activity finishes instead.
                                buttonOk.setEnabled(false);
                                uploadfileThread(file);
                            }else{
                                Toast.makeText(this, "请选择车辆故障类型！", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }else{
                    Toast.makeText(this, "请扫描车辆二维码或者手动输入正确编号", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.image_back:
                finish();
                break;
            // Every part case follows one pattern: flip the flag, then show the "2" drawable when
            // faulty and the plain one when fine. A second tap undoes the first.
            case R.id.image_cheti:
                if (isCheti){
                    isCheti = false;
                    imageCheti.setBackgroundResource(R.drawable.image_cheti2);
                } else {
                    isCheti = true;
                    imageCheti.setBackgroundResource(R.drawable.image_cheti);
                }
                break;
            case R.id.image_taban:
                if (isTaban){
                    isTaban = false;
                    imageTaban.setBackgroundResource(R.drawable.image_taban2);
                } else {
                    isTaban = true;
                    imageTaban.setBackgroundResource(R.drawable.image_taban);
                }
                break;
            case R.id.image_zuodie:
                if (isZuodie){
                    isZuodie = false;
                    imageZuodie.setBackgroundResource(R.drawable.image_zuodie2);
                } else {
                    isZuodie = true;
                    imageZuodie.setBackgroundResource(R.drawable.image_zuodie);
                }
                break;
            case R.id.image_erweima:
                if (isErweima){
                    isErweima = false;
                    imageErweima.setBackgroundResource(R.drawable.image_erweima2);
                } else {
                    isErweima = true;
                    imageErweima.setBackgroundResource(R.drawable.image_erweima);
                }
                break;
            case R.id.image_cheling:
                if (isCheling){
                    isCheling = false;
                    imageCheling.setBackgroundResource(R.drawable.image_cheling2);
                } else {
                    isCheling = true;
                    imageCheling.setBackgroundResource(R.drawable.image_cheling);
                }
                break;
            case R.id.image_chekuang:
                if (isChekuang){
                    isChekuang = false;
                    imageChekuang.setBackgroundResource(R.drawable.image_chekuang2);
                } else {
                    isChekuang = true;
                    imageChekuang.setBackgroundResource(R.drawable.image_chekuang);
                }
                break;
            case R.id.image_liantiao:
                if (isLiantiao){
                    isLiantiao = false;
                    imageLiantiao.setBackgroundResource(R.drawable.image_liantiao2);
                } else {
                    isLiantiao = true;
                    imageLiantiao.setBackgroundResource(R.drawable.image_liantiao);
                }
                break;
            case R.id.image_shache_hou:
                if (isShacheHou){
                    isShacheHou = false;
                    imageShacheHou.setBackgroundResource(R.drawable.image_shache_hou2);
                } else {
                    isShacheHou = true;
                    imageShacheHou.setBackgroundResource(R.drawable.image_shache_hou);
                }
                break;
            case R.id.image_luntai_hou:
                if (isLuntaiHou){
                    isLuntaiHou = false;
                    imageLuntaiHou.setBackgroundResource(R.drawable.image_luntai_hou2);
                } else {
                    isLuntaiHou = true;
                    imageLuntaiHou.setBackgroundResource(R.drawable.image_luntai_hou);
                }
                break;
            case R.id.image_shache_qian:
                if (isShacheQian){
                    isShacheQian = false;
                    imageShacheQian.setBackgroundResource(R.drawable.image_shache_qian2);
                } else {
                    isShacheQian = true;
                    imageShacheQian.setBackgroundResource(R.drawable.image_shache_qian);
                }
                break;
            case R.id.image_chelun_qian:
                if (isChelunQian){
                    isChelunQian = false;
                    imageChelunQian.setBackgroundResource(R.drawable.image_chelun_qian2);
                } else {
                    isChelunQian = true;
                    imageChelunQian.setBackgroundResource(R.drawable.image_chelun_qian);
                }
                break;
            // Opens ScanningActivity with the extra "activity" set to "repair".
            case R.id.linear_scan:
                Intent intentScanning = new Intent(this,ScanningActivity.class);
                intentScanning.putExtra("activity","repair");
                startActivity(intentScanning);
                break;
            case R.id.image_yijian:
                showChoosePicDialog();
                break;
        }
    }

    /**
     * 显示选择对话框
     */

    private void showChoosePicDialog() {
        // A dialog with no title, anchored to the bottom of the screen. Its transparent window
        // background lets the layout's own shape show through.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = dialog.getWindow();
        //设置窗口在下方显示
        window.setGravity(Gravity.BOTTOM);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.photograph_dialog);
        TextView customer_haerbin = (TextView) window.findViewById(R.id.customer_haerbin);//相册设置
        TextView customer_dalian = (TextView) window.findViewById(R.id.customer_dalian);//拍照设置
        /** 从相册选择 */
        customer_haerbin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Single-choice album grid with two columns and the in-grid camera turned off. The
                // result returns to onActivityResult under HEAD_PORTRAIT_ALBUM, and the dialog is
                // dismissed once the picker is launched.
                Album.albumRadio(RepairActivity.this)
                        .title("图库")
                        .columnCount(2)
                        .camera(false)
                        .start(HEAD_PORTRAIT_ALBUM);
                dialog.dismiss();
            }
        });
        /** 拍照 */
        customer_dalian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The camera result returns under HEAD_PORTRAIT_CAMERA and then goes to a preview
                // before cropping.
                Album.camera(RepairActivity.this)
                        .start(HEAD_PORTRAIT_CAMERA);


                dialog.dismiss();

            }
        });
        dialog.show();
    }




    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every branch acts only on RESULT_OK, so a cancel at any step leaves file and the shown
        // photo unchanged.
        switch (requestCode) {

            case HEAD_PORTRAIT_CAMERA:
                if(resultCode == RESULT_OK){
                    ArrayList<String> mImageList;
                    mImageList = Album.parseResult(data);
                     // Shows the shot in a gallery with its checkbox active, starting at index 0,
                     // so the user can confirm or uncheck it before cropping.
                     Album.gallery(this)
                     .checkedList(mImageList)
                     .currentPosition(0)
                     .checkFunction(true)
                     .start(HEAD_PORTRAIT_CAMERA_FEEDBACK);

                }
                break;
            case HEAD_PORTRAIT_CAMERA_FEEDBACK:
                if(resultCode == RESULT_OK){
                    ArrayList<String> mImageList;
                    mImageList = Album.parseResult(data);
                    // Unchecking the shot in the preview returns an empty list: nothing to crop.
                    if(!mImageList.isEmpty()){
                        setDurban(mImageList);
                    }
                }
                break;
            // The album picker is single-choice, so its list goes straight to cropping, which uses
            // only its first path.
            case HEAD_PORTRAIT_ALBUM:
                if (resultCode == RESULT_OK) {
                    ArrayList<String> mImageList;
                    mImageList = Album.parseResult(data);
                    setDurban(mImageList);
                }
                break;
            case HEAD_PORTRAIT_CUT:
                if (resultCode == RESULT_OK) {
                    final ArrayList<String> mImageList;
                    // The first cropped path replaces any earlier photo. Glide shows it in the
                    // icon and falls back to head_portrait if loading fails.
                    mImageList = Durban.parseResult(data);
                    Log.d("Reginer", "image path: " + mImageList.get(0));
                    file = new File(mImageList.get(0));
                    if (file.exists()) {
                        Uri uri_Url = Uri.fromFile(file);
                        Glide.with(this)
                                .load(uri_Url)
                                .error(R.drawable.head_portrait)
                                .into(imageYiJian);
                    }
                }
                break;
        }
    }

    /**
     * Crops only the first path into Cfmbike under external storage, keeping a 1:1 ratio within
     * 150 by 150 and saving JPEG at quality 90. The controller bar is disabled, though its
     * rotation and scale options are set. The result returns under HEAD_PORTRAIT_CUT.
     */
    public void setDurban(ArrayList<String> mImageList) {
        Durban.with(this)
                .title("图片处理")
                .inputImagePaths(mImageList.get(0)) // 要剪切的资源列表，支持本地图片和网络图片。
                .outputDirectory(Environment.getExternalStorageDirectory() + "/Cfmbike/")
                .maxWidthHeight(150, 150)
                .aspectRatio(1, 1) // 剪切的宽高比。
                .compressFormat(Durban.COMPRESS_JPEG)
                .compressQuality(90) // 剪切图片的质量，取值[1-100]，数字越大质量越好
                .gesture(Durban.GESTURE_ALL)
                .controller(
                        Controller.newBuilder()
                                .enable(false)
                                .rotation(true)//是否可以旋转
                                .rotationTitle(true)//是否显示旋转的标题
                                .scale(true)//是否可以缩放
                                .scaleTitle(true)//是否显示缩放的标题
                                .build())
                .requestCode(HEAD_PORTRAIT_CUT)
                .start();
    }




    /**
     * Posts the photo as a multipart form: part "file" under the name "head_image", plus file_type
     * "2" and the token read from PreferenceClass. A new client is created for each call, and the
     * call is asynchronous, so this returns at once.
     */
    public void uploadfileThread(File file) throws Exception {
        String requestUrl = HttpURL.API + "/upload/file";
        //创建一个OkHttpClient对象
        OkHttpClient okHttpClient = new OkHttpClient();
        //创建一个RequestBody(参数1：数据类型 参数2传递的参数；)
        RequestBody fileBody = RequestBody.create(MediaType.parse("image/png"), file);
        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", "head_image", fileBody)
                .addFormDataPart("file_type", "2")
                .addFormDataPart("token", PreferenceClass.getInstance(this).getToken(""))
                .build();
        //创建一个Request
        final okhttp3.Request request = new Request.Builder().url(requestUrl).post(requestBody).build();
        //new 一个Call对象，异步请求并且获取返回结果；
        Call call = okHttpClient.newCall(request);
        // OkHttp runs these callbacks on its own thread, so they touch no views and report only
        // through handler messages.
        call.enqueue(new okhttp3.Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                handler.obtainMessage(1, "网络异常").sendToTarget();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                //获得从后台返回的结果
                String result = response.body().string();
                Log.e("Reginer", result);
                try {
                    JSONObject jsonObj = new JSONObject(result);
                    // optString gives "" when state is missing, so any reply without "00" counts
                    // as a failure and its state_info is toasted.
                    String strRe = jsonObj.optString("state");
                    if (strRe != null && strRe.equals("00")) {
                        jsonObj = jsonObj.getJSONObject("data");
                        // A JSON null reads back as "null", which is left as is. Otherwise quotes,
                        // backslashes and square brackets are stripped: ["x\/a.jpg"] becomes
                        // [x\/a.jpg], then [x/a.jpg], then x/a.jpg.
                        url = jsonObj.getString("url");
                        if(!url.equals("null") && !url.equals("")){
                            url = url.replaceAll("\"", "");
                            url = url.replace("\\", "");
                            url = url.replaceAll("[\\[\\]]", "");
                        }

                        Log.e("Reginer",url);
                        // url is written before this message is sent, so errorThread, which runs
                        // on the UI thread through message 3, reads the new value.
                        handler.sendEmptyMessage(3);

                    } else {
                        strRe = jsonObj.optString("state_info");
                        handler.obtainMessage(1, strRe).sendToTarget();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.obtainMessage(1, "网络异常").sendToTarget();
                }
            }
        });
    }

    /**
     * Created while the activity is constructed on the main thread, so messages are handled on the
     * UI thread. Codes are 1 to toast msg.obj if present and enable submit again, 2 for success
     * toast then close, and 3 when the upload is done and the fault report should be sent.
     */
    Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:// 失败
                    buttonOk.setEnabled(true);
                    if (msg.obj != null) {
                        Toast.makeText(RepairActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT)
                                .show();
                    }
                    break;
                case 2:
                    Toast.makeText(RepairActivity.this, "提交成功！", Toast.LENGTH_SHORT)
                            .show();
                    // Closes the screen after the success toast. The submit button stays disabled,
                    // so the report cannot be sent twice.
                    finish();
                    break;
                case 3:
                    errorThread();
                    break;
            }
        }
    };

    /**
     * Sends the fault report as a JSON body to /bike/faultreport. It is called straight from
     * onClick when there is no photo, or from handler message 3 after an upload. A reply of state
     * "00" sends message 2; anything else, a network failure or bad JSON sends message 1.
     */
    private void errorThread() {
        String requestUrl = HttpURL.API + "/bike/faultreport";
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("token", PreferenceClass.getInstance(this).getToken(""));
            jsonObj.put("bike_qr", bickCode);
            jsonObj.put("fault_code", fault_code);
            // mark is always present in the body, falling back to "" in the else branch.
            if(editText.getText() != null && !editText.getText().equals("")) {
                jsonObj.put("mark", editText.getText().toString());
            }else{
                jsonObj.put("mark", "");
            }

            // url is added only when the upload left a usable address, so a report without a photo
            // has no url key.
            if(!url.equals("") && !url.equals("null")) {
                jsonObj.put("url", url);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 创建一个OkHttpClient对象
        OkHttpClient okHttpClient = new OkHttpClient();
        // 创建一个RequestBody(参数1：数据类型 参数2传递的json串)
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        RequestBody requestBody = RequestBody.create(JSON, jsonObj.toString());

        final Request request = new Request.Builder().url(requestUrl).post(requestBody).build();
        // new call
        Call call = okHttpClient.newCall(request);
        // 请求加入调度
        call.enqueue(new okhttp3.Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                handler.obtainMessage(1, "网络异常").sendToTarget();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Parses the reply the same way as the upload: "00" means success, and state_info
                // is toasted otherwise.
                String result = response.body().string();
                Log.e("http~~~errorThread", result);
                try {
                    JSONObject jsonObj = new JSONObject(result);
                    String strRe = jsonObj.optString("state");
                    if (strRe != null && strRe.equals("00")) {
                        handler.sendEmptyMessage(2);
                    } else {
                        strRe = jsonObj.optString("state_info");
                        handler.obtainMessage(1, strRe).sendToTarget();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.obtainMessage(1, "网络异常").sendToTarget();
                }
            }
        });
    }

    /**
     * Entry point for handing over a bike code. A non-empty code is stored and text_scan is shown;
     * an empty one hides text_scan and shows a toast, but keeps any code stored earlier. It
     * touches views, so it must be called on the UI thread.
     */
    public void setrepairView(String code){
        if(!code.equals("")) {
            this.bickCode = code;
            textScan.setVisibility(View.VISIBLE);
        }else{
            textScan.setVisibility(View.GONE);
            Toast.makeText(this, "车辆编号有误", Toast.LENGTH_SHORT).show();
        }
    }
}
