/*
 * Runs the coupon, bill and credit-history screens under Robolectric against the test server and
 * checks what the lists show, how exchange codes are answered, and how paging behaves. It covers
 * the first page and load-more through the footer, pull-to-refresh through touch events, a retry
 * after a failed load, and a reply that arrives after its tab was left. pagesThroughFailure and
 * footer are shared by the paging tests. The synchronized (server) blocks hold a reply back, so
 * each test can fix the order in which clicks, queued messages and the server's answer happen.
 */
package com.az.kycfdc.wallet;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;

import com.az.kycfdc.R;
import com.az.kycfdc.activity.AccountDetailedActivity;
import com.az.kycfdc.activity.CouponActivity;
import com.az.kycfdc.activity.CreditHistoryActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedMessageQueue;
import org.robolectric.shadows.ShadowToast;

/** Coupons and their exchange; paging of the lists. */
public class CouponTest extends WalletBase {

    @Test
    public void couponsListAndACodeAddsOne() throws Exception {
        loginAs("13800000001");
        CouponActivity a = open(CouponActivity.class, null);
        // rows() leaves out the list's header and footer views, so 10 is one full page. text()
        // takes adapter positions, which count the one header view, so position 1 is the first
        // coupon; in the paging test 11 rows end at position 11.
        waitFor("the coupons", () -> a.findViewById(R.id.xlistview) != null && rows(a.findViewById(R.id.xlistview)) == 10);
        ListView list = a.findViewById(R.id.xlistview);
        assertEquals("骑行券11", text(list, 1, R.id.text_raffle_name));
        assertEquals("2.0元", text(list, 1, R.id.text_raffle_amount));
        assertEquals("未使用", text(list, 1, R.id.text_raffle_state));
        assertEquals("已使用", text(list, 2, R.id.text_raffle_state));

        // The wait checks that the exchange field exists before it is used, so the test does not
        // depend on when the tab creates its views.
        a.findViewById(R.id.linear_dui).performClick();
        waitFor("the exchange tab", () -> a.findViewById(R.id.edit_exchange) != null);
        EditText code = a.findViewById(R.id.edit_exchange);
        code.setText("KYCX2026");
        a.findViewById(R.id.button_exchange).performClick();
        waitFor("the exchange", () -> "兑换成功！".equals(ShadowToast.getTextOfLatestToast()));
        // A successful exchange empties the code field.
        assertEquals("", code.getText().toString());

        // Back on the coupon tab the list loads again: still one page of 10, with the exchanged
        // coupon now first.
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
        // Three failing cases in turn: no code, a code the server does not know, and one already
        // used. Each must give its own toast.
        String[] typed = {"", "NOPE", "KYCX2025"};
        String[] said = {"请填写兑换码！", "兑换码不存在", "兑换码已被使用"};
        for (int i = 0; i < typed.length; i++) {
            // Clearing the toasts keeps the previous round's toast from satisfying this round's
            // wait.
            ShadowToast.reset();
            code.setText(typed[i]);
            a.findViewById(R.id.button_exchange).performClick();
            // Copied into a local because the lambda needs an effectively final value.
            String s = said[i];
            waitFor(s, () -> s.equals(ShadowToast.getTextOfLatestToast()));
        }
        // A failed exchange leaves the typed code in place, and the raffles table keeps its 11
        // rows, so nothing was added.
        assertEquals("KYCX2025", code.getText().toString());
        assertEquals(11, server.table("raffles").length());
    }

