// Stand-in for the RongCloud IM SDK: a conversation's summary (latest message, unread count, notification status).
package io.rong.imlib.model;

import java.util.Locale;

public class Conversation {
    /**
     * This stub has only three conversation types, unlike the SDK, whose enum also has discussion,
     * chat room and customer service types.
     */
    public enum ConversationType {
        PRIVATE, GROUP, SYSTEM;

        public String getName() {
            return name().toLowerCase(Locale.US);
        }
    }

    public enum ConversationNotificationStatus { DO_NOT_DISTURB, NOTIFY }

    private final ConversationType conversationType;
    private final String targetId;
    private Message latest;
    private int unreadMessageCount;
    private ConversationNotificationStatus notificationStatus = ConversationNotificationStatus.NOTIFY;

    public Conversation(ConversationType conversationType, String targetId) {
        this.conversationType = conversationType;
        this.targetId = targetId;
    }

    public ConversationType getConversationType() { return conversationType; }
    public String getTargetId() { return targetId; }
    /** null when the conversation's messages were cleared. */
    public MessageContent getLatestMessage() { return latest == null ? null : latest.getContent(); }
    public void setLatestMessage(Message latest) { this.latest = latest; }
    public long getReceivedTime() { return latest == null ? 0 : latest.getReceivedTime(); }
    public long getSentTime() { return latest == null ? 0 : latest.getSentTime(); }
    public Message.ReceivedStatus getReceivedStatus() { return latest == null ? null : latest.getReceivedStatus(); }
    public Message.SentStatus getSentStatus() { return latest == null ? null : latest.getSentStatus(); }
    public int getUnreadMessageCount() { return unreadMessageCount; }
    public void setUnreadMessageCount(int count) { this.unreadMessageCount = count; }
    public ConversationNotificationStatus getNotificationStatus() { return notificationStatus; }
    public void setNotificationStatus(ConversationNotificationStatus s) { this.notificationStatus = s; }
}
