/*
 * Files a fault report for a bike that will not unlock. The submit button starts disabled. The
 * scan row opens the scanner with destination "unlock", which hands the code back through the
 * static unlockActivity into setUnlockView. errorThread then posts token, code, fault code "7" and
 * the typed note to /bike/faultreport. The handler toasts the outcome and closes the page on
 * success.
 */
package com.az.kycfdc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.az.kycfdc.R;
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
 * 无法开锁: reports a bike that will not unlock, as a fault report with code "7". The bike code
 * comes from the scanner or the manual entry page (extra activity "unlock"), which hand it over
 * through the static unlockActivity; submit is enabled once a code is set.
 */
public class UnlockActivity extends BaseActivity {
    /**
     * Set in onCreate and cleared in onDestroy only if it still points to this instance, so a
     * newer copy of the page keeps its reference.
     */
    public static UnlockActivity unlockActivity;
    /**
     * Empty until setUnlockView accepts a code; it is sent as the report's bike_qr.
     */
    private String bickCode;
    private TextView textScan;
    private Button buttonOk;
    private EditText editText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unlock);
        // The keyboard stays hidden on entry even though the note field is on screen.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        bickCode = "";
        unlockActivity = UnlockActivity.this;
        textScan = findViewById(R.id.text_scan);
        buttonOk = findViewById(R.id.button_ok);
        editText = findViewById(R.id.edit_text);
        buttonOk.setOnClickListener(this);
        findViewById(R.id.image_back).setOnClickListener(this);
        findViewById(R.id.linear_scan).setOnClickListener(this);
        // Submit stays disabled until setUnlockView receives a non-empty code, so a report is
        // never sent with the empty initial code.
        buttonOk.setEnabled(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A second instance may already have replaced the reference; clearing it only when it is
        // this one avoids cutting off the newer page.
        if (unlockActivity == this) {
            unlockActivity = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_ok:
                errorThread();
                break;
            case R.id.image_back:
                finish();
                break;
            case R.id.linear_scan:
                Intent intentScanning = new Intent(UnlockActivity.this, ScanningActivity.class);
                intentScanning.putExtra("activity", "unlock");
                // The scanner finishes after delivering the code, which brings the user back to
                // this page, still open to receive it.
                startActivity(intentScanning);
                break;
        }
    }

    private void errorThread() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("token", PreferenceClass.getInstance(UnlockActivity.this).getToken(""));
            jsonObj.put("bike_qr", bickCode);
            jsonObj.put("fault_code", "7");
            // The note is sent as typed, possibly empty.
            jsonObj.put("mark", editText.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObj.toString());
        Request request = new Request.Builder().url(HttpURL.API + "/bike/faultreport").post(requestBody).build();
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.obtainMessage(1, "网络异常").sendToTarget();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    JSONObject object = new JSONObject(response.body().string());
                    if (object.optString("state").equals("00")) {
                        handler.sendEmptyMessage(2);
                    } else {
                        handler.obtainMessage(1, object.optString("state_info")).sendToTarget();
                    }
                } catch (JSONException e) {
                    handler.obtainMessage(1, "网络异常").sendToTarget();
                }
            }
        });
    }

    /** A scanned or typed code: a non-empty one enables submit, an empty one is refused. */
    public void setUnlockView(String code) {
        // An empty code disables submit again and greys the button, while bickCode keeps whatever
        // value it had before.
        if (!code.equals("")) {
            bickCode = code;
            textScan.setVisibility(View.VISIBLE);
            buttonOk.setBackgroundResource(R.color.orange);
            buttonOk.setEnabled(true);
        } else {
            textScan.setVisibility(View.GONE);
            buttonOk.setBackgroundResource(R.color.gray);
            buttonOk.setEnabled(false);
            Toast.makeText(UnlockActivity.this, "车辆编号有误", Toast.LENGTH_SHORT).show();
        }
    }

    // 1: show the error, 2: report submitted
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 1 carries an error text in obj; message 2 carries none.
            switch (msg.what) {
                case 1:
                    Toast.makeText(UnlockActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    Toast.makeText(UnlockActivity.this, "提交成功！", Toast.LENGTH_SHORT).show();
                    finish();
                    break;
            }
        }
    };
}
