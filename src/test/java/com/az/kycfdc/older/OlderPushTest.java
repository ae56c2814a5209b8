/*
 * Tests of two screens opened from a push, each started with the alert text under
 * JPushInterface.EXTRA_ALERT: the return-review list and the parking countdown. The review list
 * pages like the other older lists and stores a disposeText preference on the way back home. The
 * countdown takes its length from the seconds in the alert and is driven by advancing time with
 * later.
 */
package com.az.kycfdc.older;

import static org.junit.Assert.assertEquals;
import static server.BikeServer.obj;

import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.az.kycfdc.R;
import com.az.kycfdc.activity.BikeCallBackActivityPush;
import com.az.kycfdc.activity.ParkingActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import cn.jpush.android.api.JPushInterface;

public class OlderPushTest extends OlderTest {

    @Test
    public void returnReviewsShowTheirStateAndLoadMore() throws Exception {
        loginAs(PHONE);
        // Nine pending reviews are added; page 1 shows ten rows and page 2 one more.
        for (int i = 0; i < 9; i++) server.table("old_reviews").put(obj("phone", PHONE, "qrcodenum", "2000000000" + i, "isdeal", "0"));
        BikeCallBackActivityPush a = start(BikeCallBackActivityPush.class, JPushInterface.EXTRA_ALERT, "您的还车申请被拒绝");
        ListView lv = a.findViewById(R.id.lv_bike_callback);
        waitFor("rows", () -> lv.getAdapter().getCount() == 10);
        // Row 0 reads approved and row 1 refused; the refused row shows its reason block and
        // reason text.
        assertEquals("审核已通过", cell(lv, 0, R.id.tv_bike_callback_state));
        View refused = lv.getAdapter().getView(1, null, lv);
        assertEquals(View.VISIBLE, refused.findViewById(R.id.lin_reason_bcb).getVisibility());
        assertEquals("未停在停车点内", cell(lv, 1, R.id.tv_bike_callback_reason));
        pull(a.findViewById(R.id.pull_refresh_view_fragment_query_bcb), -200);
        waitFor("page 2 follows page 1", () -> lv.getAdapter().getCount() == 11);
        pull(a.findViewById(R.id.pull_refresh_view_fragment_query_bcb), -200);
        // The third pull finds nothing: only the no-data toast, while the eleven rows stay
        // visible.
        waitFor("page 3 is empty", () -> "暂无数据".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, lv.getVisibility());
        assertEquals(11, lv.getAdapter().getCount());
        a.findViewById(R.id.image_back_bike_callback).performClick();
        assertEquals(".activity.MainActivity", next(a));
        // Going back stores the refused-state text under disposeText in the default preferences
        // file, named from the package plus _preferences.
        assertEquals("审核已拒绝", app.getSharedPreferences(app.getPackageName() + "_preferences", 0).getString("disposeText", ""));
    }

    @Test
    public void parkingCountdownFillsOverItsSeconds() {
        // The 150 seconds in the alert become the bar's maximum.
        ParkingActivity a = start(ParkingActivity.class, JPushInterface.EXTRA_ALERT, "请将车辆停入停车点:150秒内完成");
        ProgressBar bar = a.findViewById(R.id.bar);
        assertEquals(150, bar.getMax());
        later(10000);
        // Ten seconds in, progress reads 11, one more than the seconds passed.
        assertEquals(11, bar.getProgress());
        later(140000);
        // After 150 seconds in all, the countdown has ended and the bar is hidden.
        assertEquals(View.GONE, bar.getVisibility());
        a.findViewById(R.id.image_back_parking).performClick();
        assertEquals(".activity.MainActivity", next(a));
    }
}
