/*
 * Drives a Bluetooth unlock. A shared instance binds to BLEService, and openlock then waits 1800
 * ms on a timer before scanning for a device whose address matches, stopping the scan and
 * connecting through lj once it is found. When services are discovered, the connection listener
 * requests a token, sleeps one second and tries to open the lock. On success it reports true
 * through the stored CallBack, updates and finishes GetRidingRecordActivity when that screen
 * exists, and posts the bike's use to the server. Calls share the static context, the bound
 * service, the current timer slot, the callback and a "duank" flag stored through mainBean.
 */
package com.az.kycfdc.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;
import android.widget.Toast;

import com.az.kycfdc.activity.GetRidingRecordActivity;
import com.az.kycfdc.bluetooth.blelibrary.config.LockType;
import com.az.kycfdc.bluetooth.blelibrary.inter.IBLE;
import com.az.kycfdc.bluetooth.blelibrary.inter.OnConnectionListener;
import com.az.kycfdc.bluetooth.blelibrary.inter.OnDeviceSearchListener;
import com.az.kycfdc.bluetooth.blelibrary.service.BLEService;
import com.az.kycfdc.bluetooth.blelibrary.utils.GlobalParameterUtils;
import com.az.kycfdc.bluetooth.sunshinelibrary.utils.ToastUtils;
import com.az.kycfdc.tool.PreferenceClass;
import com.az.kycfdc.url.HttpURL;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class BluetoothUtlis {
    /**
     * Static, so it is shared by every caller; it decides whether a scan match goes on to lj.
     */
    public static boolean isfrist = true;
    private static final String SHARED_VALUES = "diagnostic_settings_value";
    // sharedPreferences保存键名Methods

    public static final String SHARED_KEY_CONFIG_METHOD = "upload_method";
    // sharedPreferences保存键名ServerIp

    public static final String SHARED_KEY_CONFIG_IP = "server_ip";
    public static final String SHARED_KEY_SETTINGS_VALUE = "case_values";
    private static BluetoothUtlis bu = null;
    private BLEService mBleService;
    private static Context context;
    private Timer[] mTimer;
    private CallBack McallBack;


    /**
     * Sets mBleService once the bind started in initBle completes, and clears it if the service
     * disconnects; getIBLE depends on this field.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            mBleService = ((BLEService.LocalBinder) iBinder).getService();
            Log.e("TAG", "支持BLE   78");
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            mBleService = null;
            Log.e("TAG", "支持BLE   84");
        }
    };

    /**
     * Creates one shared instance lazily. The context argument overwrites the static one even when
     * the instance already exists, so later calls use the most recent caller's context.
     */
    public static BluetoothUtlis getInstance(Context app) {
        context = app;
        if (bu == null) {

            bu = new BluetoothUtlis();
        }
        return bu;
    }

    /**
     * Runs on every openlock call, so it binds again each time. It then checks for BLE support and
     * for an adapter, shows a toast and returns if either is missing, and otherwise switches the
     * adapter on.
     */
    public void initBle() {
        Log.e("TAG", "init ble");
        Intent intent = new Intent(context, BLEService.class);
        // bindService returns before the service is connected. mBleService is only set later, in
        // onServiceConnected.
        // Bound through the application, as this singleton outlives the screen that calls it.
        boolean bindFlag = context.getApplicationContext().bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
        if (bindFlag) {
            Log.e("TAG", "蓝牙服务启动成功");
        } else {
            Log.e("TAG", "蓝牙服务启动失败");
        }
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            ToastUtils.showMessage("不支持BLE");
            Log.e("TAG", "不支持BLE");
            return;
        }
        final BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        //获取蓝牙适配器
        BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();
        //判断该设备是否支持蓝牙
        if (mBluetoothAdapter == null) {
            ToastUtils.showMessage("不支持BLE");
            Log.e("TAG", "不支持BLE");
            return;
        }
        //判断蓝牙是否打开，若没有打开，则直接打开
        if (!mBluetoothAdapter.isEnabled()) {
            // enable() only requests the switch and can return before the adapter is on; scanning
            // starts later, from the timer.
            mBluetoothAdapter.enable();
        }
    }

    /**
     * Requires mBleService to have been set by onServiceConnected; before that, or after a
     * disconnect, the field is null and this call throws.
     */
    public IBLE getIBLE() {
        return mBleService.getIBLE();
    }

    /**
     * commit writes synchronously to the "diagnostic_settings_value" file, which is a different
     * store from the one mainBean uses.
     */
    public void sharedSave(String k, String v) {
        // sharedGet returns "" for a key that is absent.
        SharedPreferences shared = context.getSharedPreferences(SHARED_VALUES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shared.edit();
        editor.putString(k, v);
        editor.commit(); // 提交保存
    }

    public String sharedGet(String k) {
        SharedPreferences shared = context.getSharedPreferences(SHARED_VALUES,
                Context.MODE_PRIVATE);
        return shared.getString(k, "");

    }

    /**
     * oplock uses the boolean result to choose between its success and failure paths.
     */
    public boolean OpenLock() {

        return getIBLE().openLock();
    }

    public void Connect(String Address, OnConnectionListener Listener) {
        getIBLE().connect(Address, Listener);
    }


    /**
     * Each call resets the retry flag, cancels the previous call's timer, replaces the stored
     * callback and creates a new timer. A one-element array is used so the final listener can
     * clear the timer slot.
     */
    public void openlock(final String mAddress, CallBack callBack) {
        Log.e("mAddress", "" + mAddress);
        // This also clears openFalg, which stops oplock from retrying.
        closeBluetooth();
        McallBack = callBack;
        mTimer = new Timer[1];
        mTimer[0] = new Timer();
        // Binding completes asynchronously. The scan below runs 1800 ms later; if the service has
        // still not connected by then, that scan fails.
        initBle();

        // lj sets "duank" to "1" before connecting, so every later call closes the previous
        // connection first. The default is "0". Until the service is connected (the first call
        // in a process) there is no connection to close.
        String duank = mainBean.getInstance(context).getString("duank", "0");
        Log.e("aaa", duank);
        if (duank.equals("1") && mBleService != null) {
            getIBLE().close();
        }

        // Called once per scan result. Devices with any other address are ignored, and scanning
        // continues.
        final OnDeviceSearchListener onDeviceSearchListener = new OnDeviceSearchListener() {
            @Override
            public void onScanDevice(BluetoothDevice device, int rssi, byte[] scanRecord) {
                if (null == device) {
                    return;
                }
                String address = device.getAddress();
                Log.e("address", "address" + address);
                // equals is case-sensitive, and Android reports addresses in upper-case hex, so
                // mAddress has to use the same case to match.
                if (address.equals(mAddress)) {
                    Log.e("TAG", "搜索到了");
                    getIBLE().stopScan();

                    // By now the one-shot timer has already fired, so cancelling it only stops its
                    // thread. Clearing the slot lets closeBluetooth skip it.
                    if (mTimer[0] != null) {
                        mTimer[0].cancel();
                        mTimer[0] = null;
                        Log.e("TAG", "取消定时器，执行");
                    } else {
                        Log.e("TAG", "取消定时器，未执行");
                    }
                    // If isfrist is false, the scan is stopped but no connection is made.
                    if (isfrist) {
                        lj(mAddress, context);
                    }

                }
            }
        };


        final TimerTask mTimerTask = new TimerTask() {
            @Override
            public void run() {
                // This runs on the timer's thread. If getIBLE throws because the service is not
                // yet bound, the exception is only logged and no scan takes place.
                try {
                    getIBLE().startScan(onDeviceSearchListener);
                    Log.e("TAG", "正在搜索");
                } catch (Exception e) {
                    Log.e("TAG", e.getMessage());
                }

            }
        };
        // Runs once after 1800 ms. There is no repeat and no timeout if the device is never found.
        mTimer[0].schedule(mTimerTask, 1800);

    }


    /**
     * Sets "duank" to "1" and selects the MTS lock type before connecting, so both are in place
     * when the connection is made.
     */
    public void lj(String mAddress, Context context) {
        mainBean.getInstance(context).setString("duank", "1");
        GlobalParameterUtils.getInstance().setLockType(LockType.MTS);
        Connect(mAddress, new OnConnectionListener() {
            @Override
            public void onConnect() {
                Log.e("TAG", "与蓝牙锁连接成功");

            }

            @Override
            public void onDisconnect(int i) {
                Log.e("TAG", "连接失败");
                // Every disconnect code is handled the same way: a toast and, if the record screen
                // exists, setFinish.
                if (GetRidingRecordActivity.getRidingRecordActivity != null) {
                    Toast.makeText(context, "蓝牙连接失败", Toast.LENGTH_SHORT).show();
                    GetRidingRecordActivity.getRidingRecordActivity.setFinish();
                }

            }

            @Override
            public void onServicesDiscovered(String s, String s1) {
                // After requesting the token, the thread delivering this callback is blocked for
                // 1000 ms before the unlock is tried.
                getIBLE().getToken();
                SystemClock.sleep(1000);
                oplock(context);
            }


        });
    }

    /**
     * If no timer has been created yet, only openFalg is cleared.
     */
    public void closeBluetooth() {
        openFalg = false;
        if (mTimer != null && mTimer[0] != null) {
            mTimer[0].cancel();
            mTimer[0] = null;
        }
    }

    /**
     * Gates oplock's retry after a failed unlock; closeBluetooth clears it.
     */
    boolean openFalg = false;

    /**
     * McallBack is called only on success, and only with true. On failure the record screen is
     * finished and a toast is shown.
     */
    private void oplock(Context context) {


        Log.e("TAG", "尝试开锁");
        if (OpenLock()) {
            Log.e("TAG", "开锁成功");

            McallBack.solve(true);

            if (GetRidingRecordActivity.getRidingRecordActivity != null) {
                GetRidingRecordActivity.getRidingRecordActivity.setBikeQR();
                GetRidingRecordActivity.getRidingRecordActivity.setFinish();

            }
            bikeUseThread(context);
        } else {
            Log.e("TAG", "开锁失败");

            if (GetRidingRecordActivity.getRidingRecordActivity != null) {

                GetRidingRecordActivity.getRidingRecordActivity.setFinish();
                Toast.makeText(context, "蓝牙链接失败", Toast.LENGTH_SHORT).show();
            }

            if (openFalg) {
                // Retries recursively on the same thread, with no delay, while openFalg stays
                // true.
                oplock(context);
            }
        }
    }


    /**
     * Posts the stored token and bike QR as JSON without waiting for the answer; the
     * PreferenceClass getters are given "" as their default.
     */
    private void bikeUseThread(final Context context) {
        final String requestUrl = HttpURL.API + "/bikebluetooth/use";
        JSONObject jsonObj = new JSONObject();
        try {
            // If a put throws, the exception is printed and the request still goes out with
            // whatever keys were already added.
            jsonObj.put("token", PreferenceClass.getInstance(context).getToken(""));
            jsonObj.put("bike_qr", PreferenceClass.getInstance(context).getBikeQr(""));
        } catch (Exception e) {
            e.printStackTrace();
        }
        OkHttpClient client = new OkHttpClient();
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        RequestBody requestBody = RequestBody.create(JSON, jsonObj.toString());
        final Request request = new Request.Builder().url(requestUrl).post(requestBody).build();
        Call call = client.newCall(request);
        // enqueue runs the call on OkHttp's threads, so oplock returns at once.
        call.enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() reads the whole body and closes it, so the body can be read only once.
                String str = response.body().string();
                Log.e("bikeUseThread", str);
                String status;
                try {
                    JSONObject json = new JSONObject(str);
                    // optString returns "" when "state" is missing, so the equals check below
                    // cannot throw on a missing key.
                    status = json.optString("state");
                    if (status.equals("00")) {

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }
}
