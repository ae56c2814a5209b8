/*
 * Checks, through MainActivity as it starts, that the navigation drawer shows the user's refreshed
 * name and balance and that each of its rows opens its own screen. It also checks that an opened
 * push notification starts PushActivity with its text in a new task, and that a WeChat refresh
 * broadcast registers the app. The tests share PlaceholderFragment's static socket fields, so
 * closeSocket resets them after each test. The drawer only slides open as frames are drawn, so the
 * first test draws the decor view in a loop.
 */
package com.az.kycfdc.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.TextView;

import com.az.kycfdc.AppTest;
import com.az.kycfdc.R;
import com.az.kycfdc.activity.CoilingActivity;
import com.az.kycfdc.activity.CouponActivity;
import com.az.kycfdc.activity.CreditHistoryActivity;
import com.az.kycfdc.activity.FeedbackActivity;
import com.az.kycfdc.activity.MainActivity;
import com.az.kycfdc.activity.MainActivity.PlaceholderFragment;
import com.az.kycfdc.activity.MyWalletActivity;
import com.az.kycfdc.activity.PersonalSettingActivity;
import com.az.kycfdc.activity.PushActivity;
import com.az.kycfdc.fragment.NavigationDrawerFragment;
import com.az.kycfdc.jpush.MyReceiver;
import com.az.kycfdc.tool.PreferenceClass;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The drawer's user page on the home screen, and a push message. */
public class UserPageTest extends AppTest {

    @After
    public void closeSocket() {
        // isSeq is cleared before the socket is closed so the close does not trigger a redial, and
        // the static field is nulled so the next test starts without a socket.
        PlaceholderFragment.isSeq = false;
        if (PlaceholderFragment.myWebSocket != null) PlaceholderFragment.myWebSocket.close();
        PlaceholderFragment.myWebSocket = null;
    }

    @Test
    public void theDrawerShowsTheRefreshedUserAndLeadsToTheUserScreens() throws Exception {
        // The returned row is the server's own user object, so later puts on it change what the
        // app fetches next.
        JSONObject u = loginAs("13800000001");
        PreferenceClass pref = PreferenceClass.getInstance(app);
        // "1" keeps the tutorial dialog away; HomeTest shows that "0" lets it open.
        pref.setFrist2("1");
        u.put("nick_name", "骑手").put("amount", 500);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The server holds a session under the user's token only once the app's socket has
        // connected.
        waitFor("map", () -> server.sessions.containsKey(pref.getToken("")));
        later(2600);
        main.getFragmentManager().findFragmentById(R.id.container).getView().findViewById(R.id.tv_mydata_title).performClick();
        Canvas frame = new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 60; i++) { // the drawer slides open as frames are drawn
            later(16);
            main.getWindow().getDecorView().draw(frame);
        }
        waitFor("profile", () -> pref.getAmount("").equals("500"));
        assertEquals("骑手", ((TextView) main.findViewById(R.id.drawer_name)).getText().toString());

        u.put("amount", 300); // a ride was charged
        ((NavigationDrawerFragment) main.getFragmentManager().findFragmentById(R.id.navigation_drawer)).stopCharging();
        waitFor("balance", () -> pref.getAmount("").equals("300"));

        int[] rows = {R.id.drawer_user, R.id.drawer_wallet, R.id.drawer_coupon, R.id.drawer_credit, R.id.drawer_coiling, R.id.drawer_feedback};
        Class<?>[] screens = {PersonalSettingActivity.class, MyWalletActivity.class, CouponActivity.class,
                CreditHistoryActivity.class, CoilingActivity.class, FeedbackActivity.class};
        // Rows and screens pair by index; row i must start screens[i].
        for (int i = 0; i < rows.length; i++) {
            main.findViewById(rows[i]).performClick();
            Intent next;
            while ((next = shadowOf(main).getNextStartedActivity()) != null && next.getComponent() == null) ;
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
        }
    }

    @Test
    public void anOpenedPushShowsItsMessageInANewTask() {
        // The receiver is called directly with the opened-notification action and alert text, so
        // no push service is needed.
        new MyReceiver().onReceive(app, new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED").putExtra("cn.jpush.android.ALERT", "红包到账"));
        Intent i = shadowOf(app).getNextStartedActivity();
        assertTrue((i.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        PushActivity a = Robolectric.buildActivity(PushActivity.class, i).setup().get();
        assertEquals("红包到账", ((TextView) a.findViewById(R.id.text_push)).getText().toString());
    }

    @Test
    public void weChatRefreshRegistersTheApp() {
        // The factory's registered set is cleared first so the assertion sees only this
        // broadcast's registration.
        com.tencent.mm.opensdk.openapi.WXAPIFactory.REGISTERED.clear();
        app.sendBroadcast(new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
        // Idling the main looper delivers the broadcast before the check.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(com.tencent.mm.opensdk.openapi.WXAPIFactory.REGISTERED.contains("YOUR_WECHAT_APP_ID"));
    }
}
