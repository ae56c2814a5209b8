/*
 * Robolectric tests of four older account screens: credit points, invited friends, company details
 * and withdrawals. Most tests seed a server table for PHONE, start the screen with the shared
 * start helper and wait until its list adapter holds the expected count. Paging is driven by pull
 * with a negative dy, which first scrolls to the list's last row. Row texts are read through cell,
 * which binds a fresh row view from the adapter. A page past the end must leave the shown rows in
 * place, and an empty first answer hides the list until a pull-down finds rows.
 */
package com.az.kycfdc.older;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static server.BikeServer.obj;

import android.view.View;
import android.widget.ListView;

import com.az.kycfdc.R;
import com.az.kycfdc.activity.MyCompanyActivity;
import com.az.kycfdc.activity.MyIntegralActivity;
import com.az.kycfdc.activity.MyInvitelActivity;
import com.az.kycfdc.activity.QueryWithdrawActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class OlderListsTest extends OlderTest {

    @Test
    public void creditPointsLoadPageByPageAndOpenTheRules() throws Exception {
        loginAs(PHONE);
        // Nine records dated 2026-12-10 to 2026-12-18 are added, yet page 1 shows ten rows and the
        // pull-up makes twelve, so the server's answer also carries records beyond these nine.
        for (int i = 0; i < 9; i++) server.table("old_credits").put(obj("phone", PHONE, "createtime", "2026-12-1" + i, "creditscore", "2", "credittype", "2"));
        MyIntegralActivity a = start(MyIntegralActivity.class);
        ListView lv = a.findViewById(R.id.lv_myintegral_data);
        waitFor("page 1", () -> lv.getAdapter().getCount() == 10);
        assertEquals("用户首次注册", cell(lv, 0, R.id.tv_myintegral_state));
        assertEquals("－", cell(lv, 2, R.id.tv_expense_price_upordown));
        // A negative dy drags upward from the list's end, the gesture that asks for the next page;
        // pull then advances one second for the screen's delay.
        pull(a.findViewById(R.id.pull_refresh_view_lv_myintegral), -200);
        waitFor("page 2 after page 1", () -> lv.getAdapter().getCount() == 12);
        // Row 11, the last of twelve, carries the loop's last date, so page 2 is appended after
        // page 1 rather than replacing it.
        assertEquals("2026-12-18", cell(lv, 11, R.id.tv_myintegral_time));
        a.findViewById(R.id.tv_myintegral_rule).performClick();
        assertEquals(".activity.RuleActivity", next(a));
    }

    @Test
    public void invitedFriendsShowTheirRealNameState() throws Exception {
        loginAs(PHONE);
        // A users record with real_name_status "0" is what the row shows as verified; an inviter
        // with no such record shows as not verified, as the no-data test checks.
        server.table("users").put(obj("phone", "13800000009", "real_name_status", "0"));
        MyInvitelActivity a = start(MyInvitelActivity.class);
        ListView lv = a.findViewById(R.id.lv_myinvite_data);
        waitFor("rows", () -> lv.getAdapter().getCount() == 1);
        assertEquals("13800000009", cell(lv, 0, R.id.tv_invite_inviter));
        assertEquals("已实名认证", cell(lv, 0, R.id.tv_invite_isrealname));
    }

    /** A pull-up appends the next page; past the last page the rows stay shown. */
    @Test
    public void invitesPageOnAndStayPastTheEnd() throws Exception {
        loginAs(PHONE);
        // Ten added invites plus the one already on the server make eleven: ten on page 1 and one
        // on page 2.
        for (int i = 0; i < 10; i++) server.table("old_invites").put(obj("phone", PHONE, "inviter", "1390000000" + i));
        MyInvitelActivity a = start(MyInvitelActivity.class);
        ListView lv = a.findViewById(R.id.lv_myinvite_data);
        waitFor("page 1", () -> lv.getAdapter().getCount() == 10);
        pull(a.findViewById(R.id.pull_refresh_view_lv_myinvite), -200);
        waitFor("page 2 after page 1", () -> lv.getAdapter().getCount() == 11);
        // Position 10 is the eleventh row, the inviter built at i = 9.
        assertEquals("13900000009", cell(lv, 10, R.id.tv_invite_inviter));
        pull(a.findViewById(R.id.pull_refresh_view_lv_myinvite), -200);
        // The third pull finds an empty page: the no-data toast appears, yet the list stays
        // visible with its eleven rows.
        waitFor("past the end", () -> "暂无数据".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, lv.getVisibility());
        assertEquals(11, lv.getAdapter().getCount());
    }

    /** 0030 hides the list and shows the message; once there are rows, a pull-down brings the list back. */
    @Test
    public void noDataHidesTheListUntilRowsCome() throws Exception {
        loginAs(PHONE);
        // Removing the one stored invite makes page 1 empty, the case the screen answers by hiding
        // the list.
        server.table("old_invites").remove(0);
        MyInvitelActivity a = start(MyInvitelActivity.class);
        ListView lv = a.findViewById(R.id.lv_myinvite_data);
        waitFor("no data", () -> lv.getVisibility() == View.GONE);
        assertEquals("暂无数据", text(a, R.id.tv_query_invite_tip));
        assertEquals("暂无数据", ShadowToast.getTextOfLatestToast());
        server.table("old_invites").put(obj("phone", PHONE, "inviter", "13800000008"));
        // A positive dy pulls down from the top, which reloads and must undo the GONE left by the
        // empty answer.
        pull(a.findViewById(R.id.pull_refresh_view_lv_myinvite), 200);
        waitFor("rows again", () -> lv.getVisibility() == View.VISIBLE && lv.getAdapter().getCount() == 1);
        assertEquals("未实名认证", cell(lv, 0, R.id.tv_invite_isrealname));
    }

    @Test
    public void companyShowsItsSixValues() {
        // This test doesn't log in first.
        MyCompanyActivity a = start(MyCompanyActivity.class);
        // The name stays empty until the server's answer is bound, so a non-empty name marks the
        // load as done.
        waitFor("company", () -> !text(a, R.id.tv_mycompany_new_name).isEmpty());
        assertEquals("4.3.101", text(a, R.id.tv_mycompany_new_versionname));
        assertEquals("快易出行科技有限公司", text(a, R.id.tv_mycompany_new_name));
        assertEquals("0451-88886666", text(a, R.id.tv_mycompany_new_tel));
        assertEquals("service@bikeshare.example", text(a, R.id.tv_mycompany_new_mailbox));
        assertEquals("www.bikeshare.example", text(a, R.id.tv_mycompany_new_official));
        assertTrue(text(a, R.id.tv_mycompany_new_introduce).startsWith("快易出行提供"));
    }

    @Test
    public void withdrawalsComeSignedAndPageByPage() throws Exception {
        loginAs(PHONE);
        // Ten withdrawals of 1.00 are seeded; page 1 shows ten rows and page 2 adds one more.
        for (int i = 0; i < 10; i++) server.table("old_withdrawals").put(obj("phone", PHONE, "seqno", "W" + i, "bankname", "中国银行", "cashmoney", "1.00"));
        QueryWithdrawActivity a = start(QueryWithdrawActivity.class);
        ListView lv = a.findViewById(R.id.lv_querywithdraw);
        waitFor("rows", () -> lv.getAdapter().getCount() == 10);
        // Row 0 shows a different bank and 20.00, so it isn't one of the seeded rows.
        assertEquals("中国工商银行", cell(lv, 0, R.id.tv_withdraw_cardname));
        assertEquals("20.00", cell(lv, 0, R.id.tv_withdraw_money));
        pull(a.findViewById(R.id.pull_refresh_view_fragment_query_withdraw), -200);
        waitFor("page 2 after page 1", () -> lv.getAdapter().getCount() == 11);
        // Row 0 unchanged after the pull shows page 2 went to the end.
        assertEquals("中国工商银行", cell(lv, 0, R.id.tv_withdraw_cardname));
        pull(a.findViewById(R.id.pull_refresh_view_fragment_query_withdraw), -200);
        // Past the last page this screen toasts a retry message, not the no-data message the other
        // lists use.
        waitFor("past the last page", () -> "请重试！".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The withdrawal list is signed with the phone's clock: ten minutes off the server's, it is refused and the screen asks to check the time. */
    @Test
    public void aSignatureFromAWrongClockIsRefused() throws Exception {
        loginAs(PHONE);
        // An offset of 600 puts the server ten minutes away from the phone's clock, so the
        // signature made with the phone's time is refused.
        server.db.put("old_clock_offset", 600);
        QueryWithdrawActivity a = start(QueryWithdrawActivity.class);
        waitFor("refused", () -> "签名验证失败，请检查手机是否为当前时间并重试！".equals(ShadowToast.getTextOfLatestToast()));
        // The refusal leaves the adapter empty.
        assertEquals(0, ((ListView) a.findViewById(R.id.lv_querywithdraw)).getAdapter().getCount());
    }
}
