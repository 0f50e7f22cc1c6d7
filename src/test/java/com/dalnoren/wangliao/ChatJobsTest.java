/*
 * Robolectric tests of the chat features, with two members. A is logged into the app, and B is
 * played by the test through ImCloud.attach and ImCloud.deliver. Every test begins with
 * friendsAndLogin, which registers both members, makes them friends through backend calls, gives B
 * an avatar and logs A in. From then on, toB collects what A's app sends to B. Screens are built
 * with start, so closeScreens can destroy them after each test. Views are found by their shown
 * text. Results are checked on the screen, in notifications, in the IM store and in the backend's
 * own records: chat list, member info, reports and coins.
 */
package com.dalnoren.wangliao;

import android.app.*;
import android.content.*;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.*;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.*;

import com.dalnoren.wangliao.activity.MainActivity;
import com.dalnoren.wangliao.activity.WebActivity;
import com.dalnoren.wangliao.activity.rongim.ComplainReportActivity;
import com.dalnoren.wangliao.activity.rongim.ConversationActivity;
import com.dalnoren.wangliao.activity.rongim.PrivateChatSettingActivity;
import com.dalnoren.wangliao.data.Global;
import com.dalnoren.wangliao.gift.GiftExtensionModule;
import com.dalnoren.wangliao.gift.message.GiftMessage;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.*;
import java.net.URL;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.BackendServer;

import imcloud.ImCloud;
import io.rong.imkit.IExtensionModule;
import io.rong.imkit.RongExtensionManager;
import io.rong.imkit.RongIM;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;
import io.rong.push.RongPushClient;
import io.rong.push.notification.PushMessageReceiver;
import io.rong.push.notification.PushNotificationMessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** IM connect, Messages tab, private chat, chat settings, report, gifts, push. */
public class ChatJobsTest extends AppTest {
    /**
     * Every member here shares one password, which token() also uses to log in.
     */
    private static final String PWD = "abc12345";
    private String[] a, b; // member id, phone
    /**
     * A's backend token, used by the helpers that read A's chats and B's info as A sees it.
     */
    private String tokenA;
    /**
     * Packets from A that B's client receives, filled by the receiver set in friendsAndLogin.
     * Tests count them to know that a message or gift reached B.
     */
    private final List<ImCloud.Packet> toB = new ArrayList<>();
    /**
     * Every controller built by start, so that closeScreens can destroy them.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    /** A and B: friends, B with an avatar (backend API); B's IM client is this test; A logs in. */
    private void friendsAndLogin() {
        b = member("小北");
        a = member("小安");
        tokenA = token(a[1]);
        String tokenB = token(b[1]);
        // A asks and B approves, and after both calls B is on A's Friends tab.
        api("v1/memberFans/add", "token", tokenA, "contentid", b[0], "content", "你好");
        api("v1/memberFans/applypass", "token", tokenB, "contentid", a[0]);
        // The avatar is set through the web profile form, at the same URL that fromB attaches.
        Host.post("h5/do/profile", "token", tokenB, "avatar", Host.server().url() + "static/b.png");
        ImCloud.attach(b[0], new ImCloud.Receiver() {
            public void onPacket(ImCloud.Packet p) {
                // Only packets from A are kept, so traffic from other members does not change the
                // counts.
                if (p.fromUserId.equals(a[0])) toB.add(p);
            }

            public void onKicked() {
            }
        });
        Host.login(a[1], PWD);
        // The test waits until the IM is connected as A, so it can send at once.
        Host.waitFor(() -> a[0].equals(RongIM.getInstance().getCurrentUserId()));
    }

    /**
     * Registers a new phone with PWD and returns the member id, then the phone.
     */
    private static String[] member(String nick) {
        String phone = Host.newPhone();
        return new String[]{Host.register(phone, PWD, nick, "1", "北京"), phone};
    }

