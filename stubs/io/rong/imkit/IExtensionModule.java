// Stand-in for the RongCloud IM SDK: a module adding plugins to the conversation input bar and
// hearing about the client's life (the defaults do nothing).
package io.rong.imkit;

import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.util.List;

public interface IExtensionModule {
    List<IPluginModule> getPluginModules(Conversation.ConversationType conversationType);

    /** When registered. */
    default void onInit(String appKey) {
    }

    default void onConnect(String token) {
    }

    default void onDisconnect() {
    }

    default void onReceivedMessage(Message message) {
    }
}
