/* Stand-in for AMap navigation's AMapNavi (AMap's navigation engine is not served): initialises when a
 * listener is added, keeps the drive route it is asked to plan (onCalculateRouteSuccess) and answers
 * startNavi with onStartNavi; listeners are called on the main thread. */
package com.amap.api.navi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.navi.model.NaviLatLng;

import java.util.ArrayList;
import java.util.List;

public class AMapNavi {
    private static AMapNavi instance;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<AMapNaviListener> listeners = new ArrayList<>();
    private final List<NaviLatLng> from = new ArrayList<>();
    private final List<NaviLatLng> to = new ArrayList<>();
    private int strategy;
    private boolean innerVoice;
    private boolean navigating;
    private boolean paused;
    private int routeId;

    private AMapNavi() {
    }

    public static synchronized AMapNavi getInstance(Context context) {
        if (instance == null) {
            instance = new AMapNavi();
        }
        return instance;
    }

    public void setUseInnerVoice(boolean use) {
        innerVoice = use;
    }

    public void addAMapNaviListener(final AMapNaviListener listener) {
        listeners.add(listener);
        mainHandler.post(listener::onInitNaviSuccess);
    }

    /** congestion, avoid highway, avoid cost, prefer highway, several routes: one bit each */
    public int strategyConvert(boolean congestion, boolean avoidSpeed, boolean cost, boolean highSpeed, boolean multipleRoute) {
        return (congestion ? 1 : 0) | (avoidSpeed ? 2 : 0) | (cost ? 4 : 0) | (highSpeed ? 8 : 0) | (multipleRoute ? 16 : 0);
    }

    public boolean calculateDriveRoute(List<NaviLatLng> start, List<NaviLatLng> end, List<NaviLatLng> wayPoints, int strategy) {
        from.clear();
        to.clear();
        if (start == null || start.isEmpty() || end == null || end.isEmpty()) {
            for (AMapNaviListener l : new ArrayList<>(listeners)) {
                mainHandler.post(() -> l.onCalculateRouteFailure(3));
            }
            return false;
        }
        from.addAll(start);
        to.addAll(end);
        this.strategy = strategy;
        final int[] ids = {++routeId};
        for (AMapNaviListener l : new ArrayList<>(listeners)) {
            mainHandler.post(() -> l.onCalculateRouteSuccess(ids));
        }
        return true;
    }

    public boolean startNavi(final int type) {
        if (to.isEmpty()) {
            return false;
        }
        navigating = true;
        for (AMapNaviListener l : new ArrayList<>(listeners)) {
            mainHandler.post(() -> l.onStartNavi(type));
        }
        return true;
    }

    public List<NaviLatLng> getRouteStart() {
        return new ArrayList<>(from);
    }

    public List<NaviLatLng> getRouteEnd() {
        return new ArrayList<>(to);
    }

    public boolean isNavigating() {
        return navigating && !paused;
    }

    public void pauseNavi() {
        paused = true;
    }

    public void resumeNavi() {
        paused = false;
    }

    public void stopNavi() {
        navigating = false;
    }

    public void destroy() {
        listeners.clear();
        navigating = false;
        synchronized (AMapNavi.class) {
            instance = null;
        }
    }
}
