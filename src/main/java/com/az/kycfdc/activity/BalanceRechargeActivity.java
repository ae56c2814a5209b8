/*
 * Shows five recharge tiers fetched from the server, lets the user pick one or type a custom
 * amount and choose a payment channel, then asks the server for an order and hands it to the
 * Alipay or WeChat SDK. onCreate starts getChargeThread, whose OkHttp callback fills the tier
 * fields on a background thread and posts message 3 so handler can fill the labels on the main
 * thread. Taps in onClick set chargeAmount, discount and chargeChannel, and confirming calls
 * chargeThread, whose response fills the payment fields and posts message 2 to pick zhiFuBao or
 * weiXin. Network errors and server rejections come back as message 1, and the Alipay result
 * returns through mHandler to PaymentResultActivity.
 */
package com.az.kycfdc.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.az.kycfdc.R;
import com.az.kycfdc.alipay.PayResult;
import com.az.kycfdc.tool.DialogUtils;
import com.az.kycfdc.tool.PreferenceClass;
import com.az.kycfdc.url.HttpURL;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.util.List;
import java.util.Map;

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
 * 余额充值
 */
public class BalanceRechargeActivity extends BaseActivity {

    /**
     * Loading dialog, replaced each time a request starts and closed by handler when a reply,
     * error or payment hand-off arrives.
     */
    private Dialog dialog;

    private LinearLayout linear1;
    private TextView text1_1;
    private TextView text1;
    private LinearLayout linear2;
    private TextView text2_1;
    private TextView text2;
    private LinearLayout linear3;
    private TextView text3_1;
    private TextView text3;
    private LinearLayout linear4;
    private TextView text4_1;
    private TextView text4;
    private LinearLayout linear5;
    private TextView text5_1;
    private TextView text5;
    private LinearLayout linearQiTa;
    private TextView textQiTa_1;
    private TextView textQiTa;
    private TextView textXuYao;
    private TextView textSuoDe;
    private TextView textHuoDong;
    private EditText editQiTa;
    private TextView imageOk;
    private ImageView imageBack;
    private ImageView imageWeiXin;
    private LinearLayout linearWeiXin;
    private TextView textAgreement;
    private ImageView imageZhiFuBao;
    private LinearLayout linearZhiFuBao;

    /**
     * Each numbered group holds one server tier from list entries 0 to 4. Amounts are in cents and
     * shown divided by 100. A status of 0 hides that tier's bonus label, and desp5 of 1 greys out
     * the fifth row.
     */
    private int chargeAmount1, discount1, status1, realAmount1, desp1;

    private int chargeAmount2, discount2, status2, realAmount2, desp2;

    private int chargeAmount3, discount3, status3, realAmount3, desp3;

    private int chargeAmount4, discount4, status4, realAmount4, desp4;

    private int chargeAmount5, discount5, status5, realAmount5, desp5;

    /**
     * discount is the bonus in cents for the current choice and is sent as discount_amount;
     * choosing the custom row resets it to 0.
     */
    private int desp6, discount = 0;

    /**
     * Amount in cents sent as pay_amount. A tier tap sets it, message 3 defaults it to tier one,
     * and a confirmed custom entry overwrites it.
     */
    private int chargeAmount;

    /**
     * Payment channel sent as pay_channel: 1 takes the zhiFuBao path and 3 the weiXin path in
     * handler.
     */
    private int chargeChannel;
    /**
     * True while this screen has not forced the soft keyboard open; setBackground and the back
     * button flip it so the keyboard is shown or hidden only once.
     */
    private boolean isInputMethodManager = true;

    /**
     * Payment parameters from the charge response. They are written on the OkHttp thread before
     * message 2 is posted, so they are read only after that message arrives.
     */
    private String sign;
    private String app_id;
    private String time_stamp;
    private String nonce_str;
    private String packageS;
    private String chargeToken;
    private String orderId;

    /**
     * Static handle to the live instance, set in initView and cleared in onDestroy.
     */
    public static BalanceRechargeActivity balanceRechargeActivity;

