/*
 * Draws one bottom-bar item as a FrameLayout: a vertical stack of a 24dp icon over an 11sp title,
 * with an unread-count badge and a small dot layered near the top right of the icon. Both overlays
 * start hidden and are switched on their own by setUnReadCount and setSystemMsgRemind. setSelected
 * changes the selected state of the frame and the icon and recolors the title. The constructor
 * ends by applying the unselected look, so a new item shows the secondary text color until it is
 * selected.
 */
package com.dalnoren.wangliao.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalnoren.wangliao.R;
import com.dalnoren.wangliao.data.Global;

/**
 * 底部导航项：图标、标题、未读数角标、系统消息红点和选中状态。
 */
public class ImageTitleView extends FrameLayout {

    private ImageView mImageIcon;
    private TextView mTxtTitle;
    private TextView mTxtUnread;
    private View mViewDot;

    public ImageTitleView(Context context) {
        this(context, null);
    }

    public ImageTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This 4dp value is reused as the stack's top and bottom padding, the badge's side padding
        // and the dot's top margin.
        int dp4 = Global.dipTopx(context, 4);

        LinearLayout linear = new LinearLayout(context);
        linear.setOrientation(LinearLayout.VERTICAL);
        linear.setGravity(Gravity.CENTER_HORIZONTAL);
        linear.setPadding(0, dp4, 0, dp4);
        mImageIcon = new ImageView(context);
        int iconSize = Global.dipTopx(context, 24);
        linear.addView(mImageIcon, new LinearLayout.LayoutParams(iconSize, iconSize));
        mTxtTitle = new TextView(context);
        mTxtTitle.setTextSize(11);
        mTxtTitle.setGravity(Gravity.CENTER);
        linear.addView(mTxtTitle, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(linear, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        // 角标和红点在图标右上角
        mTxtUnread = new TextView(context);
        mTxtUnread.setTextSize(10);
        mTxtUnread.setTextColor(Color.WHITE);
        mTxtUnread.setGravity(Gravity.CENTER);
        mTxtUnread.setMinWidth(Global.dipTopx(context, 16));
        mTxtUnread.setPadding(dp4, 0, dp4, 0);
        // A corner radius of 8dp is half the 16dp badge height, so a short count at the 16dp
        // minimum width reads as a circle and longer text such as "99+" stretches into a pill.
        mTxtUnread.setBackgroundDrawable(redShape(Global.dipTopx(context, 8)));
        mTxtUnread.setVisibility(GONE);
        // The badge is centered at the top like the icon and then pushed right by leftMargin; for
        // the 24dp icon the margin is 18dp, three quarters of the icon width, which puts it over
        // the icon's right edge.
        LayoutParams badgeLp = new LayoutParams(LayoutParams.WRAP_CONTENT, Global.dipTopx(context, 16), Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        badgeLp.leftMargin = iconSize * 3 / 4;
        addView(mTxtUnread, badgeLp);

        mViewDot = new View(context);
        // A 4dp radius on an 8dp square view draws a circle.
        mViewDot.setBackgroundDrawable(redShape(Global.dipTopx(context, 4)));
        mViewDot.setVisibility(GONE);
        int dotSize = Global.dipTopx(context, 8);
        LayoutParams dotLp = new LayoutParams(dotSize, dotSize, Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        dotLp.leftMargin = iconSize * 3 / 4;
        dotLp.topMargin = dp4;
        addView(mViewDot, dotLp);
        setSelected(0, false);
    }

    /**
     * Returns a new drawable on every call, so the badge and the dot each own a separate instance
     * with its own radius.
     */
    private GradientDrawable redShape(int radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(0xFFF23B3B);
        drawable.setCornerRadius(radius);
        return drawable;
    }

    /**
     * @param drawableRes 图标（选中/未选中的 selector）
     */
    public void setIcon(int drawableRes, String title) {
        mImageIcon.setImageResource(drawableRes);
        mTxtTitle.setText(title);
    }

    /**
     * 未读消息数，0 及以下隐藏，超过99显示99+
     */
    public void setUnReadCount(int count) {
        // Example: 5 shows "5", 150 shows "99+", and 0 or -3 hides the badge; the text is only
        // updated when the badge is shown.
        if (count <= 0) {
            mTxtUnread.setVisibility(GONE);
        } else {
            mTxtUnread.setText(count > 99 ? "99+" : String.valueOf(count));
            mTxtUnread.setVisibility(VISIBLE);
        }
    }

    /**
     * 系统消息（好友申请等）红点
     */
    public void setSystemMsgRemind(boolean show) {
        mViewDot.setVisibility(show ? VISIBLE : GONE);
    }

    /**
     * @param index 该项在底部栏中的位置
     */
    public void setSelected(int index, boolean selected) {
        // The icon's selected state is set as well, so a selector drawable passed to setIcon
        // switches to its selected image.
        setSelected(selected);
        mImageIcon.setSelected(selected);
        mTxtTitle.setTextColor(getResources().getColor(selected ? R.color.colorPrimary : R.color.text_color_2));
    }
}
