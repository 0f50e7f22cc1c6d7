/*
 * Builds a column of TextViews inside a ScrollView, with offset blank rows at each end so the
 * first and last real items can reach the middle row. The first view created fixes mItemHeight,
 * sets the wheel's height to offset*2+1 rows and installs the selection lines as the background.
 * On finger-up, mScrollerTask polls the scroll position every 50ms until it holds still, then
 * snaps to the nearest row, updates mSelectedIndex and calls the listener, while onScrollChanged
 * recolors the middle row on every scroll. setOffset has to be called before setItems, because the
 * blank rows, display count and index math all use the offset at that moment.
 */
package com.dalnoren.wangliao.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalnoren.wangliao.R;
import com.dalnoren.wangliao.data.Global;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择控件。上下各留 offset 个空白项，同时显示 offset*2+1 项，中间一项为选中项。
 * 用户滑动停止后对齐到最近的一项并回调 onSelected(selectedIndex, item)，selectedIndex = 列表位置 + offset。
 * setSeletion 只滚动到指定位置，不回调。
 */
public class WheelView extends ScrollView {

    public interface OnWheelViewListener {
        void onSelected(int selectedIndex, String item);
    }

    private LinearLayout mViews;
    private List<String> mItems = new ArrayList<>();
    /**
     * Default of one blank row at each end, giving three visible rows.
     */
    private int mOffset = 1;
    private int mDisplayCount = 3;
    /**
     * Index into mItems including the blank rows, so the first real item is at mOffset.
     */
    private int mSelectedIndex = 1;
    private int mItemHeight = 0;
    /**
     * Scroll position last sampled by mScrollerTask; the same value on two samples 50ms apart
     * means scrolling has stopped.
     */
    private int mInitialY;
    private OnWheelViewListener mOnWheelViewListener;

    private final Runnable mScrollerTask = new Runnable() {
        @Override
        public void run() {
            int newY = getScrollY();
            if (mInitialY != newY) {
                mInitialY = newY;
                postDelayed(this, 50);
                return;
            }
            // No snapping until rows are measured and there is at least one real item between the
            // blanks.
            if (mItemHeight == 0 || mItems.size() <= mOffset * 2) return;
            int divided = mInitialY / mItemHeight;
            int remainder = mInitialY % mItemHeight;
            // Rounds to the nearest row, e.g. row height 100 and scrollY 260 give row 2 with
            // remainder 60, which is over 50, so row 3 at 300.
            if (remainder > mItemHeight / 2) divided++;
            if (remainder != 0) smoothScrollTo(0, divided * mItemHeight);
            // Clamped to the last real row and shifted by offset into mItems; e.g. 5 real items
            // with offset 1 cap the row at 4 and select mItems[5], the last real item.
            mSelectedIndex = Math.min(divided, mItems.size() - 2 * mOffset - 1) + mOffset;
            refreshItemColor(divided * mItemHeight);
            if (mOnWheelViewListener != null) {
                mOnWheelViewListener.onSelected(mSelectedIndex, mItems.get(mSelectedIndex));
            }
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVerticalScrollBarEnabled(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
        mViews = new LinearLayout(context);
        mViews.setOrientation(LinearLayout.VERTICAL);
        addView(mViews);
    }

    public void setOffset(int offset) {
        mOffset = offset;
    }

    public void setItems(List<String> list) {
        mItems.clear();
        mItems.addAll(list);
        // Each pass adds one blank at the front and one at the end, e.g. [a, b] with offset 2
        // becomes ["", "", a, b, "", ""].
        for (int i = 0; i < mOffset; i++) {
            mItems.add(0, "");
            mItems.add("");
        }
        mDisplayCount = mOffset * 2 + 1;
        mViews.removeAllViews();
        for (String item : mItems) {
            mViews.addView(createView(item));
        }
        refreshItemColor(0);
    }

    private TextView createView(String item) {
        TextView tv = new TextView(getContext());
        tv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        tv.setSingleLine(true);
        tv.setTextSize(18);
        tv.setText(item);
        tv.setGravity(Gravity.CENTER);
        int pad = Global.dipTopx(getContext(), 12);
        tv.setPadding(pad, pad, pad, pad);
        // Only the first view created is measured; every row is treated as that height, and the
        // value is kept across later setItems calls.
        if (mItemHeight == 0) {
            tv.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            mItemHeight = tv.getMeasuredHeight();
            // Without layout params yet, the wheel's height is left as it is.
            ViewGroup.LayoutParams lp = getLayoutParams();
            if (lp != null) {
                lp.height = mItemHeight * mDisplayCount;
                setLayoutParams(lp);
            }
            setBackgroundDrawable(new SelectionLines());
        }
        return tv;
    }

    /**
     * 滚动到列表中的 position（不含 offset），不回调监听
     */
    public void setSeletion(int position) {
        final int p = position;
        // The index is set at once, but the scroll is posted so it runs after layout, when the
        // content can actually scroll.
        mSelectedIndex = p + mOffset;
        post(new Runnable() {
            @Override
            public void run() {
                // Scrolling p rows down puts item p in the middle row, since offset blank rows sit
                // above it.
                smoothScrollTo(0, p * mItemHeight);
                refreshItemColor(p * mItemHeight);
            }
        });
    }

    public void setOnWheelViewListener(OnWheelViewListener listener) {
        mOnWheelViewListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        refreshItemColor(t);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Only finger-up starts the stop check; a fling keeps moving afterwards, so the task keeps
        // polling until the position holds.
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            mInitialY = getScrollY();
            // Removing any pending run first keeps a single polling chain even after rapid taps.
            removeCallbacks(mScrollerTask);
            postDelayed(mScrollerTask, 50);
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void fling(int velocityY) {
        // 减慢惯性滑动
        super.fling(velocityY / 3);
    }

    private void refreshItemColor(int y) {
        if (mItemHeight == 0) return;
        // Uses the same nearest-row rounding as mScrollerTask, then adds offset to reach the child
        // index of the middle row.
        int position = y / mItemHeight + mOffset;
        if (y % mItemHeight > mItemHeight / 2) position++;
        for (int i = 0; i < mViews.getChildCount(); i++) {
            TextView tv = (TextView) mViews.getChildAt(i);
            tv.setTextColor(getResources().getColor(i == position ? R.color.colorPrimary : R.color.text_color_2));
        }
    }

    /**
     * 选中项上下两条线，ScrollView 的背景不随内容滚动
     */
    private class SelectionLines extends Drawable {
        private final Paint mPaint = new Paint();

        @Override
        public void draw(Canvas canvas) {
            mPaint.setColor(getResources().getColor(R.color.colorPrimary));
            mPaint.setStrokeWidth(Global.dipTopx(getContext(), 1));
            int w = getBounds().width();
            // The lines frame the middle row, offset rows from the top and one row apart, spanning
            // the middle two thirds of the width; e.g. row height 100 and offset 1 draw lines at
            // 100 and 200.
            float top = mItemHeight * mOffset, bottom = mItemHeight * (mOffset + 1);
            canvas.drawLine(w / 6f, top, w * 5 / 6f, top, mPaint);
            canvas.drawLine(w / 6f, bottom, w * 5 / 6f, bottom, mPaint);
        }

        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
