// Stand-in for the lock maker's BLE library: its service, on Android's Bluetooth LE API.
package com.az.kycfdc.bluetooth.blelibrary.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.az.kycfdc.bluetooth.blelibrary.config.Config;
import com.az.kycfdc.bluetooth.blelibrary.config.LockType;
import com.az.kycfdc.bluetooth.blelibrary.dispose.BaseHandler;
import com.az.kycfdc.bluetooth.blelibrary.dispose.impl.Battery;
import com.az.kycfdc.bluetooth.blelibrary.dispose.impl.GetDomain;
import com.az.kycfdc.bluetooth.blelibrary.dispose.impl.GetDomain2;
import com.az.kycfdc.bluetooth.blelibrary.dispose.impl.GetGSMId;
import com.az.kycfdc.bluetooth.blelibrary.dispose.impl.GetGSMVersion;
import com.az.kycfdc.bluetooth.blelibrary.dispose.impl.GetICCID;
import com.az.kycfdc.bluetooth.blelibrary.dispose.impl.GetIMEI;
import com.az.kycfdc.bluetooth.blelibrary.dispose.impl.GetIP;
import com.az.kycfdc.bluetooth.blelibrary.dispose.impl.GetWorkStatus;
import com.az.kycfdc.bluetooth.blelibrary.inter.IBLE;
import com.az.kycfdc.bluetooth.blelibrary.inter.OnConnectionListener;
import com.az.kycfdc.bluetooth.blelibrary.inter.OnDeviceSearchListener;
import com.az.kycfdc.bluetooth.blelibrary.utils.GlobalParameterUtils;

import java.util.Arrays;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the BLE lock library's service (the lock maker's library is not served), on
 * Android's Bluetooth LE API. The lock speaks in 16-byte frames, AES-128/ECB encrypted with
 * Config.key: bytes 0-1 the command, byte 2 the payload's length, then the payload. The app writes
 * them to the lock type's write characteristic; the lock answers by notification. Commands:
 * 0601 asks for a session token (reply 0602 with 4 token bytes), 0501 opens the lock with
 * Config.password and the token (reply 0502 with 00 when it opened); the lock's other reports go
 * through the handler chain (dispose/impl) to broadcasts. Listeners are called on the main thread.
 */
public class BLEService extends Service {

    private static final UUID NOTIFY_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final IBinder binder = new LocalBinder();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Lock lock = new Lock();

    public class LocalBinder extends Binder {
        public BLEService getService() {
            return BLEService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public IBLE getIBLE() {
        return lock;
    }

    private class Lock implements IBLE {
        private BluetoothLeScanner scanner;
        private ScanCallback scan;
        private BluetoothGatt gatt;
        private BluetoothGattCharacteristic writer;
        private OnConnectionListener listener;
        private volatile byte[] token;
        private final BaseHandler replies = new BaseHandler() {
            @Override
            protected void handler(String response, int length) {
                token = Arrays.copyOfRange(hex(response), 3, 3 + hex(response)[2]);
            }

            @Override
            protected String action() {
                return "0602";
            }
        };

        Lock() {
            replies.setNextHandler(new Battery()).setNextHandler(new GetWorkStatus()).setNextHandler(new GetGSMId())
                    .setNextHandler(new GetGSMVersion()).setNextHandler(new GetICCID()).setNextHandler(new GetIMEI())
                    .setNextHandler(new GetDomain()).setNextHandler(new GetDomain2()).setNextHandler(new GetIP());
        }

        private BluetoothAdapter adapter() {
            BluetoothManager manager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
            return manager == null ? null : manager.getAdapter();
        }

        @Override
        public synchronized boolean startScan(final OnDeviceSearchListener l) {
            BluetoothAdapter adapter = adapter();
            if (adapter == null || !adapter.isEnabled() || adapter.getBluetoothLeScanner() == null) return false;
            stopScan();
            scanner = adapter.getBluetoothLeScanner();
            scan = new ScanCallback() {
                @Override
                public void onScanResult(int callbackType, final ScanResult result) {
                    final ScanCallback self = this;
                    final byte[] record = result.getScanRecord() == null ? null : result.getScanRecord().getBytes();
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            if (scan == self) l.onScanDevice(result.getDevice(), result.getRssi(), record);
                        }
                    });
                }
            };
            scanner.startScan(scan);
            return true;
        }