    /**
     * Posts the fields as a form and returns the response member of the JSON reply, which is a map
     * or a list depending on the path.
     */
    private static Object api(String path, String... fields) {
        return new Gson().fromJson(Host.post(path, fields), Map.class).get("response");
    }

    private static String token(String phone) {
        return (String) ((Map<?, ?>) api("v1/member/login", "name", phone, "password", PWD)).get("token");
    }

    /** B's memberinfo as A gets it (is_chat_top, chat_thumb). */
    private Map<?, ?> bForA() {
        return (Map<?, ?>) api("v1/member/memberinfo", "token", tokenA, "memberid", b[0]);
    }

    private List<Map<?, ?>> chatsOfA() {
        return (List<Map<?, ?>>) api("v1/member/get_chat_list", "token", tokenA);
    }

    /** B's phone sends a message with B's name and avatar attached, as the app has its IM do. */
    private void fromB(MessageContent m) {
        // The message rows in privateChat are expected to show this name and avatar.
        m.setUserInfo(new UserInfo(b[0], "小北", Uri.parse(Host.server().url() + "static/b.png")));
        // deliver returns false when the message is refused, and chatSettings relies on that after
        // blocking.
        assertTrue(ImCloud.deliver(b[0], a[0], "PRIVATE", m));
    }

    /** Starts an activity as the system does; it is destroyed after the test. */
    private <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {
        // setup takes the activity through create, start, post-create, resume and visible.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        started.add(c);
        return c;
    }

    /** Screens left open by earlier test classes must not hear this test's in-app broadcasts. */
    @After
    public void closeScreens() {
        for (ActivityController<?> c : started) {
            try {
                // A test may have destroyed a controller already, so the exception from a second
                // destroy is ignored.
                c.destroy();
            } catch (RuntimeException alreadyDestroyed) {
            }
        }
    }

