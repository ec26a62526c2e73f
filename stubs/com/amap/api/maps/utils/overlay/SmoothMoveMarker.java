/* Stand-in for AMap's SmoothMoveMarker (AMap SDK is not served): a marker that moves along its points
 * over the total duration on a worker thread, reporting the distance left (metres) to its listener. */
package com.amap.api.maps.utils.overlay;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class SmoothMoveMarker {
    public interface MoveListener {
        void move(double distanceLeft);
    }

    private static final long TICK_MS = 100;
    private final AMap map;
    private final List<LatLng> points = new ArrayList<>();
    private BitmapDescriptor descriptor;
    private Marker marker;
    private long totalMillis = 10000;
    private MoveListener listener;
    private volatile Thread mover;

    public SmoothMoveMarker(AMap map) {
        this.map = map;
    }

    public void setDescriptor(BitmapDescriptor descriptor) {
        this.descriptor = descriptor;
        if (marker != null) {
            marker.setIcon(descriptor);
        }
    }

    public void setPoints(List<LatLng> newPoints) {
        points.clear();
        points.addAll(newPoints);
        if (!points.isEmpty()) {
            if (marker == null) {
                marker = map.addMarker(new MarkerOptions().position(points.get(0)).icon(descriptor));
            }
            marker.setPosition(points.get(0));
        }
    }

    /** seconds */
    public void setTotalDuration(int seconds) {
        totalMillis = seconds * 1000L;
    }

    public void setMoveListener(MoveListener listener) {
        this.listener = listener;
    }

    public void startSmoothMove() {
        if (points.size() < 2 || mover != null) {
            return;
        }
        final double total = length(points);
        Thread t = new Thread(() -> {
            long start = System.currentTimeMillis();
            while (mover == Thread.currentThread()) {
                double done = Math.min(1.0, (System.currentTimeMillis() - start) / (double) Math.max(1, totalMillis));
                LatLng at = pointAt(total * done);
                marker.setPosition(at);
                double left = done >= 1.0 ? 0 : total * (1 - done);
                if (listener != null) {
                    listener.move(left);
                }
                if (left == 0) {
                    mover = null;
                    return;
                }
                try {
                    Thread.sleep(TICK_MS);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }, "smooth-move");
        t.setDaemon(true);
        mover = t;
        t.start();
    }

    public void stopMove() {
        Thread t = mover;
        mover = null;
        if (t != null) {
            t.interrupt();
        }
    }

    private LatLng pointAt(double distance) {
        double walked = 0;
        for (int i = 0; i + 1 < points.size(); i++) {
            LatLng a = points.get(i);
            LatLng b = points.get(i + 1);
            double seg = AMapUtils.calculateLineDistance(a, b);
            if (walked + seg >= distance && seg > 0) {
                double t = (distance - walked) / seg;
                return new LatLng(a.latitude + t * (b.latitude - a.latitude), a.longitude + t * (b.longitude - a.longitude));
            }
            walked += seg;
        }
        return points.get(points.size() - 1);
    }

    private static double length(List<LatLng> pts) {
        double sum = 0;
        for (int i = 0; i + 1 < pts.size(); i++) {
            sum += AMapUtils.calculateLineDistance(pts.get(i), pts.get(i + 1));
        }
        return sum;
    }
}
