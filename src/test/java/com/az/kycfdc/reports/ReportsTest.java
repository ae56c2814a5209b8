/*
 * Drives each screen of the reports area in Robolectric against the test server. Each test opens a
 * screen through open and acts on its views. It then checks one of three things: the latest toast,
 * the newest row of the server's "reports" table through lastReport, or the intent the screen
 * started. Report and message tests call loginAs first; the promotions, web page and help tests
 * run without it. Robolectric never runs a started activity by itself, so the repair test opens
 * each started-for-result intent as a new activity and feeds its result back with receiveResult.
 */
package com.az.kycfdc.reports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.az.kycfdc.AppTest;
import com.az.kycfdc.R;
import com.az.kycfdc.activity.BickActivityActivity;
import com.az.kycfdc.activity.ChangeCityActivity;
import com.az.kycfdc.activity.FeedbackActivity;
import com.az.kycfdc.activity.GiftListActivity;
import com.az.kycfdc.activity.IllegalParkingActivity;
import com.az.kycfdc.activity.ProblemActivity;
import com.az.kycfdc.activity.RepairActivity;
import com.az.kycfdc.activity.ScanningActivity;
import com.az.kycfdc.activity.WebActivity;
import com.yanzhenjie.album.AlbumActivity;
import com.yanzhenjie.durban.DurbanActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

/** One test per job of the reports area, from its screen. */
public class ReportsTest extends AppTest {

    /**
     * setup() takes the activity through create, start and resume, so its views exist on return. A
     * null intent makes Robolectric build a default intent for the class, which is how screens
     * that read no extras are opened.
     */
    static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The last report the server kept. */
    JSONObject lastReport() throws Exception {
        // Takes the last element of the array, so it relies on the server appending each new
        // report at the end. On an empty table the index is -1 and getJSONObject throws.
        return server.table("reports").getJSONObject(server.table("reports").length() - 1);
    }