        @Override
        public synchronized void stopScan() {
            if (scan != null && scanner != null) scanner.stopScan(scan);
            scan = null;
        }

        @Override
        public synchronized boolean connect(String address, OnConnectionListener l) {
            BluetoothAdapter adapter = adapter();
            if (adapter == null) return false;
            close();
            listener = l;
            gatt = adapter.getRemoteDevice(address).connectGatt(BLEService.this, false, callback);
            return gatt != null;
        }

        @Override
        public synchronized void close() {
            BluetoothGatt g = gatt;
            gatt = null;
            writer = null;
            listener = null;
            token = null;
            if (g != null) {
                g.disconnect();
                g.close();
            }
        }

        @Override
        public boolean getToken() {
            token = null;
            return write(0x06, 0x01, new byte[]{1});
        }

        @Override
        public boolean openLock() {
            byte[] t = token;
            if (t == null || Config.password == null) return false;
            byte[] payload = Arrays.copyOf(Config.password, Config.password.length + t.length);
            System.arraycopy(t, 0, payload, Config.password.length, t.length);
            return write(0x05, 0x01, payload);
        }

        private boolean write(int command, int sub, byte[] payload) {
            byte[] frame = new byte[16];
            frame[0] = (byte) command;
            frame[1] = (byte) sub;
            frame[2] = (byte) payload.length;
            System.arraycopy(payload, 0, frame, 3, payload.length);
            BluetoothGatt g;
            BluetoothGattCharacteristic w;
            synchronized (this) {
                g = gatt;
                w = writer;
            }
            byte[] sent = crypt(Cipher.ENCRYPT_MODE, frame);
            if (g == null || w == null || sent == null) return false;
            w.setValue(sent);
            return g.writeCharacteristic(w);
        }

        private void post(final Runnable r) {
            main.post(r);
        }

        private final BluetoothGattCallback callback = new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                final OnConnectionListener l;
                synchronized (Lock.this) {
                    if (g != gatt) return;
                    l = listener;
                    if (newState != BluetoothProfile.STATE_CONNECTED) close();
                }
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            l.onConnect();
                        }
                    });
                    g.discoverServices();
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    disconnected(l, status);
                }
            }

            @Override
            public void onServicesDiscovered(final BluetoothGatt g, int status) {
                LockType type = GlobalParameterUtils.getInstance().getLockType();
                BluetoothGattService service = g.getService(type.service);
                final OnConnectionListener l;
                synchronized (Lock.this) {
                    if (g != gatt) return;
                    l = listener;
                    if (service == null || service.getCharacteristic(type.write) == null || service.getCharacteristic(type.notify) == null) {
                        close();
                    } else {
                        writer = service.getCharacteristic(type.write);
                    }
                }
                if (writer == null) {
                    disconnected(l, status);
                    return;
                }
                BluetoothGattCharacteristic notify = service.getCharacteristic(type.notify);
                g.setCharacteristicNotification(notify, true);
                BluetoothGattDescriptor config = notify.getDescriptor(NOTIFY_CONFIG);
                if (config != null) {
                    config.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    g.writeDescriptor(config);
                }
                post(new Runnable() {
                    @Override
                    public void run() {
                        l.onServicesDiscovered(g.getDevice().getName(), g.getDevice().getAddress());
                    }
                });
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
                onCharacteristicChanged(g, c, c.getValue());
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value) {
                byte[] frame = crypt(Cipher.DECRYPT_MODE, value);
                if (frame == null || g != gatt) return;
                StringBuilder hex = new StringBuilder();
                for (byte b : frame) hex.append(String.format("%02x", b));
                replies.handlerRequest(hex.toString(), frame.length);
            }
        };

        private void disconnected(final OnConnectionListener l, final int status) {
            if (l == null) return;
            post(new Runnable() {
                @Override
                public void run() {
                    l.onDisconnect(status);
                }
            });
        }
    }

    private static byte[] hex(String s) {
        return com.az.kycfdc.bluetooth.sunshinelibrary.utils.ConvertUtils.hexString2Bytes(s);
    }

    /** The frame en- or decrypted with Config.key, or null without a usable key or frame. */
    private static byte[] crypt(int mode, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(mode, new SecretKeySpec(Config.key, "AES"));
            return cipher.doFinal(data);
        } catch (Exception e) {
            return null;
        }
    }
}
