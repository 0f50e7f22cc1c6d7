/*
 * Wraps the RongIM chat SDK for the app: it gets and caches the connection token, connects, and
 * once connected installs the listeners that turn SDK events into local broadcasts, sounds, system
 * notifications and server-side chat records. init() is the entry point. It either connects with a
 * cached token or fetches one from the server, and a token the SDK rejects starts another fetch.
 * State is shared through Global: USERINFOMAP holds the profile and settings, alongside the token,
 * the current conversation context and the friend list, and the listeners read these when each
 * event arrives. The other public methods open chats, clear unread state, build chat-list rows
 * from stored conversations and show the non-VIP prompt dialog.
 */
package com.dalnoren.wangliao.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dalnoren.wangliao.R;
import com.dalnoren.wangliao.activity.App;
import com.dalnoren.wangliao.activity.MainActivity;
import com.dalnoren.wangliao.activity.WebActivity;
import com.dalnoren.wangliao.bean.ChatItemDataBean;
import com.dalnoren.wangliao.bean.SystemMsgBean;
import com.dalnoren.wangliao.bean.TextMessageExtra;
import com.dalnoren.wangliao.data.BaseDataBean;
import com.dalnoren.wangliao.data.Global;
import com.dalnoren.wangliao.gift.GiftExtensionModule;
import com.dalnoren.wangliao.gift.IGiftClickListener;
import com.dalnoren.wangliao.gift.message.GiftMessage;
import com.dalnoren.wangliao.retrofit.utils.BaseListener;
import com.dalnoren.wangliao.retrofit.utils.MyBasePresenter;
import com.google.gson.Gson;

import io.rong.calllib.RongCallClient;
import io.rong.calllib.RongCallCommon;
import io.rong.calllib.message.CallSTerminateMessage;
import io.rong.imkit.IExtensionModule;
import io.rong.imkit.RongExtensionManager;
import io.rong.imkit.RongIM;
import io.rong.imkit.manager.IUnReadMessageObserver;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.location.message.RealTimeLocationStartMessage;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.FileMessage;
import io.rong.message.GroupNotificationMessage;
import io.rong.message.ImageMessage;
import io.rong.message.InformationNotificationMessage;
import io.rong.message.LocationMessage;
import io.rong.message.RecallNotificationMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 融云的使用工具
 */
