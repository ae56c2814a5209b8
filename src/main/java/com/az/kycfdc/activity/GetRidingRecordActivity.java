/*
 * Runs the unlock of a scanned bike behind a progress bar that also serves as a timer. onCreate
 * starts a tick that adds step to the bar each second. It also posts the bike QR and login token
 * to the bikeinfo endpoint, and the reply reaches the mHandler state machine as message 3 or 4.
 * Message 3 checks rider and bike state, sends the use request over the WebSocket taken from
 * MainActivity's fragment, and arms isFrist when lock_type is "1". When the bar is full, an armed
 * isFrist gives message 1, which checks the wallet and Bluetooth and opens the lock through
 * BluetoothUtlis with keys loaded into Config; otherwise message 2 ends the screen as a timeout.
 */
package com.az.kycfdc.activity;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.az.kycfdc.R;
import com.az.kycfdc.bluetooth.BluetoothUtlis;
import com.az.kycfdc.bluetooth.CallBack;
import com.az.kycfdc.bluetooth.blelibrary.config.Config;
import com.az.kycfdc.bluetooth.mainBean;
import com.az.kycfdc.tool.PreferenceClass;
import com.az.kycfdc.url.HttpURL;
import com.koushikdutta.async.http.WebSocket;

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
 * Progress screen that loads the bike's state, checks it may be rented, sends the use request over
 * the shared WebSocket and opens the lock over Bluetooth. The static field lets other code reach
 * the live instance; setFinish and onDestroy clear it.
 */
public class GetRidingRecordActivity extends BaseActivity {
    public static GetRidingRecordActivity getRidingRecordActivity = null;
    private ProgressBar progress;

