/*
 * Shows the wallet: red-packet amount, balance and deposit status. The data comes from two POST
 * requests sent with the stored token, /account/amount and /user/getinfo. Both start on creation,
 * and onRestart repeats only the amount request. The OkHttp callbacks run off the main thread,
 * store results in fields and post to the handler: message 1 closes the loading dialog and shows a
 * toast, and message 2 closes it and redraws. The two requests can post message 2 in either order,
 * so the redraw waits until the amount fields exist and reads desp as it stands. The refund and
 * deposit clicks are ignored until the amounts have arrived.
 */
package com.az.kycfdc.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
 * 我的钱包页面
 */
public class MyWalletActivity extends BaseActivity {

    private TextView textRed;
    private ImageView imageBack;
    private LinearLayout linearRed;
    private TextView textBalance;
    private TextView textRecharge;
    private LinearLayout linearRefund;
    private LinearLayout ridingMealLl;
    private TextView textWalletBottom;
    private TextView textWalletBottom2;
    private ImageView imageWalletBottom;
    private LinearLayout linearWalletBottom;
    /**
     * The four amount fields hold strings from /account/amount and stay null until the first
     * success; the page divides them by 100 for display, for example "1250" is shown as 12.5元.
     */
    private String accountAmount;
    private String discountAmount;
    private String depositAmount;
    private String realTotalAmount;
    /**
     * Loading dialog, created again before each reload and closed by handler messages 1 and 2.
     */
    private Dialog dialog;
    /**
     * "1" marks the deposit-free recharge promotion; it comes from /user/getinfo and stays null
     * until that request succeeds.
     */
    private String desp;
    private LinearLayout linearAccountDetailed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_wallet);
        initView();
    }

    /**
     *   初始化控件
     */
    private void initView(){
        textRed = (TextView)findViewById(R.id.text_red);
        imageBack = (ImageView)findViewById(R.id.image_back);
        linearRed = (LinearLayout)findViewById(R.id.linear_red);
        textBalance = (TextView)findViewById(R.id.text_balance);
        textRecharge = (TextView)findViewById(R.id.text_recharge);
        linearRefund = (LinearLayout)findViewById(R.id.linear_refund);
        ridingMealLl = (LinearLayout) findViewById(R.id.riding_meal_ll);
        textWalletBottom = (TextView)findViewById(R.id.text_wallet_bottom);
        textWalletBottom2 = (TextView)findViewById(R.id.text_wallet_bottom2);
        imageWalletBottom = (ImageView)findViewById(R.id.image_wallet_bottom);
        linearWalletBottom = (LinearLayout)findViewById(R.id.linear_wallet_bottom);
        linearAccountDetailed = (LinearLayout)findViewById(R.id.linear_account_detailed);

        imageBack.setOnClickListener(this);
        linearRed.setOnClickListener(this);
        ridingMealLl.setOnClickListener(this);
        textRecharge.setOnClickListener(this);
        linearRefund.setOnClickListener(this);
        linearWalletBottom.setOnClickListener(this);
        linearAccountDetailed.setOnClickListener(this);

        dialog = DialogUtils.createLoadingDialog(this, "加载中...");
        // The two requests run in parallel and may complete in any order; the handler copes with
        // either order.
        balanceThread();

        userInfoThread();
    }

    /**
     * Fetches only desp; a network failure here is silent, and success posts message 2 so the
     * deposit row is redrawn with the promotion state.
     */
    private void userInfoThread() {
        String requestUrl = HttpURL.API + "/user/getinfo";
        final JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("token", PreferenceClass.getInstance(this).getToken(""));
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

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The callback runs on an OkHttp worker thread, so results go into fields and
                // every view change goes through the handler.
                String str = response.body().string();
                Log.e("http~~~~~~~~~~~", str);

                try {
                    JSONObject object = new JSONObject(str);
                    String state = object.optString("state");
                    // "00" is the success state; any other state has its state_info shown as a
                    // toast through message 1.
                    if (state.equals("00")) {
                        JSONObject objectdata = object.getJSONObject("data");
                        desp = objectdata.getString("desp");

                        handler.sendEmptyMessage(2);

                    } else {
                        handler.sendEmptyMessage(3);
                        handler.obtainMessage(1, object.optString("state_info")).sendToTarget();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });


    }


    /**
     * Fetches the four amounts; a network failure or an unparsable body shows the network-error
     * toast through message 1.
     */
    private void balanceThread() {
        String requestUrl = HttpURL.API + "/account/amount";
        final JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("token", PreferenceClass.getInstance(this).getToken(""));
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
                String str = response.body().string();
                Log.e("http", str);

                try {
                    JSONObject object = new JSONObject(str);
                    String state = object.optString("state");
                    if (state.equals("00")) {

                        JSONObject data = object.getJSONObject("data");
                        depositAmount = data.optString("deposit_amount");
                        accountAmount = data.optString("account_amount");
                        discountAmount = data.optString("discount_amount");
                        realTotalAmount = data.optString("real_total_amount");

                        // Message 2 is posted only after all four fields are set, so the redraw
                        // always sees the complete set.
                        handler.sendEmptyMessage(2);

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

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // 点击返回键
            case R.id.image_back:
                finish();
                break;
            // 点击账户明细
            case R.id.linear_account_detailed:
                Intent detailedIntent = new Intent(this, AccountDetailedActivity.class);
                startActivity(detailedIntent);
                break;
            // 点击平台充值
            case R.id.text_recharge:
                Intent BalanceIntent = new Intent(this,BalanceRechargeActivity.class);
                startActivity(BalanceIntent);
                break;
            // 退款
            case R.id.linear_refund:
                // Nothing to refund from until the balance has arrived.
                if (realTotalAmount == null) {
                    break;
                }
                Intent refundIntent = new Intent(this, RefundActivity.class);
                // The amount is converted to a yuan string for the refund page; for example "1250"
                // becomes "12.5".
                refundIntent.putExtra("realtotalamount", "" + Float.parseFloat(realTotalAmount) / 100);
                startActivity(refundIntent);
                break;
            //骑行套餐
            case R.id.riding_meal_ll:
                Intent ridingMeal = new Intent(this, RidingMealActivity.class);
                startActivity(ridingMeal);
                break;

            // 押金
            case R.id.linear_wallet_bottom:
                // Deposit "0" with desp "1" only explains the promotion. Deposit "0" otherwise
                // (also while desp is unknown) leads to paying. Any other value opens the deposit
                // page. Before the balance has arrived the deposit is unknown and nothing opens.
                if (depositAmount == null) {
                    break;
                }
                if (depositAmount.equals("0")) {
                    if ("1".equals(desp)) {
                        AlertDialog alertDialog = new AlertDialog.Builder(this)
                                .setMessage("您参加的是充值免押金活动")
                                .create();
                        alertDialog.show();
                    } else {
                        Intent intnetWei = new Intent(this, PayDepositActivity.class);
                        startActivity(intnetWei);
                    }
                } else {
                    Intent intentYi = new Intent(this, DepositActivity.class);
                    startActivity(intentYi);
                }

                break;

        }

    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Only the amounts are fetched again on return, for example after a recharge or deposit
        // screen; desp keeps its earlier value.
        dialog = DialogUtils.createLoadingDialog(this, "加载中...");
        balanceThread();
    }

    /**
     * The handler is created while the activity is being built on the main thread, so
     * handleMessage runs there and may touch views.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Message 1 closes the loading dialog, and its text, if any, is shown as a short
                // toast.
                case 1:
                    DialogUtils.closeDialog(dialog);
                    if (msg.obj != null) {
                        Toast.makeText(MyWalletActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 2:
                    DialogUtils.closeDialog(dialog);
                    // 两个请求各自发送此消息，账户数据尚未返回时先不刷新
                    if (discountAmount == null || accountAmount == null || depositAmount == null) {
                        break;
                    }
                    // Worked example: discount "300" and account "1250" give a red packet of 3.0元
                    // and a balance of 12.5 + 3.0 = 15.5元.
                    textRed.setText("" + (Float.parseFloat(discountAmount) / 100) + "元");
                    textBalance.setText("" + (Float.parseFloat(accountAmount) / 100 + (Float.parseFloat(discountAmount) / 100)) + "元");
                    // The three deposit states match the click handler: "0" with desp "1" shows
                    // the promotion style, "0" otherwise shows the orange pay-deposit prompt, and
                    // any other value shows the refund-deposit style.
                    if (depositAmount.equals("0")) {
                        if ("1".equals(desp)) {
                            textWalletBottom2.setText("免押金");
                            textWalletBottom.setText("已经参加充值免押金活动");
                            textWalletBottom.setTextColor(getResources().getColor(R.color.orange));
                            imageWalletBottom.setBackgroundResource(R.drawable.image_deposit_yi);
                            linearWalletBottom.setBackgroundResource(R.color.white);


                        } else {
                            textWalletBottom2.setText("缴纳押金");
                            textWalletBottom.setText(R.string.wallet_deposit_wei);
                            textWalletBottom.setTextColor(getResources().getColor(R.color.white));
                            imageWalletBottom.setBackgroundResource(R.drawable.image_deposit_wei);
                            linearWalletBottom.setBackgroundResource(R.color.orange);
                        }
                    } else {

                        textWalletBottom2.setText("退还押金");
                        textWalletBottom.setText(R.string.wallet_deposit_yi);
                        textWalletBottom.setTextColor(getResources().getColor(R.color.orange));
                        imageWalletBottom.setBackgroundResource(R.drawable.image_deposit_yi);
                        linearWalletBottom.setBackgroundResource(R.color.white);
                    }
                    break;
            }
        }
    };


}
