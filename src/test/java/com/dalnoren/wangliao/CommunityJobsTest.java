/*
 * Robolectric tests that drive the community screens of the app against the backend reached
 * through Host, covering publishing image posts and videos, paging the feed, likes, shares, gifts,
 * deletes, the video label filter, comments in the video list and unlocking a paid video. Most
 * tests register fresh members with member, seed posts straight through the API with token and
 * api, then open MainActivity through mainAs and pick a Community tab with page. Rows are located
 * two ways: item reads the adapter's data, while row waits for a laid-out child view, so row only
 * sees rows currently on screen. pick and choose reproduce the system picker and the wheel dialogs
 * that the publish screen depends on.
 */
package com.dalnoren.wangliao;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnoren.wangliao.activity.MainActivity;
import com.dalnoren.wangliao.activity.PicturePreviewActivity;
import com.dalnoren.wangliao.activity.VideoListActivity;
import com.dalnoren.wangliao.activity.VideoPlayActivity;
import com.dalnoren.wangliao.activity.WebActivity;
import com.dalnoren.wangliao.activity.community.FaBuDynamicActivity;
import com.dalnoren.wangliao.data.Global;
import com.dalnoren.wangliao.view.WheelView;
import com.dalnoren.wangliao.view.community.CommunityView;
import com.dalnoren.wangliao.wxapi.WXEntryActivity;
import com.google.gson.Gson;
import com.tencent.mm.sdk.modelbase.BaseResp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import fm.jiecao.jcvideoplayer_lib.JCMediaManager;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Community feed, publishing, the video list and watching a video. */
public class CommunityJobsTest extends AppTest {
    /**
     * View ids of the publish screen's text field and its picture grid, shared by the publishing
     * tests and by pick.
     */
    private static final int CONTENT = R.id.edit_community_fabu_dynamic_content, TILES = R.id.recycler_community_fabu_dynamic_pic;

    /**
     * Publishes a two-picture post from the Latest tab and a paid, labelled video from the video
     * tab, then refreshes both lists and checks what the server stored.
     */
    @Test
    public void publishImagePostAndVideoBothShowAfterRefresh() throws Exception {
        MainActivity main = mainAs(member("小雨", "北京"));
        // Tab 0 is kept so that it can be refreshed once the post has been published.
        CommunityView latest = page(main, 0);
        main.findViewById(R.id.image_main_topbar_edit).performClick();
        // The top bar's edit button starts the publish screen, which the test then drives
        // directly.
        FaBuDynamicActivity fabu = Host.next(FaBuDynamicActivity.class);
        ((EditText) fabu.findViewById(CONTENT)).setText("今天天气不错");
        // The expected tile count is the number of files plus the add tile: two pictures give
        // three tiles here, and the single video below gives two.
        pick(fabu, 3, png("a.png"), png("b.png"));
        // the tile shows the uploaded picture, not the placeholder
        ImageView thumb = ((RecyclerView) fabu.findViewById(TILES)).getChildAt(1).findViewById(R.id.image_thumb);
        // Child 0 is the add tile that pick taps, so child 1 is the first picture; waiting for its
        // drawable to leave the placeholder shows the upload has returned.
        Host.waitFor(() -> shadowOf(thumb.getDrawable()).getCreatedFromResId() != R.mipmap.pic_default_1);
        find(fabu.getWindow().getDecorView(), "发布").performClick();
        // Publishing finishes the screen, so this wait makes sure the post reached the server
        // before the feed is checked.
        Host.waitFor(fabu::isFinishing);

        // The video tab is fetched before the video is published, so it must be refreshed later to
        // show the new entry.
        CommunityView videos = page(main, 3);
        main.findViewById(R.id.image_main_topbar_fabu_small_video).performClick();
        FaBuDynamicActivity video = Host.next(FaBuDynamicActivity.class);
        ((EditText) video.findViewById(CONTENT)).setText("跳舞视频");
        pick(video, 2, png("v.mp4"));
        // Turns the coin wheel to entry 3 and the type wheel to entry 1; both choices are then
        // overridden by the reopened wheels below.
        choose(video, R.id.relative_community_fabu_dynamic_coin, R.id.view_wheel_charge_coin, 3, R.id.tv_charge_coin_confirm);
        choose(video, R.id.relative_community_fabu_dynamic_video_type, R.id.view_wheel_videotype, 1, R.id.tv_videotype_confirm);
        // opened again, the wheels show their first entry: confirmed as they stand, that is chosen
        choose(video, R.id.relative_community_fabu_dynamic_coin, R.id.view_wheel_charge_coin, -1, R.id.tv_charge_coin_confirm);
        choose(video, R.id.relative_community_fabu_dynamic_video_type, R.id.view_wheel_videotype, -1, R.id.tv_videotype_confirm);
        assertEquals("0", ((TextView) video.findViewById(R.id.tv_community_fabu_dynamic_coin)).getText().toString());
        assertEquals("搞笑", ((TextView) video.findViewById(R.id.tv_community_fabu_dynamic_video_type)).getText().toString());
        // The final choices are entry 2 on both wheels; the asserts further down expect these to
        // be stored as charge "20" and video_label "3".
        choose(video, R.id.relative_community_fabu_dynamic_coin, R.id.view_wheel_charge_coin, 2, R.id.tv_charge_coin_confirm);
        choose(video, R.id.relative_community_fabu_dynamic_video_type, R.id.view_wheel_videotype, 2, R.id.tv_videotype_confirm);
        find(video.getWindow().getDecorView(), "发布").performClick();
        Host.waitFor(video::isFinishing);

        refresh(latest);
        Host.waitFor(() -> item(latest, "今天天气不错") != null);
        // The post's acces list must hold both uploaded pictures.
        assertEquals(2, ((List<?>) item(latest, "今天天气不错").get("acces")).size());
        refresh(videos);
        Host.waitFor(() -> item(videos, "跳舞视频") != null);
        assertEquals("20", item(videos, "跳舞视频").get("charge"));
        assertEquals("3", item(videos, "跳舞视频").get("video_label"));
    }

