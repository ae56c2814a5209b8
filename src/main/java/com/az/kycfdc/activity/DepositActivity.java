/*
 * Shows the user's paid deposit and lets them ask for it back. On creation a loading dialog opens
 * and post sends the stored token to /account/amount. A tap on the refund text opens a fresh
 * dialog and sends the same token to /account/refunddeposit. The OkHttp callback runs off the main
 * thread, so it only posts messages to handler. The handler closes the dialog, then fills in the
 * amount, toasts an error, or records the return and finishes.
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

import okhttp3.Callback;
import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 押金页面: shows the paid deposit (from /account/amount) and returns it on request.
 */
public class DepositActivity extends BaseActivity {
    private ImageView imageBack;
    private TextView textDepositAmount;
    private TextView textRefundDeposit;
    /**
     * Loading dialog for the request in flight; each request replaces it with a new one, and every
     * handler message closes the current one.
     */
    private Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deposit);
        imageBack = findViewById(R.id.image_back);
        textDepositAmount = findViewById(R.id.text_deposit_amount);
        textRefundDeposit = findViewById(R.id.text_refund_deposit);
        imageBack.setOnClickListener(this);
        textRefundDeposit.setOnClickListener(this);
        dialog = DialogUtils.createLoadingDialog(this, "加载中...");
        // The amount request starts at once, so the amount text keeps its layout value until
        // message 2 arrives.
        post("/account/amount");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_back:
                finish();
                break;
            case R.id.text_refund_deposit:
                dialog = DialogUtils.createLoadingDialog(this, "加载中...");
                post("/account/refunddeposit");
                break;
        }
    }

    /** what 1: failure, toast obj. what 2: the deposit (cents) in obj. what 3: the deposit was returned. */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            DialogUtils.closeDialog(dialog);
            switch (msg.what) {
                case 1:
                    Toast.makeText(DepositActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    // The server sends cents as a string: "1500" parses to 1500.0, divided by 100
                    // gives 15.0, and the text reads "15.0元".
                    textDepositAmount.setText(Float.parseFloat(msg.obj.toString()) / 100 + "元");
                    break;
                case 3:
                    // A returned deposit stores "-1" as the auth status before the toast and the
                    // finish.
                    PreferenceClass.getInstance(DepositActivity.this).setAuthStatus("-1");
                    Toast.makeText(DepositActivity.this, "押金已退还", Toast.LENGTH_SHORT).show();
                    finish();
                    break;
            }
        }
    };

    private void post(final String path) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("token", PreferenceClass.getInstance(this).getToken(""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObj.toString());
        Request request = new Request.Builder().url(HttpURL.API + path).post(requestBody).build();
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.obtainMessage(1, "网络异常").sendToTarget();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    JSONObject object = new JSONObject(response.body().string());
                    // Any state other than "00" becomes a toast of state_info, including a missing
                    // state, for which optString gives "".
                    if (!object.optString("state").equals("00")) {
                        handler.obtainMessage(1, object.optString("state_info")).sendToTarget();
                    } else if (path.equals("/account/amount")) {
                        handler.obtainMessage(2, object.getJSONObject("data").getString("deposit_amount")).sendToTarget();
                    } else {
                        handler.sendEmptyMessage(3);
                    }
                } catch (JSONException e) {
                    // Unparseable JSON, or a missing data or deposit_amount field, also ends as
                    // the network error toast.
                    handler.obtainMessage(1, "网络异常").sendToTarget();
                }
            }
        });
    }
}
