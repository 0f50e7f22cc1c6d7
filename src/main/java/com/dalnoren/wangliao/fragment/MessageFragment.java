/*
 * Shows the user's conversation list in a pull-to-refresh recycler view under a VIP renewal
 * header, and keeps its rows current. getConversationList fetches the server list and merges each
 * entry with local chat info from RongUtils. updateItemData patches one row's last time, content
 * and unread count in place, or refetches the whole list when the bean or its row is missing. Four
 * broadcast receivers registered in initView feed sends, receipts, list refreshes and unread
 * changes into those two methods, and onDestroyView unregisters them. currStartChatId carries the
 * id of a chat opened from the list so that onResume can refresh that row on return.
 */
package com.dalnoren.wangliao.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnoren.wangliao.R;
import com.dalnoren.wangliao.activity.WebActivity;
import com.dalnoren.wangliao.adapter.message.ConversationListAdapter;
import com.dalnoren.wangliao.bean.ChatItemDataBean;
import com.dalnoren.wangliao.data.BaseDataBean;
import com.dalnoren.wangliao.data.Global;
import com.dalnoren.wangliao.retrofit.utils.BaseListener;
import com.dalnoren.wangliao.retrofit.utils.MyBasePresenter;
import com.dalnoren.wangliao.utils.DalnorenBroadcastUtils;
import com.dalnoren.wangliao.utils.RongUtils;
import com.dalnoren.wangliao.view.MyRecyclerView;

