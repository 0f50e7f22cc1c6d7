/*
 * Turns a text view into a 60-second countdown: startTiming disables it and shows the remaining
 * seconds on each tick, and stopTiming puts back the text saved at the first start and re-enables
 * it, both when the timer finishes and when the view leaves its window.
 */
package com.dalnoren.wangliao.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 获取验证码按钮：startTiming() 后倒计时60秒，倒计时期间不可点击，结束后恢复原文字。
 */
public class TimingView extends TextView {

    private static final int TOTAL_SECONDS = 60;
    private CountDownTimer mTimer;
    private CharSequence mOriginalText;

    public TimingView(Context context) {
        super(context);
    }

    public TimingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TimingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 开始倒计时
     */
    public void startTiming() {
        // Restarting cancels the running timer but keeps the first saved text, so countdown text
        // is never stored as the original.
        if (mTimer != null) {
            mTimer.cancel();
        } else {
            mOriginalText = getText();
        }
        setEnabled(false);
        setText(TOTAL_SECONDS + "s后重新获取");
        mTimer = new CountDownTimer(TOTAL_SECONDS * 1000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds up to whole seconds, e.g. 59,400 ms left shows 60s and 58,990 ms shows
                // 59s.
                setText(((millisUntilFinished + 999) / 1000) + "s后重新获取");
            }

            @Override
            public void onFinish() {
                stopTiming();
            }
        };
        mTimer.start();
    }

    private void stopTiming() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
            setText(mOriginalText);
        }
        // Re-enables even when no timer was running, e.g. when the view is detached before
        // startTiming.
        setEnabled(true);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopTiming();
    }
}
