/*
 * Lists string-map items by their "title" and keeps at most one marked selected, tracked by
 * position in a map. A click first reports the position and view to the registered listener. It
 * then marks that position alone as true and rebinds all rows, which shows or hides the check
 * image and sets each row's selected state. setList, addList and clearList change the list;
 * resetData clears the selection.
 */
package com.dalnoren.wangliao.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnoren.wangliao.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ItemChooseAdapter extends RecyclerView.Adapter<ItemChooseAdapter.ViewHolder>
{

    private ArrayList<Map<String, String>> mList = new ArrayList<>();
    /**
     * Keys are always added from 0 upward without gaps, so they run from 0 to size minus one;
     * resetData relies on this to reach every key.
     */
    private HashMap<Integer, Boolean> mViewSelectMap = new HashMap<>();
    Context mContext;
    private OnItemClick onitemclick;

    public ItemChooseAdapter( Context context)
    {
        this.mContext = context;
    }

    /**
     * Notifies before seeding the flags, but the rebind happens later and sees them; positions
     * beyond the new list's size keep their old flags.
     */
    public void setList(ArrayList<Map<String, String>> list)
    {
        mList = list;
        notifyDataSetChanged();
        if(mList!=null)
        {
            for(int i=0;i<mList.size();i++)
            {
                mViewSelectMap.put(i,false);
            }
        }
    }

    /**
     * Appends in place to the list passed to setList, so the caller's list grows too; with a null
     * list nothing is added but the view is still refreshed.
     */
    public void addList(ArrayList<Map<String, String>> list)
    {
        if(mList!=null)
        {
            mList.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * Empties the list but leaves the selection map untouched, so flags stay attached to positions
     * for whatever list comes next.
     */
    public void clearList()
    {
        if(mList!=null)
        {
            mList.clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.a_item_choose_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position)
    {
        String name = mList.get(position).get("title").toString();
        holder.mTxtName.setText(name);

        // 追加的条目可能还没有选择记录
        Boolean selected = mViewSelectMap.get(position);
        if(selected != null && selected.booleanValue())
        {
            holder.mImageSelected.setVisibility(View.VISIBLE);
            // setSelected lets state-based backgrounds of the row follow the flag, alongside the
            // check image.
            holder.view.setSelected(true);
        }else
            {
            holder.mImageSelected.setVisibility(View.INVISIBLE);
            holder.view.setSelected(false);
        }
        holder.view.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The listener runs before the flags change, so it sees the previous selection;
                // the loop then sets the clicked position true and every other one false, e.g.
                // clicking 2 in a list of 4 gives false, false, true, false.
                onItemClick(position, v);
                //点击完成后重置记录
                for(int i=0;i<mList.size();i++)
                {
                    if(position==i)
                    {
                        mViewSelectMap.put(i,true);
                    }else
                    {
                        mViewSelectMap.put(i,false);
                    }

                }
                notifyDataSetChanged();
            }
        });
        // The tag holds the row's item map, so a listener can read the clicked item from the view
        // it receives.
        holder.view.setTag(mList.get(position));
    }

    @Override
    public int getItemCount()
    {
        return mList.size();
    }

    public interface OnItemClick
    {
        void onClick(int position, View v);
    }

    public void setOnItemClickListener(OnItemClick listener)
    {
        onitemclick = listener;
    }

    private void onItemClick(int position, View v) {
        if (onitemclick != null)
            onitemclick.onClick(position, v);
    }

    /**
     * Sets every recorded flag to false, including positions past the current list's end, then
     * rebinds.
     */
    public void resetData()
    {
        for(int i=0,j=mViewSelectMap.size();i<j;i++)
        {
            mViewSelectMap.put(i,false);
        }
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder
    {
        public ImageView mImageSelected;
        public RelativeLayout mRelativeRoot;
        public TextView mTxtName;
        public TextView mTxtZimu;
        public View view;
        public ViewHolder(View itemView) {
            super(itemView);
            mImageSelected= (ImageView) itemView.findViewById(R.id.image_item_choose_selected);
            mRelativeRoot= (RelativeLayout) itemView.findViewById(R.id.relative_item_choose_root);
            mTxtName= (TextView) itemView.findViewById(R.id.tv_item_choose_name);
            mTxtZimu= (TextView) itemView.findViewById(R.id.tv_item_choose_zimu);
            view=itemView;
        }
    }

}
