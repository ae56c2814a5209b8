/*
 * Tests of the input rules of the repair, feedback and illegal-parking screens, the message-centre
 * list and the photo flow the screens share. repairCode submits one repair and returns the
 * fault_code of a reports row it added, so null means nothing was stored. The message-centre tests
 * page through the footer, delete with a row's button and refresh with raw touch events.
 * rowsBeforeTheMainThreadRuns holds the server's lock to check that rows change only when the main
 * thread runs. The photo test delivers each activity result by hand, through camera and preview,
 * for four screens.
 */
package com.az.kycfdc.reports;

import static com.az.kycfdc.reports.ReportsTest.open;
import static com.az.kycfdc.reports.ReportsTest.rows;
import static com.az.kycfdc.reports.ReportsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.az.kycfdc.AppTest;
import com.az.kycfdc.R;
import com.az.kycfdc.activity.BickActivityActivity;
import com.az.kycfdc.activity.FeedbackActivity;
import com.az.kycfdc.activity.GiftListActivity;
import com.az.kycfdc.activity.IllegalParkingActivity;
import com.az.kycfdc.activity.PersonalSettingActivity;
import com.az.kycfdc.activity.RepairActivity;
import com.yanzhenjie.album.AlbumActivity;

import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;

/** The rules the report screens and the message centre rest on. */
public class ReportRulesTest extends AppTest {

    /** Submits a repair of bike 10000000001 with these parts tapped; the fault code sent, or null when none was sent. */
    String repairCode(int... parts) {
        // Each call opens a fresh screen, so taps never carry over from an earlier call.
        RepairActivity a = open(RepairActivity.class, null);
        a.setrepairView("10000000001");
        for (int id : parts) a.findViewById(id).performClick();
        // Resetting lets the wait below see only this submission's toast, not one left by an
        // earlier call.
        ShadowToast.reset();
        // The count before submitting tells whether this submission added a row.
        int before = server.table("reports").length();
        a.findViewById(R.id.button_ok).performClick();
        waitFor("the answer", () -> a.isFinishing() || ShadowToast.getTextOfLatestToast() != null);
        JSONArray reports = server.table("reports");
        // Without the length check, the last row could be an earlier call's report and its code
        // would be returned.
        return reports.length() > before ? reports.optJSONObject(reports.length() - 1).optString("fault_code") : null;
    }

    @Test
    public void repairJoinsFaultCodesByGroup() throws Exception {
        loginAs("13800000001");
        // Eight parts give five codes in ascending order, joined by commas; each group appears
        // once however many of its parts are tapped.
        assertEquals("1,2,3,4,99", repairCode(R.id.image_shache_qian, R.id.image_shache_hou, R.id.image_luntai_hou,
                R.id.image_chelun_qian, R.id.image_zuodie, R.id.image_liantiao, R.id.image_cheti, R.id.image_taban));
        // Four parts fall into two groups, giving 2 and 99.
        assertEquals("2,99", repairCode(R.id.image_chelun_qian, R.id.image_erweima, R.id.image_cheling, R.id.image_chekuang));
        // a second tap unmarks the part
        assertEquals("3", repairCode(R.id.image_shache_hou, R.id.image_zuodie, R.id.image_shache_hou));
    }

    @Test
    public void repairNeedsAPartAndACode() throws Exception {
        loginAs("13800000001");
        // With no part tapped nothing is stored, and the toast asks for a fault type.
        assertNull(repairCode());
        assertEquals("请选择车辆故障类型！", ShadowToast.getTextOfLatestToast());

        RepairActivity a = open(RepairActivity.class, null);
        // An empty bike number is refused at once and the scan text stays hidden.
        a.setrepairView("");
        assertEquals("车辆编号有误", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, a.findViewById(R.id.text_scan).getVisibility());
        a.findViewById(R.id.image_cheti).performClick();
        a.findViewById(R.id.button_ok).performClick();
        // A part without a valid number only brings the toast asking to scan or type a correct
        // number.
        assertEquals("请扫描车辆二维码或者手动输入正确编号", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.table("reports").length());
    }

