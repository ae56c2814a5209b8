/*
 * Tests the rules unlocking depends on. It covers where a scanned or typed code is delivered by
 * the "activity" extra, the code box's length check and delete key, the server's bike and rider
 * checks, the balance check, the Bluetooth switch-on and scan, and the timeouts of the countdown
 * and the Bluetooth step. Most tests log in with user, open the home screen and then read the
 * toast the unlock page leaves as it closes, through unlock, or the ride the server opened.
 */
package com.az.kycfdc.unlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.View;

import com.az.kycfdc.R;
import com.az.kycfdc.activity.GetRidingRecordActivity;
import com.az.kycfdc.activity.IllegalParkingActivity;
import com.az.kycfdc.activity.ManualActivity;
import com.az.kycfdc.activity.MainActivity.PlaceholderFragment;
import com.az.kycfdc.activity.MyWalletActivity;
import com.az.kycfdc.activity.RepairActivity;
import com.az.kycfdc.activity.ScanningActivity;
import com.az.kycfdc.bluetooth.BluetoothUtlis;
import com.az.kycfdc.bluetooth.mainBean;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Timer;

/** The rules the unlock jobs rest on: where a code goes, the code box, the bike checks, the balance, the timeout. */
public class UnlockRulesTest extends UnlockBase {

    /** Opens the unlock page for this bike and returns what it says as it closes. */
    String unlock(String qr, long countdown) {
        // Keeps the controller so the page can be torn down after it finishes. A countdown of 0
        // suits bikes the checks reject, where the page closes by itself after its toast.
        ActivityController<GetRidingRecordActivity> c = Robolectric.buildActivity(GetRidingRecordActivity.class,
                new Intent(app, GetRidingRecordActivity.class).putExtra("bike_qr", qr)).setup();
        GetRidingRecordActivity g = c.get();
        // The wait for the bike's info is skipped without the socket, so the countdown alone
        // closes the page, as in the timeout test at the end.
        if (countdown > 0 && PlaceholderFragment.myWebSocket != null) {
            waitFor("the bike's info", () -> ReflectionHelpers.getField(g, "lock_type") != null);
        }
        later(countdown);
        // Each poll lets 100 ms pass, so timers the page posts still run while waiting for it to
        // finish.
        waitFor("the page closes", () -> {
            later(100);
            return g.isFinishing();
        });
        c.pause().stop().destroy(); // as the system does once it finished: its countdown stops
        return toast();
    }