    /**
     * Takes the next entry from the application's queue of started activities, or null when the
     * queue is empty.
     */
    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * The search is depth-first. A hidden view ends the descent, so a match inside a hidden group
     * is never returned.
     */
    private static View withText(View root, String text) {
        if (!root.isShown()) return null;
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View v = withText(((ViewGroup) root).getChildAt(i), text);
            if (v != null) return v;
        }
        return null;
    }

    /**
     * Returns the first view of the type in depth-first order, counting the root itself.
     */
    private static <T extends View> T first(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T v = first(((ViewGroup) root).getChildAt(i), type);
            if (v != null) return v;
        }
        return null;
    }

    /** Waits for a view that shows this text. */
    private static View shown(View root, String text) {
        // A one-element array lets the lambda hand the found view back out.
        View[] found = new View[1];
        Host.waitFor(() -> (found[0] = withText(root, text)) != null);
        return found[0];
    }

    /** The row of the Friends or Messages list that shows this text. */
    private static View row(View screen, String text) {
        View[] row = new View[1];
        Host.waitFor(() -> {
            row[0] = withText(screen, text);
            // Climbs from the matched text to the list item root that Friends and Messages rows
            // share. If the text is not inside a row, the result is null and the wait goes on.
            while (row[0] != null && row[0].getId() != R.id.relative_friend_list_item_root) {
                row[0] = row[0].getParent() instanceof View ? (View) row[0].getParent() : null;
            }
            return row[0] != null;
        });
        return row[0];
    }

    /** The chat's row of a message: the sender's avatar and name over the content. */
    private static ViewGroup messageRow(View chat, String text) {
        // The row is the direct child of the ListView. privateChat reads its child 0 as the avatar
        // and child 1 as the name.
        View v = shown(chat, text);
        while (!(v.getParent() instanceof ListView)) v = (View) v.getParent();
        return (ViewGroup) v;
    }

    /**
     * The click only records an intent, and the conversation screen is built from it here.
     */
    private ActivityController<ConversationActivity> openChat(View row) {
        row.performClick();
        return start(ConversationActivity.class, nextStarted());
    }

    /** A's Friends tab, then the chat with B. */
    private ConversationActivity chatFromFriends() {
        MainActivity main = start(MainActivity.class, null).get();
        main.findViewById(R.id.view_nav_friends).performClick();
        return openChat(row(main.getWindow().getDecorView(), "小北")).get();
    }

    /**
     * Types into the first EditText of the chat, then taps the view that shows the send label.
     */
    private static void send(View chat, String text) {
        first(chat, EditText.class).setText(text);
        withText(chat, "发送").performClick();
    }

    /**
     * Presses the positive button of the latest alert, which is the confirmation that the settings
     * actions open.
     */
    private static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void imConnectsAsTheLoggedInMember() throws ReflectiveOperationException {
        // Reflection empties the IM kit's module list, so the gift module must be registered again
        // by the app's own login.
        java.lang.reflect.Field modules = RongExtensionManager.class.getDeclaredField("modules");
        modules.setAccessible(true);
        ((List<?>) modules.get(RongExtensionManager.getInstance())).clear(); // none, as in a fresh process
        friendsAndLogin();
        // The IM token handed to the app must resolve to A's id.
        assertEquals(a[0], ImCloud.userIdOf(Global.RONG_CLOUD_TOKEN));
        assertEquals("小安", RongUserInfoManager.getInstance().getUserInfo(a[0]).getName());
        boolean gift = false;
        // The check passes if any registered module is a GiftExtensionModule.
        for (IExtensionModule m : RongExtensionManager.getInstance().getExtensionModules()) gift |= m instanceof GiftExtensionModule;
        assertTrue(gift);
    }

    @Test
    public void privateChat() throws IOException {
        friendsAndLogin();
        ActivityController<MainActivity> mc = start(MainActivity.class, null);
        MainActivity main = mc.get();
        View screen = main.getWindow().getDecorView();
        main.findViewById(R.id.view_nav_friends).performClick();
        ActivityController<ConversationActivity> cc = openChat(row(screen, "小北"));
        View chat = cc.get().getWindow().getDecorView();
        send(chat, "第一条");
        // The chat list lives on the backend, and each sent message must become its latest msg.
        Host.waitFor(() -> !chatsOfA().isEmpty() && "第一条".equals(chatsOfA().get(0).get("msg")));
        send(chat, "第二条");
        // Both sends arrived: the backend's latest is the second message, and B received two
        // packets.
        Host.waitFor(() -> "第二条".equals(chatsOfA().get(0).get("msg")) && toB.size() == 2);
        assertTrue(Host.texts(chat).containsAll(Arrays.asList("小北", "第一条", "第二条")));
        // The chat is closed fully before the Messages tab is checked.
        cc.pause().stop().destroy();

        main.findViewById(R.id.view_nav_message).performClick();
        // B's row on the Messages tab shows the last message sent.
        Host.waitFor(() -> Host.texts(row(screen, "小北")).contains("第二条"));
        cc = openChat(row(screen, "小北"));
        View reopened = cc.get().getWindow().getDecorView();
        fromB(TextMessage.obtain("在吗"));
        Host.waitFor(() -> ((ImageView) messageRow(reopened, "在吗").getChildAt(0)).getDrawable() != null); // B's avatar
        assertEquals("小北", ((TextView) messageRow(reopened, "在吗").getChildAt(1)).getText().toString());
        messageRow(reopened, "在吗").getChildAt(0).performClick(); // B's portrait opens B's page
        // The portrait click starts a screen with a url extra. Downloading that url returns B's
        // profile page.
        assertTrue(download(nextStarted().getStringExtra("url")).contains("<h3>小北</h3>"));
        cc.pause().stop().destroy();

        // the app goes to the background; B writes again
        ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo(main.getPackageName(), 1, null);
        // The app's process is marked as cached and MainActivity is stopped. In that state, B's
        // next message must become a system notification.
        p.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(p));
        mc.pause().stop();
        fromB(TextMessage.obtain("晚上见"));
        Host.waitFor(() -> shadowOf(notifications()).size() == 1);
        Notification n = shadowOf(notifications()).getAllNotifications().get(0);
        assertEquals("小北", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("晚上见", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Back in the foreground, the unread count 1 shows on the tab and on B's row. Opening and
        // closing the chat clears both.
        mc.restart().resume();
        View badge = main.findViewById(R.id.view_nav_message);
        Host.waitFor(() -> Host.texts(badge).contains("1") && Host.texts(row(screen, "小北")).containsAll(Arrays.asList("晚上见", "1")));
        openChat(row(screen, "小北")).pause().stop().destroy();
        Host.waitFor(() -> !Host.texts(badge).contains("1") && !Host.texts(row(screen, "小北")).contains("1"));

        // B's page on the web side: 发消息
        String page = Host.post("h5/member/" + b[0], "token", tokenA);
        // B's member page links to a chat through a start_chat URL. Its &amp; entities are decoded
        // before the URL is passed to the WebView client.
        Matcher m = Pattern.compile("href=\"(http://dalnoren-app/start_chat[^\"]*)\"").matcher(page);
        assertTrue(m.find());
        WebView web = first(start(WebActivity.class, new Intent().putExtra("url", Host.server().url() + "h5/member/" + b[0]))
                .get().getWindow().getDecorView(), WebView.class);
        // The WebActivity's WebViewClient handles that URL and starts a conversation with B as
        // targetId.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, m.group(1).replace("&amp;", "&"));
        Intent open = nextStarted();
        assertEquals(b[0], open.getData().getQueryParameter("targetId"));
        View fromWeb = start(ConversationActivity.class, open).get().getWindow().getDecorView();
        // The conversation opened from the web shows the earlier history with B.
        Host.waitFor(() -> Host.texts(fromWeb).containsAll(Arrays.asList("小北", "第一条")));
    }

    @Test
    public void aMemberWithoutVipWhoTapsAnImageIsOfferedVip() {
        friendsAndLogin();
        View chat = chatFromFriends().getWindow().getDecorView();
        fromB(ImageMessage.obtain(Host.server().url() + "static/photo.png"));
        // The image message is found by the text it shows. Tapping it without VIP opens the
        // reminder dialog.
        shown(chat, "[RC:ImgMsg]").performClick();
        View remind = ShadowDialog.getLatestDialog().findViewById(R.id.tv_unvip_remind_remind);
        assertEquals("开通VIP后才能查看图片和通话", ((TextView) remind).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_unvip_remind_open_vip).performClick();
        // The reminder's open button starts the web screen with the VIP page held in Global.H5Map.
        assertEquals(Global.H5Map.get("vip_service"), nextStarted().getStringExtra("url"));
    }

    /** A finger pulls the list down; the spinner's animation (no frames are drawn here) is run to its end. */
    private static void pull(ViewGroup swipe) {
        long t = SystemClock.uptimeMillis();
        float x = swipe.getWidth() / 2f;
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        // The finger moves from y 10 to y 900 in 30-pixel steps, which makes 30 move events.
        for (int y = 30; y <= 900; y += 30) swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, 900, 0));
        for (int i = 0; i < swipe.getChildCount(); i++) {
            Animation spin = swipe.getChildAt(i).getAnimation();
            // With the start time one duration in the past, the next draw finds the animation
            // already over.
            if (spin != null) spin.setStartTime(-spin.getDuration());
        }
        View root = swipe.getRootView();
        Canvas frame = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        root.draw(frame); // the animation's last frame
        root.draw(frame); // and its end
    }

    @Test
    public void messagesTab() {
        friendsAndLogin();
        String[] c = member("小丙");
        // A chat log from A to B gives A's Messages list a row before the screen opens.
        api("v1/member/add_chat_log", "token", tokenA, "chatid", b[0], "msg", "早", "typeid", "1");
        Global.USERINFOMAP.put("xufei", "3"); // VIP ends in 3 days (no backend member can pay)
        MainActivity main = start(MainActivity.class, null).get();
        View screen = main.getWindow().getDecorView();
        main.findViewById(R.id.view_nav_message).performClick();
        row(screen, "小北");
        // C writes to A only on the backend, so C's row appears only after a pull refresh.
        api("v1/member/add_chat_log", "token", token(c[1]), "chatid", a[0], "msg", "我是小丙", "typeid", "1");
        pull(main.findViewById(R.id.recyclerview_message_frag).findViewById(R.id.swiperefresh_my));
        row(screen, "小丙");
        // C's newer chat is listed above B's.
        assertTrue(Host.texts(screen).indexOf("小丙") < Host.texts(screen).indexOf("小北"));

        // A long press opens the delete and pin dialog. Pinning moves B above C and gives B's row
        // the pinned background.
        row(screen, "小北").performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_del_settop_settop).performClick();
        Host.waitFor(() -> Host.texts(screen).indexOf("小北") < Host.texts(screen).indexOf("小丙"));
        assertEquals(R.drawable.selector_grey_zhiding_bg, shadowOf(row(screen, "小北").getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.selector_grey_bg, shadowOf(row(screen, "小丙").getBackground()).getCreatedFromResId());
        // The pin is stored on the backend as is_chat_top.
        assertEquals("1", bForA().get("is_chat_top"));

        row(screen, "小丙").performLongClick();
        // Deleting C's row needs a confirmation. It removes the chat on the backend too, which
        // leaves one chat, B's.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_del_settop_del).performClick();
        confirm();
        Host.waitFor(() -> withText(screen, "小丙") == null);
        assertEquals(1, chatsOfA().size());

        // The xufei value of 3 set above gives the header's day count.
        assertTrue(Host.texts(screen).contains("您的VIP将在3天后到期"));
        main.findViewById(R.id.tv_message_frag_header_xufei).performClick();
        // The header starts the VIP web page for a result.
        assertEquals(Global.H5Map.get("vip_service"), shadowOf(main).getNextStartedActivityForResult().intent.getStringExtra("url"));
    }

    /** The chat with B from the Friends tab, then its settings from the toolbar. */
    private PrivateChatSettingActivity openSettings() {
        ConversationActivity chat = chatFromFriends();
        ArrayList<View> found = new ArrayList<>();
        // The toolbar button is found by its content description rather than by shown text.
        chat.getWindow().getDecorView().findViewsWithText(found, "聊天设置", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        Intent[] open = new Intent[1];
        Host.waitFor(() -> { // tapped again until B's info has come from the server
            found.get(0).performClick();
            open[0] = shadowOf(chat).getNextStartedActivityForResult().intent;
            return open[0].getSerializableExtra("userinfo") != null;
        });
        return start(PrivateChatSettingActivity.class, open[0]).get();
    }

    /** The gallery picker's answer: images the test wrote to the cache dir. */
    private static void pick(Activity activity, String... names) throws IOException {
        ClipData clip = null;
        for (String name : names) {
            File f = new File(activity.getCacheDir(), name);
            try (FileOutputStream out = new FileOutputStream(f)) {
                // Each file holds the text "image" followed by its name, so a download shows which
                // upload it was.
                out.write(("image " + name).getBytes());
            }
            ClipData.Item item = new ClipData.Item(Uri.fromFile(f));
            // The first item creates the ClipData and the later items are added to it.
            if (clip == null) clip = new ClipData("images", new String[]{"image/png"}, item);
            else clip.addItem(item);
        }
        // A single pick answers with the data URI only. Several picks also carry the clip with
        // every item.
        Intent data = new Intent().setData(clip.getItemAt(0).getUri());
        if (names.length > 1) data.setClipData(clip);
        // Answers the activity's latest request for a result.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, data);
    }

    private static String download(String url) throws IOException {
        try (Scanner in = new Scanner(new URL(url).openStream(), "UTF-8")) {
            // The \A delimiter makes next() return the whole stream as one token.
            return in.useDelimiter("\\A").next();
        }
    }

    @Test
    public void chatSettings() throws IOException {
        friendsAndLogin();
        PrivateChatSettingActivity set = openSettings();
        assertTrue(Host.texts(set.getWindow().getDecorView()).contains("小北"));
        set.findViewById(R.id.sb_private_chat_setting_settop).performClick();
        // Each switch is checked where it is kept: the pin on the backend, do-not-disturb in the
        // IM conversation.
        Host.waitFor(() -> "1".equals(bForA().get("is_chat_top")));
        set.findViewById(R.id.sb_private_chat_setting_no_disturb).performClick();
        Host.waitFor(() -> RongIM.getInstance().getConversation(Conversation.ConversationType.PRIVATE, b[0]).getNotificationStatus()
                == Conversation.ConversationNotificationStatus.DO_NOT_DISTURB);

        fromB(TextMessage.obtain("在吗"));
        // The test waits until B's message is in local IM storage, so clearing has something to
        // remove.
        Host.waitFor(() -> RongIM.getInstance().getMessages(Conversation.ConversationType.PRIVATE, b[0]).size() == 1);
        set.findViewById(R.id.linear_private_chat_setting_clear_chat).performClick();
        confirm();
        Host.waitFor(() -> "清空成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(RongIM.getInstance().getMessages(Conversation.ConversationType.PRIVATE, b[0]).isEmpty());

        set.findViewById(R.id.linear_private_chat_setting_set_bg).performClick();
        pick(set, "bg.png");
        Host.waitFor(() -> "聊天背景设置成功".equals(ShadowToast.getTextOfLatestToast()));
        // The uploaded background's URL is saved as chat_thumb and serves the bytes of the picked
        // file.
        assertEquals("image bg.png", download((String) bForA().get("chat_thumb")));
        // A new chat with B loads that background into its image view.
        ImageView bg = chatFromFriends().findViewById(R.id.image_conversation_bg);
        Host.waitFor(() -> bg.getDrawable() != null); // the chat shows it

        set.findViewById(R.id.linear_private_chat_setting_putinto_black).performClick();
        confirm();
        // Blocking is recorded in the IM cloud. After it, a delivery from B is refused.
        Host.waitFor(() -> ImCloud.isBlocked(a[0], b[0]));
        assertFalse(ImCloud.deliver(b[0], a[0], "PRIVATE", TextMessage.obtain("还在吗")));

        set.findViewById(R.id.tv_private_chat_setting_del_friend).performClick();
        confirm();
        Host.waitFor(set::isFinishing);
        // Deleting the friend closes the settings and empties A's friend list on the backend.
        assertTrue(((List<?>) api("v1/memberFans/index", "token", tokenA)).isEmpty());
    }

    @Test
    public void reportSendsTheReasonAndTwoImages() throws IOException {
        friendsAndLogin();
        PrivateChatSettingActivity set = openSettings();
        set.findViewById(R.id.linear_private_chat_setting_report).performClick();
        ComplainReportActivity report = start(ComplainReportActivity.class, shadowOf(set).getNextStartedActivity()).get();
        View commit = withText(report.getWindow().getDecorView(), "提交");
        commit.performClick();
        assertEquals("请输入举报内容", ShadowToast.getTextOfLatestToast());
        ((EditText) report.findViewById(R.id.edit_complain_report_content)).setText("发广告");
        commit.performClick();
        assertEquals("请上传举报截图", ShadowToast.getTextOfLatestToast());
        RecyclerView grid = report.findViewById(R.id.recycler_complain_report_pic);
        // The grid starts with a single cell, the one that opens the picker. After two images it
        // holds three cells.
        Host.waitFor(() -> grid.getChildCount() == 1);
        grid.getChildAt(0).performClick();
        System.setProperty(BackendServer.BASEURL_PROPERTY, "http://127.0.0.1:1/"); // no network: the upload ends
        pick(report, "r1.png");
        // The progress dialog closes once r1's upload to the unreachable port has ended.
        Host.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // The real backend is restored before the second pick.
        System.setProperty(BackendServer.BASEURL_PROPERTY, Host.server().url());
        grid.getChildAt(0).performClick();
        pick(report, "r2.png"); // r1.png, still waiting, goes too
        Host.waitFor(() -> grid.getChildCount() == 3);
        commit.performClick();
        Host.waitFor(report::isFinishing);
        assertEquals("举报成功", ShadowToast.getTextOfLatestToast());
        // The backend's latest report record.
        Map<String, String> sent = Host.server().reports().get(Host.server().reports().size() - 1);
        assertEquals(Arrays.asList(a[0], b[0], "3", "发广告"), Arrays.asList(sent.get("reporter"), sent.get("contentid"), sent.get("typeid"), sent.get("content")));
        // The images arrive comma-joined in pick order, with r1 first even though its first upload
        // failed.
        String[] images = sent.get("image").split(",");
        assertEquals("image r1.png", download(images[0]));
        assertEquals("image r2.png", download(images[1]));
    }

    @Test
    public void giftIsRefusedWithoutCoinsAndSentWithThem() {
        friendsAndLogin();
        View chat = chatFromFriends().getWindow().getDecorView();
        withText(chat, "礼物").performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View content = popup.getContentView();
        View rose = shown(content, "玫瑰");
        while (!(rose.getParent() instanceof RecyclerView)) rose = (View) rose.getParent();
        // The tapped view is the rose's grid cell, the direct child of the RecyclerView.
        rose.performClick();
        withText(content, "送出").performClick();
        // With no coins the server refuses the gift, and the popup stays open.
        Host.waitFor(() -> "金币不足，请先充值".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(popup.isShowing());

        // After one rose is sent from ten coins, nine remain.
        Host.server().setCoins(a[0], 10);
        withText(content, "送出").performClick();
        Host.waitFor(() -> !popup.isShowing() && toB.size() == 1);
        assertEquals(9, Host.server().coins(a[0]));
        // The packet B received decodes back into a GiftMessage with the rose's name.
        assertEquals("玫瑰", new GiftMessage(toB.get(0).data).getGiftName());
        Host.waitFor(() -> Host.texts(chat).contains("送出玫瑰x1"));
    }

    private static void clickPush(RongPushClient.ConversationType type, String from) {
        Context app = RuntimeEnvironment.getApplication();
        // Sends the push library's click broadcast only to the app's package. Idling the main
        // looper runs the receiver.
        app.sendBroadcast(new Intent(PushMessageReceiver.ACTION_CLICKED).setPackage(app.getPackageName()).putExtra(
                PushMessageReceiver.EXTRA_MESSAGE, new PushNotificationMessage(type, from, "", from, "", "RC:TxtMsg", "你好")));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pushClickOpensFriendsTabOrTheChat() {
        friendsAndLogin();
        ActivityController<MainActivity> mc = start(MainActivity.class, null);
        // A system push starts MainActivity. Given that intent, MainActivity selects the Friends
        // tab.
        clickPush(RongPushClient.ConversationType.SYSTEM, "1");
        Intent open = nextStarted();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        mc.newIntent(open);
        assertTrue(mc.get().findViewById(R.id.view_nav_friends).isSelected());

        // A private push opens the chat with the sender as targetId.
        clickPush(RongPushClient.ConversationType.PRIVATE, b[0]);
        assertEquals(b[0], nextStarted().getData().getQueryParameter("targetId"));
    }
}
