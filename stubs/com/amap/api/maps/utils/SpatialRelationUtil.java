/* Stand-in for AMap's SpatialRelationUtil (AMap SDK is not served): the nearest point of a polyline. */
package com.amap.api.maps.utils;

import android.util.Pair;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;

import java.util.List;

public class SpatialRelationUtil {
    /**
     * The point of the line nearest to the given point, with the index of the segment's first
     * point; the segments are taken as flat, longitude scaled by the cosine of the latitude.
     */
    public static Pair<Integer, LatLng> calShortestDistancePoint(List<LatLng> points, LatLng point) {
        if (points == null || points.isEmpty() || point == null) {
            return null;
        }
        int bestIndex = 0;
        LatLng best = points.get(0);
        float bestDistance = AMapUtils.calculateLineDistance(best, point);
        for (int i = 0; i + 1 < points.size(); i++) {
            LatLng a = points.get(i);
            LatLng b = points.get(i + 1);
            double k = Math.cos(Math.toRadians(point.latitude));
            double ax = a.longitude * k, ay = a.latitude, bx = b.longitude * k, by = b.latitude;
            double px = point.longitude * k, py = point.latitude;
            double dx = bx - ax, dy = by - ay;
            double len = dx * dx + dy * dy;
            double t = len == 0 ? 0 : Math.max(0, Math.min(1, ((px - ax) * dx + (py - ay) * dy) / len));
            LatLng onSegment = new LatLng(a.latitude + t * (b.latitude - a.latitude),
                    a.longitude + t * (b.longitude - a.longitude));
            float d = AMapUtils.calculateLineDistance(onSegment, point);
            if (d < bestDistance) {
                bestDistance = d;
                bestIndex = i;
                best = onSegment;
            }
        }
        return new Pair<>(bestIndex, best);
    }
}
