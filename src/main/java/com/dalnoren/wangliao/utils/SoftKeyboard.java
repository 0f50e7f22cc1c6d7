/*
 * Detects keyboard state on each global layout by comparing the visible window frame with the root
 * view's height. Only a change in that state reaches the callback, so repeated layouts while the
 * keyboard stays open produce a single show call.
 */
package com.dalnoren.wangliao.utils;

import android.graphics.Rect;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

/**
 * 监听软键盘的弹出和隐藏：根布局可见区域比窗口高度少四分之一以上时视为键盘弹出。
 */
public class SoftKeyboard {

    private final ViewGroup mLayout;
    private final InputMethodManager mInputMethodManager;
    private SoftKeyboardChanged mCallback;
    private boolean mIsShowing = false;

    public interface SoftKeyboardChanged {
        void onSoftKeyboardHide();

        void onSoftKeyboardShow();
    }

    public SoftKeyboard(ViewGroup layout, InputMethodManager im) {
        mLayout = layout;
        mInputMethodManager = im;
        mLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                mLayout.getWindowVisibleDisplayFrame(r);
                int rootHeight = mLayout.getRootView().getHeight();
                // E.g. with a root height of 2000 the threshold is 500: visible 1400 leaves 600
                // and counts as shown, visible 1900 leaves 100 and counts as hidden. A root height
                // of 0, before layout, counts as hidden.
                boolean showing = rootHeight > 0 && rootHeight - r.height() > rootHeight / 4;
                if (showing == mIsShowing) return;
                // The state updates even with no callback set, so a callback set later only hears
                // of later changes.
                mIsShowing = showing;
                if (mCallback == null) return;
                if (showing) {
                    mCallback.onSoftKeyboardShow();
                } else {
                    mCallback.onSoftKeyboardHide();
                }
            }
        });
    }

    public void setSoftKeyboardCallback(SoftKeyboardChanged callback) {
        mCallback = callback;
    }
}
