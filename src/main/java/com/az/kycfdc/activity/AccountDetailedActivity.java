/*
 * Shows the signed-in user's account bills a page at a time in a pull-to-refresh list. initView,
 * onRefresh and onLoadMore each set page, post a request through accountDetailedThread and open a
 * loading dialog. OkHttp answers on a worker thread, which parses each row into an
 * AccountDetailedBean and posts the page to handler. On the main thread, the handler appends the
 * rows to listData, which the adapter shares, toggles the empty view, closes the dialog and ends
 * the pull indicators through onLoad.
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
import com.az.kycfdc.adapter.AccountDetailedAdapter;
import com.az.kycfdc.bean.AccountDetailedBean;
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

/**
 * 账户详情
 */

public class AccountDetailedActivity extends BaseActivity implements XListView.IXListViewListener {
    private ImageView imageBack;
    private XListView xlistview;
    private List<AccountDetailedBean> listData;
    private AccountDetailedBean accountDetailedBean;
    private AccountDetailedAdapter accountDetailedAdapter;
    private LinearLayout linearNoData;
    private Dialog dialog;
    /**
     * Page numbers start at 1. onRefresh resets to 1 and onLoadMore adds one before each request,
     * so the second pull-up asks for page 2 with page_size 10 (items 11 to 20). A failed load
     * takes the step back, so the same page is asked for again.
     */
    private int page = 1;
    private String txtShowDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_detailed);
        initView();
    }

    private void initView() {
        imageBack = findViewById(R.id.image_back);
        imageBack.setOnClickListener(this);

        listData = new ArrayList<>();
        txtShowDate = new CustomDate().getDate();
        // The adapter is built over listData itself, so rows appended to listData appear only
        // after notifyDataSetChanged.
        accountDetailedAdapter = new AccountDetailedAdapter(this, listData);
        xlistview = findViewById(R.id.xlistview);
        linearNoData = findViewById(R.id.linear_no_data);
        xlistview.setPullLoadEnable(true);
        xlistview.setAdapter(accountDetailedAdapter);
        xlistview.setXListViewListener(this);

        // The request starts before the dialog exists. The handler runs on this same main thread,
        // so no reply can be handled before initView returns and dialog is set.
        accountDetailedThread();
        dialog = DialogUtils.createLoadingDialog(this, "加载中...");
    }

    @Override
    public void onRefresh() {
        // Old rows are dropped and the list is redrawn at once, so the first page is not appended
        // after stale rows.
        listData.clear();
        accountDetailedAdapter.notifyDataSetChanged();
        page = 1;
        accountDetailedThread();
        dialog = DialogUtils.createLoadingDialog(this, "加载中...");
    }

    @Override
    public void onLoadMore() {
        page++;
        accountDetailedThread();
        dialog = DialogUtils.createLoadingDialog(this, "加载中...");
    }

    /**
     * The label gets the time stored by the previous onLoad, or by initView the first time, and
     * only then is the current time stored. Each finished load therefore shows when the load
     * before it finished.
     */
    private void onLoad() {
        xlistview.stopRefresh();
        xlistview.stopLoadMore();
        xlistview.setRefreshTime(txtShowDate);
        txtShowDate = new CustomDate().getDate();
    }

    /**
     * Runs on the thread that created the activity. what 1 means a failure, a non-"00" state or
     * a malformed reply, and obj, if present, is toasted. what 2 carries the parsed page in obj,
     * which is appended here, on the main thread. Both outcomes stop the refresh and load-more
     * indicators.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 2) {
                // Rows are appended rather than replacing the list, so pages build up until
                // onRefresh clears them.
                listData.addAll((List<AccountDetailedBean>) msg.obj);
            }
            // This is checked after appending, so a first page with no rows, or a failed first
            // load, shows the no-data view.
            if (listData.size() == 0) {
                linearNoData.setVisibility(View.VISIBLE);
            } else {
                linearNoData.setVisibility(View.GONE);
            }
            DialogUtils.closeDialog(dialog);
            switch (msg.what) {
                case 1:
                    if (msg.obj != null) {
                        Toast.makeText(AccountDetailedActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    }
                    page--;
                    onLoad();
                    break;
                case 2:
                    accountDetailedAdapter.notifyDataSetChanged();
                    onLoad();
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

    private void accountDetailedThread() {
        // The token is read from preferences on each call, and page_size is fixed at 10 to match
        // the paging in the page field.
        String requestUrl = HttpURL.API + "/account/billlist";
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("token", PreferenceClass.getInstance(this).getToken(""));
            jsonObj.put("page", page);
            jsonObj.put("page_size", 10);
        } catch (Exception e) {
            // A failed put is only printed, and the request is still sent with whatever fields
            // were added.
            e.printStackTrace();
        }
        OkHttpClient client = new OkHttpClient();
        final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        RequestBody requestBody = RequestBody.create(JSON, jsonObj.toString());
        Request request = new Request.Builder().url(requestUrl).post(requestBody).build();
        Call call = client.newCall(request);
        // enqueue runs these callbacks on an OkHttp worker thread, so results reach the views only
        // through handler messages.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.obtainMessage(1, "网络异常").sendToTarget();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseStr = response.body().string();
                Log.e("http~~~accountDetailed~", responseStr);
                try {
                    JSONObject object = new JSONObject(responseStr);
                    // Only state "00" counts as success. Any other state sends its state_info text
                    // to be toasted.
                    if (object.optString("state").equals("00")) {
                        object = object.getJSONObject("data");
                        // getString returns the JSON text of data.list, which is parsed again
                        // here, so list may arrive as an array or as a string holding one.
                        JSONArray array = new JSONArray(object.getString("list"));
                        List<AccountDetailedBean> list = new ArrayList<>();
                        for (int j = 0; j < array.length(); j++) {
                            object = (JSONObject) array.get(j);
                            accountDetailedBean = new AccountDetailedBean();
                            // getString throws if a field is absent, which drops the whole page as
                            // a failure.
                            accountDetailedBean.setBill_amount(object.getString("bill_amount"));
                            accountDetailedBean.setBill_time(object.getString("bill_time"));
                            // The bean's type is filled from bill_type_desc, not from a raw type
                            // code.
                            accountDetailedBean.setBill_type(object.getString("bill_type_desc"));
                            accountDetailedBean.setPay_type(object.getString("pay_type"));
                            list.add(accountDetailedBean);
                        }
                        // The whole page goes in one message, so the list is redrawn once per
                        // page.
                        handler.obtainMessage(2, list).sendToTarget();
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
