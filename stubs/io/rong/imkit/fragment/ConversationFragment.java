// Stand-in for the RongCloud IM SDK: the conversation screen's content. It reads the conversation
// from its Activity's intent data (rong://<package>/conversation/<type>?targetId=..&title=..),
// lists the messages (onResolveAdapter gives the adapter), marks them read while shown and offers
// the input area with the plugin bar.
package io.rong.imkit.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import io.rong.imkit.RongExtension;
import io.rong.imkit.RongIM;
import io.rong.imkit.widget.adapter.MessageListAdapter;
import io.rong.imlib.model.Conversation;

import java.util.Locale;

public class ConversationFragment extends Fragment {
    private Conversation.ConversationType mConversationType;
    private String mTargetId;
    private MessageListAdapter mAdapter;
    private final Runnable mRefresh = () -> refresh();

    public MessageListAdapter onResolveAdapter(Context context) {
        return new MessageListAdapter(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getActivity();
        Uri uri = getActivity().getIntent().getData();
        mConversationType = Conversation.ConversationType.valueOf(uri.getLastPathSegment().toUpperCase(Locale.US));
        mTargetId = uri.getQueryParameter("targetId");
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        ListView list = new ListView(context);
        list.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        list.setDivider(null);
        mAdapter = onResolveAdapter(context);
        list.setAdapter(mAdapter);
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(new RongExtension(context, this, mConversationType, mTargetId),
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        RongIM.getInstance().addMessageWatcher(mRefresh);
        refresh();
    }

    @Override
    public void onPause() {
        RongIM.getInstance().removeMessageWatcher(mRefresh);
        super.onPause();
    }

    /**
     * Loads the conversation's whole message list on every resume and every message event, while
     * the SDK's fragment pages history in as the user scrolls up.
     */
    private void refresh() {
        mAdapter.setMessages(RongIM.getInstance().getMessages(mConversationType, mTargetId));
        RongIM.getInstance().clearMessagesUnreadStatus(mConversationType, mTargetId);
    }
}
