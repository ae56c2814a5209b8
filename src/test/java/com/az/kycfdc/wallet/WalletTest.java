/*
 * Checks the wallet screen and what it leads to, all against the test server. It covers the
 * balance and gift amount, the row that opens each screen, a balance refund, the return of a paid
 * deposit, the bill and credit lists, and the ride card with and without a card. It also covers
 * what the screens do with a stale token. loginAs hands back the server's own user row, so the
 * tests change it before opening a screen and read it afterwards to see what the server did.
 */
package com.az.kycfdc.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import com.az.kycfdc.R;
import com.az.kycfdc.activity.AccountDetailedActivity;
import com.az.kycfdc.activity.BalanceRechargeActivity;
import com.az.kycfdc.activity.CoilingActivity;
import com.az.kycfdc.activity.CreditHistoryActivity;
import com.az.kycfdc.activity.DepositActivity;
import com.az.kycfdc.activity.MyWalletActivity;
import com.az.kycfdc.activity.PayDepositActivity;
import com.az.kycfdc.activity.RefundActivity;
import com.az.kycfdc.activity.RidingMealActivity;
import com.az.kycfdc.tool.PreferenceClass;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The wallet, its refund and deposit screens, and the lists: bills, credit history, ride card. */
public class WalletTest extends WalletBase {

