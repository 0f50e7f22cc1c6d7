/*
 * Handles RongCloud push events. Arriving notifications are only logged. Clicks on private
 * messages from target "1" and clicks on system notifications open MainActivity with a msgtype
 * extra of "1".
 */
package com.dalnoren.wangliao.utils;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dalnoren.wangliao.activity.MainActivity;

import io.rong.push.RongPushClient;
import io.rong.push.notification.PushMessageReceiver;
import io.rong.push.notification.PushNotificationMessage;

public class RongBroadcastReceiver extends PushMessageReceiver {

    String mPhone = "";
    String mPassWord = "";

    //接收通知
    @Override
    public boolean onNotificationMessageArrived(Context context, PushNotificationMessage pushNotificationMessage) {
        Log.e("收到推送通知", "融云推送通知： " +
                "objectName：" + pushNotificationMessage.getObjectName() +
                "      senderId和senderName: " + pushNotificationMessage.getSenderId() + "," + pushNotificationMessage.getSenderName() +
                "    targetId和UserName：" + pushNotificationMessage.getTargetId() + "," + pushNotificationMessage.getTargetUserName() +
                "  pushContent:" + pushNotificationMessage.getPushContent()
        );
        // Returning false leaves the display of the arrived notification to the push SDK's default
        // handling.
        return false;
    }

    //用户点击通知  对融云推送通知的点击操作自定义
    @Override
    public boolean onNotificationMessageClicked(Context context, PushNotificationMessage pushNotificationMessage) {
        Intent intent = new Intent(context, MainActivity.class);
        // NEW_TASK is needed because the activity is started from a receiver's context rather than
        // from an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Conversation types other than private and system add no extra but still open
        // MainActivity.
        if (pushNotificationMessage.getConversationType() == RongPushClient.ConversationType.PRIVATE) {//点击融云私聊消息通知
            String targetId = pushNotificationMessage.getTargetId();//对站内消息做判断
            if (targetId.equals("1")) {
                intent.putExtra("msgtype", "1");
            } else {
                return false;//否则走默认点击事件
            }

        } else if (pushNotificationMessage.getConversationType() == RongPushClient.ConversationType.SYSTEM) {//点击融云系统通知
            intent.putExtra("msgtype", "1");
        }
        context.startActivity(intent);
        // Returning true tells the SDK that this click has been handled here.
        return true;
    }
}
