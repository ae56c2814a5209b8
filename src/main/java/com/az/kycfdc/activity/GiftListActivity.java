/*
 * Shows a paged list of messages fetched from the server and lets the user delete single entries.
 * Each request is posted with OkHttp, and its callback runs off the main thread. Results therefore
 * reach the handler as messages: 1 for an error, 2 for rows loaded, 3 for a row deleted. listData
 * and the views change only on the main thread, in the handler or in the list callbacks. The
 * adapter holds the same list object as the activity, so rows the handler adds or removes show
 * after a notify call. Pull-to-refresh clears the list and restarts at page 1, while load-more
 * asks for the next page and appends it.
 */
package com.az.kycfdc.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.az.kycfdc.R;
import com.az.kycfdc.url.HttpURL;
import com.az.kycfdc.bean.QueryMessageBean;
import com.az.kycfdc.tool.CustomDate;
import com.az.kycfdc.tool.DialogUtils;
import com.az.kycfdc.tool.PreferenceClass;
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

public class GiftListActivity extends BaseActivity implements XListView.IXListViewListener{
    private ImageView imageBack;
    private XListView xlistview;
    /**
     * 1-based page number sent with every query. onRefresh resets it to 1 and onLoadMore
     * increments it before the request; a failed load-more takes it back.
     */
    private int page = 1;
    private GiftAdapter giftAdapter;
    private List<QueryMessageBean> listData;
    /**
     * Reused for each row while a reply is parsed; every item added to the list is a new bean.
     */
    private QueryMessageBean queryMessageBean;
    private LinearLayout linearNoData;
    private String txtShowDate;
    /**
     * Loading dialog of the latest request. The handler closes whatever dialog this field holds
     * when a message arrives, and a newer request overwrites the reference to an older one.
     */
    private Dialog dialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gift_list);
        initView();
    }
    private void initView(){
        listData = new ArrayList<>();
        txtShowDate = new CustomDate().getDate();
        // The adapter gets the same list object, so changes made to listData reach it directly.
        giftAdapter = new GiftAdapter(GiftListActivity.this,listData);
        imageBack = findViewById(R.id.image_back);
        xlistview = findViewById(R.id.xlistview);
        linearNoData = findViewById(R.id.linear_no_data);
        xlistview.setPullLoadEnable(true);
        imageBack.setOnClickListener(this);
        xlistview.setAdapter(giftAdapter);
        xlistview.setXListViewListener(this);
        // The first page is requested as soon as the views exist.
        GiftListThread();
        dialog = DialogUtils.createLoadingDialog(GiftListActivity.this,"加载中...");
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.image_back:
                finish();
                break;
        }
    }
    @Override
    public void onRefresh() {
        // Old rows are dropped before page 1 is fetched again, so a refresh never shows them
        // twice.
        listData.clear();
        giftAdapter.notifyDataSetInvalidated();
        page=1;
        GiftListThread();
        dialog = DialogUtils.createLoadingDialog(GiftListActivity.this,"加载中...");
    }
    @Override
    public void onLoadMore() {
        // Example: after pages 1 and 2 have loaded, page becomes 3 and the query asks for page 3;
        // if that query fails, the handler sets page back to 2.
        page++;
        GiftListThread();
        dialog = DialogUtils.createLoadingDialog(GiftListActivity.this,"加载中...");
    }
    /**
     * Ends both the refresh and the load-more states. It then shows the time stamp taken at the
     * previous load and takes a new one, so after the first load the list shows the time from
     * initView and keeps the current time for next time.
     */
    private void onLoad(){
        xlistview.stopRefresh();
        xlistview.stopLoadMore();
        xlistview.setRefreshTime(txtShowDate);
        txtShowDate = new CustomDate().getDate();
    }
    /**
     * Posts token, page and a fixed size of 10 as JSON. State "00" sends 2 with the items of
     * data.list, which the handler appends to listData. Any other state sends 1 with state_info,
     * and a network failure sends 1 with a fixed text; both carry the page asked for in arg1.
     */
    private void GiftListThread(){
        String requestUrl = HttpURL.API + "/message/querymessage";
        // page is copied now because it may change before the callback runs. The copy goes back in
        // arg1 of an error message so the handler knows which page failed.
        final int askedPage = page;
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("token", PreferenceClass.getInstance(GiftListActivity.this).getToken(""));
            jsonObj.put("page", page);
            // If a put fails, only the trace is printed and the request is still sent with the
            // fields added so far.
            jsonObj.put("size", 10);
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
                // Runs on an OkHttp worker thread, so the text goes through the handler instead of
                // a Toast here.
                handler.obtainMessage(1, askedPage, 0, "网络异常").sendToTarget();
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String responseText = response.body().string();
                Log.e("httpGiftList", responseText);
                List<QueryMessageBean> items = new ArrayList<>();
                try {
                    JSONObject object = new JSONObject(responseText);
                    String code = object.optString("state");
                    // Only state "00" counts as success; a missing state reads as an empty string
                    // and goes to the error branch.
                    if (code.equals("00")) {
                        object = object.getJSONObject("data");
                        // list is read as a string and parsed again, which works whether the
                        // server sends an array or an array written as text.
                        JSONArray array = new JSONArray(object.getString("list"));
                        for (int j = 0; j < array.length(); j++) {
                            JSONObject giftObject = (JSONObject) array.get(j);
                            queryMessageBean = new QueryMessageBean();
                            // getString throws when any of the four keys is missing. That ends the
                            // loop, and the catch sends 2 with the items parsed so far.
                            queryMessageBean.setIds(giftObject.getString("id"));
                            queryMessageBean.setMsgTitle(giftObject.getString("msg_title"));
                            queryMessageBean.setReferUrl(giftObject.getString("refer_url"));
                            queryMessageBean.setMsgContent(giftObject.getString("msg_content"));
                            items.add(queryMessageBean);
                        }
                        // Sent without arg1, so a successful load never changes page.
                        handler.obtainMessage(2, items).sendToTarget();
                    } else {
                        handler.obtainMessage(1, askedPage, 0, object.optString("state_info")).sendToTarget();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply that is not valid JSON, or that lacks data or list, also lands here
                    // and sends 2 with an empty list. That only redraws the list and ends the
                    // loading state.
                    handler.obtainMessage(2, items).sendToTarget();
                }
            }
        });
    }
    // 1: show error message (arg1 holds the page of a failed query), 2: list loaded (obj holds
    // its new rows), 3: message deleted (obj holds its id)
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Runs for every message kind. A 2 without obj, as sent when a delete reply cannot be
            // parsed, adds nothing.
            if (msg.what == 2 && msg.obj != null) {
                listData.addAll((List<QueryMessageBean>) msg.obj);
            }
            // The empty view is updated for every message, so it also shows after a failed first
            // load that left the list empty.
            if (listData.size() == 0) {
                linearNoData.setVisibility(View.VISIBLE);
            } else {
                linearNoData.setVisibility(View.GONE);
            }
            // The dialog is closed before the case work, for every message kind.
            DialogUtils.closeDialog(dialog);
            switch (msg.what) {
                case 1:
                    if(msg.obj!=null){
                        Toast.makeText(GiftListActivity.this,msg.obj.toString(),Toast.LENGTH_SHORT).show();
                    }
                    // A failed load-more asks for the same page again next time.
                    if (msg.arg1 > 1) {
                        page--;
                    }
                    // Both states end here without onLoad, so the stored refresh time is kept for
                    // the next success.
                    xlistview.stopRefresh();
                    xlistview.stopLoadMore();
                    break;
                case 2:
                    giftAdapter.notifyDataSetChanged();
                    onLoad();
                    break;
                case 3:
                    if(msg.obj!=null){
                        // Compares the id sent back by the delete callback with each row's id and
                        // drops the matching row.
                        for (int i =0; i<listData.size();i++){
                            if(msg.obj.toString().equals(listData.get(i).getIds())){
                                listData.remove(i);
                            }
                        }
                        if (listData.size() == 0) {
                            linearNoData.setVisibility(View.VISIBLE);
                        } else {
                            linearNoData.setVisibility(View.GONE);
                        }
                        giftAdapter.notifyDataSetInvalidated();
                    }
                    break;
            }
        }
    };
    /**
     * Binds listData to gift_list_item rows, each showing the id, refer_url, title and content,
     * with an image that deletes the row.
     */
    public class GiftAdapter extends BaseAdapter{
        private LayoutInflater layoutinflater;
        private List<QueryMessageBean> listData;
        private QueryMessageBean queryMessageBean;
        private Context context;
        public GiftAdapter(Context contexts, List<QueryMessageBean> listDatas){
            this.context = contexts;
            listData = listDatas;
            layoutinflater = LayoutInflater.from(contexts);
        }
        @Override
        public int getCount() {
            return listData.size();
        }
        @Override
        public Object getItem(int position) {
            return listData.get(position);
        }
        @Override
        public long getItemId(int position) {
            // The position serves as the row id, so ids shift when a row above is removed.
            return position;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            queryMessageBean = listData.get(position);
            ViewHolder holder;
            // Rows are recycled: a view is inflated only when the list has none to reuse. Its
            // child views are looked up once and kept in the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = layoutinflater.inflate(R.layout.gift_list_item, null);
                holder.imageX = convertView.findViewById(R.id.image_x);
                holder.textId = convertView.findViewById(R.id.text_id);
                holder.textReferUrl = convertView.findViewById(R.id.text_refer_url);
                holder.textGiftTitle = convertView.findViewById(R.id.text_gift_title);
                holder.textGiftContent = convertView.findViewById(R.id.text_gift_content);
                convertView.setTag(holder);
            }else {
                holder = (ViewHolder)convertView.getTag();
            }
            holder.textId.setText(queryMessageBean.getIds());
            holder.textReferUrl.setText(queryMessageBean.getReferUrl());
            holder.textGiftTitle.setText(queryMessageBean.getMsgTitle());
            holder.textGiftContent.setText(queryMessageBean.getMsgContent());
            // A new listener is set on each bind. It reads the id from textId at click time, which
            // holds the id of the row currently bound to this view.
            holder.imageX.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GiftListDeleteThread(holder.textId.getText().toString());
                    dialog = DialogUtils.createLoadingDialog(context,"加载中...");
                }
            });
            return convertView;
        }
        /**
         * Posts the token and the id as ids. State "00" sends 3 with the id so the handler removes
         * that row; otherwise it sends 1 with state_info. These error messages carry arg1 0, so
         * they never change page.
         */
        private void GiftListDeleteThread(final String id){
            final String requestUrl = HttpURL.API + "/message/deletemessage";
            JSONObject jsonObj = new JSONObject();
            try {
                jsonObj.put("token", PreferenceClass.getInstance(context).getToken(""));
                jsonObj.put("ids", id);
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
                    Log.e("httpGiftListDelete", responseText);
                    try {
                        JSONObject object = new JSONObject(responseText);
                        String code = object.optString("state");
                        if (code.equals("00")) {
                            handler.obtainMessage(3, id).sendToTarget();
                        } else {
                            handler.obtainMessage(1, object.optString("state_info")).sendToTarget();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(2);
                    }
                }
            });
        }
        class ViewHolder{
            private ImageView imageX;
            private TextView textId,textReferUrl,textGiftTitle,textGiftContent;
        }
    }
}