    /**
     * Checks the toasts shown when publishing is refused, and that nothing refused appears in the
     * server's lists.
     */
    @Test
    public void publishRefusesVideoWithoutLabelAndPostWithoutTextOrImage() throws Exception {
        // Only a login is needed here, because fabu opens the publish screen directly without
        // MainActivity.
        Host.login(member("阿杰", "北京"), "abc12345");
        FaBuDynamicActivity video = fabu(FaBuDynamicActivity.FaBuType.VIDEO);
        ((EditText) video.findViewById(CONTENT)).setText("没有分类的视频");
        pick(video, 2, png("nolabel.mp4"));
        // A video with text and a file but no label chosen is refused.
        find(video.getWindow().getDecorView(), "发布").performClick();
        assertEquals("请选择视频分类", ShadowToast.getTextOfLatestToast());

        FaBuDynamicActivity post = fabu(FaBuDynamicActivity.FaBuType.IMAGE);
        // With neither text nor picture, the text check is reported first; the picture check only
        // shows once text is present.
        find(post.getWindow().getDecorView(), "发布").performClick();
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        ((EditText) post.findViewById(CONTENT)).setText("只有文字");
        find(post.getWindow().getDecorView(), "发布").performClick();
        assertEquals("请上传图片", ShadowToast.getTextOfLatestToast());
        // Neither screen finished, and the two list queries below confirm that neither content
        // reached the server.
        assertFalse(video.isFinishing() || post.isFinishing());
        assertFalse(Host.post("v1/media/index", "typeid", "0").contains("没有分类的视频"));
        assertFalse(Host.post("v1/tiezi/index", "typeid", "1").contains("只有文字"));
    }

