/*
 * Shows people as cards sized for two per row, each bound from a string map whose "image",
 * "avatar", "nickname", "city" and "juli" entries fill the thumbnail, round avatar, name, city and
 * distance. setList must run before any holder is created, because it builds the layout parameters
 * that every ViewHolder constructor applies. Tapping a card with a non-empty "purl" opens
 * WebActivity with that URL and the nickname as title.
 */
package com.dalnoren.wangliao.adapter.meet;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnoren.wangliao.R;
import com.dalnoren.wangliao.activity.WebActivity;
import com.dalnoren.wangliao.data.Global;
import com.dalnoren.wangliao.net.utils.GlideApp;
import com.dalnoren.wangliao.utils.GlideCircleTransform;

import java.util.ArrayList;
import java.util.Map;

public class MeetAdapter extends RecyclerView.Adapter<MeetAdapter.ViewHolder> {

    /**
     * One pair of layout-parameter objects is shared by all holders. A later setList makes new
     * ones, but holders already built keep the earlier instances.
     */
    private RelativeLayout.LayoutParams mThumbLp, mAvatarLp;

    /**
     * After setList this is the caller's own list, so addList and clearList change the caller's
     * list as well.
     */
    private ArrayList<Map<String, String>> mList = new ArrayList<>();

    Context mContext;

    public MeetAdapter(Context context) {
        mContext = context;
    }

    public void setList(ArrayList<Map<String, String>> list) {
        this.mList = list;
        // The card width is half of the screen minus a 24dp margin. If screenWidth is 1080 and
        // dipTopx returns 72, itemWidth is (1080 - 72) / 2 = 504, the thumbnail height is 504 * 13
        // / 12 = 546 and the avatar side is 504 / 4 = 126.
        int itemWidth = (Global.screenWidth - Global.dipTopx(mContext, 24)) / 2;
        int itemHeight = itemWidth * 13 / 12;
        mThumbLp = new RelativeLayout.LayoutParams(itemWidth, itemHeight);
        mThumbLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        int avatarW_H = itemWidth / 4;
        mAvatarLp = new RelativeLayout.LayoutParams(avatarW_H, avatarW_H);
        notifyDataSetChanged();
    }

    public void addList(ArrayList<Map<String, String>> list) {
        // A null list, which setList(null) can leave, is skipped, but the adapter still redraws.
        if (mList != null) {
            mList.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void clearList() {
        if (mList != null) {
            mList.clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.a_main_meet_item, parent,
                false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        String thumbUrl = mList.get(position).get("image");
        GlideApp.with(mContext.getApplicationContext()).load(thumbUrl).placeholder(R.mipmap.pic_default_1).error(
                R.mipmap.pic_default_1)
                .into(holder.mImageThumb);

        String avatarUrl = mList.get(position).get("avatar");
        GlideApp.with(mContext.getApplicationContext()).load(avatarUrl).placeholder(R.mipmap
                .pic_default_avatar_grey).error(R.mipmap.pic_default_avatar_grey).transform(new
                GlideCircleTransform(mContext)).into(holder.mImageAvatar);

        // A map with no "nickname" entry makes this toString call throw NullPointerException.
        String nickName = mList.get(position).get("nickname").toString();
        holder.mTxtNickname.setText(nickName);

        String location = mList.get(position).get("city");
        holder.mTxtLocation.setText(location);

        String dis = mList.get(position).get("juli");
        holder.mTxtDis.setText(dis);

        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The map is read again at click time, from the position captured when the view
                // was bound. An empty or missing "purl" makes the tap do nothing.
                String url = mList.get(position).get("purl");
                if (TextUtils.isEmpty(url)) {
                    return;
                }
                Intent intent = new Intent(mContext, WebActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("title", mList.get(position).get("nickname"));
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        View view;
        ImageView mImageThumb, mImageAvatar;
        TextView mTxtNickname, mTxtLocation, mTxtDis;

        public ViewHolder(View itemView) {
            super(itemView);
            view = itemView;
            mImageThumb = (ImageView) itemView.findViewById(R.id.image_main_meet_item_thumb);
            mImageAvatar = (ImageView) itemView.findViewById(R.id.image_main_meet_item_avatar);
            mTxtNickname = (TextView) itemView.findViewById(R.id.tv_main_meet_item_nickname);
            mTxtLocation = (TextView) itemView.findViewById(R.id.tv_main_meet_item_location);
            mTxtDis = (TextView) itemView.findViewById(R.id.tv_main_meet_item_dis);

            // These are outer-adapter fields, so they must already have been built by setList.
            mImageThumb.setLayoutParams(mThumbLp);
            mImageAvatar.setLayoutParams(mAvatarLp);
        }
    }

}
