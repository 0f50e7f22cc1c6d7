/*
 * Divider decoration for vertical lists: getItemOffsets reserves mSize pixels below every item,
 * and onDraw paints the drawable into that gap across the list's padded width.
 */
package com.dalnoren.wangliao.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 竖直列表的分割线：每项下方画一条横线（orientation 只有 0：竖直列表）。
 */
public class DividerListItemDecoration extends RecyclerView.ItemDecoration {

    private final Drawable mDivider;
    private final int mSize;

    public DividerListItemDecoration(Context context, int orientation, int drawableRes) {
        mDivider = ContextCompat.getDrawable(context, drawableRes);
        int size = mDivider.getIntrinsicHeight();
        // A drawable with no intrinsic height, such as a color drawable reporting -1, falls back
        // to 1 pixel so the divider still shows.
        mSize = size > 0 ? size : 1;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Adding the child's translation keeps the line with items that are animating, e.g. an
            // item shifted 20 px down draws its divider 20 px lower.
            int top = child.getBottom() + lp.bottomMargin + Math.round(child.getTranslationY());
            mDivider.setBounds(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + mSize);
            mDivider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Every item, the last included, gets the bottom gap.
        outRect.set(0, 0, 0, mSize);
    }
}
