/* Stand-in for AMap's PolylineOptions (AMap SDK is not served): keeps what it is set to. */
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public class PolylineOptions {
    final List<LatLng> points = new ArrayList<>();
    float width;
    int color;
    boolean gradient;
    boolean texture;

    public PolylineOptions addAll(Iterable<LatLng> latLngs) {
        for (LatLng p : latLngs) {
            points.add(p);
        }
        return this;
    }

    public PolylineOptions width(float width) {
        this.width = width;
        return this;
    }

    public PolylineOptions useGradient(boolean gradient) {
        this.gradient = gradient;
        return this;
    }

    public PolylineOptions setUseTexture(boolean texture) {
        this.texture = texture;
        return this;
    }

    public PolylineOptions color(int color) {
        this.color = color;
        return this;
    }
}
