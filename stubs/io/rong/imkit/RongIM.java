// Stand-in for the RongCloud IM SDK: the client. It connects to imcloud.ImCloud with a token, keeps
// each member's conversations and messages in memory, sends and receives through the cloud and
// delivers every callback on the main thread.
package io.rong.imkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import imcloud.ImCloud;
import io.rong.calllib.message.CallSTerminateMessage;
import io.rong.imkit.manager.IUnReadMessageObserver;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imkit.widget.provider.TextMessageItemProvider;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.MessageTag;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.RongIMClient.ConnectionStatusListener.ConnectionStatus;
import io.rong.imlib.location.message.RealTimeLocationStartMessage;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RongIM {
    public interface UserInfoProvider {
        UserInfo getUserInfo(String userId);
    }

    public interface ConversationBehaviorListener {
        boolean onUserPortraitClick(Context context, Conversation.ConversationType type, UserInfo user);

        boolean onUserPortraitLongClick(Context context, Conversation.ConversationType type, UserInfo user);

        boolean onMessageClick(Context context, View view, Message message);

        boolean onMessageLongClick(Context context, View view, Message message);

        boolean onMessageLinkClick(Context context, String url);
    }

    public interface OnSendMessageListener {
        /** The message to send, or null to cancel it. */
        Message onSend(Message message);

        /** errorCode null when sent. */
        boolean onSent(Message message, SentMessageErrorCode errorCode);
    }

    public enum SentMessageErrorCode { NOT_CONNECTED, REJECTED_BY_BLACKLIST }

    private static final RongIM INSTANCE = new RongIM();
    static String appKey;
    private static final Map<String, Class<? extends MessageContent>> TYPES = new HashMap<>();
    private static final Map<Class<?>, IContainerItemProvider.MessageProvider<?>> TEMPLATES = new HashMap<>();
    private static RongIMClient.ConnectionStatusListener statusListener;
    private static RongIMClient.OnReceiveMessageListener receiveListener;
    private static ConversationBehaviorListener behaviorListener;

    private String userId;
    private UserInfo currentUserInfo;
    private boolean attachUserInfo;
    private OnSendMessageListener sendListener;
    private int nextMessageId = 1;
    /** owner id -> conversation key -> conversation and its messages */
    private final Map<String, Map<String, Conv>> stores = new HashMap<>();
    private final Map<IUnReadMessageObserver, Conversation.ConversationType[]> unreadObservers = new LinkedHashMap<>();
    private final List<Runnable> watchers = new ArrayList<>();
    private final ImCloud.Receiver receiver = new ImCloud.Receiver() {
        @Override
        public void onPacket(final ImCloud.Packet packet) {
            post(() -> receive(packet));
        }

        @Override
        public void onKicked() {
            post(() -> {
                userId = null;
                status(ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT);
            });
        }
    };

    /**
     * Unlike IMKit, which keeps conversations and messages in a database on the device, this store
     * lives in memory only, so history and unread counts are gone when the process ends.
     */
    private static final class Conv {
        final Conversation conversation;
        final List<Message> messages = new ArrayList<>();

        Conv(Conversation.ConversationType type, String targetId) {
            conversation = new Conversation(type, targetId);
        }
    }

    public static RongIM getInstance() {
        return INSTANCE;
    }

    public static void init(Context context) {
        Context app = context.getApplicationContext();
        RongContext.init(app);
        try {
            Bundle meta = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA).metaData;
            appKey = meta == null ? null : meta.getString("RONG_CLOUD_APP_KEY");
        } catch (PackageManager.NameNotFoundException e) {
            appKey = null;
        }
        for (Class<? extends MessageContent> c : Arrays.asList(TextMessage.class, ImageMessage.class,
                VoiceMessage.class, LocationMessage.class, FileMessage.class, RecallNotificationMessage.class,
                InformationNotificationMessage.class, GroupNotificationMessage.class,
                RealTimeLocationStartMessage.class, CallSTerminateMessage.class)) {
            registerMessageType(c);
        }
        registerMessageTemplate(new TextMessageItemProvider());
    }

    /** The content type needs @MessageTag and a public constructor taking its encoded bytes. */
    public static void registerMessageType(Class<? extends MessageContent> type) {
        TYPES.put(type.getAnnotation(MessageTag.class).value(), type);
    }

    /** The provider draws the content type named by its @ProviderTag. */
    public static void registerMessageTemplate(IContainerItemProvider.MessageProvider<?> provider) {
        TEMPLATES.put(provider.getClass().getAnnotation(ProviderTag.class).messageContent(), provider);
    }

    public static IContainerItemProvider.MessageProvider<?> getMessageTemplate(Class<?> contentType) {
        return TEMPLATES.get(contentType);
    }

    public static RongIM connect(final String token, final RongIMClient.ConnectCallback callback) {
        // Instead of reaching RongCloud's servers, the token is resolved in process by ImCloud; a
        // token it did not issue gives onTokenIncorrect, and connecting as another member first
        // disconnects the current one.
        final String uid = ImCloud.userIdOf(token);
        post(() -> {
            if (uid == null) {
                if (callback != null) callback.onTokenIncorrect();
                return;
            }
            if (INSTANCE.userId != null && !uid.equals(INSTANCE.userId)) INSTANCE.disconnect();
            INSTANCE.userId = uid;
            if (callback != null) callback.onSuccess(uid);
            // IMKit reports CONNECTING before CONNECTED; this stub goes straight to CONNECTED.
            status(ConnectionStatus.CONNECTED);
            // after the listeners set in onSuccess, so they hear the messages kept while offline
            post(() -> ImCloud.attach(uid, INSTANCE.receiver));
            INSTANCE.unreadChanged();
        });
        return INSTANCE;
    }

    public void disconnect() {
        if (userId == null) return;
        ImCloud.detach(userId, receiver);
        userId = null;
        status(ConnectionStatus.DISCONNECTED);
    }

    public void logout() {
        disconnect();
    }

    public String getCurrentUserId() {
        return userId;
    }

    public static void setConnectionStatusListener(RongIMClient.ConnectionStatusListener listener) {
        statusListener = listener;
    }

    public static void setOnReceiveMessageListener(RongIMClient.OnReceiveMessageListener listener) {
        receiveListener = listener;
    }

    public static void setConversationBehaviorListener(ConversationBehaviorListener listener) {
        behaviorListener = listener;
    }

    public static ConversationBehaviorListener getConversationBehaviorListener() {
        return behaviorListener;
    }

    public void setSendMessageListener(OnSendMessageListener listener) {
        sendListener = listener;
    }

    public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
        RongUserInfoManager.getInstance().setUserInfoProvider(provider, isCacheUserInfo);
    }

    /** Outgoing messages carry the sender's user info, so receivers learn it. */
    public void setMessageAttachedUserInfo(boolean attach) {
        attachUserInfo = attach;
    }

    public void setCurrentUserInfo(UserInfo info) {
        currentUserInfo = info;
        refreshUserInfoCache(info);
    }

    public void refreshUserInfoCache(UserInfo info) {
        RongUserInfoManager.getInstance().setUserInfo(info);
        changed();
    }

    /** The plain conversation view has neither icon. */
    public void enableNewComingMessageIcon(boolean enable) {
    }

    /**
     * Both calls ignore their argument, whereas in IMKit they turn the conversation screen's
     * new-message and unread-count indicators on or off.
     */
    public void enableUnreadMessageIcon(boolean enable) {
    }

    public void startPrivateChat(Context context, String targetId, String title) {
        startConversation(context, Conversation.ConversationType.PRIVATE, targetId, title);
    }

    public void startGroupChat(Context context, String groupId, String title) {
        startConversation(context, Conversation.ConversationType.GROUP, groupId, title);
    }

    /** Opens the app's conversation screen: rong://<package>/conversation/<type>?targetId=..&title=.. */
    private void startConversation(Context context, Conversation.ConversationType type, String targetId, String title) {
        Uri.Builder uri = Uri.parse("rong://" + context.getApplicationInfo().packageName).buildUpon()
                .appendPath("conversation").appendPath(type.getName()).appendQueryParameter("targetId", targetId);
        if (title != null) uri.appendQueryParameter("title", title);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri.build());
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public void sendMessage(Message message, String pushContent, String pushData,
                            final IRongCallback.ISendMessageCallback callback) {
        if (sendListener != null && (message = sendListener.onSend(message)) == null) return;
        final Message m = message;
        long now = System.currentTimeMillis();
        m.setSenderUserId(userId);
        m.setMessageDirection(Message.MessageDirection.SEND);
        m.setReceivedStatus(Message.ReceivedStatus.READ);
        m.setSentTime(now);
        m.setReceivedTime(now);
        m.setObjectName(m.getContent().getClass().getAnnotation(MessageTag.class).value());
        if (attachUserInfo && m.getContent().getUserInfo() == null) m.getContent().setUserInfo(currentUserInfo);
        final SentMessageErrorCode error;
        if (userId == null) {
            error = SentMessageErrorCode.NOT_CONNECTED;
        } else {
            m.setSentStatus(Message.SentStatus.SENDING);
            if (persisted(m.getContent())) add(conv(userId, m.getConversationType(), m.getTargetId(), true), m);
            if (callback != null) post(() -> callback.onAttached(m));
            // Delivery goes through ImCloud in process, whose only refusal is a blacklist, so no
            // network or timeout errors are ever reported.
            boolean sent = ImCloud.deliver(userId, m.getTargetId(), m.getConversationType().name(), m.getContent());
            error = sent ? null : SentMessageErrorCode.REJECTED_BY_BLACKLIST;
        }
        m.setSentStatus(error == null ? Message.SentStatus.SENT : Message.SentStatus.FAILED);
        post(() -> {
            if (callback != null) {
                if (error == null) callback.onSuccess(m);
                else callback.onError(m, RongIMClient.ErrorCode.valueOf(error.name()));
            }
            if (sendListener != null) sendListener.onSent(m, error);
        });
        changed();
    }

    /** A message the cloud pushed to this member. */
    private void receive(ImCloud.Packet p) {
        Class<? extends MessageContent> type = TYPES.get(p.objectName);
        if (type == null) {
            Log.w("RongIM", "unregistered message type " + p.objectName);
            return;
        }
        MessageContent content;
        try {
            content = type.getConstructor(byte[].class).newInstance(p.data);
        } catch (ReflectiveOperationException e) {
            Log.e("RongIM", "cannot decode " + p.objectName, e);
            return;
        }
        if (p.userName != null || p.userPortrait != null) {
            UserInfo sender = new UserInfo(p.fromUserId, p.userName, p.userPortrait == null ? null : Uri.parse(p.userPortrait));
            content.setUserInfo(sender);
            RongUserInfoManager.getInstance().setUserInfo(sender);
        }
        Conversation.ConversationType conversationType = Conversation.ConversationType.valueOf(p.conversationType);
        Message m = Message.obtain(p.fromUserId, conversationType, content);
        m.setSenderUserId(p.fromUserId);
        m.setObjectName(p.objectName);
        m.setMessageDirection(Message.MessageDirection.RECEIVE);
        m.setSentStatus(Message.SentStatus.RECEIVED);
        m.setReceivedStatus(Message.ReceivedStatus.UNREAD);
        m.setSentTime(p.sentTime);
        m.setReceivedTime(System.currentTimeMillis());
        boolean counted = (type.getAnnotation(MessageTag.class).flag() & MessageTag.ISCOUNTED) != 0;
        if (persisted(content)) {
            Conv c = conv(p.toUserId, conversationType, p.fromUserId, true);
            add(c, m);
            if (counted) c.conversation.setUnreadMessageCount(c.conversation.getUnreadMessageCount() + 1);
        }
        // The second argument is always 0, since the cloud hands over one packet at a time; in the
        // SDK it tells how many messages of a batch are still to come.
        if (receiveListener != null) receiveListener.onReceived(m, 0);
        if (counted) unreadChanged();
        changed();
    }

    // ---- stored conversations of the connected member

    public Conversation getConversation(Conversation.ConversationType type, String targetId) {
        Conv c = conv(userId, type, targetId, false);
        return c == null ? null : c.conversation;
    }

    /** The conversation's messages, oldest first. */
    public List<Message> getMessages(Conversation.ConversationType type, String targetId) {
        // IMKit has no such call (history comes through getHistoryMessages); here it returns a
        // copy of the whole stored list, or an empty list when disconnected or the conversation is
        // unknown.
        Conv c = conv(userId, type, targetId, false);
        return c == null ? new ArrayList<Message>() : new ArrayList<>(c.messages);
    }

    public void getUnreadCount(Conversation.ConversationType type, String targetId, RongIMClient.ResultCallback<Integer> callback) {
        Conversation c = getConversation(type, targetId);
        answer(callback, c == null ? 0 : c.getUnreadMessageCount());
    }

    /** The observer is told the unread total of these types (all when none) now and on each change. */
    public void addUnReadMessageCountChangedObserver(final IUnReadMessageObserver observer,
                                                     final Conversation.ConversationType... types) {
        unreadObservers.put(observer, types);
        post(() -> observer.onCountChanged(unread(types)));
    }

    public boolean clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId) {
        Conv c = conv(userId, type, targetId, false);
        if (c != null && c.conversation.getUnreadMessageCount() > 0) {
            for (Message m : c.messages) m.setReceivedStatus(Message.ReceivedStatus.READ);
            c.conversation.setUnreadMessageCount(0);
            unreadChanged();
            changed();
        }
        return userId != null;
    }

    public void clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId, RongIMClient.ResultCallback<Boolean> callback) {
        answer(callback, clearMessagesUnreadStatus(type, targetId));
    }

    public boolean clearMessages(Conversation.ConversationType type, String targetId) {
        Conv c = conv(userId, type, targetId, false);
        if (c != null) {
            c.messages.clear();
            c.conversation.setLatestMessage(null);
            if (c.conversation.getUnreadMessageCount() > 0) {
                c.conversation.setUnreadMessageCount(0);
                unreadChanged();
            }
            changed();
        }
        return userId != null;
    }

    public void clearMessages(Conversation.ConversationType type, String targetId, RongIMClient.ResultCallback<Boolean> callback) {
        answer(callback, clearMessages(type, targetId));
    }

    public void setConversationNotificationStatus(Conversation.ConversationType type, String targetId,
                                                  Conversation.ConversationNotificationStatus status,
                                                  RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus> callback) {
        Conv c = conv(userId, type, targetId, true);
        // The status is only stored and read back: this stub posts no notifications, so it has no
        // effect when messages arrive.
        if (c != null) c.conversation.setNotificationStatus(status);
        answer(callback, status);
    }

    public void getConversationNotificationStatus(Conversation.ConversationType type, String targetId,
                                                  RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus> callback) {
        Conversation c = getConversation(type, targetId);
        answer(callback, c == null ? Conversation.ConversationNotificationStatus.NOTIFY : c.getNotificationStatus());
    }

    // ---- blacklist (kept by the cloud: it refuses messages from blacklisted members)

    public void addToBlacklist(String targetId, RongIMClient.OperationCallback callback) {
        // The blacklist lives in ImCloud rather than on RongCloud's servers; when disconnected
        // nothing is stored and the callback gets NOT_CONNECTED.
        if (userId != null) ImCloud.setBlocked(userId, targetId, true);
        done(callback);
    }

    // ---- watchers: the open conversation view is told each change of the stored messages

    public void addMessageWatcher(Runnable watcher) {
        // Watchers are not part of IMKit; each change runs every watcher once on the main thread,
        // with no detail of what changed.
        watchers.add(watcher);
    }

    public void removeMessageWatcher(Runnable watcher) {
        watchers.remove(watcher);
    }

    // ---- helpers

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private static void status(final ConnectionStatus status) {
        post(() -> {
            if (statusListener != null) statusListener.onChanged(status);
        });
    }

    private <T> void answer(final RongIMClient.ResultCallback<T> callback, final T value) {
        if (callback == null) return;
        final boolean connected = userId != null;
        post(() -> {
            if (connected) callback.onSuccess(value);
            else callback.onError(RongIMClient.ErrorCode.NOT_CONNECTED);
        });
    }

    private void done(final RongIMClient.OperationCallback callback) {
        if (callback == null) return;
        final boolean connected = userId != null;
        post(() -> {
            if (connected) callback.onSuccess();
            else callback.onError(RongIMClient.ErrorCode.NOT_CONNECTED);
        });
    }

    private static boolean persisted(MessageContent content) {
        return (content.getClass().getAnnotation(MessageTag.class).flag() & MessageTag.ISPERSISTED) != 0;
    }

    private static String key(Conversation.ConversationType type, String targetId) {
        return type.name() + "/" + targetId;
    }

    private Map<String, Conv> store(String owner) {
        Map<String, Conv> s = stores.get(owner);
        if (s == null) stores.put(owner, s = new LinkedHashMap<>());
        return s;
    }

    private Conv conv(String owner, Conversation.ConversationType type, String targetId, boolean create) {
        if (owner == null) return null;
        Map<String, Conv> s = store(owner);
        Conv c = s.get(key(type, targetId));
        if (c == null && create) s.put(key(type, targetId), c = new Conv(type, targetId));
        return c;
    }

    private void add(Conv c, Message m) {
        m.setMessageId(nextMessageId++);
        c.messages.add(m);
        c.conversation.setLatestMessage(m);
    }

    private int unread(Conversation.ConversationType... types) {
        int n = 0;
        if (userId == null) return 0;
        for (Conv c : store(userId).values()) {
            if (types.length == 0 || Arrays.asList(types).contains(c.conversation.getConversationType())) {
                n += c.conversation.getUnreadMessageCount();
            }
        }
        return n;
    }

    private void unreadChanged() {
        for (final Map.Entry<IUnReadMessageObserver, Conversation.ConversationType[]> e : unreadObservers.entrySet()) {
            final int n = unread(e.getValue());
            post(() -> e.getKey().onCountChanged(n));
        }
    }

    private void changed() {
        for (Runnable w : new ArrayList<>(watchers)) post(w);
    }
}
