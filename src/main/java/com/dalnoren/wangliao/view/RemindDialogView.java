/*
 * Inflates the pay-reminder layout into this LinearLayout and wires its cancel and pay texts to
 * onCancel and confirmToPay of OnDoClickListener. The charge line is built by formatting the
 * pay_to_watch_remind string with the amount the caller passes. Clicks do nothing while no
 * listener is set.
 */
package com.dalnoren.wangliao.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalnoren.wangliao.R;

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
        // Inflating with this view as the root attaches the layout's children, so the findViewById
        // calls below find them.
        LayoutInflater.from(context).inflate(R.layout.view_remind_dialog, this);
        mTxtChargeInfo = (TextView) findViewById(R.id.tv_remind_dialog_charge_info);
        // The cancel and pay handlers read the listener when clicked, so setOnDoClickListener may
        // be called after construction.
        findViewById(R.id.tv_remind_dialog_cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnDoClickListener != null) mOnDoClickListener.onCancel();
            }
        });
        findViewById(R.id.tv_remind_dialog_pay).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnDoClickListener != null) mOnDoClickListener.confirmToPay();
            }
        });
    }

    /**
     * @param chargeInfo 需支付的金额，例如 "10金币"
     */
    public void setChargeRemindInfo(String chargeInfo) {
        // The amount is substituted into the string resource's placeholder, so the surrounding
        // wording comes from resources and only the amount varies.
        mTxtChargeInfo.setText(getResources().getString(R.string.pay_to_watch_remind, chargeInfo));
    }

    public void setOnDoClickListener(OnDoClickListener listener) {
        mOnDoClickListener = listener;
    }
}
