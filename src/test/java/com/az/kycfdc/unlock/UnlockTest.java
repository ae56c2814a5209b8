/*
 * Tests each unlock job from the screen that starts it. The scanner reading a QR code and
 * releasing the camera, manual entry with its torch, a scan unlock from the home screen that ends
 * with the ride panel, a Bluetooth unlock answered by UnlockBase's Lock, and an unlock problem
 * report. Screens are chained by taking the intent each one started and opening it with open, and
 * results are checked on the server's tables.
 */
package com.az.kycfdc.unlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.view.View;
import android.widget.EditText;

import com.az.kycfdc.R;
import com.az.kycfdc.activity.GetRidingRecordActivity;
import com.az.kycfdc.activity.ManualActivity;
import com.az.kycfdc.activity.ScanningActivity;
import com.az.kycfdc.activity.UnlockActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;


/** One test per job of the unlock area, from the screen that starts it. */
public class UnlockTest extends UnlockBase {

    /**
     * Builds an explicit intent by class name with the "activity" extra, which decides where the
     * code goes. "main" starts GetRidingRecordActivity, "repair" and "illegal" fill the waiting
     * report page, and "unlock" starts nothing.
     */
    static Intent to(Class<?> type, String where) {
        return new Intent().setClassName("com.az.kycfdc", type.getName()).putExtra("activity", where);
    }

    @Test
    public void scannerReadsTheBikeCodeAndLetsTheCameraGo() throws Exception {
        ActivityController<ScanningActivity> c = Robolectric.buildActivity(ScanningActivity.class, to(ScanningActivity.class, "main")).setup();
        // The camera is fetched before the scan so it can still be checked after the page
        // finishes.
        Camera camera = ReflectionHelpers.getField(c.get(), "camera");
        show(c.get(), "10000000001");
        assertEquals("10000000001", started(GetRidingRecordActivity.class).getStringExtra("bike_qr"));
        assertTrue(c.get().isFinishing());
        c.pause();
        // Finishing alone does not release the camera; the assertion follows pause.
        assertTrue(shadowOf(camera).isReleased());
    }

    @Test
    public void manualEntryFromTheScannerLetsTheCameraGo() {
        ScanningActivity s = open(ScanningActivity.class, to(ScanningActivity.class, "main"));
        s.findViewById(R.id.button_manual).performClick();
        Intent manual = started(ManualActivity.class);
        // The scanner passes its own "activity" extra on, so the typed code goes where a scanned
        // one would.
        assertEquals("main", manual.getStringExtra("activity"));
        ActivityController<ManualActivity> c = Robolectric.buildActivity(ManualActivity.class, manual).setup();
        ManualActivity m = c.get();
        // The flash feature is declared before the click, so the page sets torch mode on the
        // camera it opens.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        m.findViewById(R.id.img_manual).performClick();
        Camera camera = ReflectionHelpers.getField(m, "mCamera");
        assertEquals("torch", camera.getParameters().getFlashMode());
        // A pause releases the camera and resume does not bring the torch back; the second click
        // opens a new camera, read again from mCamera.
        c.pause().resume();
        assertTrue(shadowOf(camera).isReleased());
        m.findViewById(R.id.img_manual).performClick();
        camera = ReflectionHelpers.getField(m, "mCamera");
        assertEquals("torch", camera.getParameters().getFlashMode());
        type(m, "10000000001");
        m.findViewById(R.id.button_ok).performClick();
        assertEquals("10000000001", started(GetRidingRecordActivity.class).getStringExtra("bike_qr"));
        assertTrue(m.isFinishing());
        // Pause alone is enough to release the camera here.
        c.pause(); // the scanner resumes before this page is destroyed
        assertTrue(shadowOf(camera).isReleased());
    }

    @Test
    public void scanUnlocksTheBikeAndTheRideShows() throws Exception {
        JSONObject u = user(1000);
        openMain();
        main.findViewById(R.id.img_scanning).performClick();
        show(open(ScanningActivity.class, started(ScanningActivity.class)), "10000000001");
        // Bike 10000000001 is opened straight from the socket path with no Bluetooth step. The
        // ride shows on the server, the page closes, the home screen shows the ride panel, and the
        // bike's status becomes "1".
        GetRidingRecordActivity g = open(GetRidingRecordActivity.class, started(GetRidingRecordActivity.class));
        waitFor("the ride", () -> server.openRide(u) != null);
        waitFor("the page closes", () -> {
            later(100);
            return g.isFinishing();
        });
        waitFor("the ride panel", () -> main.findViewById(R.id.linear_bick_information).getVisibility() == View.VISIBLE);
        assertEquals("1", server.find("bikes", "bike_qr", "10000000001").getString("status"));
    }

    @Test
    public void bluetoothLockOpensAndTheRideStarts() throws Exception {
        JSONObject u = user(1000);
        Lock lock = lockNearby(true);
        openMain();
        GetRidingRecordActivity g = unlocking("10000000003");
        later(35000); // the countdown ends: the Bluetooth step
        later(3000); // the keys are set, the scan is started
        // These 2500 ms are measured on the system clock rather than advanced with later.
        long end = System.currentTimeMillis() + 2500;
        waitFor("the scan", () -> System.currentTimeMillis() > end);
        later(3000); // connect
        waitFor("the ride", () -> server.openRide(u) != null);
        assertTrue(lock.opened);
        later(600);
        assertTrue(g.isFinishing());
        // After opening, the lock's second reply must reach the app and come out as a broadcast
        // with the battery action and data "50".
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i ->
                i.getAction().equals("com.sunshine.blelibrary.config.battery_action") && "50".equals(i.getStringExtra("data"))));
    }

    @Test
    public void unlockProblemIsReported() throws Exception {
        user(1000);
        UnlockActivity a = open(UnlockActivity.class, null);
        a.findViewById(R.id.linear_scan).performClick();
        show(open(ScanningActivity.class, started(ScanningActivity.class)), "10000000002");
        // The OK button is enabled once the scanned code has reached the page.
        assertTrue(a.findViewById(R.id.button_ok).isEnabled());
        ((EditText) a.findViewById(R.id.edit_text)).setText("扫码后锁没开");
        a.findViewById(R.id.button_ok).performClick();
        waitFor("the report", a::isFinishing);
        JSONObject r = server.table("reports").getJSONObject(server.table("reports").length() - 1);
        // The fault code, bike code and remark are joined into one string, so a single assertion
        // reports all three values when any of them differs.
        assertEquals("7 10000000002 扫码后锁没开", r.getString("fault_code") + " " + r.getString("bike_qr") + " " + r.getString("mark"));
        assertEquals("提交成功！", toast());
    }
}
