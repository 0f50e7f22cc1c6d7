// Stand-in for the RongCloud push service: what a push notification carries.
package io.rong.push.notification;

import io.rong.push.RongPushClient;

import java.io.Serializable;

/**
 * This stub is Serializable, unlike the SDK's class, which is Parcelable; so the stub's receiver
 * reads it with getSerializableExtra.
 */
public class PushNotificationMessage implements Serializable {
    private final RongPushClient.ConversationType conversationType;
    private final String targetId, targetUserName, senderId, senderName, objectName, pushContent;

    public PushNotificationMessage(RongPushClient.ConversationType conversationType, String targetId,
                                   String targetUserName, String senderId, String senderName,
                                   String objectName, String pushContent) {
        this.conversationType = conversationType;
        this.targetId = targetId;
        this.targetUserName = targetUserName;
        this.senderId = senderId;
        this.senderName = senderName;
        this.objectName = objectName;
        this.pushContent = pushContent;
    }

    public RongPushClient.ConversationType getConversationType() { return conversationType; }
    public String getTargetId() { return targetId; }
    public String getTargetUserName() { return targetUserName; }
    public String getSenderId() { return senderId; }
    public String getSenderName() { return senderName; }
    public String getObjectName() { return objectName; }
    public String getPushContent() { return pushContent; }
}
