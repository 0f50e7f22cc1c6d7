// Stand-in for the RongCloud IM SDK: a module adding plugins to the conversation input bar.
package io.rong.imkit;

import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.model.Conversation;

import java.util.List;

public interface IExtensionModule {
    List<IPluginModule> getPluginModules(Conversation.ConversationType conversationType);

    /** When registered. */
    default void onInit(String appKey) {
    }
}
