/*
 * Shows turn-by-turn driving navigation on an AMap navigation view, from the user's position to a
 * locator's position, both passed in as intent extras. onCreate loads the layout, hands the saved
 * state to the map view, fills the start and end lists from the extras and gets the AMapNavi
 * engine, then wires the back controls and the navigation listener. Route work is driven by
 * callbacks: when the engine reports it is initialised, the listener asks for a driving route, and
 * when a route is calculated it starts guidance. Pause, resume and destroy are forwarded both to
 * the map view and to the engine.
 */
package com.callevel.locator.activity.mian;

import android.Manifest;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.AMapNaviView;
import com.amap.api.navi.AMapNaviViewListener;
import com.amap.api.navi.model.AMapLaneInfo;
import com.amap.api.navi.model.AMapModelCross;
import com.amap.api.navi.model.AMapNaviCameraInfo;
import com.amap.api.navi.model.AMapNaviCross;
import com.amap.api.navi.model.AMapNaviInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviTrafficFacilityInfo;
import com.amap.api.navi.model.AMapServiceAreaInfo;
import com.amap.api.navi.model.AimLessModeCongestionInfo;
import com.amap.api.navi.model.AimLessModeStat;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;
import com.autonavi.tbt.TrafficFacilityInfo;
import com.callevel.locator.R;
import com.callevel.locator.base.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class GPSActivity extends BaseActivity {

    /**
     * Set in initNaviData; every use below is guarded by a null check.
     */
    private AMapNavi naviEngine;
    /**
     * Start, end and via points passed to calculateDriveRoute. initNaviData puts one point in each
     * of the first two lists, and wayPoints stays empty in this class, so the route has no
     * intermediate stops.
     */
    private final List<NaviLatLng> startPoints = new ArrayList<>();
    private final List<NaviLatLng> endPoints = new ArrayList<>();
    private final List<NaviLatLng> wayPoints = new ArrayList<>();
    private NaviLatLng locatorLatLng;
    private NaviLatLng myLatLng;
    /**
     * Created on first use and maps view ids to the views found for them; see getCachedView.
     */
    private HashMap gpsViewCache;
    /**
     * Checked on entry; when any is missing they are requested with request code 1000.
     */
    private final String[] requiredPermissions = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_PHONE_STATE
    };

    /**
     * Reads the title and both coordinate pairs from the launching intent. A missing coordinate
     * extra becomes 0.0, so an absent pair yields the point at latitude 0, longitude 0 rather than
     * an error. The permission check runs first, and the rest of the setup follows right after it
     * whatever its outcome.
     */
    private final void initNaviData() {

        if (!hasPermissions(requiredPermissions)) {
            requestPermissionsIfNeeded(requiredPermissions, 1000);
        }
        TextView locatorTitle = (TextView) getCachedView(R.id.bar_title);
        locatorTitle.setText(getIntent().getStringExtra("locatorName"));
        locatorLatLng = new NaviLatLng(getIntent().getDoubleExtra("locatorLatitude",
                0.0D), getIntent().getDoubleExtra("locatorLongitude", 0.0D));
        myLatLng = new NaviLatLng(getIntent().getDoubleExtra("myLatitude",
                0.0D), getIntent().getDoubleExtra("myLongitude", 0.0D));

        // Route goes from the user's own position to the locator.
        this.startPoints.add(this.myLatLng);
        this.endPoints.add(this.locatorLatLng);
        // AMapNavi.getInstance returns a process-wide singleton; onDestroy stops and destroys it.
        this.naviEngine = AMapNavi.getInstance(this);

        if (naviEngine != null) {
            // Turns on the engine's built-in voice guidance; the text callbacks below do nothing
            // with the guidance text.
            naviEngine.setUseInnerVoice(true);
        }
    }

    /**
     * The title bar's back icon and the navigation view's cancel action both close the screen; the
     * other view callbacks do nothing.
     */
    private final void initClickListeners() {
        ((ImageView) getCachedView(R.id.back)).setOnClickListener(
                (new View.OnClickListener() {
                    public final void onClick(View it) {
                        GPSActivity.this.finish();
                    }
                }));
        ((AMapNaviView) this.getCachedView(R.id.mAMapNaviView)).setAMapNaviViewListener(
                (new AMapNaviViewListener() {
                    public void onNaviSetting() {
                    }

                    public void onNaviCancel() {
                        GPSActivity.this.finish();
                    }

                    public boolean onNaviBackClick() {
                        return false;
                    }

                    public void onNaviMapMode(int naviMode) {
                    }

                    public void onNaviTurnClick() {
                    }

                    public void onNextRoadClick() {
                    }

                    public void onScanViewButtonClick() {
                    }

                    public void onLockMap(boolean isLock) {
                    }

                    public void onNaviViewLoaded() {
                    }
                }));
    }

    /**
     * Registers the callbacks that drive the route: onInitNaviSuccess requests the route and
     * onCalculateRouteSuccess starts guidance, while every other callback is a no-op. If the
     * engine was not obtained, nothing is registered and no route is ever requested.
     */
    private final void registerNaviListener() {
        if (naviEngine != null) {
            naviEngine.addAMapNaviListener((new AMapNaviListener() {
                public void onInitNaviFailure() {
                }

                public void onGetNavigationText(String s) {
                }

                public void onLocationChange(AMapNaviLocation aMapNaviLocation) {
                }

                public void onArriveDestination() {
                }

                public void onStartNavi(int i) {
                }

                // Starts guidance with navigation type 1 as soon as a route is calculated; the
                // route ids in the array are not looked at.
                public void onCalculateRouteSuccess(int[] ints) {
                    if (naviEngine != null) {
                        naviEngine.startNavi(1);
                    }

                }

                public void onCalculateRouteFailure(int i) {
                }

                public void onNaviInfoUpdate(NaviInfo naviinfo) {
                }

                public void updateCameraInfo(AMapNaviCameraInfo[] cameraInfos) {
                }

                public void updateIntervalCameraInfo(AMapNaviCameraInfo startCamera,
                                                     AMapNaviCameraInfo endCamera, int status) {
                }

                public void onServiceAreaUpdate(AMapServiceAreaInfo[] serviceAreaInfos) {
                }

                public void showCross(AMapNaviCross cross) {
                }

                public void hideCross() {
                }

                public void showModeCross(AMapModelCross modelCross) {
                }

                public void hideModeCross() {
                }

                public void showLaneInfo(AMapLaneInfo[] laneInfos, byte[] laneBackgroundInfo,
                                         byte[] laneRecommendedInfo) {
                }

                public void showLaneInfo(AMapLaneInfo laneInfo) {
                }

                public void hideLaneInfo() {
                }

                public void notifyParallelRoad(int i) {
                }

                public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo aMapNaviTrafficFacilityInfo) {
                }

                public void OnUpdateTrafficFacility(TrafficFacilityInfo trafficFacilityInfo) {
                }

                public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo[] aMapNaviTrafficFacilityInfo) {
                }

                public void updateAimlessModeStatistics(AimLessModeStat aimLessModeStat) {
                }

                public void updateAimlessModeCongestionInfo(AimLessModeCongestionInfo aimLessModeCongestionInfo) {
                }

                public void onPlayRing(int i) {
                }

                public void onNaviInfoUpdated(AMapNaviInfo aMapNaviInfo) {
                }

                public void onGetNavigationText(int type, String text) {
                }

                public void onGpsOpenStatus(boolean enabled) {
                }

                public void onTrafficStatusUpdate() {
                }

                public void onArrivedWayPoint(int i) {
                }

                // Converts the route preferences into the engine's strategy code, with only the
                // first of strategyConvert's five flags set, and keeps strategy 0 if that fails.
                // It then asks for a driving route over the start, end and empty via lists.
                // Success is reported back through onCalculateRouteSuccess above.
                public void onInitNaviSuccess() {
                    int num = 0;

                    try {
                        Integer strategy = naviEngine != null ?
                                naviEngine.strategyConvert(true, false, false, false, false) : null;
                        // Unboxing a missing strategy fails and falls back to 0.
                        num = strategy;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (naviEngine != null) {
                        naviEngine.calculateDriveRoute(
                                GPSActivity.this.startPoints,
                                GPSActivity.this.endPoints,
                                GPSActivity.this.wayPoints,
                                num);
                    }

                }

                public void onEndEmulatorNavi() {
                }

                public void onReCalculateRouteForYaw() {
                }

                public void onReCalculateRouteForTrafficJam() {
                }

            }));
        }
    }

    /**
     * Calls findViewById only on the first request for an id and answers later requests from
     * gpsViewCache. An id that finds no view stores null, and because get then returns null again,
     * the lookup is repeated on the next request. Ids are autoboxed to Integer keys.
     */
    public View getCachedView(int viewId) {
        View view;
        if (this.gpsViewCache == null) {
            this.gpsViewCache = new HashMap();
        }
        view = (View) this.gpsViewCache.get(viewId);
        if (view == null) {
            view = this.findViewById(viewId);
            this.gpsViewCache.put(viewId, view);
        }
        return view;
    }

    /**
     * After the superclass teardown, releases the map view, then stops and destroys the singleton
     * engine.
     */
    protected void onDestroy() {
        super.onDestroy();
        ((AMapNaviView) GPSActivity.this.getCachedView(R.id.mAMapNaviView
        )).onDestroy();
        if (naviEngine != null) {
            naviEngine.stopNavi();
        }

        if (naviEngine != null) {
            naviEngine.destroy();
        }

    }

    /**
     * Pauses the map view and the running guidance together; onResume undoes both.
     */
    protected void onPause() {
        super.onPause();
        ((AMapNaviView) GPSActivity.this.getCachedView(R.id.mAMapNaviView
        )).onPause();
        if (naviEngine != null) {
            naviEngine.pauseNavi();
        }

    }

    protected void onResume() {
        super.onResume();
        ((AMapNaviView) GPSActivity.this.getCachedView(R.id.mAMapNaviView
        )).onResume();
        if (naviEngine != null) {
            naviEngine.resumeNavi();
        }

    }

    @Override
    protected void initViews(final Bundle savedInstanceState) {
    }

    /**
     * Order matters here. The layout must be set before any getCachedView call, and the map view
     * needs onCreate before it is used. The engine must also exist before registerNaviListener,
     * which does nothing when the engine is null.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gps);
        ((AMapNaviView) this.getCachedView(R.id.mAMapNaviView)).onCreate(savedInstanceState);
        this.initNaviData();
        this.initClickListeners();
        this.registerNaviListener();
    }

}
