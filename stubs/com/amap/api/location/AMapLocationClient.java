/*
 * Stand-in for AMap's location client (com.amap.api.location.AMapLocationClient), working over
 * android.location.LocationManager: the GPS and network providers' fixes (and the last known one
 * at start) reach the AMapLocationListener on the main thread, with the city from
 * android.location.Geocoder when an address is wanted and a geocoder is present. Updates run on
 * the main looper, so the client may be started from any thread.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Locale;

public class AMapLocationClient {
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
    private final Context mContext;
    private final LocationManager mManager;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption mOption = new AMapLocationClientOption();
    private AMapLocationListener mListener;
    private boolean mStarted;

    private final LocationListener mDeviceListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public AMapLocationClient(Context context) {
        mContext = context.getApplicationContext();
        mManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationOption(AMapLocationClientOption option) {
        mOption = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        mListener = listener;
    }

    public void startLocation() {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mStarted || mManager == null) {
                    return;
                }
                mStarted = true;
                Location last = null;
                List<String> all = mManager.getAllProviders();
                for (String provider : PROVIDERS) {
                    if (!all.contains(provider)) {
                        continue;
                    }
                    try {
                        mManager.requestLocationUpdates(provider, mOption.interval, 0, mDeviceListener, Looper.getMainLooper());
                        Location l = mManager.getLastKnownLocation(provider);
                        if (l != null && (last == null || l.getTime() > last.getTime())) {
                            last = l;
                        }
                    } catch (SecurityException e) {
                        // In this stub a missing location permission is only printed, so the
                        // listener gets no callback. The AMap client instead reports a failed fix
                        // through onLocationChanged, with an error code on the AMapLocation.
                        e.printStackTrace();
                    }
                }
                if (last != null) {
                    deliver(last);
                }
            }
        });
    }

    private void deliver(Location location) {
        if (!mStarted) {
            return;
        }
        if (mOption.onceLocation) {
            mStarted = false;
            mManager.removeUpdates(mDeviceListener);
        }
        final AMapLocation result = new AMapLocation(location);
        if (!mOption.needAddress || !Geocoder.isPresent()) {
            report(result);
            return;
        }
        new Thread() {
            @Override
            public void run() {
                try {
                    List<Address> list = new Geocoder(mContext, Locale.getDefault())
                            .getFromLocation(result.getLatitude(), result.getLongitude(), 1);
                    if (list != null && !list.isEmpty()) {
                        result.setCity(list.get(0).getLocality());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        report(result);
                    }
                });
            }
        }.start();
    }

    private void report(AMapLocation location) {
        if (mListener != null) {
            mListener.onLocationChanged(location);
        }
    }
}
