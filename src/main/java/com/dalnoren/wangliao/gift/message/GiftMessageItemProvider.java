/*
 * Renders gift messages as chat bubbles in the Rong IM conversation view and gives them a one-line
 * summary for conversation lists. newView inflates the item layout and caches its child views in a
 * ViewHolder kept as the view's tag. bindView reads that holder back on every reuse and fills in
 * the description, the image and its size, and the side-dependent bubble. Taps go to the listener
 * passed to the constructor, when one was given.
 */
package com.dalnoren.wangliao.gift.message;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnoren.wangliao.R;
import com.dalnoren.wangliao.data.Global;
import com.dalnoren.wangliao.gift.IGiftClickListener;
import com.dalnoren.wangliao.net.utils.GlideApp;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Message;

/**
 * Registers this provider for GiftMessage content: no send-progress indicator, read receipts
 * shown, and summaries not prefixed with the sender's name.
 */
@ProviderTag(messageContent = GiftMessage.class, showProgress = false, showReadState = true,showSummaryWithName=false)
public class GiftMessageItemProvider extends IContainerItemProvider.MessageProvider<GiftMessage> {

    /**
     * Both layout-param fields are recreated on each bindView call, so nothing carries over
     * between items.
     */
    private RelativeLayout.LayoutParams mGift_lp;
    private RelativeLayout.LayoutParams mTxtContent_lp;
    /**
     * May be null, in which case taps are ignored.
     */
    private IGiftClickListener iGiftClickListener;
    private static final String TAG = "GiftMessageItemProvider";
    public GiftMessageItemProvider(IGiftClickListener giftClickListener){
        this.iGiftClickListener = giftClickListener;
    }

    @Override
    public View newView(Context context, ViewGroup viewGroup) {
        View view = null;
        view = LayoutInflater.from(context).inflate(R.layout.a_gift_item, null);
        ViewHolder holder = new ViewHolder();
        holder.mImageGift = (ImageView) view.findViewById(R.id.image_gift_item);
        holder.mTxtDesc = (TextView) view.findViewById(R.id.tv_gift_item_desc);
        holder.mTxtState = (TextView) view.findViewById(R.id.tv_gift_item_state);
        holder.mRelativeRoot = (RelativeLayout) view.findViewById(R.id.relative_gift_item_root);
        // bindView casts this tag back to a ViewHolder, so it only works on views made here.
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View view, int i, GiftMessage giftMessage, UIMessage uiMessage) {
        ViewHolder holder = (ViewHolder) view.getTag();
        String sendUserId = giftMessage.getSendUserId();
        // The sender is matched against the logged-in id in Global.USERINFOMAP, and an empty or
        // different id takes the received wording. The count is fixed, e.g. send string + "Rose" +
        // "x1".
        if (!TextUtils.isEmpty(sendUserId) && sendUserId.equals(Global.USERINFOMAP.get("id"))){
            holder.mTxtDesc.setText(view.getContext().getString(R.string.send)+giftMessage.getGiftName()+"x1");
        }else {
            holder.mTxtDesc.setText(view.getContext().getString(R.string.receive)+giftMessage.getGiftName()+"x1");
        }
        GlideApp.with(view.getContext()).load(giftMessage.getGift()).into(holder.mImageGift);
        // Square image a quarter of the screen width, e.g. a screen 1080 px wide gives 270 x 270.
        int giftLayoutHeight = Global.screenWidth/4;
        mGift_lp = new RelativeLayout.LayoutParams(giftLayoutHeight,giftLayoutHeight);
        mTxtContent_lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        Message.MessageDirection messageDirection = uiMessage.getMessageDirection();
        if (messageDirection == Message.MessageDirection.RECEIVE){
        }
        mGift_lp.addRule(RelativeLayout.RIGHT_OF,R.id.tv_gift_item_desc);
        holder.mImageGift.setLayoutParams(mGift_lp);
        // Both branches set visibility and background, because a reused view keeps the previous
        // message's state. Incoming gifts use the left bubble without the state text; outgoing
        // ones use the right bubble with it.
        if (uiMessage.getMessageDirection() == Message.MessageDirection.RECEIVE){
            holder.mTxtState.setVisibility(View.GONE);
            holder.mRelativeRoot.setBackgroundResource(R.mipmap.pic_gift_root_left_bg);
        }else {
            holder.mTxtState.setVisibility(View.VISIBLE);
            holder.mRelativeRoot.setBackgroundResource(R.mipmap.pic_gift_root_right_bg);
        }
    }

    @Override
    public Spannable getContentSummary(GiftMessage giftMessage) {
        String content;
        // Unlike bindView, the sender is compared with Rong IM's current user id. A null message
        // or an empty sender id gives the bracketed generic gift label.
        if (giftMessage != null && !TextUtils.isEmpty(giftMessage.getSendUserId())){
            if (giftMessage.getSendUserId().equals(RongIM.getInstance().getCurrentUserId())) {
                content = RongContext.getInstance().getResources().getString(R.string.you_send_a_gift);
                return new SpannableString(content);
            }else {
                content = RongContext.getInstance().getResources().getString(R.string.you_receive_a_gift);
                return new SpannableString(content);
            }
        }else {
            return new SpannableString("[" + RongContext.getInstance().getResources().getString(R.string.gift) + "]");
        }
    }

    @Override
    public void onItemClick(View view, int i, GiftMessage giftMessage, UIMessage uiMessage) {
        if (iGiftClickListener != null){
            Log.e("消息的id",""+uiMessage.getMessageId());
            iGiftClickListener.onGiftClick(view,giftMessage);
        }
    }

    private static class ViewHolder {
        ImageView mImageGift;
        TextView mTxtDesc,mTxtState;
        RelativeLayout mRelativeRoot;
    }
}