    @Test
    public void feedbackNeedsFiveCharacters() throws Exception {
        loginAs("13800000001");
        FeedbackActivity a = open(FeedbackActivity.class, null);
        View ok = a.findViewById(R.id.button_ok);
        assertFalse(ok.isEnabled());
        EditText text = a.findViewById(R.id.edit_feedback);
        // Four characters enable the button, but the submit is refused with the at-least-five
        // toast.
        text.setText("车子很好");
        assertTrue(ok.isEnabled());
        ok.performClick();
        assertEquals("请输入至少5个字", ShadowToast.getTextOfLatestToast());
        // Clearing the text disables the button again.
        text.setText("");
        assertFalse(ok.isEnabled());
        text.setText("车子很好骑");
        ok.performClick();
        waitFor("the feedback", a::isFinishing);
        // Five characters pass: the screen finishes and one report is stored.
        assertEquals(1, server.table("reports").length());
    }

    @Test
    public void illegalParkingSubmitWaitsForACode() throws Exception {
        loginAs("13800000001");
        IllegalParkingActivity a = open(IllegalParkingActivity.class, null);
        View ok = a.findViewById(R.id.button_ok);
        assertFalse(ok.isEnabled());
        // An empty code is refused and the button stays disabled.
        a.setillegalParkingView("");
        assertEquals("车辆编号有误", ShadowToast.getTextOfLatestToast());
        assertFalse(ok.isEnabled());
        // A non-empty code enables the button; 999999 is refused only after the submit.
        a.setillegalParkingView("999999");
        assertTrue(ok.isEnabled());
        ok.performClick();
        // The answer's toast has the same wording as the first, so a count of two tells it apart.
        waitFor("the answer", () -> "车辆编号有误".equals(ShadowToast.getTextOfLatestToast()) && ShadowToast.shownToastCount() == 2);
        assertFalse(a.isFinishing());
        assertEquals(0, server.table("reports").length());
    }

    @Test
    public void messageCentrePagesRefreshesAndDeletes() throws Exception {
        loginAs("13800000001");
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true); // a finger on the screen, as on a phone
        GiftListActivity a = open(GiftListActivity.class, null);
        ListView list = a.findViewById(R.id.xlistview);
        waitFor("page 1", () -> rows(list) == 10);
        // the footer loads page 2
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
        // The footer's page 2 adds two rows, for twelve.
        waitFor("page 2", () -> rows(list) == 12);
        assertEquals("反馈回复", text(list, 12, R.id.text_gift_title));

        // The delete mark of the row at adapter position 3 also removes the message on the server.
        list.getAdapter().getView(3, null, list).findViewById(R.id.image_x).performClick();
        waitFor("the delete", () -> rows(list) == 11);
        assertEquals(11, server.table("messages").length());
        assertEquals("骑行结束", text(list, 3, R.id.text_gift_title)); // message 3 gone, 4 follows 2

