/*
 * Chat-extension plugin for sending gifts. A tap opens a gift popup at the bottom of the current
 * screen, addressed to the conversation's target. When a gift is sent successfully, a custom gift
 * message goes to that same target. The target id is captured from the extension on each click and
 * read again inside the success callback. The outcome of the chat message is only logged.
 */
package com.dalnoren.wangliao.gift;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.widget.PopupWindow;

import com.dalnoren.wangliao.R;
import com.dalnoren.wangliao.data.Global;
import com.dalnoren.wangliao.gift.message.GiftMessage;
import com.dalnoren.wangliao.view.SendGiftPopupWindow;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongExtension;
import io.rong.imkit.RongIM;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.util.HashMap;
import java.util.Map;

public class GiftPlugin implements IPluginModule {

    /**
     * Reassigned on every click to the activity hosting the current fragment.
     */
    private Context context;
    private final static int REQUEST_CONTACT = 55;
    private Conversation.ConversationType conversationType;
    private String targetId;

    @Override
    public Drawable obtainDrawable(Context context) {
        return ContextCompat.getDrawable(context, R.drawable.rc_gift_plugin_icon);
    }

    @Override
    public String obtainTitle(Context context) {
        return context.getString(R.string.gift);
    }

    @Override
    public void onClick(Fragment currentFragment, final RongExtension extension) {
        //打开礼物选择框
        this.context = currentFragment.getActivity();

        conversationType = extension.getConversationType();
        // Captured on each click; the success callback below reads targetId from this field.
        targetId = extension.getTargetId();
        //发送礼物
        final SendGiftPopupWindow mSendGiftPopupWindow = new SendGiftPopupWindow(context, "1", "");
        mSendGiftPopupWindow.showAtLocation(currentFragment.getActivity().findViewById(android.R.id.content)
                .getRootView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        mSendGiftPopupWindow.setWindowAlpha(0.6f);
        // Parameters handed to the popup: giveid is the conversation target and kind is fixed at
        // "3".
        final HashMap<String, String> map = new HashMap<>();
        map.put("giveid", targetId);
        map.put("kind", "3");
        mSendGiftPopupWindow.initData(1, map);
        // updateView is called on the popup each time it is dismissed, whatever closed it.
        mSendGiftPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mSendGiftPopupWindow.updateView();
            }
        });

        //发送礼物成功通知对方
        mSendGiftPopupWindow.setOnGiftSendSuccess(new SendGiftPopupWindow.OnSendGiftSuccessListener() {
            @Override
            public void onSuccess(String giftId, String giftIcon, int num, Map<String, Object> response) {
                // Closing the popup here also fires the dismiss listener above.
                mSendGiftPopupWindow.dismiss();

                //创建自定义消息
                long timeStamp = System.currentTimeMillis() / 1000;
                //赠送礼物通知
                String mSelfId = (String) Global.USERINFOMAP.get("id");
                String mSelfName = (String) Global.USERINFOMAP.get("nickname");

                // Sender id and nickname come from the logged-in user map, and targetId fills two
                // positions. The first field is seconds since the epoch, truncated: 5,250 ms gives
                // "5".
                GiftMessage message = GiftMessage.obtain("" + timeStamp, targetId, mSelfId, mSelfName, giftId, giftIcon, targetId);

                // Localized template filled with the sender's nickname; it is passed as both push
                // content and push data.
                String notifyMsg = String.format(RongContext.getInstance().getResources().getString(R.string.someone_send_a_gift), mSelfName);
                // Always sent as a PRIVATE conversation message to targetId, whatever conversation
                // type was captured on click.
                RongIM.getInstance().sendMessage(Message.obtain(targetId, Conversation.ConversationType.PRIVATE, message),
                        notifyMsg, notifyMsg, new IRongCallback.ISendMessageCallback() {
                            // Each stage of the send only logs a line under the tag 礼物.
                            @Override
                            public void onAttached(Message message) {
                                Log.e("礼物", "onattached");
                            }

                            @Override
                            public void onSuccess(Message message) {
                                Log.e("礼物", "onSuccess");
                            }

                            @Override
                            public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                                Log.e("礼物", "onError");
                            }
                        });
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

}
