/*
 * Pays through the recharge, deposit and riding-plan screens with the Alipay and WeChat stubs and
 * follows the started intents to the payment result screen. It then checks the result text and
 * icon, whether the paying screen closes, the order row the server stored, and the stored auth
 * status. The before-method resets the stubs' static PAID flags and the screens' static self
 * references, so each test starts unpaid and fresh. installWeChat makes the WeChat channel usable,
 * and result() runs the WeChat entry screen when that channel answers.
 */
package com.az.kycfdc.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.alipay.sdk.app.PayTask;
import com.az.kycfdc.R;
import com.az.kycfdc.activity.BalanceRechargeActivity;
import com.az.kycfdc.activity.PayDepositActivity;
import com.az.kycfdc.activity.PaymentResultActivity;
import com.az.kycfdc.activity.RidingMealActivity;
import com.az.kycfdc.tool.PreferenceClass;
import com.az.kycfdc.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Recharge, deposit and riding plans through both pay channels, which answer unpaid, to the result screen. */
public class PayTest extends WalletBase {

    @Before
    public void unpaid() {
        // The flags are static, so a test that sets one would otherwise leave it set for the tests
        // after it.
        PayTask.PAID = false;
        WXAPIFactory.PAID = false;
        BalanceRechargeActivity.balanceRechargeActivity = null;
        PayDepositActivity.payDepositActivity = null;
        RidingMealActivity.ridingMealActivity = null;
    }

    void installWeChat() {
        // Registers a package named com.tencent.mm with Robolectric's package manager, so the app
        // sees WeChat as installed. Without it, paying by WeChat stops at the not-installed toast.
        PackageInfo wx = new PackageInfo();
        wx.packageName = "com.tencent.mm";
        wx.applicationInfo = new ApplicationInfo();
        wx.applicationInfo.packageName = wx.packageName;
        shadowOf(app.getPackageManager()).installPackage(wx);
    }

    /** Follows the started screens to the result screen (through WeChat's entry screen when WeChat answers). */
    PaymentResultActivity result() {
        Intent next = started();
        // A WeChat payment first starts the WeChat entry screen, which has to be run before it
        // starts the result screen. An Alipay payment starts the result screen directly.
        if (next.getComponent().getClassName().equals(WXPayEntryActivity.class.getName())) {
            open(WXPayEntryActivity.class, next);
            next = started();
        }
        assertEquals(PaymentResultActivity.class.getName(), next.getComponent().getClassName());
        return open(PaymentResultActivity.class, next);
    }

    BalanceRechargeActivity recharge() {
        BalanceRechargeActivity a = open(BalanceRechargeActivity.class, null);
        // The fifth tier's label being filled in shows that the tier list has arrived.
        waitFor("the tiers", () -> text(a, R.id.text5).equals("200元"));
        return a;
    }

    @Test
    public void rechargeByAlipayEndsUnpaid() throws Exception {
        loginAs("13800000001");
        BalanceRechargeActivity a = recharge();
        assertEquals("充50元送5元", text(a, R.id.text3_1));
        assertEquals(R.drawable.image_cheng, shadowOf(a.findViewById(R.id.linear1).getBackground()).getCreatedFromResId()); // tier 1, what 去充值 charges untouched
        // Picks tier 3, whose label is read above, and then Alipay. The order amounts below are in
        // fen, the unit of the user's 1000 that the wallet shows as 10.0元.
        a.findViewById(R.id.linear3).performClick();
        a.findViewById(R.id.linear_zhifubao).performClick();
        a.findViewById(R.id.image_ok).performClick();
        PaymentResultActivity r = result();
        assertEquals("支付失败", text(r, R.id.text_payment));
        assertEquals(R.drawable.image_no, shadowOf(r.findViewById(R.id.image_payment).getBackground()).getCreatedFromResId());
        // The recharge screen finishes once it has started the result screen.
        assertTrue(a.isFinishing());
        JSONObject order = last("orders");
        assertEquals(5500, order.getInt("pay_amount"));
        assertEquals(500, order.getInt("discount_amount"));
        assertEquals("unpaid", order.getString("status"));
        // The balance stays at 1000 fen because nothing was paid.
        assertEquals(1000, server.find("users", "phone", "13800000001").getInt("amount"));
    }

    @Test
    public void rechargeByWeChatEndsUnpaidThroughItsEntryScreen() throws Exception {
        loginAs("13800000001");
        installWeChat();
        BalanceRechargeActivity a = recharge();
        // No channel is tapped, so WeChat, the default that the next test shows, is used. The
        // order's pay_channel 3 is checked below.
        a.findViewById(R.id.linear2).performClick();
        a.findViewById(R.id.image_ok).performClick();
        assertEquals("支付失败", text(result(), R.id.text_payment));
        assertTrue(a.isFinishing());
        assertEquals(3, last("orders").getInt("pay_channel"));
    }

