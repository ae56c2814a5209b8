/*
 * Base for the unlock tests: it resets the static state the app's screens keep across tests, logs
 * in the seeded user, opens the home screen with its socket, and opens the unlock page for a bike.
 * It also plays the devices the app talks to. A GATT connection interceptor answers as the lock,
 * QR codes are turned into NV21 preview frames for the scanner's camera, and keystrokes are typed
 * into the code box. clearStatics runs before each test and closeSocket after it. Tests that need
 * the socket call openMain before unlocking, and lockNearby must come before the app starts its
 * Bluetooth scan.
 */
package com.az.kycfdc.unlock;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;

import com.az.kycfdc.AppTest;
import com.az.kycfdc.R;
import com.az.kycfdc.activity.BaseActivity;
import com.az.kycfdc.activity.GetRidingRecordActivity;
import com.az.kycfdc.activity.IllegalParkingActivity;
import com.az.kycfdc.activity.MainActivity;
import com.az.kycfdc.activity.MainActivity.PlaceholderFragment;
import com.az.kycfdc.activity.RepairActivity;
import com.az.kycfdc.activity.ScanningActivity;
import com.az.kycfdc.activity.UnlockActivity;
import com.az.kycfdc.bluetooth.blelibrary.config.LockType;
import com.az.kycfdc.tool.PreferenceClass;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** Opens the unlock area's screens as the app joins them, and plays the camera and the Bluetooth lock. */
abstract class UnlockBase extends AppTest {
    /**
     * Set only by openMain; stays null in tests that never open the home screen.
     */
    MainActivity main;

    /**
     * The app keeps activities, the socket and flags in static fields, which survive from one test
     * to the next in the same JVM. Clearing them stops one test's leftover page or socket from
     * receiving another test's callbacks.
     */
    @Before
    public void clearStatics() {
        GetRidingRecordActivity.getRidingRecordActivity = null;
        UnlockActivity.unlockActivity = null;
        RepairActivity.repairActivity = null;
        IllegalParkingActivity.illegalParkingActivity = null;
        PlaceholderFragment.myWebSocket = null;
        PlaceholderFragment.isOnMarker = true;
        PlaceholderFragment.isSeq = true;
        BaseActivity.wentToBackground = false;
        PreferenceClass.getInstance(app).setFrist2("1");
        System.setProperty("robolectric.bindRealServices", "true"); // the BLE service binds for real
    }

