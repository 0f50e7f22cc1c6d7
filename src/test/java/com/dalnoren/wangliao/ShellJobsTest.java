/*
 * Robolectric tests that drive MainActivity against the local backend and IM helpers (Host,
 * ImCloud) and check what the shell shows. They cover guest redirection to login, the permission
 * request, each tab's top bar, the unread badge, routing of a system notification, logging out
 * from a web page, being kicked off, an expired session and the update dialog. Tests share static
 * state: Global's session fields, RongIM's current user, the shared Host.server() and the latest
 * dialog or toast. Each test therefore creates its own member before it builds the activity, and
 * the newer-version test resets the server's version when it ends.
 */
package com.dalnoren.wangliao;

import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dalnoren.wangliao.activity.LoginActivity;
import com.dalnoren.wangliao.activity.MainActivity;
import com.dalnoren.wangliao.activity.WebActivity;
import com.dalnoren.wangliao.activity.friends.AddFriendOneActivity;
import com.dalnoren.wangliao.data.Global;
import com.dalnoren.wangliao.fragment.CommunityFragment;
import com.dalnoren.wangliao.fragment.FriendsFragment;
import com.dalnoren.wangliao.fragment.HomeFragment;
import com.dalnoren.wangliao.fragment.MessageFragment;
import com.dalnoren.wangliao.fragment.MimeFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import imcloud.ImCloud;
import io.rong.imkit.RongIM;
import io.rong.message.TextMessage;

import static java.util.Collections.singletonList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main shell, logging out and being kicked off, the version check. */
public class ShellJobsTest extends AppTest {

    /** A member logged in through LoginActivity, IM connected; returns the member id. */
    private static String member(String nickname) {
        String phone = Host.newPhone();
        String id = Host.register(phone, "abc12345", nickname, "1", "北京");
        Host.login(phone, "abc12345");
        // Registration and login alone are not enough here. Waiting until RongIM reports this id
        // as its current user makes sure the IM connection is up before the test builds
        // MainActivity and counts on it.
        Host.waitFor(() -> id.equals(RongIM.getInstance().getCurrentUserId()));
        return id;
    }

