/*
 * Robolectric tests of the account flows run real activities against the backend replacement
 * through Host. The flows are a cold launch with and without a saved login, the login screen's
 * checks, the two-page registration with its dialogs and pickers, and the password reset. Members
 * are created by phone number. Results are checked in Global.USERINFOMAP, in the serialized login
 * file named by SAVED, in toasts and in the IM user id. Robolectric only records activities
 * started for a result, so those are built from the recorded intent and their results are fed back
 * with receiveResult. The private helpers at the end type text, answer dialogs and find views by
 * the text they show.
 */
package com.dalnoren.wangliao;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dalnoren.wangliao.activity.LoginActivity;
import com.dalnoren.wangliao.activity.MainActivity;
import com.dalnoren.wangliao.activity.StartActivity;
import com.dalnoren.wangliao.activity.fogetpawd.ForgetPwdActivity;
import com.dalnoren.wangliao.activity.register.ItemChooseActivity;
import com.dalnoren.wangliao.activity.register.RegisterOneActivity;
import com.dalnoren.wangliao.activity.register.RegisterTwoActivity;
import com.dalnoren.wangliao.activity.register.SetLabelsActivity;
import com.dalnoren.wangliao.data.Global;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import backend.BackendServer;

import io.rong.imkit.RongIM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Launch, log in, register, forgot password. */
public class AccountJobsTest extends AppTest {
    /**
     * This is the serialized file in which the app keeps the last phone and password. Tests read
     * it with Global.readSerializeData to learn whether a login was saved.
     */
    private static final String SAVED = "com.dalnoren.wangliaologininfo";

    @Test
    public void launchWithASavedLoginLogsInAndConnectsIm() {
        String phone = Host.newPhone();
        String id = Host.register(phone, "abc12345", "老王", "1", "北京");
        Host.login(phone, "abc12345");
        Host.waitFor(() -> id.equals(RongIM.getInstance().getCurrentUserId()));
        Host.reset(); // the app's process ends; its files stay

        // The second launch logs in with no typing, from the saved file alone. The IM reconnects
        // under the same id and the user map is filled again from the server.
        launch();
        Host.waitFor(() -> id.equals(RongIM.getInstance().getCurrentUserId()));
        assertEquals(id, Global.USERINFOMAP.get("id"));
        assertEquals("老王", Global.USERINFOMAP.get("nickname"));
    }

    @Test
    public void launchWithARefusedSavedLoginStaysAGuestAndAnotherMemberLogsIn() {
        String phone = Host.newPhone();
        Host.register(phone, "abc12345", "老张", "1", "北京");
        Host.login(phone, "abc12345");
        Host.post("v1/index/sendsms", "phone", phone, "check_phone_unique", "forget_pwd"); // changed on another phone
        Host.post("v1/index/checksms", "phone", phone, "code", Host.server().smsCode(phone));
        Host.post("v1/index/forgetpwd", "phone", phone, "password", "other123", "repassword", "other123");
        Host.reset();

        // The saved password no longer matches, so the launch still reaches MainActivity but as a
        // guest. The user map stays null and the refusal shows as a toast.
        launch();
        assertNull(Global.USERINFOMAP);
        assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());

