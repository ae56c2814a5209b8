/*
 * Shows a list of paid riding plans fetched from the server and charges the chosen one through
 * Alipay or WeChat Pay. On creation a POST to the coupon-list endpoint fills listData from
 * OkHttp's callback thread, and handler, running on the main thread, preselects the first plan and
 * refreshes the list. Tapping a row copies its amounts and type into the pic, discount and type
 * text views, which are the only record of the selected plan. The confirm button posts a charge
 * request whose response fields are stored in the activity, and message 3 then dispatches to
 * zhiFuBao or weiXin. The Alipay outcome returns through mHandler, which opens the payment result
 * screen or shows a cancel toast.
 */
package com.az.kycfdc.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.az.kycfdc.R;
import com.az.kycfdc.alipay.PayResult;
import com.az.kycfdc.bean.RidingMealBean;
import com.az.kycfdc.tool.DialogUtils;
import com.az.kycfdc.tool.PreferenceClass;
import com.az.kycfdc.url.HttpURL;
import com.az.kycfdc.utils.CommonUtil;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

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
 * Acts as the click listener for the back, confirm and channel views, since initView passes this
 * to each setOnClickListener call and onClick switches on the view id.
 */
public class RidingMealActivity extends BaseActivity {

    /**
     * Assigned to the running instance in initView, so it is null until the first onCreate.
     */
    public static RidingMealActivity ridingMealActivity =null;
    private ImageView imageBack;
    /**
     * The adapter is given this same list object, so plans appended by activityThread appear once
     * notifyDataSetChanged runs.
     */
    private List<RidingMealBean> listData;
    /**
     * Scratch reference reassigned for each parsed plan; listData keeps every object it pointed
     * to.
     */
    private RidingMealBean ridingMealBean;
    private ListView xlistview;
    private RidingMealAdapter ridingMealAdapter;
    private TextView type;
    /**
     * Loading dialog created at the end of initView and closed by handleMessage for every message
     * type.
     */
    Dialog dialog;

    private TextView pic;
    private TextView discount;

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // This check runs before the switch for every message, so a toast for a failed charge
            // still leaves the list visible when plans were loaded, and a failed load shows the
            // empty view.
            if (listData.size() == 0) {
                linearNoData.setVisibility(View.VISIBLE);
            } else {
                linearNoData.setVisibility(View.GONE);
            }
            // dialog is assigned after activityThread starts, but this method only runs on the
            // main thread after initView returns, so dialog is already set here.
            DialogUtils.closeDialog(dialog);

