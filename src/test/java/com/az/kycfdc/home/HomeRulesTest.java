/*
 * Pins down the rules the home map rests on, with each test driving MainActivity through HomeBase
 * against the test server. Where a riding bike stands decides whether it may stop or be returned
 * and what a return costs. The banner and scan button ask in turn for deposit, real name, balance
 * and login. The socket redials a second after a drop unless the server rejects it. Only pans of
 * more than 500 m reload the bikes, and replies with states 18 and 99 act on the main thread.
 */
package com.az.kycfdc.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Point;

import com.az.kycfdc.R;
import com.az.kycfdc.activity.MainActivity.PlaceholderFragment;
import com.az.kycfdc.cloud.AMApCloudImageCache;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The rules the home jobs rest on: loca codes, the scan gate, the socket's redial and its replies, the 500 m reload. */
public class HomeRulesTest extends HomeBase {

    @Test
    public void whereTheBikeStandsDecidesTemporaryStopsAndReturns() throws Exception {
        JSONObject u = user(true, true, 1000);
        ride(u, "10000000001");
        // moveBike turns metres into latitude at 111195 m per degree, so 40000 m puts the bike
        // about 0.36 degrees north.
        moveBike("10000000001", 40000); // 37 km outside the area: "10"
        click(R.id.text_temporary_lock);
        waitFor("refused", () -> dialogText(R.id.return_bick_dialog_context).equals("服务区域30公里外不可临时停车。"));
        dialogClick(R.id.return_bick_dialog_ok);
        click(R.id.text_lock);
        // Ending the ride first asks for confirmation; the refusal only comes after OK.
        waitFor("confirm", () -> !dialogText(R.id.text_context).isEmpty());
        dialogClick(R.id.text_ok);
        assertEquals("服务区域30公里外不可结束骑行。", dialogText(R.id.return_bick_dialog_context));
        dialogClick(R.id.return_bick_dialog_ok);

        // 5500 m is about 0.049 degrees: close enough to stop, but outside the area, so a return
        // costs extra.
        moveBike("10000000001", 5500); // 2.5 km outside: "7"
        click(R.id.text_temporary_lock);
        waitFor("warned", () -> dialogText(R.id.return_bick_dialog_context).contains("临时停车为您保留1小时"));
        dialogClick(R.id.return_bick_dialog_ok);
        waitFor("stopped", () -> text(R.id.text_temporary_lock).equals("继续用车"));
        click(R.id.text_lock);
        waitFor("confirm", () -> dialogText(R.id.text_context).equals("您确定要结束用车么？"));
        dialogClick(R.id.text_ok);
        // Outside the area the OK button forces the return.
        assertEquals("强制还车", dialogText(R.id.return_bick_dialog_ok));
        dialogClick(R.id.return_bick_dialog_ok);
        waitFor("bill", () -> !dialogText(R.id.return_bick_dialog_pay).isEmpty());
        // The user starts at 1000 and the bill is 1400 (100 for the ride plus 1300 carry), so the
        // balance drops to -400, shown as -4.0 yuan.
        assertEquals("14.0元", dialogText(R.id.return_bick_dialog_pay)); // 1 yuan ride, 10 + 3 yuan carry
        assertEquals("-4.0元", dialogText(R.id.return_bick_dialog_amount));
        assertEquals(-400, u.getInt("amount"));
    }

    @Test
    public void theBannerAndTheScanGateAskForDepositThenRealNameThenBalanceThenLogin() throws Exception {
        user(false, false, 1000);
        open();
        later(1000);
        assertEquals("您尚未缴纳押金，暂时无法骑车", text(R.id.text_prompt));
        click(R.id.linear_prompt);
        assertEquals("PayDepositActivity", started());
        click(R.id.img_scanning);
        assertEquals("PayDepositActivity", started());
        pref.setAuthStatus("0");
        // The banner is reread on resume, so a pause and resume makes the new auth status show.
        controller.pause().resume();
        later(1000);
        assertEquals("您还没有实名认证，完成认证后即可骑车", text(R.id.text_prompt));
        click(R.id.linear_prompt);
        assertEquals("RealNameActivity", started());
        click(R.id.img_scanning);
        assertEquals("RealNameActivity", started());
        pref.setRealNameStatus("0");
        // With deposit and real name done, a zero balance sends the user to the wallet with a
        // toast.
        pref.setAmount("0");
        click(R.id.img_scanning);
        assertEquals("MyWalletActivity", started());
        assertEquals("余额不足，请充值余额！", ShadowToast.getTextOfLatestToast());
        // Without a token, scanning leads to login and finishes the home screen.
        pref.setToken("");
        controller.pause().resume();
        click(R.id.img_scanning);
        assertEquals("LoginActivity", started());
        assertTrue(main.isFinishing());
    }

