package com.az.kycfdc.home;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.az.kycfdc.AppTest;
import com.az.kycfdc.R;
import com.az.kycfdc.activity.BaseActivity;
import com.az.kycfdc.activity.MainActivity;
import com.az.kycfdc.activity.MainActivity.PlaceholderFragment;
import com.az.kycfdc.tool.PreferenceClass;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Opens the home map as the app starts and drives it: taps and drags on the map, clicks, the socket. */
abstract class HomeBase extends AppTest {
    ActivityController<MainActivity> controller;
    MainActivity main;
    PlaceholderFragment frag;
    AMap map;
    PreferenceClass pref;
    Intent last;

    @Before
    public void loggedOut() {
        pref = PreferenceClass.getInstance(app);
        pref.setToken("");
        pref.setFrist2("1");
        pref.setFENCE_num("");
        PlaceholderFragment.isOnMarker = true;
        PlaceholderFragment.isSeq = true;
        BaseActivity.wentToBackground = false;
    }

    /** No activity of earlier tests counts as started (BaseActivity counts them to see the app leave). */
    @Before
    public void noStartedActivities() throws Exception {
        java.lang.reflect.Field started = BaseActivity.class.getDeclaredField("started");
        started.setAccessible(true);
        started.setInt(null, 0);
    }

    @After
    public void closeSocket() {
        PlaceholderFragment.isSeq = false;
        if (PlaceholderFragment.myWebSocket != null) PlaceholderFragment.myWebSocket.close();
        PlaceholderFragment.myWebSocket = null;
    }

    /** The seeded user, logged in, with deposit, real name and balance as given. */
    JSONObject user(boolean deposit, boolean realName, int amount) throws Exception {
        JSONObject u = server.find("users", "phone", "13800000001");
        u.put("deposit", deposit ? 29900 : 0).put("real_name_status", realName ? "0" : "-1").put("amount", amount);
        return loginAs("13800000001");
    }

    /** Starts the app: the drawer selects section 0, the map finds the GPS fix and loads the bikes, zoom 16. */
    void open() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        frag = (PlaceholderFragment) main.getFragmentManager().findFragmentById(R.id.container);
        map = ((MapView) v(R.id.map)).getMap();
        waitFor("bikes", () -> bikes().size() == 3);
        later(2600);
        waitFor("fences", () -> !map.polygons.isEmpty());
        if (!pref.getToken("").isEmpty()) waitFor("socket", () -> server.sessions.containsKey(pref.getToken("")));
    }

    @SuppressWarnings("unchecked")
    <T extends View> T v(int id) {
        return (T) frag.getView().findViewById(id);
    }

    String text(int id) {
        return ((TextView) v(id)).getText().toString();
    }

    void click(int id) {
        v(id).performClick();
        later(10);
    }

    List<Marker> bikes() {
        List<Marker> out = new ArrayList<>();
        for (Marker m : map.markers) if (m.getSnippet() != null) out.add(m);
        return out;
    }

    Marker bike(String qr) {
        for (Marker m : bikes()) if (m.getSnippet().equals(qr)) return m;
        return null;
    }

    /** A finger on the map from one pixel to another (a tap when they are the same). */
    void touch(Point a, Point b) {
        View mv = v(R.id.map);
        long t = SystemClock.uptimeMillis();
        mv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, a.x, a.y, 0));
        if (!a.equals(b)) mv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, b.x, b.y, 0));
        mv.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, b.x, b.y, 0));
        later(10);
    }

    void tap(LatLng p) {
        Point s = map.getProjection().toScreenLocation(p);
        touch(s, s);
    }

    /** Selects a bike: its details and the walking route to it. */
    void select(String qr) {
        tap(bike(qr).getPosition());
        waitFor("details", () -> text(R.id.text_bickloca).endsWith(qr) && !text(R.id.text_m).isEmpty());
    }

    /** The screen (or action) the app started last, kept in last. */
    String started() {
        Intent i = last = shadowOf(app).getNextStartedActivity();
        return i == null ? null : i.getComponent() != null ? i.getComponent().getClassName().replaceAll(".*\\.", "") : i.getAction();
    }

    JSONObject bikeRow(String qr) {
        return server.find("bikes", "bike_qr", qr);
    }

    /** Opens the app, then a ride of the user on this bike starts on the server (as an unlock does): the panel shows. */
    JSONObject ride(JSONObject u, String qr) {
        open();
        JSONObject r;
        synchronized (server) {
            r = server.startRide(u, bikeRow(qr));
        }
        waitFor("ride panel", () -> v(R.id.linear_bick_information).getVisibility() == View.VISIBLE
                && text(R.id.text_bick_qr).equals(qr));
        return r;
    }

    /** A text of the dialog shown last ("" when it has none such). */
    static String dialogText(int id) {
        TextView t = (TextView) ShadowDialog.getLatestDialog().findViewById(id);
        return t == null ? "" : t.getText().toString();
    }

    static void dialogClick(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    /** Lets replies land for a while of real time. */
    void pause(long ms) {
        long end = System.currentTimeMillis() + ms;
        waitFor("pause", () -> System.currentTimeMillis() > end);
    }

    /** Moves the bike this many metres north of the seeded point. */
    void moveBike(String qr, double metres) throws Exception {
        bikeRow(qr).put("lat", server.db.getJSONObject("point").getDouble("lat") + metres / 111195.0);
    }
}
