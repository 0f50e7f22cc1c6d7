/*
 * Shows a feed of community posts in a RecyclerView, where each post is a map of string keys read
 * straight from the server response. The caller supplies the list through setList or addList, and
 * onBindViewHolder reads it by key. A post holding a "yuan" map is drawn as forwarded content, and
 * the video-list flag picks the video or the image-grid layout. Taps open activities or popups, or
 * are passed to an OnMenuClickListener. Like, gift, favourite and delete callbacks change the
 * shared list in place and then refresh the whole adapter.
 */
package com.dalnoren.wangliao.adapter.community;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnoren.wangliao.R;
import com.dalnoren.wangliao.activity.VideoPlayActivity;
import com.dalnoren.wangliao.activity.WebActivity;
import com.dalnoren.wangliao.data.BaseDataBean;
import com.dalnoren.wangliao.data.Global;
import com.dalnoren.wangliao.net.utils.GlideApp;
import com.dalnoren.wangliao.retrofit.utils.BaseListener;
import com.dalnoren.wangliao.retrofit.utils.MyBasePresenter;
import com.dalnoren.wangliao.utils.GlideCircleTransform;
import com.dalnoren.wangliao.view.DynamicPopupTipWindow;
import com.dalnoren.wangliao.view.NineImageView;
import com.dalnoren.wangliao.view.SendGiftPopupWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The two popups are created lazily and reused by every row, so only one of each exists per
 * adapter.
 */
public class CommunityAdapter extends RecyclerView.Adapter<CommunityAdapter.ViewHolder> {

    /**
     * Used for inflation, Glide loads and starting activities. The gift tap casts it to Activity,
     * so it must be an Activity when a gift is sent.
     */
    Context mContext;
    /**
     * Each map is one post. Callbacks change these maps in place, for example "zans", "giftnums"
     * and "isfavs", before refreshing.
     */
    private ArrayList<Map<String, Object>> mList = new ArrayList<>();
    /**
     * Fixed at construction. It picks the video layout over the image grid and sends "2" instead
     * of "1" as the gift kind and like typeid.
     */
    private boolean mIsVideoList = false;
    /**
     * The gift and more-menu listeners are set again on every tap, so each one acts on the row
     * tapped last.
     */
    private SendGiftPopupWindow mSendGiftPopupWindow;

    private DynamicPopupTipWindow mDynamicPopupTipWindow;

    /**
     * One LayoutParams instance is shared by every ViewHolder's view rather than made per row.
     */
    private RelativeLayout.LayoutParams mAvatarLp;
    private RelativeLayout.LayoutParams mThumbZhuanFaLp;
    private RelativeLayout.LayoutParams mThumbVideoLp;

    /**
     * Sizes are taken from Global.screenWidth once, here. With a width of 1080 the avatar is 135
     * px square and both thumbnails are 1080 x 720 (two thirds of the width).
     */
    public CommunityAdapter(Context context, boolean isvideo) {
        mContext = context;
        mIsVideoList = isvideo;
        mAvatarLp = new RelativeLayout.LayoutParams(Global.screenWidth / 8, Global.screenWidth / 8);
        // Centres the avatar vertically inside its RelativeLayout parent.
        mAvatarLp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);

