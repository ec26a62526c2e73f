/* Stand-in for AMap's Marker (AMap SDK is not served): a point on the map with its image. */
package com.amap.api.maps.model;

import com.amap.api.maps.model.animation.Animation;

public class Marker {
    private LatLng position;
    private String title;
    private BitmapDescriptor icon;
    private float rotateAngle;
    private Animation animation;
    private boolean animating;
    private boolean removed;

    public Marker(MarkerOptions options) {
        position = options.position;
        title = options.title;
        icon = options.icon;
    }

    /** takes the marker off its map */
    public void remove() {
        removed = true;
    }

    public boolean isRemoved() {
        return removed;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public void setRotateAngle(float rotateAngle) {
        this.rotateAngle = rotateAngle;
    }

    public void setAnimation(Animation animation) {
        this.animation = animation;
    }

    /** the renderer plays the animation; here it is only marked as started */
    public boolean startAnimation() {
        animating = animation != null;
        return animating;
    }
}
