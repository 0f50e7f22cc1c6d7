/*
 * Rong IM conversation screen that uses the app's own message list adapter, built from the given
 * context, in place of the kit's default.
 */
package com.dalnoren.wangliao.fragment.rongcloud;

import android.content.Context;

import com.dalnoren.wangliao.adapter.message.MyMessageListAdapter;

import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imkit.widget.adapter.MessageListAdapter;

public class MyConversationFragment extends ConversationFragment {
    @Override
    public MessageListAdapter onResolveAdapter(Context context) {
        return new MyMessageListAdapter(context);
    }
}
