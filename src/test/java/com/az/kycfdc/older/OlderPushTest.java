package com.az.kycfdc.older;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.az.kycfdc.R;
import com.az.kycfdc.activity.BikeCallBackActivityPush;
import com.az.kycfdc.activity.ParkingActivity;

import org.junit.Test;

import cn.jpush.android.api.JPushInterface;

public class OlderPushTest extends OlderTest {

    @Test
    public void returnReviewsShowTheirStateAndLoadMore() throws Exception {
        loginAs(PHONE);
        BikeCallBackActivityPush a = start(BikeCallBackActivityPush.class, JPushInterface.EXTRA_ALERT, "您的还车申请被拒绝");
        ListView lv = a.findViewById(R.id.lv_bike_callback);
        waitFor("rows", () -> lv.getAdapter().getCount() == 2);
        assertEquals("审核已通过", cell(lv, 0, R.id.tv_bike_callback_state));
        View refused = lv.getAdapter().getView(1, null, lv);
        assertEquals(View.VISIBLE, refused.findViewById(R.id.lin_reason_bcb).getVisibility());
        assertEquals("未停在停车点内", cell(lv, 1, R.id.tv_bike_callback_reason));
        pull(a.findViewById(R.id.pull_refresh_view_fragment_query_bcb), -200);
        waitFor("page 2 is empty", () -> lv.getVisibility() == View.GONE);
        assertEquals("暂无数据", text(a, R.id.tv_query_bcb_tip));
        a.findViewById(R.id.image_back_bike_callback).performClick();
        assertEquals(".activity.MainActivity", next(a));
        assertEquals("审核已拒绝", app.getSharedPreferences(app.getPackageName() + "_preferences", 0).getString("disposeText", ""));
    }

    @Test
    public void parkingCountdownFillsOverItsSeconds() {
        ParkingActivity a = start(ParkingActivity.class, JPushInterface.EXTRA_ALERT, "请将车辆停入停车点:150秒内完成");
        ProgressBar bar = a.findViewById(R.id.bar);
        assertEquals(150, bar.getMax());
        later(10000);
        assertEquals(11, bar.getProgress());
        later(140000);
        assertEquals(View.GONE, bar.getVisibility());
        a.findViewById(R.id.image_back_parking).performClick();
        assertEquals(".activity.MainActivity", next(a));
    }
}
