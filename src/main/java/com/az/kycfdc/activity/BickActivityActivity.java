/*
 * Loads the activity list once when the screen opens and shows it in a plain ListView. initView
 * binds listData to the adapter, starts activityThread and opens a loading dialog. activityThread
 * posts an empty body, parses each entry of data.list into a BickActivityBean on OkHttp's worker
 * thread and hands either the list or an error text to handler. On the main thread, the handler
 * appends the rows, shows the no-data view when the list is empty and closes the dialog. There is
 * no paging or refresh, so one request is made per screen.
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
import android.widget.ListView;
import android.widget.Toast;

import com.az.kycfdc.R;
import com.az.kycfdc.url.HttpURL;
import com.az.kycfdc.adapter.BickActivityAdapter;
import com.az.kycfdc.bean.BickActivityBean;
import com.az.kycfdc.tool.DialogUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动列表
 */

public class BickActivityActivity extends BaseActivity {
    private ImageView imageBack;
    private ListView xlistview;
    private List<BickActivityBean> listData;
    private BickActivityBean bickActivityBean;
    private BickActivityAdapter bickActivityAdapter;
    private LinearLayout linearNoData;
    private Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bick_activity);
        initView();
    }

    private void initView() {
        listData = new ArrayList<>();
        // The adapter reads listData directly, so the handler only has to append and notify.
        bickActivityAdapter = new BickActivityAdapter(this, listData);
        imageBack = findViewById(R.id.image_back);
        xlistview = findViewById(R.id.xlistview);
        linearNoData = findViewById(R.id.linear_no_data);
        imageBack.setOnClickListener(this);

        xlistview.setAdapter(bickActivityAdapter);

        // The dialog is created after the request is queued. The reply is handled on this main
        // thread only after initView returns, so dialog is already set when the handler closes it.
        activityThread();
        dialog = DialogUtils.createLoadingDialog(this, "加载中...");
    }

    /**
     * what 1 toasts obj when present. what 2 redraws the list. The rows in a what 2's obj are added
     * to the list first, the empty view is then set from the list size before either, and the
     * loading dialog is closed in both cases.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 2) {
                listData.addAll((List<BickActivityBean>) msg.obj);
            }
            // Because this runs after any rows are added, a failed or empty load leaves the
            // no-data view showing.
            if (listData.size() == 0) {
                linearNoData.setVisibility(View.VISIBLE);
            } else {
                linearNoData.setVisibility(View.GONE);
            }
            DialogUtils.closeDialog(dialog);
            switch (msg.what) {
                case 1:
                    if (msg.obj != null) {
                        Toast.makeText(BickActivityActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 2:
                    bickActivityAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_back:
                finish();
                break;
        }
    }

    private void activityThread() {
        // No token or paging fields are sent. The body is empty, though it is labelled as JSON.
        String requestUrl = HttpURL.API + "/activity/queryactivityinfo";
        OkHttpClient client = new OkHttpClient();
        final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        RequestBody requestBody = RequestBody.create(JSON, "");
        Request request = new Request.Builder().url(requestUrl).post(requestBody).build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Network failures become what 1 with a fixed text, which the handler toasts.
                handler.obtainMessage(1, "网络异常").sendToTarget();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseStr = response.body().string();
                Log.e("httpactivity", responseStr);
                try {
                    JSONObject object = new JSONObject(responseStr);
                    // Any state other than "00" passes its state_info text along as the toast.
                    if (object.optString("state").equals("00")) {
                        object = object.getJSONObject("data");
                        // getString yields the JSON text of list, which is parsed again, so an
                        // array or a string holding one both work.
                        JSONArray array = new JSONArray(object.getString("list"));
                        List<BickActivityBean> items = new ArrayList<>();
                        // Every row needs all five fields. getString throws on any missing one,
                        // and the catch below reports the whole list as a network error.
                        for (int j = 0; j < array.length(); j++) {
                            object = (JSONObject) array.get(j);
                            bickActivityBean = new BickActivityBean();
                            bickActivityBean.setActivity_url(object.getString("activity_url"));
                            bickActivityBean.setActivity_desc(object.getString("activity_desc"));
                            bickActivityBean.setActivity_image(object.getString("activity_image"));
                            bickActivityBean.setActivity_title(object.getString("activity_title"));
                            bickActivityBean.setActivity_end_time(object.getString("activity_end_time"));
                            items.add(bickActivityBean);
                        }
                        // The rows reach the handler in one message, so the list is filled in a
                        // single redraw.
                        handler.obtainMessage(2, items).sendToTarget();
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
