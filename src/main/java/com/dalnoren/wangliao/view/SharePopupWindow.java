/*
 * Shows a bottom share popup whose three targets each call share with a type code; share records
 * the type, starts listening for the "share_success" broadcast, closes the popup and passes url,
 * title, content and thumb from the share map to ShareAppUtils. The static sWaitingWindow holds
 * the window waiting for a result, and starting a share in another window stops the previous one
 * listening. A received broadcast unregisters the receiver before calling ShareSuccess, so each
 * registration reports once.
 */
package com.dalnoren.wangliao.view;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import com.dalnoren.wangliao.R;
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
        View view = LayoutInflater.from(context).inflate(R.layout.view_share, null);
        target(view, R.id.tv_share_wechat, 2);
        target(view, R.id.tv_share_moments, 3);
        target(view, R.id.tv_share_qq, 1);
        view.findViewById(R.id.tv_share_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setBottomContent(view);
    }

    private void target(View view, int id, final int shareType) {
        view.findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share(shareType);
            }
        });
    }

    private void share(int shareType) {
        mShareType = shareType;
        // Listening is set up before ShareAppUtils is created so a success broadcast sent during
        // sharing has a receiver.
        listenShareResult();
        dismiss();
        // Keys missing from the share map are passed as null.
        new ShareAppUtils(mContext, shareType, mShareData.get("url"), mShareData.get("title"),
                mShareData.get("content"), mShareData.get("thumb"));
    }

    private void listenShareResult() {
        if (sWaitingWindow != null && sWaitingWindow != this) {
            sWaitingWindow.stopListening();
        }
        sWaitingWindow = this;
        // A second share from the same window keeps its existing receiver instead of registering
        // another.
        if (mShareBroadcast != null) return;
        mShareBroadcast = new DalnorenBroadcastUtils(mContext);
        mShareBroadcast.receiveBroadcast("share_success").setOnReceivebroadcastListener(new DalnorenBroadcastUtils.OnReceiveBroadcastListener() {
            @Override
            public void receiveReturn(Intent intent) {
                // Unregistering before the callback means this window reports a success once even
                // if the host starts another share from inside it.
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
        // The static reference is cleared only if it still points here, so stopping an older
        // window does not drop a newer waiting one.
        if (sWaitingWindow == this) sWaitingWindow = null;
    }

    public int getmShareType() {
        return mShareType;
    }

    public void setOnShareSuccessListener(ShareSuccess shareSuccess) {
        mShareSuccess = shareSuccess;
    }
}