    @Test
    public void weChatNeedsItsApp() throws Exception {
        loginAs("13800000001");
        BalanceRechargeActivity a = recharge();
        // The default channel with no WeChat package installed ends at a toast, and no screen is
        // started.
        a.findViewById(R.id.image_ok).performClick();
        waitFor("the toast", () -> "您未安装微信，请选用其他支付方式！".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void fifthTierLooksSelected() throws Exception {
        // Runs without a login and checks only the backgrounds: the tapped tier gets the
        // image_cheng background that tier 1 had while selected, and tier 1 turns to image_hui.
        BalanceRechargeActivity a = recharge();
        a.findViewById(R.id.linear5).performClick();
        assertEquals(R.drawable.image_cheng, shadowOf(a.findViewById(R.id.linear5).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.image_hui, shadowOf(a.findViewById(R.id.linear1).getBackground()).getCreatedFromResId());
    }

    @Test
    public void otherAmountIsWholeYuanFromTheFirstTier() throws Exception {
        loginAs("13800000001");
        BalanceRechargeActivity a = recharge();
        a.findViewById(R.id.linear_qita).performClick();
        EditText amount = a.findViewById(R.id.edit_qita);
        // An empty field and amounts under 10 yuan (0 and 9) are refused by toast before any order
        // is made, as the empty orders table confirms.
        String[] typed = {"", "0", "9"};
        String[] said = {"请填写充值金额", "充值金额必须大于等于10元", "充值金额必须大于等于10元"};
        for (int i = 0; i < typed.length; i++) {
            ShadowToast.reset();
            amount.setText(typed[i]);
            a.findViewById(R.id.image_ok).performClick();
            assertEquals(said[i], ShadowToast.getTextOfLatestToast());
        }
        assertEquals(0, server.table("orders").length());
        // 10 yuan, the least allowed, gets exactly 10 yuan with no bonus: an order of 1000 fen
        // with discount 0.
        amount.setText("10");
        assertEquals("所得金额:10元", text(a, R.id.text_suode));
        a.findViewById(R.id.linear_zhifubao).performClick();
        a.findViewById(R.id.image_ok).performClick();
        result();
        assertEquals(1000, last("orders").getInt("pay_amount"));
        assertEquals(0, last("orders").getInt("discount_amount"));
    }

    @Test
    public void depositByAlipayEndsUnpaid() throws Exception {
        loginAs("13800000001");
        PayDepositActivity a = open(PayDepositActivity.class, null);
        // The 299 shown is the order's 29900 fen below.
        waitFor("the amount", () -> text(a, R.id.text_charge_amount).equals("299"));
        a.findViewById(R.id.linear_zhifubao).performClick();
        a.findViewById(R.id.image_ok).performClick();
        assertEquals("支付失败", text(result(), R.id.text_payment));
        // The deposit order carries trade_type 1, while the riding plan below carries 4. The
        // unpaid deposit leaves the stored auth status at -1.
        assertEquals(1, last("orders").getInt("trade_type"));
        assertEquals(29900, last("orders").getInt("pay_amount"));
        assertEquals("-1", PreferenceClass.getInstance(app).getAuthStatus(""));
    }

    @Test
    public void paidDepositByWeChatOpensRiding() throws Exception {
        loginAs("13800000001");
        installWeChat();
        // Only here does a stub answer paid, so the result screen shows success and the stored
        // auth status becomes 0.
        WXAPIFactory.PAID = true;
        PayDepositActivity a = open(PayDepositActivity.class, null);
        waitFor("the amount", () -> text(a, R.id.text_charge_amount).equals("299"));
        a.findViewById(R.id.image_ok).performClick();
        assertEquals("支付成功", text(result(), R.id.text_payment));
        assertTrue(a.isFinishing());
        assertEquals("0", PreferenceClass.getInstance(app).getAuthStatus(""));
    }

    @Test
    public void ridingPlanIsBoughtForItsPrice() throws Exception {
        loginAs("13800000001");
        RidingMealActivity a = open(RidingMealActivity.class, null);
        ListView list = a.findViewById(R.id.xlistview);
        // Three plans arrive, and the price first shown is 7.
        waitFor("the plans", () -> list.getAdapter().getCount() == 3);
        assertEquals("新用户体验卡每人限购一次，有效期内骑行免费", text(a, R.id.text_tips));
        assertEquals("7", text(a, R.id.pic));
        // Tapping the second plan's item shows its price, 19. The order carries it as 3000 fen
        // less the 1100 discount, which is 1900 fen.
        list.getAdapter().getView(1, null, list).findViewById(R.id.ll).performClick();
        assertEquals("19", text(a, R.id.pic));
        a.findViewById(R.id.linear_zhifubao).performClick();
        a.findViewById(R.id.image_ok).performClick();
        assertEquals("支付失败", text(result(), R.id.text_payment));
        JSONObject order = last("orders");
        assertEquals(4, order.getInt("trade_type"));
        assertEquals(3000, order.getInt("pay_amount"));
        assertEquals(1100, order.getInt("discount_amount"));
    }

    @Test
    public void planWithFenIsShownAndBoughtForItsPrice() throws Exception {
        loginAs("13800000001");
        // A type 3 plan with real_amount 750 fen is shown as 7.5 on the screen and ￥7.5 in the
        // list's first row. Its order's pay_amount is 1050.
        server.find("riding_plans", "type", "3").put("real_amount", 750);
        RidingMealActivity a = open(RidingMealActivity.class, null);
        ListView list = a.findViewById(R.id.xlistview);
        waitFor("the plans", () -> list.getAdapter().getCount() == 3);
        assertEquals("7.5", text(a, R.id.pic));
        assertEquals("￥7.5", text(list, 0, R.id.top_pic));
        a.findViewById(R.id.linear_zhifubao).performClick();
        a.findViewById(R.id.image_ok).performClick();
        result();
        assertEquals(1050, last("orders").getInt("pay_amount"));
    }
}
