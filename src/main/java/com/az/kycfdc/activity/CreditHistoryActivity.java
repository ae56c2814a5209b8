/*
 * Shows a paged list of credit changes, with pull-to-refresh and load-more. Each load posts the
 * stored token, the current page and a size of 10 to the creditlist endpoint on an OkHttp thread.
 * The reply is parsed into rows on that thread and handed to the main-thread handler. The handler
 * appends the rows, toggles the empty view, closes the loading dialog and stops the list
 * indicators. listData backs the adapter and is changed only on the main thread: cleared in
 * onRefresh and appended in the handler.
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
import android.widget.Toast;

import com.az.kycfdc.R;
import com.az.kycfdc.adapter.CreditHistoryAdapter;
import com.az.kycfdc.bean.CreditHistoryBean;
import com.az.kycfdc.tool.CustomDate;
import com.az.kycfdc.tool.DialogUtils;
import com.az.kycfdc.tool.PreferenceClass;
import com.az.kycfdc.url.HttpURL;
import com.az.kycfdc.view.XListView;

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

public class CreditHistoryActivity extends BaseActivity implements XListView.IXListViewListener {
    private ImageView imageBack;
    private LinearLayout linearNoData;
    /**
     * Backing list of the adapter. Refresh empties it and each successful page is appended, so it
     * grows page after page.
     */
    private List<CreditHistoryBean> listData;
    private XListView xlistview;
    private CreditHistoryAdapter creditHistoryAdapter;
    private Dialog dialog;
    /**
     * Page numbers start at 1. onRefresh resets this to 1 and onLoadMore advances it before each
     * request. A failed load takes the step back, so the same page is asked for again.
     */
    private int page = 1;
    /**
     * Scratch reference reused for each parsed row; the rows themselves are kept in the
     * per-request list.
     */
    private CreditHistoryBean creditHistoryBean;
    /**
     * Time text that the next onLoad shows as the last refresh time. It is set at start and again
     * after each finished load.
     */
    private String txtShowDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit_history);
        initView();
    }

    private void initView() {
        listData = new ArrayList<>();
        txtShowDate = new CustomDate().getDate();
        creditHistoryAdapter = new CreditHistoryAdapter(this, listData);
        imageBack = findViewById(R.id.image_back);
        xlistview = findViewById(R.id.xlistview);
        linearNoData = findViewById(R.id.linear_no_data);
        xlistview.setPullLoadEnable(true);
        imageBack.setOnClickListener(this);
        xlistview.setAdapter(creditHistoryAdapter);
        xlistview.setXListViewListener(this);
        // The reply is handled on the main thread only after initView returns, so dialog is
        // already assigned when the handler closes it.
        creditListThread();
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

    @Override
    public void onRefresh() {
        // Cleared and redrawn before the request so old rows are not shown above the new first
        // page.
        listData.clear();
        creditHistoryAdapter.notifyDataSetChanged();
        page = 1;
        creditListThread();
        dialog = DialogUtils.createLoadingDialog(this, "加载中...");
    }

    @Override
    public void onLoadMore() {
        // Moves to the next page before asking; the handler steps back if the load fails.
        page++;
        creditListThread();
        dialog = DialogUtils.createLoadingDialog(this, "加载中...");
    }

    private void onLoad() {
        xlistview.stopRefresh();
        xlistview.stopLoadMore();
        // Shows the previous load's time, then records now for the next one: loads finishing at
        // times A and then B show A when B ends.
        xlistview.setRefreshTime(txtShowDate);
        txtShowDate = new CustomDate().getDate();
    }

    /**
     * OkHttp callbacks run off the main thread, so they post here to touch views and the list.
     * what 1 shows msg.obj as a toast when it is present. what 2 appends the rows in msg.obj,
     * redraws the list and stops the pull indicators.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 2) {
                listData.addAll((List<CreditHistoryBean>) msg.obj);
            }
            // Runs for both message kinds, so a failed first load with no rows still shows the
            // empty view.
            if (listData.size() == 0) {
                linearNoData.setVisibility(View.VISIBLE);
            } else {
                linearNoData.setVisibility(View.GONE);
            }
            DialogUtils.closeDialog(dialog);
            switch (msg.what) {
                case 1:
                    if (msg.obj != null) {
                        Toast.makeText(CreditHistoryActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    }
                    page--;
                    onLoad();
                    break;
                case 2:
                    creditHistoryAdapter.notifyDataSetChanged();
                    onLoad();
                    break;
            }
        }

    };

    private void creditListThread() {
        String requestUrl = HttpURL.API + "/user/creditlist";
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("token", PreferenceClass.getInstance(CreditHistoryActivity.this).getToken(""));
            jsonObj.put("page", page);
            // Fixed page size of 10 rows per request.
            jsonObj.put("size", 10);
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
                Log.e("httpcreditList", result);
                List<CreditHistoryBean> list = new ArrayList<>();
                try {
                    JSONObject object = new JSONObject(result);
                    String state = object.optString("state");
                    // Only state "00" counts as success; any other state sends state_info to be
                    // shown as a toast.
                    if (state.equals("00")) {
                        // Reading data as a string and parsing it again accepts it whether it
                        // arrives as an array or as text holding one.
                        JSONArray array = new JSONArray(object.getString("data"));
                        for (int j = 0; j < array.length(); j++) {
                            JSONObject creditObject = (JSONObject) array.get(j);
                            creditHistoryBean = new CreditHistoryBean();
                            creditHistoryBean.setChangeType(creditObject.getString("change_type"));
                            creditHistoryBean.setChangeValue(creditObject.getString("change_value"));
                            creditHistoryBean.setCreateTime(creditObject.getString("create_time"));
                            creditHistoryBean.setType(creditObject.getString("type"));
                            list.add(creditHistoryBean);
                        }
                        handler.obtainMessage(2, list).sendToTarget();
                    } else {
                        handler.obtainMessage(1, object.optString("state_info")).sendToTarget();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A parse error still sends the rows read so far as a success. If the third
                    // row lacks type, the first two are shown and page keeps its advanced value.
                    handler.obtainMessage(2, list).sendToTarget();
                }
            }
        });
    }

}
