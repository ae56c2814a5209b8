package com.az.kycfdc.wallet;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;

import com.az.kycfdc.R;
import com.az.kycfdc.activity.AccountDetailedActivity;
import com.az.kycfdc.activity.CouponActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Coupons and their exchange; paging of the lists. */
public class CouponTest extends WalletBase {

    @Test
    public void couponsListAndACodeAddsOne() throws Exception {
        loginAs("13800000001");
        CouponActivity a = open(CouponActivity.class, null);
        waitFor("the coupons", () -> a.findViewById(R.id.xlistview) != null && rows(a.findViewById(R.id.xlistview)) == 10);
        ListView list = a.findViewById(R.id.xlistview);
        assertEquals("骑行券11", text(list, 1, R.id.text_raffle_name));
        assertEquals("2.0元", text(list, 1, R.id.text_raffle_amount));
        assertEquals("未使用", text(list, 1, R.id.text_raffle_state));
        assertEquals("已使用", text(list, 2, R.id.text_raffle_state));

        a.findViewById(R.id.linear_dui).performClick();
        waitFor("the exchange tab", () -> a.findViewById(R.id.edit_exchange) != null);
        EditText code = a.findViewById(R.id.edit_exchange);
        code.setText("KYCX2026");
        a.findViewById(R.id.button_exchange).performClick();
        waitFor("the exchange", () -> "兑换成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", code.getText().toString());

        a.findViewById(R.id.linear_you).performClick();
        waitFor("the new coupon", () -> a.findViewById(R.id.xlistview) != null && rows(a.findViewById(R.id.xlistview)) == 10
                && text((ListView) a.findViewById(R.id.xlistview), 1, R.id.text_raffle_name).equals("兑换骑行券"));
    }

    @Test
    public void badCodesGetTheServersWord() throws Exception {
        loginAs("13800000001");
        CouponActivity a = open(CouponActivity.class, null);
        a.findViewById(R.id.linear_dui).performClick();
        waitFor("the exchange tab", () -> a.findViewById(R.id.edit_exchange) != null);
        EditText code = a.findViewById(R.id.edit_exchange);
        String[] typed = {"", "NOPE", "KYCX2025"};
        String[] said = {"请填写兑换码！", "兑换码不存在", "兑换码已被使用"};
        for (int i = 0; i < typed.length; i++) {
            ShadowToast.reset();
            code.setText(typed[i]);
            a.findViewById(R.id.button_exchange).performClick();
            String s = said[i];
            waitFor(s, () -> s.equals(ShadowToast.getTextOfLatestToast()));
        }
        assertEquals("KYCX2025", code.getText().toString());
        assertEquals(11, server.table("raffles").length());
    }

    @Test
    public void loadMoreAppendsAndRefreshStartsAgain() throws Exception {
        loginAs("13800000001");
        AccountDetailedActivity a = open(AccountDetailedActivity.class, null);
        ListView list = a.findViewById(R.id.xlistview);
        waitFor("page 1", () -> rows(list) == 10);
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
        waitFor("page 2", () -> rows(list) == 11);
        assertEquals("余额充值", text(list, 11, R.id.text_bill_type));

        long t = SystemClock.uptimeMillis();
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 300, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 600, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 600, 0));
        waitFor("the refresh", () -> rows(list) == 10);
        assertEquals("骑行消费", text(list, 1, R.id.text_bill_type));
    }
}
