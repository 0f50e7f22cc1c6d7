/*
 * Shows a grid of gifts from a list of string maps and lets the user pick one at a time. setList
 * seeds three static maps keyed by each item's "id" with defaults, and each bind overwrites the
 * image URL and title there, so other code can read the picked gift's id, picture and name after
 * the screen closes. The selected flag lives in the static id map. A per-adapter map holds the
 * view last bound for each id, so a click can clear the old highlight directly. The gift type
 * string picks which fields are shown, and only type "3" passes clicks on to the registered
 * listener.
 */
package com.dalnoren.wangliao.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalnoren.wangliao.R;
import com.dalnoren.wangliao.data.Global;
import com.dalnoren.wangliao.net.utils.GlideApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GiftChooseAdapter extends RecyclerView.Adapter<GiftChooseAdapter.ViewHolder>
{

    /**
     * Static: entries outlive the adapter, and a later setList overwrites matching ids instead of
     * clearing the maps. The view map belongs to this adapter, so its views go with the screen.
     */
    public static HashMap<String, Boolean> gItemSelectByIDMap = new HashMap<>();//记录选择情况
    private HashMap<String, View> mItemSelectByViewMap = new HashMap<>();//记录选择情况
    public static HashMap<String, String> gItemSelectByImage = new HashMap<>();//记录图片情况Key:图片Id，Value图片
    public static HashMap<String, String> gItemSelectByName = new HashMap<>();//记录名称情况Key:图片Id，Value名称
    List<Map<String, String>> mList = new ArrayList<>();

    Context mContext;
    private LinearLayout.LayoutParams mLp;
    private OnClickItemListener onclickitemlistener;
    /**
     * The constructor always replaces this default; a type other than "1", "2" or "3" leaves the
     * image URL empty and the coin text as the recycled view last had it.
     */
    private String mGiftType="1";

    public GiftChooseAdapter(Context context,String gifttype)
    {
        this.mContext = context;
        mGiftType=gifttype;
    }

    /**
     * Must run before the first view holder is created, because each holder's constructor applies
     * mLp; the width is a quarter of Global.screenWidth, e.g. 1080 px gives 270 px cells, so four
     * fit across.
     */
    public void setItemHeight(int height)
    {
        mLp= new LinearLayout.LayoutParams(Global.screenWidth /4,height);
    }

    /**
     * Stores the list without calling notifyDataSetChanged. Each id is reset to unselected, an
     * empty image and the default name, while ids from earlier lists that are absent here keep
     * their entries; a null list is stored as is.
     */
    public void setList(List<Map<String, String>> list)
    {
        mList = list;
        if(mList!=null)
        {
            for(int i=0;i<mList.size();i++)
            {
                gItemSelectByIDMap.put(mList.get(i).get("id"), false);
                gItemSelectByImage.put(mList.get(i).get("id"), "");//默认都放空
                gItemSelectByName.put(mList.get(i).get("id"), "礼物");
            }
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.a_gift_choose_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position)
    {
        // Types "1" and "3" read the "thumb" key and type "2" reads "img"; the value "noimage"
        // skips loading, leaving whatever image the recycled view last showed.
        String image_url="";
        if("1".equals(mGiftType))
        {
            image_url=mList.get(position).get("thumb");
        }else if("2".equals(mGiftType))
        {
            image_url=mList.get(position).get("img");
        }else if("3".equals(mGiftType))
        {
            image_url=mList.get(position).get("thumb");
        }
        if(!image_url.equalsIgnoreCase("noimage"))
        GlideApp.with(mContext.getApplicationContext())
                .load(image_url)
                .placeholder(R.mipmap.pic_default_1)
                .error(R.mipmap.pic_default_1)                .into(holder.mImageThumb);
        // Because these are recorded on bind, only items that have been scrolled into view carry a
        // real image and title in the static maps; the rest keep setList's defaults.
        gItemSelectByImage.put(mList.get(position).get("id"), image_url);

        String goodtitle = mList.get(position).get("title").toString();
        holder.mTxtName.setText(goodtitle);
        gItemSelectByName.put(mList.get(position).get("id"), goodtitle);

        // Types "1" and "3" show the price followed by the coin string, or nothing when the price
        // is empty; type "2" shows a count, e.g. nums "3" gives "x3" and an empty value gives
        // "x0".
        if("1".equals(mGiftType))
        {
            if (!TextUtils.isEmpty(mList.get(position).get("price").toString()))
            {
                holder.mTxtCoin.setText(mList.get(position).get("price").toString() + mContext.getString(R.string.coin));
            } else
                {
                holder.mTxtCoin.setText("");
            }
        }else if("2".equals(mGiftType))
        {
            String nums = mList.get(position).get("nums").toString();
            if (!TextUtils.isEmpty(nums))
            {
                holder.mTxtCoin.setText("x"+nums);
            } else
            {
                holder.mTxtCoin.setText("x0");
            }
        }else if("3".equals(mGiftType))
        {
            if (!TextUtils.isEmpty(mList.get(position).get("price").toString()))
            {
                holder.mTxtCoin.setText(mList.get(position).get("price").toString() + mContext.getString(R.string.coin));
            } else
            {
                holder.mTxtCoin.setText("");
            }
        }
        View view = holder.view;
        // Views are recycled, so every bind sets the highlight from the selection map. The view map
        // then points this id at its latest view.
        view.setBackgroundResource(Boolean.TRUE.equals(gItemSelectByIDMap.get(mList.get(position).get("id"))) ? R.drawable.shape_txt_yellow_3_bg : 0);
        mItemSelectByViewMap.put(mList.get(position).get("id"), view);
        view.setTag(mList.get(position).get("id"));

        holder.view.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                /*名称和价格都为空时不响应点击*/
                if( TextUtils.isEmpty(((TextView) v.findViewById(R.id.tv_gift_choose_item_name)).getText().toString())
                        && TextUtils.isEmpty(((TextView) v.findViewById(R.id.tv_gift_choose_item_coin)).getText().toString()))
                {

                }else
                {
                    // This branch runs when the name or the coin text is non-empty; for type "2"
                    // the coin text always starts with "x", so those cells always respond. Type
                    // "3" informs the listener before the selection changes.
                    if("3".equals(mGiftType))
                    {//代表是专属礼物
                        onItemClick(mList.get(position).get("id"));
                    }
                    // Clears every selected id through the last view this adapter bound for it, so
                    // afterwards at most one id is true.
                    Set keys = gItemSelectByIDMap.entrySet();
                    Iterator it = keys.iterator();
                    while(it.hasNext())
                    {
                        Map.Entry<String, Boolean> m = (Map.Entry<String, Boolean>) it.next();
                        String key= m.getKey();
                        if(m.getValue())
                        {
                            if (mItemSelectByViewMap.get(key) != null) mItemSelectByViewMap.get(key).setBackgroundResource(0);

                            gItemSelectByIDMap.put(key, false);
                        }
                    }

                    // The clicked view's tag was set on bind, so it names the item this view
                    // currently shows, and that id becomes the only true entry.
                    v.setBackgroundResource(R.drawable.shape_txt_yellow_3_bg);
                    gItemSelectByIDMap.put((String)v.getTag(),true);
                }

            }
        });
    }

    @Override
    public int getItemCount()
    {
        return mList.size();
    }

    /**
     * Inner class: the constructor reads the adapter's mLp, so each holder gets the size that
     * setItemHeight had set at the time it was created.
     */
    public class ViewHolder extends RecyclerView.ViewHolder
    {
        ImageView mImageThumb;
        TextView mTxtName,mTxtCoin;
        View view;
        public ViewHolder(View itemView) {
            super(itemView);
            view= itemView;

            mImageThumb= (ImageView) itemView.findViewById(R.id.image_gift_choose_item_thumb);
            mTxtName= (TextView) itemView.findViewById(R.id.tv_gift_choose_item_name);
            mTxtCoin= (TextView) itemView.findViewById(R.id.tv_gift_choose_item_coin);
            itemView.setLayoutParams(mLp);
        }
    }

    public interface OnClickItemListener
    {
        void onItemClick(String id);
    }
    public void setOnItemClickListener(OnClickItemListener listener)
    {
        onclickitemlistener = listener;
    }

    /**
     * Forwards the id to the listener if one is set; only type "3" clicks reach here.
     */
    private void onItemClick(String giftid)
    {
        if(onclickitemlistener!=null)
        {
            onclickitemlistener.onItemClick(giftid);
        }
    }

}