    /**
     * Idling the main looper first lets any fragment transaction queued by a tab click run.
     * Without it, the previous tab could still count as visible. The result keeps fragment-manager
     * order, so a one-element list means exactly one tab is showing.
     */
    private static List<Class<?>> shownTabs(MainActivity main) {
        shadowOf(Looper.getMainLooper()).idle();
        List<Class<?>> shown = new ArrayList<>();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.isVisible()) {
                shown.add(f.getClass());
            }
        }
        return shown;
    }

    private static Intent started() {
        // getNextStartedActivity takes the intent off Robolectric's queue, so each call gives the
        // next started activity. When nothing was started it gives null, and the getComponent call
        // that follows then fails.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void guestTabsNeedingLoginOpenTheLoginScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Each guest click on a tab that needs a member must start LoginActivity and leave Home as
        // the only visible tab.
        for (int tab : new int[]{R.id.view_nav_message, R.id.view_nav_friends, R.id.view_nav_mime}) {
            main.findViewById(tab).performClick();
            assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
            assertEquals(singletonList(HomeFragment.class), shownTabs(main));
        }
    }

    @Test
    public void mainScreenAsksForPermissionsOnceAndLeavesOtherKeysToTheSystem() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true);
        // The first gain of window focus must have produced a permission request.
        ShadowActivity.PermissionsRequest asked = shadowOf(controller.get()).getLastRequestedPermission();
        assertNotNull(asked);
        controller.windowFocusChanged(false).windowFocusChanged(true); // the system's dialog came and went, refused
        // assertSame, and not equals, proves that regaining focus after the refusal made no second
        // request.
        assertSame(asked, shadowOf(controller.get()).getLastRequestedPermission());
        // A false return means MainActivity does not consume the volume key, so the system still
        // handles it.
        assertFalse(controller.get().onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
    }

    @Test
    public void memberSeesEachTabAndItsTopBar() {
        member("小林");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View add = main.findViewById(R.id.image_main_topbar_friends_add), search = main.findViewById(R.id.image_main_topbar_search),
                edit = main.findViewById(R.id.image_main_topbar_edit), meet = main.findViewById(R.id.relative_main_topbar_middle_menu),
                title = main.findViewById(R.id.tv_main_toolbar_middle_title), bar = main.findViewById(R.id.toolbar_main_activity);
        // On the default Home tab the middle menu and search icon show, while the plain title
        // stays hidden.
        assertTrue(meet.isShown() && search.isShown() && !title.isShown());

        main.findViewById(R.id.view_nav_message).performClick();
        assertEquals(singletonList(MessageFragment.class), shownTabs(main));
        assertTrue(Host.texts(title).contains("消息") && !add.isShown() && !search.isShown() && !meet.isShown());

        main.findViewById(R.id.view_nav_friends).performClick();
        assertEquals(singletonList(FriendsFragment.class), shownTabs(main));
        assertTrue(Host.texts(title).contains("好友") && add.isShown());
        add.performClick();
        assertEquals(AddFriendOneActivity.class.getName(), started().getComponent().getClassName());

        main.findViewById(R.id.view_nav_community).performClick();
        assertEquals(singletonList(CommunityFragment.class), shownTabs(main));
        assertTrue(Host.texts(title).contains("社区") && edit.isShown() && !add.isShown());

        main.findViewById(R.id.view_nav_mime).performClick();
        assertEquals(singletonList(MimeFragment.class), shownTabs(main));
        // The Mime tab hides the whole toolbar rather than just its icons.
        assertFalse(bar.isShown());

        main.findViewById(R.id.view_nav_home_main).performClick();
        assertEquals(singletonList(HomeFragment.class), shownTabs(main));
        assertTrue(bar.isShown() && meet.isShown() && search.isShown());
    }

    @Test
    public void unreadCountAndSystemNotificationReachTheShell() {
        String me = member("小陈");
        String other = Host.register(Host.newPhone(), "abc12345", "阿杰", "1", "北京");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        View badge = main.findViewById(R.id.view_nav_message);

        ImCloud.deliver(other, me, "PRIVATE", TextMessage.obtain("你好"));
        // The one PRIVATE text from the other member should appear on the message tab as an unread
        // count of 1.
        Host.waitFor(() -> Host.texts(badge).contains("1"));

        // a friend request arrives as a system message; its notification opens the Friends tab
        ImCloud.deliver("1", me, "SYSTEM", TextMessage.obtain("{\"friendapply\":\"1\",\"fname\":\"阿杰\",\"freason\":\"认识一下\"}"));
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // The test expects the friend-request notification under id 1 and polls because delivery
        // is asynchronous.
        Host.waitFor(() -> shadowOf(nm).getNotification(1) != null);
        Intent tap = shadowOf(shadowOf(nm).getNotification(1).contentIntent).getSavedIntent();
        // newIntent hands the notification's saved intent to the already running activity, as a
        // tap would.
        controller.newIntent(tap);
        assertEquals(singletonList(FriendsFragment.class), shownTabs(main));
    }

    @Test
    public void webLogoutClearsTheSessionAndGoesHome() {
        member("小孙");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.waitFor(() -> Global.H5Map.containsKey("setting") && Global.mMyFriendsList != null); // its delayed contacts load too
        main.findViewById(R.id.view_nav_mime).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.relative_mime_setting).performClick();
        // Clicking the settings entry opens the "setting" page, which must come up in WebActivity.
        WebActivity web = Host.next(WebActivity.class);
        WebView page = find(web.getWindow().getDecorView(), WebView.class);
        // The WebViewClient gets the app-bridge logout link directly, the same link the backend's
        // setting page carries, so no page has to load.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://dalnoren-app/logout?callbackTag=logout");
        // The logout goes through a confirmation dialog; pressing its positive button carries it
        // out.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The web screen must close itself after logging out.
        assertTrue(web.isFinishing());
        assertLoggedOutToLogin(main);
    }

    @Test
    public void kickedOfflineClearsTheSessionAndOpensLogin() {
        String me = member("小郑");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.view_nav_message).performClick();
        ImCloud.attach(me, new ImCloud.Receiver() { // the same member on another phone
            @Override
            public void onPacket(ImCloud.Packet packet) {
            }

            @Override
            public void onKicked() {
            }
        });
        Host.waitFor(() -> "用户账户在其他设备登录".equals(ShadowToast.getTextOfLatestToast()));
        assertLoggedOutToLogin(main);
    }

    /** The session and the saved login are gone, the IM is off, LoginActivity opens over the Home tab. */
    private static void assertLoggedOutToLogin(MainActivity main) {
        Host.next(LoginActivity.class);
        assertNull(Global.USERINFOMAP);
        // The saved login, stored under this key, must be deleted as well as the in-memory session
        // map.
        assertNull(Global.readSerializeData(main, "com.dalnoren.wangliaologininfo"));
        // A null current user id shows the IM connection was dropped.
        assertNull(RongIM.getInstance().getCurrentUserId());
        assertEquals(singletonList(HomeFragment.class), shownTabs(main));
    }

    @Test
    public void anExpiredSessionOpensTheLoginScreen() {
        member("小何");
        // Posting set_logout with the session token removes that token from the backend. The next
        // MainActivity start then finds its session rejected and must send the user to login.
        Host.post("v1/member/set_logout", "token", (String) Global.USERINFOMAP.get("token")); // the server ends it
        Robolectric.buildActivity(MainActivity.class).setup();
        Host.next(LoginActivity.class);
        assertNull(Global.USERINFOMAP);
    }

    @Test
    public void newerVersionOffersTheDownload() {
        // Version 2 makes v1/index/version report code 2 with the appurl download/wangliao-2.apk.
        // The server is shared between tests, so the finally block puts it back to 1.
        Host.server().setVersion(2);
        try {
            Robolectric.buildActivity(MainActivity.class).setup();
            // Concatenating with "" turns the dialog's message into a String, so equals compares
            // text even when the message is another CharSequence type.
            Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                    && "发现新版本，是否下载更新？".equals("" + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            DownloadManager dm = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
            // Confirming must queue exactly one DownloadManager request.
            assertEquals(1, shadowOf(dm).getRequestCount());
            // The requested URL is the server's base URL plus the apk path built from the reported
            // version code.
            assertEquals(Host.server().url() + "download/wangliao-2.apk",
                    shadowOf(shadowOf(dm).getRequest(0)).getUri().toString());
        } finally {
            Host.server().setVersion(1);
        }
    }

    /**
     * Depth-first search that checks the view itself first, then each child in order, and returns
     * the first match. It gives null when nothing in the tree has the type. The loop condition
     * ends at once for a view that is not a ViewGroup.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
