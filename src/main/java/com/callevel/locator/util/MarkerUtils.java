package com.callevel.locator.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.widget.ImageView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.animation.Animation;
import com.amap.api.maps.model.animation.ScaleAnimation;
import com.callevel.locator.R;

/**
 * 设备在地图上的标记
 */
public class MarkerUtils {

    /**
     * 把设备照片放进标记布局，作为标记的图标；没有照片时保留原图标
     */
    public static void setMarkerIcon(Context context, Marker marker, String headPath, View markerView) {
        Bitmap head = CommonUtils.loadBitmap(headPath);
        if (head == null) {
            return;
        }
        ((ImageView) markerView.findViewById(R.id.marker_head)).setImageBitmap(head);
        marker.setIcon(BitmapDescriptorFactory.fromView(markerView));
    }

    /**
     * 位置更新时标记弹跳一下
     */
    public static void animateMarker(AMap aMap, Marker marker) {
        Animation animation = new ScaleAnimation(0.5f, 1f, 0.5f, 1f);
        animation.setDuration(600);
        animation.setInterpolator(new BounceInterpolator());
        marker.setAnimation(animation);
        marker.startAnimation();
    }
}
