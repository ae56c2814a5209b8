/*
 * Shows the refundable balance passed in by the caller and requests its refund. A tap on the
 * refund text opens a loading dialog, and refundThread posts the stored token to /account/refund.
 * The background callback sends handler either message 2 with a success text or message 1 with an
 * error text. The handler closes the dialog, toasts the text, and closes the page only on success.
 */
package com.az.kycfdc.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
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
 * 退款页面: shows the refundable balance (extra "realtotalamount", yuan) and asks the server to
 * refund it.
 */
public class RefundActivity extends BaseActivity {
    private ImageView imageBack;
    private TextView textRefundAmount;
    private TextView textRefund;
    private Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refund);
        imageBack = findViewById(R.id.image_back);
        textRefundAmount = findViewById(R.id.text_refund_amount);
        textRefund = findViewById(R.id.text_refund);
        // The extra is shown as given, with the yuan sign appended; a missing extra prints as
        // "null元" by string concatenation.
        textRefundAmount.setText(getIntent().getStringExtra("realtotalamount") + "元");
        imageBack.setOnClickListener(this);
        textRefund.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_back:
                finish();
                break;
            case R.id.text_refund:
                // A new loading dialog is made for each tap and stored in dialog, which handler
                // closes when the reply comes.
                dialog = DialogUtils.createLoadingDialog(this, "加载中...");
                refundThread();
                break;
        }
    }

    /**
     * Both message kinds carry a text in obj, so every message is toasted; the dialog is closed
     * first whatever the result.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            DialogUtils.closeDialog(dialog);
            Toast.makeText(RefundActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
            // Only success (2) closes the page; after an error the user can tap again.
            if (msg.what == 2) {
                finish();
            }
        }
    };

    private void refundThread() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("token", PreferenceClass.getInstance(this).getToken(""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObj.toString());
        Request request = new Request.Builder().url(HttpURL.API + "/account/refund").post(requestBody).build();
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.obtainMessage(1, "网络异常").sendToTarget();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    JSONObject object = new JSONObject(response.body().string());
                    // Only state "00" counts as an accepted refund request.
                    if (object.optString("state").equals("00")) {
                        handler.obtainMessage(2, "退款申请成功").sendToTarget();
                    } else {
                        handler.obtainMessage(1, object.optString("state_info")).sendToTarget();
                    }
                } catch (JSONException e) {
                    // A body that cannot be parsed as JSON is reported like a network failure.
                    handler.obtainMessage(1, "网络异常").sendToTarget();
                }
            }
        });
    }
}