    /**
     * Main-thread handler. Code 1 closes the dialog and toasts any text. Code 2 dispatches payment
     * by channel in arg1. Code 3 draws the tier list after getChargeThread has filled the fields.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    DialogUtils.closeDialog(dialog);
                    if (msg.obj != null) {
                        Toast.makeText(BalanceRechargeActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 2:
                    if (msg.arg1 == 1) {
                        // Channel 1 needs no app check before starting the Alipay task.
                        zhiFuBao();
                    } else if (msg.arg1 == 3) {
                        if (isWeixinAvilible(BalanceRechargeActivity.this)) {
                            weiXin();
                        } else {
                            DialogUtils.closeDialog(dialog);
                            Toast.makeText(BalanceRechargeActivity.this, "您未安装微信，请选用其他支付方式！", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                case 3:
                    // Integer division truncates cents, e.g. realAmount1 of 5050 shows as 50元.
                    textXuYao.setText("需要充值金额:" + (realAmount1 / 100) + "元");
                    textSuoDe.setText("所得金额:" + (chargeAmount1 / 100) + "元");
                    // The custom-row bonus label stays visible if any tier has an active offer;
                    // with none, the activity banner is hidden too.
                    if (status1 == 1 || status2 == 1 || status3 == 1 || status4 == 1 || status5 == 1) {
                        textQiTa_1.setVisibility(View.VISIBLE);
                    } else {
                        textHuoDong.setVisibility(View.GONE);
                        textQiTa_1.setVisibility(View.GONE);
                    }

                    if (status1 == 0) {
                        text1_1.setVisibility(View.GONE);
                        text1.setText((realAmount1 / 100) + "元");
                    } else {
                        text1.setText((realAmount1 / 100) + "元");
                        // Example: realAmount1 10000 and discount1 2000 give "充100元送20元".
                        text1_1.setText("充" + (realAmount1 / 100) + "元送" + (discount1 / 100) + "元");
                        text1_1.setVisibility(View.VISIBLE);
                    }

                    if (status2 == 0) {
                        text2_1.setVisibility(View.GONE);
                        text2.setText((realAmount2 / 100) + "元");
                    } else {
                        text2.setText((realAmount2 / 100) + "元");
                        text2_1.setText("充" + (realAmount2 / 100) + "元送" + (discount2 / 100) + "元");
                        text2_1.setVisibility(View.VISIBLE);
                    }

                    if (status3 == 0) {
                        text3_1.setVisibility(View.GONE);
                        text3.setText((realAmount3 / 100) + "元");
                    } else {
                        text3.setText((realAmount3 / 100) + "元");
                        text3_1.setText("充" + (realAmount3 / 100) + "元送" + (discount3 / 100) + "元");
                        text3_1.setVisibility(View.VISIBLE);
                    }

                    if (status4 == 0) {
                        text4_1.setVisibility(View.GONE);
                        text4.setText((realAmount4 / 100) + "元");
                    } else {
                        text4.setText((realAmount4 / 100) + "元");
                        text4_1.setText("充" + (realAmount4 / 100) + "元送" + (discount4 / 100) + "元");
                        text4_1.setVisibility(View.VISIBLE);
                    }

                    if (desp5 == 1) {//1代表置灰
                        linear5.setBackgroundResource(R.drawable.hui);
                    }
                    if (status5 == 0) {
                        text5_1.setVisibility(View.GONE);
                        text5.setText((realAmount5 / 100) + "元");
                    } else {
                        text5.setText((realAmount5 / 100) + "元");
                        text5_1.setText("充" + (realAmount5 / 100) + "元送" + (discount5 / 100) + "元");
                        text5_1.setVisibility(View.VISIBLE);
                    }

                    // Preselects tier one's amounts so confirming without a tap still sends a
                    // valid tier.
                    chargeAmount = chargeAmount1;
                    discount = discount1;
                    DialogUtils.closeDialog(dialog);
                    break;
            }
        }
    };

    /**
     * Receives the result map from payV2, posted by the thread started in zhiFuBao.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            Log.e("chargehttp", msg.obj.toString());
            PayResult payResult = new PayResult((Map<String, String>) msg.obj);
            String resultStatus = payResult.getResultStatus();
            // 判断resultStatus 为9000则代表支付成功
            Intent intent = new Intent(BalanceRechargeActivity.this, PaymentResultActivity.class);
            // Success and any other non-cancel status both open PaymentResultActivity with
            // matching extras and close this screen.
            if (TextUtils.equals(resultStatus, "9000")) {
                intent.putExtra("imagepayment", "ok");
                intent.putExtra("textpayment", "支付成功");
                startActivity(intent);
                finish();
            } else if (TextUtils.equals(resultStatus, "6001")) {
                Toast.makeText(BalanceRechargeActivity.this, "支付取消", Toast.LENGTH_SHORT).show();
            } else {
                intent.putExtra("imagepayment", "no");
                intent.putExtra("textpayment", "支付失败");
                startActivity(intent);
                finish();
            }
        }

    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run before getChargeThread, because its reply writes to these views
        // through message 3.
        setContentView(R.layout.activity_balance_recharge);
        initView();
        // Created before the request so the message 1 or 3 reply has a dialog to close.
        dialog = DialogUtils.createLoadingDialog(this, "加载中...");
        getChargeThread();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static only if it still points here, so destroying an older instance never
        // wipes a newer one.
        if (balanceRechargeActivity == this) {
            balanceRechargeActivity = null;
        }
    }

    private void initView() {
        // Starts on channel 3, the weiXin branch in handler.
        chargeChannel = 3;
        balanceRechargeActivity = this;

        // msgApi must be created and registered here before weiXin can send a PayReq.
        msgApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        msgApi.registerApp("YOUR_WECHAT_APP_ID");

        linear1 = findViewById(R.id.linear1);
        text1_1 = findViewById(R.id.text1_1);
        text1 = findViewById(R.id.text1);
        linear2 = findViewById(R.id.linear2);
        text2_1 = findViewById(R.id.text2_1);
        text2 = findViewById(R.id.text2);
        linear3 = findViewById(R.id.linear3);
        text3_1 = findViewById(R.id.text3_1);
        text3 = findViewById(R.id.text3);
        linear4 = findViewById(R.id.linear4);
        text4_1 = findViewById(R.id.text4_1);
        text4 = findViewById(R.id.text4);
        linear5 = findViewById(R.id.linear5);
        text5_1 = findViewById(R.id.text5_1);
        text5 = findViewById(R.id.text5);
        linearQiTa = findViewById(R.id.linear_qita);
        textQiTa_1 = findViewById(R.id.text_qita_1);
        textQiTa = findViewById(R.id.text_qita);
        textXuYao = findViewById(R.id.text_xuyao);
        textSuoDe = findViewById(R.id.text_suode);
        textHuoDong = findViewById(R.id.text_huodong);
        imageOk = findViewById(R.id.image_ok);
        editQiTa = findViewById(R.id.edit_qita);
        imageBack = findViewById(R.id.image_back);
        imageWeiXin = findViewById(R.id.image_weixin);
        linearWeiXin = findViewById(R.id.linear_weixin);
        textAgreement = findViewById(R.id.text_agreement);
        imageZhiFuBao = findViewById(R.id.image_zhifubao);
        linearZhiFuBao = findViewById(R.id.linear_zhifubao);

        editQiTa.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Custom input is in whole yuan with no bonus, so the typed number is shown as
                // both the amount to pay and the amount received; empty input shows 0.
                if (s == null || s.toString().equals("")) {
                    textXuYao.setText("需要充值金额:0元");
                    textSuoDe.setText("所得金额:0元");
                } else {
                    textXuYao.setText("需要充值金额:" + Integer.parseInt(s.toString()) + "元");
                    textSuoDe.setText("所得金额:" + Integer.parseInt(s.toString()) + "元");
                }
            }
        });


        // Every row, button and link routes to onClick below, which switches on the view id.
        linear1.setOnClickListener(this);
        linear2.setOnClickListener(this);
        linear3.setOnClickListener(this);
        linear4.setOnClickListener(this);
        linear5.setOnClickListener(this);
        linearQiTa.setOnClickListener(this);
        imageOk.setOnClickListener(this);
        imageBack.setOnClickListener(this);
        linearWeiXin.setOnClickListener(this);
        textAgreement.setOnClickListener(this);
        linearZhiFuBao.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_ok:
                // A visible edit box means the custom row is chosen, so the typed amount replaces
                // the tier amount.
                if (editQiTa.getVisibility() == View.VISIBLE) {
                    if (!editQiTa.getText().toString().equals("")) {
                        // The typed yuan value is scaled to cents and must be non-zero and at
                        // least tier one's chargeAmount1. Example: with chargeAmount1 of 5000,
                        // "30" gives 3000 and is rejected, while "60" gives 6000 and is sent.
                        if ((Integer.parseInt(editQiTa.getText().toString())) != 0 && (Integer.parseInt(editQiTa.getText().toString()) * 100) >= chargeAmount1) {
                            chargeAmount = Integer.parseInt(editQiTa.getText().toString()) * 100;//元转为分.
                            dialog = DialogUtils.createLoadingDialog(this, "加载中...");
                            chargeThread();
                        } else {
                            Toast.makeText(this, "充值金额必须大于等于" + text1.getText().toString(), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(this, "请填写充值金额", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Tier path: sends the chargeAmount and discount set by the last tier tap or
                    // by message 3.
                    dialog = DialogUtils.createLoadingDialog(this, "加载中...");
                    chargeThread();
                }
                break;
            case R.id.image_back:
                // Hides the keyboard only if setBackground forced it open, then resets the flag.
                if (!isInputMethodManager) {
                    isInputMethodManager = true;
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(editQiTa.getWindowToken(), 0);
                }
                finish();
                break;
            case R.id.linear1:
                // The five other rows go first to be greyed and the tapped row goes sixth to be
                // highlighted; false hides the custom edit box.
                setBackground(linear2, linear3, linear4, linear5, linearQiTa, linear1, false, realAmount1, chargeAmount1);
                chargeAmount = chargeAmount1;
                discount = discount1;
                break;
            case R.id.linear2:
                setBackground(linear1, linear3, linear4, linear5, linearQiTa, linear2, false, realAmount2, chargeAmount2);
                chargeAmount = chargeAmount2;
                discount = discount2;
                break;
            case R.id.linear3:
                setBackground(linear1, linear2, linear4, linear5, linearQiTa, linear3, false, realAmount3, chargeAmount3);
                chargeAmount = chargeAmount3;
                discount = discount3;
                break;
            case R.id.linear4:
                setBackground(linear1, linear2, linear3, linear5, linearQiTa, linear4, false, realAmount4, chargeAmount4);
                chargeAmount = chargeAmount4;
                discount = discount4;
                break;
            case R.id.linear5:
                setBackground(linear1, linear2, linear3, linear4, linearQiTa, linear5, false, realAmount5, chargeAmount5);
                chargeAmount = chargeAmount5;
                discount = discount5;
                break;
            case R.id.linear_qita:
                // Passing 0 and 0 shows zero labels until the user types, and chargeAmount stays
                // unchanged until a custom amount is confirmed.
                setBackground(linear1, linear2, linear3, linear4, linear5, linearQiTa, true, 0, 0);
                desp6 = 0;
                discount = 0;
                break;
            case R.id.linear_weixin:
                // Only the channel and the two check images change; the order is created with this
                // value when confirm is tapped.
                chargeChannel = 3;
                imageZhiFuBao.setBackgroundResource(R.drawable.image_zhifu_wei);
                imageWeiXin.setBackgroundResource(R.drawable.image_zhifu_yi);
                break;
            case R.id.linear_zhifubao:
                chargeChannel = 1;
                imageZhiFuBao.setBackgroundResource(R.drawable.image_zhifu_yi);
                imageWeiXin.setBackgroundResource(R.drawable.image_zhifu_wei);
                break;
            case R.id.text_agreement:
                Intent intent = new Intent(this, WebActivity.class);
                intent.putExtra("activity_url", "https://www.rechargeapp.example/terms/userchange.html");
                intent.putExtra("activity_title", "充值协议");
                startActivity(intent);
                break;
            default:
                break;
        }
    }


    /**
     * Colours the first five labels black and the sixth orange, and shows the custom edit box only
     * when where is true.
     */
    private void setTextBack(TextView text1, TextView text2, TextView text3, TextView text4, TextView text5, TextView text6, boolean where) {
        text1.setTextColor(getResources().getColor(R.color.black));
        text2.setTextColor(getResources().getColor(R.color.black));
        text3.setTextColor(getResources().getColor(R.color.black));
        text4.setTextColor(getResources().getColor(R.color.black));
        text5.setTextColor(getResources().getColor(R.color.black));
        text6.setTextColor(getResources().getColor(R.color.orange));
        if (where) {
            editQiTa.setVisibility(View.VISIBLE);
        } else {
            editQiTa.setVisibility(View.GONE);
        }
    }


