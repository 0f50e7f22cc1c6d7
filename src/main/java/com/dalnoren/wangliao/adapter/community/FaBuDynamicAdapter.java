/*
 * Shows a grid of attachment thumbnails, where each item's url is either the sentinel
 * "defaultimage" or "defaultvideo", drawn as an add tile, or a relative path appended to an image
 * base URL and loaded with Glide. Callers replace or extend the backing list through the list
 * methods, and each of them triggers a full refresh. Taps on a tile and on its delete icon are
 * passed, with the position from bind time, to listeners the caller registers. If no listener is
 * set, the tap is ignored. One thumbnail size is computed in the constructor and shared by every
 * holder.
 */
package com.dalnoren.wangliao.adapter.community;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dalnoren.wangliao.R;
import com.dalnoren.wangliao.data.Global;
import com.dalnoren.wangliao.net.utils.GlideApp;
import com.dalnoren.wangliao.utils.UploadAttachmentUtils;

import java.util.ArrayList;

public class FaBuDynamicAdapter extends RecyclerView.Adapter<FaBuDynamicAdapter.ViewHolder>
{
    private Context mContext;
    private ArrayList<UploadAttachmentUtils.ImageAdapterMode> mList = new ArrayList<>();
    private RelativeLayout.LayoutParams mThumbLp;
    /**
     * The image base comes from the system property, with a built-in default when the property is
     * unset.
     */
    private final String IMGURL = System.getProperty("wangliao.imgurl", "http://img-server.example/");


    public FaBuDynamicAdapter(Context con){
        mContext = con;
        // Four square tiles fit a row after 50 units are reserved for margins; with screenWidth
        // 1080 and dipTopx returning 150, each side is (1080-150)/4 = 232 px under integer
        // division.
        mThumbLp = new RelativeLayout.LayoutParams((Global.screenWidth -Global.dipTopx(mContext,50))/4 ,
                (Global.screenWidth -Global.dipTopx(mContext,50))/4);
        mThumbLp.leftMargin = Global.dipTopx(mContext, 10);
        mThumbLp.bottomMargin = Global.dipTopx(mContext, 10);
    }

    /**
     * Stores the caller's list reference, so later addList, addItem and clearList calls change
     * that same list.
     */
    public void setList(ArrayList<UploadAttachmentUtils.ImageAdapterMode> list){
        mList = list;
        notifyDataSetChanged();
    }

    public void addList(ArrayList<UploadAttachmentUtils.ImageAdapterMode> list){
        // After setList(null), additions are dropped, but a refresh is still requested.
        if(mList != null){
            mList.addAll(list);
        }
        notifyDataSetChanged();
    }
    public void addItem(UploadAttachmentUtils.ImageAdapterMode image){
        if(mList != null){
            mList.add(image);
        }
        notifyDataSetChanged();
    }
    public void clearList(){
        if(mList != null){
            mList.clear();
            notifyDataSetChanged();
        }
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return  new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.a_fabu_dynamic_image_item,parent,false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        String imgpath = mList.get(position).url;

        // FIT_CENTER applies only when a sentinel sits at position 0. The scale type is set in
        // both branches because recycled holders keep the previous row's value.
        if(position == 0 && ("defaultimage".equals(imgpath) || "defaultvideo".equals(imgpath))){
            holder.mImageThumb.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }else{
            holder.mImageThumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }

        // Sentinel tiles hide the delete icon and real images show it. Both states are set on
        // every bind for the same recycling reason.
        if ("defaultimage".equals(imgpath)){
            GlideApp.with(mContext).load(R.mipmap.pic_add_image).placeholder(R.mipmap.pic_default_1).error(R.mipmap.pic_default_1).into(holder.mImageThumb);
            holder.mImageDelete.setVisibility(View.GONE);
        }else if("defaultvideo".equals(imgpath)){
            GlideApp.with(mContext).load(R.mipmap.pic_add_video).placeholder(R.mipmap.pic_default_1).error(R.mipmap.pic_default_1).into(holder.mImageThumb);
            holder.mImageDelete.setVisibility(View.GONE);
        }else{
            // A url such as "a/b.jpg" is loaded from IMGURL + "a/b.jpg", with the default picture
            // shown while loading and on error.
            GlideApp.with(mContext).load(IMGURL + mList.get(position).url).placeholder(R.mipmap.pic_default_1).error(R.mipmap.pic_default_1).into(holder.mImageThumb);
            holder.mImageDelete.setVisibility(View.VISIBLE);

        }

        //绑定事件
        holder.view.setTag(mList.get(position));
        // The listener is replaced on each bind and captures the position as bound. A tile that
        // moves without a rebind reports its old index.
        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemClick(position,view);

            }
        });
        holder.mImageDelete.setTag(mList.get(position));
        holder.mImageDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onDeleteClick(position, view);
            }
        });

    }

    @Override
    public int getItemCount()
    {
        return mList.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder
    {

        ImageView mImageThumb;
        ImageView mImageDelete;
        View view;
        public ViewHolder(View itemView){
            super(itemView);
            view = itemView;
            mImageThumb = (ImageView)itemView.findViewById(R.id.image_thumb);
            mImageDelete = (ImageView)itemView.findViewById(R.id.image_delete);
            // Every holder gets the same LayoutParams instance built in the constructor.
            mImageThumb.setLayoutParams(mThumbLp);
        }
    }

    private OnItemClickListener onitemclicklistener;
    public void setOnItemClickListener(OnItemClickListener listener){
        onitemclicklistener = listener;
    }
    public interface OnItemClickListener{
        void onItemClick(int position, View v);
    }
    /**
     * Forwards only when a listener has been set.
     */
    private void onItemClick(int posotion,View v){
        if(onitemclicklistener != null){
            onitemclicklistener.onItemClick(posotion,v);
        }
    }

    private OnDeleteClickListener ondeleteclicklistener;
    public void setOnDeleteClickListener(OnDeleteClickListener listener){
        ondeleteclicklistener = listener;
    }
    public interface OnDeleteClickListener{
        void onDeleteClick(int position, View v);
    }
    /**
     * Forwards only when a delete listener has been set.
     */
    private void onDeleteClick(int position, View v){
        if(ondeleteclicklistener != null){
            ondeleteclicklistener.onDeleteClick(position,v);
        }
    }
}