        // pulling down from the top starts again at page 1
        long t = SystemClock.uptimeMillis();
        // Down at y 10 then up at y 600, all at one timestamp, is a pull from the top long enough
        // to refresh.
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 600, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 600, 0));
        // The refresh drops page 2 and shows page 1 again.
        waitFor("the refresh", () -> rows(list) == 10);
        assertEquals("骑行券到账", text(list, 1, R.id.text_gift_title));
    }

    @Test
    public void messageCentreShowsTheEmptyView() throws Exception {
        loginAs("13800000001");
        // An empty messages array gives the screen nothing to list.
        server.db.put("messages", new JSONArray());
        GiftListActivity a = open(GiftListActivity.class, null);
        waitFor("the empty view", () -> a.findViewById(R.id.linear_no_data).getVisibility() == View.VISIBLE);
    }

    @Test
    public void messageCentreLoadMoreStopsLoadingOnAFailure() throws Exception {
        JSONObject user = loginAs("13800000001");
        GiftListActivity a = open(GiftListActivity.class, null);
        ListView list = a.findViewById(R.id.xlistview);
        waitFor("page 1", () -> rows(list) == 10);
        // Changing the stored token makes the server answer the app's next request as not logged
        // in.
        user.put("token", "token-elsewhere"); // the server no longer knows the app's token
        // The footer is the adapter's last item; the same view is read again after the failure.
        TextView footer = (TextView) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        footer.performClick();
        waitFor("the failure", () -> "未登录".equals(ShadowToast.getTextOfLatestToast()));
        // After the failure the footer is back to its see-more text rather than a loading state,
        // so loading more can be tried again.
        assertEquals("查看更多", footer.getText().toString());
    }

    /** Opens the list screen while the server holds its answer; the rows shown once the answer waits for the main thread. */
    int rowsBeforeTheMainThreadRuns(Class<? extends Activity> type) throws Exception {
        // While the lock is held, the screen opens and the main looper drains, but no answer can
        // arrive yet.
        ListView list;
        synchronized (server) { // the server answers under its lock
            list = open(type, null).findViewById(R.id.xlistview);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Once the lock is released, this waits up to ten seconds for the answer to post work to
        // the main looper; the rows are read before that work runs.
        long end = System.currentTimeMillis() + 10000;
        while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end) Thread.sleep(20);
        return rows(list);
    }

    @Test
    public void listRowsChangeOnlyOnTheMainThread() throws Exception {
        loginAs("13800000001");
        // Zero on both screens means no rows changed before the main-thread task ran.
        assertEquals(0, rowsBeforeTheMainThreadRuns(GiftListActivity.class));
        assertEquals(0, rowsBeforeTheMainThreadRuns(BickActivityActivity.class));
    }

    @Test
    public void uncheckingTheShotInThePreviewCropsNothing() throws Exception {
        loginAs("13800000001");
        // A PNG copied from the app's resources into the cache is the shot the camera returns.
        File shot = new File(app.getCacheDir(), "shot.png");
        Files.copy(Paths.get("src/main/res/drawable/head_portrait.png"), shot.toPath(), StandardCopyOption.REPLACE_EXISTING);
        for (Class<? extends Activity> type : Arrays.asList(IllegalParkingActivity.class, RepairActivity.class, FeedbackActivity.class, PersonalSettingActivity.class)) {
            Activity a = open(type, null);
            // The settings screen takes its photo from the portrait row, the other three from
            // image_yijian.
            a.findViewById(type == PersonalSettingActivity.class ? R.id.linear_portrait : R.id.image_yijian).performClick();
            // customer_dalian is the dialog choice that starts AlbumActivity for a result.
            ShadowDialog.getLatestDialog().findViewById(R.id.customer_dalian).performClick();
            ShadowActivity.IntentForResult toCamera = shadowOf(a).getNextStartedActivityForResult();
            AlbumActivity camera = open(AlbumActivity.class, toCamera.intent);
            // The album screen's own request for a picture is answered with the shot's file URI.
            shadowOf(camera).receiveResult(shadowOf(camera).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                    new Intent().setData(Uri.fromFile(shot)));
            // Handing the album's result back makes the screen open the preview.
            shadowOf(a).receiveResult(toCamera.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
            // the preview shows the shot checked: uncheck it, then done
            ShadowActivity.IntentForResult toPreview = shadowOf(a).getNextStartedActivityForResult();
            AlbumActivity preview = open(AlbumActivity.class, toPreview.intent);
            // The preview's controls are reached by their position in the root layout.
            ViewGroup page = (ViewGroup) ((ViewGroup) preview.findViewById(android.R.id.content)).getChildAt(0);
            page.getChildAt(1).performClick();
            page.getChildAt(2).performClick();
            shadowOf(a).receiveResult(toPreview.intent, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
            // With the shot unchecked, no crop is requested, so no further activity is started for
            // a result.
            assertNull(type.getSimpleName() + " crops nothing", shadowOf(a).getNextStartedActivityForResult());
        }
    }
}
