/*
 * Renders the conversation list from ChatItemDataBean rows and handles actions on them: a tap
 * hands the chat to an outside listener, and a long press opens a dialog to delete the
 * conversation or toggle its pinned state. Full binds fill every field and also prime each
 * holder's view cache, so a bind with a payload can update only the last message, time and unread
 * badge through ViewHolder.getView. Deleting passes through a confirm dialog to delChat, which on
 * server success removes the row locally and clears its unread count. Pinning goes to setChatTop,
 * which leaves the list untouched and sends a "refresh_conversation_list" broadcast instead.
 */
package com.dalnoren.wangliao.adapter.message;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnoren.wangliao.R;
import com.dalnoren.wangliao.bean.ChatItemDataBean;
import com.dalnoren.wangliao.data.BaseDataBean;
import com.dalnoren.wangliao.data.Global;
import com.dalnoren.wangliao.net.utils.GlideApp;
import com.dalnoren.wangliao.retrofit.utils.BaseListener;
import com.dalnoren.wangliao.retrofit.utils.MyBasePresenter;
import com.dalnoren.wangliao.utils.DalnorenBroadcastUtils;
import com.dalnoren.wangliao.utils.GlideRoundTransform;
import com.dalnoren.wangliao.utils.RongUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ConversationListAdapter extends RecyclerView.Adapter<ConversationListAdapter
        .ViewHolder> {

    /**
     * setList replaces this by reference and getList returns it as is, so the caller and the
     * adapter share one list object.
     */
    private ArrayList<ChatItemDataBean> mList = new ArrayList<>();

    public boolean needRefreshItem = false;

    private Context mContext;
    private RelativeLayout.LayoutParams mAvatar_lp;

    public ConversationListAdapter(Context mContext) {
        this.mContext = mContext;
        // One square LayoutParams is shared by every holder's avatar, an eighth of the screen
        // wide: a 1080-pixel screen gives 135 by 135.
        mAvatar_lp = new RelativeLayout.LayoutParams(Global.screenWidth / 8, Global.screenWidth / 8);
    }

    public void setList(ArrayList<ChatItemDataBean> mList) {
        this.mList = mList;
        notifyDataSetChanged();
    }

    public void addList(ArrayList<ChatItemDataBean> list) {
        mList.addAll(list);
        notifyDataSetChanged();
    }

    public ArrayList<ChatItemDataBean> getList() {
        return mList;
    }

    //清空列表
    public void clearList() {
        if (mList != null && mList.size() > 0) {
            mList.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public ConversationListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout
                        .a_friend_list_item,
                parent, false);
        ConversationListAdapter.ViewHolder holder = new ConversationListAdapter.ViewHolder(
                itemView);
        return holder;
    }


    @Override
    public void onBindViewHolder(ConversationListAdapter.ViewHolder holder, int position, List<Object> payloads) {
        // An empty payload list means a full rebind. Any payload, whatever its content, triggers
        // the lighter update below, since the payload objects themselves are never read.
        if (payloads.isEmpty()) {
            //payloads.isEmpty()==true,则执行全部更新,和原来onBindViewHolder(holder, position);的流程一样;
            onBindViewHolder(holder, position);
        } else {
            if (holder == null) {
                return;
            }
            //payloads.isEmpty()==false,则执行差异更新(这里只写更新有差异的item,其他item不需要更新)
            TextView mTxtContent = holder.getView(R.id.tv_a_friend_list_item_content);
            TextView mTxtTime = holder.getView(R.id.tv_a_friend_list_item_time);
            TextView mTxtUnRead = holder.getView(R.id.tv_friend_list_unread_count);
            RelativeLayout mRelativeUnRead = holder.getView(R.id.relative_friend_list_unread);

            mTxtContent.setText(mList.get(position).lastcontent);
            mTxtTime.setText(mList.get(position).lasttime);
            mTxtUnRead.setText(mList.get(position).unreadcount);
            // unreadcount must be a decimal integer string, or parseInt throws
            // NumberFormatException. The badge shows only for counts above zero.
            if (Integer.parseInt(mList.get(position).unreadcount) > 0) {
                mRelativeUnRead.setVisibility(View.VISIBLE);
            } else {
                mRelativeUnRead.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final ChatItemDataBean data = mList.get(position);
        GlideApp.with(mContext.getApplicationContext()).load(data.avatar).transform(new GlideRoundTransform
                (mContext, 10)).into(holder
                .mImageAvatar);
        holder.mTxtName.setText(data.nickname);
        holder.mTxtTime.setText(data.updatetime);
        // The VIP icon shows only when ordervip is non-empty and not "0". In that case "4" picks
        // the yearly icon, a non-empty vip picks a level icon, and an empty vip hides the icon
        // after all.
        if (!TextUtils.isEmpty(data.ordervip) && !data.ordervip.equals("0")) {
            holder.mImageVip.setVisibility(View.VISIBLE);
            if (data.ordervip.equals("4")) {
                holder.mImageVip.setImageResource(R.mipmap.pic_vip_year_icon);// 显示年费VIP
            } else if (!TextUtils.isEmpty(data.vip)) {
                // vip counts from one while VIP_LEVELS counts from zero, so vip "3" shows
                // VIP_LEVELS[2]. A value outside the array's range throws
                // ArrayIndexOutOfBoundsException.
                int levelVIP = Integer.parseInt(data.vip);
                levelVIP = levelVIP - 1;
                holder.mImageVip.setImageResource(Global.VIP_LEVELS[levelVIP]);
            } else {
                holder.mImageVip.setVisibility(View.GONE);
            }
        } else {
            holder.mImageVip.setVisibility(View.GONE);

        }
        // status "0" marks an unpinned row and "1" a pinned one with its own background. Any other
        // value leaves whatever background a recycled view already had.
        if (data.status.equals("0")) {
            holder.mRelativeRoot.setBackgroundResource(R.drawable.selector_grey_bg);
        } else if (data.status.equals("1")) {
            holder.mRelativeRoot.setBackgroundResource(R.drawable.selector_grey_zhiding_bg);
        }
        holder.mTxtContent.setText(data.lastcontent);
        holder.mTxtUnRead.setText(data.unreadcount);
        if (Integer.parseInt(data.unreadcount) > 0) {
            holder.mRelativeUnRead.setVisibility(View.VISIBLE);
        } else {
            holder.mRelativeUnRead.setVisibility(View.GONE);
        }

        holder.mRelativeRoot.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // The row stays highlighted while the dialog is open, and every way out of the
                // dialog (delete, pin toggle, cancel) clears it. data.id becomes the id the server
                // deletes, while data.chatid is used for pinning and for clearing unread messages.
                holder.mRelativeRoot.setSelected(true);
                delOrSetTopDialog(data.status, data.id, data.chatid, holder.mRelativeRoot);
                return true;
            }
        });
        holder.mRelativeRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The gender argument is fixed at "0" for this click.
                startChat(data.chatid, data.nickname, "0");
            }
        });
        // 预先缓存差异更新要用到的控件
        holder.getView(R.id.tv_a_friend_list_item_content);
        holder.getView(R.id.tv_a_friend_list_item_time);
        holder.getView(R.id.tv_friend_list_unread_count);
        holder.getView(R.id.relative_friend_list_unread);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView mImageAvatar, mImageVip;
        TextView mTxtName, mTxtTime, mTxtContent, mTxtUnRead, mTxtFristLetter, mTxtAgree,
                mTxtIgnore, mTxtState;
        RelativeLayout mRelativeRoot, mRelativeUnRead, mRelativeContent, mRelativeRelation;
        /**
         * Maps a view id to its view and is filled lazily by getView.
         */
        private SparseArray<View> views = new SparseArray<>();

        public ViewHolder(View itemView) {
            super(itemView);
            mImageAvatar = (ImageView) itemView.findViewById(R.id
                    .image_a_friend_list_item_avatar);
            mImageVip = (ImageView) itemView.findViewById(R.id
                    .image_a_friend_list_item_vip);
            mImageAvatar.setLayoutParams(mAvatar_lp);
            mTxtName = (TextView) itemView.findViewById(R.id.tv_a_friend_list_item_nickname);
            mTxtTime = (TextView) itemView.findViewById(R.id.tv_a_friend_list_item_time);
            mTxtContent = (TextView) itemView.findViewById(R.id.tv_a_friend_list_item_content);
            mTxtUnRead = (TextView) itemView.findViewById(R.id.tv_friend_list_unread_count);
            mTxtFristLetter = (TextView) itemView.findViewById(R.id
                    .tv_friend_list_item_firstletter);
            mTxtAgree = (TextView) itemView.findViewById(R.id.tv_friend_list_item_agree);
            mTxtIgnore = (TextView) itemView.findViewById(R.id.tv_friend_list_item_ignore);
            mTxtState = (TextView) itemView.findViewById(R.id.tv_friend_list_item_state);
            mRelativeRoot = (RelativeLayout) itemView.findViewById(R.id
                    .relative_friend_list_item_root);
            mRelativeUnRead = (RelativeLayout) itemView.findViewById(R.id
                    .relative_friend_list_unread);
            mRelativeContent = (RelativeLayout) itemView.findViewById(R.id
                    .relative_friends_list_item_content);
            mRelativeRelation = (RelativeLayout) itemView.findViewById(R.id
                    .relative_friend_list_item_relation);
        }

        /**
         * The cast is unchecked, so the caller's target type must match the view found for the id,
         * or a ClassCastException appears where the result is assigned.
         */
        public <T extends View> T getView(int id) {
            View view = views.get(id);
            if (view == null) {
                view = itemView.findViewById(id);
                views.put(id, view);
            }
            return (T) view;
        }
    }

    /*
    * status：0修改为置顶，1修改为取消置顶
    * 删除聊天
    * 置顶聊天或取消
    * */
    public void delOrSetTopDialog(final String isTop, final String conversationId, final String targetId, final RelativeLayout mRelativeRoot) {
        // isTop "0" labels the second option as pin and "1" as unpin. Any other value keeps the
        // layout's default text, while the click still calls setChatTop.
        final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_del_settop, null);
        TextView mTxtDel = (TextView) view.findViewById(R.id.tv_del_settop_del);
        final TextView mTxtSetTop = (TextView) view.findViewById(R.id.tv_del_settop_settop);
        if (isTop.equals("0")) {
            mTxtSetTop.setText(mContext.getResources().getString(R.string.set_top));
        } else if (isTop.equals("1")) {
            mTxtSetTop.setText(mContext.getResources().getString(R.string.cancel_set_top));
        }
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        dialog.show();
        ((Activity) mContext).getWindowManager();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // The shown dialog is narrowed to two thirds of the screen width, for example 720 pixels
        // on a 1080-pixel screen.
        lp.width = Global.screenWidth * 2 / 3;
        dialog.getWindow().setAttributes(lp);
        // 清空聊天
        mTxtDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                mRelativeRoot.setSelected(false);
                // Deletion is not done here. It waits for the user's confirmation in remindDialog,
                // where type 0 means delete.
                remindDialog(mContext.getResources().getString(R.string.del_message_remind),
                        0, conversationId, targetId);
            }
        });
        //置顶聊天或取消
        mTxtSetTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                mRelativeRoot.setSelected(false);
                // targetId is the row's chatid, which setChatTop sends as "contentid".
                setChatTop(targetId, isTop);
            }
        });

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                mRelativeRoot.setSelected(false);
            }
        });
    }

    //提示SimpleDialog,0删除聊天
    public void remindDialog(String remind, final int type, final String chatId, final
    String targetId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(mContext.getResources().getString(R.string.remind));
        builder.setMessage(remind);
        builder.setPositiveButton(mContext.getResources().getString(R.string
                .confirm), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {
                // Only type 0 has an action. The negative button has no listener and just closes
                // the dialog.
                if (type == 0) {
                    delChat(chatId, targetId);
                }
            }
        }).setNegativeButton(mContext.getResources().getString(R.string
                .cancel), null);
        builder.create().show();
    }

    //删除聊天
    public void delChat(final String chatid, final String targetId) {
        HashMap<String, String> map = new HashMap<>();
        map.put("contentid", chatid);
        MyBasePresenter.getInstance(mContext).progressShow(false, mContext.getString(R.string.waiting))
                .addRequestParams(map).deleteChat(new BaseListener() {
            @Override
            public void onSuccess(BaseDataBean bean) {
                // Only the first row whose id matches is removed. The list stays unchanged when no
                // row matches, and also when the request fails or errors, since those callbacks
                // are empty.
                for (int i = 0; i < mList.size(); i++) {
                    if (chatid.equals(mList.get(i).id)) {
                        mList.remove(i);
                        notifyItemRemoved(i);
                        break;
                    }
                }
                // A full refresh follows the removal notice, so the remaining rows rebind at their
                // new positions.
                notifyDataSetChanged();
                RongUtils rongUtils = new RongUtils(mContext);
                // Clears, through RongUtils, the unread count of the chat identified by targetId
                // (the row's chatid).
                rongUtils.clearChatUnRead(targetId, "1");
            }

            @Override
            public void onFailure(BaseDataBean bean) {

            }

            @Override
            public void onError(String msg) {

            }
        });
    }

    //置顶聊天或取消
    public void setChatTop(final String contentId, final String isTop) {
        HashMap<String, String> map = new HashMap<>();
        map.put("contentid", contentId);
        // The request asks for the opposite of the current state. isTop "0" sends is_chat_top "1",
        // "1" sends "0", and any other value sends no is_chat_top at all.
        if (isTop.equals("0")) {
            map.put("is_chat_top", "1");
        } else if (isTop.equals("1")) {
            map.put("is_chat_top", "0");
        }
        MyBasePresenter.getInstance(mContext).progressShow(false, mContext.getString(R.string.waiting))
                .addRequestParams(map).setChatTopOrBg(new BaseListener() {
            @Override
            public void onSuccess(BaseDataBean bean) {
                DalnorenBroadcastUtils dalnorenBroadcastUtils = new DalnorenBroadcastUtils(mContext);
                // The adapter's rows are not reordered or restyled here. They keep their old
                // status until a new list is set.
                dalnorenBroadcastUtils.sendBroadcast("refresh_conversation_list", null);
            }

            @Override
            public void onFailure(BaseDataBean bean) {

            }

            @Override
            public void onError(String msg) {

            }
        });
    }

    OnStartChatListener onStartChatListener;

    public void setOnStartChatListener(OnStartChatListener onStartChatListener) {
        this.onStartChatListener = onStartChatListener;
    }

    /**
     * Does nothing when no listener has been registered.
     */
    public void startChat(String chatid, String fnickname, String fgender) {
        if (onStartChatListener != null) {
            onStartChatListener.startChat(chatid, fnickname, fgender);
        }
    }

    public interface OnStartChatListener {
        void startChat(String chatid, String fnickname, String fgender);
    }
}
