/*
 * Shows a device's recorded positions between two chosen times on an AMap map and replays them
 * with a moving marker. On creation the start and end fields get default values and a GET request
 * is sent; its response arrives in onSuccess under historyRequestCode, which turns each record
 * into an offset-corrected point, draws rotated markers and a polyline, reverse-geocodes the last
 * point and prepares a SmoothMoveMarker. The play control runs that marker together with a
 * one-second Timer that advances a progress bar, and stopping or finishing playback reloads the
 * history, which redraws everything. Picking a new start or end time also reloads, and the map
 * view follows the activity's lifecycle callbacks.
 */
package com.callevel.locator.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.maps.utils.SpatialRelationUtil;
import com.amap.api.maps.utils.overlay.SmoothMoveMarker;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.bigkoo.pickerview.TimePickerView;
import com.blankj.utilcode.util.ToastUtils;
import com.callevel.locator.R;
import com.callevel.locator.base.NetWorkActivity;
import com.callevel.locator.dialog.custon.CountdownDialog;
import com.callevel.locator.entity.DeviceInfo;
import com.callevel.locator.entity.LocusBean;
import com.callevel.locator.state.AppState;
import com.callevel.locator.util.CommonUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.netlib.core.http.client.HttpRequest.HttpMethod;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class DeviceLocusActivity extends NetWorkActivity implements View.OnClickListener {
    private TextView startText, endText, titleText, todayLocusText, playText, addressText, timeText, remainingText, allTimeText;//开始时间和结束
    private SharedPreferences prefs;
    private TimePickerView startTimePicker, endTimePicker;
    private Calendar calendar;
    private GeocodeSearch geocodeSearch;
    /**
     * Replaced by every history response; a null parse result becomes an empty list, and the play
     * control refuses to start while it is empty.
     */
    private ArrayList<LocusBean> locusList;
    private Gson gson;
    private DeviceInfo deviceInfo;
    private final int historyRequestCode = 1000;
    private CountdownDialog loadingDialog;
    private ProgressBar progressBar;
    /**
     * maxProgress is the record count times stepValue and is both the progress bar maximum and the
     * total time shown; progressStep is added on each timer tick.
     */
    private int maxProgress, progressStep;
    /**
     * Corrected points of the last non-empty load; the markers, the polyline and the sub-list
     * handed to moveMarker are all built from it, and it is cleared only when new records arrive.
     */
    List<LatLng> latLngs = new ArrayList<>();
    private SmoothMoveMarker moveMarker;
    private Polyline locusLine;
    private Timer playTimer;
    public MapView mapView;
    public AMap aMap;
    /**
     * isStopped decides which branch of the play control runs: true starts playback, false stops
     * it.
     */
    private boolean firstLoad = true, isStopped = true;
    private final int stepValue = 1;
    private RelativeLayout playbackLayout;

    @Override
    protected void initViews(Bundle savedInstanceState) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_locus);
        // loadHistory reads getId and getvKey from this object, so the intent must carry it under
        // "bean".
        deviceInfo = (DeviceInfo) getIntent().getSerializableExtra("bean");
        mapView = findViewById(R.id.mapview);
        // The map view must receive onCreate with the saved state before getMap is used in
        // initMap.
        mapView.onCreate(savedInstanceState);
        // The no-argument overload, not the empty initViews(Bundle); it also sends the first
        // history request.
        initViews();
        setListeners();
        initMap();
    }

    private void initViews() {
        prefs = getSharedPreferences("locator", MODE_PRIVATE);
        startText = findViewById(R.id.tvStart);
        endText = findViewById(R.id.tvEnd);
        titleText = findViewById(R.id.bar_title);
        titleText.setText(CommonUtils.formatCarName(AppState.selectedCarName));
        todayLocusText = findViewById(R.id.tvTodayLocus);
        playText = findViewById(R.id.tvRPlay);
        addressText = findViewById(R.id.tvAddress);
        timeText = findViewById(R.id.tvTime);
        progressBar = findViewById(R.id.progressBar);
        playbackLayout = findViewById(R.id.pgbarRl);
        remainingText = findViewById(R.id.remainingTime);
        allTimeText = findViewById(R.id.allTime);
        // Both counters show "0" until a history response sets the total.
        remainingText.setText("0");
        allTimeText.setText("0");

        calendar = Calendar.getInstance();
        // Must run before loadHistory, which parses these two texts into the request's time
        // bounds.
        setDefaultDates();
        geocodeSearch = new GeocodeSearch(this);
        locusList = new ArrayList<>();
        gson = new Gson();
        loadingDialog = new CountdownDialog(this);
        loadingDialog.show();

        loadHistory();
    }

    private void loadHistory() {
        try {
            // The bounds go out as epoch milliseconds from Date.getTime; the fixed values in the
            // second array pair up position by position with the names in the first, and
            // requestCode 1000 routes the reply to onSuccess.
            request(HttpMethod.GET, "http://203.0.113.10:89/gpsonline/GPSAPI", new String[]{"version", "method", "vid", "vKey", "bTime", "eTime",
                            "version", "timeorder", "intermin", "park"},
                    new String[]{"1", "loadHistory", deviceInfo.getId() + "", deviceInfo.getvKey(), CommonUtils.parseDateTime(startText.getText().toString().trim()).getTime() + "", CommonUtils.parseDateTime(endText.getText().toString().trim()).getTime() + "", "1", "1", "0", "1"}, historyRequestCode, null);
            loadingDialog.show();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("SetTextI18n")
    protected void setDefaultDates() {
        // The start is the current time shifted by -1 through offsetDate, the end is the current
        // time.
        startText.setText(CommonUtils.formatDate(CommonUtils.offsetDate(new Date(), -1)));
        endText.setText(CommonUtils.formatDate(new Date()));

    }

    private void setListeners() {
        startText.setOnClickListener(this);
        endText.setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        playText.setOnClickListener(this);
        todayLocusText.setOnClickListener(this);

        // The six flags enable the first five picker fields and disable the sixth; confirming a
        // time writes it back and reloads at once.
        startTimePicker = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                startText.setText(CommonUtils.formatDate(date));
                loadHistory();
            }
        }).setType(new boolean[]{true, true, true, true, true, false}).a();

        endTimePicker = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                endText.setText(CommonUtils.formatDate(date));
                loadHistory();
            }
        }).setType(new boolean[]{true, true, true, true, true, false}).a();
    }

    private void initMap() {
        // The guard fetches the map only once, so repeated calls keep the same AMap instance.
        if (aMap == null) {
            aMap = mapView.getMap();
            aMap.getUiSettings().setZoomPosition(1);
        }
    }

    @SuppressLint("SimpleDateFormat")
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");

    /**
     * Seconds to text: 75 gives minutes 1 and "01:15"; 3725 gives minutes 62, hours 1, minutes 2,
     * seconds 3725 - 3600 - 120 = 5, so "01:02:05"; zero or negative gives "00:00".
     */
    public static String formatDuration(int seconds) {
        if (seconds <= 0) return "00:00";

        int minutes = seconds / 60;
        if (minutes < 60) {
            seconds = seconds % 60;
            return padTwo(minutes) + ":" + padTwo(seconds);
        }

        int hours = minutes / 60;
        // 360000 seconds reach 100 hours, so anything from there on is shown as "99:59:59".
        if (hours > 99) return "99:59:59";

        minutes = minutes % 60;
        seconds = seconds - hours * 3600 - minutes * 60;
        return padTwo(hours) + ":" + padTwo(minutes) + ":" + padTwo(seconds);
    }

    /**
     * Only 0 to 9 get a leading zero, so 5 becomes "05", while 123 and -3 stay as they are.
     */
    public static String padTwo(int number) {
        return number >= 0 && number < 10 ? "0" + Integer.toString(number) : "" + number;
    }

    @Override
    protected void onFailure(String errorMessage, int requestCode) {

    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void onSuccess(JSONObject response, int requestCode, boolean isSave) {
        Log.e("YSF", "DeviceLocusActivity:" + response);
        switch (requestCode) {
            case historyRequestCode://查询历史记录
                // Old address, time, map overlays and progress are reset first so nothing from the
                // previous range survives an empty result.
                addressText.setText("");
                timeText.setText("");
                aMap.clear();
                progressBar.setProgress(0);

                // The "history" field is itself a JSON string holding an array of records.
                locusList = gson.fromJson(response.optString("history"), new TypeToken<ArrayList<LocusBean>>() {
                }.getType());
                if (locusList == null) {
                    locusList = new ArrayList<>();
                }
                if (locusList.size() > 0) {
                    latLngs.clear();
                    // With stepValue 1, 120 records give a bar maximum of 120 and a total of
                    // "02:00", matching one tick per second.
                    maxProgress = locusList.size() * stepValue;
                    progressBar.setMax(maxProgress);
                    progressStep = 1;
                    // Any running tick timer is cancelled before a new one replaces it.
                    if (playTimer != null) playTimer.cancel();
                    playTimer = new Timer();
                    allTimeText.setText(formatDuration(maxProgress));
                    // The time shown is that of the last record, the same point that is
                    // reverse-geocoded below.
                    timeText.setText(locusList.get(locusList.size() - 1).getRecvt());
                    for (LocusBean bean : locusList) {
                        // Each position is the raw coordinate plus its lat_xz and lng_xz
                        // correction, and the markers use the same sum, so markers and line
                        // coincide.
                        latLngs.add(new LatLng(bean.getLat() + bean.getLat_xz(), bean.getLng() + bean.getLng_xz()));
                        // Flat markers are rotated by 360 minus the record's direction, so dir 90
                        // gives 270.
                        aMap.addMarker(new MarkerOptions()
                                        .position(new LatLng(bean.getLat() + bean.getLat_xz(), bean.getLng() + bean.getLng_xz()))
                                        .title(bean.getPosinfo())
                                        .setFlat(true)
                                        .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.direction)))
                        ).setRotateAngle(360 - bean.getDir());
                    }
                    // The camera is centred on the first point and then zoomed to level 12.
                    aMap.moveCamera(CameraUpdateFactory.changeLatLng(latLngs.get(0)));
                    aMap.moveCamera(CameraUpdateFactory.zoomTo(12f));
                    locusLine = aMap.addPolyline(new PolylineOptions()
                            .addAll(latLngs)
                            .width(10)
                            .useGradient(true)
                            .setUseTexture(true)
                            .color(Color.parseColor("#7AF7EC")));
                    locusLine.setGeodesic(true);

                    // Queries the address of the last point within a 500 radius in the "autonavi"
                    // coordinate type; the answer arrives asynchronously through the listener set
                    // below.
                    geocodeSearch.getFromLocationAsyn(new RegeocodeQuery(new LatLonPoint(latLngs.get(latLngs.size() - 1).latitude, latLngs.get(latLngs.size() - 1).longitude), 500f, "autonavi"));
                    geocodeSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
                        @Override
                        public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

                        }

                        @Override
                        public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {
                            // Only a non-null result with an address updates the text; failures
                            // leave it blank.
                            if (regeocodeResult != null && regeocodeResult.getRegeocodeAddress() != null) {
                                addressText.setText(regeocodeResult.getRegeocodeAddress().getFormatAddress());
                            }
                        }
                    });
                    // A new marker is built on every non-empty load, so playback after a reload
                    // uses the fresh track.
                    moveMarker = new SmoothMoveMarker(aMap);
                    // 设置滑动的图标
                    moveMarker.setDescriptor(BitmapDescriptorFactory.fromResource(R.mipmap.location_icon));
                    LatLng drivePoint = latLngs.get(0);
                    // Finds the track index nearest the first point, puts the exact point there
                    // and starts the marker's path from that index; subList is a view backed by
                    // latLngs.
                    Pair<Integer, LatLng> pair = SpatialRelationUtil.calShortestDistancePoint(latLngs, drivePoint);
                    latLngs.set(pair.first, drivePoint);
                    List<LatLng> subList = latLngs.subList(pair.first, latLngs.size());
                    // 设置滑动的轨迹左边点
                    moveMarker.setPoints(subList);
                    // 设置滑动的总时间
                    moveMarker.setTotalDuration(locusList.size() * 1);
                    moveMarker.setMoveListener(new SmoothMoveMarker.MoveListener() {
                        @Override
                        public void move(double v) {
                            // A reported value of zero is treated as the end of the path; the
                            // reset runs on the UI thread because it touches views.
                            if (v == 0) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        isStopped = true;
                                        playbackLayout.setVisibility(View.GONE);
                                        playText.setText("轨迹回放");
                                        playText.setTextColor(Color.parseColor("#1E90FF"));
                                        if (playTimer != null) playTimer.cancel();
                                        // Reloading rebuilds markers, line and moveMarker and
                                        // resets the bar for the next replay.
                                        loadHistory();
                                        playText.setEnabled(true);
                                    }
                                });
                            }
                        }
                    });
                } else
                    ToastUtils.showShort("所选时间未获取到定位器轨迹数据，请尝试更换时间查询");
                // Dismissed for empty and non-empty results alike.
                loadingDialog.dismiss();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvStart:
                try {
                    // The text is parsed with "yyyy-MM-dd HH:mm" to seed the picker; if that fails
                    // the picker opens at the current time.
                    calendar.setTime(CommonUtils.parseDate(startText.getText().toString().trim(), "yyyy-MM-dd HH:mm"));
                } catch (ParseException e) {
                    calendar.setTime(new Date());
                    e.printStackTrace();
                }
                startTimePicker.setDate(calendar);
                startTimePicker.e();
                break;
            case R.id.tvEnd:
                try {
                    calendar.setTime(CommonUtils.parseDate(endText.getText().toString().trim(), "yyyy-MM-dd HH:mm"));
                } catch (ParseException e) {
                    calendar.setTime(new Date());
                    e.printStackTrace();
                }
                endTimePicker.setDate(calendar);
                endTimePicker.e();
                break;
            case R.id.tvTodayLocus:
                // Passes the same device object on under the same "bean" key.
                startActivity(new Intent(this, TodayLocusActivity.class).putExtra("bean", deviceInfo));
                break;
            case R.id.tvRPlay:
                if (isStopped) {
                    // Playback needs records, otherwise moveMarker was never built for this data.
                    if (locusList.size() == 0) {
                        ToastUtils.showShort("无轨迹数据，无法回放轨迹");
                        return;
                    }
                    isStopped = false;
                    playbackLayout.setVisibility(View.VISIBLE);
                    playText.setText("停止回放");
                    playText.setTextColor(Color.parseColor("#ff0000"));
                    playTimer = new Timer();
                    // First tick at once, then every 1000 ms; each tick shows the current progress
                    // as elapsed time and then adds progressStep, so the first tick shows "00:00"
                    // and moves the bar to 1.
                    playTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        remainingText.setText(formatDuration(progressBar.getProgress()));
                                    } catch (NumberFormatException ex) {
                                        ex.printStackTrace();
                                    }
                                    progressBar.setProgress(progressBar.getProgress() + progressStep);
                                }
                            });
                        }
                    }, 0, 1000);
                    // The marker starts together with the timer so both advance in step.
                    moveMarker.startSmoothMove();
                } else {
                    // Stopping halts the marker, cancels the ticks and reloads so the marker and
                    // the bar start from the beginning again.
                    moveMarker.stopMove();
                    isStopped = true;
                    playbackLayout.setVisibility(View.GONE);
                    playText.setText("轨迹回放");
                    playText.setTextColor(Color.parseColor("#1E90FF"));
                    if (playTimer != null) playTimer.cancel();
                    loadHistory();
                }
                break;
            case R.id.back:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mapView != null) mapView.onDestroy();
        // Cancelling here keeps timer ticks from posting view updates after the activity is gone.
        if (playTimer != null) playTimer.cancel();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 在activity执行onResume时执行mapView.onResume ()，实现地图生命周期管理
        mapView.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        // 在activity执行onSaveInstanceState时执行mapView.onSaveInstanceState (outState)，实现地图生命周期管理
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 在activity执行onPause时执行mapView.onPause ()，实现地图生命周期管理
        mapView.onPause();
    }
}