            switch (msg.what) {
                case 1:
                    if (msg.obj != null) {
                        Toast.makeText(RidingMealActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 2:
                    // Amounts arrive in hundredths and are shown in exact units: 1550 shows as
                    // "15.5" and 700 as "7". The first plan is preselected, and its values go into
                    // the same text views that chargeThread later reads.
                    pic.setText(CommonUtil.yuan(listData.get(0).getReal_amount()));
                    discount.setText(CommonUtil.yuan(listData.get(0).getDiscount_amount()));
                    type.setText(listData.get(0).getType()+"");
                    // Tips is only set when a plan of type 9 was parsed, so without one the tip
                    // row stays hidden.
                    if(Tips!=null&&!Tips.equals("")){
                        text_tips.setText(Tips);
                        text_tips_ll.setVisibility(View.VISIBLE);
                    }else{
                        text_tips_ll.setVisibility(View.GONE);
                    }
                    // This makes the list rebuild its rows from listData, which now holds the
                    // parsed plans.
                    ridingMealAdapter.notifyDataSetChanged();
                    break;
                case 3:
                    // arg1 is the channel the charge was requested for, even if another one was
                    // selected while the request was in flight.
                    if(msg.arg1==1){
                       zhiFuBao();
                    }else if(msg.arg1==3){
                        if (isWeixinAvilible(RidingMealActivity.this)) {
                            weiXin();
                        }else{
                            DialogUtils.closeDialog(dialog);
                            Toast.makeText(RidingMealActivity.this, "您未安装微信，请选用其他支付方式！", Toast.LENGTH_SHORT).show();
                        }
                    }

                    break;

            }
        }
    };
    private LinearLayout linearNoData;
    private TextView imageOk;
    private ImageView imageWeiXin;
    private ImageView imageZhiFuBao;
    private LinearLayout linearWeiXin;
    private LinearLayout linearZhiFuBao;
    private int chargeChannel;//支付渠道（1支付宝，3微信）
    private String chargeToken;//支付信息，支付宝用于调支付宝支付，微信用于获取prepareid
    private String orderId;
    /**
     * Description taken from a type-9 plan, shown in text_tips when not empty.
     */
    private String Tips;
    /**
     * This and the next four fields come from the charge response's we_chat object and are read
     * only by weiXin.
     */
    private String sign;
    private String app_id;
    private String packageS;
    private String nonce_str;
    private String time_stamp;
    private TextView text_tips;
    private LinearLayout text_tips_ll;
    private IWXAPI msgApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_riding_meal);
        initView();
    }

    private void initView() {
        ridingMealActivity =RidingMealActivity.this;
        // WeChat (3) is the channel used until the user taps the Alipay row.
        chargeChannel =3;
        // The API object is registered with the app id here so that weiXin can later pass its
        // PayReq through msgApi.sendReq.
        msgApi = WXAPIFactory.createWXAPI(this,null);
        msgApi.registerApp("YOUR_WECHAT_APP_ID");
        listData = new ArrayList<>();
        ridingMealAdapter = new RidingMealAdapter(this, listData);
        imageBack = findViewById(R.id.image_back);
        xlistview = findViewById(R.id.xlistview);
        pic = findViewById(R.id.pic);
        type = findViewById(R.id.type);
        text_tips = findViewById(R.id.text_tips);
        imageOk = findViewById(R.id.image_ok);
        discount = findViewById(R.id.discount);
        imageWeiXin = findViewById(R.id.image_weixin);
        linearWeiXin = findViewById(R.id.linear_weixin);
        imageZhiFuBao = findViewById(R.id.image_zhifubao);
        linearZhiFuBao = findViewById(R.id.linear_zhifubao);
        text_tips_ll= findViewById(R.id.text_tips_ll);
        linearNoData = findViewById(R.id.linear_no_data);
        xlistview.setAdapter(ridingMealAdapter);
        imageBack.setOnClickListener(this);
        imageOk.setOnClickListener(this);
        linearWeiXin.setOnClickListener(this);
        linearZhiFuBao.setOnClickListener(this);
        // The request runs in the background; its results reach the UI only through handler.
        activityThread();
        dialog = DialogUtils.createLoadingDialog(this, "加载中...");
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_back:
                finish();
                break;
            case R.id.image_ok:
                if(pic!=null){
                    // A charge is posted only when the shown amount parses as a positive decimal;
                    // "0" gives signum 0 and "-1" gives -1, and both end in the error toast.
                    if(new BigDecimal(pic.getText().toString()).signum()>0){
                        chargeThread();
                    }else{
                        Toast.makeText(this, "充值信息有误", Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(this, "充值信息有误", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.linear_weixin://微信选择

                    // Selecting a channel only records its code and swaps the two check images;
                    // nothing is sent until the confirm button is tapped.
                    chargeChannel =3;
                    imageZhiFuBao.setBackgroundResource(R.drawable.image_zhifu_wei);
                    imageWeiXin.setBackgroundResource(R.drawable.image_zhifu_yi);


                break;
            case R.id.linear_zhifubao://支付宝选择

                    chargeChannel =1;
                    imageZhiFuBao.setBackgroundResource(R.drawable.image_zhifu_yi);
                    imageWeiXin.setBackgroundResource(R.drawable.image_zhifu_wei);

                break;
        }
    }

    /**
     * Fetches the plan list using the saved login token and appends each plan to listData from
     * OkHttp's callback thread, then signals handler with 2 on success or with 1 and a message
     * otherwise.
     */
    private void activityThread(){
        String requestUrl = HttpURL.API + "/account/getchargecouponlist";
        JSONObject jsonObj = new JSONObject();
        try {
            // getToken("") returns the stored token, with "" passed as the default.
            jsonObj.put("token", PreferenceClass.getInstance(this).getToken(""));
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
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.obtainMessage(1, "网络异常").sendToTarget();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                Log.e("RidingMealActivity",result);
                try {
                    JSONObject jsonobject = new JSONObject(result);
                    // State "00" marks success; any other state forwards the server's state_info
                    // text as a toast.
                    if (jsonobject.optString("state").equals("00")) {
                        // data is read as a string and then parsed as an array, so it must hold a
                        // JSON array or its text.
                        JSONArray jsonArray = new JSONArray(jsonobject.getString("data"));
                        if (jsonArray.length() > 0) {
                            // Each element needs type, charge_amount, coupon_name, day,
                            // discount_amount and real_amount; a missing key throws JSONException,
                            // the catch reports that no plans exist, and plans parsed before it
                            // stay in listData.
                            for (int j = 0; j < jsonArray.length(); j++) {
                                JSONObject object = (JSONObject) jsonArray.get(j);
                                ridingMealBean = new RidingMealBean();
                                ridingMealBean.setType(object.getLong("type"));
                                ridingMealBean.setCharge_amount(object.getLong("charge_amount"));
                                ridingMealBean.setCoupon_name(object.getString("coupon_name"));
                                ridingMealBean.setDay(object.getLong("day"));
                                ridingMealBean.setDiscount_amount(object.getLong("discount_amount"));
                                ridingMealBean.setReal_amount(object.getLong("real_amount"));
                                listData.add(ridingMealBean);
                                // When several plans have type 9, the des of the last one is what
                                // Tips keeps.
                                if(object.getLong("type")==9){
                                    Tips = object.getString("des");
                                }
                            }
                            handler.sendEmptyMessage(2);
                        } else {
                            handler.obtainMessage(1, "暂无数据").sendToTarget();
                        }
                    }else{
                        handler.obtainMessage(1, jsonobject.optString("state_info")).sendToTarget();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.obtainMessage(1, "暂无骑行套餐").sendToTarget();
                }
            }
        });
    }

    /**
     * Builds the charge request from the selected plan's text views, converting units back to
     * hundredths. With pic "15.5" and discount "5", pay_amount is 1550 + 500 = 2050 and
     * discount_amount is 500.
     */
    private void chargeThread(){
        String requestUrl = HttpURL.API + "/account/charge";
        JSONObject jsonObj = new JSONObject();
        // Copied into a final local so the callback below can send it back with message 3.
        final int channel = chargeChannel;
        try {
            jsonObj.put("token", PreferenceClass.getInstance(this).getToken(""));
            // movePointRight(2) turns "15.5" into 1550; longValueExact throws ArithmeticException
            // when digits remain after the point, as with "1.234".
            long realAmount = new BigDecimal(pic.getText().toString()).movePointRight(2).longValueExact();
            long discountAmount = new BigDecimal(discount.getText().toString()).movePointRight(2).longValueExact();
            jsonObj.put("pay_amount",realAmount + discountAmount);
            jsonObj.put("discount_amount", discountAmount);
            // trade_type is the plan type parsed back from the text that the row click or message
            // 2 wrote.
            jsonObj.put("trade_type", Long.parseLong(type.getText().toString()));
            jsonObj.put("pay_channel",channel);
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
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.obtainMessage(1, "网络异常").sendToTarget();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                Log.e("chargehttp",result);
                try {
                    JSONObject jsonobject = new JSONObject(result);
                    if (jsonobject.optString("state").equals("00")) {
                        // data must contain charge_token, order_id and a we_chat object with all
                        // five keys, for either channel; any missing key goes to the catch and the
                        // network-error toast.
                        JSONObject object = jsonobject.getJSONObject("data");
                        chargeToken = object.getString("charge_token");
                        orderId = object.getString("order_id");
                        JSONObject weChat = object.getJSONObject("we_chat");
                        sign = weChat.getString("sign");
                        app_id = weChat.getString("app_id");
                        packageS = weChat.getString("package");
                        nonce_str = weChat.getString("nonce_str");
                        time_stamp = weChat.getString("time_stamp");
                        // arg1 holds the channel captured when the request was built; arg2 is
                        // unused and set to 0.
                        handler.obtainMessage(3, channel, 0).sendToTarget();
                    } else {
                        handler.obtainMessage(1, jsonobject.optString("state_info")).sendToTarget();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.obtainMessage(1, "网络异常").sendToTarget();
                }
            }
        });
    }

    /**
     * payV2 blocks until the Alipay flow ends, so it runs on a new thread, and its result map is
     * posted to mHandler so the outcome is handled on the main thread.
     */
    private void zhiFuBao(){
        DialogUtils.closeDialog(dialog);
        // chargeToken is read once into a final local before the thread starts, so the runnable
        // uses the token from this charge.
        final String orderInfo = chargeToken;
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(RidingMealActivity.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Message msg=new Message();
                msg.obj=result;
                mHandler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Fills a PayReq from the fields stored by the charge response, with chargeToken serving as
     * the prepay id and the partner id fixed in code, and passes it to WeChat through msgApi.
     */
    private void weiXin(){
        DialogUtils.closeDialog(dialog);
        PayReq req = new PayReq();
        req.appId = app_id;//微信APPID
        req.partnerId = "YOUR_WECHAT_PARTNER_ID";//商户号
        req.prepayId = chargeToken;//返回的prepayid
        req.packageValue = packageS;
        req.nonceStr = nonce_str;//随机字符
        req.timeStamp = time_stamp;//时间戳
        req.sign = sign;//签名
        msgApi.sendReq(req);
    }


    /**
     * Handles the map sent by zhiFuBao: status 9000 opens PaymentResultActivity with the success
     * extras, 6001 only shows a cancel toast and keeps this screen open, and any other status
     * opens the result screen with the failure extras.
     */
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            Log.e("chargehttp",msg.obj.toString());
            @SuppressWarnings("unchecked")
            PayResult payResult = new PayResult((Map<String, String>) msg.obj);
            String resultStatus = payResult.getResultStatus();
            // 判断resultStatus 为9000则代表支付成功
            Intent intent = new Intent(RidingMealActivity.this, PaymentResultActivity.class);
            if (TextUtils.equals(resultStatus, "9000")) {
                intent.putExtra("imagepayment", "ok");
                intent.putExtra("textpayment", "支付成功");
                startActivity(intent);
                // Both result-screen outcomes finish this activity, so returning from the result
                // screen skips the plan list.
                finish();
            } else if (TextUtils.equals(resultStatus, "6001")) {
                Toast.makeText(RidingMealActivity.this, "支付取消", Toast.LENGTH_SHORT).show();
            } else {
                intent.putExtra("imagepayment", "no");
                intent.putExtra("textpayment", "支付失败");
                startActivity(intent);
                finish();
            }
        };
    };

    /**
     * 判断是否安装了微信应用
     *
     * @param context Context
     * @return 已安装微信返回true
     */
    private boolean isWeixinAvilible(Context context) {
        final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
        // Walks the installed packages and returns true at the first one named com.tencent.mm; a
        // null list or no match returns false.
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.tencent.mm")) {
                    return true;
                }
            }
        }
        return false;
    }




    /**
     * Binds each plan to a row inflated from item_riding_meal_list and reads from the same list
     * the activity fills, since the constructor keeps the reference rather than copying it.
     */
    public class RidingMealAdapter extends BaseAdapter {
        private RidingMealBean ridingMealBean;
        private Context context;
        private List<RidingMealBean> listData;
        private LayoutInflater layoutinflater;

        public RidingMealAdapter(Context context, List<RidingMealBean> listData) {
            this.context = context;
            this.listData = listData;
            layoutinflater = LayoutInflater.from(context);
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
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder vh;
            // Shared field overwritten on every getView call, so after binding it refers to the
            // last row drawn, not the selected plan.
            ridingMealBean = listData.get(position);
            // Final copy of position captured by the click listener; each bind sets a new
            // listener, so a recycled row selects the plan it now shows.
            final int i = position;
            // A new row is inflated only when there is no recycled view; otherwise its ViewHolder
            // comes back from the tag.
            if (convertView == null) {
                vh = new ViewHolder();
                convertView = layoutinflater.inflate(R.layout.item_riding_meal_list, null);
                vh.day = convertView.findViewById(R.id.day);
                vh.top_pic = convertView.findViewById(R.id.top_pic);
                vh.context = convertView.findViewById(R.id.context);
                vh.botton_pic = convertView.findViewById(R.id.botton_pic);
                vh.ll = convertView.findViewById(R.id.ll);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            // day is shown with the 天 suffix, for example 30 becomes "30天".
            vh.day.setText(ridingMealBean.getDay()+"天");
            vh.top_pic.setText("￥"+CommonUtil.yuan(ridingMealBean.getReal_amount()));
            vh.context.setText(ridingMealBean.getCoupon_name());
            // setFlags replaces the paint flags with strike-through plus anti-aliasing, so the
            // charge amount below is drawn as a crossed-out original price next to the real
            // amount.
            vh.botton_pic.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            vh.botton_pic.setText("￥"+CommonUtil.yuan(ridingMealBean.getCharge_amount()));
            vh.ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The selected plan exists only as the text of these three views. chargeThread
                    // parses them back into numbers, so they must stay plain decimals.
                    pic.setText(CommonUtil.yuan(listData.get(i).getReal_amount()));
                    discount.setText(CommonUtil.yuan(listData.get(i).getDiscount_amount()));
                    type.setText(listData.get(i).getType()+"");
                }
            });
            return convertView;
        }
     /**
      * Holds a row's views in its tag so findViewById runs once per inflated row rather than on
      * every bind.
      */
     class ViewHolder {
            private TextView day;
            private TextView top_pic;
            private TextView context;
            private TextView botton_pic;
            private LinearLayout ll;
        }
    }

}