    @Test
    public void loadMoreAppendsAndRefreshStartsAgain() throws Exception {
        loginAs("13800000001");
        AccountDetailedActivity a = open(AccountDetailedActivity.class, null);
        ListView list = a.findViewById(R.id.xlistview);
        waitFor("page 1", () -> rows(list) == 10);
        // Clicking the last adapter item, the footer, loads page 2. The bills hold 11 rows, so
        // page 2 adds one, read at position 11.
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
        waitFor("page 2", () -> rows(list) == 11);
        assertEquals("余额充值", text(list, 11, R.id.text_bill_type));

        // A drag from y=10 down to y=600, with every event stamped at the same time t, pulls the
        // list down from its top. The refresh starts again at page 1, so the count falls back to
        // 10 and the first bill is back on top.
        long t = SystemClock.uptimeMillis();
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 300, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 600, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 600, 0));
        waitFor("the refresh", () -> rows(list) == 10);
        assertEquals("骑行消费", text(list, 1, R.id.text_bill_type));
    }

    /** A failed load-more asks for the same page again; a page reaches the list on the main thread, where it was scrolled to. */
    void pagesThroughFailure(ListView list, int first, int more) throws Exception {
        waitFor("page 1", () -> rows(list) == first);
        ShadowToast.reset();
        JSONObject u = server.find("users", "phone", "13800000001");
        // Replacing the user's token on the server makes the load-more fail with the please-log-in
        // toast. Restoring it afterwards lets the retry succeed.
        u.put("token", "gone");
        footer(list);
        waitFor("the failure", () -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        u.put("token", "token-13800000001");
        // Scrolling away from the top lets the final check show that the appended page leaves the
        // list where it was.
        list.setSelection(first - 2);
        // In Robolectric's paused-looper mode the main queue can be counted, so a reply posted
        // from the server's thread shows up as one more message.
        ShadowPausedMessageQueue queue = Shadow.extract(getMainLooper().getQueue());
        int queued;
        synchronized (server) { // the server answers after the click's own messages are counted
            footer(list);
            queued = queue.internalGetSize();
        }
        // Polls every 20 ms for up to 10 s, until the queue grows past the count taken under the
        // lock, that is, until the reply has been posted. Nothing fails here if the deadline
        // passes.
        long end = System.currentTimeMillis() + 10000;
        while (queue.internalGetSize() <= queued && System.currentTimeMillis() < end) Thread.sleep(20);
        // The reply is queued but not yet run, so the list still holds page 1.
        assertEquals(first, rows(list));
        // first + more rows shows that the retry fetched page 2, not page 3, after the failed try.
        waitFor("page 2", () -> rows(list) == first + more);
        later(100);
        assertEquals(first - 2, list.getFirstVisiblePosition()); // kept where it was
    }

    void footer(ListView list) {
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
    }

    @Test
    public void listsPageOnAfterAFailure() throws Exception {
        loginAs("13800000001");
        pagesThroughFailure(open(AccountDetailedActivity.class, null).findViewById(R.id.xlistview), 10, 1);
        // Copies the first credit ten times: 3 + 10 = 13 records, so page 2 brings 3 more. Bills
        // and coupons hold 11 each, so their page 2 adds 1.
        for (int i = 0; i < 10; i++) server.table("credits").put(new JSONObject(server.table("credits").get(0).toString()));
        pagesThroughFailure(open(CreditHistoryActivity.class, null).findViewById(R.id.xlistview), 10, 3);
        pagesThroughFailure(open(CouponActivity.class, null).findViewById(R.id.xlistview), 10, 1);
    }

    @Test
    public void couponsLeftBeforeTheirReplyStayQuiet() throws Exception {
        // The token stays invalid for the whole test, so both the first load and the held reply
        // are failures.
        loginAs("13800000001").put("token", "gone");
        CouponActivity a = open(CouponActivity.class, null);
        waitFor("the failure", () -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
        synchronized (server) { // answers once the coupon tab is left
            // The footer click sends a request whose reply waits on the lock. The exchange tab is
            // then opened and the main looper idled before that reply can arrive.
            footer(a.findViewById(R.id.xlistview));
            a.findViewById(R.id.linear_dui).performClick();
            shadowOf(getMainLooper()).idle();
        }
        // Once the reply lands the loading dialog closes, yet no please-log-in toast follows,
        // unlike the failure on the shown tab above.
        waitFor("the reply", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