        mThumbZhuanFaLp = new RelativeLayout.LayoutParams(Global.screenWidth, Global.screenWidth * 2 / 3);
        mThumbVideoLp = new RelativeLayout.LayoutParams(Global.screenWidth, Global.screenWidth * 2 / 3);
    }

    /**
     * Keeps the caller's list by reference, so clearList or a delete later changes the caller's
     * list too.
     */
    public void setList(ArrayList<Map<String, Object>> list) {
        mList = list;
        notifyDataSetChanged();
    }

    /**
     * Appends to the current list. The refresh runs even when mList is null and nothing was added.
     */
    public void addList(ArrayList<Map<String, Object>> list) {
        if (mList != null) {
            mList.addAll(list);
        }
        notifyDataSetChanged();
    }

    public ArrayList<Map<String, Object>> getList() {
        return mList;
    }

    /**
     * Empties the list in place instead of replacing it.
     */
    public void clearList() {
        if (mList != null) {
            mList.clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public CommunityAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.a_main_community_item, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(final CommunityAdapter.ViewHolder holder, final int position) {
        // Shows the grey default avatar when the URL is missing or fails to load, and crops the
        // image to a circle.
        String avatar = (String) mList.get(position).get("avatar");
        GlideApp.with(mContext).load(avatar)
                .placeholder(R.mipmap.pic_default_avatar_grey)
                .error(R.mipmap.pic_default_avatar_grey)
                .transform(new GlideCircleTransform(mContext))
                .into(holder.mImageAvatar);
        holder.mTxtNickname.setText((String) mList.get(position).get("nickname"));

        // "ordervip" decides whether the name turns red and the level icon shows, while "vip"
        // picks which icon. An empty value or "0" means no VIP.
        String vip = (String) mList.get(position).get("ordervip");
        if (!TextUtils.isEmpty(vip) && !vip.equals("0")) {
            holder.mTxtNickname.setTextColor(ContextCompat.getColor(mContext, R.color.text_color_red_1));
            holder.mImageVipLevel.setVisibility(View.VISIBLE);
            int image_id = -1;
            try {
                // The server level counts from 1, so level "1" maps to VIP_LEVELS[0]. A
                // non-numeric or out-of-range value is caught and logged, and the icon is hidden.
                int vip_level = Integer.parseInt((String) mList.get(position).get("vip")) - 1;
                image_id = Global.VIP_LEVELS[vip_level];
                holder.mImageVipLevel.setImageResource(image_id);
            } catch (Exception e) {
                e.printStackTrace();
                holder.mImageVipLevel.setVisibility(View.GONE);
            }

        } else {
            holder.mTxtNickname.setTextColor(ContextCompat.getColor(mContext, R.color.text_color_1));
            holder.mImageVipLevel.setVisibility(View.GONE);
        }
        // Only the exact string "0" hides the real-name badge. A missing key gives null, which
        // does not equal "0", so the badge shows.
        if (TextUtils.equals((String) mList.get(position).get("realauth"), "0")) {
            holder.mImageRealnameAuth.setVisibility(View.GONE);
        } else {
            holder.mImageRealnameAuth.setVisibility(View.VISIBLE);
        }
        // An empty or missing address hides the city text instead of showing a blank.
        String address = (String) mList.get(position).get("address");
        if (TextUtils.isEmpty(address)) {
            holder.mTxtCity.setVisibility(View.GONE);
        } else {
            holder.mTxtCity.setVisibility(View.VISIBLE);
            holder.mTxtCity.setText(address);
        }

        holder.mTxtTime.setText((String) mList.get(position).get("addtime"));
        holder.mTxtContent.setText((String) mList.get(position).get("content"));

        // The read is wrapped so that a "yuan" value that is not a Map throws ClassCastException,
        // which is caught. yuan then stays null and the post is drawn as an original.
        Map yuan = null;
        try {
            yuan = (Map) mList.get(position).get("yuan");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Four layouts are possible: original images, original video, forwarded images and
        // forwarded video. Each branch sets the visibility of every section because recycled
        // holders keep the state of their previous row.
        if (yuan == null) {
            holder.mRelativeZhuanFa.setVisibility(View.GONE);
            if (!mIsVideoList) {
                holder.mNineImage.setVisibility(View.VISIBLE);
                holder.mRelativeVideo.setVisibility(View.GONE);
                // A missing or empty "acces" list hides the image grid.
                ArrayList<String> mAccess = (ArrayList<String>) mList.get(position).get("acces");
                if (mAccess != null && mAccess.size() > 0) {
                    holder.mNineImage.setVisibility(View.VISIBLE);
                    holder.mNineImage.setImageList(mAccess, Global.dipTopx(mContext, 12), mList.get(position));
                } else {
                    holder.mNineImage.setVisibility(View.GONE);
                }
            } else {
                holder.mNineImage.setVisibility(View.GONE);
                holder.mRelativeVideo.setVisibility(View.VISIBLE);
                //set thumb
                String thumb = (String) mList.get(position).get("media_cover");
                GlideApp.with(mContext).load(thumb).placeholder(R.mipmap.pic_default_1).error(R.mipmap.pic_default_1).into(holder.mImageVideoThumb);
                // The listener reads mList at click time using the position captured at bind time.
                holder.mImageVideoThumb.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String vieourl = (String) mList.get(position).get("video");

                        Intent intent = new Intent(mContext, VideoPlayActivity.class);
                        // An empty or missing "video" URL sends pay=true, and a present URL sends
                        // pay=false. The player also gets the blurred image, the charge and the
                        // visit flag.
                        if (TextUtils.isEmpty(vieourl)) {
                            intent.putExtra("pay", true);
                        } else {
                            intent.putExtra("pay", false);
                        }
                        intent.putExtra("videothumb", (String) mList.get(position).get("blur_img"));
                        intent.putExtra("videourl", vieourl);
                        intent.putExtra("isvisit", (String) mList.get(position).get("isvisit"));
                        intent.putExtra("spend", (String) mList.get(position).get("charge"));
                        intent.putExtra("videoid", (String) mList.get(position).get("id"));
                        mContext.startActivity(intent);
                    }
                });
            }
        } else {
            holder.mNineImage.setVisibility(View.GONE);
            holder.mRelativeVideo.setVisibility(View.GONE);
            holder.mRelativeZhuanFa.setVisibility(View.VISIBLE);
            if (!mIsVideoList) {
                holder.mNineImageZhuanFa.setVisibility(View.VISIBLE);
                holder.mRelativeVideoZhuanFa.setVisibility(View.GONE);
                ArrayList<String> mAccess = (ArrayList<String>) yuan.get("acces");

                if (mAccess != null && mAccess.size() > 0) {
                    holder.mNineImageZhuanFa.setVisibility(View.VISIBLE);
                    // The grid gets the forwarded "yuan" image list but the outer post map.
                    holder.mNineImageZhuanFa.setImageList(mAccess, Global.dipTopx(mContext, 12), mList.get(position));
                } else {
                    holder.mNineImageZhuanFa.setVisibility(View.GONE);
                }

                // Shows "nickname：content" with a full-width colon. Both keys must be present in
                // yuan, because toString() on a missing value throws NullPointerException.
                holder.mTxtNicknameZhuanFa.setText(yuan.get("nickname").toString() + "：" + yuan.get("content").toString());
            } else {
                holder.mNineImageZhuanFa.setVisibility(View.GONE);
                holder.mRelativeVideoZhuanFa.setVisibility(View.VISIBLE);
                String thumb = (String) yuan.get("media_cover");
                GlideApp.with(mContext).load(thumb).placeholder(R.mipmap.pic_default_1).error(R.mipmap.pic_default_1).into(holder.mImageThumbZhuanFa);
                holder.mTxtNicknameZhuanFa.setText(yuan.get("nickname").toString() + "：" + yuan.get("content").toString());

                // yuan is assigned twice, so it is not effectively final. This final copy lets the
                // anonymous listener capture it.
                final Map forwarded = yuan;
                holder.mImageThumbZhuanFa.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The player is fed from the forwarded video ("yuan"), the one shown.
                        String vieourl = (String) forwarded.get("video");

                        Intent intent = new Intent(mContext, VideoPlayActivity.class);
                        if (TextUtils.isEmpty(vieourl)) {
                            intent.putExtra("pay", true);
                        } else {
                            intent.putExtra("pay", false);
                        }
                        intent.putExtra("videothumb", (String) forwarded.get("blur_img"));
                        intent.putExtra("videourl", vieourl);
                        intent.putExtra("isvisit", (String) forwarded.get("isvisit"));
                        intent.putExtra("spend", (String) forwarded.get("charge"));
                        intent.putExtra("videoid", (String) forwarded.get("id"));
                        mContext.startActivity(intent);
                    }
                });
            }
        }

        // "iszan" equal to "1" shows the filled like icon, and anything else shows the outline
        // icon.
        holder.mTxtLike.setText((String) mList.get(position).get("zans"));
        if ("1".equals((String) mList.get(position).get("iszan"))) {
            Drawable drawable = mContext.getResources().getDrawable(R.mipmap.pic_like_b);
            // setCompoundDrawables draws with the drawable's own bounds, so they must be set first
            // or the icon has zero size.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            holder.mTxtLike.setCompoundDrawables(drawable, null, null, null);
        } else {
            Drawable drawable = mContext.getResources().getDrawable(R.mipmap.pic_like_a);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            holder.mTxtLike.setCompoundDrawables(drawable, null, null, null);
        }
        holder.mTxtComment.setText((String) mList.get(position).get("evas"));
        // Comment taps are only passed on to the OnMenuClickListener, if one is set.
        holder.mTxtComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onComment(position, (String) mList.get(position).get("id"));
            }
        });
        holder.mTxtGift.setText((String) mList.get(position).get("giftnums"));
        holder.mTxtGift.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //打赏
                if (mSendGiftPopupWindow == null) {
                    mSendGiftPopupWindow = new SendGiftPopupWindow(mContext, "1", "");
                }
                // Shows the popup at the bottom centre of the activity's content view, which needs
                // mContext to be an Activity.
                mSendGiftPopupWindow.showAtLocation((View) ((Activity) mContext).getWindow().getDecorView().findViewById(android.R.id.content), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                mSendGiftPopupWindow.setWindowAlpha(0.6f);
                // "giveid" is the post id. "kind" is "2" in a video list and "1" otherwise.
                HashMap<String, String> params = new HashMap<>();
                String videoid = (String) mList.get(position).get("id");
                params.put("giveid", videoid);
                if (mIsVideoList) {
                    params.put("kind", "2");
                } else {
                    params.put("kind", "1");
                }
                mSendGiftPopupWindow.initData(1, params);

                // Each tap replaces the dismiss and success listeners, so the callbacks always
                // refer to the latest tapped position.
                mSendGiftPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        mSendGiftPopupWindow.updateView();
                    }
                });
                mSendGiftPopupWindow.setOnGiftSendSuccess(new SendGiftPopupWindow.OnSendGiftSuccessListener() {
                    @Override
                    public void onSuccess(String giftid, String gifticon, int giftnumInfull, Map<String, Object> response) {
                        // Stores the server's new gift count in the post map, and the full refresh
                        // then shows it in the row.
                        String giftnums = (String) response.get("giftnums");
                        mList.get(position).put("giftnums", giftnums);
                        CommunityAdapter.this.notifyDataSetChanged();
                    }
                });
            }
        });

        holder.mTxtTranspond.setText((String) mList.get(position).get("zhuanfa"));
        holder.mTxtTranspond.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //转发
                onTrandpond(position, (String) mList.get(position).get("id"));
            }
        });

        // Tapping the avatar opens the post's "purl" page in WebActivity.
        holder.mImageAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, WebActivity.class);
                intent.putExtra("url", (String) mList.get(position).get("purl"));
                mContext.startActivity(intent);
            }
        });

        holder.mImageMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDynamicPopupTipWindow == null) {
                    mDynamicPopupTipWindow = new DynamicPopupTipWindow(mContext);
                }
                // The menu drops down from the tapped icon and is shifted 100 dp to the left.
                mDynamicPopupTipWindow.showAsDropDown(v, Global.dipTopx(mContext, -100), 0);
                mDynamicPopupTipWindow.setWindowAlpha(0.6f);
                // The popup gets the row position, the post map and the list type, and uses them
                // for its favourite and delete actions.
                mDynamicPopupTipWindow.setData(position, mList.get(position), mIsVideoList);
                mDynamicPopupTipWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        mDynamicPopupTipWindow.setWindowAlpha(1f);
                    }
                });

                mDynamicPopupTipWindow.setOnFavListener(new DynamicPopupTipWindow.OnFavListener() {
                    @Override
                    public void fav(int postion, int favstatus) {
                        // Stores the favourite status as a string ("" + 1 gives "1") at the
                        // position the popup reports back.
                        mList.get(postion).put("isfavs", "" + favstatus);
                        CommunityAdapter.this.notifyDataSetChanged();
                    }
                });

                mDynamicPopupTipWindow.setOnDeleteSucessListener(new DynamicPopupTipWindow.OnDeleteSucessListener() {
                    @Override
                    public void deleteSucess() {
                        // Removes the post by the position captured at bind time, then gives both
                        // an item-removed and a full refresh.
                        mList.remove(position);
                        CommunityAdapter.this.notifyItemRemoved(position);
                        CommunityAdapter.this.notifyDataSetChanged();
                    }
                });
            }
        });

        // The like type follows the list type: "2" for videos, "1" for images.
        holder.mTxtLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String typeid = "";
                if (mIsVideoList) {
                    typeid = "2";
                } else {
                    typeid = "1";
                }
                addLike(position, typeid, (String) mList.get(position).get("id"));
            }
        });

        // Tapping anywhere else on the row opens the post's "detail_url" page.
        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, WebActivity.class);
                intent.putExtra("url", (String) mList.get(position).get("detail_url"));
                mContext.startActivity(intent);
            }
        });
    }

    public void addRenzhengVipIcon(int position) {


    }

    @Override
    public int getItemCount() {
        // The count is read from mList directly, so the list must have been set to a non-null
        // value before the RecyclerView asks for it.
        return mList.size();
    }

    /**
     * An inner (non-static) class, so its constructor can apply the adapter's shared avatar and
     * thumbnail LayoutParams.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView mImageAvatar;
        ImageView mImageMore;
        TextView mTxtNickname;
        TextView mTxtCity;
        ImageView mImageRealnameAuth;
        TextView mTxtTime;
        TextView mTxtContent;
        TextView mTxtLike;
        TextView mTxtComment;
        TextView mTxtGift;
        TextView mTxtTranspond;
        ImageView mImageVipLevel;
        NineImageView mNineImage;
        RelativeLayout mRelativeZhuanFa;
        TextView mTxtNicknameZhuanFa;
        NineImageView mNineImageZhuanFa;
        ImageView mImageVideoThumb;
        ImageView mImageThumbZhuanFa;

        View view;
        RelativeLayout mRelativeVideo;
        RelativeLayout mRelativeVideoZhuanFa;

        public ViewHolder(final View view) {
            super(view);
            this.view = view;
            mRelativeZhuanFa = (RelativeLayout) view.findViewById(R.id.relative_mian_community_item_zhuanfa);
            mRelativeVideo = (RelativeLayout) view.findViewById(R.id.relative_main_community_item_video);
            mRelativeVideoZhuanFa = (RelativeLayout) view.findViewById(R.id.relative_main_community_item_video_zhuanfa);
            mImageVideoThumb = (ImageView) view.findViewById(R.id.image_main_community_item_videothmb);
            mImageThumbZhuanFa = (ImageView) view.findViewById(R.id.image_main_community_item_videothmb_zhuanfa);
            mImageAvatar = (ImageView) view.findViewById(R.id.image_main_community_item_avatar);
            // Replaces the inflated layout params, so the sizes from the adapter constructor
            // override the XML for the avatar and both thumbnails.
            mImageAvatar.setLayoutParams(mAvatarLp);
            mImageMore = (ImageView) view.findViewById(R.id.image_mian_community_item_more);
            mImageVideoThumb.setLayoutParams(mThumbVideoLp);
            mImageThumbZhuanFa.setLayoutParams(mThumbZhuanFaLp);
            mTxtNickname = (TextView) view.findViewById(R.id.tv_main_community_item_nickname);
            mTxtCity = (TextView) view.findViewById(R.id.tv_main_community_item_city);
            mTxtTime = (TextView) view.findViewById(R.id.tv_main_community_item_time);
            mTxtContent = (TextView) view.findViewById(R.id.tv_main_community_item_content);
            mTxtLike = (TextView) view.findViewById(R.id.tv_main_community_item_like);
            mTxtComment = (TextView) view.findViewById(R.id.tv_main_community_item_comment);
            mTxtGift = (TextView) view.findViewById(R.id.tv_main_community_item_gift);
            mTxtTranspond = (TextView) view.findViewById(R.id.tv_main_community_item_transpond);

            mTxtNicknameZhuanFa = (TextView) view.findViewById(R.id.tv_main_community_item_nickname_zhuanfa);
            mImageRealnameAuth = (ImageView) view.findViewById(R.id.image_main_community_item_realname_auth);
            mImageVipLevel = (ImageView) view.findViewById(R.id.image_main_community_item_vip_level);

            mNineImage = (NineImageView) view.findViewById(R.id.nineimage_main_community_item);
            mNineImageZhuanFa = (NineImageView) view.findViewById(R.id.nineimage_main_community_item_zhuanfa);
        }
    }

    /**
     * With no listener set, comment and forward taps do nothing.
     */
    public void setOnMenuClickListener(OnMenuClickListener listener) {
        onMenuClickListener = listener;
    }

    private OnMenuClickListener onMenuClickListener;

    private void onTrandpond(int position, String id) {
        if (onMenuClickListener != null) {
            onMenuClickListener.onMenuTranspondClick(position, id);
        }
    }

    private void onComment(int position, String id) {
        if (onMenuClickListener != null) {
            onMenuClickListener.onMenuCommentClick(position, id);
        }
    }

    /**
     * Both callbacks get the row position and the post's "id". The adapter does not itself change
     * the list for these actions.
     */
    public interface OnMenuClickListener {
        public void onMenuTranspondClick(int position, String id);

        public void onMenuCommentClick(int position, String id);
    }

    /**
     * Sends the like request with the content type and post id. On success it stores the server's
     * "zans" count, sets "iszan" to "1" and refreshes. In this adapter "iszan" is only ever set to
     * "1". Error and failure results leave the row unchanged.
     */
    private void addLike(final int position, String tyid, String contentid) {
        HashMap<String, String> params = new HashMap<>();
        params.put("typeid", tyid);
        params.put("contentid", contentid);
        MyBasePresenter.getInstance(mContext)
                .progressShow(false, "")
                .addRequestParams(params)
                .addZans(new BaseListener() {
                    @Override
                    public void onSuccess(BaseDataBean bean) {
                        // The success response must be a map with a "zans" string, which replaces
                        // the count shown under the post.
                        Map<String, Object> response = (Map<String, Object>) bean.response;
                        String zans = (String) response.get("zans");
                        mList.get(position).put("zans", zans);
                        mList.get(position).put("iszan", "1");
                        CommunityAdapter.this.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(String result) {

                    }

                    @Override
                    public void onFailure(BaseDataBean bean) {

                    }
                });
    }

}
