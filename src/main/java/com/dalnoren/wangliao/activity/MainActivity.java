/*
 * Hosts five bottom-navigation tabs, indices 0 to 4 for the Message, Friends, Home, Community and
 * Mime fragments, in one content frame. It also reacts to app-wide broadcasts about unread counts,
 * system messages, logout and IM connection state. Every tab change goes through setTabSelection,
 * which creates each fragment once, hides the others and updates the toolbar and nav icons.
 * Startup fires several delayed network requests that store their results in Global fields. Logout
 * and being kicked offline both return to the Home tab, drop the other fragments and clear the nav
 * badges.
 */
package com.dalnoren.wangliao.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.dalnoren.wangliao.R;
import com.dalnoren.wangliao.activity.community.FaBuDynamicActivity;
import com.dalnoren.wangliao.activity.friends.AddFriendOneActivity;
import com.dalnoren.wangliao.activity.friends.FriendFilterActivity;
import com.dalnoren.wangliao.data.BaseDataBean;
import com.dalnoren.wangliao.data.Global;
import com.dalnoren.wangliao.fragment.CommunityFragment;
import com.dalnoren.wangliao.fragment.FriendsFragment;
import com.dalnoren.wangliao.fragment.HomeFragment;
import com.dalnoren.wangliao.fragment.MessageFragment;
import com.dalnoren.wangliao.fragment.MimeFragment;
import com.dalnoren.wangliao.retrofit.utils.BaseListener;
import com.dalnoren.wangliao.retrofit.utils.MyBasePresenter;
import com.dalnoren.wangliao.utils.DalnorenBroadcastUtils;
import com.dalnoren.wangliao.utils.RequestPermissionUtils;
import com.dalnoren.wangliao.utils.RongUtils;
import com.dalnoren.wangliao.utils.VersionUpdateUtils;
import com.dalnoren.wangliao.view.ImageTitleView;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MainActivity extends MainFragmentActivity implements View.OnClickListener {

    /**
     * Nav buttons in tab order; initView fills them from the layout, so they are null until then.
     */
    ImageTitleView mImageMessage, mImageFriends, mImageHome, mImageCommunity, mImageMime;
    /**
     * Same five buttons as an array, indexed like mNavIconResID and the tab numbers used by
     * setTabSelection.
     */
    private ImageTitleView[] mImageRes;
    /**
     * Each tab fragment is created the first time its tab is selected and then reused by hide/show
     * until removeFragments clears it.
     */
    private MessageFragment mMsgFrag;
    private FriendsFragment mFriendsFrag;
    private HomeFragment mHomeFrag;
    private CommunityFragment mCommunityFrag;
    private MimeFragment mMimeFrag;

    private FragmentManager mFragManager;

    /**
     * Icon per tab, in the same order as mImageRes; initView pairs it with the title at the same
     * index.
     */
    private int[] mNavIconResID = {R.drawable.nav_message_icon, R.drawable.nav_friends_icon, R.drawable.nav_home_icon,
            R.drawable.nav_community_icon, R.drawable.nav_mime_icon};

    /**
     * Cleared after the first unread-count broadcast; it decides whether the Friends badge query
     * runs again on later broadcasts.
     */
    private boolean isFirstInApp = true;
    /**
     * Makes sure the runtime permission prompts are shown only once per activity instance.
     */
    private boolean isPermissionAsked = false;
    /**
     * Broadcast helpers created in onCreate and unregistered in onDestroy.
     */
    DalnorenBroadcastUtils mDalnorenUnreadCount, mDalnorenRongDisconnection, mDalnorenLogout, mDalnorenSystemMsg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mDalnorenUnreadCount = new DalnorenBroadcastUtils(this);
        // On each unread-message broadcast, shows the count carried in the "data" bundle on the
        // Message tab, with 0 if the key is absent.
        mDalnorenUnreadCount.receiveBroadcast("rong_unread_msg").setOnReceivebroadcastListener(new DalnorenBroadcastUtils.OnReceiveBroadcastListener() {
            @Override
            public void receiveReturn(Intent intent) {
                if (intent != null) {
                    int unreadcount = intent.getBundleExtra("data").getInt("unreadcount", 0);
                    mImageMessage.setUnReadCount(unreadcount);
                }
                if (mFriendsFrag != null) {
                    // Lets an existing Friends fragment recompute its own reminder state.
                    mFriendsFrag.refreshSystemRemind();
                }
                // Once the first broadcast has been handled and the Friends fragment exists, that
                // fragment owns the Friends badge, so the IM query below is skipped.
                if (!isFirstInApp && mFriendsFrag != null) return;
                // Asks the IM SDK for the unread count of the private conversation with target id
                // "1".
                RongIM.getInstance().getUnreadCount(Conversation.ConversationType.PRIVATE, "1", new RongIMClient.ResultCallback<Integer>() {
                    @Override
                    public void onSuccess(Integer integer) {
                        // The Friends badge is shown whenever friendapply is not "0". If it is
                        // "0", the badge depends only on the unread count. For example,
                        // friendapply "0" with 3 unread shows it, and with 0 unread hides it.
                        if (Global.mSystemMsgBean.friendapply.equals("0")) {
                            if (integer <= 0) {
                                mImageFriends.setSystemMsgRemind(false);
                            } else {
                                mImageFriends.setSystemMsgRemind(true);
                            }
                        } else {
                            mImageFriends.setSystemMsgRemind(true);
                        }
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {

                    }
                });
                // Set right after the asynchronous query is issued, not when its result arrives.
                isFirstInApp = false;
            }
        });

        mDalnorenSystemMsg = new DalnorenBroadcastUtils(this);
        // A system-message refresh only needs the Friends fragment to re-read
        // Global.mSystemMsgBean. It is skipped while either of them is missing.
        mDalnorenSystemMsg.receiveBroadcast("refresh_system_msg").setOnReceivebroadcastListener(new DalnorenBroadcastUtils.OnReceiveBroadcastListener() {
            @Override
            public void receiveReturn(Intent intent) {
                if (Global.mSystemMsgBean != null && mFriendsFrag != null) {
                    mFriendsFrag.refreshSystemRemind();
                }
            }
        });

        mDalnorenLogout = new DalnorenBroadcastUtils(this);
        // The logout broadcast switches to Home first, so the fragments removed next are hidden
        // rather than on screen. It then tells the server, drops the IM connection and clears both
        // badges.
        mDalnorenLogout.receiveBroadcast("logout").setOnReceivebroadcastListener(new DalnorenBroadcastUtils.OnReceiveBroadcastListener() {
            @Override
            public void receiveReturn(Intent intent) {
                setTabSelection(2);
                setLogout();
                new RongUtils(MainActivity.this).disConnect();
                removeFragments();
                mImageMessage.setUnReadCount(0);
                mImageFriends.setSystemMsgRemind(false);
            }
        });

        mDalnorenRongDisconnection = new DalnorenBroadcastUtils(this);
        // Reacts to IM connection changes sent in the "data" bundle. It ignores a missing intent
        // or bundle.
        mDalnorenRongDisconnection.receiveBroadcast("rongim_disconnection_flag").setOnReceivebroadcastListener(new DalnorenBroadcastUtils.OnReceiveBroadcastListener() {
            @Override
            public void receiveReturn(Intent intent) {
                if (intent == null) return;
                Bundle bundle = intent.getBundleExtra("data");
                if (bundle == null) {
                    return;
                }
                int connection_state = bundle.getInt("connection_state");
                // Being kicked offline by another client clears all local data and tells the
                // server about the logout. It finishes every activity tracked in
                // BaseActivity.CONTEXTLIST, opens the login screen and resets this activity to a
                // logged-out Home tab.
                if (connection_state == RongIMClient.ConnectionStatusListener.ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT.getValue()) {
                    Global.showToast("用户账户在其他设备登录", MainActivity.this);
                    Global.clearAllData(MainActivity.this);
                    setTabSelection(2);
                    setLogout();
                    if (BaseActivity.CONTEXTLIST != null) {
                        for (int i = 0; i < BaseActivity.CONTEXTLIST.size(); i++) {
                            ((Activity) BaseActivity.CONTEXTLIST.get(i)).finish();
                        }
                        // The list is emptied after finishing, so the same activities are not
                        // finished twice later.
                        BaseActivity.CONTEXTLIST.clear();
                    }
                    Intent mIntent = new Intent(MainActivity.this, LoginActivity.class);
                    MainActivity.this.startActivity(mIntent);

                    new RongUtils(MainActivity.this).disConnect();
                    removeFragments();
                    mImageMessage.setUnReadCount(0);
                    mImageFriends.setSystemMsgRemind(false);
                    return;
                }

                if (connection_state == RongIMClient.ConnectionStatusListener.ConnectionStatus.NETWORK_UNAVAILABLE.getValue()) {
                    if (mMsgFrag != null) {
                    }
                } else if (connection_state == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED.getValue()) {
                    if (mMsgFrag != null) {
                    }
                }
            }
        });

        // initView must run before the delayed tasks below, because setTabSelection needs
        // mFragManager and the nav views.
        initView();
        getH5Url();
        // Config is fetched 200 ms after creation through handlerPostDelay, whose callback ignores
        // messages, so only the posted Runnable runs.
        handlerPostDelay.postDelayed(new Runnable() {
            @Override
            public void run() {
                fetchConfigList();
            }
        }, 200);

        // The contact list is only loaded for a logged-in user, one second after start.
        if (Global.verifyLogin()) {
            handlerPostDelay.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getMyContactsList();
                }
            }, 1000);
        }
        // The version check waits five seconds, so it does not compete with the startup requests
        // above.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                new VersionUpdateUtils(MainActivity.this).checkUpdate();
            }
        }, 5000);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Permissions are requested on the first focus gain, once the window is actually shown,
        // and the flag stops repeats on later focus changes.
        if (hasFocus && !isPermissionAsked) {
            isPermissionAsked = true;
            requestPermission();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    /**
     * Binds the nav views and gives each its icon and title (mNavTitles must line up with
     * mNavIconResID). It routes nav and top-bar clicks to onClick and opens the Home tab.
     */
    private void initView() {
        mImageMessage = (ImageTitleView) findViewById(R.id.view_nav_message);
        mImageFriends = (ImageTitleView) findViewById(R.id.view_nav_friends);
        mImageHome = (ImageTitleView) findViewById(R.id.view_nav_home_main);
        mImageCommunity = (ImageTitleView) findViewById(R.id.view_nav_community);
        mImageMime = (ImageTitleView) findViewById(R.id.view_nav_mime);

        mImageRes = new ImageTitleView[]{mImageMessage, mImageFriends, mImageHome, mImageCommunity, mImageMime};
        for (int i = 0; i < mImageRes.length; i++) {
            mImageRes[i].setIcon(mNavIconResID[i], mNavTitles[i]);
        }

        mImageMessage.setOnClickListener(this);
        mImageFriends.setOnClickListener(this);
        mImageHome.setOnClickListener(this);
        mImageCommunity.setOnClickListener(this);
        mImageMime.setOnClickListener(this);

        mTxtMiddleMenuMeet.setOnClickListener(this);
        mTxtMiddleMenuCity.setOnClickListener(this);
        mImageTopBarFriendsAdd.setOnClickListener(this);
        mImageTopBarSearch.setOnClickListener(this);
        mImageTopBarEdit.setOnClickListener(this);
        mImageTopBarSmallVideo.setOnClickListener(this);
        mImageTopBarLeft.setOnClickListener(this);

        mFragManager = getSupportFragmentManager();
        // mCurrNavIndex starts at -1, so this first call always builds and shows the Home
        // fragment.
        setTabSelection(2);
    }

    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        // The top-bar buttons open other screens, and the nav buttons map to tab indices 0 to 4.
        // The meet/city buttons switch both the top-bar menu (1 or 2) and the Home fragment page
        // (0 or 1).
        switch (view.getId()) {
            case R.id.image_main_topbar_friends_add:
                startActivity(new Intent(this, AddFriendOneActivity.class));
                break;
            case R.id.image_main_topbar_search:
                startActivity(new Intent(this, FriendFilterActivity.class));
                break;
            case R.id.image_main_topbar_edit:
                Intent imageIntent = new Intent(this, FaBuDynamicActivity.class);
                // The same publishing screen serves both buttons, and the "type" extra tells it
                // whether an image or a video post is being made.
                imageIntent.putExtra("type", FaBuDynamicActivity.FaBuType.IMAGE);
                startActivity(imageIntent);
                break;
            case R.id.image_main_topbar_fabu_small_video:
                Intent videoIntent = new Intent(this, FaBuDynamicActivity.class);
                videoIntent.putExtra("type", FaBuDynamicActivity.FaBuType.VIDEO);
                startActivity(videoIntent);
                break;
            case R.id.view_nav_message:
                setTabSelection(0);
                break;
            case R.id.view_nav_friends:
                setTabSelection(1);
                break;
            case R.id.view_nav_home_main:
                setTabSelection(2);
                break;
            case R.id.view_nav_community:
                setTabSelection(3);
                break;
            case R.id.view_nav_mime:
                setTabSelection(4);
                break;
            case R.id.tv_main_topbar_middle_meet:
                topBarMenuSwitch(1);
                // mHomeFrag has to exist here; it is created by the initial setTabSelection(2) and
                // removeFragments never clears it.
                mHomeFrag.setSelectIndex(0);
                break;
            case R.id.tv_main_topbar_middle_city:
                topBarMenuSwitch(2);
                mHomeFrag.setSelectIndex(1);
                break;
        }
    }

    /**
     * Index of the visible tab, -1 before the first selection.
     */
    int mCurrNavIndex = -1;

    /**
     * Switches the visible tab. Reselecting the current index does nothing. Otherwise it queues
     * hides for all existing fragments, then adds the chosen fragment the first time or shows it
     * again later. It then commits, updates the toolbar and marks the matching nav button as
     * selected.
     */
    private void setTabSelection(int i) {
        if (mCurrNavIndex == i) return;
        FragmentTransaction mTransaction = mFragManager.beginTransaction();
        hideFragments(mTransaction);
        mTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_in_right);
        switch (i) {
            case 0:
                // Tabs 0, 1 and 4 need a login. Returning here drops the uncommitted transaction,
                // so the current tab stays visible and mCurrNavIndex is unchanged. For example,
                // tapping Friends while logged out opens LoginActivity and leaves Home selected.
                if (!Global.verifyLogin()) {
                    this.startActivity(new Intent(this, LoginActivity.class));
                    return;
                }
                if (mMsgFrag == null) {
                    mMsgFrag = new MessageFragment();
                    mTransaction.add(R.id.frame_main_content, mMsgFrag);
                } else {
                    mTransaction.show(mMsgFrag);
                }
                break;
            case 1:
                if (!Global.verifyLogin()) {
                    this.startActivity(new Intent(this, LoginActivity.class));
                    return;
                }
                if (mFriendsFrag == null) {
                    mFriendsFrag = new FriendsFragment();
                    mTransaction.add(R.id.frame_main_content, mFriendsFrag);
                    // The listener is attached only when the fragment is created, because the
                    // instance is kept until removeFragments.
                    mFriendsFrag.setOnSystemMsgRemind(new FriendsFragment.OnSystemMsgRemind() {
                        @Override
                        public void systemMsgRemind(boolean show) {
                            mImageFriends.setSystemMsgRemind(show);
                        }
                    });
                } else {
                    mTransaction.show(mFriendsFrag);
                }
                break;
            case 2:
                if (mHomeFrag == null) {
                    mHomeFrag = new HomeFragment();
                    mTransaction.add(R.id.frame_main_content, mHomeFrag);
                    // Lets the Home fragment's own page changes move the top-bar menu too.
                    mHomeFrag.setOnMenuSwitchLisener(new HomeFragment.MenuSwitchInterface() {
                        @Override
                        public void menuSwitch(int idx) {
                            topBarMenuSwitch(idx);
                        }
                    });
                } else {
                    mTransaction.show(mHomeFrag);
                }
                break;
            case 3:
                if (mCommunityFrag == null) {
                    mCommunityFrag = new CommunityFragment();
                    mTransaction.add(R.id.frame_main_content, mCommunityFrag);
                } else {
                    mTransaction.show(mCommunityFrag);
                }
                // Runs after the if/else so that mCommunityFrag is non-null. The listener is set
                // again on every visit to this tab.
                mCommunityFrag.setOnPagerChangeListener(new CommunityFragment.onPagerChange() {
                    @Override
                    public void pagerChange(int mCurrentItem) {
                        communityRightView(mCurrentItem);
                    }
                });
                break;
            case 4:
                if (!Global.verifyLogin()) {
                    this.startActivity(new Intent(this, LoginActivity.class));
                    return;
                }
                if (mMimeFrag == null) {
                    mMimeFrag = new MimeFragment();
                    mTransaction.add(R.id.frame_main_content, mMimeFrag);
                } else {
                    mTransaction.show(mMimeFrag);
                }
                break;
        }
        // Commits even after onSaveInstanceState, because broadcasts and network callbacks can
        // call this at any time.
        mTransaction.commitAllowingStateLoss();
        toolbarOption(i);
        mCurrNavIndex = i;
        for (int j = 0, size = mImageRes.length; j < size; j++) {
            if (j == i) {
                mImageRes[j].setSelected(j, true);
            } else {
                mImageRes[j].setSelected(j, false);
            }
        }
    }

    /**
     * Queues a hide for every fragment created so far, so exactly one fragment is visible after
     * the caller adds or shows its choice.
     */
    private void hideFragments(FragmentTransaction transaction) {
        if (mMsgFrag != null) {
            transaction.hide(mMsgFrag);
        }
        if (mFriendsFrag != null) {
            transaction.hide(mFriendsFrag);
        }
        if (mHomeFrag != null) {
            transaction.hide(mHomeFrag);
        }
        if (mCommunityFrag != null) {
            transaction.hide(mCommunityFrag);
        }
        if (mMimeFrag != null) {
            transaction.hide(mMimeFrag);
        }
    }


    /**
     * Removes the Message, Friends, Community and Mime fragments and nulls their fields, so they
     * are rebuilt fresh for the next user. The Home fragment is kept because it stays on screen
     * after logout.
     */
    public void removeFragments() {
        FragmentTransaction mTransaction = mFragManager.beginTransaction();
        if (mMsgFrag != null) {
            mTransaction.remove(mMsgFrag);
            mMsgFrag = null;
        }
        if (mFriendsFrag != null) {
            mTransaction.remove(mFriendsFrag);
            mFriendsFrag = null;
        }
        if (mCommunityFrag != null) {
            mTransaction.remove(mCommunityFrag);
            mCommunityFrag = null;
        }
        if (mMimeFrag != null) {
            mTransaction.remove(mMimeFrag);
            mMimeFrag = null;
        }
        mTransaction.commitAllowingStateLoss();
    }


    /**
     * Each permission is requested through its own RequestPermissionUtils, all with request code
     * 1.
     */
    private void requestPermission() {
        new RequestPermissionUtils(this).aleraPermission(Manifest.permission.CAMERA, 1);
        new RequestPermissionUtils(this).aleraPermission(Manifest.permission.READ_EXTERNAL_STORAGE, 1);
        new RequestPermissionUtils(this).aleraPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 1);
        new RequestPermissionUtils(this).aleraPermission(Manifest.permission.ACCESS_FINE_LOCATION, 1);
        new RequestPermissionUtils(this).aleraPermission(Manifest.permission.READ_PHONE_STATE, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When request code 1006 returns and a user is loaded, the user info is fetched again so
        // the Message fragment can update its VIP reminder.
        if (requestCode == 1006) {
            if (Global.USERINFOMAP != null) {
                getUserInfo();
            }
        }

        if (resultCode == 1007) {
            mFriendsFrag.refreshSystemRemind();
        }
    }

    /**
     * Loads a map into Global.H5Map. Errors and failures are ignored, so the previous value stays.
     */
    public void getH5Url() {
        HashMap<String, String> map = new HashMap<String, String>();
        MyBasePresenter.getInstance(this).progressShow(false, "加载中...").addRequestParams(map).getH5Url(new BaseListener() {
            @Override
            public void onSuccess(BaseDataBean data) {
                Global.H5Map = (Map<String, String>) data.response;
            }

            @Override
            public void onError(String message) {

            }

            @Override
            public void onFailure(BaseDataBean data) {

            }
        });
    }

    /**
     * Stores the server config map in Global.ALL_CONFIG_MAP without a visible progress dialog. On
     * failure the old map is kept.
     */
    public void fetchConfigList() {
        HashMap<String, String> map = new HashMap<String, String>();
        MyBasePresenter.getInstance(this).progressShow(false, "").addRequestParams(map).fetchConfigList(new BaseListener() {
            @Override
            public void onSuccess(BaseDataBean data) {
                Global.ALL_CONFIG_MAP = (Map) data.response;
            }

            @Override
            public void onError(String message) {

            }

            @Override
            public void onFailure(BaseDataBean data) {

            }
        });
    }

    /**
     * Replaces Global.USERINFOMAP with fresh data and, if the Message fragment exists, asks it to
     * refresh its VIP reminder.
     */
    private void getUserInfo() {
        //查询个人中心信息
        HashMap<String, String> map = new HashMap<String, String>();
        MyBasePresenter.getInstance(this).progressShow(false, "").addRequestParams(map).getUserInfo(new BaseListener() {
            @Override
            public void onSuccess(BaseDataBean data) {
                Global.USERINFOMAP = (Map<String, String>) data.response;
                if (mMsgFrag != null) {
                    mMsgFrag.setVipRemind();
                }
            }

            @Override
            public void onError(String message) {

            }

            @Override
            public void onFailure(BaseDataBean data) {

            }
        });
    }


    /**
     * Caches the friends list in Global.mMyFriendsList for use by other screens. Errors leave the
     * cached list as it was.
     */
    public void getMyContactsList() {
        HashMap<String, String> map = new HashMap<String, String>();
        MyBasePresenter.getInstance(this).progressShow(false, "加载中...").addRequestParams(map).getFriendsList(new BaseListener() {
            @Override
            public void onSuccess(BaseDataBean data) {
                Global.mMyFriendsList = (ArrayList) data.response;
            }

            @Override
            public void onError(String message) {

            }

            @Override
            public void onFailure(BaseDataBean data) {

            }
        });
    }

    /**
     * Only used with postDelayed, whose Runnables run directly; any plain Message sent here is
     * consumed and ignored.
     */
    private Handler handlerPostDelay = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            return true;
        }
    });

    /**
     * On a new intent, such as a notification tap, an already loaded user goes straight to
     * Messages when "msgtype" is "0" and to Friends otherwise. Without loaded user info, it tries
     * an automatic login from the serialized phone and password and falls back to Home if they are
     * missing or empty.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        final String mMsgType = intent.getStringExtra("msgtype");
        if (Global.USERINFOMAP == null) {
            Map<String, String> userInfoMap = (HashMap) Global.readSerializeData(this, "com.dalnoren.wangliaologininfo");
            if (userInfoMap != null) {
                String phone = userInfoMap.get("phone");
                String password = userInfoMap.get("password");
                if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(password)) {
                    setTabSelection(2);
                } else {
                    login(phone, password, mMsgType);
                }
            } else {
                setTabSelection(2);
            }
        } else {
            if (!TextUtils.isEmpty(mMsgType) && mMsgType.equals("0")) {
                setTabSelection(0);
            } else {
                setTabSelection(1);
            }
        }
    }

    /**
     * Logs in with the stored credentials and the current location, blocking with a progress
     * dialog. On success it stores the user map, starts the IM connection and opens the tab chosen
     * by mMsgType, using the same rule as onNewIntent. Any error shows Home.
     */
    public void login(String phone, String password, String mMsgType) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("name", phone);
        map.put("password", password);
        map.put("lat", "" + Global.mCurrLat);
        map.put("lng", "" + Global.mCurrLng);
        MyBasePresenter.getInstance(this).progressShow(true, "").addRequestParams(map).login(new BaseListener() {
            @Override
            public void onSuccess(BaseDataBean data) {
                Global.USERINFOMAP = (Map<String, String>) data.response;
                new RongUtils(MainActivity.this).init();
                if (!TextUtils.isEmpty(mMsgType) && mMsgType.equals("0")) {
                    setTabSelection(0);
                } else {
                    setTabSelection(1);
                }
            }

            @Override
            public void onError(String message) {
                setTabSelection(2);
            }

            @Override
            public void onFailure(BaseDataBean data) {
                setTabSelection(2);
            }
        });
    }

    private static Boolean isExit = false;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //点击返回键，维持后台
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back sends the whole task to the background instead of finishing, so this activity
            // and its fragments survive. Returning false means the key is not treated as consumed.
            MainActivity.this.moveTaskToBack(false);
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Sends the logout request through the application context, without waiting for or acting on
     * the server's answer.
     */
    private void setLogout() {
        HashMap<String, String> map = new HashMap<>();
        MyBasePresenter.getInstance(this.getApplicationContext()).progressShow(false, "").addRequestParams(map).setLogout(new BaseListener() {
            @Override
            public void onSuccess(BaseDataBean data) {

            }

            @Override
            public void onError(String message) {

            }

            @Override
            public void onFailure(BaseDataBean data) {

            }
        });
    }

    /**
     * Unregisters every broadcast helper created in onCreate. The null checks cover the case where
     * onCreate stopped before creating them.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mDalnorenUnreadCount != null) {
            mDalnorenUnreadCount.unregisterBroadcast();
        }
        if (mDalnorenRongDisconnection != null) {
            mDalnorenRongDisconnection.unregisterBroadcast();
        }
        if (mDalnorenLogout != null) {
            mDalnorenLogout.unregisterBroadcast();
        }
        if (mDalnorenSystemMsg != null) {
            mDalnorenSystemMsg.unregisterBroadcast();
        }
    }
}
