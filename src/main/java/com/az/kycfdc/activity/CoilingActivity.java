/*
 * Shows whether the user holds a coupon and, if so, its name and validity period. initView starts
 * usercouponThread and opens the loading dialog. The request posts the stored token, and its
 * OkHttp callback, on a worker thread, writes type, begin_time, end_time and title into fields
 * before signalling handler. On the main thread, the handler shows linearBack2 with the coupon
 * text on what 2, or linearBack on what 1, and closes the dialog in both cases.
 */
package com.az.kycfdc.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.az.kycfdc.R;
import com.az.kycfdc.tool.DialogUtils;
import com.az.kycfdc.tool.PreferenceClass;
import com.az.kycfdc.url.HttpURL;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户优惠券有效期页面
 */

public class CoilingActivity extends BaseActivity {
    private ImageView imageBack;
    private Dialog dialog;
    private LinearLayout linearBack;
    private LinearLayout linearBack2;
    /**
     * This holds the coupon kind from data.type. 0 means no coupon and leads to what 1 with no
     * toast.
     */
    private int type = 0;
    private String begin_time;//起始时间
    private String end_time;//截至时间
    private String title;
    private TextView text_context;
    private TextView text_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coiling);
        initView();
    }

    private void initView() {
        imageBack = findViewById(R.id.image_back);
        linearBack = findViewById(R.id.linear_back);
        linearBack2 = findViewById(R.id.linear_back2);
        text_context = findViewById(R.id.text_context);
        text_title = findViewById(R.id.text_title);
        imageBack.setOnClickListener(this);
        usercouponThread();
        dialog = DialogUtils.createLoadingDialog(this, "加载中...");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_back:
                finish();
                break;
        }
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // msg.obj, present on a network or parse failure, is toasted so that a failure
                    // is told apart from having no coupon.
                    if (msg.obj != null) {
                        Toast.makeText(CoilingActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    }
                    linearBack2.setVisibility(View.GONE);
                    linearBack.setVisibility(View.VISIBLE);
                    DialogUtils.closeDialog(dialog);
                    break;
                case 2:
                    // With begin_time A and end_time B the text reads 有效期；A至B, using the strings
                    // exactly as the server sent them.
                    text_context.setText("有效期；" + begin_time + "至" + end_time);
                    text_title.setText(title);
                    linearBack2.setVisibility(View.VISIBLE);
                    linearBack.setVisibility(View.GONE);
                    DialogUtils.closeDialog(dialog);
                    break;
            }
        }
    };

    private void usercouponThread() {
        String requestUrl = HttpURL.API + "/account/usercoupon";
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("token", PreferenceClass.getInstance(this).getToken(""));
        } catch (Exception e) {
            // A failed put is only printed, and the request still goes out.
            e.printStackTrace();
        }
        OkHttpClient client = new OkHttpClient();
        final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        RequestBody requestBody = RequestBody.create(JSON, jsonObj.toString());
        Request request = new Request.Builder().url(requestUrl).post(requestBody).build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Sent as what 1, which the handler shows as the no-coupon view with the toast.
                handler.obtainMessage(1, "网络异常").sendToTarget();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseStr = response.body().string();
                Log.e("usercouponThread", responseStr);
                try {
                    JSONObject object = new JSONObject(responseStr);
                    // A state other than "00" shows the no-coupon view.
                    if (object.optString("state").equals("00")) {
                        object = object.getJSONObject("data");
                        // getInt throws if type is absent or not a number, which ends in the catch
                        // below and shows the toast.
                        type = object.getInt("type");
                        if (type == 0) {
                            // This is sent empty, so the no-coupon view appears without a toast.
                            handler.sendEmptyMessage(1);
                        } else {
                            // These fields are set before sendEmptyMessage(2), because the handler
                            // reads them only when that message arrives. A missing field throws
                            // and ends in what 1 with the toast instead.
                            begin_time = object.getString("begin_time");
                            end_time = object.getString("end_time");
                            title = object.getString("coupon_name") ;
                            handler.sendEmptyMessage(2);
                        }

                    } else {
                        handler.sendEmptyMessage(1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.obtainMessage(1, "网络异常").sendToTarget();
                }
            }
        });

    }
}