    /**
     * Highlights the sixth row, greys the other five, updates the two amount labels from the cents
     * values given and, when where is true, shows and focuses the custom edit box with the
     * keyboard. The parameters shadow the fields of the same names, so this.linear5 below is
     * always the fifth tier row, while linear5 is just the fifth greyed view. The caller still has
     * to set the chargeAmount field itself.
     */
    private void setBackground(LinearLayout linear1, LinearLayout linear2,
                               LinearLayout linear3, LinearLayout linear4,
                               LinearLayout linear5, LinearLayout linear6,
                               boolean where, int realAmount, int chargeAmount) {
        linear1.setBackgroundResource(R.drawable.image_hui);
        linear2.setBackgroundResource(R.drawable.image_hui);
        linear3.setBackgroundResource(R.drawable.image_hui);
        linear4.setBackgroundResource(R.drawable.image_hui);
        linear5.setBackgroundResource(R.drawable.image_hui);
        linear6.setBackgroundResource(R.drawable.image_cheng);
        // When desp5 is 1, the fifth tier row uses its own greyed or highlighted drawables instead
        // of the usual ones, whichever row was tapped.
        if ((desp5 == 1) && (linear6.getId() == R.id.linear5)) {
            linear6.setBackgroundResource(R.drawable.cheng);
        } else if (desp5 == 1) {
            this.linear5.setBackgroundResource(R.drawable.hui);
        } else if (linear6.getId() != R.id.linear5) {
            this.linear5.setBackgroundResource(R.drawable.image_hui);
        }
        // Cents become whole yuan by truncating, as in message 3.
        textXuYao.setText("需要充值金额:" + (realAmount / 100) + "元");
        textSuoDe.setText("所得金额:" + (chargeAmount / 100) + "元");
        if (where) {
            editQiTa.setVisibility(View.VISIBLE);
            // Clearing the box also sets both labels to 0 through the text watcher.
            editQiTa.setText("");
            // 自动获取焦点，没弹出键盘
            editQiTa.requestFocus();
            // 自动弹出键盘
            if (isInputMethodManager) {
                // Clearing the flag first means a second tap on the custom row does not toggle the
                // keyboard shut again.
                isInputMethodManager = false;
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.showSoftInput(editQiTa, InputMethodManager.SHOW_FORCED);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
            }
        } else {
            editQiTa.setVisibility(View.GONE);
            // Leaving the custom row hides a keyboard this method opened.
            if (!isInputMethodManager) {
                isInputMethodManager = true;
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editQiTa.getWindowToken(), 0);
            }
        }
    }


    /**
     * Fetches the tier list and fills the five tier groups from it, then signals handler with
     * message 3; failures signal message 1.
     */
    private void getChargeThread() {
        String requestUrl = HttpURL.API + "/account/getactivitychargelist";

        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("charge_type", 1);
        } catch (Exception e) {
            e.printStackTrace();
        }

        OkHttpClient client = new OkHttpClient();
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        RequestBody requestBody = RequestBody.create(JSON, jsonObj.toString());
        final Request request = new Request.Builder()
                .url(requestUrl)
                .post(requestBody)
                .build();
        Call call = client.newCall(request);
        // The callbacks run off the main thread, so views are touched only through handler.
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.obtainMessage(1, "网络异常").sendToTarget();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseStr = response.body().string();
                Log.e("getChargehttp", responseStr);
                try {
                    JSONObject jsonObject = new JSONObject(responseStr);
                    // State "00" means success; any other state shows the server's state_info
                    // text.
                    if (jsonObject.optString("state").equals("00")) {
                        jsonObject = jsonObject.getJSONObject("data");
                        JSONArray jsonArray = jsonObject.getJSONArray("list");
                        // Needs at least five list entries with all five integer keys each; a
                        // short list or missing key throws JSONException and ends in the
                        // network-error toast.
                        JSONObject jsonObject1 = jsonArray.getJSONObject(0);
                        chargeAmount1 = jsonObject1.getInt("charge_amount");
                        status1 = jsonObject1.getInt("status");
                        discount1 = jsonObject1.getInt("discount");
                        realAmount1 = jsonObject1.getInt("real_amount");
                        desp1 = jsonObject1.getInt("desp");

                        JSONObject jsonObject2 = jsonArray.getJSONObject(1);
                        chargeAmount2 = jsonObject2.getInt("charge_amount");
                        status2 = jsonObject2.getInt("status");
                        discount2 = jsonObject2.getInt("discount");
                        realAmount2 = jsonObject2.getInt("real_amount");
                        desp2 = jsonObject2.getInt("desp");

                        JSONObject jsonObject3 = jsonArray.getJSONObject(2);
                        chargeAmount3 = jsonObject3.getInt("charge_amount");
                        status3 = jsonObject3.getInt("status");
                        discount3 = jsonObject3.getInt("discount");
                        realAmount3 = jsonObject3.getInt("real_amount");
                        desp3 = jsonObject3.getInt("desp");

                        JSONObject jsonObject4 = jsonArray.getJSONObject(3);
                        chargeAmount4 = jsonObject4.getInt("charge_amount");
                        status4 = jsonObject4.getInt("status");
                        discount4 = jsonObject4.getInt("discount");
                        realAmount4 = jsonObject4.getInt("real_amount");
                        desp4 = jsonObject4.getInt("desp");

                        JSONObject jsonObject5 = jsonArray.getJSONObject(4);
                        chargeAmount5 = jsonObject5.getInt("charge_amount");
                        status5 = jsonObject5.getInt("status");
                        discount5 = jsonObject5.getInt("discount");
                        realAmount5 = jsonObject5.getInt("real_amount");
                        desp5 = jsonObject5.getInt("desp");
                        handler.sendEmptyMessage(3);
                    } else {
                        handler.obtainMessage(1, jsonObject.optString("state_info")).sendToTarget();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.obtainMessage(1, "网络异常").sendToTarget();
                }
            }
        });
    }


    /**
     * Creates a recharge order for chargeAmount, discount and the chosen channel. On success it
     * stores the order and WeChat fields and posts message 2 with the channel in arg1.
     */
    private void chargeThread() {
        String requestUrl = HttpURL.API + "/account/charge";
        // Captures the channel at request time, so a channel tap while the request is in flight
        // cannot change which payment path the reply takes.
        final int channel = chargeChannel;

        JSONObject jsonObj = new JSONObject();
        try {
            // Reads the saved user token, falling back to the empty default.
            jsonObj.put("token", PreferenceClass.getInstance(this).getToken(""));//用户TOKEN标识
            jsonObj.put("pay_amount", chargeAmount);//充值金额，单位分，如100表示1元
            jsonObj.put("discount_amount", discount);//赠送金额，单位分，如100表示1元
            jsonObj.put("trade_type", 2);
            jsonObj.put("pay_channel", channel);//充值方式1支付宝，3微信
        } catch (Exception e) {
            e.printStackTrace();
        }

        OkHttpClient client = new OkHttpClient();
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        RequestBody requestBody = RequestBody.create(JSON, jsonObj.toString());
        final Request request = new Request.Builder()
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
                String responseStr = response.body().string();
                try {
                    JSONObject jsonObject = new JSONObject(responseStr);
                    if (jsonObject.optString("state").equals("00")) {
                        jsonObject = jsonObject.getJSONObject("data");
                        chargeToken = jsonObject.getString("charge_token");
                        orderId = jsonObject.getString("order_id");
                        // The reply must carry a we_chat object for either channel; without it the
                        // JSONException path shows the network-error toast and no payment starts.
                        jsonObject = jsonObject.getJSONObject("we_chat");
                        sign = jsonObject.getString("sign");
                        app_id = jsonObject.getString("app_id");
                        packageS = jsonObject.getString("package");
                        nonce_str = jsonObject.getString("nonce_str");
                        time_stamp = jsonObject.getString("time_stamp");
                        // arg1 carries the captured channel into handler case 2.
                        handler.obtainMessage(2, channel, 0).sendToTarget();
                    } else {
                        handler.obtainMessage(1, jsonObject.optString("state_info")).sendToTarget();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.obtainMessage(1, "网络异常").sendToTarget();
                }
            }
        });
    }

    /**
     * Starts Alipay payment with the server's charge_token as the order string. payV2 blocks until
     * the user finishes, so it runs on a new thread and posts its result map to mHandler.
     */
    private void zhiFuBao() {
        DialogUtils.closeDialog(dialog);
        // Copied to a final local so the worker thread uses the token as it was when payment
        // started.
        final String orderInfo = chargeToken;   // 订单信息

        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(BalanceRechargeActivity.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Message msg = new Message();
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    private IWXAPI msgApi;

    /**
     * Builds a WeChat PayReq from the fields chargeThread stored and sends it through msgApi,
     * which initView registered; the dialog is closed first because the WeChat app takes over.
     */
    private void weiXin() {
        DialogUtils.closeDialog(dialog);
        PayReq request = new PayReq();
        request.appId = app_id;
        request.partnerId = "YOUR_WECHAT_PARTNER_ID";
        // The server's charge_token is used as the prepay id.
        request.prepayId = chargeToken;
        request.packageValue = packageS;
        request.nonceStr = nonce_str;
        request.timeStamp = time_stamp;
        request.sign = sign;
        msgApi.sendReq(request);
    }

    /**
     * Returns true only if an installed package is named com.tencent.mm; a null or empty package
     * list gives false.
     */
    private boolean isWeixinAvilible(Context context) {
        final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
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
}
