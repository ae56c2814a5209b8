/*
 * Drives the account screens through Robolectric against the test server. Each test starts logged
 * out, types into fields, clicks, and then runs the looper until the screen finishes, a toast
 * appears or a preference changes. SMS codes are read from the server's record of codes it sent. A
 * wrong code is built as one that surely differs from that record. The assertions check both the
 * app's preferences and the user objects returned by loginAs and server.find, which the tests read
 * back to see what the server changed.
 */
package com.az.kycfdc.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.az.kycfdc.AppTest;
import com.az.kycfdc.R;
import com.az.kycfdc.activity.LoginActivity;
import com.az.kycfdc.activity.PersonalSettingActivity;
import com.az.kycfdc.activity.RealNameActivity;
import com.az.kycfdc.activity.SettingNickNameActivity;
import com.az.kycfdc.activity.VerificationNumberActivity;
import com.az.kycfdc.tool.PreferenceClass;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Logging in, the real-name check and changing the phone number, through their screens. */
public class AccountTest extends AppTest {

    PreferenceClass pref;

    @Before
    public void loggedOut() {
        // Blanks each account preference so no login from an earlier test carries over. JUnit runs
        // a superclass's @Before methods before a subclass's, so app is already set here.
        pref = PreferenceClass.getInstance(app);
        pref.setToken("");
        pref.setUserPn("");
        pref.setNickName("");
        pref.setPicUrl("");
        pref.setRealNameStatus("");
        pref.setAmount("");
        pref.setAuthStatus("");
    }