    @Test
    public void walletShowsTheBalanceAndOpensItsRows() throws Exception {
        // A give_amount of 250 fen on top of the 1000 fen amount makes a balance of 12.5元, with
        // 2.5元 shown separately. No deposit has been paid, so the bottom row offers to pay one.
        loginAs("13800000001").put("give_amount", 250);
        MyWalletActivity a = open(MyWalletActivity.class, null);
        waitFor("the balance", () -> text(a, R.id.text_balance).equals("12.5元"));
        assertEquals("2.5元", text(a, R.id.text_red));
        assertEquals("缴纳押金", text(a, R.id.text_wallet_bottom2));
        int[] rows = {R.id.linear_account_detailed, R.id.text_recharge, R.id.riding_meal_ll, R.id.linear_wallet_bottom};
        Class<?>[] screens = {AccountDetailedActivity.class, BalanceRechargeActivity.class, RidingMealActivity.class, PayDepositActivity.class};
        // Each row must start its own screen. started() consumes each intent, so the next round
        // never reads an earlier click's screen.
        for (int i = 0; i < rows.length; i++) {
            a.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), started().getComponent().getClassName());
        }
    }

    @Test
    public void refundMovesTheBalanceOut() throws Exception {
        JSONObject u = loginAs("13800000001");
        MyWalletActivity w = open(MyWalletActivity.class, null);
        waitFor("the balance", () -> text(w, R.id.text_balance).equals("10.0元"));
        w.findViewById(R.id.linear_refund).performClick();
        RefundActivity a = open(RefundActivity.class, started());
        assertEquals("10.0元", text(a, R.id.text_refund_amount));
        a.findViewById(R.id.text_refund).performClick();
        waitFor("the refund", a::isFinishing);
        // The whole 1000 fen leaves the balance, and a refund bill of 1000 is recorded.
        assertEquals(0, u.getInt("amount"));
        assertEquals("余额退款", last("bills").getString("bill_type_desc"));
        assertEquals("1000", last("bills").getString("bill_amount"));
    }

    @Test
    public void paidDepositIsReturned() throws Exception {
        // A 29900 fen deposit shows as 299.0元 and turns the bottom row into the return option,
        // which opens the deposit screen instead of the payment one.
        JSONObject u = loginAs("13800000001").put("deposit", 29900);
        MyWalletActivity w = open(MyWalletActivity.class, null);
        waitFor("the deposit", () -> text(w, R.id.text_wallet_bottom2).equals("退还押金"));
        w.findViewById(R.id.linear_wallet_bottom).performClick();
        DepositActivity a = open(DepositActivity.class, started());
        waitFor("the amount", () -> text(a, R.id.text_deposit_amount).equals("299.0元"));
        a.findViewById(R.id.text_refund_deposit).performClick();
        waitFor("the return", a::isFinishing);
        // After the return the deposit is 0 and the stored auth status is -1, the same as after an
        // unpaid deposit.
        assertEquals(0, u.getInt("deposit"));
        assertEquals("-1", PreferenceClass.getInstance(app).getAuthStatus(""));
    }

    @Test
    public void accountDetailsListTheBills() throws Exception {
        loginAs("13800000001");
        AccountDetailedActivity a = open(AccountDetailedActivity.class, null);
        ListView list = a.findViewById(R.id.xlistview);
        waitFor("the bills", () -> rows(list) == 10);
        // Position 1 is the first bill because the list has one header view. Position 5 is a
        // WeChat payment.
        assertEquals("骑行消费", text(list, 1, R.id.text_bill_type));
        assertEquals("系统代扣", text(list, 1, R.id.text_payment));
        assertEquals("2.0元", text(list, 1, R.id.text_bill_amount));
        assertEquals("微信支付", text(list, 5, R.id.text_payment));
    }

    @Test
    public void creditHistoryShowsGainsAndLosses() throws Exception {
        loginAs("13800000001");
        CreditHistoryActivity a = open(CreditHistoryActivity.class, null);
        ListView list = a.findViewById(R.id.xlistview);
        waitFor("the records", () -> rows(list) == 3);
        // Of the three records, one gains 1 point and one loses 3.
        assertEquals("信用分+1", text(list, 1, R.id.text_change_value));
        assertEquals("违规停车", text(list, 2, R.id.text_type));
        assertEquals("信用分-3", text(list, 2, R.id.text_change_value));
    }

    @Test
    public void rideCardShowsNoneOrItsDates() throws Exception {
        loginAs("13800000001");
        CoilingActivity none = open(CoilingActivity.class, null);
        // With no card for this phone the screen shows linear_back. Adding a ride_cards row for
        // the phone makes the next screen show linear_back2 with the card's name and dates.
        waitFor("the answer", () -> none.findViewById(R.id.linear_back).getVisibility() == View.VISIBLE);

        server.table("ride_cards").put(new JSONObject().put("phone", "13800000001").put("type", 3)
                .put("coupon_name", "7天骑行卡").put("begin_time", "2026-01-01").put("end_time", "2099-01-07"));
        CoilingActivity a = open(CoilingActivity.class, null);
        waitFor("the card", () -> a.findViewById(R.id.linear_back2).getVisibility() == View.VISIBLE);
        assertEquals("7天骑行卡", text(a, R.id.text_title));
        assertEquals("有效期；2026-01-01至2099-01-07", text(a, R.id.text_context));
    }

    @Test
    public void rideCardNeedsALogin() throws Exception {
        // With only a stale token and no login, the failed request still ends in the no-card view
        // and closes the loading dialog.
        PreferenceClass.getInstance(app).setToken("stale");
        CoilingActivity a = open(CoilingActivity.class, null);
        waitFor("the answer", () -> a.findViewById(R.id.linear_back).getVisibility() == View.VISIBLE);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void walletRowsWaitForTheirAnswers() throws Exception {
        PreferenceClass.getInstance(app).setToken("stale");
        ActivityController<MyWalletActivity> c = Robolectric.buildActivity(MyWalletActivity.class).setup();
        MyWalletActivity a = c.get();
        waitFor("the failure", () -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        // While the failed load has given them nothing, neither the refund row nor the deposit row
        // starts a screen.
        a.findViewById(R.id.linear_refund).performClick();
        a.findViewById(R.id.linear_wallet_bottom).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
        loginAs("13800000001");
        c.pause().stop().restart().start().resume(); // the balance comes again, the user info not
        waitFor("the balance", () -> text(a, R.id.text_balance).equals("10.0元"));
        // After the login and the restart, the balance answer has come, and the deposit row now
        // opens the payment screen.
        a.findViewById(R.id.linear_wallet_bottom).performClick();
        assertEquals(PayDepositActivity.class.getName(), started().getComponent().getClassName());
    }
}
