/*
 * Robolectric tests that drive the app's meet, filter, add-friend and Friends screens against the
 * backend replacement that Host runs. Each test first creates other members with the backend's
 * registration API, then logs a viewer in through the real login screen and taps through the UI.
 * Helpers find views by their visible text, read adapters' private lists by reflection, and hand a
 * finished screen's result back to the screen that started it. The backend answers in real time
 * while Host.waitFor advances the main looper, so each check that follows an app action waits on a
 * condition instead of asserting at once.
 */
package com.dalnoren.wangliao;

import android.app.Activity;
import android.app.AlertDialog;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dalnoren.wangliao.activity.MainActivity;
import com.dalnoren.wangliao.activity.WebActivity;
import com.dalnoren.wangliao.activity.friends.AddFriendOneActivity;
import com.dalnoren.wangliao.activity.friends.FriendFilterActivity;
import com.dalnoren.wangliao.activity.friends.FriendListActivity;
import com.dalnoren.wangliao.activity.register.ItemChooseActivity;
import com.dalnoren.wangliao.activity.rongim.ConversationActivity;
import com.dalnoren.wangliao.adapter.friends.FriendListAdapter;
import com.dalnoren.wangliao.data.Global;
import com.dalnoren.wangliao.view.meet.MeetView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Meet, filter members, add friend, Friends tab. */
public class FriendsJobsTest extends AppTest {
    /**
     * One password for every member made here; loggedIn and token only work for members created by
     * member().
     */
    private static final String PWD = "abc12345";
    /**
     * Counter for unique(); it is static, so it keeps rising across the tests of this class.
     */
    private static int seq;

    /** Another member through the backend's API; returns {id, phone}. */
    private static String[] member(String nickname, String gender, String city, String home, int age) {
        // The three posts run in order: request an SMS code, check it with the code read straight
        // from the server, then register. The birthday is January 1 of the current year less age,
        // so age 25 gives a year 25 below the current one.
        String phone = Host.newPhone();
        Host.post("v1/index/sendsms", "phone", phone, "check_phone_unique", "register");
        Host.post("v1/index/checksms", "phone", phone, "code", Host.server().smsCode(phone));
        Host.post("v1/member/register", "phone", phone, "password", PWD, "nickname", nickname, "gender", gender,
                "birthday", (Calendar.getInstance().get(Calendar.YEAR) - age) + "-01-01", "city", city, "hometown", home);
        // The id comes first and the phone second; callers pass [0] as a contentid and use [1] to
        // log in or get a token.
        return new String[]{Host.server().memberId(phone), phone};
    }

    private static String unique(String s) {
        // The suffix is the raised counter followed by nanoTime mod 10000, which drops leading
        // zeros: "城" with seq 3 and a time ending in 0421 gives "城3421". The counter keeps names
        // apart within a run.
        return s + (++seq) + System.nanoTime() % 10000;
    }

    private static MainActivity loggedIn(String phone) {
        // Login runs first through LoginActivity; the MainActivity built after it goes through
        // create, start and resume in setup().
        Host.login(phone, PWD);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.waitFor(() -> Global.mMyFriendsList != null); // its delayed contacts load is back, as a person would see it
        return main;
    }

