/*
 * Wraps LocalBroadcastManager so each instance holds one receiver: receiveBroadcast registers it
 * for an action and returns this so a listener can be chained on, and unregisterBroadcast removes
 * it. sendBroadcast delivers within the app only, putting the given Bundle under the "data" extra.
 */
package com.dalnoren.wangliao.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

/**
 * 应用内广播：发送时数据放在 "data" 下
 */
public class DalnorenBroadcastUtils {
    private LocalBroadcastManager mManager;
    private BroadcastReceiver mReceiver;
    private OnReceiveBroadcastListener mListener;

    public DalnorenBroadcastUtils(Context context) {
        // The application context is used, so the instance does not hold on to an Activity.
        mManager = LocalBroadcastManager.getInstance(context.getApplicationContext());
    }

    public DalnorenBroadcastUtils receiveBroadcast(String action) {
        // The receiver reads mListener when a broadcast arrives, so a listener set after
        // registering still receives it.
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (mListener != null) {
                    mListener.receiveReturn(intent);
                }
            }
        };
        mManager.registerReceiver(mReceiver, new IntentFilter(action));
        return this;
    }

    public void setOnReceivebroadcastListener(OnReceiveBroadcastListener listener) {
        mListener = listener;
    }

    public void unregisterBroadcast() {
        // The null check makes a second call, or a call with no prior registration, do nothing.
        if (mReceiver != null) {
            mManager.unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

    public void sendBroadcast(String action, Bundle bundle) {
        Intent intent = new Intent(action);
        intent.putExtra("data", bundle);
        mManager.sendBroadcast(intent);
    }

    public interface OnReceiveBroadcastListener {
        void receiveReturn(Intent intent);
    }
}
