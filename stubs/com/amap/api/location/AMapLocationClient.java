/* Stand-in for AMap's AMapLocationClient (AMap location SDK and the phone's positioning are not here):
 * the phone's position is the fix that a run or a test gives with setDeviceFix(); without one the
 * listener gets error code 12 (no location). Each startLocation() reports once, on the main thread. */
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {
    private static volatile AMapLocation deviceFix;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option;
    private boolean started;

    public AMapLocationClient(Context context) {
    }

    /** The phone's current position (null: none). */
    public static void setDeviceFix(AMapLocation fix) {
        deviceFix = fix;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void startLocation() {
        started = true;
        mainHandler.post(() -> {
            if (started && listener != null) {
                AMapLocation fix = deviceFix;
                listener.onLocationChanged(fix != null ? fix : new AMapLocation(12, "缺少定位权限或无法定位"));
            }
        });
    }

    public void stopLocation() {
        started = false;
    }

    public void onDestroy() {
        started = false;
        listener = null;
    }
}
