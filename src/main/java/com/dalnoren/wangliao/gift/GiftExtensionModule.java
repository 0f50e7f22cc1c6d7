/*
 * Plugs gift messaging into the RongIM chat kit: onInit registers the gift message type and its
 * display template, and getPluginModules offers a gift plugin only in private conversations.
 */
package com.dalnoren.wangliao.gift;

import com.dalnoren.wangliao.gift.message.GiftMessage;
import com.dalnoren.wangliao.gift.message.GiftMessageItemProvider;

import java.util.ArrayList;
import java.util.List;

import io.rong.imkit.IExtensionModule;
import io.rong.imkit.RongIM;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.model.Conversation;

/**
 * 礼物扩展：私聊输入栏加入“礼物”插件，并向融云注册礼物消息及其显示模板
 */
public class GiftExtensionModule implements IExtensionModule {
    private IGiftClickListener mGiftClickListener;

    /**
     * The listener is held until onInit, which gives it to the gift message template so clicks on
     * shown gifts reach it.
     */
    public GiftExtensionModule(IGiftClickListener giftClickListener) {
        mGiftClickListener = giftClickListener;
    }

    @Override
    public void onInit(String appKey) {
        RongIM.registerMessageType(GiftMessage.class);
        RongIM.registerMessageTemplate(new GiftMessageItemProvider(mGiftClickListener));
    }

    @Override
    public List<IPluginModule> getPluginModules(Conversation.ConversationType conversationType) {
        List<IPluginModule> list = new ArrayList<>();
        // Any other conversation type, such as a group, gets an empty list, so no gift entry
        // appears there.
        if (conversationType == Conversation.ConversationType.PRIVATE) {
            list.add(new GiftPlugin());
        }
        return list;
    }
}
