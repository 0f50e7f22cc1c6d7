// Stand-in for the RongCloud push service: the app's receiver of push notification events. An
// Intent with ACTION_ARRIVED or ACTION_CLICKED carries a PushNotificationMessage in EXTRA_MESSAGE.
// A click the app does not handle (false) opens the private conversation.
package io.rong.push.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import io.rong.imkit.RongIM;
import io.rong.push.RongPushClient;

public abstract class PushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION_ARRIVED = "io.rong.push.intent.MESSAGE_ARRIVED";
    public static final String ACTION_CLICKED = "io.rong.push.intent.MESSAGE_CLICKED";
    public static final String EXTRA_MESSAGE = "message";

    public abstract boolean onNotificationMessageArrived(Context context, PushNotificationMessage message);

    public abstract boolean onNotificationMessageClicked(Context context, PushNotificationMessage message);

    @Override
    public void onReceive(Context context, Intent intent) {
        PushNotificationMessage m = (PushNotificationMessage) intent.getSerializableExtra(EXTRA_MESSAGE);
        if (m == null) return;
        if (ACTION_ARRIVED.equals(intent.getAction())) {
            onNotificationMessageArrived(context, m);
        } else if (ACTION_CLICKED.equals(intent.getAction()) && !onNotificationMessageClicked(context, m)
                && m.getConversationType() == RongPushClient.ConversationType.PRIVATE) {
            RongIM.getInstance().startPrivateChat(context, m.getTargetId(), m.getTargetUserName());
        }
    }
}
