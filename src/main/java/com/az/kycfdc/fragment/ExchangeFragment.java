/*
 * Redeems an exchange code typed by the user. A button click checks that the field is not empty
 * and then posts the saved token and the code as JSON. The reply is parsed on OkHttp's background
 * thread. The handler then shows the outcome on the main thread: message 2 clears the field and
 * confirms success, and message 1 shows an error text.
 */
package com.az.kycfdc.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.az.kycfdc.R;
import com.az.kycfdc.tool.PreferenceClass;
import com.az.kycfdc.url.HttpURL;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 兑换
 */
public class ExchangeFragment extends Fragment implements View.OnClickListener {
    private LinearLayout rootLayout;
    private EditText editExchange;
    private Button buttonExchange;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootLayout = (LinearLayout) inflater.inflate(R.layout.fragment_exchange, container, false);
        initView(rootLayout);
        return rootLayout;
    }

    private void initView(View view) {
        editExchange = (EditText) view.findViewById(R.id.edit_exchange);
        buttonExchange = (Button) view.findViewById(R.id.button_exchange);
        buttonExchange.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button_exchange) {
            // Only an empty field is rejected here; a code made only of spaces is still sent.
            if (editExchange.getText().length() > 0) {
                exchangeThread(editExchange.getText().toString());
            } else {
                Toast.makeText(getActivity(), "请填写兑换码！", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void exchangeThread(String code) {
        // Each click sends its own request; nothing blocks a second click while one is in flight.
        String requestUrl = HttpURL.API + "/raffle/exchangecode";
        JSONObject jsonObj = new JSONObject();//实例化JSONObject对象
        try {
            jsonObj.put("token", PreferenceClass.getInstance(getActivity()).getToken(""));
            jsonObj.put("code", code);

        } catch (Exception e) {
            e.printStackTrace();
        }
        OkHttpClient client = new OkHttpClient();
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        RequestBody requestBody = RequestBody.create(JSON, jsonObj.toString());
        Request request = new Request.Builder()
                .url(requestUrl)
                .post(requestBody)
                .build();
        Call call = client.newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.obtainMessage(1, "网络异常").sendToTarget();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String str = response.body().string();
                Log.e("http", str);
                try {
                    JSONObject jsonObject = new JSONObject(str);
                    // A state of "00" means the code was accepted; the reply carries nothing more
                    // to read.
                    if (jsonObject.optString("state").equals("00")) {
                        handler.sendEmptyMessage(2);
                    } else {
                        // The server's state_info becomes the toast text; if it is missing,
                        // optString gives an empty string and the toast shows no text.
                        handler.obtainMessage(1, jsonObject.optString("state_info")).sendToTarget();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply that is not valid JSON is reported with the same text as a network
                    // failure.
                    handler.obtainMessage(1, "网络异常").sendToTarget();
                }
            }
        });
    }


    /**
     * Runs on the main thread, so it can change the text field and show toasts; what 1 carries a
     * message in obj and what 2 carries nothing.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    if (msg.obj != null) {
                        Toast.makeText(getActivity(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 2:
                    // The field is cleared only on success, so after a failure the user can
                    // correct the code and send it again.
                    editExchange.setText("");
                    Toast.makeText(getActivity(), "兑换成功！", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };
}
