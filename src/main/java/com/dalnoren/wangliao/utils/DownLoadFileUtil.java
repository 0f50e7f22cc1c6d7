/*
 * Queues an APK download with the system DownloadManager into the app's external downloads
 * directory, then registers a one-off receiver for download completion. The receiver ignores
 * completions for other download ids, unregisters itself on the matching one, and starts the
 * installer with the downloaded file's URI. Each addDownLoadUrl call makes its own request and its
 * own receiver.
 */
package com.dalnoren.wangliao.utils;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import com.dalnoren.wangliao.R;
import com.dalnoren.wangliao.data.Global;

/**
 * 用系统 DownloadManager 下载新版本安装包，下载完成后打开安装界面。
 */
public class DownLoadFileUtil {

    private Context mContext;

    public DownLoadFileUtil(Context context) {
        // The application context is kept because the receiver is registered and unregistered on
        // it and can outlive the calling screen.
        mContext = context.getApplicationContext();
    }

    public void addDownLoadUrl(String url) {
        final DownloadManager manager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle(mContext.getString(R.string.app_name));
        request.setMimeType("application/vnd.android.package-archive");
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // The millisecond timestamp in the file name keeps each download from overwriting an
        // earlier one.
        request.setDestinationInExternalFilesDir(mContext, Environment.DIRECTORY_DOWNLOADS, "wangliao_" + System.currentTimeMillis() + ".apk");
        final long downloadId = manager.enqueue(request);
        Global.showToast("开始下载", mContext);

        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Completions for other download ids return early and leave the receiver
                // registered until this id finishes.
                if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != downloadId) return;
                mContext.unregisterReceiver(this);
                Uri apk = manager.getUriForDownloadedFile(downloadId);
                // A null URI means no completed file exists for this id, for example after a
                // failed download, so nothing is opened.
                if (apk == null) return;
                Intent install = new Intent(Intent.ACTION_VIEW);
                install.setDataAndType(apk, "application/vnd.android.package-archive");
                // NEW_TASK is needed because the activity is started from an application context;
                // the read grant lets the installer open the content URI.
                install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                mContext.startActivity(install);
            }
        };
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // 完成广播来自系统下载进程，Android 13 起需声明 RECEIVER_EXPORTED
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            mContext.registerReceiver(receiver, filter);
        }
    }
}