import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MessageFragment extends Fragment implements View.OnClickListener {

    private View mView;
    private Context mContext;
    private MyRecyclerView mRecyclerView;
    private ConversationListAdapter mAdapter;
    private View mHeaderView;
    private TextView mTxtVipRemind,mTxtOpenVip;
    private RelativeLayout mRelativeRoot;
    /**
     * Each helper holds one receiver registered in initView, and all four are unregistered in
     * onDestroyView, so a new receiver must be released there too.
     */
    private DalnorenBroadcastUtils mSendMsgRefreshBroadcast,mReceiveRefreshBroadcast,mRefreshConversationList,mRefreshOneUnReadState;
    /**
     * Id of a private chat whose row still needs refreshing; set when a chat is opened from the
     * list and reset to empty once onResume or the unread broadcast has updated the row, so empty
     * means nothing is pending.
     */
    private String currStartChatId = "";
    private View mTxtEmptyView;


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_message,null);
        mContext = getActivity();
        initView();
        return mView;
    }

    private void initView() {
        mRecyclerView = mView.findViewById(R.id.recyclerview_message_frag);
        LinearLayoutManager manager = new LinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(manager);
        mAdapter = new ConversationListAdapter(mContext);
        mRecyclerView.setAdapter(mAdapter);

        // 设置header
        mHeaderView = LayoutInflater.from(mContext).inflate(R.layout.view_message_frag_header,null);
        mTxtVipRemind = mHeaderView.findViewById(R.id.tv_message_frag_header_remind);
        mTxtOpenVip = mHeaderView.findViewById(R.id.tv_message_frag_header_xufei);
        mRelativeRoot = mHeaderView.findViewById(R.id.relative_message_frag_header_root);
        mTxtOpenVip.setOnClickListener(this);
        mRecyclerView.addHeaderView(mHeaderView);

        mTxtEmptyView = mView.findViewById(R.id.tv_msg_frag_empty);
        mRecyclerView.setEmptyView(mTxtEmptyView);

        // 下拉刷新
        mRecyclerView.setOnRefreshListener(new MyRecyclerView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                //联系人列表
                getConversationList(true);
            }

            @Override
            public void onLoadMore() { }
        });


        // 接收消息发送完成
        mSendMsgRefreshBroadcast = new DalnorenBroadcastUtils(mContext);
        mSendMsgRefreshBroadcast.receiveBroadcast("send_rong_message_flag").setOnReceivebroadcastListener(new DalnorenBroadcastUtils.OnReceiveBroadcastListener() {
            @Override
            public void receiveReturn(Intent i) {
                // Both send and receive broadcasts carry a ChatItemDataBean serialized under
                // "data" inside a bundle that is also keyed "data"; the matching row is patched in
                // place instead of refetching the list.
                Bundle bundle = i.getBundleExtra("data");
                ChatItemDataBean chatData = (ChatItemDataBean) bundle.getSerializable("data");
                updateItemData(chatData);
            }
        });
        // 接收消息
        mReceiveRefreshBroadcast = new DalnorenBroadcastUtils(mContext);
        mReceiveRefreshBroadcast.receiveBroadcast("receive_rong_message_flag").setOnReceivebroadcastListener(new DalnorenBroadcastUtils.OnReceiveBroadcastListener() {
            @Override
            public void receiveReturn(Intent i) {
                Bundle bundle = i.getBundleExtra("data");
                ChatItemDataBean chatData = (ChatItemDataBean) bundle.getSerializable("data");
                updateItemData(chatData);
            }
        });
        // 刷新联系人列表
        mRefreshConversationList = new DalnorenBroadcastUtils(mContext);
        mRefreshConversationList.receiveBroadcast("refresh_conversation_list").setOnReceivebroadcastListener(new DalnorenBroadcastUtils.OnReceiveBroadcastListener() {
            @Override
            public void receiveReturn(Intent i) {
                // A full reload, where isPull true clears the adapter before the fetched rows are
                // set.
                getConversationList(true);
            }
        });
        // 刷新此用户的未读状态
        mRefreshOneUnReadState = new DalnorenBroadcastUtils(mContext);
        mRefreshOneUnReadState.receiveBroadcast("refresh_private_chat_unread_state").setOnReceivebroadcastListener(new DalnorenBroadcastUtils.OnReceiveBroadcastListener() {
            @Override
            public void receiveReturn(Intent i) {
                Bundle bundle = i.getBundleExtra("data");
                // The broadcast's target id replaces any pending id, and it is reset after the
                // update so that onResume does not refresh the same row again; an empty or missing
                // id does nothing further.
                currStartChatId = bundle.getString("targetid");
                if (!TextUtils.isEmpty(currStartChatId)){
                    // Fresh chat info for that user comes from RongUtils, and a null result makes
                    // updateItemData reload the whole list.
                    ChatItemDataBean cDataBean = new RongUtils(mContext).getChatInfoByUserid(currStartChatId, Conversation.ConversationType.PRIVATE);
                    updateItemData(cDataBean);
                    currStartChatId = "";
                }
            }
        });
        // 私聊
        mAdapter.setOnStartChatListener(new ConversationListAdapter.OnStartChatListener() {
            @Override
            public void startChat(String chatId, String name, String gender) {
                // Remembered so that when the fragment resumes after the conversation screen,
                // onResume refreshes this row's unread count and last message.
                currStartChatId = chatId;
                new RongUtils(mContext).startConversation(name, chatId);
            }
        });
        // 联系人列表
        getConversationList(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!TextUtils.isEmpty(currStartChatId)){
            ChatItemDataBean cDataBean = new RongUtils(mContext).getChatInfoByUserid(currStartChatId, Conversation.ConversationType.PRIVATE);
            updateItemData(cDataBean);
            currStartChatId = "";
        }
        // Re-read on every resume because Global.USERINFOMAP can be replaced while away, for
        // example by MimeFragment.getUserInfo.
        setVipRemind();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tv_message_frag_header_xufei: //跳转到vip页面
                Intent intToOpenVip = new Intent(mContext, WebActivity.class);
                intToOpenVip.putExtra("url", Global.H5Map.get("vip_service"));
                ((Activity)mContext).startActivityForResult(intToOpenVip,1006);
                break;
        }
    }

    /**
     * Requests the chat list with an empty parameter map and rebuilds the adapter from it;
     * success, failure and error each call onLoadComplete, so the pull-to-refresh indicator always
     * stops.
     */
    private void getConversationList(final boolean isPull) {
        HashMap<String,String> params = new HashMap<>();
        MyBasePresenter.getInstance(mContext).progressShow(false,"请稍等...").addRequestParams(params).fetchChatList(new BaseListener() {
            @Override
            public void onSuccess(BaseDataBean dataBean) {
                ArrayList<Map<String,String>> conversationList = (ArrayList<Map<String, String>>) dataBean.response;
                if (isPull){
                    // Cleared before the empty check, so a pull that returns no conversations
                    // leaves the list empty.
                    mAdapter.clearList();
                }
                if (conversationList == null || conversationList.size() <= 0){
                    mRecyclerView.onLoadComplete();
                    return;
                }
                //reloadContacts
                ArrayList<ChatItemDataBean> mList = new ArrayList<>();
                RongUtils rongUtils = new RongUtils(mContext);
                for (int i = 0; i < conversationList.size(); i++) {
                    // Local chat info, such as last content, time and unread count, is the base,
                    // with a blank bean when RongUtils has none; the server then overwrites id,
                    // chatid, avatar, nickname, typeid and the VIP fields.
                    ChatItemDataBean cDataBean = rongUtils.getChatInfoByUserid(conversationList.get(i).get("chatid"), Conversation.ConversationType.PRIVATE);
                    if (cDataBean == null){
                        cDataBean = new ChatItemDataBean();
                    }
                    cDataBean.id = conversationList.get(i).get("id");
                    cDataBean.chatid = conversationList.get(i).get("chatid");
                    cDataBean.avatar = conversationList.get(i).get("avatar");
                    cDataBean.nickname = conversationList.get(i).get("name");//服务器提供的name字段
                    if (TextUtils.isEmpty(cDataBean.lastcontent)){
                    }
                    cDataBean.typeid = conversationList.get(i).get("typeid");
                    cDataBean.ordervip = conversationList.get(i).get("ordervip");
                    cDataBean.vip = conversationList.get(i).get("vip");
                    String serverTime = conversationList.get(i).get("updatetime");
                    // The server's updatetime is only a fallback, since a time already on the
                    // local bean wins.
                    if (TextUtils.isEmpty(cDataBean.updatetime)){
                        cDataBean.updatetime = serverTime;
                    }
                    cDataBean.status = conversationList.get(i).get("status");
                    //消息列表
                    mList.add(cDataBean);
                }
                mAdapter.setList(mList);
                mRecyclerView.onLoadComplete();
            }

            @Override
            public void onFailure(BaseDataBean dataBean) {
                mRecyclerView.onLoadComplete();
            }

            @Override
            public void onError(String error) {
                mRecyclerView.onLoadComplete();
            }
        });
    }

    // 更新item数据
    private void updateItemData(ChatItemDataBean bean){
        // 刷新列表数据指定position上的数据，找不到时重新获取列表
        boolean needReloadList = true;
        // Linear scan by chatid, updating only the first match. A null bean breaks out with
        // needReloadList still true, and an empty adapter list skips the loop entirely, so both
        // cases refetch the whole list, as does a chatid with no row.
        final int listSize = mAdapter.getList().size();
        for (int i = 0; i < listSize; i++) {
            if (bean == null){
                needReloadList = true;
                break;
            }
            if (!bean.chatid.equals(mAdapter.getList().get(i).chatid)){
                continue;
            }
            ChatItemDataBean itemData = mAdapter.getList().get(i);
            itemData.lasttime = bean.lasttime;
            itemData.lastcontent = bean.lastcontent;
            itemData.unreadcount = bean.unreadcount;
            // The adapter position is the list index plus 2, so index 0 is notified at position 2,
            // and "notify" is passed as the change payload.
            mAdapter.notifyItemChanged(i + 2,"notify");
            Log.e("位置",i+"  **");
            needReloadList = false;
            break;
        }

        // 重新获取联系人列表
        if (needReloadList){
            getConversationList(true);
        }
    }

    /**
     * Uses the "xufei" value from the shared user map. Empty or "0" hides the header banner, and
     * any other value fills out_of_day_time, so "3" is formatted into that string's placeholder.
     * Nothing happens while no user map is loaded.
     */
    public void setVipRemind() {
        if (Global.USERINFOMAP == null) {
            return;
        }
        String outofTime = (String) Global.USERINFOMAP.get("xufei");
        if (TextUtils.isEmpty(outofTime) || outofTime.equals("0")) {
            mRelativeRoot.setVisibility(View.GONE);
        } else {
            String string = mContext.getResources().getString(R.string.out_of_day_time);
            string = String.format(string, outofTime);
            mTxtVipRemind.setText(string);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mSendMsgRefreshBroadcast != null){
            mSendMsgRefreshBroadcast.unregisterBroadcast();
        }
        if (mReceiveRefreshBroadcast != null){
            mReceiveRefreshBroadcast.unregisterBroadcast();
        }
        if (mRefreshConversationList != null){
            mRefreshConversationList.unregisterBroadcast();
        }
        if (mRefreshOneUnReadState != null){
            mRefreshOneUnReadState.unregisterBroadcast();
        }
    }
}
