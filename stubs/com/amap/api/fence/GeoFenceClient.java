/* Stand-in for AMap's GeoFenceClient (AMap's fence service is not served): keeps the round fences it is given. */
package com.amap.api.fence;

import android.content.Context;

import com.amap.api.location.DPoint;

import java.util.ArrayList;
import java.util.List;

public class GeoFenceClient {
    private final List<Object[]> fences = new ArrayList<>();

    public GeoFenceClient(Context context) {
    }

    public void addGeoFence(DPoint center, float radius, String customId) {
        fences.add(new Object[]{center, radius, customId});
    }
}
