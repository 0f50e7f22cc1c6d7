/*
 * Base popup that keeps its construction context for subclasses and offers two helpers. One
 * configures a full-width, wrap-height, focusable bottom panel with the app's popup animation. The
 * other sets the alpha of the host Activity's window.
 */
package com.dalnoren.wangliao.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.dalnoren.wangliao.R;

/**
 * 弹出框基类：底部弹出的内容和窗口透明度
 */
public class BasePopupWindow extends PopupWindow {
    protected Context mContext;

    public BasePopupWindow(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * 从底部弹出的整宽内容
     */
    protected void setBottomContent(View root) {
        setContentView(root);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setAnimationStyle(R.style.PopupWindowAnim);
        // A background drawable is set so that touches outside can dismiss the popup on older
        // platform versions.
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
    }

    /**
     * 设置窗口透明度
     */
    public void setWindowAlpha(float alpha) {
        // The cast requires that the constructor received an Activity; any other context type
        // throws ClassCastException here.
        Window window = ((Activity) mContext).getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Alpha runs from 0, fully transparent, to 1, opaque, and applies to the whole Activity
        // window.
        params.alpha = alpha;
        window.setAttributes(params);
    }
}