public class RongUtils {
    /**
     * Used for broadcasts, presenters and starting activities. The connection-status listener
     * casts it to Activity, so a connect that succeeds needs an Activity here.
     */
    private Context mContext;
    /**
     * Base web address, taken from the "wangliao.weburl" system property or the built-in default.
     * It is the prefix for the personal-page URL and for relative avatar paths.
     */
    private final String WEBURL = System.getProperty("wangliao.weburl", "http://chat.example/");
    private final String TAG = "融云监听111";
    /**
     * Obtained only when a connect succeeds, and used to register the call receiver on local
     * broadcasts.
     */
    private LocalBroadcastManager voiceVideoCallConsumeBroadcastManager;
    /**
     * Static so that a later RongUtils instance can unregister the receiver that an earlier
     * connect registered before it registers its own. This keeps at most one call receiver active.
     */
    private static BroadcastReceiver voiceVideoCallReceiver;
    /**
     * Used only to post a delayed runnable. The callback consumes any plain message. The
     * no-argument-looper constructor binds to the constructing thread's Looper, so RongUtils must
     * be created on a thread that has one.
     */
    private Handler handUpCallHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            return true;
        }
    });

    public RongUtils(Context context) {
        mContext = context;
    }

    /**
     * The cached token goes into Global.RONG_CLOUD_TOKEN so the rest of the app can see it. A null
     * or empty cache falls through to a server fetch, which connects when it succeeds.
     */
    public void init() {
        Global.RONG_CLOUD_TOKEN = (String) Global.readSerializeData(mContext,"com.dalnoren.wangliaorongtoken");
        if (!TextUtils.isEmpty(Global.RONG_CLOUD_TOKEN)) {
            connect(Global.RONG_CLOUD_TOKEN);

        } else {
            getRongCloudToken();

        }
    }


    private void connect(String token) {

        // Connects only when the current process name equals the package name, that is, in the
        // main app process. Other processes of the same app skip the whole setup, including every
        // listener below.
        if (mContext.getApplicationInfo().packageName.equals(App.getCurProcessName(mContext.getApplicationContext()))) {

            RongIM.connect(token, new RongIMClient.ConnectCallback() {

                /**
                 * Token 错误，重新获取 Token
                 */
                @Override
                public void onTokenIncorrect() {
                    Log.e("融云连接", "token错误");
                    // Each rejected token starts another fetch, and a successful fetch calls
                    // connect() again. This repeats for as long as the server returns a token the
                    // SDK rejects.
                    getRongCloudToken();

                }

                /**
                 * 连接融云成功
                 * @param userid 当前用户 id
                 */
                @Override
                public void onSuccess(String userid) {
                    // Everything the app needs from the SDK is installed here, so each successful
                    // connect re-applies the listeners and replaces the earlier global ones.
                    Log.e("融云连接", "onSuccess   userid " + userid);

                    RongIM.getInstance().setMessageAttachedUserInfo(true);
                    // The provider starts an asynchronous server lookup and returns null at once,
                    // so the SDK gets no user info from this call. The true flag asks the SDK to
                    // cache whatever info it later receives.
                    RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {
                        @Override
                        public UserInfo getUserInfo(String s) {
                            RongUtils.this.getUserInfo(s);
                            return null;
                        }
                    }, true);
                    //显示用户头像
                    RongIM.getInstance().setCurrentUserInfo(
                            new UserInfo((String) Global.USERINFOMAP.get("id"),
                                    (String) Global.USERINFOMAP.get("nickname"),
                                    Uri.parse((String) Global.USERINFOMAP.get("avatar"))));
                    RongIM.getInstance().setMessageAttachedUserInfo(true);

                    // 未注册礼物扩展模块时注册
                    List<IExtensionModule> moduleList = RongExtensionManager.getInstance().getExtensionModules();
                    // Scans the registered extension modules and registers the gift module only
                    // when none is found. This way repeated connects never add a second gift
                    // panel.
                    GiftExtensionModule giftModule = null;
                    if (moduleList != null) {
                        for (IExtensionModule module : moduleList) {
                            if (module instanceof GiftExtensionModule) {
                                giftModule = (GiftExtensionModule) module;
                            }
                        }
                    }
                    if (giftModule == null) {
                        RongExtensionManager.getInstance().registerExtensionModule(new GiftExtensionModule(new IGiftClickListener() {
                            @Override
                            public void onGiftClick(View view, GiftMessage giftMessage) {
                                //点击礼物
                            }
                        }));
                    }

                    RongIM.setConversationBehaviorListener(new RongIM.ConversationBehaviorListener() {
                        // 私聊，点击头像跳转WebActivity
                        @Override
                        public boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo) {
                            // The conversation with user "1" keeps the SDK's default portrait
                            // behaviour. For any other user the personal page opens, for example
                            // id 42 gives WEBURL + "index/member/personal/id/42". Returning true
                            // marks the click as handled.
                            if (userInfo.getUserId().equals("1")) {
                                return false;
                            }
                            Intent webIntent = new Intent(context, WebActivity.class);
                            String url = WEBURL + "index/member/personal/id/" + userInfo.getUserId();
                            webIntent.putExtra("url", url);
                            // The activity is started from mContext, not from the context passed
                            // in by the callback.
                            mContext.startActivity(webIntent);
                            return true;
                        }

                        @Override
                        public boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo) {
                            return false;
                        }

                        @Override
                        public boolean onMessageClick(Context context, View view, io.rong.imlib.model.Message message) {
                            MessageContent messageContent = message.getContent();
                            // An image tap by a non-VIP user (ordervip empty or "0") shows dialog
                            // type 0 and returns true, which consumes the click so the SDK's
                            // viewer does not open. VIP users get the default behaviour.
                            if (messageContent instanceof ImageMessage) {
                                String ordervip = (String) Global.USERINFOMAP.get("ordervip");
                                if (TextUtils.isEmpty(ordervip) || "0".equals(ordervip)) {
                                    unVipRemindDialog(0);
                                    return true;
                                } else {
                                    return false;
                                }
                            } else if (messageContent instanceof TextMessage) {
                                String extra = ((TextMessage) messageContent).getExtra();
                                if (!TextUtils.isEmpty(extra)) {
                                    // An extra is parsed as JSON only when it starts with "{" and
                                    // contains "url". A non-empty url opens WebActivity, but the
                                    // method still returns false, so the SDK's default handling of
                                    // the click also runs.
                                    if (extra.contains("url") && extra.startsWith("{")) {
                                        Gson gson = new Gson();
                                        TextMessageExtra textMessageExtra = gson.fromJson(extra, TextMessageExtra.class);
                                        if (!TextUtils.isEmpty(textMessageExtra.url)) {
                                            Log.e("系统消息url", textMessageExtra.url);
                                            Intent webIntent = new Intent(mContext, WebActivity.class);
                                            webIntent.putExtra("url", textMessageExtra.url);
                                            mContext.startActivity(webIntent);
                                        }
                                    }
                                }
                            }
                            return false;
                        }

                        @Override
                        public boolean onMessageLongClick(Context context, View view, io.rong.imlib.model.Message message) {
                            return false;
                        }

                        @Override
                        public boolean onMessageLinkClick(Context context, String url) {
                            return false;
                        }
                    });

                    // 监听掉线事件
                    if (RongIM.getInstance() != null) {
                        // Each status change is posted to the UI thread of the Activity behind
                        // mContext. It is then broadcast as "rongim_disconnection_flag" with the
                        // int value under "connection_state".
                        RongIM.getInstance().setConnectionStatusListener(new RongIMClient.ConnectionStatusListener() {
                            @Override
                            public void onChanged(final ConnectionStatus connectionStatus) {
                                ((Activity) mContext).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Bundle bundle = new Bundle();
                                        bundle.putInt("connection_state", connectionStatus.getValue());
                                        new DalnorenBroadcastUtils(mContext).sendBroadcast("rongim_disconnection_flag", bundle);
                                    }
                                });
                            }
                        });
                    }
                    RongIM.getInstance().enableNewComingMessageIcon(true);//显示新消息提醒
                    RongIM.getInstance().enableUnreadMessageIcon(true);//融云回话列表上未读消息的数目
                    // 监听未读消息
                    RongIM.getInstance().addUnReadMessageCountChangedObserver(new IUnReadMessageObserver() {
                        @Override
                        public void onCountChanged(final int totalCount) {
                            // totalCount为全部未读消息，减去系统消息（id为1）的未读数
                            RongIM.getInstance().getUnreadCount(Conversation.ConversationType.PRIVATE, "1", new RongIMClient.ResultCallback<Integer>() {
                                @Override
                                public void onSuccess(final Integer unReadCount) {
                                    final Bundle bundle = new Bundle();
                                    bundle.putInt("unreadcount", totalCount - unReadCount);
                                    new DalnorenBroadcastUtils(mContext).sendBroadcast("rong_unread_msg", bundle);
                                }

                                @Override
                                public void onError(RongIMClient.ErrorCode errorCode) {
                                }
                            });

                        }
                    }, Conversation.ConversationType.PRIVATE);


                    // 监听消息接收
                    RongIM.setOnReceiveMessageListener(new RongIMClient.OnReceiveMessageListener() {
                        @Override
                        public boolean onReceived(io.rong.imlib.model.Message message, int i) {
                            Conversation.ConversationType conversationType = message.getConversationType();
                            MessageContent messageContent = message.getContent();
                            String targetID = message.getSenderUserId();
                            // 通知铃声&声音设置
                            String isVoice = (String) Global.USERINFOMAP.get("notice");
                            // 陌生人消息及铃声设置
                            String stranger = (String) Global.USERINFOMAP.get("stranger_notice");
                            // 私聊消息
                            if (conversationType == Conversation.ConversationType.PRIVATE) {
                                // The row carries the conversation's current unread count because
                                // isget is true.
                                ChatItemDataBean chatItemDataBean = PackaingItem(targetID, message, messageContent, true, true);
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("data", chatItemDataBean);
                                // 刷新消息列表
                                new DalnorenBroadcastUtils(mContext).sendBroadcast("receive_rong_message_flag", bundle);
                                // Gift messages update the list but never play a sound or raise a
                                // notification.
                                if (message.getContent() instanceof GiftMessage) {
                                    return true;
                                }

                                // 声音设置
                                if (!TextUtils.isEmpty(isVoice) && !isVoice.equals("1")) {
                                    return true;
                                }
                                // 系统消息
                                if (targetID.equals("1")) {
                                    // Messages from sender "1" play sound 0 and always raise a
                                    // type-1 notification titled with the system_msg string, even
                                    // while the app is in the foreground.
                                    Global.playAudio(mContext.getApplicationContext(), 0);
                                    // 弹出通知
                                    setNotification(mContext, mContext.getResources().getString(R.string.system_msg), chatItemDataBean.lastcontent, 1, targetID);
                                } else {
                                    // 陌生人消息设置
                                    if (!TextUtils.isEmpty(stranger) && stranger.equals("0") && !checkoutIsFriend(targetID)) {
                                        return true;
                                    }
                                    Global.playAudio(mContext.getApplicationContext(), 1);
                                }
                                // 如果是后台运行，就发通知
                                if (!Global.mAppIsForeground) {
                                    // 系统消息
                                    if (targetID.equals("1")) {
                                        return true;
                                    }
                                    // 设置陌生人通知
                                    if (!TextUtils.isEmpty(stranger) && stranger.equals("0") && !checkoutIsFriend(targetID)) {
                                        return true;
                                    }
                                    setNotification(mContext, chatItemDataBean.nickname, chatItemDataBean.lastcontent, 0, targetID);
                                }
                            } else if (conversationType == Conversation.ConversationType.SYSTEM) {
                                // 收到文本消息
                                if (message.getContent() instanceof TextMessage) {
                                    // A system text message carries JSON that is parsed into
                                    // SystemMsgBean and stored globally, followed by a
                                    // "refresh_system_msg" broadcast.
                                    TextMessage textMessage = (TextMessage) message.getContent();
                                    Log.e("收到文本(系统消息)", textMessage.getContent());
                                    Gson gson = new Gson();
                                    Global.mSystemMsgBean = gson.fromJson(textMessage.getContent(), SystemMsgBean.class);
                                    new DalnorenBroadcastUtils(mContext).sendBroadcast("refresh_system_msg", null);
                                }

                                // 声音设置
                                if (!TextUtils.isEmpty(isVoice) && !isVoice.equals("1")) {
                                    return true;
                                }
                                // A non-text system message reuses whatever Global.mSystemMsgBean
                                // was stored last to build its notification. The notification id
                                // comes from the sender id.
                                Global.playAudio(mContext.getApplicationContext(), 2);
                                // 弹出通知
                                setNotification(mContext, Global.mSystemMsgBean.fname, Global.mSystemMsgBean.freason, 2, targetID);
                            }
                            return true;
                        }
                    });

                    RongIM.getInstance().setSendMessageListener(new RongIM.OnSendMessageListener() {
                        @Override
                        public io.rong.imlib.model.Message onSend(io.rong.imlib.model.Message message) {
                            // Every outgoing message gets the current user's id, nickname and
                            // avatar from USERINFOMAP, so receivers can show them without a
                            // lookup.
                            message.getContent().setUserInfo(new UserInfo((String) Global.USERINFOMAP.get("id"),
                                    (String) Global.USERINFOMAP.get("nickname"),
                                    Uri.parse((String) Global.USERINFOMAP.get("avatar"))));

                            MessageContent messageContent = message.getContent();
                            if (messageContent instanceof ImageMessage) {
                                String ordervip = (String) Global.USERINFOMAP.get("ordervip");
                                // A non-VIP user sending an image sees dialog type 1. The method
                                // returns null instead of the message.
                                if (TextUtils.isEmpty(ordervip) || "0".equals(ordervip)) {
                                    unVipRemindDialog(1);
                                    return null;
                                }
                            }
                            return message;
                        }

                        @Override
                        public boolean onSent(io.rong.imlib.model.Message message, RongIM.SentMessageErrorCode sentMessageErrorCode) {
                            // Failed sends are ignored. Successful ones become a row with unread
                            // count "0", which is broadcast as "send_rong_message_flag" and then
                            // recorded on the server with its preview text.
                            if (message.getSentStatus() == io.rong.imlib.model.Message.SentStatus.FAILED) {
                                return false;
                            }
                            message.getConversationType();
                            try {
                                String targetid = message.getTargetId();
                                ChatItemDataBean chatItemDataBean = PackaingItem(targetid, message, message.getContent(), false, false);
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("data", chatItemDataBean);
                                new DalnorenBroadcastUtils(mContext).sendBroadcast("send_rong_message_flag", bundle);
                                createChat(targetid, chatItemDataBean.lastcontent, message.getConversationType());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return false;
                        }
                    });

                    // 各类通知监听
                    // 通话
                    voiceVideoCallConsumeBroadcastManager = LocalBroadcastManager.getInstance(mContext);
                    // Unregisters the receiver left by an earlier connect. Without this, each
                    // reconnect would add one more receiver and handle every call event
                    // repeatedly.
                    if (voiceVideoCallReceiver != null) voiceVideoCallConsumeBroadcastManager.unregisterReceiver(voiceVideoCallReceiver);
                    voiceVideoCallConsumeBroadcastManager.registerReceiver(voiceVideoCallReceiver = new BroadcastReceiver() {
                        @Override
                        public void onReceive(Context context, final Intent intent) {
                            Log.e("收到视频", "22222222");
                            // Reads "callid", "calltype" and "targetid" from the
                            // "rong_voice_video_connect_action" broadcast.
                            String callID = intent.getStringExtra("callid");
                            String ordervip = (String) Global.USERINFOMAP.get("ordervip");
                            if (TextUtils.isEmpty(ordervip) || "0".equals(ordervip)) {
                                // 非VIP用户主动挂断电话
                                RongCallClient.getInstance().hangUpCall(callID);
                                handUpCallHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        unVipRemindDialog(0);
                                    }
                                }, 600);
                            } else {
                                // 是VIP用户无论是主动接听还是被动接听的聊天都要创建一条聊天记录
                                int callType = intent.getIntExtra("calltype", 1);
                                String targetId = intent.getStringExtra("targetid");
                                String msg = "";
                                // A missing calltype defaults to 1, which records "[语音聊天]". Type 2
                                // records "[视频聊天]", and any other type records an empty message.
                                if (callType == 1) {
                                    // 语音聊天
                                    msg = "[语音聊天]";
                                } else if (callType == 2) {
                                    msg = "[视频聊天]";
                                }
                                createChat(targetId, msg, Conversation.ConversationType.PRIVATE);
                            }
                        }
                    }, new IntentFilter("rong_voice_video_connect_action"));

                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                    // Connection errors are only logged. No retry or token fetch happens on this
                    // path.
                    Log.e("融云连接", "onError  " + errorCode);

                }
            });
        }
    }

    /**
     * Sends a server request for the member with this id. All three callbacks are empty, so the
     * response is not used anywhere here.
     */
    private void getUserInfo(String userId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("memberid", userId);
        MyBasePresenter.getInstance(mContext).progressShow(false, "").addRequestParams(params).getUserInfo(new BaseListener() {
            @Override
            public void onSuccess(BaseDataBean baseDataBean) {

            }

            @Override
            public void onFailure(BaseDataBean baseDataBean) {

            }

            @Override
            public void onError(String message) {

            }
        });
    }

    public void setNotification(Context context, String title, String content, int type, String targetid) {
        // Nothing is shown when both title and content are null or empty. One of them alone is
        // enough.
        if (TextUtils.isEmpty(title) && TextUtils.isEmpty(content)) {
            return;
        }
        Notification.Builder notificationBuilder = new Notification.Builder(context);
        notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);//设置图标
        notificationBuilder.setContentTitle(title);
        notificationBuilder.setContentText(content);
        //通知栏可以滑动清除
        notificationBuilder.setAutoCancel(true);
        // 点击通知进入的页面
        Intent notificationIntent = null;
        switch (type) {
            case 0:
            case 1:
                notificationIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("rong://" + context.getApplicationInfo().packageName).buildUpon()
                        .appendPath("conversation").appendPath(Conversation.ConversationType.PRIVATE.getName().toLowerCase())
                        .appendQueryParameter("targetId", targetid).appendQueryParameter("title", title)
                        .appendQueryParameter("isFromPush", "false").build());
                break;
            case 2:
                // Type 2 opens MainActivity with msgtype "1" instead of a conversation.
                notificationIntent = new Intent(context, MainActivity.class);
                notificationIntent.putExtra("msgtype", "1");
                break;
        }
        // FLAG_UPDATE_CURRENT replaces the extras of a matching pending intent. Conversation
        // intents differ by their data URI, so each target keeps its own.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationBuilder.setContentIntent(pendingIntent);
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The numeric value of targetid is the notification id, so "1024" gives id 1024 and a
        // newer notification from the same sender replaces the older one. Non-numeric ids make
        // parseInt throw NumberFormatException.
        notificationManager.notify(Integer.parseInt(targetid), notificationBuilder.build());
    }


    public void disConnect() {
        //融云退出登录
        if (RongIM.getInstance() != null) {
            RongIM.getInstance().disconnect();
        }
    }

    /*
     * 启动融云聊天页
     * */
    public void startConversation(String userName, String userID) {
        if (RongIM.getInstance() != null) {
            // The user id is the chat target and the user name is passed as the title.
            RongIM.getInstance().startPrivateChat(mContext,
                    userID, userName);

        }
    }

    /**
     * 发起群聊
     */
    public void startGroupChat(String teamId, String from) {
        if (RongIM.getInstance() != null) {
            // Passes from first and then teamId to the SDK's group-chat call, in that order.
            RongIM.getInstance().startGroupChat(mContext, from, teamId);
        }
    }

    /*
     *  清空会话未读状态及会话消息
     *targetID 列表Item对应的聊天ID
     * type  1代表单聊，2代表群聊
     * */
    public void clearChatUnRead(String targetID, String type) {
        // Type "1" clears unread status and then the stored messages of the private conversation,
        // each through an asynchronous callback whose result is ignored. Type "2" does the same
        // for a group with the callback-free overloads. Any other value does nothing, and a null
        // type throws.
        if (type.equals("1")) {
            //清除未读状态
            RongIM.getInstance().clearMessagesUnreadStatus(Conversation.ConversationType.PRIVATE, targetID, new RongIMClient.ResultCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean aBoolean) {
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {

                }
            });
            RongIM.getInstance().clearMessages(Conversation.ConversationType.PRIVATE, targetID, new RongIMClient.ResultCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean aBoolean) {

                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {

                }
            });
        } else if (type.equals("2")) {
            RongIM.getInstance().clearMessagesUnreadStatus(Conversation.ConversationType.GROUP, targetID);
            //清空消息
            RongIM.getInstance().clearMessages(Conversation.ConversationType.GROUP, targetID);
        }
    }

    /*
     * 清空系统消息未读数量
     * */
    public void ignoreUnreadMessage(String targetID) {
        // Clears only the unread flags of the SYSTEM conversation with this id. Its messages are
        // kept.
        RongIM.getInstance().
                clearMessagesUnreadStatus(Conversation.ConversationType.SYSTEM, targetID);
    }

    /*
     * 从服务器获取融云token
     */
    private void getRongCloudToken() {
        final HashMap<String, String> params = new HashMap<>();
        // Requests a token with no parameters. On success the token is stored in Global, written
        // to the serialized cache and used to connect. Failures and errors are ignored, so there
        // is no connection until init runs again.
        MyBasePresenter.getInstance(mContext).progressShow(false, "请稍等...").addRequestParams(params).fetchRongToken(new BaseListener() {

            @Override
            public void onSuccess(BaseDataBean baseDataBean) {
                Map response = (Map) baseDataBean.response;
                Global.RONG_CLOUD_TOKEN = (String) response.get("rc_token");
                // The serialization key here is the token value read from "rc_token".
                Global.serializeData(mContext, response.get("rc_token"), Global.RONG_CLOUD_TOKEN);
                connect(Global.RONG_CLOUD_TOKEN);
                Log.e("获取token", "成功" + Global.RONG_CLOUD_TOKEN);
            }

            @Override
            public void onFailure(BaseDataBean baseDataBean) {
            }

            @Override
            public void onError(String message) {
            }
        });
    }

    /*
     * 创建聊天记录
     * */
    private void createChat(String targetid, String dialogcontent, Conversation.ConversationType conversationType) {
        final HashMap<String, String> params = new HashMap<>();
        params.put("chatid", targetid);
        params.put("msg", dialogcontent);
        // 1.私聊，2.群聊
        if (conversationType == Conversation.ConversationType.PRIVATE) {
            params.put("typeid", "1");
        } else if (conversationType == Conversation.ConversationType.GROUP) {
            params.put("typeid", "2");
        }
        // The chat record request runs fire-and-forget. Every callback is empty, so failures are
        // silent.
        MyBasePresenter.getInstance(mContext).progressShow(false, "请稍等...").addRequestParams(params).createChatRecord(new BaseListener() {

            @Override
            public void onSuccess(BaseDataBean baseDataBean) {
            }

            @Override
            public void onFailure(BaseDataBean baseDataBean) {
            }

            @Override
            public void onError(String message) {
            }

        });
    }

    /*
     * 刷新用户信息
     * */
    public void refreshUserInfo() {
        if (RongIM.getInstance() != null) {
            // Pushes the current profile from USERINFOMAP into the SDK's user cache, so headers
            // and portraits show the new nickname and avatar.
            RongIM.getInstance().refreshUserInfoCache(
                    new UserInfo((String) Global.USERINFOMAP.get("id"),
                            (String) Global.USERINFOMAP.get("nickname"),
                            Uri.parse((String) Global.USERINFOMAP.get("avatar"))));
        }
    }

    /*
     * 数据打包
     * */
    private ChatItemDataBean PackaingItem(String targetID, io.rong.imlib.model.Message message, MessageContent messageContent, boolean isget, boolean isPull) {
        // Builds a chat-list row from a live message. The preview text is chosen by content type:
        // text and notification messages use their own text, and the other known types get a
        // bracketed label. Unknown types, and call ends that are neither audio nor video, leave
        // lastcontent unset.
        ChatItemDataBean chatItemDataBean = new ChatItemDataBean();
        //  判断消息类型添加LastMessage
        if (messageContent instanceof RealTimeLocationStartMessage) {
            chatItemDataBean.lastcontent = "[位置共享]";
        } else if (messageContent instanceof InformationNotificationMessage) {
            //小灰条通知
            chatItemDataBean.lastcontent = ((InformationNotificationMessage) messageContent).getMessage();
        } else if (messageContent instanceof TextMessage) {
            chatItemDataBean.lastcontent = ((TextMessage) messageContent).getContent();
        } else if (messageContent instanceof RecallNotificationMessage) {
            chatItemDataBean.lastcontent = "[撤回了一条信息]";
        } else if (messageContent instanceof ImageMessage) {
            chatItemDataBean.lastcontent = "[图片]";
        } else if (messageContent instanceof VoiceMessage) {
            chatItemDataBean.lastcontent = "[语音]";
        } else if (messageContent instanceof LocationMessage) {
            chatItemDataBean.lastcontent = "[位置]";
        } else if (messageContent instanceof FileMessage) {
            chatItemDataBean.lastcontent = "[文件]";
        } else if (messageContent instanceof GroupNotificationMessage) {
            chatItemDataBean.lastcontent = ((GroupNotificationMessage) messageContent).getMessage();
            Log.e("收到消息22", chatItemDataBean.lastcontent);
        } else if (messageContent instanceof InformationNotificationMessage) {
            chatItemDataBean.lastcontent = ((InformationNotificationMessage) messageContent).getMessage();
        } else if (messageContent instanceof CallSTerminateMessage) {
            RongCallCommon.CallMediaType callMediaType = ((CallSTerminateMessage) messageContent).getMediaType();
            if (callMediaType == RongCallCommon.CallMediaType.AUDIO) {
                //语音通话
                chatItemDataBean.lastcontent = "[语音聊天]";
            } else if (callMediaType == RongCallCommon.CallMediaType.VIDEO) {
                //视频通话
                chatItemDataBean.lastcontent = "[视频聊天]";
            }
        } else if (messageContent instanceof GiftMessage) {
            // 礼物消息
            chatItemDataBean.lastcontent = "[礼物]";
        }
        // chatid has to be set before getRongUserInfo, because that method looks the user up by
        // chatid.
        chatItemDataBean.chatid = targetID;
        chatItemDataBean = getRongUserInfo(chatItemDataBean);
        // The received time is formatted as "MM-dd HH:mm", for example "03-07 14:05".
        chatItemDataBean.lasttime = DateTime.getDateFormated("MM-dd HH:mm", message.getReceivedTime());
        // 会话未读消息
        int unReadMssageCount = 0;
        // Incoming messages (isget true) read the conversation's current unread count from the
        // SDK. Sent messages always report "0".
        if (isget) {
            unReadMssageCount = RongIM.getInstance().getConversation(message.getConversationType(), chatItemDataBean.chatid).getUnreadMessageCount();
            chatItemDataBean.unreadcount = unReadMssageCount + "";
        } else {
            chatItemDataBean.unreadcount = "0";
        }
        return chatItemDataBean;
    }

    /*
     * targetID 列表Item对应的聊天ID
     * */
    public ChatItemDataBean getChatInfoByUserid(String targetID, Conversation.ConversationType msgtype) {
        // Returns null when the SDK instance is missing, when no conversation exists for this type
        // and id, or when any exception occurs while reading it.
        if (RongIM.getInstance() == null) {
            return null;
        }
        ChatItemDataBean chatItemDataBean = new ChatItemDataBean();
        try {
            Conversation conversation = RongIM.getInstance().getConversation(msgtype, targetID);
            if (conversation == null) {
                return null;
            }
            // The preview text is chosen from the conversation's latest message by the same type
            // mapping used for live messages. Unrecognised content leaves lastcontent unset.
            MessageContent messageContent = conversation.getLatestMessage();
            chatItemDataBean.chatid = targetID;
            //  判断消息类型添加LastMessage
            if (messageContent instanceof RealTimeLocationStartMessage) {
                chatItemDataBean.lastcontent = "[位置共享]";
            } else if (messageContent instanceof InformationNotificationMessage) {
                //小灰条通知
                chatItemDataBean.lastcontent = ((InformationNotificationMessage) messageContent).getMessage();
            } else if (messageContent instanceof RecallNotificationMessage) {
                chatItemDataBean.lastcontent = "[撤回了一条信息]";
            } else if (messageContent instanceof TextMessage) {
                chatItemDataBean.lastcontent = ((TextMessage) messageContent).getContent();
            } else if (messageContent instanceof ImageMessage) {
                chatItemDataBean.lastcontent = "[图片]";
            } else if (messageContent instanceof VoiceMessage) {
                chatItemDataBean.lastcontent = "[语音]";
            } else if (messageContent instanceof FileMessage) {
                chatItemDataBean.lastcontent = "[文件]";
            } else if (messageContent instanceof LocationMessage) {
                chatItemDataBean.lastcontent = "[位置]";
            } else if (messageContent instanceof GroupNotificationMessage) {
                chatItemDataBean.lastcontent = ((GroupNotificationMessage) messageContent).getMessage();
                Log.e("收到消息22", chatItemDataBean.lastcontent);
            } else if (messageContent instanceof InformationNotificationMessage) {
                chatItemDataBean.lastcontent = ((InformationNotificationMessage) messageContent).getMessage();
            } else if (messageContent instanceof CallSTerminateMessage) {
                RongCallCommon.CallMediaType callMediaType = ((CallSTerminateMessage) messageContent).getMediaType();
                if (callMediaType == RongCallCommon.CallMediaType.AUDIO) {
                    //语音通话
                    chatItemDataBean.lastcontent = "[语音聊天]";
                } else if (callMediaType == RongCallCommon.CallMediaType.VIDEO) {
                    //视频通话
                    chatItemDataBean.lastcontent = "[视频聊天]";
                }
            } else if (messageContent instanceof GiftMessage) {
                // 礼物消息
                chatItemDataBean.lastcontent = "[礼物]";
            }

            chatItemDataBean.lasttime = DateTime.getDateFormated("MM-dd HH:mm", conversation.getReceivedTime());
            chatItemDataBean.unreadcount = conversation.getUnreadMessageCount() + "";
            // receivestate holds the read flag of the last received message. sendstate holds the
            // numeric value of its sent status.
            chatItemDataBean.receivestate = conversation.getReceivedStatus().isRead();
            chatItemDataBean.sendstate = conversation.getSentStatus().getValue();
            return chatItemDataBean;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /*
     * 获取本地缓存的用户昵称和头像
     * */
    private ChatItemDataBean getRongUserInfo(ChatItemDataBean chatItemDataBean) {
        // Uses only the SDK's locally cached user info. A cache miss leaves nickname and avatar
        // unset.
        UserInfo userInfo = RongUserInfoManager.getInstance().getUserInfo(chatItemDataBean.chatid);
        if (userInfo != null) {
            chatItemDataBean.nickname = userInfo.getName();
            chatItemDataBean.avatar = userInfo.getPortraitUri().toString();
            if ((!chatItemDataBean.avatar.startsWith("http://")) && (!chatItemDataBean.avatar.startsWith("https://"))) {
                chatItemDataBean.avatar = WEBURL + chatItemDataBean.avatar;
            }
        }
        return chatItemDataBean;
    }

    /**
     * Adds a second unread observer, which subtracts the unread count of the conversation whose id
     * is USERINFOMAP "adminid". If the connect-time observer is also registered, each change
     * produces two "rong_unread_msg" broadcasts, one by each rule.
     */
    public void setUnReadListener() {
        if (RongIM.getInstance() == null) {
            return;
        }
        // 监听未读消息
        RongIM.getInstance().addUnReadMessageCountChangedObserver(new IUnReadMessageObserver() {
            @Override
            public void onCountChanged(final int totalCount) {
                // totalCount为全部未读消息，减去管理员会话的未读数
                Conversation conversation = RongIM.getInstance().getConversation(
                        Conversation.ConversationType.PRIVATE, (String) Global.USERINFOMAP.get("adminid"));
                Bundle bundle = new Bundle();
                // With a total of 9 and 3 unread in the admin conversation, this sends
                // "rong_unread_msg_system" and then "rong_unread_msg" with 6. If there is no admin
                // conversation, the full total is sent.
                if (conversation != null) {
                    int systemMsgUnReadCount = conversation.getUnreadMessageCount();
                    bundle.putInt("unreadcount", totalCount - systemMsgUnReadCount);
                    if (systemMsgUnReadCount > 0) {
                        new DalnorenBroadcastUtils(mContext).sendBroadcast(
                                "rong_unread_msg_system", null);
                    }
                } else {
                    bundle.putInt("unreadcount", totalCount);
                }
                new DalnorenBroadcastUtils(mContext).sendBroadcast("rong_unread_msg", bundle);
            }
        }, Conversation.ConversationType.PRIVATE);
    }


    /**
     * 获取最后一条消息内容(文本)
     *
     * @return 最后一条消息内容
     */
    public static String getLastTxtMessageContent(String targetId) {
        // Returns null if the SDK instance is missing or reading fails. It returns "" when there
        // is no private conversation or the latest content type is unrecognised. Otherwise it
        // returns the preview text from the type mapping used by the row builders.
        if (RongIM.getInstance() == null) {
            return null;
        }
        String lastConent = "";
        try {
            Conversation conversation = RongIM.getInstance().getConversation(Conversation.ConversationType.PRIVATE, targetId);
            if (conversation != null) {
                MessageContent messageContent = conversation.getLatestMessage();
                if (messageContent instanceof RealTimeLocationStartMessage) {
                    lastConent = "[位置共享]";
                } else if (messageContent instanceof InformationNotificationMessage) {
                    //小灰条通知
                    lastConent = ((InformationNotificationMessage) messageContent).getMessage();
                } else if (messageContent instanceof RecallNotificationMessage) {
                    lastConent = "[撤回了一条信息]";
                } else if (messageContent instanceof TextMessage) {
                    lastConent = ((TextMessage) messageContent).getContent();
                } else if (messageContent instanceof ImageMessage) {
                    lastConent = "[图片]";
                } else if (messageContent instanceof VoiceMessage) {
                    lastConent = "[语音]";
                } else if (messageContent instanceof FileMessage) {
                    lastConent = "[文件]";
                } else if (messageContent instanceof LocationMessage) {
                    lastConent = "[位置]";
                } else if (messageContent instanceof InformationNotificationMessage) {
                    lastConent = ((InformationNotificationMessage) messageContent).getMessage();
                } else if (messageContent instanceof CallSTerminateMessage) {
                    RongCallCommon.CallMediaType callMediaType = ((CallSTerminateMessage) messageContent).getMediaType();
                    if (callMediaType == RongCallCommon.CallMediaType.AUDIO) {
                        //语音通话
                        lastConent = "[语音聊天]";
                    } else if (callMediaType == RongCallCommon.CallMediaType.VIDEO) {
                        //视频通话
                        lastConent = "[视频聊天]";
                    }
                } else if(messageContent instanceof GiftMessage) {
                    // 礼物消息
                    lastConent = "[礼物]";
                }
            }
            return lastConent;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // type : 0查看图片或通话时，1发送图片时
    public void unVipRemindDialog(int type) {
        // The dialog is built on Global.mCurrConversationContext, which has to be a live Activity
        // context for show() to succeed.
        final Context context = Global.mCurrConversationContext;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // 得到加载view
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View v = layoutInflater.inflate(R.layout.view_unvip_remind, null);
        builder.setView(v);
        final AlertDialog dialog = builder.create();
        dialog.show();

        TextView textView = v.findViewById(R.id.tv_unvip_remind_remind);
        TextView ignoreText = v.findViewById(R.id.tv_unvip_remind_ignore);
        TextView openVipText = v.findViewById(R.id.tv_unvip_remind_open_vip);

        // Type 0 shows the unvip_remind_1 text and type 1 shows unvip_remind_2. Any other type
        // keeps whatever text the layout defines.
        if (type == 0) {
            textView.setText(context.getResources().getString(R.string.unvip_remind_1));
        } else if(type == 1) {
            textView.setText(context.getResources().getString(R.string.unvip_remind_2));
        }

        ignoreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        openVipText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                Intent intent = new Intent(context, WebActivity.class);
                // The VIP page address comes from Global.H5Map under "vip_service" and opens in
                // WebActivity.
                intent.putExtra("url", Global.H5Map.get("vip_service"));
                context.startActivity(intent);
            }
        });
    }

    // 检查示好用户是否在好友列表中，跟陌生人消息及铃声设置有关
    public boolean checkoutIsFriend(String chatId) {
        // Returns false when the friend list has not been loaded, so strangers and not-yet-loaded
        // friends are treated alike.
        boolean isFriend = false;
        if (Global.mMyFriendsList == null) {
            return isFriend;
        }

        // Compares chatId with each entry's "id" through a linear scan. The loop keeps going after
        // a match, but the result is the same, and a null chatId throws when the list is
        // non-empty.
        for (int i = 0; i < Global.mMyFriendsList.size(); i++) {
            if (chatId.equals(Global.mMyFriendsList.get(i).get("id"))) {
                isFriend = true;
            }
        }

        return isFriend;
    }
}
