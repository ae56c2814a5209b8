/*
 * Shows the user's coupons as a pull-to-refresh list that pages through a JSON endpoint ten items
 * at a time. Creating the view, a pull-down and a pull-up each call couponThread, which posts the
 * token and page number and parses the reply on OkHttp's background thread. The parsed items go to
 * the handler, which appends them to listData on the main thread. The handler also toggles the
 * empty-state layout, closes the loading dialog and stops the list's indicators. listData is the
 * same list the adapter renders, so rows change only through the handler or onRefresh followed by
 * notifyDataSetChanged.
 */
package com.az.kycfdc.fragment;

import android.app.Dialog;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.az.kycfdc.R;
import com.az.kycfdc.adapter.CouponAdapter;
import com.az.kycfdc.bean.CouponBean;
import com.az.kycfdc.tool.CustomDate;
import com.az.kycfdc.tool.DialogUtils;
import com.az.kycfdc.tool.PreferenceClass;
import com.az.kycfdc.url.HttpURL;
import com.az.kycfdc.view.XListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 优惠券
 */
public class CouponFragment extends Fragment implements XListView.IXListViewListener {
    private LinearLayout rootLayout;
    private XListView xlistview;
    private CouponAdapter couponAdapter;
    /**
     * Same list object the adapter was built with, so adding to it and calling
     * notifyDataSetChanged is how rows appear.
     */
    private List<CouponBean> listData;
    /**
     * Overwritten for each item while a reply is parsed; it holds only the last item built.
     */
    private CouponBean couponBean;
    private LinearLayout linearNoData;
    private Dialog dialog;
    /**
     * Page number sent to the server, starting at 1. Refresh resets it to 1 and load-more advances
     * it by one before the request, so the third load-more asks for page 4. A failed load takes
     * the step back, so the same page is asked for again.
     */
    private int page = 1;
    /**
     * Date of the previous load, shown as the header's refresh time; onLoad swaps in the current
     * date after showing it.
     */
    private String txtShowDate;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootLayout = (LinearLayout) inflater.inflate(R.layout.fragment_coupon, container, false);
        initView(rootLayout);
        return rootLayout;
    }

    private void initView(View view) {
        listData = new ArrayList<CouponBean>();
        txtShowDate = new CustomDate().getDate();
        couponAdapter = new CouponAdapter(getActivity(), listData);
        xlistview = (XListView) view.findViewById(R.id.xlistview);
        linearNoData = (LinearLayout) view.findViewById(R.id.linear_no_data);
        // Enables pull-up, which triggers onLoadMore.
        xlistview.setPullLoadEnable(true);
        xlistview.setAdapter(couponAdapter);
        xlistview.setXListViewListener(this);
        // The request is queued before the dialog is created; the handler closes whatever dialog
        // the field holds when the reply arrives.
        couponThread();
        dialog = DialogUtils.createLoadingDialog(getActivity(), "加载中...");
    }

    @Override
    public void onRefresh() {
        // Old rows are removed before the request so a refresh shows only page 1 once it arrives.
        listData.clear();
        couponAdapter.notifyDataSetChanged();
        page = 1;
        couponThread();
        dialog = DialogUtils.createLoadingDialog(getActivity(), "加载中...");
    }

    @Override
    public void onLoadMore() {
        page++;
        couponThread();
        dialog = DialogUtils.createLoadingDialog(getActivity(), "加载中...");
    }

    private void onLoad() {
        xlistview.stopRefresh();
        xlistview.stopLoadMore();
        // The header gets the date from the previous load, and then the current date is stored for
        // the next one. The first stop shows the date taken in initView.
        xlistview.setRefreshTime(txtShowDate);
        txtShowDate = new CustomDate().getDate();
    }

    private void couponThread() {
        // Every call sends the current page value; paging state is held only in the page field.
        String requestUrl = HttpURL.API + "/raffle/queryuserrafflelist";
        JSONObject jsonObj = new JSONObject();//实例化JSONObject对象
        try {
            jsonObj.put("token", PreferenceClass.getInstance(getActivity()).getToken(""));
            jsonObj.put("page", page);
            jsonObj.put("page_size", 10);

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
        // Callbacks run off the main thread, so results go to the handler instead of touching
        // views here.
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Message 1 makes the handler step page back and show this text.
                handler.obtainMessage(1, "网络异常").sendToTarget();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String str = response.body().string();
                Log.e("httptrip~~~queryu~~~", page + str);
                List<CouponBean> list = new ArrayList<CouponBean>();
                try {
                    JSONObject object = new JSONObject(str);
                    // A state of "00" marks success; any other value sends state_info as a failure
                    // message.
                    if (object.optString("state").equals("00")) {
                        object = object.getJSONObject("data");
                        // The items are read from the "list" field of "data"; an empty array still
                        // sends message 2 with no items.
                        JSONArray array = new JSONArray(object.getString("list"));
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jsonObject = (JSONObject) array.get(i);
                            couponBean = new CouponBean();
                            couponBean.setRaffle_url(jsonObject.getString("raffle_url"));
                            couponBean.setExpire_time(jsonObject.getString("expire_time"));
                            couponBean.setRaffle_name(jsonObject.getString("raffle_name"));
                            couponBean.setRaffle_amount(jsonObject.getString("raffle_amount"));
                            couponBean.setRaffle_type(jsonObject.getString("raffle_type"));
                            couponBean.setState(jsonObject.getString("state"));
                            list.add(couponBean);
                        }
                        handler.obtainMessage(2, list).sendToTarget();
                    } else {
                        // If state_info is missing, optString gives an empty string, so the toast
                        // still shows with no text.
                        handler.obtainMessage(1, object.optString("state_info")).sendToTarget();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A parse error still sends message 2. Items parsed before the error are
                    // added to the list, and the indicators are stopped.
                    handler.obtainMessage(2, list).sendToTarget();
                }
            }
        });
    }

    /**
     * what 1 = failure with an optional message in obj, what 2 = a page was parsed, its items in
     * obj, appended here on the main thread. Both close the dialog and stop the pull indicators.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 2) {
                listData.addAll((List<CouponBean>) msg.obj);
            }
            // Checked after any append, so a failed first load also shows the empty-state layout.
            if (listData.size() == 0) {
                linearNoData.setVisibility(View.VISIBLE);
            } else {
                linearNoData.setVisibility(View.GONE);
            }
            DialogUtils.closeDialog(dialog);
            switch (msg.what) {
                case 1:
                    // A reply may arrive after the fragment is detached, when getActivity returns
                    // null; the toast is skipped then.
                    if (msg.obj != null && getActivity() != null) {
                        Toast.makeText(getActivity(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    }
                    // After a failed refresh page drops from 1 to 0, so the next load-more asks
                    // for page 1.
                    page--;
                    onLoad();
                    break;
                case 2:
                    // Rows were appended above; this call makes the adapter redraw them.
                    couponAdapter.notifyDataSetChanged();
                    onLoad();
                    break;

            }
        }
    };
}
