/* Stand-in for AMap's UiSettings (AMap SDK is not served): keeps what it is set to. */
package com.amap.api.maps;

public class UiSettings {
    private boolean zoomControls = true;
    private boolean rotateGestures = true;
    private boolean compass;
    private int zoomPosition;

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControls = enabled;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGestures = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compass = enabled;
    }

    public void setZoomPosition(int position) {
        zoomPosition = position;
    }
}
