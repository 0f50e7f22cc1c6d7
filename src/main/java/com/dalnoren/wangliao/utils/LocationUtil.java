/*
 * Adapts an AMap location client: initLocationAndStart configures and starts it with this object
 * as its listener. onLocationChanged records each result and forwards it to two optional
 * consumers, a plain AMapLocationListener and an AMapLocationChanged callback. The latest result
 * is cached, so a callback attached late still gets the current fix at once. The callback and
 * cached location are volatile, so a write on one thread is seen by reads on another.
 */
package com.dalnoren.wangliao.utils;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

/**
 * 定位工具：启动定位客户端，把定位结果交给监听。
 * 定位更新在主线程的 Looper 上进行，所以可以在没有 Looper 的工作线程里启动。
 */
public class LocationUtil implements AMapLocationListener {
    private AMapLocationClient mLocationClient;
    private AMapLocationListener mLocationListener;
    private volatile AMapLocationChanged mAMapLocationChanged;
    private volatile AMapLocation mLastLocation;

    public LocationUtil(Context context) {
        mLocationClient = new AMapLocationClient(context);
    }

    /**
     * @param onceLocation 只定位一次
     * @param interval     定位间隔（毫秒）
     * @param needAddress  是否需要城市信息
     * @param listener     额外的定位监听，可为 null
     */
    public LocationUtil initLocationAndStart(boolean onceLocation, int interval, boolean needAddress, AMapLocationListener listener) {
        // May be null; when set, it is called before the AMapLocationChanged callback for each
        // result.
        mLocationListener = listener;
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setOnceLocation(onceLocation);
        option.setInterval(interval);
        option.setNeedAddress(needAddress);
        mLocationClient.setLocationOption(option);
        // This object, not the caller's listener, is registered, so every result passes through
        // onLocationChanged and gets cached.
        mLocationClient.setLocationListener(this);
        mLocationClient.startLocation();
        return this;
    }

    /**
     * 设置定位结果回调；设置前已有结果时立即回调一次
     */
    public void setAMapLocationChanged(AMapLocationChanged aMapLocationChanged) {
        mAMapLocationChanged = aMapLocationChanged;
        // Read once into a local so the null check and the call use the same value even if a new
        // location arrives in between.
        AMapLocation last = mLastLocation;
        if (last != null) {
            aMapLocationChanged.aMapLocation(last);
        }
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        mLastLocation = aMapLocation;
        if (mLocationListener != null) {
            mLocationListener.onLocationChanged(aMapLocation);
        }
        if (mAMapLocationChanged != null) {
            mAMapLocationChanged.aMapLocation(aMapLocation);
        }
    }

    public interface AMapLocationChanged {
        void aMapLocation(AMapLocation aMapLocation);
    }
}
