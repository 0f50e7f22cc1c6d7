package com.dalnoren.wangliao;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalnoren.wangliao.activity.MainActivity;
import com.dalnoren.wangliao.activity.MyLevelActivity;
import com.dalnoren.wangliao.activity.StartActivity;
import com.dalnoren.wangliao.activity.TabViewWebActivity;
import com.dalnoren.wangliao.activity.VideoPlayActivity;
import com.dalnoren.wangliao.activity.WebActivity;
import com.dalnoren.wangliao.bean.WeiXinLoginReturnBean;
import com.dalnoren.wangliao.data.Global;
import com.dalnoren.wangliao.utils.DalnorenBroadcastUtils;
import com.dalnoren.wangliao.utils.SharedPreferenceUtils;
import com.dalnoren.wangliao.view.MyJCVideoPlayerStandard;
import com.dalnoren.wangliao.view.MyWebView;
import com.dalnoren.wangliao.wxapi.WXEntryActivity;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.tencent.mm.sdk.modelbase.BaseResp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Mine tab, the web pages and their http://dalnoren-app/ bridge, share, pay
 * online, red-packet withdrawal and the WeChat callback. The web view runs no page: a link is
 * followed by asking the WebViewClient as the WebView does, and what the app hands back to the
 * page is the last url the WebView was given.
 */
public class MineWebJobsTest extends AppTest {
    private static final String APP = "http://dalnoren-app/";
    private String memberId;

    /** A new member logged in through LoginActivity, then the main screen with the h5 urls. */
    private MainActivity member(String nickname) {
        String phone = Host.newPhone();
        memberId = Host.register(phone, "abc12345", nickname, "1", "北京");
        Host.login(phone, "abc12345");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.waitFor(() -> Global.H5Map != null && Global.H5Map.containsKey("my_wallet"));
        return main;
    }

