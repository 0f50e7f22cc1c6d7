/*
 * Subclass of the Rong MessageListAdapter that only forwards the context to its parent and adds no
 * behavior of its own.
 */
package com.dalnoren.wangliao.adapter.message;

import android.content.Context;

import io.rong.imkit.widget.adapter.MessageListAdapter;

/**
 * 会话页的消息列表适配器（MyConversationFragment 使用），消息的绘制沿用 MessageListAdapter
 */
public class MyMessageListAdapter extends MessageListAdapter {

    public MyMessageListAdapter(Context context) {
        super(context);
    }
}
