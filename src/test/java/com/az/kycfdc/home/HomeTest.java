/*
 * Walks through each job of the home map and the ride on MainActivity as it starts. HomeBase's
 * helpers open the app, touch the map, click views and read dialogs, while the test server's
 * tables set up users, bikes, fences and the app version and show what the app changed. Each test
 * either starts logged out, as HomeBase's setup leaves it, or logs the seeded user in with
 * user(...) before open(). started() takes one started intent at a time from Robolectric's queue,
 * so each check on it reads the next screen in the order the app launched them.
 */
package com.az.kycfdc.home;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.location.LocationManager;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.View;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.Marker;
import com.az.kycfdc.R;
import com.az.kycfdc.activity.BaseActivity;
import com.az.kycfdc.activity.MainActivity;
import com.az.kycfdc.jpush.MyReceiver;
import com.az.kycfdc.tool.AMapUtil;
import com.az.kycfdc.view.CourseDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;
import java.util.TreeSet;

import cn.jpush.android.api.JPushInterface;

/** One test per job of the home map and the ride, through MainActivity as the app starts. */
public class HomeTest extends HomeBase {

    @Test
    public void theMapCentresOnMeAndShowsTheFreeBikesAroundThePin() {
        open();
        TreeSet<String> qrs = new TreeSet<>();
        for (Marker m : bikes()) qrs.add(m.getSnippet());
        // The TreeSet sorts the snippets, so the string is the same whatever order the markers
        // were added in.
        assertEquals("[10000000001, 10000000002, 10000000003]", qrs.toString()); // 10000000004 is in use
        // The camera centres on the GPS fix, which lies within 100 m of the first seeded bike.
        assertTrue(AMapUtils.calculateLineDistance(map.getCameraPosition().target, bike("10000000001").getPosition()) < 100);
        // The location pin is told apart from bikes by having no snippet and not being clickable.
        assertTrue(map.markers.stream().anyMatch(m -> m.getSnippet() == null && !m.isClickable()));
    }

    @Test
    public void withGpsOffADialogOpensTheLocationSettings() {
        // GPS is turned off before the activity starts, so the dialog appears during setup.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        Robolectric.buildActivity(MainActivity.class).setup();
        dialogClick(R.id.text_cancel);
        assertEquals("android.settings.LOCATION_SOURCE_SETTINGS", started());
    }