    /**
     * Only fields declared on the object's own runtime class are found, because getDeclaredField
     * does not search superclasses; a missing name surfaces as a RuntimeException.
     */
    private static Object field(Object o, String name) {
        try {
            java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, String>> meetList(MeetView view) {
        // The list is read anew on each call, so a waitFor condition always sees whatever list the
        // adapter holds at that moment.
        return (List<Map<String, String>>) field(view.mMeetAdapter, "mList");
    }

    /** A session token of a member, through the backend's login. */
    private static String token(String phone) {
        // This takes the first "token":"…" made of word characters in the login answer; the
        // assertTrue fails the test when the answer has none.
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\"token\":\"(\\w+)\"")
                .matcher(Host.post("v1/member/login", "name", phone, "password", PWD));
        assertTrue(m.find());
        return m.group(1);
    }

    private static EditText edit(View root) {
        // Depth-first search that returns the first EditText in child order, or null. Unlike find,
        // it does not skip hidden views.
        if (root instanceof EditText) return (EditText) root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            EditText found = edit(((ViewGroup) root).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    private static TextView find(View root, String text) {
        // A view that is not shown is skipped with its whole subtree, so a hidden match is never
        // returned; the text must match exactly, and the first hit in depth-first order wins.
        if (!root.isShown()) return null;
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return (TextView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the text as a finger does: the nearest view that answers a tap. */
    private static void tap(Activity activity, String text) {
        // Climbs from the matched text to the nearest ancestor with a click listener. The text
        // must be on screen, since a null result from find ends in a NullPointerException.
        View v = find(activity.getWindow().getDecorView(), text);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
    }

    /** The row of a list (a RecyclerView's child) that shows the text. */
    private static View row(Activity activity, String text) {
        // Climbs until the parent is the RecyclerView, so the returned item view lets findViewById
        // search inside that single row.
        View v = find(activity.getWindow().getDecorView(), text);
        while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
        return v;
    }

    private static String screen(Activity activity) {
        // List.toString joins the visible texts with ", " inside brackets. Checks such as "新的朋友,
        // 1" therefore rely on the count text coming right after its label in layout order.
        return Host.texts(activity.getWindow().getDecorView()).toString();
    }

    /** City and hometown pickers: province, city, then 确定 (or 不限). */
    private static void choose(Activity caller, String province, String city) {
        // A null province picks the no-limit row. Otherwise each tap waits for the next level's
        // text, because those entries appear only after the looper has run.
        ItemChooseActivity chooser = Host.next(ItemChooseActivity.class);
        if (province == null) {
            chooser.findViewById(R.id.relative_edit_choose_info_nolimit).performClick();
        } else {
            Host.waitFor(() -> find(chooser.getWindow().getDecorView(), province) != null);
            tap(chooser, province);
            Host.waitFor(() -> find(chooser.getWindow().getDecorView(), city) != null);
            tap(chooser, city);
            Host.waitFor(() -> find(chooser.getWindow().getDecorView(), "确定") != null);
            tap(chooser, "确定");
        }
        assertTrue(chooser.isFinishing());
        returnTo(caller, chooser);
    }

    /** The system hands a finished screen's result to the screen that started it. */
    private static void returnTo(Activity caller, Activity done) {
        // Without this the caller never sees the choice; it needs the intent that started the
        // finished screen, plus that screen's result code and data.
        shadowOf(caller).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
    }

    private static void chooseGender(int item) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Clicks the list item at the given position in the newest dialog; the filter tests expect
        // 0 to show 男 and 1 to show 女.
        dialog.getListView().performItemClick(null, item, item);
    }

    /** Scrolls the age wheel to the entry at index (no limit = 0) and confirms. */
    private static void chooseAge(int index) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        View wheel = dialog.findViewById(R.id.wheel_view_1);
        // The row height is 0 until layout, and the scroll offset below is computed from it.
        Host.waitFor(() -> wheel.getHeight() > 0);
        // The offset is index times the height of the first row; with rows 40 px tall, index 2
        // scrolls to y 80. The ACTION_UP and the 100 ms of looper time let the wheel settle on
        // that row before the confirm click.
        wheel.scrollTo(0, index * ((ViewGroup) ((ViewGroup) wheel).getChildAt(0)).getChildAt(0).getHeight());
        long t = android.os.SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
        org.robolectric.shadows.ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        dialog.findViewById(R.id.tv_xue_li_confirm).performClick();
    }

    private static List<String> nicknames(FriendListActivity list) {
        // Names keep the adapter's order; mAdapter is read by reflection because the activity
        // exposes no accessor for it.
        List<String> out = new java.util.ArrayList<>();
        for (Map<String, String> m : ((FriendListAdapter) field(list, "mAdapter")).getList()) out.add(m.get("nickname"));
        return out;
    }

    private static void back(Activity activity) {
        // The key is sent to onKeyDown directly; the volume-up check in the agreed test shows that
        // other keys leave the list open.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    private static boolean friendsDot(MainActivity main) {
        // The dot is a private field of the friends nav item, so it is read by reflection.
        return ((View) field(main.findViewById(R.id.view_nav_friends), "mViewDot")).getVisibility() == View.VISIBLE;
    }

    /**
     * A finger pulling a list down from its top; then the end of the spinner's move, which
     * Robolectric's animation runner does not report to the view as a draw pass would.
     */
    private static void pull(View swipe) throws Exception {
        // Every event shares downTime t. There are 21 moves, at y 40, 70 and so on up to 640, then
        // an up at 640. Child 1 of the layout is taken as the spinner.
        long t = android.os.SystemClock.uptimeMillis();
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 40; y <= 640; y += 30) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, 640, 0));
        View spinner = ((ViewGroup) swipe).getChildAt(1);
        Host.waitFor(() -> spinner.getAnimation() == null);
        java.lang.reflect.Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        end.invoke(spinner);
    }

