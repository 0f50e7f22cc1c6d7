/*
 * Lays out a horizontal chip holding a single-line label and a "×" delete text that starts hidden.
 * The chip sets its own wrap-content layout params with 5dp margins on every side, and its
 * background comes from setTxtLabelBackground. When the delete text is shown and tapped, the
 * listener receives the label's current text so it can remove the matching entry.
 */
package com.dalnoren.wangliao.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalnoren.wangliao.R;
import com.dalnoren.wangliao.data.Global;

/**
 * 个人标签：标签文字加可选的删除按钮，点删除回调标签文字。
 */
public class LableTextView extends LinearLayout {

    private TextView mTxtLabel;
    private TextView mTxtDel;
    private OnClickDeleteListener mOnClickDeleteListener;

    public interface OnClickDeleteListener {
        void deleteLabel(String label);
    }

    public LableTextView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = Global.dipTopx(context, 5);
        // Left padding is 10dp and the other sides 5dp; the delete text adds its own 5dp on both
        // sides.
        setPadding(pad * 2, pad, pad, pad);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.setMargins(pad, pad, pad, pad);
        // These params apply when a parent adds the chip without passing params of its own.
        setLayoutParams(lp);

        mTxtLabel = new TextView(context);
        mTxtLabel.setSingleLine(true);
        mTxtLabel.setTextColor(getResources().getColor(R.color.text_color_1));
        addView(mTxtLabel);

        mTxtDel = new TextView(context);
        mTxtDel.setText("×");
        mTxtDel.setTextSize(16);
        mTxtDel.setPadding(pad, 0, pad, 0);
        mTxtDel.setTextColor(getResources().getColor(R.color.text_color_2));
        // Hidden until setDelVisible(true), so a chip shows only its label by default.
        mTxtDel.setVisibility(GONE);
        mTxtDel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label is read at tap time, so a later setText changes what is reported; with
                // no listener set the tap does nothing.
                if (mOnClickDeleteListener != null) {
                    mOnClickDeleteListener.deleteLabel(mTxtLabel.getText().toString());
                }
            }
        });
        addView(mTxtDel);
    }

    public void setText(String text) {
        mTxtLabel.setText(text);
    }

    public void setTextSize(int sp) {
        mTxtLabel.setTextSize(sp);
    }

    public void setDelVisible(boolean visible) {
        mTxtDel.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setTxtLabelBackground(int drawableRes) {
        setBackgroundResource(drawableRes);
    }

    public void setOnClickDeleteListener(OnClickDeleteListener listener) {
        mOnClickDeleteListener = listener;
    }
}