    /**
     * Runs the whole chain by hand: the scan request, the code arriving, the photo dialog, the
     * album with its system picker, and the Durban crop. Each hop's result is passed to the screen
     * that asked for it, and the upload is proved by the server holding the file named in the
     * report.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // Durban decodes and crops the picture for real
    public void repairReportWithPhoto() throws Exception {
        loginAs("13800000001");
        RepairActivity a = open(RepairActivity.class, null);
        a.findViewById(R.id.linear_scan).performClick();
        // getNextStartedActivity removes the intent from the queue, so each later call sees only
        // activities started after this one.
        Intent scan = shadowOf(a).getNextStartedActivity();
        assertEquals(ScanningActivity.class.getName(), scan.getComponent().getClassName());
        assertEquals("repair", scan.getStringExtra("activity"));
        // The static repairActivity is set when RepairActivity is created, so this works only
        // after open above. The visible text_scan confirms the page accepted the code.
        RepairActivity.repairActivity.setrepairView("10000000002"); // what the scanner does with a code
        assertEquals(View.VISIBLE, a.findViewById(R.id.text_scan).getVisibility());
        a.findViewById(R.id.image_liantiao).performClick();

        // photograph_dialog -> album (the system picker) -> Durban crops -> shown and uploaded with the report
        a.findViewById(R.id.image_yijian).performClick();
        // The dialog's option whose click starts the album for a result; the next line fails with
        // a null intent if another option is clicked.
        ShadowDialog.getLatestDialog().findViewById(R.id.customer_haerbin).performClick();
        ShadowActivity.IntentForResult toAlbum = shadowOf(a).getNextStartedActivityForResult();
        AlbumActivity album = open(AlbumActivity.class, toAlbum.intent);
        Intent pick = shadowOf(album).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // A real PNG copied from the app's resources, so the crop step has an image that decodes.
        // The relative path needs the tests to run from the module directory.
        File photo = new File(app.getCacheDir(), "photo.png");
        Files.copy(Paths.get("src/main/res/drawable/head_portrait.png"), photo.toPath(), StandardCopyOption.REPLACE_EXISTING);
        shadowOf(album).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The album finishes by itself once the picker returns. Its stored result code and intent
        // are then forwarded to RepairActivity, which reacts by starting the crop.
        assertTrue(album.isFinishing());
        shadowOf(a).receiveResult(toAlbum.intent, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());

        ShadowActivity.IntentForResult toCrop = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(DurbanActivity.class.getName(), toCrop.intent.getComponent().getClassName());
        DurbanActivity crop = open(DurbanActivity.class, toCrop.intent);
        // Each attempt lets 100 ms pass and presses the crop's OK item. The condition holds only
        // once the click is handled and the activity is finishing, meaning the picture had loaded
        // when OK was pressed.
        waitFor("the picture in the crop view", () -> {
            later(100);
            return shadowOf(crop).clickMenuItem(com.yanzhenjie.durban.R.id.menu_action_ok) && crop.isFinishing();
        });
        // The result intent is checked separately from finishing, because the cropped file may
        // still be written after finish is called.
        waitFor("the cropped file", () -> shadowOf(crop).getResultIntent() != null);
        shadowOf(a).receiveResult(toCrop.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());

        a.findViewById(R.id.button_ok).performClick();
        waitFor("the report", a::isFinishing);
        assertEquals("提交成功！", ShadowToast.getTextOfLatestToast());
        JSONObject report = lastReport();
        assertEquals("10000000002", report.getString("bike_qr"));
        assertEquals("4", report.getString("fault_code"));
        // The report's url starts with server.api(). Cutting that prefix off leaves the key the
        // server filed the upload under, and a non-null entry shows the photo was sent with the
        // report.
        String path = report.getString("url").substring(server.api().length());
        assertNotNull(server.files.get(path));
    }

    @Test
    public void feedback() throws Exception {
        loginAs("13800000001");
        FeedbackActivity a = open(FeedbackActivity.class, null);
        ((EditText) a.findViewById(R.id.edit_feedback)).setText("刹车不太灵敏");
        a.findViewById(R.id.button_ok).performClick();
        waitFor("the feedback", a::isFinishing);
        assertEquals("提交成功！", ShadowToast.getTextOfLatestToast());
        // lastReport is read twice, and both reads see the same row because nothing adds a report
        // between them.
        assertEquals("6", lastReport().getString("fault_code"));
        assertEquals("刹车不太灵敏", lastReport().getString("mark"));
    }

    @Test
    public void illegalParking() throws Exception {
        loginAs("13800000001");
        IllegalParkingActivity a = open(IllegalParkingActivity.class, null);
        // Hands the code in through the page's static reference, the same route RepairActivity
        // takes above.
        IllegalParkingActivity.illegalParkingActivity.setillegalParkingView("10000000001");
        ((EditText) a.findViewById(R.id.edit_text)).setText("停在盲道上");
        a.findViewById(R.id.button_ok).performClick();
        waitFor("the report", a::isFinishing);
        JSONObject report = lastReport();
        assertEquals("8", report.getString("fault_code"));
        assertEquals("10000000001", report.getString("bike_qr"));
        assertEquals("停在盲道上", report.getString("mark"));
    }

    @Test
    public void messageCentre() throws Exception {
        loginAs("13800000001");
        GiftListActivity a = open(GiftListActivity.class, null);
        ListView list = a.findViewById(R.id.xlistview);
        // rows() excludes header and footer views, so 10 means ten message rows on the first page.
        waitFor("the first page", () -> rows(list) == 10);
        // The position is an adapter position, which counts any header views the ListView added.
        assertEquals("骑行券到账", text(list, 1, R.id.text_gift_title));
    }

    @Test
    public void promotionsOpenTheirPage() throws Exception {
        BickActivityActivity a = open(BickActivityActivity.class, null);
        ListView list = a.findViewById(R.id.xlistview);
        // getView(1, null, list) builds the second row fresh from the adapter, so no layout pass
        // of the ListView is needed to read or click it.
        waitFor("the promotions", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("周末骑行五折", ((TextView) row.findViewById(R.id.text_activity_desc)).getText().toString());
        row.findViewById(R.id.linear_activity).performClick();
        // The row's click is read from the application's started-activity queue rather than the
        // activity's.
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        WebActivity page = open(WebActivity.class, web);
        assertEquals("https://www.bikeshare.example/activity/2.html", shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void webPageWithTitleAndBack() {
        // The title and the page address both come from the intent extras activity_url and
        // activity_title, and the next two assertions check each one.
        WebActivity page = open(WebActivity.class, new Intent(app, WebActivity.class)
                .putExtra("activity_url", "https://www.bikerental.example/app/deposit.html").putExtra("activity_title", "押金说明"));
        assertEquals("押金说明", ((TextView) page.findViewById(R.id.text_title)).getText().toString());
        assertEquals("https://www.bikerental.example/app/deposit.html", shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
        page.findViewById(R.id.image_back).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void helpPagesAndCity() {
        // Each topic is passed as the "data" extra. The topic doubles as the assertion message, so
        // a failure names the topic whose page had an empty title or did not close on back.
        for (String topic : new String[] {"rlFail", "scan", "scanFail", "rechargeP", "rechargeB", "rechargeErr", "changeIcon", "changeTel", "other",
                "register", "login", "nearbyBike", "gotoBike", "lookCity"}) {
            ProblemActivity p = open(ProblemActivity.class, new Intent(app, ProblemActivity.class).putExtra("data", topic));
            assertTrue(topic, ((TextView) p.findViewById(R.id.text_title)).getText().length() > 0);
            p.findViewById(R.id.image_back_about_problem).performClick();
            assertTrue(topic, p.isFinishing());
        }
        ChangeCityActivity city = open(ChangeCityActivity.class, null);
        assertEquals("切换城市", ((TextView) city.findViewById(R.id.text_title)).getText().toString());
    }

    /** Message rows shown (the list's header and footer left out). */
    static int rows(ListView list) {
        // Returns 0 while no adapter is set, so a waitFor poll keeps trying instead of throwing.
        // For example, an adapter count of 12 with one header and one footer gives 10.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /**
     * Builds a new row view for the position each call and reads the TextView with the given id;
     * it throws if the adapter is still null.
     */
    static String text(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }
}