    @Test
    public void meetListsMembersSameCityPagesAndOpensProfile() throws Exception {
        // Eleven same-city members besides the viewer and one in another city. The first page of
        // the same-city tab should hold 10, and the next page the remaining one.
        String city = unique("城"), other = unique("城");
        String[] viewer = member(unique("看"), "1", city, city, 25);
        for (int i = 0; i < 10; i++) member(unique("近"), "0", city, city, 25);
        String far = unique("远");
        member(far, "0", other, other, 25);
        String last = unique("新");
        member(last, "0", city, city, 25);

        MainActivity main = loggedIn(viewer[1]);
        View screen = main.getWindow().getDecorView();
        Host.waitFor(() -> Host.texts(screen).contains(last));
        assertTrue(Host.texts(screen).contains(far));

        // The city button switches to the same-city tab, which is taken to be pager child 1; every
        // entry on its first page must carry the viewer's city.
        main.findViewById(R.id.tv_main_topbar_middle_city).performClick();
        android.support.v4.view.ViewPager pager = main.findViewById(R.id.viewpager_home_frag);
        MeetView same = (MeetView) pager.getChildAt(1);
        Host.waitFor(() -> meetList(same).size() == 10);
        for (Map<String, String> m : meetList(same)) assertEquals(city, m.get("city"));

        Host.refusedRefresh(same.findViewById(R.id.swiperefresh_my)); // the list stays on page 1
        // Scrolling past row 10 loads the next page, which holds the one remaining member, so the
        // list reaches 11.
        same.mMyRecyclerView.smoothScrollToPosition(12);
        Host.waitFor(() -> meetList(same).size() > 10);
        assertEquals(11, meetList(same).size());
        // A member created after the paging must head the list once a pull from the top reloads
        // page one. The wait makes sure the grid is idle at its first rows before the pull.
        String newer = unique("又");
        member(newer, "0", city, city, 25);
        RecyclerView grid = same.findViewById(R.id.recyclerview_my);
        same.mMyRecyclerView.smoothScrollToPosition(0);
        Host.waitFor(() -> grid.getScrollState() == RecyclerView.SCROLL_STATE_IDLE && grid.getChildAdapterPosition(grid.getChildAt(0)) <= 1);
        pull(same.findViewById(R.id.swiperefresh_my));
        Host.waitFor(() -> meetList(same).size() == 10 && newer.equals(meetList(same).get(0).get("nickname")));

        // The first nickname view in the grid; its parent takes the click, and the opened
        // WebActivity must show the same nickname.
        View card = same.findViewById(R.id.tv_main_meet_item_nickname);
        String nick = ((TextView) card).getText().toString();
        ((View) card.getParent()).performClick();
        WebActivity web = Host.next(WebActivity.class);
        assertTrue(Host.texts(web.getWindow().getDecorView()).contains(nick));
    }

