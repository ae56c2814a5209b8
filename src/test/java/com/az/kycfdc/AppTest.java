package com.az.kycfdc;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.az.kycfdc.tool.PreferenceClass;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import server.BikeServer;

/** Tests run the app on Robolectric against the server stand-in, which starts once and is reseeded before each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected BikeServer server;
    protected Application app;

    @Before
    public void startServer() {
        server = BikeServer.shared();
        server.reset();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.CALL_PHONE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        giveLocation(server.db.optJSONObject("point").optDouble("lat"), server.db.optJSONObject("point").optDouble("lng"));
    }

    /** A GPS fix at this point. */
    protected void giveLocation(double lat, double lng) {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setAccuracy(5);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(lm).simulateLocation(l);
    }

    /** The seeded user with this phone, logged in: a token on the server and in the app's preferences. */
    protected JSONObject loginAs(String phone) throws Exception {
        JSONObject u = server.find("users", "phone", phone);
        u.put("token", "token-" + phone);
        PreferenceClass p = PreferenceClass.getInstance(app);
        p.setToken(u.getString("token"));
        p.setUserPn(phone);
        p.setNickName(u.optString("nick_name"));
        p.setAuthStatus(u.optInt("deposit") > 0 ? "0" : "-1");
        p.setRealNameStatus(u.optString("real_name_status"));
        p.setAmount(String.valueOf(u.optInt("amount")));
        return u;
    }

    /** Runs the main looper until the condition holds, for at most ten seconds of real time. */
    protected void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Moves the main looper's clock on, running what falls due. */
    protected void later(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }
}
