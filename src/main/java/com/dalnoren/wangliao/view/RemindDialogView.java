package com.dalnoren.wangliao.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalnoren.wangliao.R;
import com.dalnoren.wangliao.data.Global;

/**
 * 付费提醒对话框内容：显示需支付的金币数，取消或确认支付。
 */
public class RemindDialogView extends LinearLayout {

    private TextView mTxtChargeInfo;
    private OnDoClickListener mOnDoClickListener;

    public interface OnDoClickListener {
        void onAgree(String agree);

        void onCancel();

        void confirmToPay();
    }

    public RemindDialogView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        int pad = Global.dipTopx(context, 15);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(Global.dipTopx(context, 8));
        setBackgroundDrawable(bg);

        TextView title = new TextView(context);
        title.setText("温馨提示");
        title.setTextSize(17);
        title.setGravity(Gravity.CENTER);
        title.setTextColor(getResources().getColor(R.color.text_color_1));
        title.setPadding(pad, pad, pad, pad / 2);
        addView(title, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mTxtChargeInfo = new TextView(context);
        mTxtChargeInfo.setTextSize(15);
        mTxtChargeInfo.setGravity(Gravity.CENTER);
        mTxtChargeInfo.setTextColor(getResources().getColor(R.color.text_color_2));
        mTxtChargeInfo.setPadding(pad, pad / 2, pad, pad);
        addView(mTxtChargeInfo, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(HORIZONTAL);
        TextView cancel = button(context, getResources().getString(R.string.cancel), R.color.text_color_2, pad);
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnDoClickListener != null) mOnDoClickListener.onCancel();
            }
        });
        TextView pay = button(context, "确认支付", R.color.colorPrimary, pad);
        pay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnDoClickListener != null) mOnDoClickListener.confirmToPay();
            }
        });
        buttons.addView(cancel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(pay, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(buttons, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private TextView button(Context context, String text, int colorRes, int pad) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setTextSize(16);
        button.setGravity(Gravity.CENTER);
        button.setTextColor(getResources().getColor(colorRes));
        button.setPadding(pad, pad, pad, pad);
        return button;
    }

    /**
     * @param chargeInfo 需支付的金额，例如 "10金币"
     */
    public void setChargeRemindInfo(String chargeInfo) {
        mTxtChargeInfo.setText("观看需要支付" + chargeInfo + "，是否支付？");
    }

    public void setOnDoClickListener(OnDoClickListener listener) {
        mOnDoClickListener = listener;
    }
}