    /**
     * Runs after each test, so a socket opened by openMain cannot outlive its test. The property
     * is cleared so later tests do not bind real services unless their own setup asks for it.
     */
    @After
    public void closeSocket() {
        PlaceholderFragment.isSeq = false;
        if (PlaceholderFragment.myWebSocket != null) PlaceholderFragment.myWebSocket.close();
        PlaceholderFragment.myWebSocket = null;
        System.clearProperty("robolectric.bindRealServices");
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The seeded user, logged in with deposit, real name and this balance (fen). */
    JSONObject user(int amount) throws Exception {
        // put changes the server's stored user row in place, so the login that follows returns and
        // caches the updated values. The deposit 29900 fen is 299.00, and user(1000) gives a
        // balance of 10.00.
        server.find("users", "phone", "13800000001").put("deposit", 29900).put("real_name_status", "0").put("amount", amount);
        return loginAs("13800000001");
    }

    /** The home screen, logged in, with its socket to the server. */
    void openMain() {
        main = open(MainActivity.class, null);
        later(2600);
        String token = PreferenceClass.getInstance(app).getToken("");
        // Both sides of the socket must be up: the server has a session for the token stored at
        // login, and the fragment's static socket is set.
        waitFor("socket", () -> server.sessions.containsKey(token) && PlaceholderFragment.myWebSocket != null);
    }

    /** The unlock page for this bike, once it has the bike's info. */
    GetRidingRecordActivity unlocking(String qr) {
        GetRidingRecordActivity g = open(GetRidingRecordActivity.class, new Intent(app, GetRidingRecordActivity.class).putExtra("bike_qr", qr));
        // lock_type is read by reflection. It becomes non-null once the page has the bike's info,
        // so tests can advance the countdown knowing the checks have passed.
        waitFor("the bike's info", () -> ReflectionHelpers.getField(g, "lock_type") != null);
        return g;
    }

    /** Bike 10000000003's lock within reach: found by the scan, connecting and answering; the phone's Bluetooth on or off. */
    Lock lockNearby(boolean bluetoothOn) throws Exception {
        JSONObject bike = server.find("bikes", "bike_qr", "10000000003");
        // The adapter is switched on before getBluetoothLeScanner, which returns null while
        // Bluetooth is off. It is then set to the requested state once the scan result has been
        // added.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(bike.getString("mac"));
        Lock lock = new Lock(bike.getString("bluetooth_seckey"));
        // The interceptor is called for every GATT connection the app opens to this device's
        // address, which comes from the bike's "mac" field.
        shadowOf(device).setGattConnectionInterceptor(lock);
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device, null, -60, 0));
        shadowOf(adapter).setEnabled(bluetoothOn);
        return lock;
    }

    /** The lock of bike 10000000003: its GATT service, answering the app's frames as the SDK stand-in speaks them. */
    static class Lock implements ShadowBluetoothDevice.BluetoothGattConnectionInterceptor {
        /**
         * key is filled by the constructor. The lock compares password and token against every
         * second-kind frame it receives, and sends token back in reply to the first kind.
         */
        final byte[] key = new byte[16], password = {0x12, 0x34, 0x56, 0x78, (byte) 0x9A, (byte) 0xBC}, token = {7, 7, 1, 9};
        /**
         * True only after a frame carried both the matching password and token; tests read it to
         * prove the lock was told to open.
         */
        boolean opened;

        Lock(String seckey) {
            // seckey must hold at least 16 comma-separated decimal bytes, each from -128 to 127.
            // Fewer throws ArrayIndexOutOfBoundsException and a bad number throws
            // NumberFormatException.
            String[] k = seckey.split(",");
            for (int i = 0; i < 16; i++) key[i] = Byte.parseByte(k[i]);
        }

        /**
         * ECB without padding works on whole 16-byte blocks, so every frame, written or replied,
         * must be a multiple of 16 bytes. Any cipher failure becomes an AssertionError and fails
         * the test.
         */
        byte[] crypt(int mode, byte[] frame) {
            try {
                Cipher c = Cipher.getInstance("AES/ECB/NoPadding");
                c.init(mode, new SecretKeySpec(key, "AES"));
                return c.doFinal(frame);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }

        @Override
        public void onNewGattConnection(BluetoothGatt gatt) {
            BluetoothGattService service = new BluetoothGattService(LockType.MTS.service, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            service.addCharacteristic(new BluetoothGattCharacteristic(LockType.MTS.write, BluetoothGattCharacteristic.PROPERTY_WRITE, 0));
            BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(LockType.MTS.notify, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
            service.addCharacteristic(notify);
            ShadowBluetoothGatt lock = shadowOf(gatt);
            lock.addDiscoverableService(service);
            lock.allowCharacteristicNotification(notify);
            BluetoothGattCallback app = lock.getGattCallback();
            lock.setGattCallback(new BluetoothGattCallback() {
                @Override
                public void onConnectionStateChange(BluetoothGatt g, int status, int state) {
                    app.onConnectionStateChange(g, status, state);
                }

                @Override
                public void onServicesDiscovered(BluetoothGatt g, int status) {
                    app.onServicesDiscovered(g, status);
                }

                @Override
                public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                    byte[] f = crypt(Cipher.DECRYPT_MODE, c.getValue());
                    // Any frame other than the two matched below still gets an answer: 16 zero
                    // bytes, encrypted.
                    byte[] reply = new byte[16];
                    // A frame starting 6, 1 is answered with a frame carrying the four token bytes
                    // at positions 3 to 6.
                    if (f[0] == 6 && f[1] == 1) {
                        reply = new byte[]{6, 2, 4, token[0], token[1], token[2], token[3], 0, 0, 0, 0, 0, 0, 0, 0, 0};
                    } else if (f[0] == 5 && f[1] == 1) {
                        // Bytes 3 to 8 must equal password and bytes 9 to 12 must equal token. The
                        // first notification then carries 0 at byte 3 on a match and 1 otherwise,
                        // and the reply below is sent after it.
                        opened = Arrays.equals(Arrays.copyOfRange(f, 3, 9), password) && Arrays.equals(Arrays.copyOfRange(f, 9, 13), token);
                        app.onCharacteristicChanged(g, notify, crypt(Cipher.ENCRYPT_MODE, new byte[]{5, 2, 1, (byte) (opened ? 0 : 1), 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}));
                        reply = new byte[]{2, 2, 1, 0x50, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}; // and its battery level
                    }
                    app.onCharacteristicChanged(g, notify, crypt(Cipher.ENCRYPT_MODE, reply));
                }
            });
            // Posted to the main looper, so the connection is reported only after this interceptor
            // and the app's connect call have returned.
            new Handler(Looper.getMainLooper()).post(() -> lock.notifyConnection(gatt.getDevice().getAddress()));
        }
    }

    /** The screen the app started last. */
    Intent started(Class<?> type) {
        // Consumes the next started intent and fails with that intent in the message when none was
        // started or its class differs.
        Intent i = shadowOf(app).getNextStartedActivity();
        if (i == null || !i.getComponent().getClassName().equals(type.getName())) throw new AssertionError("started " + i);
        return i;
    }

    /** A preview frame (NV21, the camera's preview size) showing this text as a QR code. */
    static byte[] qrFrame(String text, Camera camera) throws Exception {
        Camera.Size size = camera.getParameters().getPreviewSize();
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        // NV21 holds a full luma plane of width × height followed by interleaved chroma at half
        // that size, so 1.5 bytes per pixel. A 640 × 480 preview gives 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // 128 leaves the chroma neutral; only the luma plane is written below, so the frame is a
        // grey picture.
        Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                // Centres the 300-pixel code: for 640 × 480 it starts at x 170 and y 90. A preview
                // smaller than 300 in either direction cuts the code off.
                int qx = x - (size.width - 300) / 2, qy = y - (size.height - 300) / 2;
                boolean dark = qx >= 0 && qy >= 0 && qx < 300 && qy < 300 && qr.get(qx, qy);
                frame[y * size.width + x] = (byte) (dark ? 16 : 235);
            }
        }
        return frame;
    }

    /** The scanner's camera shows this QR code. */
    static void show(ScanningActivity scanner, String text) throws Exception {
        Camera camera = ReflectionHelpers.getField(scanner, "camera");
        // Hands the frame to the callback the scanner registered, as if the camera had captured
        // it.
        shadowOf(camera).invokePreviewCallback(qrFrame(text, camera));
    }

    /** Types on the keyboard into the focused code box. */
    static void type(Activity a, String keys) {
        // Only digits and '<' map correctly: '<' becomes delete and each digit becomes KEYCODE_0
        // plus its value. Any other character yields a wrong key code.
        a.findViewById(R.id.bick_view).requestFocus();
        for (char c : keys.toCharArray()) {
            int code = c == '<' ? KeyEvent.KEYCODE_DEL : KeyEvent.KEYCODE_0 + (c - '0');
            a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
            a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        }
    }

    static String toast() {
        // Returns the text of the newest toast, whichever screen showed it.
        return ShadowToast.getTextOfLatestToast();
    }
}
