// Stand-in for the RongCloud IM SDK: the conversation's input area: a text field with a send
// button, and below it the plugin bar of the registered extension modules (icon over title).
package io.rong.imkit;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import java.util.List;

/**
 * Unlike IMKit's extension, this stub has no emoji, voice or collapsible plugin board: the plugin
 * bar is always laid out open under the text field.
 */
public class RongExtension extends LinearLayout {
    private final Conversation.ConversationType conversationType;
    private final String targetId;

    public RongExtension(Context context, final Fragment fragment, Conversation.ConversationType type, String targetId) {
        super(context);
        this.conversationType = type;
        this.targetId = targetId;
        setOrientation(VERTICAL);
        LinearLayout input = new LinearLayout(context);
        final EditText edit = new EditText(context);
        Button send = new Button(context);
        send.setText("发送");
        send.setOnClickListener(v -> {
            String text = edit.getText().toString();
            if (text.trim().isEmpty()) return;
            RongIM.getInstance().sendMessage(Message.obtain(targetId, type, TextMessage.obtain(text)), null, null, null);
            edit.setText("");
        });
        input.addView(edit, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        input.addView(send);
        addView(input);
        LinearLayout bar = new LinearLayout(context);
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        for (IExtensionModule module : RongExtensionManager.getInstance().getExtensionModules()) {
            List<IPluginModule> plugins = module.getPluginModules(type);
            if (plugins == null) continue;
            for (final IPluginModule plugin : plugins) {
                TextView item = new TextView(context);
                item.setText(plugin.obtainTitle(context));
                item.setCompoundDrawablesWithIntrinsicBounds(null, plugin.obtainDrawable(context), null, null);
                item.setGravity(Gravity.CENTER);
                item.setPadding(pad, pad, pad, pad);
                item.setOnClickListener(v -> plugin.onClick(fragment, this));
                bar.addView(item);
            }
        }
        addView(bar);
    }

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    public String getTargetId() {
        return targetId;
    }
}
