/* Stand-in for AMap's Polyline (AMap SDK is not served): a line drawn on the map. */
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public class Polyline {
    private final List<LatLng> points;
    private boolean geodesic;

    public Polyline(PolylineOptions options) {
        points = new ArrayList<>(options.points);
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public void setGeodesic(boolean geodesic) {
        this.geodesic = geodesic;
    }
}
