/*
 * Tests of reserving a bike, listing reservations and ringing or cancelling them, all against rows
 * of the server's old_reservations table. In these tests state "0" is a reservation still open and
 * "3" one that has ended or been cancelled. Only an open row may be rung or cancelled, and an open
 * row blocks a second reservation. The push list is checked to send its cancel once, by counting
 * requests through a wrapper around the server's route.
 */
package com.az.kycfdc.older;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static server.BikeServer.obj;

import android.view.View;
import android.widget.ListView;

import com.az.kycfdc.R;
import com.az.kycfdc.activity.CancelOrderBikesActivity;
import com.az.kycfdc.activity.OrderBikeActivity;
import com.az.kycfdc.activity.OrderBikeActivityPush;
import com.az.kycfdc.activity.OrderBikesActivity;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import server.BikeServer;

public class OlderReservationsTest extends OlderTest {

    /**
     * Adds a reservation of bike qr for PHONE, timed now with an empty gpsaddress, and returns the
     * row; later asserts read its state after the server's cancel has changed it.
     */
    private JSONObject reserve(String seq, String qr, String state) {
        JSONObject r = obj("seqno", seq, "phone", PHONE, "bike_qr", qr, "equipmentname", "永久A型", "bespeaktime", "2026-12-17 20:00:00",
                "bespeak_ms", System.currentTimeMillis(), "gpsaddress", "", "state", state);
        server.table("old_reservations").put(r);
        return r;
    }

    @Test
    public void reserveABikeThenSeeTheReservations() throws Exception {
        loginAs(PHONE);
        // Extras give the model, bike number, address and coordinates the reservation screen shows
        // and sends.
        OrderBikesActivity a = start(OrderBikesActivity.class, "mTitle", "永久A型", "mSBH", "10000000001", "mAdress", "中央大街",
                "mBLat", "45.7565", "mBLon", "126.6425");
        assertEquals("10000000001", text(a, R.id.tv_ob_bike_sbh));
        a.findViewById(R.id.tv_commint_order).performClick();
        // A successful reservation finishes the screen and opens the reservation list.
        waitFor("reserved", a::isFinishing);
        assertEquals("预约成功", ShadowToast.getTextOfLatestToast());
        assertEquals(".activity.OrderBikeActivity", next(a));
        JSONObject r = server.find("old_reservations", "phone", PHONE);
        assertEquals("10000000001", r.getString("bike_qr"));
        // The stored row names the chosen bike and starts in state 0, open.
        assertEquals("0", r.getString("state"));
    }

    /** Only a row still reserved gets the cancel and find buttons; cancelling goes home and starts the countdown. */
    @Test
    public void reservationListCancelsAndRingsFromItsRows() throws Exception {
        loginAs(PHONE);
        // B1 has ended (3) and B2 is open (0); the list shows B2 first.
        reserve("B1", "10000000001", "3");
        JSONObject open = reserve("B2", "10000000002", "0");
        OrderBikeActivity a = start(OrderBikeActivity.class);
        ListView lv = a.findViewById(R.id.lv_order_bike_state);
        waitFor("rows", () -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2);
        View reserved = lv.getAdapter().getView(0, null, lv), cancelled = lv.getAdapter().getView(1, null, lv);
        assertEquals("预约中", cell(lv, 0, R.id.tv_ob_state_state));
        // An empty gpsaddress is shown as the not-obtained text.
        assertEquals("未获取到", cell(lv, 0, R.id.tv_ob_state_address));
        assertEquals("取消预约", cell(lv, 1, R.id.tv_ob_state_state));
        // The ended row has no cancel button.
        assertEquals(View.GONE, cancelled.findViewById(R.id.tv_cancel_use_item).getVisibility());
        reserved.findViewById(R.id.tv_find_bike_item).performClick();
        // Find rings the bike; the server counts rings on the bikes record.
        waitFor("ring", () -> server.find("bikes", "bike_qr", "10000000002").optInt("rings") == 1);
        reserved.findViewById(R.id.tv_cancel_use_item).performClick();
        waitFor("cancelled", () -> "取消预约成功".equals(ShadowToast.getTextOfLatestToast()));
        // The cancel set the open row to 3 on the server.
        assertEquals("3", open.getString("state"));
        assertEquals(".activity.MainActivity", next(a));
        assertTrue(app.getSharedPreferences(app.getPackageName() + "_preferences", 0).getBoolean("myCountDownTag", false));
    }

