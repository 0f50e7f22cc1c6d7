// Stand-in for the RongCloud IM SDK: the conversation's message list. Each row shows the sender's
// portrait and name (tap: portrait click) over the content drawn by its registered provider (tap: message click,
// then the provider's onItemClick); outgoing rows lean right.
package io.rong.imkit.widget.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import io.rong.imkit.RongIM;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class MessageListAdapter extends BaseAdapter {
    protected final Context mContext;
    private final List<UIMessage> messages = new ArrayList<>();

    public MessageListAdapter(Context context) {
        mContext = context;
    }

    public void setMessages(List<Message> list) {
        messages.clear();
        for (Message m : list) messages.add(new UIMessage(m));
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public UIMessage getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return messages.get(position).getMessageId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored, so every call builds and binds a fresh row, while the SDK's
        // adapter reuses a row it is handed and only builds one when it is null.
        View v = newView(mContext, position, parent);
        bindView(v, position, getItem(position));
        return v;
    }

    protected View newView(Context context, int position, ViewGroup group) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        row.setPadding(pad * 2, pad, pad * 2, pad);
        row.addView(new ImageView(context), new LinearLayout.LayoutParams(pad * 5, pad * 5));
        row.addView(new TextView(context), new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return row;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    protected void bindView(View v, final int position, final UIMessage data) {
        LinearLayout row = (LinearLayout) v;
        final Message m = data.getMessage();
        final RongIM.ConversationBehaviorListener listener = RongIM.getConversationBehaviorListener();
        final IContainerItemProvider.MessageProvider provider = RongIM.getMessageTemplate(m.getContent().getClass());
        ProviderTag tag = provider == null ? null : provider.getClass().getAnnotation(ProviderTag.class);
        boolean send = data.getMessageDirection() == Message.MessageDirection.SEND;
        row.setGravity(send ? Gravity.END : Gravity.START);

        UserInfo known = RongUserInfoManager.getInstance().getUserInfo(m.getSenderUserId());
        if (known == null) known = m.getContent().getUserInfo();
        final UserInfo user = known != null ? known : new UserInfo(m.getSenderUserId(), null, null);
        String name = user.getName() != null ? user.getName() : user.getUserId();
        // Send state is appended to the name as text here, while the SDK shows a spinner or a
        // failure icon beside the message.
        if (send && (tag == null || tag.showProgress())) {
            if (m.getSentStatus() == Message.SentStatus.SENDING) name += " 发送中";
            if (m.getSentStatus() == Message.SentStatus.FAILED) name += " 发送失败";
        }
        ImageView portrait = (ImageView) row.getChildAt(0);
        TextView sender = (TextView) row.getChildAt(1);
        sender.setText(name);
        if (user.getPortraitUri() != null) Glide.with(mContext).load(user.getPortraitUri()).into(portrait);
        for (View who : new View[]{portrait, sender}) {
            who.setVisibility(tag == null || tag.showPortrait() ? View.VISIBLE : View.GONE);
            who.setOnClickListener(x -> {
                if (listener != null) listener.onUserPortraitClick(mContext, m.getConversationType(), user);
            });
        }

        final View body;
        if (provider == null) {
            TextView t = new TextView(mContext);
            t.setText("[" + m.getObjectName() + "]");
            body = t;
        } else {
            body = provider.newView(mContext, row);
            provider.bindView(body, position, m.getContent(), data);
        }
        // Wrapped, so the row's gravity takes the body to its side; a text body's lines follow it.
        if (body instanceof TextView) ((TextView) body).setGravity(send ? Gravity.END : Gravity.START);
        row.addView(body, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        body.setOnClickListener(x -> {
            if ((listener == null || !listener.onMessageClick(mContext, body, m)) && provider != null) {
                provider.onItemClick(body, position, m.getContent(), data);
            }
        });
        // A long click that the listener does not consume does nothing here, while the SDK then
        // opens its message menu.
        body.setOnLongClickListener(x -> listener != null && listener.onMessageLongClick(mContext, body, m));
    }
}