    private static WebActivity web(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class).putExtra("url", url);
        return Robolectric.buildActivity(WebActivity.class, intent).setup().get();
    }

    private static WebView view(WebActivity web) {
        return ((MyWebView) web.findViewById(R.id.view_my_webview)).getCurrentWebview();
    }

    /** The page follows a link: the WebView asks its client. */
    private static void tap(WebActivity web, String link) {
        shadowOf(view(web)).getWebViewClient().shouldOverrideUrlLoading(view(web), link);
        Host.waitFor(() -> true);
    }

    private static String loaded(WebActivity web) {
        return shadowOf(view(web)).getLastLoadedUrl();
    }

    private static String callback(String... args) {
        return "javascript:c3_navtive_user.callback('" + String.join("','", args) + "');";
    }

    private static void click(Dialog dialog, int button) {
        ((AlertDialog) dialog).getButton(button).performClick();
        Host.waitFor(() -> true);
    }

    private static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static String token() {
        return (String) Global.readSerializeData(RuntimeEnvironment.getApplication(), "com.dalnoren.wangliaotoken");
    }

    /** GET as the web view does: the page's html, or where its redirect sends the view. */
    private static String get(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setInstanceFollowRedirects(false);
        if (c.getResponseCode() == 302) {
            return c.getHeaderField("Location");
        }
        try (Scanner s = new Scanner(c.getInputStream(), "UTF-8")) {
            return s.useDelimiter("\\A").next();
        }
    }

    /** The first link in the page that starts with prefix. */
    private static String link(String html, String prefix) {
        Matcher m = Pattern.compile("href=\"(" + Pattern.quote(prefix) + "[^\"]*)\"").matcher(html);
        assertTrue(prefix, m.find());
        return m.group(1).replace("&amp;", "&");
    }

    private static void clickText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            v.performClick();
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                clickText(((ViewGroup) v).getChildAt(i), text);
            }
        }
    }

    private static File image(String name) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void mineTabShowsTheMemberAndOpensItsPages() {
        member("木子");
        Robolectric.buildActivity(StartActivity.class).setup(); // the launcher's start, which measures the screen
        MainActivity main = Host.next(MainActivity.class);
        Host.server().setCoins(memberId, 35);
        main.findViewById(R.id.view_nav_mime).performClick();
        View screen = main.getWindow().getDecorView();
        Host.waitFor(() -> Host.texts(screen).contains("35金币"));
        assertTrue(Host.texts(screen).containsAll(Arrays.asList("木子", "网聊号：" + (100000 + Integer.parseInt(memberId)), "LV.1", "0红包", "开通VIP")));

        int[] entries = {R.id.tv_main_mime_dynamci, R.id.tv_main_mime_smallvideo, R.id.tv_main_mime_fav, R.id.relative_mime_my_wallet,
                R.id.relative_mime_my_coin, R.id.relative_mime_userinfo, R.id.relative_mime_share, R.id.relative_mime_setting, R.id.relative_mime_vip_server};
        String[] pages = {"my_tiezi", "my_media", "my_favs", "my_wallet", "my_account", "setmemberinfo", "share", "setting", "vip_service"};
        for (int i = 0; i < entries.length; i++) {
            main.findViewById(entries[i]).performClick();
            assertEquals(Global.H5Map.get(pages[i]), Host.next(WebActivity.class).getIntent().getStringExtra("url"));
        }

        main.findViewById(R.id.relative_mime_my_level).performClick();
        MyLevelActivity level = Host.next(MyLevelActivity.class);
        assertTrue(Host.texts(level.getWindow().getDecorView()).containsAll(Arrays.asList("LV.1", "下一等级：LV.2", "还需12.0成长值", "0.0/12")));
        View growUp = level.findViewById(R.id.view_level_growup);
        float[] number = new float[2], day = new float[2]; // x and width of the day count and of its unit
        growUp.draw(new Canvas(Bitmap.createBitmap(growUp.getWidth(), growUp.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                float[] at = "0.0".equals(text) ? number : "天".equals(text) ? day : new float[2];
                at[0] = x;
                at[1] = paint.measureText(text);
            }
        });
        assertTrue(Math.abs(day[0] - day[1] / 2 - number[0] - number[1] / 2) < day[1]); // the unit right beside the count
        level.findViewById(R.id.tv_level_growup_open_vip).performClick();
        assertEquals(Global.H5Map.get("vip_service"), Host.next(WebActivity.class).getIntent().getStringExtra("url"));
    }

    @Test
    public void mineTabAnswerAfterTheScreenIsGoneCrashesNothing() {
        member("木子");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.view_nav_mime).performClick();
        main.get().getSupportFragmentManager().executePendingTransactions(); // asks for the member's info
        Object before = Global.USERINFOMAP;
        main.pause().stop().destroy();
        Host.waitFor(() -> Global.USERINFOMAP != before);
    }

    @Test
    public void webPageLoadsWithTokenTakesTitleAndUploadsPickedImages() throws Exception {
        member("阿木");
        String page = Global.H5Map.get("setmemberinfo");
        WebActivity web = web(page);
        assertEquals(page, loaded(web));
        assertEquals(token(), shadowOf(view(web)).getLastAdditionalHttpHeaders().get("token"));
        shadowOf(view(web)).getWebChromeClient().onReceivedTitle(view(web), "个人资料");
        Toolbar toolbar = web.findViewById(R.id.toolbar_base_activity);
        assertEquals("个人资料", toolbar.getTitle().toString());
        shadowOf(view(web)).getWebChromeClient().onReceivedTitle(view(web), "www.dalnoren.com");
        assertEquals("个人资料", toolbar.getTitle().toString());

        tap(web, link(get(page), APP + "open_gallery?"));
        Intent picker = shadowOf(web).getNextStartedActivityForResult().intent;
        shadowOf(web).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image("a.png"))));
        Host.waitFor(() -> loaded(web).startsWith("javascript:"));
        Matcher m = Pattern.compile("callback\\('avatar','(files/[^']*)'\\)").matcher(loaded(web));
        assertTrue(loaded(web), m.find());
        assertNotNull(get(Host.server().url() + m.group(1))); // served back by the image host

        tap(web, APP + "open_gallery?uptype=6&callbackTag=pics");
        picker = shadowOf(web).getNextStartedActivityForResult().intent;
        Intent two = new Intent().setData(Uri.fromFile(image("b.png")));
        two.setClipData(ClipData.newRawUri("", Uri.fromFile(image("b.png"))));
        two.getClipData().addItem(new ClipData.Item(Uri.fromFile(image("c.png"))));
        shadowOf(web).receiveResult(picker, Activity.RESULT_OK, two);
        Host.waitFor(() -> loaded(web).contains("'pics'"));
        assertTrue(loaded(web), loaded(web).matches(".*'pics','files/[^',]*b.png,files/[^',]*c.png'.*"));
        tap(web, APP + "open_gallery?callbackTag=one"); // no uptype: one image
        assertNotNull(shadowOf(web).getNextStartedActivityForResult());

        Object bridge = shadowOf(view(web)).getJavascriptInterface("c3_navtive_app"); // the page sets a two-entry menu
        java.lang.reflect.Method configmenu = bridge.getClass().getMethod("configmenu", String.class, String.class);
        configmenu.setAccessible(true);
        configmenu.invoke(bridge, "[{\"title\":\"保存\",\"returnTag\":\"a\"},{\"title\":\"" + Host.server().url() + "static/m.png\",\"returnTag\":\"b\"}]", "m");
        Host.waitFor(() -> true);
        View icon = toolbar.getChildAt(toolbar.getChildCount() - 1);
        assertTrue(icon instanceof ImageView && icon.isShown());
        icon.performClick();
        assertTrue(loaded(web), loaded(web).endsWith("'m','{\\u0022returnTag\\u0022:\\u0022b\\u0022}');"));
        Intent red = new Intent(web, WebActivity.class).putExtra("url", page).putExtra("redtheme", "1");
        Toolbar redBar = Robolectric.buildActivity(WebActivity.class, red).setup().get().findViewById(R.id.toolbar_base_activity);
        assertEquals(web.getResources().getColor(R.color.text_color_red_2), ((ColorDrawable) redBar.getBackground()).getColor());

        WebActivity empty = web(null);
        assertFalse(empty.isFinishing());
    }

    @Test
    public void pageLinkOpensConfirmAndHandsTheAnswerBack() {
        member("阿木");
        WebActivity web = web(Global.H5Map.get("setting"));
        tap(web, APP + "confirm?title=" + Uri.encode("提示") + "&message=" + Uri.encode("确定吗") + "&callbackTag=ok1");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("提示", shadowOf(dialog).getTitle().toString());
        assertEquals("确定吗", shadowOf(dialog).getMessage().toString());
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(callback("ok1"), loaded(web));

        web = web(APP + "close_window?");
        assertTrue(web.isFinishing());
    }

    @Test
    public void bridgeDialogsAndPrompts() {
        member("阿木");
        WebActivity web = web(Global.H5Map.get("setting"));
        String before = loaded(web);
        tap(web, APP + "open_confirm_dialog?title=T&message=M&callbackTag=c");
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(before, loaded(web));
        tap(web, APP + "open_alert_dialog?title=T&message=M&callbackTag=a");
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(View.GONE, alert.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        click(alert, DialogInterface.BUTTON_POSITIVE);
        assertEquals(callback("a"), loaded(web));
        tap(web, APP + "open_alert?message=" + Uri.encode("已保存"));
        assertEquals("已保存", ShadowToast.getTextOfLatestToast());

        tap(web, APP + "prompt?format=radio&defaultValue=2&callbackTag=r&primaryValues="
                + Uri.encode("[{\"id\":\"1\",\"name\":\"男\"},{\"id\":\"2\",\"name\":\"女\"}]"));
        AlertDialog radio = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(Arrays.asList("男", "女"), Arrays.asList(shadowOf(radio).getItems()));
        assertEquals(1, radio.getListView().getCheckedItemPosition());
        shadowOf(radio).clickOnItem(0);
        assertEquals(callback("r", "1"), loaded(web));
        tap(web, APP + "prompt?format=radio&callbackTag=n&primaryValues=" + Uri.encode("[{\"id\":1,\"name\":\"男\"},{\"id\":2,\"name\":\"女\"}]"));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(callback("n", "2"), loaded(web));

        tap(web, APP + "prompt?format=text&defaultValue=nick&callbackTag=t");
        AlertDialog text = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) ((ViewGroup) shadowOf(text).getView()).getChildAt(0)).setText("abc");
        click(text, DialogInterface.BUTTON_POSITIVE);
        assertEquals(callback("t", "abc"), loaded(web));

        tap(web, APP + "prompt?format=text&type=yyyyMMdd&defaultValue=1990-03-04&callbackTag=d");
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        assertEquals(1990, date.getDatePicker().getYear());
        assertEquals(2, date.getDatePicker().getMonth());
        click(date, DialogInterface.BUTTON_POSITIVE);
        assertEquals(callback("d", "19900304"), loaded(web));
    }

    @Test
    public void bridgeOpensScreensAndSavesSettings() throws Exception {
        member("阿木");
        WebActivity web = web(Global.H5Map.get("setting"));
        String other = Host.server().url() + "h5/my_favs";
        tap(web, APP + "gotopage?target=self&url=" + other);
        assertEquals(other, loaded(web));
        tap(web, APP + "gotopage?target=blank&url=" + other);
        org.robolectric.shadows.ShadowActivity.IntentForResult blank = shadowOf(web).getNextStartedActivityForResult();
        assertEquals(103, blank.requestCode);
        assertEquals(other, blank.intent.getStringExtra("url"));
        tap(web, APP + "gotopage?url=" + other + "?1"); // no target: this page
        assertEquals(other + "?1", loaded(web));
        tap(web, APP + "ban_refresh?url=" + other + "?2");
        assertEquals(other + "?2", loaded(web));

        tap(web, APP + "open_tabview?title=" + Uri.encode("榜单") + "&content="
                + Uri.encode("[{\"title\":\"魅力\",\"url\":\"" + other + "\"},{\"title\":\"财富\",\"url\":\"" + other + "\"}]"));
        TabViewWebActivity tabs = Host.next(TabViewWebActivity.class);
        assertTrue(Host.texts(tabs.getWindow().getDecorView()).containsAll(Arrays.asList("榜单", "魅力", "财富")));

        tap(web, APP + "start_chat?nickname=" + Uri.encode("小雨") + "&touserid=7");
        Uri chat = started().getData();
        assertEquals("7", chat.getQueryParameter("targetId"));
        assertEquals("小雨", chat.getQueryParameter("title"));

        tap(web, APP + "open_video?url=" + other + ".mp4&thumb=");
        VideoPlayActivity video = Host.next(VideoPlayActivity.class);
        assertEquals(other + ".mp4", ((MyJCVideoPlayerStandard) video.findViewById(R.id.jc_video)).url);

        tap(web, get(link(get(Global.H5Map.get("setting")), Host.server().url() + "h5/do/setting?key=notice")));
        assertEquals("0", Global.USERINFOMAP.get("notice"));

        tap(web, APP + "change_language?language=en&callbackTag=lang");
        Intent restart = started();
        assertEquals(StartActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertEquals("en", new SharedPreferenceUtils(web).getString("language"));
        assertEquals(callback("lang"), loaded(web));

        tap(web, APP + "close_window?");
        assertTrue(web.isFinishing());
    }

    @Test
    public void bridgeActionsWithMissingParametersDoNothing() {
        member("阿木");
        WebActivity web = web(Global.H5Map.get("setting"));
        String before = loaded(web);
        int dialogs = ShadowDialog.getShownDialogs().size();
        Object notice = Global.USERINFOMAP.get("notice");
        for (String action : new String[]{"open_video?thumb=x", "setting?key=notice", "open_loading?", "open_tabview?title=x",
                "load_album?index=0", "prompt?format=radio&callbackTag=r"}) {
            tap(web, APP + action);
        }
        assertNull(started());
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        assertEquals(before, loaded(web));
        assertEquals(notice, Global.USERINFOMAP.get("notice"));
    }

    @Test
    public void shareOffersWeChatMomentsAndQqAndReportsWeChatsSuccessToThePage() throws Exception {
        member("阿木");
        WebActivity web = web(Global.H5Map.get("share"));
        String share = link(get(Global.H5Map.get("share")), APP + "share?");
        tap(web, share);
        PopupWindow popup = popup();
        assertTrue(popup.isShowing());
        assertTrue(Host.texts(popup.getContentView()).containsAll(Arrays.asList("微信好友", "朋友圈", "QQ")));
        String before = loaded(web);
        clickText(popup.getContentView(), "QQ");
        assertFalse(popup.isShowing());
        assertEquals(before, loaded(web));

        tap(web, APP + "share?title=t2&callbackTag=s2"); // another share after the first closed
        clickText(popup().getContentView(), "微信好友");
        assertNull(started());
        Intent cancel = new Intent(web, WXEntryActivity.class).putExtra("wx_resp_type", 2).putExtra("wx_errcode", BaseResp.ErrCode.ERR_USER_CANCEL);
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, cancel).setup().get().isFinishing());
        assertEquals("用户取消", ShadowToast.getTextOfLatestToast());
        assertEquals(before, loaded(web));

        Intent ok = new Intent(web, WXEntryActivity.class).putExtra("wx_resp_type", 2).putExtra("wx_errcode", BaseResp.ErrCode.ERR_OK);
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, ok).setup().get().isFinishing());
        Host.waitFor(() -> true);
        assertEquals("微信分享成功", ShadowToast.getTextOfLatestToast());
        assertEquals(callback("s2", "2"), loaded(web));
    }

    @Test
    public void payOnlineReachesBillingWhichAnswersUnpaid() throws Exception {
        member("阿木");
        String wallet = Global.H5Map.get("my_wallet");
        WebActivity web = web(wallet);
        shadowOf(view(web)).getWebViewClient().onPageStarted(view(web), wallet, null); // the page shows
        String order = link(get(wallet), Host.server().url() + "h5/do/pay?item=coin60&amp;type=alipay");
        tap(web, order);
        String alipay = get(order); // the order's answer is an action, which the WebView hands to its client
        assertTrue(alipay, alipay.startsWith(APP + "payonline?type=alipay") && alipay.endsWith("givenums=60"));
        tap(web, alipay);
        Host.waitFor(() -> "支付已取消".equals(ShadowToast.getTextOfLatestToast()));
        Host.refresh((SwipeRefreshLayout) ((ViewGroup) web.findViewById(R.id.view_my_webview)).getChildAt(0));
        assertEquals(wallet, loaded(web)); // a pull reloads the wallet, not the order
        String weixin = get(Host.server().url() + "h5/do/pay?item=coin60&type=weixin&token=" + token());
        tap(web, weixin);
        Host.waitFor(() -> "请先安装微信".equals(ShadowToast.getTextOfLatestToast()));
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertNull(d.findViewById(R.id.tv_recharge_success_content));
        }
        assertEquals(0, Host.server().coins(memberId));
    }

    @Test
    public void redPacketWithdrawalSendsWholeMultiplesAndNeedsTheBalance() throws Exception {
        String giverPhone = Host.newPhone();
        Host.register(giverPhone, "abc12345", "送礼人", "0", "北京");
        member("阿木");
        String wallet = Global.H5Map.get("my_wallet");
        WebActivity web = web(wallet);
        tap(web, link(get(wallet), APP + "tixian?"));
        PopupWindow popup = popup();
        EditText amount = popup.getContentView().findViewById(R.id.edit_redpacket_tixian_nums);
        clickText(popup.getContentView(), "提现");
        assertEquals("请输入提现红包数", ShadowToast.getTextOfLatestToast());
        amount.setText("12345678901");
        assertEquals("123456789", amount.getText().toString());
        amount.setText("10");
        clickText(popup.getContentView(), "提现");
        assertEquals("请先绑定提现账号", ShadowToast.getTextOfLatestToast());
        get(Host.server().url() + "h5/do/profile?alipay=amu%40pay.example&token=" + token());
        tap(web, link(get(wallet), APP + "tixian?"));
        ((EditText) popup().getContentView().findViewById(R.id.edit_redpacket_tixian_nums)).setText("10");
        clickText(popup().getContentView(), "提现");
        assertEquals("请先设置支付密码", ShadowToast.getTextOfLatestToast());

        get(Host.server().url() + "h5/do/profile?paypwd=246810&token=" + token());
        String giver = new Gson().fromJson(Host.post("v1/member/login", "name", giverPhone, "password", "abc12345"), JsonObject.class)
                .getAsJsonObject("response").get("token").getAsString();
        Host.server().setCoins(Host.server().memberId(giverPhone), 52);
        Host.post("v1/member/give_gift", "token", giver, "giftid", "3", "giveid", memberId);
        String tixian = link(get(wallet), APP + "tixian?"); // the pay password the member types is added to it
        web(tixian + "135790");
        ((EditText) popup().getContentView().findViewById(R.id.edit_redpacket_tixian_nums)).setText("20");
        clickText(popup().getContentView(), "提现");
        Host.waitFor(() -> "支付密码错误".equals(ShadowToast.getTextOfLatestToast()));
        web = web(tixian + "246810"); // as the url of WebActivity
        popup = popup();
        assertTrue(popup.isShowing());
        assertTrue(Host.texts(popup.getContentView()).contains("52"));
        ((EditText) popup.getContentView().findViewById(R.id.edit_redpacket_tixian_nums)).setText("25");
        assertTrue(Host.texts(popup.getContentView()).containsAll(Arrays.asList("2", "剩余5个红包不足兑换")));
        clickText(popup.getContentView(), "提现");
        Host.waitFor(() -> !popup().isShowing());
        assertEquals(32, Host.server().redPackets(memberId));
        assertEquals("提现申请已提交", ShadowToast.getTextOfLatestToast());

        tap(web, tixian + "246810");
        ((EditText) popup().getContentView().findViewById(R.id.edit_redpacket_tixian_nums)).setText("40");
        clickText(popup().getContentView(), "提现");
        Host.waitFor(() -> "红包余额不足".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(popup().isShowing());
        assertEquals(32, Host.server().redPackets(memberId));
    }

    @Test
    public void weChatSignInCallbackTradesTheCodeAndBroadcastsTheUser() {
        final Bundle[] got = new Bundle[1];
        final int[] failed = {0};
        new DalnorenBroadcastUtils(RuntimeEnvironment.getApplication()).receiveBroadcast("weixin_login_success")
                .setOnReceivebroadcastListener(i -> got[0] = i.getBundleExtra("data"));
        new DalnorenBroadcastUtils(RuntimeEnvironment.getApplication()).receiveBroadcast("weixin_login_failure")
                .setOnReceivebroadcastListener(i -> failed[0]++);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class)
                .putExtra("wx_resp_type", 1).putExtra("wx_errcode", BaseResp.ErrCode.ERR_OK).putExtra("wx_code", "c0de");
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
        Host.waitFor(() -> got[0] != null);
        WeiXinLoginReturnBean user = (WeiXinLoginReturnBean) got[0].getSerializable("weixindata");
        assertFalse(user.openid.isEmpty() || user.nickname.isEmpty() || user.headimgurl.isEmpty());
        assertTrue(entry.isFinishing());

        int dialogs = ShadowDialog.getShownDialogs().size();
        entry = Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get(); // WeChat refuses a used code
        Host.waitFor(() -> failed[0] == 1);
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size()); // no user info asked for
        assertTrue(entry.isFinishing());
        Host.server().revokeWeChat("c0de2");
        got[0] = null;
        entry = Robolectric.buildActivity(WXEntryActivity.class, intent.putExtra("wx_code", "c0de2")).setup().get();
        Host.waitFor(() -> failed[0] == 2);
        assertNull(got[0]);
        assertTrue(entry.isFinishing());
    }
}
