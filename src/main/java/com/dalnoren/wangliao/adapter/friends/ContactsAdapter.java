/*
 * Backs a friends ListView in which each row shows an avatar, a nickname and an optional VIP
 * badge. The first row of each letter group also shows a letter header. Sections are the character
 * code of the first char of getLetters(). getView shows the header only when a row's position
 * equals the first position found for its section, so rows are expected to be grouped by letters.
 * Tapping a row opens a conversation through RongUtils using the contact's nickname and userid.
 * The time and content areas are always hidden.
 */
package com.dalnoren.wangliao.adapter.friends;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.dalnoren.wangliao.R;
import com.dalnoren.wangliao.bean.ContactBean;
import com.dalnoren.wangliao.data.Global;
import com.dalnoren.wangliao.net.utils.GlideApp;
import com.dalnoren.wangliao.utils.GlideRoundTransform;
import com.dalnoren.wangliao.utils.RongUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 好友列表显示的适配器
 */

public class ContactsAdapter extends BaseAdapter implements SectionIndexer {

    private List<ContactBean> mList = new ArrayList<>();
    private Context context;
    private RelativeLayout.LayoutParams mListAvatar_lp;

    public ContactsAdapter(Context context)
    {
        this.context = context;
        // The avatar is a square of one eighth of the screen width, for example 1080/8 = 135 px,
        // centred vertically. The same params object is reused for every row.
        mListAvatar_lp = new RelativeLayout.LayoutParams(Global.screenWidth / 8, Global.screenWidth / 8);
        mListAvatar_lp.addRule(RelativeLayout.CENTER_VERTICAL);
    }

    public void setList(List<ContactBean> list)
    {
        // Keeps the caller's list reference, so clearList later empties that caller-owned list.
        mList = list;
        notifyDataSetChanged();
    }

    public void clearList()
    {
        if (mList != null) {
            mList.clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount()
    {
        if (mList != null) {
            return mList.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position)
    {
        // Returns null when there is no list or when the position is past the end, instead of
        // throwing.
        if (mList == null) {
            return null;
        }
        if (position >= mList.size()) {
            return null;
        }
        return mList.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The row position doubles as the item id, so ids are not stable across list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        // A row is inflated and its views are looked up only once; the holder is cached in the
        // view tag for reuse when the row is recycled.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.a_friend_list_item, parent, false);

            holder.mImageAvatar = (ImageView) convertView.findViewById(R.id.image_a_friend_list_item_avatar);
            holder.mImageVip = (ImageView) convertView.findViewById(R.id.image_a_friend_list_item_vip);
            holder.mImageAvatar.setLayoutParams(mListAvatar_lp);
            holder.mTxtName = (TextView) convertView.findViewById(R.id.tv_a_friend_list_item_nickname);
            holder.mTxtTime = (TextView) convertView.findViewById(R.id.tv_a_friend_list_item_time);
            holder.mTxtContent = (TextView) convertView.findViewById(R.id.tv_a_friend_list_item_content);
            holder.mTxtUnRead = (TextView) convertView.findViewById(R.id.tv_friend_list_unread_count);
            holder.mTxtFristLetter = (TextView) convertView.findViewById(R.id.tv_friend_list_item_firstletter);

            holder.mRelativeRoot = (RelativeLayout) convertView.findViewById(R.id.relative_friend_list_item_root);
            holder.mRelativeUnRead = (RelativeLayout) convertView.findViewById(R.id.relative_friend_list_unread);
            holder.mRelativeContent = (RelativeLayout) convertView.findViewById(R.id.relative_friends_list_item_content);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final ContactBean bean = mList.get(position);

        // With letters "Bob" and "Bill", both rows map to section 66 ('B'). getPositionForSection
        // returns the first of them, so only that row shows the header "B". Lowercase 'b' (98)
        // counts as a separate section even though its header is uppercased.
        int section = getSectionForPosition(position);
        if (position == getPositionForSection(section)) {
            holder.mTxtFristLetter.setVisibility(View.VISIBLE);
            String sort = bean.getLetters();
            if (!TextUtils.isEmpty(sort)) {
                char ch = sort.toUpperCase().charAt(0);
                sort = String.valueOf(ch);
            }
            holder.mTxtFristLetter.setText(sort);
        } else {
            holder.mTxtFristLetter.setVisibility(View.GONE);
        }
        // Reset on every bind because recycled rows may still carry a visible state.
        holder.mTxtTime.setVisibility(View.GONE);
        holder.mRelativeContent.setVisibility(View.GONE);

        GlideApp.with(context).load(bean.avatar)
                .error(R.mipmap.pic_default_round_icon).placeholder(R.mipmap.pic_default_round_icon)
                .transform(new GlideRoundTransform(context, 10)).into(holder.mImageAvatar);

        holder.mTxtName.setText(bean.nickname);
        // A blank ordervip or "0" hides the badge, and "4" shows the yearly icon. Any other value
        // maps vip to VIP_LEVELS at index vip-1, for example vip "3" gives index 2. A blank vip
        // hides the badge.
        if (!TextUtils.isEmpty(bean.ordervip) && !bean.ordervip.equals("0")) {
            // recycled rows may have hidden the badge
            holder.mImageVip.setVisibility(View.VISIBLE);
            if (bean.ordervip.equals("4")) {
                holder.mImageVip.setImageResource(R.mipmap.pic_vip_year_icon);
            } else if (!TextUtils.isEmpty(bean.vip)) {
                int vip = Integer.parseInt(bean.vip) - 1;
                holder.mImageVip.setImageResource(Global.VIP_LEVELS[vip]);
            } else {
                holder.mImageVip.setVisibility(View.GONE);
            }
        } else {
            holder.mImageVip.setVisibility(View.GONE);
        }
        // Rebound each time so the click targets the bean captured for this row.
        holder.mRelativeRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap builds a fresh RongUtils from the adapter's context.
                RongUtils rongUtils = new RongUtils(context);
                rongUtils.startConversation(bean.nickname, bean.userid);
            }
        });
        return convertView;
    }


    @Override
    public Object[] getSections()
    {
        // An empty array means no section labels are offered to a fast-scroll indexer.
        return new Object[0];
    }

    @Override
    public int getPositionForSection(int sectionIndex)
    {
        // A linear scan per call that returns -1 when no row starts with that character code.
        for (int i = 0; i < getCount(); i++) {
            if (mList.get(i).getLetters().charAt(0) == sectionIndex) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position)
    {
        // Returns the first char of the letters as an int code, such as 'A' = 65.
        return mList.get(position).getLetters().charAt(0);
    }

    class ViewHolder
    {
        ImageView mImageAvatar, mImageVip;
        TextView mTxtName, mTxtTime, mTxtContent, mTxtUnRead;
        TextView mTxtFristLetter;
        RelativeLayout mRelativeRoot, mRelativeUnRead, mRelativeContent;

    }

}