    @Test
    public void theCodeGoesWhereTheActivityExtraSays() throws Exception {
        loginAs("13800000001");
        IllegalParkingActivity illegal = open(IllegalParkingActivity.class, null);
        ManualActivity m = open(ManualActivity.class, UnlockTest.to(ManualActivity.class, "illegal"));
        type(m, "10000000002");
        m.findViewById(R.id.button_ok).performClick();
        assertTrue(m.isFinishing());
        // The typed code reached the illegal parking page through its static reference, and the
        // entry page finished.
        assertEquals(View.VISIBLE, illegal.findViewById(R.id.text_scan).getVisibility());

        RepairActivity repair = open(RepairActivity.class, null);
        ScanningActivity s = open(ScanningActivity.class, UnlockTest.to(ScanningActivity.class, "repair"));
        show(s, "10000000002");
        assertTrue(s.isFinishing());
        assertEquals(View.VISIBLE, repair.findViewById(R.id.text_scan).getVisibility());

        // no report page waits for the code: the entry page stays
        m = open(ManualActivity.class, UnlockTest.to(ManualActivity.class, "unlock"));
        type(m, "10000000002");
        m.findViewById(R.id.button_ok).performClick();
        // With "unlock" the entry page neither finishes nor starts another screen.
        assertFalse(m.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void onlyAFullCodeUnlocksAndDeleteTakesItBack() {
        ManualActivity m = open(ManualActivity.class, UnlockTest.to(ManualActivity.class, "main"));
        // Ten digits are one short, so the page refuses with the fill-in toast.
        type(m, "1000000000");
        m.findViewById(R.id.button_ok).performClick();
        assertEquals("请将信息填写完整后再试", toast());
        // Typing 3 and deleting it leaves the same ten digits, so again nothing is started.
        type(m, "3<");
        m.findViewById(R.id.button_ok).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
        type(m, "4");
        m.findViewById(R.id.button_ok).performClick();
        // The eleventh digit completes "10000000004", which is passed on as bike_qr.
        assertEquals("10000000004", started(GetRidingRecordActivity.class).getStringExtra("bike_qr"));
    }

    @Test
    public void bikeChecksStopTheUnlock() throws Exception {
        JSONObject u = user(1000);
        openMain();
        // Taking bike 10000000002 offline makes it fail the operating check. Bike 10000000004
        // fails as already in a ride, 999999 matches no bike, and the last case fails because the
        // user already has a ride on another bike.
        server.find("bikes", "bike_qr", "10000000002").put("online", "0");
        assertEquals("当前车辆处于非运营状态！", unlock("10000000002", 0));
        assertEquals("当前车辆处于骑行状态！", unlock("10000000004", 0));
        assertEquals("车辆不存在", unlock("999999", 0));
        // The ride is started while holding the server's monitor.
        synchronized (server) {
            server.startRide(u, server.find("bikes", "bike_qr", "10000000001"));
        }
        assertEquals("您当前处于骑行状态，请结费后再试！", unlock("10000000003", 0));
    }

    @Test
    public void aLowBalanceOpensNoLock() throws Exception {
        JSONObject u = user(0);
        openMain();
        // Bike 10000000001 is refused at the check with one toast. The Bluetooth bike 10000000003
        // passes it and fails only after the countdown, with a different toast and the wallet
        // screen opened; neither leaves an open ride.
        assertEquals("余额不足，请充值", unlock("10000000001", 0));
        unlock("10000000003", 35000);
        assertTrue(ShadowToast.showedToast("余额不足，请充值余额！"));
        started(MyWalletActivity.class);
        assertNull(server.openRide(u));
    }

    @Test
    public void bluetoothOffIsSwitchedOnThenTheScanFindsTheLock() throws Exception {
        JSONObject u = user(1000);
        Lock lock = lockNearby(false);
        openMain();
        GetRidingRecordActivity g = unlocking("10000000003");
        later(35000);
        // The adapter is off, so once the countdown ends the page asks the system to switch
        // Bluetooth on. The test turns the adapter on before answering RESULT_OK, which the page
        // confirms with its toast.
        Intent ask = shadowOf(g).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.getAction());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(g).receiveResult(ask, Activity.RESULT_OK, null);
        assertEquals("蓝牙已经开启", toast());
        later(3000);
        waitFor("the ride", () -> server.openRide(u) != null);
        assertTrue(lock.opened);
    }

    @Test
    public void aStoredConnectionFlagDoesNotStopTheFirstScan() throws Exception {
        lockNearby(true);
        ReflectionHelpers.setStaticField(BluetoothUtlis.class, "bu", null); // as after a restart
        mainBean.getInstance(app).setString("duank", "1");
        BluetoothUtlis.isfrist = false; // found, not connected
        BluetoothUtlis u = BluetoothUtlis.getInstance(app);
        u.openlock(server.find("bikes", "bike_qr", "10000000003").getString("mac"), b -> { });
        // Passes once the first slot of the object's mTimer array is cleared, which the stored
        // flags set above must not stop.
        waitFor("the scan finds the lock", () -> ((Timer[]) ReflectionHelpers.getField(u, "mTimer"))[0] == null);
    }

    @Test
    public void theBluetoothStepWaitsItsHundredSeconds() throws Exception {
        user(1000);
        // No lockNearby call, so the scan finds nothing and only the timeout can close the page.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true); // but no lock answers
        openMain();
        GetRidingRecordActivity g = unlocking("10000000003");
        later(35000);
        // After the 35000 ms countdown the page is still open 60000 ms later, and closed 45000 ms
        // after that. This places the Bluetooth timeout between 60 and 105 seconds after the
        // countdown.
        later(60000);
        assertFalse(g.isFinishing());
        later(45000);
        assertTrue(g.isFinishing());
        assertEquals("链接超时！", toast());
    }

    @Test
    public void withoutTheSocketTheCountdownEnds() throws Exception {
        user(1000);
        // openMain is never called, so there is no socket. The 35000 ms countdown runs out with
        // the timeout toast, and the server holds no open ride.
        assertEquals("链接超时！", unlock("10000000001", 35000));
        assertNull(server.openRide(server.find("users", "phone", "13800000001")));
    }
}
