/*
 * Lets the user place a circular fence for a device on an AMap map and saves it to the local
 * database, either as a new fence or by editing a WlBean passed in the intent. The fence centre is
 * wherever the map camera settles: each settled position moves a marker and circle there, records
 * the latitude and longitude, and starts a reverse geocode whose callback fills the address line.
 * A single location fix centres the map for a new fence and stores the city name, which then
 * limits keyword searches. Search tips fill a popup list, and choosing one moves the camera.
 * Saving inserts or updates the record, posts two EventBus events and closes the screen.
 */
package com.callevel.locator.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.amap.api.fence.GeoFenceClient;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.DPoint;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.InputtipsQuery;
import com.amap.api.services.help.Tip;
import com.blankj.utilcode.util.ToastUtils;
import com.callevel.locator.R;
import com.callevel.locator.adapter.WlSearchAdapter;
import com.callevel.locator.base.NetWorkActivity;
import com.callevel.locator.db.DBAdapter;
import com.callevel.locator.entity.RefreshLocatorLocationEvent;
import com.callevel.locator.entity.WlBean;
import com.callevel.locator.entity.WlSearchBean;
import com.callevel.locator.state.AppState;
import com.callevel.locator.util.CommonUtils;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Listens to its own views, the map camera, reverse geocoding and input tips; all of these
 * callbacks read and write the fields below.
 */
public class AddWlActivity extends NetWorkActivity implements View.OnClickListener, AMap.OnCameraChangeListener, GeocodeSearch.OnGeocodeSearchListener, Inputtips.InputtipsListener {

    public MapView mapView;
    private TextView titleView,nameView,addressView,radiusView,endView;
    private ImageView backButton;
    private Button saveButton;
    /**
     * Read from the deviceid extra; it is 0 when the extra is absent.
     */
    private int deviceId;
    private SeekBar radiusSeekBar;
    private Marker centerMarker;
    private Circle radiusCircle;
    private LatLng currentLatLng;
    /**
     * Centre written into the saved fence. A new-fence location fix overwrites it, and so does
     * every camera stop, so the value saved is wherever the map last settled.
     */
    private double latitude,longitude;
    private GeoFenceClient geoFenceClient;
    /**
     * Null means a new fence is being created; the save step creates one in that case, so after a
     * save it is never null.
     */
    private WlBean wlBean;
    private GeocodeSearch geocodeSearch;
    private Dialog nameDialog;
    private TextView dialogTitle,dialogSim;
    private EditText dialogContent,searchInput;
    private Button dialogConfirm,dialogCancel;
    private DBAdapter dbAdapter;

    //搜索相关变量
    private String cityName,searchKeyword;
    private InputtipsQuery inputtipsQuery;
    private Inputtips inputtips;
    private ImageView searchButton;
    private ListView searchList;
    private PopupWindow searchPopup;
    private WlSearchAdapter searchAdapter;
    /**
     * The locator preferences carry cityName across visits, so searches have a city before the
     * first fix arrives.
     */
    private SharedPreferences prefs;
    private List<WlSearchBean> searchResults;
    /**
     * Serves as a scratch object while tips are converted and as the list item most recently
     * tapped.
     */
    private WlSearchBean currentSearch;
    private View searchPopupView,activityView;

    private AMapLocationClientOption locationOption = null;
    private AMapLocationClient locationClient = null;
    public AMap aMap;