    /**
     * Covers feed paging, likes, WeChat shares, the picture preview and the detail page on one
     * two-picture post.
     */
    @Test
    public void feedRefreshesLoadsOlderPagesLikesSharesAndOpensImagesAndDetail() throws Exception {
        String author = token(member("晴天", "北京"));
        // Eleven old posts plus the two-picture post make twelve, more than the first page of ten.
        for (int i = 1; i <= 11; i++) {
            api(author, "v1/tiezi/add", "content", "旧帖" + i);
        }
        api(author, "v1/tiezi/add", "content", "两张图", "acces", file("x1.png") + "," + file("x2.png"));
        CommunityView latest = page(mainAs(member("小雨", "北京")), 0);
        Host.waitFor(() -> item(latest, "两张图") != null);
        RecyclerView list = find(latest, RecyclerView.class, null);
        assertEquals(10, latest.mCommunityAdapter.getItemCount());
        Host.refusedRefresh(find(latest, SwipeRefreshLayout.class, null)); // the list stays on page 1
        // Scrolling to the last loaded row makes the list ask for the next page.
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        Host.waitFor(() -> latest.mCommunityAdapter.getItemCount() > 10);
        // 旧帖1 is the oldest of the twelve posts, so finding it shows a second page was appended
        // rather than page 1 loaded again.
        assertNotNull(item(latest, "旧帖1")); // page 2, not page 1 again
        // Back to the top, because row only searches laid-out children and the two-picture post
        // sits near the start.
        list.scrollToPosition(0);

        row(latest, "两张图").findViewById(R.id.tv_main_community_item_like).performClick();
        // A like raises the shown count to "1" and switches the icon to pic_like_b.
        Host.waitFor(() -> "1".equals(shown(latest, "两张图", R.id.tv_main_community_item_like)));
        TextView liked = row(latest, "两张图").findViewById(R.id.tv_main_community_item_like);
        assertEquals(R.mipmap.pic_like_b, shadowOf(liked.getCompoundDrawables()[0]).getCreatedFromResId());

        // The share button opens a menu whose WeChat entry is tapped before the result is
        // delivered.
        row(latest, "两张图").findViewById(R.id.tv_main_community_item_transpond).performClick();
        onScreen("微信好友").performClick();
        // WeChat reports the finished share to WXEntryActivity
        Intent wechat = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class);
        // Builds WXEntryActivity with a response type of 2 and ERR_OK, as WeChat would on a
        // finished share, which should raise the share count to "1".
        Robolectric.buildActivity(WXEntryActivity.class, wechat.putExtra("wx_resp_type", 2).putExtra("wx_errcode", BaseResp.ErrCode.ERR_OK)).setup();
        Host.waitFor(() -> "1".equals(shown(latest, "两张图", R.id.tv_main_community_item_transpond)));

        // Tapping the second picture slot opens the preview on picture 2 of 2.
        row(latest, "两张图").findViewById(R.id.image_nine_images_2).performClick();
        PicturePreviewActivity preview = Host.next(PicturePreviewActivity.class);
        assertEquals("2/2", ((TextView) preview.findViewById(R.id.tv_picture_preview_index)).getText().toString());