    @Test
    public void cancelAReservationAndRingItsBike() throws Exception {
        loginAs(PHONE);
        JSONObject r = reserve("B4", "10000000002", "0");
        // The extras carry B4's bike number, user, sequence number and the fields the screen
        // displays.
        CancelOrderBikesActivity a = start(CancelOrderBikesActivity.class, "DeviceNo", "10000000002", "UserId", PHONE, "SeqNo", "B4",
                "BPZ", "永久A型", "bAdress", "中央大街", "bTime", "2026-12-17 20:00:00");
        assertEquals("B4", text(a, R.id.tv_ob_bike_ordernum_cancel));
        a.findViewById(R.id.tv_ring_order_commint).performClick();
        waitFor("ring", () -> server.find("bikes", "bike_qr", "10000000002").optInt("rings") == 1);
        a.findViewById(R.id.tv_cancel_order_commint).performClick();
        // A successful cancel finishes the screen and sets B4 to 3.
        waitFor("cancelled", a::isFinishing);
        assertEquals("3", r.getString("state"));
        assertEquals(".activity.OrderBikeActivity", next(a));
    }

    /** A second reservation, a ring or cancel of an ended one, and a ride on the reserved bike. */
    @Test
    public void reservationStatesDecideWhatIsAllowed() throws Exception {
        JSONObject u = loginAs(PHONE);
        reserve("B5", "10000000001", "3");
        // With B6 open, a reservation of another bike is refused.
        reserve("B6", "10000000002", "0");
        OrderBikesActivity o = start(OrderBikesActivity.class, "mTitle", "永久A型", "mSBH", "10000000003", "mAdress", "",
                "mBLat", "45.7570", "mBLon", "126.6402");
        o.findViewById(R.id.tv_commint_order).performClick();
        waitFor("refused", () -> "您已有预约中的车辆".equals(ShadowToast.getTextOfLatestToast()));
        // This screen gets only the ended B5, with no display extras.
        CancelOrderBikesActivity a = start(CancelOrderBikesActivity.class, "DeviceNo", "10000000001", "UserId", PHONE, "SeqNo", "B5");
        a.findViewById(R.id.tv_ring_order_commint).performClick();
        waitFor("no ring", () -> "您没有预约该车辆".equals(ShadowToast.getTextOfLatestToast()));
        a.findViewById(R.id.tv_cancel_order_commint).performClick();
        waitFor("not cancelled", () -> "该预约已结束，不能修改".equals(ShadowToast.getTextOfLatestToast()));
        // Riding B6's bike turns that open reservation into the used state shown in row 0.
        server.startRide(u, server.find("bikes", "bike_qr", "10000000002"));
        OrderBikeActivity list = start(OrderBikeActivity.class);
        ListView lv = list.findViewById(R.id.lv_order_bike_state);
        waitFor("rows", () -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2);
        assertEquals("预约成功已使用", cell(lv, 0, R.id.tv_ob_state_state));
    }

    /** Only the open reservation is cancelled, once: neither the ended row nor the reload sends another cancel. */
    @Test
    @SuppressWarnings("unchecked")
    public void pushedReservationsAreCancelledAndGoHome() throws Exception {
        loginAs(PHONE);
        reserve("B1", "10000000001", "3");
        JSONObject open = reserve("B3", "10000000003", "0");
        // The private posts map holds the server's route for each path; the original cancel route
        // is kept so the wrapper can delegate to it and the finally block can restore it.
        Field f = BikeServer.class.getDeclaredField("posts");
        f.setAccessible(true);
        BikeServer.Route cancel = ((Map<String, BikeServer.Route>) f.get(server)).get("/old/bespeak/state");
        AtomicInteger cancels = new AtomicInteger();
        // The wrapper counts each cancel request and passes it on unchanged.
        server.post("/old/bespeak/state", r -> {
            cancels.incrementAndGet();
            return cancel.handle(r);
        });
        try {
            OrderBikeActivityPush a = start(OrderBikeActivityPush.class);
            ListView lv = a.findViewById(R.id.lv_order_bike_state);
            // The screen cancels the open B3 by itself, with no tap.
            waitFor("cancelled", () -> "3".equals(open.optString("state")));
            // Each poll advances 100 ms so the delayed reload can run; after it, both rows read as
            // cancelled.
            waitFor("reloaded", () -> {
                later(100); // the reload is posted a second after the cancel's answer lands
                return lv.getAdapter().getCount() == 2 && "取消预约".equals(cell(lv, 0, R.id.tv_ob_state_state));
            });
            // Real and scheduler time both pass so that a second cancel, from the reload or from
            // the ended row, would be counted before the check.
            Thread.sleep(500);
            later(2000);
            assertEquals(1, cancels.get());
            a.findViewById(R.id.image_back_bike_state).performClick();
            assertEquals(".activity.MainActivity", next(a));
        } finally {
            // Restoring the original route keeps the counter out of later tests.
            server.post("/old/bespeak/state", cancel);
        }
    }
}
