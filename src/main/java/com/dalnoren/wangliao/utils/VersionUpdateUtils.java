/*
 * Asks the server for the latest app version and shows a dialog with the outcome. An empty
 * response shows a notice that the app is already the latest version. Otherwise the returned code
 * is compared with the installed version code. Only a higher code brings up a non-cancelable
 * update prompt: its download button fetches the returned appurl, and its close button finishes
 * the Activity. Failures show the server message as a toast.
 */
package com.dalnoren.wangliao.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.dalnoren.wangliao.R;
import com.dalnoren.wangliao.data.BaseDataBean;
import com.dalnoren.wangliao.data.Global;
import com.dalnoren.wangliao.retrofit.utils.BaseListener;
import com.dalnoren.wangliao.retrofit.utils.MyBasePresenter;

import java.util.HashMap;
import java.util.Map;

public class VersionUpdateUtils {

    Context mContext;

    public VersionUpdateUtils(Context context){
        mContext = context;
    }

    public void checkUpdate(){
        // Sent empty, so the request carries no extra parameters.
        HashMap<String, String> paramsMap = new HashMap<>();
        MyBasePresenter.getInstance(mContext)
                .progressShow(false,"")
                .addRequestParams(paramsMap)
                .checkoutAppVersion(new BaseListener() {
                    @Override
                    public void onSuccess(BaseDataBean bdata) {
                        // A null response is taken to mean no newer version exists.
                        if(bdata.response == null){
                            new AlertDialog.Builder(mContext, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                                    .setTitle(mContext.getString(R.string.info))
                                    .setMessage(mContext.getString(R.string.latest_version))
                                    .setPositiveButton(mContext.getString(R.string.close), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.cancel();
                                        }
                                    }).create().show();
                            return;
                        }

                        final Map hashmap = (Map) bdata.response;
                        // The code arrives as a string and is parsed; a non-numeric value throws
                        // NumberFormatException.
                        Integer code = Integer.valueOf((String) hashmap.get("code"));
                        // Example: server code 12 with installed code 11 shows the prompt, while a
                        // server code of 11 or lower shows nothing at all.
                        if (code > Global.getAppVersionCode(mContext)) {
                            // 该版本号比较当前版本大

                            new AlertDialog.Builder(mContext, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                                    .setCancelable(false)
                                    .setTitle(mContext.getString(R.string.info))
                                    .setMessage(mContext.getString(R.string.app_update_tip))
                                    .setPositiveButton(mContext.getString(R.string.download), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Below API 11 the URL is handed to an app that can
                                            // view it; on newer systems it goes to
                                            // DownLoadFileUtil instead.
                                            if (Global.getAndroidSDKVersion() < Build.VERSION_CODES.HONEYCOMB) {
                                                Uri uri = Uri.parse((String) hashmap.get("appurl"));
                                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                                mContext.startActivity(intent);
                                            } else {
                                                new DownLoadFileUtil(mContext).addDownLoadUrl((String) hashmap.get("appurl"));
                                            }
                                        }
                                    }).setNegativeButton(mContext.getString(R.string.close), new DialogInterface.OnClickListener() {
                                // Closing the prompt ends the current screen, so the Context here
                                // must be an Activity.
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    ((Activity) mContext).finish();
                                }
                            }).create().show();
                        }

                    }

                    @Override
                    public void onError(String err) {

                    }

                    @Override
                    public void onFailure(BaseDataBean baseData) {
                        Global.showToast(baseData.msg, mContext);
                    }
                });
    }

}