    @Test
    public void parkingModeDrawsTheFencesAndBikeModeBringsBackTheBikes() throws Exception {
        open();
        click(R.id.text_ting);
        // In parking mode the fence polygon replaces the bike markers.
        waitFor("fences", () -> map.polygons.size() == 1 && bikes().isEmpty());
        click(R.id.text_selected);
        waitFor("bikes", () -> bikes().size() == 3);
        // With the server's fence list emptied, parking mode shows a toast instead of polygons.
        server.db.put("fences", new JSONArray());
        click(R.id.text_ting);
        waitFor("none", () -> "附近无停车点".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aTappedBikeShowsItsFeesAndTheWalkToItUntilTheMapIsTapped() {
        open();
        // The distance is measured from the camera target before selecting, and the shown walk
        // length must match it as formatted by getFriendlyLength.
        int metres = (int) AMapUtils.calculateLineDistance(map.getCameraPosition().target, bike("10000000001").getPosition());
        select("10000000001");
        assertEquals("1.0", text(R.id.text_om_price));
        assertEquals("每30分钟", text(R.id.text_om_price_min));
        assertEquals(AMapUtil.getFriendlyLength(metres), text(R.id.text_m));
        assertEquals(1, map.polylines.size());
        // A tap at pixel (3, 3), away from any bike, clears the route and details; the bikes then
        // load again.
        touch(new Point(3, 3), new Point(3, 3));
        assertEquals(0, map.polylines.size());
        assertEquals(View.GONE, v(R.id.linear_bick_detailed).getVisibility());
        waitFor("bikes", () -> bikes().size() == 3);
    }

    @Test
    public void theSelectedBikeRingsOrFlashes() throws Exception {
        user(true, true, 1000);
        open();
        select("10000000002");
        click(R.id.linear_voice);
        // The server writes the requested signal onto the bike's row, so the test reads it there.
        waitFor("sound", () -> "sound".equals(bikeRow("10000000002").optString("signal")));
        click(R.id.linear_lamp);
        waitFor("light", () -> "light".equals(bikeRow("10000000002").optString("signal")));
    }

    @Test
    public void theBannerAsksToLogInOrShowsTheAdvertisementThatOpensItsPage() throws Exception {
        open();
        later(1000);
        assertEquals("您尚未登录请先登录", text(R.id.text_prompt));
        click(R.id.linear_prompt);
        assertEquals("LoginActivity", started());
        // Going to login finishes the home screen.
        assertTrue(main.isFinishing());
        user(true, true, 1000);
        open();
        // The banner is reread on resume, so the logged-in user now sees the advertisement.
        controller.pause().resume();
        later(1000);
        assertEquals("新用户骑行首单免费", text(R.id.text_paoma));
        click(R.id.linear_paoma);
        assertEquals("WebActivity", started());
        assertEquals("https://www.bikeshare.example/ad/1.html", last.getStringExtra("activity_url"));
    }

    @Test
    public void aReadyUserScansToRide() throws Exception {
        user(true, true, 1000);
        open();
        click(R.id.img_scanning);
        assertEquals("ScanningActivity", started());
        // The scanner is told, through the "activity" extra, that it was opened from the main
        // screen.
        assertEquals("main", last.getStringExtra("activity"));
    }

    @Test
    public void theRidePanelFollowsTheRideWhileItRuns() throws Exception {
        JSONObject r = ride(user(true, true, 1000), "10000000001");
        assertEquals("1", text(R.id.text_use_time));
        assertEquals("1.0", text(R.id.text_use_price));
        assertEquals(View.GONE, v(R.id.img_scanning).getVisibility());
        // Moving the start back 31 minutes makes the ride about 32 minutes long; at 1.0 per 30
        // minutes that is two started periods, so 2.0.
        r.put("start_ms", r.getLong("start_ms") - 31 * 60000);
        // 15 s of scheduled time lets the panel fetch the ride status again.
        later(15000);
        waitFor("status", () -> text(R.id.text_use_time).equals("32") && text(R.id.text_use_price).equals("2.0"));
    }

    @Test
    public void aTemporaryStopLocksTheBikeAndContinuingUnlocksIt() throws Exception {
        JSONObject r = ride(user(true, true, 1000), "10000000001");
        click(R.id.text_temporary_lock);
        waitFor("stopped", () -> text(R.id.text_temporary_lock).equals("继续用车"));
        // The server marks a temporary stop as use status "5"; continuing sets it back to "1".
        assertEquals("5", r.getString("use_status"));
        pause(300);
        click(R.id.text_temporary_lock);
        waitFor("riding", () -> text(R.id.text_temporary_lock).equals("临时停车"));
        assertEquals("1", r.getString("use_status"));
    }

    @Test
    public void endingTheRideChargesItFreesTheBikeAndShowsTheBill() throws Exception {
        JSONObject u = user(true, true, 1000);
        JSONObject r = ride(u, "10000000001");
        click(R.id.text_lock);
        waitFor("confirm", () -> dialogText(R.id.text_context).equals("您确定要结束用车么？"));
        dialogClick(R.id.text_ok);
        // The bike stands outside a fixed parking point, so a second confirmation is needed before
        // the return goes through.
        assertTrue(dialogText(R.id.text_context).contains("不在固定停车点")); // loca "5"
        dialogClick(R.id.text_ok);
        waitFor("bill", () -> ShadowDialog.getLatestDialog().findViewById(R.id.return_bick_dialog_pay) != null);
        assertEquals("10000000001", dialogText(R.id.return_bick_dialog_num));
        assertEquals("1.0元", dialogText(R.id.return_bick_dialog_pay));
        assertEquals("1分钟", dialogText(R.id.return_bick_dialog_time));
        assertEquals("9.0元", dialogText(R.id.return_bick_dialog_amount));
        // 1000 minus the 100 fare leaves 900, shown as 9.0 yuan.
        assertEquals(900, u.getInt("amount"));
        // The bike's status goes back to "2", the status the free bikes on the map carry.
        assertEquals("2", bikeRow("10000000001").getString("status"));
        assertTrue(r.getBoolean("ended"));
        // Closing the bill hides the ride panel; the drawer's balance and the bikes then refresh.
        dialogClick(R.id.return_bick_dialog_return);
        assertEquals(View.GONE, v(R.id.linear_bick_information).getVisibility());
        waitFor("drawer's balance", () -> pref.getAmount("").equals("900"));
        waitFor("bikes", () -> bikes().size() == 3);
    }

    @Test
    public void theServiceSheetDialsTheServiceAndOpensTheReports() throws Exception {
        user(true, true, 1000);
        open();
        click(R.id.img_service);
        dialogClick(R.id.linear_wenti);
        // The first row dials the service number rather than opening a screen.
        assertEquals(Intent.ACTION_DIAL, started());
        assertEquals("tel:0451-88886666", last.getDataString());
        // Each remaining row must open the report screen at the same index.
        int[] rows = {R.id.linear_kaisuo, R.id.linear_baoxiu, R.id.linear_weiting};
        String[] screens = {"UnlockActivity", "RepairActivity", "IllegalParkingActivity"};
        for (int i = 0; i < rows.length; i++) {
            click(R.id.img_service);
            dialogClick(rows[i]);
            assertEquals(screens[i], started());
        }
    }

    @Test
    public void aNewVersionIsAnnouncedOrDownloadedAndHandedToTheInstaller() throws Exception {
        // The server announces version 4.4.0; the app shows an alert telling the user to update.
        JSONObject info = server.db.getJSONObject("app").put("version", "4.4.0");
        open();
        assertEquals("有新版本请及时更新！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Update type "2" makes the app download the apk to update.apk in the cache and open it
        // with the package installer type.
        info.put("update_type", "2");
        open();
        waitFor("installer", () -> started() != null);
        assertEquals(Intent.ACTION_VIEW, last.getAction());
        assertEquals("application/vnd.android.package-archive", last.getType());
        assertArrayEquals(server.files.get("/files/kycfdc.apk"), Files.readAllBytes(new File(app.getCacheDir(), "update.apk").toPath()));
    }

    @Test
    public void theTutorialShowsOnceForALoggedInUser() throws Exception {
        user(false, false, 0);
        // "0" allows the tutorial; two opens must still show it only once.
        pref.setFrist2("0");
        open();
        open();
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof CourseDialog).count());
    }

    @Test
    public void aPushTurnsTheGiftRedAndTheGiftOpensTheGiftList() throws Exception {
        user(true, true, 1000);
        open();
        // The push turns the gift icon red and starts PushActivity with the alert in its "tuisong"
        // extra.
        new MyReceiver().onReceive(app, new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED").putExtra(JPushInterface.EXTRA_ALERT, "红包到账"));
        assertEquals(R.drawable.image_gift_red, shadowOf(v(R.id.image_gift).getBackground()).getCreatedFromResId());
        assertEquals("PushActivity", started());
        assertEquals("红包到账", last.getStringExtra("tuisong"));
        click(R.id.image_gift);
        assertEquals("GiftListActivity", started());
        // Opening the gift list sets the icon back to its plain drawable.
        assertEquals(R.drawable.image_gift, shadowOf(v(R.id.image_gift).getBackground()).getCreatedFromResId());
    }

    @Test
    public void theActivityIconShowsAndOpensTheActivities() throws Exception {
        user(true, true, 1000);
        open();
        // The icon only becomes visible after a load completes, so the test waits for it.
        waitFor("icon", () -> v(R.id.image_activity).getVisibility() == View.VISIBLE);
        click(R.id.image_activity);
        assertEquals("BickActivityActivity", started());
    }

    @Test
    public void myPageOpensTheDrawer() throws Exception {
        user(true, true, 1000);
        open();
        click(R.id.tv_mydata_title);
        android.graphics.Canvas frame = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(320, 480, android.graphics.Bitmap.Config.ARGB_8888));
        // DrawerLayout only moves the drawer as frames are drawn, so each 16 ms step draws the
        // decor view once.
        for (int i = 0; i < 60; i++) { // the slide runs as frames are drawn
            later(16);
            main.getWindow().getDecorView().draw(frame);
        }
        assertTrue(((DrawerLayout) main.findViewById(R.id.drawer_layout)).isDrawerOpen(main.findViewById(R.id.navigation_drawer)));
    }

    @Test
    public void theSocketKeepsItsHeartbeatRegistersThePushIdAndReopensAfterTheBackground() throws Exception {
        JSONObject u = user(true, true, 1000);
        open();
        // The push registration id is sent to the server and stored as the user's pchannel_id.
        waitFor("push id", () -> JPushInterface.getRegistrationID(app).equals(u.optString("pchannel_id")));
        assertEquals("android4.3.101", u.getString("dev_id"));
        // The server counts pings in last_ping; 15 s later the second ping is due.
        waitFor("ping", () -> u.optInt("last_ping") == 1);
        later(15000);
        waitFor("next ping", () -> u.optInt("last_ping") == 2);
        // Pausing and stopping the only started activity sets wentToBackground.
        controller.pause().stop();
        assertTrue(BaseActivity.wentToBackground);
        server.sessions.get(u.getString("token")).ws.close();
        waitFor("closed", () -> !server.sessions.containsKey(u.optString("token")));
        pause(300);
        later(16000); // past the ping the last pong queued: it finds no socket and sends nothing
        assertFalse(server.sessions.containsKey(u.getString("token")));
        // Coming back from the background opens the socket again.
        controller.restart().resume();
        waitFor("reopened", () -> server.sessions.containsKey(u.optString("token")));
    }

    @Test
    public void backTwiceLeaves() {
        open();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press only shows a toast.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        SecurityManager before = System.getSecurityManager();
        // This security manager allows every permission but turns System.exit into an exception
        // carrying the status; the old manager is restored in finally.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            // A second back press exits with status 0 and finishes the activity.
            main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
            fail("no exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(before);
        }
        assertTrue(main.isFinishing());
    }
}
