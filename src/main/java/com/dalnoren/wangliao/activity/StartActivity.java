/*
 * Splash screen that restores the saved language, then on a background thread starts location
 * updates and reads stored phone and password. After a fixed 2.5 second wait that thread posts to
 * a main-thread handler. The handler opens MainActivity directly when either credential is
 * missing, otherwise it calls login, which sends the credentials with the latest coordinates.
 * Every login outcome ends by opening MainActivity and finishing this screen. Success first stores
 * the user info, starts RongUtils and finishes the activities tracked in BaseActivity.CONTEXTLIST
 * and MainActivity.MAINCONTEXT.
 */
package com.dalnoren.wangliao.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieSyncManager;

import com.amap.api.location.AMapLocation;
import com.dalnoren.wangliao.R;
import com.dalnoren.wangliao.data.BaseDataBean;
import com.dalnoren.wangliao.data.Global;
import com.dalnoren.wangliao.retrofit.utils.BaseListener;
import com.dalnoren.wangliao.retrofit.utils.MyBasePresenter;
import com.dalnoren.wangliao.utils.LocationUtil;
import com.dalnoren.wangliao.utils.RequestPermissionUtils;
import com.dalnoren.wangliao.utils.RongUtils;
import com.dalnoren.wangliao.utils.SharedPreferenceUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class StartActivity extends Activity{
    /**
     * Empty defaults make the handler skip login when nothing was stored; mLat and mLng stay empty
     * until the first location callback.
     */
    private String mPhone = "", mPassWord = "", mLat = "", mLng = "";
    private int mTimeCount = 5;
    private HashMap<String, String> mCurrLoginInfoMap;
    private Timer mTimer;
    private TimerTask mTask;
    private Timer timer;

    /**
     * Created on the main thread, so handleMessage runs there; the worker thread hands off here
     * rather than starting activities itself.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            // A missing key in the stored map yields null, which isEmpty also treats as empty.
            if( TextUtils.isEmpty(mPhone)||TextUtils.isEmpty(mPassWord) ) {
                Intent intent = new Intent(StartActivity.this, MainActivity.class);
                StartActivity.this.startActivity(intent);
                finish();
            } else {
                login();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The saved language, if any, is applied before the layout is set.
        String lLanguage = new SharedPreferenceUtils(StartActivity.this).getString("language");
        if(!TextUtils.isEmpty(lLanguage)) {
            Global.setLanguage(this,lLanguage);
        }
        setContentView(R.layout.activity_start);
        // When the app's task already exists and the launcher icon is tapped again, this instance
        // finishes so the existing task is resumed instead of a second splash running.
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            String action = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && action.equals(Intent.ACTION_MAIN)) {
                finish();
                return;
            }
        }
        //cookie初始化
        CookieSyncManager.createInstance(this);
        init();
    }

    private void init() {
        new Thread() {
            public void run() {
                super.run();
                initLocation();
                // Only a map with at least two entries is read; otherwise the credentials keep
                // their empty defaults.
                mCurrLoginInfoMap = (HashMap<String, String>) Global.readSerializeData(StartActivity.this, "com.dalnoren.wangliaologininfo");
                if (mCurrLoginInfoMap != null && mCurrLoginInfoMap.size() >= 2) {
                    mPhone = mCurrLoginInfoMap.get("phone");
                    mPassWord = mCurrLoginInfoMap.get("password");
                }
                Global.SDK_VERSION = Global.getAndroidSDKVersion();
                Global.getScreenWH(StartActivity.this);
                try {
                    // Fixed splash delay, which also gives location a chance to report before
                    // login; an interrupt is only logged and the flow continues.
                    sleep(2500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // The message carries no data; the handler only uses it as a signal.
                Message message = new Message();
                mHandler.sendMessage(message);
            }
        }.start();
    }

    public void initLocation() {
        // The permission request uses request code 1, and location starts right after without
        // waiting for the user's answer.
        new RequestPermissionUtils(this).aleraPermission(Manifest.permission.ACCESS_FINE_LOCATION, 1);
        // Each callback overwrites both the activity's string coordinates used by login and the
        // shared values in Global.
        new LocationUtil(this).initLocationAndStart(true, 1000, false, null).setAMapLocationChanged(new LocationUtil.AMapLocationChanged() {
            @Override
            public void aMapLocation(AMapLocation aMapLocation) {
                Global.locationCity = aMapLocation.getCity();
                mLat = aMapLocation.getLatitude() + "";
                mLng = aMapLocation.getLongitude() + "";

                Global.mCurrLat = aMapLocation.getLatitude();
                Global.mCurrLng = aMapLocation.getLongitude();


                Log.e("定位结果", "city " + Global.locationCity + "    mCurrLat   " + Global.mCurrLat + "   mCurrLng " + Global.mCurrLng);
            }
        });
    }

    public void login() {
        // If no fix has arrived yet, lat and lng are sent as empty strings.
        final HashMap<String, String> map = new HashMap<>();
        map.put("name", mPhone);
        map.put("password", mPassWord);
        map.put("lat", mLat);
        map.put("lng", mLng);
        MyBasePresenter.getInstance(this).progressShow(false, "").addRequestParams(map).login(new BaseListener() {
            @Override
            public void onSuccess(BaseDataBean bean) {
                Global.USERINFOMAP = (Map) bean.response;


                //启动融云
                new RongUtils(StartActivity.this).init();

                // Finishes every tracked activity and the old MainActivity, clearing its static
                // reference, so only the MainActivity started below remains.
                if (BaseActivity.CONTEXTLIST != null) {
                    for (Context mContext : BaseActivity.CONTEXTLIST) {
                        ((Activity) mContext).finish();
                    }
                }
                if (MainActivity.MAINCONTEXT != null) {
                    ((Activity) MainActivity.MAINCONTEXT).finish();
                    MainActivity.MAINCONTEXT = null;
                }

                Intent intent = new Intent(StartActivity.this, MainActivity.class);
                StartActivity.this.startActivity(intent);
                finish();
            }

            // On error the user still goes to MainActivity, but USERINFOMAP is not set.
            @Override
            public void onError(String s) {
                Intent intent = new Intent(StartActivity.this, MainActivity.class);
                StartActivity.this.startActivity(intent);
                finish();
            }

            // Same as onError: no user info is stored and MainActivity opens.
            @Override
            public void onFailure(BaseDataBean bean) {
                Intent intent = new Intent(StartActivity.this, MainActivity.class);
                StartActivity.this.startActivity(intent);
                finish();
            }
        });
    }


}