        // A tap on the row itself opens the web page at the post's detail_url.
        row(latest, "两张图").performClick();
        WebActivity detail = Host.next(WebActivity.class);
        assertEquals(item(latest, "两张图").get("detail_url"), detail.getIntent().getStringExtra("url"));
    }

    @Test
    public void fourImageGridOpensTheTappedImage() throws Exception {
        // Four picture addresses are joined with commas in acces, the same format the two-picture
        // post uses.
        api(token(member("晴天", "北京")), "v1/tiezi/add", "content", "四张图",
                "acces", file("f1.png") + "," + file("f2.png") + "," + file("f3.png") + "," + file("f4.png"));
        CommunityView latest = page(mainAs(member("小雨", "北京")), 0);
        // slot 5 of the grid holds the fourth picture (slot 3 stays empty)
        row(latest, "四张图").findViewById(R.id.image_nine_images_5).performClick();
        PicturePreviewActivity preview = Host.next(PicturePreviewActivity.class);
        // The preview index shows that the tapped slot opened the fourth of four pictures.
        assertEquals("4/4", ((TextView) preview.findViewById(R.id.tv_picture_preview_index)).getText().toString());
    }

    @Test
    public void sameCityPageListsPostsFromTheMembersCity() throws Exception {
        api(token(member("晴天", "上海")), "v1/tiezi/add", "content", "上海的帖子");
        api(token(member("阿杰", "北京")), "v1/tiezi/add", "content", "北京的帖子");
        // Tab 2 is opened by a Beijing member, so only the Beijing post should be listed.
        CommunityView sameCity = page(mainAs(member("小雨", "北京")), 2);
        Host.waitFor(() -> item(sameCity, "北京的帖子") != null);
        // Checked after waiting for the Beijing post, so the list has loaded before the Shanghai
        // post is looked for.
        assertNull(item(sameCity, "上海的帖子"));
    }

    /**
     * Checks that the more menu hides delete on another member's post and that deleting one's own
     * post removes it from the list and the server.
     */
    @Test
    public void moreMenuDeletesOnlyTheMembersOwnPost() throws Exception {
        api(token(member("晴天", "北京")), "v1/tiezi/add", "content", "别人的帖子");
        String phone = member("阿杰", "北京");
        api(token(phone), "v1/tiezi/add", "content", "我的帖子");
        CommunityView latest = page(mainAs(phone), 0);

        row(latest, "别人的帖子").findViewById(R.id.image_mian_community_item_more).performClick();
        // On another member's post the delete entry exists but is hidden.
        assertEquals(View.GONE, onScreen("删除").getVisibility());
        onScreen("收藏").performClick();
        row(latest, "我的帖子").findViewById(R.id.image_mian_community_item_more).performClick();
        onScreen("删除").performClick();
        // Deleting asks for confirmation; the positive button carries it out.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.waitFor(() -> item(latest, "我的帖子") == null);
        assertFalse(Host.post("v1/tiezi/index", "typeid", "1").contains("我的帖子"));
    }

    /**
     * Sends one rose to a post and checks the gift count and the coin balance.
     */
    @Test
    public void giftOnAPostIsSentAndCounted() throws Exception {
        api(token(member("晴天", "北京")), "v1/tiezi/add", "content", "求礼物");
        String phone = member("小雨", "北京");
        // The sender starts with exactly 3 coins so the spend can be measured.
        Host.server().setCoins(Host.server().memberId(phone), 3);
        CommunityView latest = page(mainAs(phone), 0);

        row(latest, "求礼物").findViewById(R.id.tv_main_community_item_gift).performClick();
        // Waits until the gift panel is up and its list includes the rose.
        Host.waitFor(() -> onScreen("送出") != null && find(onScreen("送出").getRootView(), "玫瑰") != null);
        ((View) find(onScreen("送出").getRootView(), "玫瑰").getParent()).performClick();
        onScreen("送出").performClick();
        Host.waitFor(() -> "1".equals(item(latest, "求礼物").get("giftnums")));
        // Three coins before and two after means the rose cost one coin here.
        assertEquals(2, Host.server().coins(Host.server().memberId(phone)));
    }

    /**
     * Checks that the label tabs on the video page filter the list by video_label.
     */
    @Test
    public void videoLabelFilterListsOnlyThatLabelsVideos() throws Exception {
        String author = token(member("晴天", "北京"));
        api(author, "v1/media/add", "content", "搞笑一号", "video", file("g.mp4"), "video_label", "1");
        api(author, "v1/media/add", "content", "音乐一号", "video", file("m.mp4"), "video_label", "2");
        CommunityView videos = page(mainAs(member("小雨", "北京")), 3);
        Host.waitFor(() -> item(videos, "音乐一号") != null && item(videos, "搞笑一号") != null);

        // The 音乐 tab matches the video seeded with video_label "2"; every remaining entry must
        // carry that label.
        find(videos, "音乐").performClick();
        Host.waitFor(() -> item(videos, "搞笑一号") == null && item(videos, "音乐一号") != null);
        for (Map<String, Object> video : videos.mCommunityAdapter.getList()) {
            assertEquals("2", video.get("video_label"));
        }
    }

    /**
     * Opens the video list for label 4, pages from ten to eleven entries, and posts a comment on
     * one video.
     */
    @Test
    public void videoListPagesOnAndACommentRaisesTheCount() throws Exception {
        String author = token(member("晴天", "北京"));
        for (int i = 1; i <= 11; i++) {
            api(author, "v1/media/add", "content", "生活" + i, "video", file("l" + i + ".mp4"), "video_label", "4");
        }
        Host.login(member("小雨", "北京"), "abc12345");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoListActivity.class);
        // The title extra is shown in the toolbar and typeid selects the label being listed.
        VideoListActivity videos = Robolectric.buildActivity(VideoListActivity.class, intent.putExtra("title", "生活").putExtra("typeid", "4")).setup().get();
        assertTrue(Host.texts(videos.findViewById(R.id.toolbar_base_activity)).contains("生活"));
        // Eleven videos were seeded, so the first page holds ten.
        Host.waitFor(() -> videos.mCommunityAdapter.getItemCount() == 10);
        Host.refusedRefresh(find(videos.mMyRecyclerView, SwipeRefreshLayout.class, null)); // the list stays on page 1
        RecyclerView list = find(videos.mMyRecyclerView, RecyclerView.class, null);
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        // Scrolling to the end loads the eleventh video from the next page.
        Host.waitFor(() -> videos.mCommunityAdapter.getItemCount() == 11);
        for (Map<String, Object> video : videos.mCommunityAdapter.getList()) {
            assertEquals("4", video.get("video_label"));
        }
        // Back to the top so that row can find 生活11 among the laid-out rows.
        list.scrollToPosition(0);

        row(list, "生活11").findViewById(R.id.tv_main_community_item_comment).performClick();
        // Tapping the comment button reveals the bottom comment bar.
        assertTrue(videos.findViewById(R.id.relative_video_list_bottom).isShown());
        videos.findViewById(R.id.tv_video_list_fabu).performClick();
        // An empty comment is refused with the same toast as an empty post.
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        ((EditText) videos.findViewById(R.id.edit_video_list_bottom_content)).setText("拍得真好");
        videos.findViewById(R.id.tv_video_list_fabu).performClick();
        Host.waitFor(() -> "1".equals(shown(list, "生活11", R.id.tv_main_community_item_comment)));
    }

    /**
     * Plays a free video, then checks that a paid video stays locked without coins and plays once
     * the charge has been paid.
     */
    @Test
    public void freeVideoPlaysAndPaidVideoUnlocksOnlyThroughViewCharge() throws Exception {
        ConnectivityManager net = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reports a connected Wi-Fi network as the active connection.
        shadowOf(net).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        String free = file("free.mp4"), paid = file("paid.mp4");
        for (String url : new String[]{free, paid}) {
            // Registers both URLs with ShadowMediaPlayer as 15000 ms long with no preparation
            // delay, so the shadow player can prepare them.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(15000, 0));
        }
        String author = token(member("晴天", "北京"));
        api(author, "v1/media/add", "content", "免费视频", "video", free, "video_label", "1");
        api(author, "v1/media/add", "content", "付费视频", "video", paid, "video_label", "1", "charge", "10");
        String phone = member("小雨", "北京");
        CommunityView videos = page(mainAs(phone), 3);

        row(videos, "免费视频").findViewById(R.id.image_main_community_item_videothmb).performClick();
        VideoPlayActivity player = Host.next(VideoPlayActivity.class);
        // The free video starts playing at once, from its own URL.
        Host.waitFor(() -> player(player).currentState == JCVideoPlayer.CURRENT_STATE_PLAYING);
        assertEquals(free, JCMediaManager.instance().mediaPlayer.getDataSource());
        // Closes the first player before the paid video is opened.
        player.finish();

        row(videos, "付费视频").findViewById(R.id.image_main_community_item_videothmb).performClick();
        VideoPlayActivity locked = Host.next(VideoPlayActivity.class);
        View payPanel = locked.findViewById(R.id.relative_video_preview_pay);
        // Lets a second of main-looper time pass so the pay panel can appear.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(payPanel.isShown());
        locked.findViewById(R.id.start).performClick(); // the play button asks for payment too
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确认支付").performClick();
        // The member has no coins yet, so confirming payment is refused with this toast.
        Host.waitFor(() -> "金币不足，请先充值".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(payPanel.isShown());
        assertNotEquals(JCVideoPlayer.CURRENT_STATE_PLAYING, player(locked).currentState);
        // Until payment succeeds the player is given no URL and does not play.
        assertTrue(TextUtils.isEmpty(player(locked).url));

        // Ten coins exactly match the charge of 10, which is why the balance is 0 afterwards.
        Host.server().setCoins(Host.server().memberId(phone), 10);
        // The pay button on the panel opens the same confirm dialog again.
        locked.findViewById(R.id.tv_video_preview_pay).performClick();
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确认支付").performClick();
        Host.waitFor(() -> !payPanel.isShown());
        locked.findViewById(R.id.start).performClick();
        // With the charge paid, the play button now starts the paid URL.
        Host.waitFor(() -> player(locked).currentState == JCVideoPlayer.CURRENT_STATE_PLAYING);
        assertEquals(paid, JCMediaManager.instance().mediaPlayer.getDataSource());
        assertEquals(0, Host.server().coins(Host.server().memberId(phone)));
        // the video page hears of the payment and reloads: the row now carries the video
        Host.waitFor(() -> paid.equals(item(videos, "付费视频").get("video")));
    }

    // ------------------------------------------------------------------ helpers

    private static String member(String nickname, String city) {
        // Registers a fresh phone with the password abc12345, the same one that token and mainAs
        // log in with; the phone is returned and serves as the login name.
        String phone = Host.newPhone();
        Host.register(phone, "abc12345", nickname, "0", city);
        return phone;
    }

    /** A session token for the member's own calls through the API. */
    private static String token(String phone) {
        // Logs in through the API and reads the token from the response object of the JSON reply.
        Map<?, ?> body = new Gson().fromJson(Host.post("v1/member/login", "name", phone, "password", "abc12345"), Map.class);
        return (String) ((Map<?, ?>) body.get("response")).get("token");
    }

    private static void api(String token, String path, String... fields) {
        // Fields are name/value pairs; the array is lengthened by two to append the token pair, so
        // ("content", "x") becomes ("content", "x", "token", t).
        String[] all = java.util.Arrays.copyOf(fields, fields.length + 2);
        all[fields.length] = "token";
        all[fields.length + 1] = token;
        Host.post(path, all);
    }

    /** A file's address on the image host (the backend). */
    private static String file(String name) {
        // The backend's base URL is followed by files/ and the name, and this is the form used for
        // acces, video and media data sources.
        return Host.server().url() + "files/" + name;
    }

    /** Logs in and opens the app's main screen on the Community tab. */
    private static MainActivity mainAs(String phone) {
        Host.login(phone, "abc12345");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The app's config map is loaded after startup; tapping the Community tab before it fills
        // would run too early.
        Host.waitFor(() -> !Global.ALL_CONFIG_MAP.isEmpty());
        main.findViewById(R.id.view_nav_community).performClick();
        return main;
    }

    private static FaBuDynamicActivity fabu(FaBuDynamicActivity.FaBuType type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FaBuDynamicActivity.class);
        // The type extra decides whether the screen publishes an image post or a video.
        return Robolectric.buildActivity(FaBuDynamicActivity.class, intent.putExtra("type", type)).setup().get();
    }

    /** Taps a tab of the Community page and returns its list. */
    private static CommunityView page(MainActivity main, int index) {
        // The Community page builds its pager only after the tab has been opened, so the test
        // waits for it.
        Host.waitFor(() -> main.findViewById(R.id.viewpager_community_frag) != null);
        ViewPager pager = main.findViewById(R.id.viewpager_community_frag);
        ((ViewGroup) main.findViewById(R.id.linear_community_frag_tabs)).getChildAt(index).performClick();
        Host.waitFor(() -> pager.getCurrentItem() == index);
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Child order in a ViewPager does not follow page order, but page index i is laid out
            // at i times the pager width; with a width of 480, page 3 has left 1440.
            if (pager.getChildAt(i).getLeft() == index * pager.getWidth()) {
                return (CommunityView) pager.getChildAt(i);
            }
        }
        // Fails when no laid-out child sits at the expected offset.
        throw new AssertionError("no page " + index);
    }

    /** A pull on the list. */
    private static void refresh(View page) throws Exception {
        // Host.refresh works on the page's SwipeRefreshLayout, found by a depth-first search of
        // the page.
        Host.refresh(find(page, SwipeRefreshLayout.class, null));
    }

    /** The list row on screen whose post text is content (waits for the list to lay it out). */
    private static View row(View page, String content) {
        RecyclerView list = find(page, RecyclerView.class, null);
        // A one-element array lets the lambda hand back the matching view, since a lambda can only
        // capture effectively final locals.
        View[] found = new View[1];
        // Only current children of the RecyclerView are searched, so a post scrolled off screen is
        // never found and the wait continues until Host.waitFor gives up.
        Host.waitFor(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView text = list.getChildAt(i).findViewById(R.id.tv_main_community_item_content);
                // getText returns a CharSequence, hence contentEquals rather than equals.
                if (text != null && content.contentEquals(text.getText())) {
                    found[0] = list.getChildAt(i);
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    private static String shown(View page, String content, int id) {
        return ((TextView) row(page, content).findViewById(id)).getText().toString();
    }

    /** The post with this text in the page's list, or null. */
    private static Map<String, Object> item(CommunityView page, String content) {
        // Searches the adapter's data instead of views, so it also finds posts whose rows are not
        // laid out; the first match wins.
        for (Map<String, Object> post : page.mCommunityAdapter.getList()) {
            if (content.equals(post.get("content"))) {
                return post;
            }
        }
        return null;
    }

    private static JCVideoPlayer player(Activity activity) {
        // The player view sits under the same id in both VideoPlayActivity instances.
        return activity.findViewById(R.id.jc_video);
    }

    private static TextView find(View root, String text) {
        return find(root, TextView.class, text);
    }

    /** The first view of this type under root (with this text, unless text is null). */
    private static <T extends View> T find(View root, Class<T> type, String text) {
        // Depth-first, matching root before its children; when text is given, type must be a
        // TextView or one of its subclasses because root is cast to TextView.
        if (type.isInstance(root) && (text == null || text.contentEquals(((TextView) root).getText()))) {
            return type.cast(root);
        }
        // The ViewGroup check sits in the loop condition, so a leaf view ends the search at once.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A text in the newest window that holds it (popups included), or null. */
    private static TextView onScreen(String text) {
        List<View> roots;
        try {
            // Reads WindowManagerGlobal's mViews by reflection to get the root of every window,
            // dialogs and popups included; any reflection failure fails the test.
            Class<?> global = Class.forName("android.view.WindowManagerGlobal");
            Field views = global.getDeclaredField("mViews");
            views.setAccessible(true);
            roots = (List<View>) views.get(global.getMethod("getInstance").invoke(null));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // The newest window is last in the list, so the search runs backwards to prefer popups
        // over the screen beneath.
        for (int i = roots.size() - 1; i >= 0; i--) {
            TextView found = find(roots.get(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A small picture in the phone's cache, as the gallery hands one over. */
    private static File png(String name) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        // Writes a 40 by 30 RGB PNG into the app's cache directory, where a file URI can point at
        // it.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", f);
        return f;
    }

    /** Taps the add tile, answers the system picker with these files and waits for the tiles. */
    private static void pick(Activity activity, int tiles, File... files) {
        RecyclerView grid = activity.findViewById(TILES);
        // Child 0 of the grid is the add tile, which starts the system picker for a result.
        grid.getChildAt(0).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // At least one file is required; the first one creates the ClipData and the rest are added
        // as further items, as a multi-select picker returns them.
        ClipData clip = ClipData.newRawUri("", Uri.fromFile(files[0]));
        for (int i = 1; i < files.length; i++) {
            clip.addItem(new ClipData.Item(Uri.fromFile(files[i])));
        }
        Intent data = new Intent();
        data.setClipData(clip);
        // Delivers the result to the pending request with RESULT_OK, then waits until the grid
        // shows the expected tile count.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, data);
        Host.waitFor(() -> grid.getAdapter().getItemCount() == tiles);
    }

    /** Opens a wheel dialog, turns the wheel to entry index (none when below 0) as a finger does, and confirms. */
    private static void choose(Activity activity, int opener, int wheelId, int index, int confirm) {
        activity.findViewById(opener).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Idles the main looper for 100 ms so the dialog lays out and its entries have a height.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        WheelView wheel = dialog.findViewById(wheelId);
        if (index >= 0) {
            // Scrolls by index times the height of the first entry; with 40 px rows, index 2
            // scrolls 80 px.
            wheel.scrollTo(0, index * ((ViewGroup) wheel.getChildAt(0)).getChildAt(0).getHeight());
            long now = SystemClock.uptimeMillis();
            // An ACTION_UP at 0,0 is delivered as if a finger had lifted, and the following 200 ms
            // of idling lets the wheel settle on the entry.
            wheel.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        }
        // Confirming writes the wheel's current entry back to the publish screen.
        dialog.findViewById(confirm).performClick();
    }
}