    /**
     * Created while the activity is constructed on the main thread, so every tick after the first
     * runs on the UI thread.
     */
    private Handler handler = new Handler();
    private int max = 100;
    /**
     * Progress read at the start of a tick, before step is added; the full-bar test uses this
     * older value.
     */
    private int current;
    /**
     * Amount added to the bar per tick. It is 3 after onCreate, so the bar is seen full on about
     * the 35th tick, some 34 seconds in. It is 0 while the system Bluetooth prompt is open, which
     * freezes the timer, and 1 while the lock is being opened, giving about 100 seconds.
     */
    private int step;
    /**
     * Decides what a full bar means: true sends message 1 and is cleared first, so the next full
     * bar times out; false sends message 2. Set from lock_type in message 3.
     */
    private boolean isFrist;
    /**
     * Runs only the first tick; later ticks are reposted on handler.
     */
    private Thread thread;
    /**
     * UI-thread state machine: 1 starts the Bluetooth step, 2 is the timeout, 3 handles a
     * successful bike info reply, and 4 shows a server or network text and closes.
     */
    public android.os.Handler mHandler = new android.os.Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    if (mBluetoothAdapter == null) {
                        Toast.makeText(GetRidingRecordActivity.this, "本机没有找到蓝牙硬件或驱动！", Toast.LENGTH_SHORT).show();
                        finish();
                        return;
                    }
                    int amount = Integer.parseInt(PreferenceClass.getInstance(GetRidingRecordActivity.this).getAmount("0"));
                    // A balance of zero or below sends the user to the wallet screen instead of
                    // unlocking.
                    if (amount > 0) {
                        if (!mBluetoothAdapter.isEnabled()) {
                            // Resetting the bar with step 0 holds the timer still while the system
                            // dialog asks to turn Bluetooth on; onActivityResult resumes through
                            // setBLUETOOTH.
                            progress.setMax(max);
                            progress.setProgress(0);
                            step = 0;
                            android.content.Intent mIntent = new android.content.Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                            // Request code 1 is the one onActivityResult checks.
                            startActivityForResult(mIntent, 1);
                        } else {
                            /*蓝牙已经打开*/
                            BluetoothUtlis.isfrist = false;
                            setBLUETOOTH2();
                        }
                    } else {
                        Toast.makeText(GetRidingRecordActivity.this, "余额不足，请充值余额！", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(GetRidingRecordActivity.this, MyWalletActivity.class);
                        startActivity(intent);
                        finish();
                    }
                    break;
                case 2:
                    Toast.makeText(GetRidingRecordActivity.this, "链接超时！", Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                case 3:
                    // An empty rider state in a successful reply is shown as a network error.
                    if (!use_bikesta.equals("")) {
                        // Checks run in order: the user already riding, the bike not online, the
                        // bike already being ridden. Only a bike that passes all three gets the
                        // use request.
                        if (use_bikesta.equals("1")) {
                            Toast.makeText(GetRidingRecordActivity.this, "您当前处于骑行状态，请结费后再试！", Toast.LENGTH_SHORT).show();
                            finish();
                        } else if (!bike_online.equals("1")) {
                            Toast.makeText(GetRidingRecordActivity.this, "当前车辆处于非运营状态！", Toast.LENGTH_SHORT).show();
                            finish();
                        } else if (bike_ridsta.equals("1")) {
                            Toast.makeText(GetRidingRecordActivity.this, "当前车辆处于骑行状态！", Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            // Sent on the socket borrowed in onCreate, carrying the scanned
                            // bike_qr.
                            scanningWeb.send("{\"url\":\"/socket/bike/use\",\"type\":0,\"seq\":1,\"data\":{ \"bike_qr\":" +
                                    "\"" + bike_qr + "\"," +
                                    "\"type\":1}}");
                        }
                        // Runs after every branch above, including those that called finish. Only
                        // lock type "1" arms the Bluetooth step for the full bar; other types end
                        // in the timeout.
                        if (lock_type.equals("1")) {
                            isFrist = true;
                        } else {
                            isFrist = false;
                        }
                    } else {
                        Toast.makeText(GetRidingRecordActivity.this, "网络异常！", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                    break;
                case 4:
                    // Each sender in this class passes a non-null text, either the failure string
                    // or state_info.
                    if (msg.obj != null) {
                        Toast.makeText(GetRidingRecordActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                        finish();
                    }
                    break;
            }
        }
    };
    private boolean isopen = false;
    private boolean satrtfalg = false;
    private WebSocket scanningWeb;

    private String bluetooth_mac;
    private String bluetooth_seckey;
    private String bike_qr;
    private String use_bikesta;
    private String bike_online;
    private String bike_ridsta;
    private String lock_type;
    private String debluetooth_key;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_riding_record);
        isFrist = false;
        // Empty defaults let the equals checks on these fields run before a reply arrives; an
        // empty bluetooth_seckey makes the delayed lock step do nothing.
        bike_qr = "";
        bike_online = "";
        bluetooth_seckey = "";
        getRidingRecordActivity = this;
        progress = (ProgressBar) findViewById(R.id.progress_riding_bar);
        progress.setMax(max);
        progress.setProgress(0);
        // Step 3 gives the server about 34 seconds. The first tick runs on this new thread.
        step = 3;
        thread = new Thread(runnable);
        thread.start();
        Intent intent = getIntent();
        // Without the shared socket no info request is made, so the bar fills with isFrist false
        // and the screen closes on the timeout.
        if (MainActivity.PlaceholderFragment.myWebSocket != null) {
            scanningWeb = MainActivity.PlaceholderFragment.myWebSocket;
            bike_qr = intent.getStringExtra("bike_qr");
            // Clears the stored QR code; setBikeQR writes it back.
            PreferenceClass.getInstance(this).setBikeQr("");
            bikeInfoThread(bike_qr);
        }

    }

    private void bikeInfoThread(final String bike_qr) {
        String requestUrl = HttpURL.API + "/bike/bikeinfo";
        //请求参数
        JSONObject jsonObj = new JSONObject();

        try {
            jsonObj.put("token", PreferenceClass.getInstance(this).getToken(""));
            jsonObj.put("bike_qr", bike_qr);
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
        // enqueue runs these callbacks on an OkHttp worker thread, so results reach the UI only as
        // mHandler messages.
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mHandler.obtainMessage(4, "网络异常").sendToTarget();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                // the body carries the lock keys, so only the status code is logged
                Log.e("bikeInfoThread", "code=" + response.code());
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String state = jsonObject.optString("state");
                    // State "00" means success. Flags are read from the top level and the lock's
                    // MAC and key from the nested data object; any missing key throws and lands in
                    // the catch below.
                    if (state.equals("00")) {
                        lock_type = (jsonObject.getString("lock_type"));
                        use_bikesta = (jsonObject.getString("use_bikesta"));
                        bike_online = (jsonObject.getString("bike_online"));
                        bike_ridsta = (jsonObject.getString("bike_ridsta"));
                        debluetooth_key = (jsonObject.getString("debluetooth_key"));
                        JSONObject dataObject = jsonObject.getJSONObject("data");
                        bluetooth_mac = (dataObject.getString("bluetooth_mac"));
                        bluetooth_seckey = (dataObject.getString("bluetooth_seckey"));
                        mHandler.sendEmptyMessage(3);
                    } else {
                        mHandler.obtainMessage(4, jsonObject.optString("state_info")).sendToTarget();
                    }
                } catch (JSONException e) {
                    // A malformed reply sends no message, so the screen closes on the timer.
                    e.printStackTrace();
                }

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1 matches the enable request from message 1. Cancel closes the screen; any other result
        // leaves the timer frozen at step 0.
        if (requestCode == 1) {
            //returns resultCode -1 if the Bluetooth connection is OK
            //RESULT_OK = -1 RESULT_CANCELED = 0
            if (resultCode == RESULT_OK) {
                Toast.makeText(this, "蓝牙已经开启", Toast.LENGTH_SHORT).show();
                setBLUETOOTH();
            } else if (resultCode == RESULT_CANCELED) {
                finish();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    private void setBLUETOOTH() {
        // Unlike setBLUETOOTH2, this path sets BluetoothUtlis.isfrist to true and makes no
        // follow-up lj call.
        BluetoothUtlis.isfrist = true;
        progress.setMax(max);
        progress.setProgress(0);
        // Step 1 restarts the bar as a 100-second window for opening the lock. isFrist was cleared
        // before message 1, so a full bar now times out.
        step = 1;
        // Keys are loaded and the lock contacted only after a 3-second delay.
        new android.os.Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mainBean.getInstance(GetRidingRecordActivity.this).setString("duank", "0");
                // With no seckey nothing is sent, and only the timer ends the screen.
                if (!bluetooth_seckey.equals("")) {
                    // bluetooth_seckey is a comma list of signed decimals, so "12,-5,7" gives
                    // {12,-5,7}, and a value outside -128..127 makes Byte.parseByte throw.
                    // debluetooth_key loses its 0x prefixes and commas, so "0x1A,0x2B" becomes
                    // "1A2B" and then {0x1A,0x2B}.
                    String[] key = bluetooth_seckey.split(",");
                    String pass = debluetooth_key.replaceAll("0x", "").replaceAll(",", "");
                    byte[] pwd = hexString2Bytes(pass);
                    Config.password = pwd;
                    Config.key = new byte[key.length];
                    for (int i = 0; i < key.length; i++) {
                        Config.key[i] = Byte.parseByte(key[i]);
                    }
                    mainBean.getInstance(GetRidingRecordActivity.this).setString("edMAC", bluetooth_mac);
                    linkBlue(bluetooth_mac);
                }
            }
        }, 3000);
    }

    /**
     * Used when Bluetooth was already on, with the same key setup as setBLUETOOTH.
     */
    private void setBLUETOOTH2() {
        progress.setMax(max);
        progress.setProgress(0);
        step = 1;
        new android.os.Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mainBean.getInstance(GetRidingRecordActivity.this).setString("duank", "0");
                if (!bluetooth_seckey.equals("")) {
                    String[] key = bluetooth_seckey.split(",");
                    String pass = debluetooth_key.replaceAll("0x", "").replaceAll(",", "");
                    byte[] pwd = hexString2Bytes(pass);
                    Config.password = pwd;
                    Config.key = new byte[key.length];
                    for (int i = 0; i < key.length; i++) {
                        Config.key[i] = Byte.parseByte(key[i]);
                    }
                    mainBean.getInstance(GetRidingRecordActivity.this).setString("edMAC", bluetooth_mac);
                    linkBlue(bluetooth_mac);
                    // After a further 3 seconds, six in all, lj is called with the same MAC and
                    // this activity.
                    new android.os.Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            BluetoothUtlis.getInstance(GetRidingRecordActivity.this).lj(bluetooth_mac, GetRidingRecordActivity.this);
                        }
                    }, 3000);
                }
            }
        }, 3000);
    }

    /**
     * Turns each pair of hex characters into one byte. An odd length drops the last character, so
     * "ABC" gives one byte, 0xAB.
     */
    public static byte[] hexString2Bytes(String src) {
        int size = src.length();
        byte[] ret = new byte[size / 2];
        byte[] tmp = src.getBytes();
        for (int i = 0; i < size / 2; ++i) {
            ret[i] = uniteBytes(tmp[i * 2], tmp[i * 2 + 1]);
        }
        return ret;
    }

    private static byte uniteBytes(byte src0, byte src1) {
        try {
            // Byte.decode reads one hex digit as 0..15. A non-hex character throws, and the catch
            // returns 0 for the whole pair.
            byte b0 = Byte.decode("0x" + (new String(new byte[]{src0}))).byteValue();
            byte _b0 = (byte) (b0 << 4);
            byte _b1 = Byte.decode("0x" + (new String(new byte[]{src1}))).byteValue();
            // The shifted high nibble and the low digit share no bits, so XOR acts as OR: 'F','F'
            // gives (byte)0xF0 ^ 0x0F = -1, that is 0xFF.
            return (byte) (_b0 ^ _b1);
        } catch (Exception e) {
            return 0;
        }

    }

    private void linkBlue(final String edMac) {
        isopen = false;
        if (isopen)
            return;
        // openlock reports through solve, and flag true marks the lock open.
        BluetoothUtlis.getInstance(this).openlock(edMac, new CallBack() {
            @Override
            public void solve(boolean flag) {
                if (flag) {
                    isopen = true;
                    // With satrtfalg set, a background wait of 4 seconds comes first. Then, on the
                    // UI thread, the screen reopens itself with fromOpenSuccessPage and finishes
                    // the current instance.
                    if (satrtfalg) {
                        Thread t = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                SystemClock.sleep(4000);

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Intent intent2 = new Intent(GetRidingRecordActivity.this, GetRidingRecordActivity.class);
                                        intent2.putExtra("fromOpenSuccessPage", true);
                                        startActivity(intent2);
                                        finish();
                                    }
                                });
                            }
                        });
                        t.start();
                    }
                }
            }
        });

    }

    /**
     * Each tick reads the bar, then advances it. setProgress clamps at max, so once the bar is
     * full every later tick repeats the message until the screen closes or message 1 resets the
     * bar.
     */
    private Runnable runnable = new Runnable() {
        public void run() {
            current = progress.getProgress();
            progress.setProgress(current + step);
            if (current >= 100) {
                if (isFrist) {
                    isFrist = false;
                    mHandler.sendEmptyMessage(1);
                } else {
                    mHandler.sendEmptyMessage(2);
                }
            }

            // Reposting on handler keeps the loop going on the UI thread once a second; onDestroy
            // removes it.
            handler.postDelayed(runnable, 1000);
        }
    };

    /**
     * Clears the static and finishes after half a second; callers reach it through the static
     * field.
     */
    public void setFinish() {
        new android.os.Handler().postDelayed(new Runnable() {
            public void run() {
                getRidingRecordActivity = null;
                finish();
            }
        }, 500);
    }

    /**
     * Writes back the QR code that onCreate cleared from preferences.
     */
    public void setBikeQR() {
        PreferenceClass.getInstance(this).setBikeQr(bike_qr);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the tick so no further timeout or Bluetooth messages are raised once the screen is
        // gone.
        handler.removeCallbacks(runnable);
        // The other finish paths leave the static set; a newer instance may already hold it.
        if (getRidingRecordActivity == this) {
            getRidingRecordActivity = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed so the user cannot back out; the screen closes through its finish
        // calls.
        if (keyCode == event.KEYCODE_BACK) {
            //拦截返回键逻辑
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