    @Test
    public void aDroppedSocketRedialsAfterASecondAndARejectedOneStaysClosed() throws Exception {
        JSONObject u = user(true, true, 1000);
        open();
        String token = u.getString("token");
        // The first drop must be redialled; on the second pass the server's token has changed, so
        // the redial is rejected.
        for (int i = 0; i < 2; i++) {
            if (i == 1) u.put("token", "changed");
            server.sessions.get(token).ws.close();
            waitFor("dropped", () -> PlaceholderFragment.myWebSocket == null);
            pause(300);
            // 300 ms of real time plus 900 ms of scheduled time stays under a second, so no
            // session exists yet.
            later(900);
            assertFalse(server.sessions.containsKey(token));
            // The extra 200 ms passes the one-second mark, when the redial is due.
            later(200);
            if (i == 0) waitFor("redialled", () -> server.sessions.containsKey(token));
        }
        // A rejected redial clears isSeq, and 5 s later there is still no socket.
        waitFor("rejected", () -> !PlaceholderFragment.isSeq);
        pause(300);
        later(5000);
        assertNull(PlaceholderFragment.myWebSocket);
    }

    @Test
    public void onlyAPanOfMoreThan500mReloadsTheBikes() throws Exception {
        open();
        JSONObject point = server.db.getJSONObject("point");
        server.table("bikes").put(new JSONObject().put("bike_qr", "100009").put("status", "2")
                .put("lat", point.getDouble("lat") + 0.01).put("lng", point.getDouble("lng")));
        // A 180 px drag is about 300 m, below the 500 m limit, so the three loaded bikes stay.
        touch(new Point(100, 100), new Point(100, 280)); // about 300 m
        pause(300);
        assertEquals(3, bikes().size());
        // The two drags add up to about 600 m from the last load, which passes the limit and
        // brings in the fourth bike.
        touch(new Point(100, 100), new Point(100, 280)); // about 600 m from the last load
        waitFor("reloaded", () -> bikes().size() == 4);
    }

    @Test
    public void anUnlockRefusedWithState18OpensTheWallet() throws Exception {
        JSONObject u = user(true, true, 0);
        open();
        // The server pushes state 18 on the unlock path; the app turns it into the wallet screen
        // and a toast of the message.
        server.sessions.get(u.getString("token")).send("/socket/bike/use", "18", "余额不足", null);
        waitFor("wallet", () -> "MyWalletActivity".equals(started()));
        assertEquals("余额不足", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSocketReply99RefreshesTheBannerOnTheMainThread() throws Exception {
        JSONObject u = user(true, true, 1000);
        open();
        pref.setAuthStatus("-1");
        // State 99 on the connection path makes the banner reread pref, where the auth status is
        // now "-1".
        server.sessions.get(u.getString("token")).send("/socket/conn", "99", "", null);
        pause(300);
        later(1000);
        assertEquals("您尚未缴纳押金，暂时无法骑车", text(R.id.text_prompt));
    }

    @Test
    public void withTheSocketClosedFindingAndStoppingDoNotCrash() throws Exception {
        JSONObject u = user(true, true, 1000);
        ride(u, "10000000001");
        // isSeq is cleared first so the dropped socket stays closed for the clicks below.
        PlaceholderFragment.isSeq = false;
        server.sessions.get(u.getString("token")).ws.close();
        waitFor("closed", () -> PlaceholderFragment.myWebSocket == null);
        click(R.id.linear_voice);
        click(R.id.linear_lamp);
        click(R.id.text_temporary_lock);
        waitFor("refused", () -> "车辆信息有误！请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void reloadedBikesReachTheMapOnTheMainThread() throws Exception {
        open();
        touch(new Point(100, 100), new Point(100, 460)); // about 600 m: the markers go, the bikes reload
        assertTrue(bikes().isEmpty());
        // The test thread sleeps while the reply arrives, so markers may only appear once the main
        // thread runs again.
        Thread.sleep(1000); // the reply lands while the main thread is busy
        assertTrue(bikes().isEmpty());
        waitFor("reloaded", () -> !bikes().isEmpty());
    }

    @Test
    public void theImageCacheKeepsFiveMegabytesOfBitmaps() {
        AMApCloudImageCache cache = new AMApCloudImageCache();
        // Each 1024×1024 ARGB_8888 bitmap takes 4 MiB, so a five-megabyte cache keeps only the
        // last one: u0 is evicted and u2 stays.
        for (int i = 0; i < 3; i++) cache.putBitmap("u" + i, Bitmap.createBitmap(1024, 1024, Bitmap.Config.ARGB_8888));
        assertNull(cache.getBitmap("u0"));
        assertNotNull(cache.getBitmap("u2"));
    }
}