    /**
     * Receives the single fix requested in initMap. Null results are ignored, and non-zero error
     * codes are only logged.
     */
    public AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation loc) {
            if (null != loc) {
                //错误码
                if (loc.getErrorCode() == 0) {
                    //新设置围栏默认为定位成功点
                    if (null == wlBean) {
                        //解析定位结果
                        latitude = loc.getLatitude();
                        longitude = loc.getLongitude();
                        currentLatLng = new LatLng(latitude, longitude);
                        aMap.moveCamera(CameraUpdateFactory.changeLatLng(currentLatLng));
                        aMap.moveCamera(CameraUpdateFactory.zoomTo(14));
                        addressView.setText(loc.getAddress());
                    }
                    //为修改围栏，传入经纬度
                    else {
                        // When editing, the fix is not used as the centre. Instead the map is
                        // recentred on the stored fence, on top of the call already made during
                        // setup.
                        showFence();
                    }
                    cityName = loc.getCity();
                    // Stored for later visits; the +"" concatenation turns a null city into the
                    // text null.
                    prefs.edit().putString("cityName",cityName+"").apply();

                } else {
                    //显示错误信息ErrCode是错误码，errInfo是错误信息
                    Log.e("AmapError","location Error, ErrCode:"
                            + loc.getErrorCode() + ", errInfo:"
                            + loc.getErrorInfo());
                }
            }
        }

    };

    /**
     * 地理编码查询回调
     */
    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {
    }
    /**
     * 逆地理编码回调
     */
    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        // A null result and a missing or empty formatted address both end in the unknown-location
        // text.
        RegeocodeAddress address = result == null ? null : result.getRegeocodeAddress();
        String formatAddress = address == null ? null : address.getFormatAddress();
        if(TextUtils.isEmpty(formatAddress)){
            addressView.setText("未知位置");
            return;
        }
        // Drops the first six characters when the address is longer than six, so a 10-character
        // address keeps its last 4; six or fewer characters are shown whole. The suffix marks the
        // text as nearby.
        final String addressNoPrefix = formatAddress.length() > 6 ? formatAddress.substring(6) : formatAddress;
        addressView.setText(addressNoPrefix+"附近");
        Log.e("YSF11", "查询经纬度对应详细地址：\n" + addressNoPrefix+"&&"+formatAddress);
    }

    /**
     * 根据经纬度转化为地址
     *
     * @param latLonPoint 经纬度
     */
    private void reverseGeocode(LatLng latLonPoint) {
        LatLonPoint latLonPoint1 = new LatLonPoint(latLonPoint.latitude, latLonPoint.longitude);
        // Requests address data within 500 metres of the point, in the autonavi coordinate type;
        // the answer arrives asynchronously in onRegeocodeSearched.
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint1, 500, "autonavi");
        geocodeSearch.getFromLocationAsyn(query);
    }

    @Override
    protected void onSuccess(JSONObject result, int id, boolean isCache) {

    }

    @Override
    protected void onFailure(String error, int id) {

    }

    /**
     * Builds the name dialog once during setup without showing it; tapping the name field or
     * saving with no name shows it later. The SIM field of the layout is hidden, and both buttons
     * route to onClick.
     */
    private void showNameDialog() {
        nameDialog=new Dialog(this);
        View inflate = getLayoutInflater().inflate(R.layout.dialog_updataname, null);
        dialogTitle = inflate.findViewById(R.id.dialog_title);
        dialogSim = inflate.findViewById(R.id.etSim);
        dialogContent = inflate.findViewById(R.id.etContent);
        dialogConfirm = inflate.findViewById(R.id.dialog_comit);
        dialogCancel = inflate.findViewById(R.id.dialog_cancel);

        dialogSim.setVisibility(View.GONE);
        dialogConfirm.setOnClickListener(this);
        dialogCancel.setOnClickListener(this);
        dialogTitle.setText("编辑围栏名称");
        dialogContent.setHint("请输入围栏名称");

        nameDialog.setContentView(inflate);
        Window window = nameDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setBackgroundDrawableResource(R.drawable.shape_dialog);
    }

    /**
     * The null guard is needed because the client is created only in initMap. This runs from
     * initMap when permission is already held, or from onRequestPermissionsResult once it is
     * granted.
     */
    private void startLocating(){
        if (locationClient!=null) {
            locationClient.startLocation();
        }
    }

    /**
     * Gets the map once, then sets up the geofence client, the geocoder and a one-shot,
     * high-accuracy location client that returns addresses and has a 20-second network timeout.
     * Locating starts here only when fine location is already granted; otherwise request code 1000
     * sends the answer to onRequestPermissionsResult.
     */
    private void initMap() {
        if (aMap == null) {
            aMap = mapView.getMap();
            UiSettings uiSettings = aMap.getUiSettings();
            uiSettings.setZoomControlsEnabled(false);
            uiSettings.setCompassEnabled(true);
        }
        aMap.setOnCameraChangeListener(this);
        geoFenceClient = new GeoFenceClient(getApplicationContext());
        geocodeSearch=new GeocodeSearch(this);
        geocodeSearch.setOnGeocodeSearchListener(this);
        /** 初始化定位 */
        locationClient = new AMapLocationClient(getApplicationContext());
        locationClient.setLocationListener(locationListener);
        /** 设置定位参数 */
        locationOption = new AMapLocationClientOption();
        // 设置定位模式为高精度模式
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        locationOption.setOnceLocation(true);
        locationOption.setNeedAddress(true);
        locationOption.setHttpTimeOut(20000);
        locationClient.setLocationOption(locationOption);


        if (!hasPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION})){
            requestPermissionsIfNeeded(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},1000);
        } else {
            startLocating();
        }
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        // Runs each time the camera settles. These coordinates are what the save step writes.
        latitude = cameraPosition.target.latitude;
        longitude = cameraPosition.target.longitude;
        // The marker and circle are created on the first stop and only moved afterwards. The
        // circle radius comes from the seek bar, so progress 3 gives (3+1)*50 = 200 m.
        if (null == centerMarker) {
            MarkerOptions markerOptions = new MarkerOptions()
                    .anchor(0.5f, 1f)
                    .position(cameraPosition.target)
                    .title("")
                    .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory
                            .decodeResource(getResources(),
                                    R.mipmap.my_location)));
            centerMarker = aMap.addMarker(markerOptions);
        } else {
            centerMarker.setPosition(cameraPosition.target);
        }
        if (null == radiusCircle) {
            radiusCircle = aMap.addCircle(new CircleOptions()
                            .center(cameraPosition.target)
                            .radius((radiusSeekBar.getProgress()+1)*50)
                            .fillColor(Color.argb(150, 190, 220, 255))
                            .strokeColor(Color.argb(100, 207, 231, 235))
                            .strokeWidth(2)
            );
        } else {
            radiusCircle.setCenter(cameraPosition.target);
        }
        DPoint point = new DPoint();
        point.setLatitude(cameraPosition.target.latitude);
        point.setLongitude(cameraPosition.target.longitude);
        // Each stop adds another fence to geoFenceClient with the current radius at the new
        // centre.
        geoFenceClient.addGeoFence(point, (radiusSeekBar.getProgress()+1)*50, "要创建的围栏");
        Log.e("YSF", " 我changeling"+cameraPosition.toString());
        reverseGeocode(cameraPosition.target);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_add_wl);
        deviceId= getIntent().getIntExtra("deviceid", 0);
        // A missing bean extra leaves this null, which selects the create path throughout.
        wlBean= (WlBean) getIntent().getSerializableExtra("bean");
        mapView = findViewById(R.id.mapview);
        mapView.onCreate(savedInstanceState);
        initViews();
        initMap();
        initSearchPopup();
        bindListeners();
        showNameDialog();
        //修改围栏时，无论能否定位都载入围栏的位置、半径和名称
        if (null != wlBean) {
            showFence();
        }
    }

    /** 载入要修改的围栏：位置、半径和名称 */
    private void showFence() {
        currentLatLng = new LatLng(wlBean.getLat(), wlBean.getLgt());
        aMap.moveCamera(CameraUpdateFactory.changeLatLng(currentLatLng));
        aMap.moveCamera(CameraUpdateFactory.zoomTo(14));
        // This is the integer inverse of (progress+1)*50: 300 m gives (300-50)/50 = 5, which saves
        // back as 300 m. A radius of 320 m also gives 5, so saving stores 300 m. The text is set
        // directly as well, because the bar listener runs only when the progress actually changes.
        radiusSeekBar.setProgress((wlBean.getRadiu()-50)/50);
        radiusView.setText(wlBean.getRadiu()+"m");
        nameView.setText(wlBean.getName());
    }

    private void initSearchPopup() {
        searchPopupView = LayoutInflater.from(this).inflate(R.layout.popup_addwl_search, null);
        activityView = getWindow().getDecorView();

        // The popup is full width and 300 dp tall. The third argument makes it focusable, so it
        // takes input until dismissed.
        searchPopup = new PopupWindow(searchPopupView, ViewGroup.LayoutParams.MATCH_PARENT, CommonUtils.dpToPx(context, 300.0F), true);

        searchList = searchPopupView.findViewById(R.id.lv_Addwl_search);
        // searchAdapter already exists here because initViews() ran first.
        searchList.setAdapter(searchAdapter);
    }

    private void initViews() {
        prefs=getSharedPreferences("locator",MODE_PRIVATE);
        // Empty until a location fix has ever stored a city.
        cityName=prefs.getString("cityName","");
        dbAdapter=new DBAdapter(context);
        titleView = findViewById(R.id.bar_title);
        titleView.setText("围栏设置");
        radiusView = findViewById(R.id.tvStart);
        endView = findViewById(R.id.tvEnd);
        nameView = findViewById(R.id.tvName);
        addressView = findViewById(R.id.tvAddress);
        backButton = findViewById(R.id.back);
        saveButton = findViewById(R.id.btSave);
        mapView = findViewById(R.id.mapview);
        radiusSeekBar = findViewById(R.id.seekBar);

        //查询相关控件初始化
        searchInput = findViewById(R.id.etSearch);
        searchButton = findViewById(R.id.ivSearch);
        searchAdapter = new WlSearchAdapter(AddWlActivity.this);
    }

    private void bindListeners() {
        nameView.setOnClickListener(this);
        backButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        // A maximum of 19 gives 20 steps, which (progress+1)*50 maps to 50 through 1000 m.
        radiusSeekBar.setMax(19);
        radiusSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Only the circle and label follow the bar; the geoFenceClient fence keeps the
                // radius from the last camera stop.
                int radius=(i+1)*50;
                radiusView.setText(radius+"m");
                if (null!=radiusCircle) {
                    radiusCircle.setRadius(radius);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        //查询项目中listview的监听
        searchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                currentSearch = (WlSearchBean) adapterView.getAdapter().getItem(i);
                // Tips without a point leave both coordinates null, so tapping one only closes the
                // popup and the map stays where it was.
                if (currentSearch.getLatitude() != null && currentSearch.getLongitude() != null) {
                    aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(currentSearch.getLatitude(), currentSearch.getLongitude())));
                }
                searchPopup.dismiss();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.tvName:
                nameDialog.show();
                break;
            // There is no break after this case. After a non-empty name is set, control falls into
            // the cancel case, and its dismiss closes the dialog. An empty name returns early, so
            // the dialog stays open.
            case R.id.dialog_comit:
                String name = dialogContent.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    CommonUtils.showToast(context,"请先输入围栏名称！");
                    return;
                } else {
                    nameView.setText(name);
                }
            case R.id.dialog_cancel:
                nameDialog.dismiss();
                break;
            case R.id.btSave:
                // The name comes only from this view, which is filled by the dialog or by
                // showFence.
                String wlName = nameView.getText().toString();
                if (TextUtils.isEmpty(wlName)) {
                    CommonUtils.showToast(context,"请先输入围栏名称！");
                    nameDialog.show();
                    return;
                }
                boolean isAdd = false;//默认为修改围栏
                if (null == wlBean) {
                    isAdd = true;
                    wlBean = new WlBean();
                }
                wlBean.setUid(AppState.uid);
                wlBean.setDeviceId(deviceId);
                // Saves the last settled camera centre, which need not be the location fix.
                wlBean.setLat(latitude);
                wlBean.setLgt(longitude);
                // Uses the same mapping as the circle, so progress 19 saves 1000 m.
                wlBean.setRadiu((radiusSeekBar.getProgress()+1)*50);
                wlBean.setName(wlName);
                dbAdapter.open();
                if(isAdd){ //新建围栏时返回该条数据的id
                    // A new fence is marked as chosen and takes the id that insertWl returns, so
                    // the bean posted below carries that id.
                    wlBean.setChoose(1);
                    wlBean.setId(dbAdapter.insertWl(wlBean));
                    CommonUtils.showToast(context,"添加成功");
                } else {
                    dbAdapter.upWl(wlBean);
                    CommonUtils.showToast(context,"修改成功");
                }
                dbAdapter.close();
                // Both events go out before finish(): a refresh flag first, then the saved bean
                // itself.
                EventBus.getDefault().post(new RefreshLocatorLocationEvent(true));
                EventBus.getDefault().post(wlBean);
                finish();
                break;
            case R.id.ivSearch:
                searchKeyword = searchInput.getText().toString().trim();
                if (searchKeyword.isEmpty()) {
                    ToastUtils.showShort("请输入地址后再进行搜索");
                    return;
                }
                // Tips are restricted to cityName, which stays empty until a fix or a stored value
                // supplies it.
                inputtipsQuery = new InputtipsQuery(searchKeyword, cityName);
                inputtipsQuery.setCityLimit(true);
                inputtips = new Inputtips(AddWlActivity.this, inputtipsQuery);
                inputtips.setInputtipsListener(this);
                inputtips.requestInputtipsAsyn();
                break;
        }
    }
    @Override
    protected void onDestroy() {
        // MapView needs each activity lifecycle step passed on to it, as here and in onPause,
        // onResume and onSaveInstanceState.
        super.onDestroy();
        if (null != mapView) {
            mapView.onDestroy();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @TargetApi(23)
    @Override
    public void onRequestPermissionsResult(int permsRequestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(permsRequestCode, permissions, grantResults);
        // 1000 matches the request made in initMap; other codes are left to the superclass.
        if (permsRequestCode==1000) {
            if (allGranted(grantResults)) {
                startLocating();
            } else {
                CommonUtils.showToast(context, "当前未允许定位权限,请在设置中打开！");
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onGetInputtips(List<Tip> result, int rCode) {
        // Builds a new list for each response. A null result is treated as empty and rCode is not
        // checked, so a null result ends in the no-results toast.
        searchResults=new ArrayList<WlSearchBean>();
        if (result == null) {
            result = new ArrayList<>();
        }
        for (Tip tip : result) {
            Logger.d("" + tip.getName());
            currentSearch = new WlSearchBean();
            currentSearch.setName(tip.getName());
            // District and address are joined with no separator between them.
            currentSearch.setAddress(tip.getDistrict() + tip.getAddress());
            // some tips (e.g. keyword suggestions) carry no coordinates
            if (tip.getPoint() != null) {
                currentSearch.setLatitude(tip.getPoint().getLatitude());
                currentSearch.setLongitude(tip.getPoint().getLongitude());
            }
            searchResults.add(currentSearch);
            // Cleared so that the scratch use does not leave a stale tapped item behind.
            currentSearch = null;
        }
        // The popup opens at the bottom of the window's decor view, and only when at least one tip
        // came back.
        if (searchResults.size() > 0) {
            searchAdapter.setItems(searchResults);
            searchPopup.showAtLocation(activityView, Gravity.BOTTOM,0,0);
        } else {
            ToastUtils.showShort("未搜索到相关地点");
        }
    }
}