    @Test
    public void filterListsMatchingMembersAndApplies() {
        // Only 甲 meets all four chosen conditions; each other member differs in one field: 乙
        // hometown, 丙 gender, 丁 city, 戊 age 35.
        String u = unique("");
        String[] yes = member("甲" + u, "0", "广州市", "杭州市", 18);
        member("乙" + u, "0", "广州市", "成都市", 18);
        member("丙" + u, "1", "广州市", "杭州市", 18);
        member("丁" + u, "0", "深圳市", "杭州市", 18);
        member("戊" + u, "0", "广州市", "杭州市", 35);
        MainActivity main = loggedIn(member(unique("看"), "1", "北京", "北京", 25)[1]);

        main.findViewById(R.id.image_main_topbar_search).performClick();
        FriendFilterActivity filter = Host.next(FriendFilterActivity.class);
        filter.findViewById(R.id.tv_add_friend_one_address).performClick();
        choose(filter, "广东省", "广州市");
        filter.findViewById(R.id.tv_add_friend_one_hometown).performClick();
        choose(filter, "浙江省", "杭州市");
        filter.findViewById(R.id.tv_add_friend_one_gender).performClick();
        chooseGender(1);
        filter.findViewById(R.id.tv_add_friend_one_age).performClick();
        chooseAge(2);
        // The summary lists city, hometown, gender and age range; age index 2 shows 16-20.
        assertTrue(screen(filter).contains("广州市, 杭州市, 女, 16-20"));
        filter.findViewById(R.id.tv_friend_filter_search).performClick();

        FriendListActivity list = Host.next(FriendListActivity.class);
        Host.waitFor(() -> nicknames(list).contains("甲" + u));
        // Any nickname carrying this run's suffix other than 甲 fails the test; members from other
        // runs are allowed in the list.
        for (String n : nicknames(list)) assertFalse(n, n.endsWith(u) && !n.startsWith("甲"));
        // The row's agree button asks for a reason. After the toast, the reason must be in 甲's
        // application list, read through the backend as that member.
        row(list, "甲" + u).findViewById(R.id.tv_friend_list_item_agree).performClick();
        AlertDialog reason = ShadowAlertDialog.getLatestAlertDialog();
        edit(reason.getWindow().getDecorView()).setText("一起聊聊");
        reason.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.waitFor(() -> "申请已发送".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(Host.post("v1/memberFans/applylist", "token", token(yes[1])).contains("一起聊聊"));
    }

    private static void search(AddFriendOneActivity add, String text) {
        EditText edit = add.findViewById(R.id.edit_add_friends_one_search);
        edit.requestFocus();
        shadowOf(add).setCurrentFocus(edit);
        edit.setText(text);
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    @Test
    public void addFriendFindsMemberById() {
        String nick = unique("找");
        String[] target = member(nick, "0", "广州市", "杭州市", 22);
        MainActivity main = loggedIn(member(unique("看"), "1", "北京", "北京", 25)[1]);
        main.findViewById(R.id.view_nav_friends).performClick();
        main.findViewById(R.id.image_main_topbar_friends_add).performClick();
        AddFriendOneActivity add = Host.next(AddFriendOneActivity.class);
        // The searched number is 100000 plus the member id, so member id 42 is searched as
        // "100042".
        search(add, "" + (100000 + Integer.parseInt(target[0])));
        FriendListActivity list = Host.next(FriendListActivity.class);
        Host.waitFor(() -> nicknames(list).contains(nick));
        assertEquals(1, nicknames(list).size());

        // An unmatched number still opens a list screen, which stays empty and shows the not-found
        // toast.
        search(add, "999999");
        FriendListActivity none = Host.next(FriendListActivity.class);
        Host.waitFor(() -> "没有找到该用户".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(nicknames(none).isEmpty());
    }

    @Test
    public void filterNeedsAChoiceNoLimitListsAllAndAddFriendFilters() {
        // Searching with nothing chosen gives a toast. Choosing a city and then no-limit returns
        // the label to 所在地, so gender alone filters and both members are listed.
        String u = unique("");
        member("老" + u, "1", "深圳市", "广州市", 45);
        member("少" + u, "1", "广州市", "广州市", 25);
        MainActivity main = loggedIn(member(unique("看"), "1", "北京", "北京", 25)[1]);
        main.findViewById(R.id.image_main_topbar_search).performClick();
        FriendFilterActivity filter = Host.next(FriendFilterActivity.class);
        filter.findViewById(R.id.tv_friend_filter_search).performClick();
        assertEquals("请选择筛选条件", ShadowToast.getTextOfLatestToast());
        filter.findViewById(R.id.tv_add_friend_one_address).performClick();
        choose(filter, "广东省", "广州市");
        filter.findViewById(R.id.tv_add_friend_one_address).performClick();
        choose(filter, null, null);
        filter.findViewById(R.id.tv_add_friend_one_gender).performClick();
        chooseGender(0);
        assertTrue(screen(filter).contains("所在地, 家乡, 男, 年龄"));
        filter.findViewById(R.id.tv_friend_filter_search).performClick();
        FriendListActivity all = Host.next(FriendListActivity.class);
        Host.waitFor(() -> nicknames(all).containsAll(java.util.Arrays.asList("老" + u, "少" + u)));

        main.findViewById(R.id.view_nav_friends).performClick();
        main.findViewById(R.id.image_main_topbar_friends_add).performClick();
        AddFriendOneActivity add = Host.next(AddFriendOneActivity.class);
        // Age index 5 on the add-friend screen must list the 45-year-old and not the 25-year-old.
        add.findViewById(R.id.tv_add_friend_one_age).performClick();
        chooseAge(5);
        add.findViewById(R.id.tv_add_friend_one_to_date).performClick();
        FriendListActivity old = Host.next(FriendListActivity.class);
        Host.waitFor(() -> nicknames(old).contains("老" + u));
        assertFalse(nicknames(old).contains("少" + u));
    }

    @Test
    public void friendsWithoutALetterKeepTheServersOrderUnderHash() {
        // Each friend applies through the backend and the viewer passes it. Both names start with
        // a digit, so they share the # heading and keep the server's order.
        String[] v = member(unique("看"), "1", "北京", "北京", 25);
        String one = unique("1号"), two = unique("2号");
        for (String name : new String[]{one, two}) {
            String[] f = member(name, "0", "北京", "北京", 22);
            Host.post("v1/memberFans/add", "token", token(f[1]), "contentid", v[0]);
            Host.post("v1/memberFans/applypass", "token", token(v[1]), "contentid", f[0]);
        }
        MainActivity main = loggedIn(v[1]);
        main.findViewById(R.id.view_nav_friends).performClick();
        Host.waitFor(() -> screen(main).contains("#, " + one + ", " + two)); // the list is rebuilt as answers come
    }

    @Test
    public void agreedApplicationMakesFriendsOnBothSidesAndOpensChat() {
        String amy = unique("Amy"), me = unique("看");
        String[] a = member(amy, "0", "广州市", "广州市", 22);
        String[] v = member(me, "1", "北京", "北京", 25);
        MainActivity main = loggedIn(v[1]);
        main.findViewById(R.id.view_nav_friends).performClick();
        // The application arrives while the Friends tab is open; the tab must then show the dot
        // and a count of 1.
        Host.post("v1/memberFans/add", "token", token(a[1]), "contentid", v[0], "content", "你好呀");
        Host.waitFor(() -> friendsDot(main) && screen(main).contains("新的朋友, 1"));

        tap(main, "新的朋友");
        FriendListActivity news = Host.next(FriendListActivity.class);
        Host.waitFor(() -> screen(news).contains("你好呀"));
        row(news, amy).findViewById(R.id.tv_friend_list_item_agree).performClick();
        Host.waitFor(() -> screen(news).contains("已同意"));
        // Volume-up goes through the same onKeyDown path as back but must not finish the screen.
        news.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertFalse(news.isFinishing()); // only back closes the list
        back(news);
        // Only after the result is returned does the dot clear and Amy appear under A.
        returnTo(main, news);
        assertFalse(friendsDot(main));
        Host.waitFor(() -> screen(main).contains("A, " + amy));

        // The second half runs as Amy on a fresh process with no files of the viewer; the viewer's
        // name must appear under K, and tapping it opens a chat whose URI carries the viewer's id
        // and nickname.
        Host.anotherPhone();
        MainActivity other = loggedIn(a[1]);
        other.findViewById(R.id.view_nav_friends).performClick();
        Host.waitFor(() -> screen(other).contains("K, " + me));
        tap(other, me);
        Uri chat = Host.next(ConversationActivity.class).getIntent().getData();
        assertEquals(v[0], chat.getQueryParameter("targetId"));
        assertEquals(me, chat.getQueryParameter("title"));
    }

    @Test
    public void ignoreAndDeleteApplicationsCountDownAndSpecialAttentionLists() {
        // Bob applies without a message and Cat with one, so the count starts at 2.
        String bob = unique("鲍"), cat = unique("凯");
        String[] b = member(bob, "1", "广州市", "广州市", 22), c = member(cat, "0", "广州市", "广州市", 22);
        String[] v = member(unique("看"), "1", "北京", "北京", 25);
        MainActivity main = loggedIn(v[1]);
        main.findViewById(R.id.view_nav_friends).performClick();
        Host.post("v1/memberFans/add", "token", token(b[1]), "contentid", v[0]);
        Host.post("v1/memberFans/add", "token", token(c[1]), "contentid", v[0], "content", "在吗");
        Host.waitFor(() -> screen(main).contains("新的朋友, 2"));

        tap(main, "新的朋友");
        FriendListActivity news = Host.next(FriendListActivity.class);
        Host.waitFor(() -> screen(news).contains(bob + "想加你为好友"));
        // Ignoring Bob drops the count to 1 and leaves the dot on, since Cat's application is
        // still pending.
        row(news, bob).findViewById(R.id.tv_friend_list_item_ignore).performClick();
        Host.waitFor(() -> screen(news).contains("已忽略"));
        back(news);
        returnTo(main, news);
        assertTrue(friendsDot(main) && screen(main).contains("新的朋友, 1"));

        tap(main, "新的朋友");
        FriendListActivity again = Host.next(FriendListActivity.class);
        Host.waitFor(() -> screen(again).contains("在吗"));
        // A long-press and confirm delete Cat's application. Afterwards the dot clears, and the
        // backend keeps Bob's entry with fstatus -1 and no entry for Cat.
        row(again, cat).findViewById(R.id.relative_friend_list_item_root).performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.waitFor(() -> !nicknames(again).contains(cat));
        back(again);
        returnTo(main, again);
        assertFalse(friendsDot(main));
        String applies = Host.post("v1/memberFans/applylist", "token", token(v[1]));
        assertTrue(applies.contains(bob) && applies.contains("\"fstatus\":\"-1\"") && !applies.contains(cat));

        // Cat is favorited through the backend, so the special-attention list must contain exactly
        // that one member.
        Host.post("v1/favorites/add", "token", token(v[1]), "contentid", c[0]);
        tap(main, "特别关注");
        FriendListActivity attention = Host.next(FriendListActivity.class);
        Host.waitFor(() -> nicknames(attention).contains(cat));
        assertEquals(1, nicknames(attention).size());
    }
}