    /**
     * Sets the field's text in one go, which runs its text watchers but sends no key events.
     */
    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The screen a click on this view of a starts, built. */
    static <T extends Activity> T open(Activity a, int id, Class<T> screen) {
        // Under Robolectric the click only records the intent. The next screen is built by hand
        // from that same intent so it receives the same extras.
        a.findViewById(id).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        // Fails when the click started a screen other than the one expected.
        assertEquals(screen.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(screen, i).setup().get();
    }

    /** Asks for a code for the typed number and types the code the server logged. */
    void code(Activity a, String phone) {
        type(a, R.id.edit_pn, phone);
        a.findViewById(R.id.getcode_btn_register).performClick();
        // The server keeps each sent code keyed by phone, so this wait ends once the request has
        // reached it.
        waitFor("sms code", () -> server.smsCodes.containsKey(phone));
        // The disabled button shows the screen has handled the server's reply before the code is
        // typed.
        waitFor("countdown", () -> !a.findViewById(R.id.getcode_btn_register).isEnabled());
        type(a, R.id.edit_code, server.smsCodes.get(phone));
    }

    @Test
    public void loginStoresTheUserAndOpensTheMapAgain() throws Exception {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        code(a, "13800000001");
        a.findViewById(R.id.button_login).performClick();
        waitFor("login", a::isFinishing);
        // A successful login finishes the login screen and starts MainActivity.
        assertEquals("com.az.kycfdc.activity.MainActivity", shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals(server.find("users", "phone", "13800000001").getString("token"), pref.getToken(""));
        // 1000 is the seeded user's amount. "-1" auth status matches what loginAs stores for a
        // user with no deposit.
        assertEquals("1000", pref.getAmount(""));
        assertEquals("-1", pref.getAuthStatus(""));
        assertEquals("-1", pref.getRealNameStatus(""));
        assertEquals("13800000001", pref.getUserPn(""));
    }

    @Test
    public void loginRefusesAWrongCodeAndAShortNumberAndMakesNewUsers() {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Ten digits. The screen refuses the number with a toast without calling the server, so
        // the assertion can follow the click at once. The login after it is refused the same way.
        type(a, R.id.edit_pn, "1380000000");
        a.findViewById(R.id.getcode_btn_register).performClick();
        assertEquals("手机号码格式不正确", ShadowToast.getTextOfLatestToast());
        type(a, R.id.edit_code, "123456");
        a.findViewById(R.id.button_login).performClick();
        assertEquals("输入信息有误", ShadowToast.getTextOfLatestToast());

        code(a, "13900000009");
        String right = server.smsCodes.get("13900000009");
        // Picks a six-digit code that surely differs from the one sent.
        type(a, R.id.edit_code, right.equals("000000") ? "111111" : "000000");
        a.findViewById(R.id.button_login).performClick();
        waitFor("refusal", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A refused code leaves no token and creates no user. The right code, typed on the same
        // screen, then creates the user with amount 0.
        assertEquals("", pref.getToken(""));
        assertNull(server.find("users", "phone", "13900000009"));

        type(a, R.id.edit_code, right);
        a.findViewById(R.id.button_login).performClick();
        waitFor("login", a::isFinishing);
        assertNotNull(server.find("users", "phone", "13900000009"));
        assertEquals("0", pref.getAmount(""));
    }

    @Test
    public void realNameCheckPassesTheUser() throws Exception {
        JSONObject u = loginAs("13800000001");
        RealNameActivity a = Robolectric.buildActivity(RealNameActivity.class).setup().get();
        // The first ID number is refused with a toast and the screen stays open. The second
        // passes, and status "0" is stored both in the app and on the server's user.
        type(a, R.id.edit_name, "张三");
        type(a, R.id.edit_id_card, "110105194912310021");
        a.findViewById(R.id.button_real_name).performClick();
        waitFor("refusal", () -> "姓名或身份证号有误".equals(ShadowToast.getTextOfLatestToast()));
        type(a, R.id.edit_id_card, "11010519491231002X");
        a.findViewById(R.id.button_real_name).performClick();
        waitFor("check", a::isFinishing);
        assertEquals("0", pref.getRealNameStatus(""));
        assertEquals("0", u.getString("real_name_status"));
    }

    @Test
    public void changingThePhoneEndsTheLogin() throws Exception {
        JSONObject u = loginAs("13800000001");
        PersonalSettingActivity p = Robolectric.buildActivity(PersonalSettingActivity.class).setup().get();
        // Opened from the profile's phone row rather than built directly, so the test also checks
        // that the row starts this screen.
        VerificationNumberActivity a = open(p, R.id.linear_number, VerificationNumberActivity.class);
        code(a, "13900000002");
        a.findViewById(R.id.button_verification).performClick();
        // The fallback "x" means the wait ends only once a token is stored as an empty string; a
        // removed token would not count.
        waitFor("change", () -> "".equals(pref.getToken("x")));
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The login screen starts on a cleared task, so no screen from the old login is left
        // behind it.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals("13900000002", u.getString("phone"));
    }

    @Test
    public void phoneChangeRefusesAWrongCodeAndAShortNumber() throws Exception {
        JSONObject u = loginAs("13800000001");
        VerificationNumberActivity a = Robolectric.buildActivity(VerificationNumberActivity.class).setup().get();
        // Nine digits, refused locally like the ten-digit number in the login test.
        type(a, R.id.edit_pn, "139000000");
        a.findViewById(R.id.getcode_btn_register).performClick();
        assertEquals("手机号码格式不正确", ShadowToast.getTextOfLatestToast());
        type(a, R.id.edit_code, "123456");
        a.findViewById(R.id.button_verification).performClick();
        assertEquals("输入信息有误", ShadowToast.getTextOfLatestToast());

        code(a, "13900000002");
        type(a, R.id.edit_code, server.smsCodes.get("13900000002").equals("000000") ? "111111" : "000000");
        a.findViewById(R.id.button_verification).performClick();
        waitFor("refusal", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // After a wrong code, the server's record keeps the old phone and the app keeps its token.
        assertEquals("13800000001", u.getString("phone"));
        assertEquals(u.getString("token"), pref.getToken(""));
    }

    @Test
    public void theProfileShowsTheUserAndUploadsACroppedAvatar() throws Exception {
        JSONObject u = loginAs("13800000001");
        PersonalSettingActivity a = Robolectric.buildActivity(PersonalSettingActivity.class).setup().get();
        // With no nickname the placeholder shows, and the phone appears with its middle four
        // digits masked.
        assertEquals("未设置", text(a, R.id.text_nick_name));
        assertEquals("138****0001", text(a, R.id.text_number));
        // The portrait row opens a dialog. Clicking its customer_haerbin view starts an activity
        // for a result, read below.
        a.findViewById(R.id.linear_portrait).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.customer_haerbin).performClick();
        File f = new File(app.getCacheDir(), "me.png");
        // A three-byte file serves as the picked image, so the upload can be checked by its size.
        Files.write(f.toPath(), new byte[]{1, 2, 3});
        ArrayList<String> paths = new ArrayList<>(Collections.singletonList(f.getPath()));
        // Returning the picked path as that activity's result makes the screen ask for a crop of
        // the same path.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("album.paths", paths));
        Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(f.getPath(), crop.getStringArrayListExtra("AlbumCrop.KEY_INPUT_PATH_ARRAY").get(0));
        // Feeding the same path back as the crop output starts the upload, and the stored picture
        // URL then changes.
        shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent().putStringArrayListExtra("AlbumCrop.KEY_OUTPUT_IMAGE_LIST", paths));
        waitFor("upload", () -> !pref.getPicUrl("").isEmpty());
        assertEquals(u.getString("pic_url"), pref.getPicUrl(""));
        // The server keeps the file under the URL with its API origin removed, and all three bytes
        // arrived.
        assertEquals(3, server.files.get(u.getString("pic_url").replace(server.api(), "")).length);
    }

    @Test
    public void aNewNicknameIsSavedAndShownOnTheProfile() throws Exception {
        JSONObject u = loginAs("13800000001");
        ActivityController<PersonalSettingActivity> c = Robolectric.buildActivity(PersonalSettingActivity.class).setup();
        SettingNickNameActivity a = open(c.get(), R.id.linear_nick_name, SettingNickNameActivity.class);
        type(a, R.id.edit_nick_name, "骑手");
        a.findViewById(R.id.button_save).performClick();
        waitFor("save", a::isFinishing);
        assertEquals("骑手", u.getString("nick_name"));
        // Pause, stop and restart the profile so it shows the nickname again on coming back, as it
        // would after the edit screen closes.
        c.pause().stop().restart();
        assertEquals("骑手", text(c.get(), R.id.text_nick_name));
    }
}
