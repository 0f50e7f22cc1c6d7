package com.dalnoren.wangliao.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalnoren.wangliao.R;
import com.dalnoren.wangliao.data.Global;
import com.dalnoren.wangliao.net.utils.ShareAppUtils;
import com.dalnoren.wangliao.utils.DalnorenBroadcastUtils;

import java.util.Map;

/**
 * 底部分享框：微信好友、朋友圈、QQ。分享数据 title、url、thumb、content。
 * 分享成功（"share_success" 广播）后回调 ShareSuccess。
 */
public class SharePopupWindow extends BasePopupWindow {

    /**
     * 正在等待分享结果的窗口，新的分享开始时旧窗口停止监听，避免一次成功回调多次。
     */
    private static SharePopupWindow sWaitingWindow;

    private Map<String, String> mShareData;
    /**
     * 0：无，1：QQ，2：微信好友，3：朋友圈（同 ShareAppUtils）
     */
    private int mShareType = 0;
    private ShareSuccess mShareSuccess;
    private DalnorenBroadcastUtils mShareBroadcast;

    public interface ShareSuccess {
        void OnShareSuccess();
    }

    public SharePopupWindow(Context context, Map<String, String> shareData) {
        super(context);
        mShareData = shareData;

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        int pad = Global.dipTopx(context, 15);

        TextView title = new TextView(context);
        title.setText("分享到");
        title.setTextSize(15);
        title.setGravity(Gravity.CENTER);
        title.setTextColor(context.getResources().getColor(R.color.text_color_1));
        title.setPadding(pad, pad, pad, pad);
        root.addView(title);

        LinearLayout targets = new LinearLayout(context);
        targets.setOrientation(LinearLayout.HORIZONTAL);
        targets.addView(target(context, "微信好友", 2, pad), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        targets.addView(target(context, "朋友圈", 3, pad), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        targets.addView(target(context, "QQ", 1, pad), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(targets);

        TextView cancel = new TextView(context);
        cancel.setText(context.getResources().getString(R.string.cancel));
        cancel.setTextSize(16);
        cancel.setGravity(Gravity.CENTER);
        cancel.setTextColor(context.getResources().getColor(R.color.text_color_2));
        cancel.setPadding(pad, pad, pad, pad);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        root.addView(cancel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        setBottomContent(root);
    }

    private TextView target(Context context, String text, final int shareType, int pad) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setTextSize(14);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(context.getResources().getColor(R.color.text_color_1));
        tv.setPadding(0, pad, 0, pad);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share(shareType);
            }
        });
        return tv;
    }

    private void share(int shareType) {
        mShareType = shareType;
        listenShareResult();
        dismiss();
        new ShareAppUtils(mContext, shareType, mShareData.get("url"), mShareData.get("title"),
                mShareData.get("content"), mShareData.get("thumb"));
    }

    private void listenShareResult() {
        if (sWaitingWindow != null && sWaitingWindow != this) {
            sWaitingWindow.stopListening();
        }
        sWaitingWindow = this;
        if (mShareBroadcast != null) return;
        mShareBroadcast = new DalnorenBroadcastUtils(mContext);
        mShareBroadcast.receiveBroadcast("share_success").setOnReceivebroadcastListener(new DalnorenBroadcastUtils.OnReceiveBroadcastListener() {
            @Override
            public void receiveReturn(Intent intent) {
                stopListening();
                if (mShareSuccess != null) {
                    mShareSuccess.OnShareSuccess();
                }
            }
        });
    }

    private void stopListening() {
        if (mShareBroadcast != null) {
            mShareBroadcast.unregisterBroadcast();
            mShareBroadcast = null;
        }
        if (sWaitingWindow == this) sWaitingWindow = null;
    }

    public int getmShareType() {
        return mShareType;
    }

    public void setOnShareSuccessListener(ShareSuccess shareSuccess) {
        mShareSuccess = shareSuccess;
    }
}