        // A different member must still be able to log in after the refused saved login.
        String other = Host.newPhone();
        Host.register(other, "abc12345", "老孙", "1", "北京");
        Host.login(other, "abc12345"); // the IM connects as this member, not the first
    }

    @Test
    public void loginClosesTheScreenAndIsSaved() {
        String phone = Host.newPhone();
        String id = Host.register(phone, "abc12345", "小李", "0", "上海");
        LoginActivity login = Host.login(phone, "abc12345");
        assertEquals(id, Global.USERINFOMAP.get("id"));
        Host.waitFor(() -> id.equals(RongIM.getInstance().getCurrentUserId()));
        // The saved login is a map with phone and password keys. Joining both with a space checks
        // them in one assertion.
        Map<?, ?> saved = (Map<?, ?>) Global.readSerializeData(login, SAVED);
        assertEquals(phone + " abc12345", saved.get("phone") + " " + saved.get("password"));
    }

    @Test
    public void loginRefusesEmptyShortAndWrongPasswords() {
        String phone = Host.newPhone();
        Host.register(phone, "abc12345", "小赵", "0", "上海");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // With only a phone typed, the missing-password toast fires before any request is made.
        type(login, R.id.edit_login_phone, phone);
        login.findViewById(R.id.tv_login_login).performClick();
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        // Seven characters is one under the 8 to 16 range, so the screen refuses it without asking
        // the server.
        type(login, R.id.edit_login_pwd, "abc1234");
        login.findViewById(R.id.tv_login_login).performClick();
        assertEquals("密码为8-16位", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog()); // no request went out, so no progress dialog

        // Nine characters passes the local checks, so the request reaches the backend, which
        // refuses the wrong password. The screen stays open and nothing is saved.
        type(login, R.id.edit_login_pwd, "abc123456");
        login.findViewById(R.id.tv_login_login).performClick();
        Host.waitFor(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertNull(Global.USERINFOMAP);
        assertNull(Global.readSerializeData(login, SAVED));

        // Once the base URL points at a path that answers with a non-JSON page, the next login
        // cannot be parsed. The test only requires that the progress dialog closes and the screen
        // stays open.
        System.setProperty(BackendServer.BASEURL_PROPERTY, Host.server().url() + "files/"); // a 404 page, not JSON
        login.findViewById(R.id.tv_login_login).performClick();
        Host.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(login.isFinishing());
    }

    @Test
    public void registerGoesThroughEveryPageAndLogsIn() throws Exception {
        String phone = Host.newPhone();
        // This member is registered first so that its id can be typed as the referrer on the last
        // page.
        String referrer = Host.register(Host.newPhone(), "abc12345", "介绍人", "1", "北京");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_login_account_register).performClick();
        // Host.next hands back the RegisterOneActivity that the previous click started.
        RegisterOneActivity one = Host.next(RegisterOneActivity.class);
        askSmsCode(one, R.id.edit_register_phone, R.id.tv_register_fetch_authcode, phone);
        // The code is read from the backend replacement's record for this phone, which askSmsCode
        // waited for.
        type(one, R.id.edit_register_authcode, Host.server().smsCode(phone));
        type(one, R.id.edit_register_pwd, "pass2024");
        one.findViewById(R.id.tv_register_register).performClick();
        RegisterTwoActivity two = Host.next(RegisterTwoActivity.class);

        // RegisterTwoActivity holds both pages. The first has the avatar, nickname, gender,
        // birthday, places, job and status. The second has the cover, conditions, labels and
        // referrer.
        pickImage(two, R.id.image_register_two_upload_avatar);
        typeInDialog(two, R.id.relative_register_two_nickname, "新朋友");
        // Item 1 of the gender list is stored on the server as gender 0, as the final assertion
        // expects.
        chooseInDialog(two, R.id.relative_register_two_gender, 1); // 女
        two.findViewById(R.id.relative_register_two_birthday).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so month 4 is May, and the server returns 1996-05-20.
        date.updateDate(1996, 4, 20);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs whatever the dialog posted before the next click.
        shadowOf(Looper.getMainLooper()).idle();
        // Submitting before the places are chosen is refused with a toast, and the page stays
        // where it is.
        two.findViewById(R.id.tv_register_two_register).performClick();
        assertEquals("请选择所在地", ShadowToast.getTextOfLatestToast());
        // choosePlace taps the province, then the city. The server later reports only the city
        // names, 广州市 and 杭州市.
        choosePlace(two, R.id.relative_register_two_city, "广东省", "广州市");
        choosePlace(two, R.id.relative_register_two_hometown, "浙江省", "杭州市");
        typeInDialog(two, R.id.relative_register_two_job, "设计师");
        // Item 2 of the status list is stored as emotion 2.
        chooseInDialog(two, R.id.relative_register_two_marry_status, 2); // 单身
        two.findViewById(R.id.tv_register_two_register).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // This submit moves to the second page. A key other than back is then sent, and the page
        // must stay on its second half.
        two.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        shadowOf(Looper.getMainLooper()).idle(); // only back returns to the first page

        pickImage(two, R.id.relative_register_info2_cover);
        typeInDialog(two, R.id.relative_register_info2_friends_condition, "真诚相待");
        two.findViewById(R.id.relative_register_info2_labels).performClick();
        // The labels screen is built from the recorded request. Its result is handed back to the
        // register page after the labels are added.
        Intent request = shadowOf(two).getNextStartedActivityForResult().intent;
        SetLabelsActivity labels = Robolectric.buildActivity(SetLabelsActivity.class, request).setup().get();
        for (String label : new String[]{"旅行", "美食"}) {
            type(labels, R.id.edit_set_labels, label);
            labels.findViewById(R.id.tv_set_labels_add).performClick();
        }
        // tap finds the visible text and clicks its nearest clickable ancestor.
        tap(labels, "确定");
        shadowOf(two).receiveResult(request, shadowOf(labels).getResultCode(), shadowOf(labels).getResultIntent());
        type(two, R.id.edit_register_info2_recommend_id, referrer);
        two.findViewById(R.id.tv_register_info2_submit).performClick();

        // A successful submit logs in and finishes the whole chain of screens, the login screen
        // included.
        Host.waitFor(two::isFinishing);
        assertTrue(one.isFinishing() && login.isFinishing());
        // The member id is looked up on the server by phone, so this proves the new account is the
        // one now in the user map.
        assertEquals(Host.server().memberId(phone), Global.USERINFOMAP.get("id"));
        assertEquals("pass2024", ((Map<?, ?>) Global.readSerializeData(two, SAVED)).get("password"));
        // The profile is fetched again from the backend with the new token, to prove each field
        // reached the server and not only the screen.
        Map<?, ?> p = (Map<?, ?>) new Gson().fromJson(Host.post("v1/member/memberinfo",
                "token", (String) Global.USERINFOMAP.get("token")), Map.class).get("response");
        // The expected string shows the conversions: 女 is stored as 0, the zero-based month 4
        // becomes 05, and the labels are joined by a comma.
        assertEquals("新朋友 0 1996-05-20 广州市 杭州市 设计师 2 旅行,美食 真诚相待 " + referrer, p.get("nickname") + " " + p.get("gender")
                + " " + p.get("birthday") + " " + p.get("city") + " " + p.get("hometown") + " " + p.get("work")
                + " " + p.get("emotion") + " " + p.get("label") + " " + p.get("condition") + " " + p.get("recom"));
        // The uploaded avatar and cover are returned as URLs under the server's files path.
        assertTrue(((String) p.get("avatar")).startsWith(Host.server().url() + "files/"));
        assertTrue(((String) p.get("image")).startsWith(Host.server().url() + "files/"));
    }

    @Test
    public void registerRefusesAWrongSmsCode() {
        String phone = Host.newPhone();
        RegisterOneActivity one = Robolectric.buildActivity(RegisterOneActivity.class).setup().get();
        askSmsCode(one, R.id.edit_register_phone, R.id.tv_register_fetch_authcode, phone);
        // Of two fixed codes, this takes whichever differs from the real one, so the entered code
        // is always wrong.
        type(one, R.id.edit_register_authcode, Host.server().smsCode(phone).equals("123456") ? "654321" : "123456");
        type(one, R.id.edit_register_pwd, "pass2024");
        one.findViewById(R.id.tv_register_register).performClick();
        Host.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // No activity was started, so registration did not move past the first screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void registerFirstPageBackArrowCloses() {
        // The activity is built on its own, outside the register flow. The back arrow on its first
        // page finishes it.
        RegisterTwoActivity two = Robolectric.buildActivity(RegisterTwoActivity.class).setup().get();
        two.findViewById(R.id.image_frag_register_info_1_back).performClick();
        assertTrue(two.isFinishing());
    }

    @Test
    public void forgotPasswordSetsANewPassword() {
        String phone = Host.newPhone();
        Host.register(phone, "abc12345", "小周", "1", "北京");
        // Starting from the login screen's link also covers the way into the reset screen.
        Robolectric.buildActivity(LoginActivity.class).setup().get().findViewById(R.id.tv_login_forget_pwd).performClick();
        ForgetPwdActivity forget = resetTo(Host.next(ForgetPwdActivity.class), phone, "newpass99", "newpass99");
        // The reset screen finishes once the new password has been set.
        Host.waitFor(forget::isFinishing);

        // The old password is refused and the new one accepted, which proves the change reached
        // the backend.
        LoginActivity old = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(old, R.id.edit_login_phone, phone);
        type(old, R.id.edit_login_pwd, "abc12345");
        old.findViewById(R.id.tv_login_login).performClick();
        Host.waitFor(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(old.isFinishing());
        Host.login(phone, "newpass99");
        assertEquals(Host.server().memberId(phone), Global.USERINFOMAP.get("id"));
    }

    @Test
    public void forgotPasswordRefusesTwoDifferentPasswords() {
        String phone = Host.newPhone();
        Host.register(phone, "abc12345", "小吴", "1", "北京");
        ForgetPwdActivity forget = Robolectric.buildActivity(ForgetPwdActivity.class).setup().get();
        // Mismatched passwords are caught on the device, so the toast is there at once, with no
        // wait.
        resetTo(forget, phone, "newpass99", "newpass98");
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        assertFalse(forget.isFinishing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // nothing sent
    }

    /**
     * Builds StartActivity from the launcher intent, as a cold start does, then takes the
     * MainActivity that the splash goes on to.
     */
    private static void launch() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Robolectric.buildActivity(StartActivity.class, launcher).setup();
        Host.next(MainActivity.class);
    }

    /**
     * Sets the text directly. No key events or focus changes are simulated.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Returns once the backend has recorded a code for the phone, so callers can read it straight
     * away.
     */
    private static void askSmsCode(Activity activity, int phoneId, int buttonId, String phone) {
        type(activity, phoneId, phone);
        activity.findViewById(buttonId).performClick();
        // The server's record, not the toast, shows that the code request went through.
        Host.waitFor(() -> Host.server().smsCode(phone) != null);
    }

    /** ForgetPwdActivity: phone and SMS code verified, then the new password twice. */
    private static ForgetPwdActivity resetTo(ForgetPwdActivity forget, String phone, String pwd, String again) {
        // The first step verifies the phone and the SMS code. The password fields are typed only
        // after it succeeds.
        askSmsCode(forget, R.id.edit_forget_pwd_phone, R.id.tv_forget_pwd_fetch_authcode, phone);
        type(forget, R.id.edit_forget_pwd_authcode, Host.server().smsCode(phone));
        forget.findViewById(R.id.tv_forget_pwd_next).performClick();
        // The password fields appear only after the code step passes, so the wait keeps the typing
        // from hitting a missing view.
        Host.waitFor(() -> forget.findViewById(R.id.edit_forget_pwd_pwd) != null);
        type(forget, R.id.edit_forget_pwd_pwd, pwd);
        type(forget, R.id.edit_forget_pwd_confirm_pwd, again);
        forget.findViewById(R.id.tv_forget_pwd_confirm).performClick();
        return forget;
    }

    /** Taps the view, answers the system picker with an image file and waits for its upload. */
    private static void pickImage(Activity activity, int viewId) throws Exception {
        activity.findViewById(viewId).performClick();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The file name includes the view id, so the avatar and cover picks write separate files.
        File png = new File(activity.getCacheDir(), "pick" + viewId + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        // Right after the result, the latest dialog is the upload's progress dialog. Once it is
        // hidden, the upload has ended.
        Dialog progress = ShadowDialog.getLatestDialog();
        Host.waitFor(() -> !progress.isShowing());
    }

    private static void typeInDialog(Activity activity, int viewId, String text) {
        activity.findViewById(viewId).performClick();
        // The dialog's custom view is expected to hold its EditText as the first child.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(0)).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void chooseInDialog(Activity activity, int viewId, int item) {
        activity.findViewById(viewId).performClick();
        // The list item is clicked with the index as both position and id, and with no row view.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, item, item);
    }

    /** ItemChooseActivity as the user drills down its region list, its result handed back. */
    private static void choosePlace(Activity from, int viewId, String... path) {
        from.findViewById(viewId).performClick();
        Intent request = shadowOf(from).getNextStartedActivityForResult().intent;
        ItemChooseActivity choose = Robolectric.buildActivity(ItemChooseActivity.class, request).setup().get();
        for (String place : path) {
            // The names of each level may appear only later, so each one is awaited before it is
            // tapped.
            Host.waitFor(() -> Host.texts(choose.getWindow().getDecorView()).contains(place));
            tap(choose, place);
        }
        Host.waitFor(() -> Host.texts(choose.getWindow().getDecorView()).contains("确定"));
        tap(choose, "确定");
        // The chooser's result code and data go back to the first screen as its activity result.
        shadowOf(from).receiveResult(request, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
    }

    /** Taps the clickable view that shows this text. */
    private static void tap(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        // Climbs through the parents until one is clickable, so tapping a label inside a row
        // clicks the row.
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private static View find(View view, String text) {
        // The search is depth-first in child order. isShown also rejects views under a hidden
        // parent.
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
