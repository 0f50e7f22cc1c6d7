/*
 * Binds a list of string maps to friend rows in a RecyclerView and runs friend-request actions
 * from those rows. The type given to the constructor picks how a row is shown: types 0 and 2 hide
 * the time and open the row's "purl" in WebActivity on tap, type 0 also offers an add button, and
 * type 1 shows requests with agree and ignore buttons and a long-press delete. Button handlers
 * send requests through MyBasePresenter. On success, the callbacks change the matching mList
 * entries, either setting "fstatus" to "1" or "-1" or removing the entry, and then notify the
 * adapter. A status change is sent with a "refresh" payload, so the partial bind updates only the
 * three status views.
 */
package com.dalnoren.wangliao.adapter.friends;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnoren.wangliao.R;
import com.dalnoren.wangliao.activity.WebActivity;
import com.dalnoren.wangliao.data.BaseDataBean;
import com.dalnoren.wangliao.data.Global;
import com.dalnoren.wangliao.net.utils.GlideApp;
import com.dalnoren.wangliao.retrofit.utils.BaseListener;
import com.dalnoren.wangliao.retrofit.utils.MyBasePresenter;
import com.dalnoren.wangliao.utils.DalnorenBroadcastUtils;
import com.dalnoren.wangliao.utils.GlideRoundTransform;
import com.dalnoren.wangliao.view.EditTextItemView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FriendListAdapter extends RecyclerView.Adapter<FriendListAdapter.ViewHolder>{
    /**
     * Public backing list; each row's map is read by key ("nickname", "avatar", "fstatus", "id",
     * "applyid", "vip", and so on). Success callbacks below change these maps in place.
     */
    public ArrayList<Map<String,String>> mList=new ArrayList<>();
    /**
     * Display mode read in onBindViewHolder: 0, 1 or 2 select a branch, and any other value gets
     * only the avatar, name and VIP badge bound.
     */
    private int mType=0;
    private Context mContext;
    /**
     * One LayoutParams instance shared by every ViewHolder's avatar, so all rows get the same
     * square size.
     */
    private RelativeLayout.LayoutParams mListAvatar_lp;
    public FriendListAdapter(Context context, int type) {
        mContext=context;
        mType=type;
        Global.dipTopx(context,2);
        Global.dipTopx(context,5);
        // The avatar side is one eighth of Global.screenWidth; for example, a 1080 px screen gives
        // 135 x 135 px.
        mListAvatar_lp=new RelativeLayout.LayoutParams(Global.screenWidth/8,Global.screenWidth/8);
        mListAvatar_lp.addRule(RelativeLayout.CENTER_VERTICAL);
    }

    /**
     * Replaces the list reference rather than copying it, so later changes the caller makes to its
     * list show up here.
     */
    public void setList(ArrayList<Map<String, String>> list) {
        mList = list;
        notifyDataSetChanged();
    }
    /**
     * Appends to the current list, so it needs mList to be non-null (after a setList(null) it
     * would throw). A full refresh follows instead of a range insert.
     */
    public void addList(ArrayList<Map<String,String>> list){
        mList.addAll(list);
        notifyDataSetChanged();
    }
    public ArrayList<Map<String,String>> getList(){
        return mList;
    }
    /**
     * Does nothing when the list is null or already empty, which avoids a needless full redraw.
     */
    public void clearList() {
        if (mList != null) {
            if (mList.size() > 0) {
                mList.clear();
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view=LayoutInflater.from(parent.getContext()).inflate(R.layout.a_friend_list_item,parent,false);
        ViewHolder holder=new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position, List<Object> payloads) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            if(holder==null){
                return;
            }
            TextView state=holder.getView(R.id.tv_friend_list_item_state);
            TextView agree=holder.getView(R.id.tv_friend_list_item_agree);
            TextView ingore=holder.getView(R.id.tv_friend_list_item_ignore);
            String fstatus=mList.get(position).get("fstatus");
            // An empty or "0" fstatus means still pending, so both buttons show; "1" and "-1" hide
            // them and show the agreed or ignored text. Any other value leaves the views as they
            // were.
            if(TextUtils.isEmpty(fstatus)||fstatus.equals("0")){
                state.setVisibility(View.GONE);
                agree.setVisibility(View.VISIBLE);
                ingore.setVisibility(View.VISIBLE);
            }else if(fstatus.equals("1")){
                agree.setVisibility(View.GONE);
                ingore.setVisibility(View.GONE);
                state.setVisibility(View.VISIBLE);
                state.setText(mContext.getResources().getString(R.string.alreday_agree));
            }else if(fstatus.equals("-1")){
                agree.setVisibility(View.GONE);
                ingore.setVisibility(View.GONE);
                state.setVisibility(View.VISIBLE);
                state.setText(mContext.getResources().getString(R.string.alreday_ignore));
            }
        }
    }
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final Map<String,String> dataMap = mList.get(position);
        // Glide shows the round default icon while loading and when the "avatar" URL fails or is
        // missing.
        GlideApp.with(mContext)
                .load(dataMap.get("avatar"))
                .error(R.mipmap.pic_default_round_icon)
                .placeholder(R.mipmap.pic_default_round_icon)
                .transform(new GlideRoundTransform(mContext,10))
                .into(holder.mImageAvatar);

        holder.mTxtName.setText(dataMap.get("nickname"));
        // Types 0 and 2 share the tap-to-open-purl behaviour. Only type 0 shows the relation
        // buttons, and type 2 hides the content block instead.
        if (mType == 0 || mType == 2) {
            holder.mTxtTime.setVisibility(View.GONE);
            if (mType == 0) {
                String isFriend=dataMap.get("isfriend");
                holder.mRelativeRelation.setVisibility(View.VISIBLE);
                holder.mTxtState.setVisibility(View.GONE);
                // A missing or "0" "isfriend" shows the add button. Otherwise the ignore view is
                // reused to show the already-added label, and no click handler is set on it in
                // this branch.
                if(TextUtils.isEmpty(isFriend)||isFriend.equals("0")){
                    holder.mTxtAgree.setVisibility(View.VISIBLE);
                    holder.mTxtIgnore.setVisibility(View.GONE);
                    holder.mTxtAgree.setText(mContext.getResources().getString(R.string.add));
                }else{
                    holder.mTxtAgree.setVisibility(View.GONE);
                    holder.mTxtIgnore.setVisibility(View.VISIBLE);
                    holder.mTxtIgnore.setText(mContext.getResources().getString(R.string.alerady_add));
                }
                holder.mTxtAgree.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The add tap first asks for a reason in a dialog, and then
                        // applyForFriends sends the request with this row's "id".
                        applyForFriendsReasonDialog(dataMap.get("id"));
                    }
                });
            }else{
                holder.mRelativeContent.setVisibility(View.GONE);
            }
            holder.mRelativeRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url=dataMap.get("purl");
                    // A tap on a row without "purl" does nothing.
                    if(!TextUtils.isEmpty(url)){
                        Intent intent=new Intent(mContext,WebActivity.class);
                        intent.putExtra("url",url);
                        mContext.startActivity(intent);
                    }
                }
            });
        } else if(mType == 1) {
            holder.mTxtTime.setVisibility(View.GONE);
            holder.mTxtTime.setVisibility(View.GONE);
            holder.mTxtUnRead.setVisibility(View.GONE);
            holder.mRelativeUnRead.setVisibility(View.GONE);
            holder.mRelativeRelation.setVisibility(View.VISIBLE);
            final String fstatus =  dataMap.get("fstatus");
            if(TextUtils.isEmpty(fstatus)||fstatus.equals("0")){
                holder.mTxtIgnore.setVisibility(View.VISIBLE);
                holder.mTxtAgree.setVisibility(View.VISIBLE);
                holder.mTxtState.setVisibility(View.GONE);
            }else if(fstatus.equals("1")){
                holder.mTxtIgnore.setVisibility(View.GONE);
                holder.mTxtAgree.setVisibility(View.GONE);
                holder.mTxtState.setVisibility(View.VISIBLE);
                holder.mTxtState.setText(mContext.getResources().getString(R.string.alreday_agree));
            }else if(fstatus.equals("-1")){
                holder.mTxtIgnore.setVisibility(View.GONE);
                holder.mTxtAgree.setVisibility(View.GONE);
                holder.mTxtState.setVisibility(View.VISIBLE);
                holder.mTxtState.setText(mContext.getResources().getString(R.string.alreday_ignore));
            }
            String content = dataMap.get("content");
            // When a request has no "content" text, the nickname followed by a fixed "wants to be
            // friends" string is shown instead.
            if (TextUtils.isEmpty(content)) {
                holder.mTxtContent.setText(dataMap.get("nickname") + mContext.getResources().getString(R.string.want_be_friends));
            } else {
                holder.mTxtContent.setText(content);
            }
            holder.mTxtAgree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    agreeAddFriends(dataMap.get("id"), position);
                }
            });
            holder.mTxtIgnore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    refuseAddFriends(dataMap.get("id"), position);
                }
            });
            // A long press offers to delete the request. Pending requests (empty or "0" fstatus)
            // get message type 0 and handled ones get type 1, which selects the dialog text.
            // Returning true consumes the long press.
            holder.mRelativeRoot.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if(TextUtils.isEmpty(fstatus)||fstatus.equals("0")){
                        delFriendsApplayDialog(dataMap.get("applyid"),0);
                    }else{
                        delFriendsApplayDialog(dataMap.get("applyid"),1);
                    }
                    return true;
                }
            });
        }
        // The VIP badge is hidden for an empty or "0" "ordervip", shows the year icon for "4", and
        // otherwise is chosen by "vip" when present.
        String ordervip=dataMap.get("ordervip");
        String vip=dataMap.get("vip");
        // Visibility is reset first because the holder may be recycled from a row that had the
        // badge hidden.
        holder.mImageVip.setVisibility(View.VISIBLE);
        if(TextUtils.isEmpty(ordervip)||ordervip.equals("0")){
            holder.mImageVip.setVisibility(View.GONE);
        }else if(ordervip.equals("4")){
            holder.mImageVip.setImageResource(R.mipmap.pic_vip_year_icon);
        }else if(!TextUtils.isEmpty(vip)){
            // "vip" is treated as a 1-based level: "3" gives index 2 into Global.VIP_LEVELS.
            int index=Integer.parseInt(vip)-1;
            int vip_icon=Global.VIP_LEVELS[index];
            holder.mImageVip.setImageResource(vip_icon);
        }else{
            holder.mImageVip.setVisibility(View.GONE);
        }
        final TextView state=holder.getView(R.id.tv_friend_list_item_state);
        final TextView agree=holder.getView(R.id.tv_friend_list_item_agree);
        final TextView ingore=holder.getView(R.id.tv_friend_list_item_ignore);

    }
    @Override
    public int getItemCount() {
        return mList.size();
    }
    /**
     * Non-static inner class so its constructor can read the adapter's shared avatar LayoutParams.
     */
    class ViewHolder extends RecyclerView.ViewHolder{
        /**
         * Cache for getView lookups, keyed by view id.
         */
        private SparseArray<View> views=new SparseArray<>();
        ImageView mImageAvatar,mImageVip;
        TextView mTxtName,mTxtContent,mTxtTime,mTxtUnRead,mTxtFristLetter,mTxtState;
        TextView mTxtAgree,mTxtIgnore;
        RelativeLayout mRelativeRoot,mRelativeUnRead,mRelativeContent,mRelativeRelation;
        public ViewHolder(View itemView) {
            super(itemView);
            mImageAvatar=itemView.findViewById(R.id.image_a_friend_list_item_avatar);
            mImageVip=itemView.findViewById(R.id.image_a_friend_list_item_vip);
            mImageAvatar.setLayoutParams(mListAvatar_lp);
            mTxtName=itemView.findViewById(R.id.tv_a_friend_list_item_nickname);
            mTxtTime=itemView.findViewById(R.id.tv_a_friend_list_item_time);
            mTxtContent=itemView.findViewById(R.id.tv_a_friend_list_item_content);
            mTxtUnRead=itemView.findViewById(R.id.tv_friend_list_unread_count);
            mTxtFristLetter=itemView.findViewById(R.id.tv_friend_list_item_firstletter);
            mTxtAgree=itemView.findViewById(R.id.tv_friend_list_item_agree);
            mTxtIgnore=itemView.findViewById(R.id.tv_friend_list_item_ignore);
            mTxtState=itemView.findViewById(R.id.tv_friend_list_item_state);
            mRelativeRoot=itemView.findViewById(R.id.relative_friend_list_item_root);
            mRelativeUnRead=itemView.findViewById(R.id.relative_friend_list_unread);
            mRelativeContent=itemView.findViewById(R.id.relative_friends_list_item_content);
            mRelativeRelation=itemView.findViewById(R.id.relative_friend_list_item_relation);
        }
        /**
         * Returns a child view, calling findViewById only on the first request for an id and
         * serving later calls from the cache. The cast is unchecked, so the caller's expected type
         * must match the layout.
         */
        public <T extends View> T getView(int viewId) {
            View view = views.get(viewId);
            if (view == null) {
                view = itemView.findViewById(viewId);
                views.put(viewId, view);
            }
            return (T) view;
        }
    }

    /**
     * Sends an ignore request for the given id. On success, every entry whose "id" matches is
     * marked "-1", and each change is notified with the "refresh" payload to trigger the partial
     * bind.
     */
    public void refuseAddFriends(final String chatId, final int positon) {
        Map<String,String> mapParams=new HashMap<>();
        mapParams.put("contentid",chatId);
        MyBasePresenter.getInstance(mContext).progressShow(false,"加载中...").addRequestParams(mapParams).
                refuseAddFriends(new BaseListener() {
                    @Override
                    public void onSuccess(BaseDataBean dataBean) {
                        for (int i = 0; i < mList.size(); i++) {
                            String id=mList.get(i).get("id");
                            // chatId comes first in the comparison, so entries without an "id" are
                            // simply skipped.
                            if(chatId.equals(id)){
                                mList.get(i).put("fstatus","-1");
                                Log.e("好友申请","忽略刷新");
                                notifyItemChanged(i+1,"refresh");
                            }
                        }
                    }

                    // On error or failure nothing in the list changes, so the buttons stay as they
                    // were.
                    @Override
                    public void onError(String result) {

                    }

                    @Override
                    public void onFailure(BaseDataBean dataBean) {

                    }
                });
    }

    /**
     * Same flow as refuseAddFriends, except matching entries become "1". Afterwards a
     * "refresh_conversation_list" broadcast is sent so other screens can reload.
     */
    public void agreeAddFriends(final String chatId, final int positon) {
        Map<String,String> mapParams=new HashMap<>();
        mapParams.put("contentid",chatId);
        MyBasePresenter.getInstance(mContext).progressShow(false,"加载中...").addRequestParams(mapParams).
                agreeAddFriends(new BaseListener() {
                    @Override
                    public void onSuccess(BaseDataBean dataBean) {
                        for (int i = 0; i < mList.size(); i++) {
                            String id=mList.get(i).get("id");
                            if(chatId.equals(id)){
                                mList.get(i).put("fstatus","1");
                                notifyItemChanged(i+1,"refresh");
                            }
                        }
                        // The broadcast is sent once, after the loop, even if no entry matched the
                        // id.
                        DalnorenBroadcastUtils broadcastUtils=new DalnorenBroadcastUtils(mContext);
                        broadcastUtils.sendBroadcast("refresh_conversation_list",null);
                    }

                    @Override
                    public void onError(String result) {

                    }

                    @Override
                    public void onFailure(BaseDataBean dataBean) {

                    }
                });
    }

    /**
     * 删除好友申请(长按单个好友申请)
     *
     * @param applyId
     */
    public void delFriendsApplayDialog(final String applyId,int type) {
        // The dialog only confirms. The delete request is sent only after the positive button is
        // pressed, and cancel just closes it.
        AlertDialog.Builder builder=new AlertDialog.Builder(mContext);
        builder.setTitle(mContext.getResources().getString(R.string.remind));
        // Type 0 is used for pending requests and type 1 for handled ones. Any other type leaves
        // the dialog without a message.
        if(type==0){
            builder.setMessage(mContext.getResources().getString(R.string.del_friends_apply_remind));
        }else if(type==1){
            builder.setMessage(mContext.getResources().getString(R.string.del_friends_apply_remind_1));
        }
        builder.setPositiveButton(mContext.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                delFriendsApply(applyId);
            }
        }).setNegativeButton(mContext.getResources().getString(R.string.cancel), null);
        builder.create().show();
    }

    /**
     * 删除好友申请
     *
     * @param applyId
     */
    public void delFriendsApply(final String applyId) {
        // Sends the delete for this "applyid". On success, only the first entry with that
        // "applyid" is removed, followed by a full refresh.
        Map<String, String> mapParam = new HashMap<>();
        mapParam.put("applyid", applyId);
        MyBasePresenter.getInstance(mContext).progressShow(false, mContext.getString(R.string.waiting)).addRequestParams(mapParam).
                delFriendsApply(new BaseListener() {
                    @Override
                    public void onSuccess(BaseDataBean dataBean) {
                        for (int i = 0; i < mList.size(); i++) {
                            if (applyId.equals(mList.get(i).get("applyid"))) {
                                mList.remove(i);
                                // Removing by index inside the loop is safe here only because the
                                // loop stops right after the first removal.
                                notifyItemRemoved(i);
                                break;
                            }
                        }
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onError(String result) {

                    }

                    @Override
                    public void onFailure(BaseDataBean dataBean) {

                    }
                });
    }

    /**
     * 弹出输入理由的提示框
     */
    private void applyForFriendsReasonDialog(final String targetId) {
        // The dialog's content view holds the reason text, which is read when confirm is pressed.
        final EditTextItemView edit = new EditTextItemView(mContext, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setTitle(mContext.getResources().getString(R.string.apply_reason)).setView(edit).setPositiveButton(mContext.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // An empty reason is allowed; applyForFriends then sends the request without a
                // "content" field.
                String reason = edit.getText();
                applyForFriends(targetId, reason);
            }
        }).setNegativeButton(mContext.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        // Back press or an outside tap closes the dialog without sending anything, just like the
        // empty cancel handler.
        builder.setCancelable(true);
        builder.create().show();
    }
    /**
     * 申请添加朋友
     *
     * @param contentid
     * @param applyReason
     */
    public void applyForFriends(String contentid, String applyReason) {
        // The request always carries "contentid", and "content" is added only for a non-empty
        // reason.
        Map<String, String> mapParam = new HashMap<>();
        mapParam.put("contentid", contentid);
        if (!TextUtils.isEmpty(applyReason)) {
            mapParam.put("content", applyReason);
        }
        MyBasePresenter.getInstance(mContext).progressShow(false, mContext.getString(R.string.waiting)).addRequestParams(mapParam).
                applyForFriends(new BaseListener() {
                    @Override
                    public void onSuccess(BaseDataBean dataBean) {
                        // Success shows a toast only. The row is not updated, so it keeps showing
                        // the add button until the list is reloaded.
                        Global.showToast(mContext.getResources().getString(R.string.apply_send_success),mContext);
                    }

                    @Override
                    public void onError(String result) {

                    }

                    @Override
                    public void onFailure(BaseDataBean dataBean) {

                    }
                });
    }
}
