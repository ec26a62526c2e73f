package com.callevel.locator.activity;

import com.loopj.android.http.AsyncHttpClient;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.PersistableBundle;
import androidx.core.content.ContextCompat;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.callevel.locator.Locator_Application;
import com.callevel.locator.R;
import com.callevel.locator.adapter.DeviceAdapter;
import com.callevel.locator.activity.mian.AddCar2Activity;
import com.callevel.locator.activity.mian.GPSActivity;
import com.callevel.locator.activity.user.NewLoginActivity;
import com.callevel.locator.base.NetWorkActivity;
import com.callevel.locator.dialog.custon.CountdownDialog;
import com.callevel.locator.entity.CarOffLineEvent;
import com.callevel.locator.entity.DeviceInfo;
import com.callevel.locator.entity.DeviceSelectChangeEvent;
import com.callevel.locator.entity.HeadChangEvent;
import com.callevel.locator.entity.LocatorBean;
import com.callevel.locator.entity.MessageEvent;
import com.callevel.locator.entity.PushUpdateEvent;
import com.callevel.locator.entity.RefreshLocatorLocationEvent;
import com.callevel.locator.keepalive.ScreenBroadcastReceiver;
import com.callevel.locator.server.MonitorService;
import com.callevel.locator.state.AppState;
import com.callevel.locator.util.CommonUtils;
import com.callevel.locator.util.MarkerUtils;
import com.callevel.locator.util.SendSocketData;
import com.callevel.locator.util.span.SpanUtils;
import com.orhanobut.logger.Logger;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.netlib.core.http.client.HttpRequest.HttpMethod;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class MainActivity extends NetWorkActivity implements View.OnClickListener, AMapLocationListener {
    public ImageView userButton;
    public ImageView settingsButton;
    public ImageView listeningIcon;
    private Button realTimeButton;

    private TextView titleView;
    private TextView onlineStatusView;
    private TextView addressView;
    private TextView dateView;
    private TextView modeView;
    private ImageView powerIcon;
    private ImageView refreshButton;
    private LinearLayout gpsButton;
    private TextView listeningText;
    private LinearLayout listeningButton;
    private ImageView trackButton;
    private int powerLevel;
    private LinearLayout offlineLayout;
    private Intent navigationIntent;
    private Intent monitorServiceIntent;
    private Bundle serviceBundle;
    private boolean refreshRequested;
    private SharedPreferences prefs;
    public AMap aMap = null;
    private Marker locatorMarker = null;
    private LatLng locatorLatLng = null;
    private boolean isInited = false;
    public MapView mapView = null;
    private ArrayList<LocatorBean> locatorBeans = null;
    private final int requestLogin = 1000;
    private final int requestDeviceList = 1001;
    private final int requestLocatorLocation = 1002;
    private int requestDelete = 1003;
    private AsyncHttpClient httpClient;
    private String exKey;
    private boolean autoLoginEnabled = true;
    private double myLatitude;
    private double myLongitude;
    private AMapLocationClient locationClient;
    private MyLocationStyle myLocationStyle;
    private boolean locatorLocated = false;
    private boolean moveToDevice = true;
    private ArrayList<DeviceInfo> devices;
    private int requestAddDevice = 11;
    private Long lastBackPressTime = 0l;
    private String simNumber;
    private ScreenBroadcastReceiver screenReceiver;
    private AMapLocationClientOption locationOption = null;
    private boolean firstLocation = true;
    private boolean keepLocating = true;
    private double locatorLatitude = 0;
    private double locatorLongitude = 0;
    private double baiduLatitude = 0;
    private double baiduLongitude = 0;
    private String locatorAddress = "";
    private final int requestVKey = 10082;
    private int selectedIndex;
    private int retryCount = 0;
    private PopupWindow devicePopup;
    private WindowManager.LayoutParams devicePopupParams;
    private ListView deviceListView;
    private DeviceAdapter deviceAdapter;
    private DeviceInfo selectedDevice;
    private Dialog voiceDialog;
    private TextView voiceDialogTitle;
    private EditText phoneInput;
    private Button voiceConfirmButton;
    private Button voiceCancelButton;
    private View navigationDialogView;
    private AlertDialog navigationDialog;
    private WindowManager.LayoutParams navigationDialogParams;
    private CountdownDialog loadingDialog;
    private Timer retryTimer;
    public Dialog hintDialog;
    private int listeningState = 0;

    private CountDownTimer realTimeCountDown = new CountDownTimer(10000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            if ((listeningState & 2) != 0) {
                listeningButton.setEnabled(true);
                listeningText.setTextColor(Color.parseColor("#4289E5"));
            }
            if ((listeningState & 1) != 0) {
                realTimeButton.setEnabled(true);
                realTimeButton.setBackground(ContextCompat.getDrawable(MainActivity.this ,R.mipmap.position));
            }
            listeningState = 0;
        }
    };

    public static int parseBatteryLevel(String state) {
        if (TextUtils.isEmpty(state)) {
            return 0;
        } else {
            if (state.contains("%")) {
                String[] infoArray = state.split("\\(");
                String powerLevelPercent = infoArray[infoArray.length - 1].trim();
                try {
                    return Integer.valueOf(powerLevelPercent.substring(0, powerLevelPercent.length() - 2));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    Logger.d("获取电量失败!!!");
                    return 100;
                }
            } else {
                return 0;
            }
        }
    }

    private void moveMapToLocator(double latitude, double longitude) {
        if (latitude == 0 || longitude == 0) {
            aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(myLatitude, myLongitude)));
            return;
        }
        locatorLatLng = new LatLng(latitude, longitude);
        Logger.d("DDQ - path == headpath" + AppState.deviceId);
        if (locatorMarker == null) {
            locatorMarker = aMap.addMarker(new MarkerOptions().position(locatorLatLng)
                    .anchor(0.1f, 1.0f)
                    .title("")
                    .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.location5))));

            MarkerUtils.setMarkerIcon(this,locatorMarker,prefs.getString("headpath"+AppState.deviceId, ""), LayoutInflater.from(this).inflate(R.layout.marker_layout, null));

            aMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    return true;
                }
            });
        }else{

            MarkerUtils.setMarkerIcon(this,locatorMarker,prefs.getString("headpath"+AppState.deviceId, ""), LayoutInflater.from(this).inflate(R.layout.marker_layout, null));
            MarkerUtils.animateMarker(aMap,locatorMarker);
            locatorMarker.setPosition(locatorLatLng);
        }
        aMap.moveCamera(CameraUpdateFactory.changeLatLng(locatorLatLng));
    }

    private void sendSmsCommand(int commandType, String phone, String message) {
        if (hasPermissions(new String[]{Manifest.permission.SEND_SMS, Manifest.permission.READ_PHONE_STATE})) {
            sendSms(phone, message);
            if (commandType == 1) {
                SendSocketData.getInstance().SendOrder(devices.get(selectedIndex).getGprs(), devices.get(selectedIndex).getCarName(), "7504", "<cmd><id>7504</id><param>60</param><param></param></cmd>");
                prefs.edit().putInt("scplType" + devices.get(selectedIndex).getId(), 2).apply();
                prefs.edit().putInt("scpl" + devices.get(selectedIndex).getId(), 60).apply();
                startService(new Intent(this, MonitorService.class));
                prefs.edit().putBoolean("offLine" + devices.get(selectedIndex).getId(), false).apply();
                offlineLayout.setVisibility(View.GONE);
            }
        } else {
            ToastUtils.showShort("未允许发送短信的权限，请前往设置页面开启发送短信，读取联系人权限");
        }
    }

    private void updateOnlineStatus(long timeStamp) {
        if ((System.currentTimeMillis() - timeStamp) / 1000 / 60 > 3) {
            onlineStatusView.setText("·离线");
        } else {
            onlineStatusView.setText("·在线");
        }
    }

    private void selectDevice(DeviceInfo device) {
        selectedIndex = 0;
        titleView.setText(CommonUtils.formatCarName(device.getCarName()));
        simNumber = device.getSim();

        AppState.deviceId = device.getId();
        AppState.terminalId = device.getGprs();
        AppState.carName = device.getCarName();
        AppState.vKey = device.getvKey();
        requestLocation(AppState.deviceId, device.getvKey());
    }

    public static String getLocationTypeName(String state) {
        if (state.contains("WIFI")) {
            return "WIFI定位";
        } else if (state.contains("LBS")) {
            return "网络定位";
        } else if (state.contains("GPS")) {
            return "GPS定位";
        } else {
            return "";
        }
    }

    private void showHintContent(int hintType, String locatorAddress) {
        View view = getLayoutInflater().inflate(R.layout.dialog_hint, null);
        TextView hintContent = view.findViewById(R.id.hint_content);
        TextView dialogTitle = view.findViewById(R.id.dialog_title);
        switch (hintType) {
            case 0:
                dialogTitle.setText("唤醒打点");
                hintContent.setText(locatorAddress);
                break;
            case 1:
                dialogTitle.setText("切换模式");
                hintContent.setText(locatorAddress);
                break;
            case 2:
                dialogTitle.setText("启动高德地图");
                hintContent.setText(SpanUtils.highlight(locatorAddress, locatorAddress, Color.parseColor("#ff0000")));
                break;
            case 3:
                dialogTitle.setText("启动百度地图");
                hintContent.setText(SpanUtils.highlight(locatorAddress, locatorAddress, Color.parseColor("#ff0000")));
                break;
        }
        hintContent.post(new Runnable() {
            @Override
            public void run() {
                if (hintContent.getLineCount() > 1) {
                    hintContent.setGravity(Gravity.CENTER_VERTICAL);
                }
            }
        });
        view.findViewById(R.id.dialog_hint_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hintDialog.dismiss();
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        });
        switch (hintType) {
            case 0:
                view.findViewById(R.id.dialog_hint_comit).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sendSmsCommand(0, devices.get(selectedIndex).getSim(), ("WAKEUPDATELOCATION" + devices.get(selectedIndex).getGprs() + CommonUtils.formatDate(new Date(), "yyyyMMdd") + "END"));
                        hintDialog.dismiss();
                    }
                });
                break;
            case 1:
                view.findViewById(R.id.dialog_hint_comit).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sendSmsCommand(1, devices.get(selectedIndex).getSim(), "WAKESWITCHMODE" + devices.get(selectedIndex).getGprs() + CommonUtils.formatDate(new Date(), "yyyyMMdd") + "END");
                        hintDialog.dismiss();
                    }
                });
                break;
            case 2:
                view.findViewById(R.id.dialog_hint_comit).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        intent.addCategory("android.intent.category.DEFAULT");
                        Uri uri = Uri.parse("androidamap://keywordNavi?sourceApplication=米蛙&keyword=" + MainActivity.this.locatorAddress + "&style=2");
                        intent.setData(uri);
                        startActivity(intent);
                        hintDialog.dismiss();
                    }
                });
                break;
            case 3:
                view.findViewById(R.id.dialog_hint_comit).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setData(Uri.parse("baidumap://map/geocoder?location=" + baiduLatitude + "," + baiduLongitude));

                        startActivity(intent); //启动调用
                        hintDialog.dismiss();
                    }
                });
                break;
        }
        hintDialog.setContentView(view);
    }

    private void moveMapToTarget(boolean showDevice) {
        if (showDevice) {
            if (locatorLocated) {
                aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(locatorLatitude, locatorLongitude)));
                moveToDevice = false;
            } else {
                ToastUtils.showShort("未获取到定位器的位置");
            }
        } else {
            if (myLongitude != 0 && myLatitude != 0) {
                aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(myLatitude, myLongitude)));
                moveToDevice = true;
            } else {
                ToastUtils.showShort("未获取到您的当前位置");
            }
        }
    }

    private void setPowerIcon(int powerInfo) {
        CommonUtils.setPowerImage(powerIcon, powerInfo);
    }

    private void requestLocation(int deviceId, String province) {
        if (TextUtils.isEmpty(province)) {
            if (AppState.isRefreshing) {
                setBodyParams(new String[]{"version", "method", "name", "pwd"}, new String[]{"1", "vLoginSystem", AppState.addedDeviceName, "000000"});
            } else {
                setBodyParams(new String[]{"version", "method", "name", "pwd"}, new String[]{"1", "vLoginSystem", devices.get(selectedIndex).getCarName(), "000000"});
            }
            request(HttpMethod.POST, "http://203.0.113.10:89/gpsonline/GPSAPI?", new String[]{}, new String[]{}, requestVKey, null);
        } else {
            request(HttpMethod.GET, "http://203.0.113.10:89/gpsonline/GPSAPI", new String[]{"version", "method", "vid", "vKey"}, new String[]{"1", "loadLocation", "" + deviceId, province}, requestLocatorLocation, null);
        }
    }

    private void deleteVehicle(int id) {
        if (!TextUtils.isEmpty(exKey)) {
            setBodyParams(new String[]{"tableName", "vehicel.id", "exkey"}, new String[]{"vehicle", "" + id, exKey});
            request(HttpMethod.POST, "http://vip4.exlive.cn/synthReports/mobile_to_synth/mobileTosynthAction_del.action", new String[]{}, new String[]{}, requestDelete, null);
        } else {
            autoLogin();
        }
    }

    private void findVehicle(String exKey) {
        String fullUrl = CommonUtils.buildUrl("http://vip4.exlive.cn/synthReports/mobile_to_synth/mobileTosynthAction_find.action");
        request(HttpMethod.PUT, fullUrl, new String[]{"tableName", "exkey", "pageSize", "pager.offset"}, new String[]{"vehicle", exKey, "1000", "0"}, requestDeviceList, null);
    }

    @SuppressLint("SdCardPath")
    private boolean isAppInstalled(String uri) {
        return new File("/data/data/" + uri).exists();
    }

    private void initVoiceDialog() {
        voiceDialog = new Dialog(this);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_voice_monitoring, null);
        voiceDialogTitle = dialogView.findViewById(R.id.dialog_title);
        phoneInput = dialogView.findViewById(R.id.etContent);
        voiceConfirmButton = dialogView.findViewById(R.id.dialog_comit);
        voiceCancelButton = dialogView.findViewById(R.id.dialog_cancel);

        voiceCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                voiceDialog.dismiss();
            }
        });

        voiceConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = phoneInput.getText().toString();
                if (CommonUtils.isMobileNumber(phone)) {
                    String command = "<cmd><id>7029</id><param>监听</param><param>" + phone + "</param><param></param></cmd>";
                    SendSocketData.getInstance().SendOrder(devices.get(selectedIndex).getGprs(), devices.get(selectedIndex).getCarName(), "7029", command);

                    voiceDialog.dismiss();
                    listeningButton.setEnabled(false);
                    listeningText.setTextColor(Color.parseColor("#d2d2d2"));
                    listeningState |= 2;
                    realTimeCountDown.start();
                } else {
                    ToastUtils.showShort("请输入正确的手机号码");
                }
            }
        });

        voiceDialogTitle.setText("语音监护");

        phoneInput.setHint("请输入监护的手机号码");

        voiceDialog.setContentView(dialogView);
        Window dialogWindow = voiceDialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);

        dialogWindow.setBackgroundDrawableResource(R.drawable.shape_dialog);

        /* 初始化 navigation dialog */
        navigationDialogView = LayoutInflater.from(this).inflate(R.layout.dialog_change_gps, null);

        navigationDialogView.findViewById(R.id.baiduMap_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAppInstalled("com.baidu.BaiduMap")) {
                    ToastUtils.showShort("准备启动百度地图中~");
                    showBottomDialog(3, "“" + CommonUtils.formatCarName(devices.get(selectedIndex).getCarName()) + "”的位置为：" + locatorAddress + "。进入百度地图后可选择目的地进行导航");
                } else {
                    Toast.makeText(context,"未安装百度地图，启用app驾车导航中~",Toast.LENGTH_SHORT).show();
                    if (!isFinishing()) {
                        loadingDialog.show();
                    }
                    navigationIntent = new Intent(MainActivity.this, GPSActivity.class);
                    navigationIntent.putExtra("locatorName", titleView.getText().toString().trim());
                    navigationIntent.putExtra("locatorLatitude", locatorLatitude);
                    navigationIntent.putExtra("locatorLongitude", locatorLongitude);
                    navigationIntent.putExtra("myLatitude", myLatitude);
                    navigationIntent.putExtra("myLongitude", myLongitude);
                    startActivity(navigationIntent);
                }

                navigationDialog.dismiss();
            }
        });

        navigationDialogView.findViewById(R.id.gaodeMap_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAppInstalled("com.autonavi.minimap")) {
                    ToastUtils.showShort("准备启动高德地图中~");
                    showBottomDialog(2, "“" + CommonUtils.formatCarName(devices.get(selectedIndex).getCarName()) + "”的位置为：" + locatorAddress + "。进入高德地图后可选择目的地进行导航");
                } else {
                    if(!isFinishing()) {
                        Toast.makeText(context,"未安装高德地图，启用app驾车导航中~",Toast.LENGTH_SHORT).show();
                        loadingDialog.show();
                    }
                        navigationIntent = new Intent(MainActivity.this, GPSActivity.class);
                        navigationIntent.putExtra("locatorName", titleView.getText().toString().trim());
                        navigationIntent.putExtra("locatorLatitude", locatorLatitude);
                        navigationIntent.putExtra("locatorLongitude", locatorLongitude);
                        navigationIntent.putExtra("myLatitude", myLatitude);
                        navigationIntent.putExtra("myLongitude", myLongitude);
                        startActivity(navigationIntent);
                }

                navigationDialog.dismiss();
            }
        });

        navigationDialog = new AlertDialog.Builder(this).setView(navigationDialogView).create();

        navigationDialog.getWindow().setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.dialog_style));
    }

    private void initDeviceList() {
        devicePopupParams = getWindow().getAttributes();

        View popupView = LayoutInflater.from(MainActivity.this).inflate(R.layout.devicelist, null);
        devicePopup = new PopupWindow(popupView, CommonUtils.dpToPx(MainActivity.this, 180), LinearLayout.LayoutParams.WRAP_CONTENT);
        devicePopup.update();
        devicePopup.setBackgroundDrawable(new BitmapDrawable(getApplicationContext().getResources(), Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        devicePopup.setOutsideTouchable(true);
        devicePopup.setFocusable(true);

        deviceListView = popupView.findViewById(R.id.lv);
        devices = new ArrayList<>();
        deviceAdapter = new DeviceAdapter(context, devices);

        deviceListView.setAdapter(deviceAdapter);
    }

    @SuppressLint("SetTextI18n")
    private void initWidgets() {
        if (!hasPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION})) {
            requestPermissionsIfNeeded(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1000);
        }

        titleView = findViewById(R.id.bar_title);
        onlineStatusView = findViewById(R.id.tvOnLine);
        addressView = findViewById(R.id.mainAddress);
        dateView = findViewById(R.id.mainDate);
        modeView = findViewById(R.id.mainMode);
        powerIcon = findViewById(R.id.mainPower);
        refreshButton = findViewById(R.id.mainRefresh);
        gpsButton = findViewById(R.id.rb_gps);
        listeningIcon = findViewById(R.id.ivListening);
        listeningText = findViewById(R.id.tvListening);
        listeningButton = findViewById(R.id.rb_listening);
        trackButton = findViewById(R.id.rb_track);

        offlineLayout = findViewById(R.id.lixianmoshi_ll);

        monitorServiceIntent = new Intent(this, MonitorService.class);
        serviceBundle = new Bundle();

        httpClient = new AsyncHttpClient();
        loadingDialog = new CountdownDialog(this);

        if (!isFinishing()) {
            loadingDialog.show();
        }
        /* 开启导轨服务 */
        serviceBundle.clear();
        serviceBundle.putSerializable("key", MonitorService.ServiceAction.RAIL_MONITOR);
        monitorServiceIntent.putExtras(serviceBundle);
        if (monitorServiceIntent != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(monitorServiceIntent);
            } else {
                startService(monitorServiceIntent);
            }
        }
    }

    private void autoLogin() {
        request(HttpMethod.GET, "http://vip4.exlive.cn/synthReports/mobile_to_synth/zdyloginAction_autologin.action", new String[]{"puser.userName", "puser.userPwd", "puser.serverId", "pt"},
                new String[]{AppState.phone, AppState.password, "11442", "1"}, requestLogin);
    }

    private void bindListeners() {
        userButton.setOnClickListener(this);
        settingsButton.setOnClickListener(this);
        titleView.setOnClickListener(this);
        gpsButton.setOnClickListener(this);
        listeningButton.setOnClickListener(this);
        trackButton.setOnClickListener(this);
        refreshButton.setOnClickListener(this);
        findViewById(R.id.btChange).setOnClickListener(this);
        realTimeButton = findViewById(R.id.btRealTime);
        realTimeButton.setOnClickListener(this);
        findViewById(R.id.main_rouse).setOnClickListener(this);
        findViewById(R.id.main_changeMode).setOnClickListener(this);

        deviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                for (int i = 0; i < devices.size(); i++) {
                    if (i == position) {
                        selectedDevice = devices.get(i);
                        devices.remove(i);
                    }
                }
                devices.add(0, selectedDevice);
                selectDevice(devices.get(0));
                devicePopup.dismiss();
            }
        });
    }

    private void showDeviceList() {
        if (devices.size() != 0) {
            devicePopup.showAtLocation(titleView, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, CommonUtils.dpToPx(context, 58));
        } else {
            ToastUtils.showShort("请先添加设备！");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void CarOffline(CarOffLineEvent event) {
        if (event.getFlag()) {
            offlineLayout.setVisibility(View.VISIBLE);
        } else {
            offlineLayout.setVisibility(View.GONE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void DeviceChange(DeviceSelectChangeEvent event) {
        AppState.selectedDeviceEvent = event;
        for (int i = 0; i < devices.size(); i++) {
            if (devices.get(i).getId() == event.getInfo().getId()) {
                devices.add(0, devices.remove(i));
            }
        }
        selectDevice(AppState.selectedDeviceEvent.getInfo());
        titleView.setText(CommonUtils.formatCarName(AppState.selectedDeviceEvent.getInfo().getCarName()));

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnHeadChang(HeadChangEvent event) {
        if (locatorMarker != null) {
            if (!prefs.getString("headpath" + AppState.deviceId, "").isEmpty()) {
                MarkerUtils.setMarkerIcon(this, locatorMarker, prefs.getString("headpath" + AppState.deviceId, ""), LayoutInflater.from(this).inflate(R.layout.marker_layout, null));
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressLint("SetTextI18n")
    public void OnLocatorUpDate(PushUpdateEvent event) {
        if (event.getLocatorLatitude() != 0 && event.getLocatorLongitude() != 0) {
            locatorLocated = true;
            moveMapToLocator(event.getLocatorLatitude(), event.getLocatorLongitude());
            dateView.setText("更新于：" + CommonUtils.formatTime("yyyy-MM-dd HH:mm:ss", event.getGpstime()));
            if (event.getGpstime() != null)
                updateOnlineStatus(event.getGpstime());
            addressView.setText(event.getAddress());
            setPowerIcon(parseBatteryLevel(event.getState()));
            modeView.setText(getLocationTypeName(event.getState()));
        } else {
            locatorLocated = false;
            if (locatorMarker != null) {
                locatorMarker.remove();
                locatorMarker = null;
            }
        }
    }

    //底部
    public void showBottomDialog(int type, String hint) {
        hintDialog = new Dialog(this, R.style.MyDialogStyleBottom);

        // 设置内容
        showHintContent(type, hint);
        Window dialogWindow = hintDialog.getWindow();
        dialogWindow.setBackgroundDrawableResource(R.drawable.shape_dialog);
        dialogWindow.setGravity(Gravity.BOTTOM);

        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);    //消除边距

        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.y = 0;      //设置Dialog距离底部的距离
        lp.width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;    //宽度
        dialogWindow.setAttributes(lp);

        if (!isFinishing()) {
            hintDialog.show();
        }
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_main);
        AppState.isLoggedIn = true;
        EventBus.getDefault().register(MainActivity.this);

        prefs = getSharedPreferences("locator", MODE_PRIVATE);

        boolean isAutoLogin = prefs.getBoolean("isLogin", false);

        AppState.uid = prefs.getInt("uid", 0);
        AppState.userKey = prefs.getString("ukey", "");

        if (!isAutoLogin) {
            Locator_Application.getInstance().finishAllActivities();
            startActivity(new Intent(context, NewLoginActivity.class));
            return;
        }

        AppState.phone = prefs.getString("user", "");
        AppState.password = prefs.getString("pwd", "");

        userButton = findViewById(R.id.user);
        settingsButton = findViewById(R.id.settings);
        mapView = findViewById(R.id.mapview);
        mapView.onCreate(savedInstanceState);

        screenReceiver = new ScreenBroadcastReceiver();
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction(Intent.ACTION_SCREEN_ON);
        iFilter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenReceiver, iFilter);

        initWidgets();
        initMap();
        initDeviceList();
        bindListeners();
        initVoiceDialog();

        autoLogin();
    }

    public void rotateView(ImageView imageView) {
        RotateAnimation rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setDuration(1000);
        rotateAnimation.setInterpolator(new AccelerateInterpolator());
        imageView.startAnimation(rotateAnimation);
    }

    @Override
    protected void onFailure(String msg, int requestCode) {
        if (!isFinishing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * 发送短信
     *
     * @param number  目标手机号码
     * @param content 短信正文
     */
    public void sendSms(String number, String content) {
        if (PhoneNumberUtils.isGlobalPhoneNumber(number)) {
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + number));
            intent.putExtra("sms_body", content);
            startActivity(intent);
        }
    }

    @Override
    protected void onSuccess(JSONObject response, int requestCode, boolean flag) {
        switch (requestCode) {
            case requestLogin:
                boolean isLoggedIn = response.optBoolean("flag");
                if (isLoggedIn) {
                    if (response.has("exkey")) {
                        exKey = response.optString("exkey");
                        if (!TextUtils.isEmpty(exKey)) {
                            AppState.exkey = exKey;
                            findVehicle(exKey);
                        }
                    }
                } else {
                    String requestLoginMessage = response.optString("msg");
                    if (autoLoginEnabled && requestLoginMessage != null && requestLoginMessage.contains("请登录")) {
                        autoLoginEnabled = false;
                        autoLogin();
                    }
                }
                break;
            case requestDeviceList:
                boolean hasDevice = response.optBoolean("flag");
                if (hasDevice) {
                    devices = new Gson().fromJson(response.optString("data"), new TypeToken<List<DeviceInfo>>() {
                    }.getType());
                    if (AppState.isRefreshing) {
                        Collections.reverse(devices);
                    }
                    loadingDialog.dismiss();
                    if (devices == null || devices.size() <= 0) {
                        startActivity(new Intent(this, SerialNumberAddDeviceActivity.class).putExtra("type", 100));
                        ToastUtils.showShort("当前账号无设备，请先添加设备");
                        return;
                    }
                    deviceAdapter.setDevices(devices);
                    if (devices.size() != 0) {
                        titleView.setText(CommonUtils.formatCarName(devices.get(0).getCarName()));
                        simNumber = devices.get(0).getSim();
                        selectedIndex = 0;

                        AppState.deviceId = devices.get(0).getId();
                        AppState.carName = devices.get(0).getCarName();
                        AppState.vKey = devices.get(0).getvKey();
                        AppState.terminalId = devices.get(0).getGprs();
                        requestLocation(AppState.deviceId, AppState.vKey);
                        if (prefs.getInt("scplType" + devices.get(selectedIndex).getId(), 0) == 4) {
                            offlineLayout.setVisibility(View.VISIBLE);
                        } else {
                            offlineLayout.setVisibility(View.GONE);
                        }
                    }
                } else {
                    String requestDeviceListMessage = response.optString("msg");
                    if (autoLoginEnabled && requestDeviceListMessage != null && requestDeviceListMessage.contains("请登录")) {
                        autoLoginEnabled = false;
                        autoLogin();
                    }
                }
                break;
            case requestVKey:
                if (response.optBoolean("success")) {
                    String keyString = response.optString("vKey");
                    int vid = response.optInt("vid");
                    AppState.vKey = keyString;
                    if (!AppState.isRefreshing) {
                        devices.get(selectedIndex).setvKey(keyString);
                    }
                    requestLocation(vid, keyString);
                }
                break;
            case requestLocatorLocation:
                Logger.d("" + response);
                locatorBeans = new Gson().fromJson(response.optString("locs"), new TypeToken<List<LocatorBean>>() {
                }.getType());
                if (AppState.isRefreshing) {
                    if (!isFinishing() && !loadingDialog.isShowing()) {
                        loadingDialog.show();
                        loadingDialog.startCountdown();
                        loadingDialog.setMessage("请长按定位电话功能键三秒");
                    }
                    if (locatorBeans != null) {
                        if (!locatorBeans.isEmpty() && (System.currentTimeMillis() - locatorBeans.get(0).getRecvtime()) / 1000 / 60 <= 10) {
                            if (retryTimer != null) {
                                retryTimer.cancel();
                            }
                            AppState.isRefreshing = false;
                            retryCount = 0;
                            EventBus.getDefault().post(new RefreshLocatorLocationEvent(true));
                            ToastUtils.showShort("添加设备成功！");
                            startActivity(new Intent(MainActivity.this, AddCar2Activity.class));
                            loadingDialog.dismiss();
                            loadingDialog.setRemainingMillis(90 * 1000);
                        } else if (retryCount == 0) {
                            retryTimer = new Timer();
                            retryTimer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    Log.e("DDQ", "addcartimer ==>" + retryCount);
                                    retryCount += 1;
                                    requestLocation(AppState.addedDeviceId, AppState.vKey);
                                    Log.e("DDQ", "AddCarId = " + AppState.addedDeviceId);
                                    if (retryCount > 9) {
                                        loadingDialog.dismiss();
                                        loadingDialog.setRemainingMillis(90 * 1000);
                                        retryTimer.cancel();
                                        ToastUtils.showShort("设备id不存在或设备未连接上网络");
                                        deleteVehicle(AppState.addedDeviceId);
                                        retryCount = 0;
                                        AppState.isRefreshing = false;
                                        retryTimer = null;
                                    }
                                }
                            }, 0, 10000);
                        }
                    }
                }

                AppState.deviceId = devices.get(0).getId();
                AppState.carName = devices.get(0).getCarName();
                AppState.vKey = devices.get(0).getvKey();
                AppState.terminalId = devices.get(0).getGprs();

                if (locatorBeans != null && locatorBeans.size() > 0) {
                    locatorAddress = locatorBeans.get(0).getInfo();
                    locatorLatitude = locatorBeans.get(0).getLat() + locatorBeans.get(0).getLat_xz();
                    locatorLongitude = locatorBeans.get(0).getLng() + locatorBeans.get(0).getLng_xz();
                    baiduLatitude = locatorBeans.get(0).getLat() + locatorBeans.get(0).getBaidu_lat_xz();
                    baiduLongitude = locatorBeans.get(0).getLng() + locatorBeans.get(0).getBaidu_lng_xz();

                    if (locatorLatitude != 0 && locatorLongitude != 0) {
                        locatorLocated = true;
                        moveMapToLocator(locatorLatitude, locatorLongitude);
                    } else {
                        moveMapToLocator(0, 0);
                        locatorLocated = false;
                    }

                    simNumber = locatorBeans.get(0).getMobile();

                    modeView.setText(getLocationTypeName(locatorBeans.get(0).getState()));
                    powerLevel = parseBatteryLevel(locatorBeans.get(0).getState());
                    setPowerIcon(powerLevel);
                    dateView.setText("更新于：" + CommonUtils.formatTime("yyyy-MM-dd HH:mm:ss", locatorBeans.get(0).getRecvtime()));
                    updateOnlineStatus(locatorBeans.get(0).getRecvtime());
                    addressView.setText(locatorBeans.get(0).getInfo());
                }
                break;
            default:
                // the delete request code is not a constant, so it is matched here
                if (requestCode == requestDelete && response.optBoolean("flag")) {
                    MessageEvent messageEvent = new MessageEvent();
                    messageEvent.setDel(1);
                    EventBus.getDefault().post(messageEvent);
                    ToastUtils.showShort("删除成功");
                    SendSocketData.getInstance().SendOrder(AppState.addedTerminalId + "", AppState.addedDeviceName, "7017", "<cmd><id>7017</id><param>1</param><param></param></cmd>");
                }
                break;
        }
    }

    @Subscribe
    public void changeDevice(MessageEvent messageEvent) {
        if (!TextUtils.isEmpty(messageEvent.getName())) {
            devices.get(selectedIndex).setCarName(messageEvent.getName());
            devices.get(selectedIndex).setSim(messageEvent.getPhone());
            titleView.setText(CommonUtils.formatCarName(messageEvent.getName()));
        } else if (messageEvent.getDel() == 1) {
            if (AppState.addedDeviceId != 0) {
                if (devices.size() > 0) {
                    for (int i = 0; i < devices.size(); i++) {
                        if (devices.get(i).getId() == AppState.addedDeviceId) {
                            devices.remove(i);
                        }
                    }
                }

                if (devices.size() > 0) {
                    titleView.setText(CommonUtils.formatCarName(devices.get(0).getCarName()));
                    AppState.addedDeviceId = 0;
                    requestLocation(devices.get(0).getClientID(), "");
                } else {
                    titleView.setText("");
                    startActivity(new Intent(this, SerialNumberAddDeviceActivity.class).putExtra("type", 100));
                    ToastUtils.showShort("当前账号无设备，请先添加设备");
                }
            } else {
                devices.remove(selectedIndex);
                if (devices == null || devices.size() == 0) {
                    titleView.setText("请先添加设备！");
                } else {
                    titleView.setText(CommonUtils.formatCarName(devices.get(0).getCarName()));
                    selectedIndex = 0;
                }
                deviceAdapter.notifyDataSetChanged();
            }
        } else if (messageEvent.getDel() == 2) {
            autoLogin();
        }
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        if (!CommonUtils.isNotFastClick()) {
            return;
        }

        switch (vid) {
            case R.id.btRealTime:
                if (prefs.getBoolean("offLine" + devices.get(selectedIndex).getId(), false)) {
                    ToastUtils.showShort("设备处于离线模式，请先在首页“切换模式”退出离线模式");
                } else {
                    SendSocketData.getInstance().SendOrder(devices.get(selectedIndex).getGprs(), devices.get(selectedIndex).getCarName(), "7004", "<cmd><id>7004</id><param></param></cmd>");
                    requestLocation(AppState.deviceId, AppState.vKey);
                    ToastUtils.showShort("发送连续定位指令成功");

                    realTimeButton.setBackground(ContextCompat.getDrawable(MainActivity.this,R.mipmap.continuouslocation));
                    realTimeButton.setEnabled(false);
                    listeningState |= 1;
                    realTimeCountDown.start();
                }
                break;
            case R.id.main_rouse:
                showBottomDialog(0, "给定位电话发送唤醒短信可临时唤醒定位电话并打点。（该短信仅收短信基础费或消耗套餐类短信数量）");
                break;
            case R.id.main_changeMode:
                showBottomDialog(1, "给定位电话发送切换模式短信后可立即切换为普通模式。（该短信仅收短信基础费或消耗套餐类短信数量）");
                break;
            case R.id.btChange:
                if (hasPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION})) {
                    moveMapToTarget(moveToDevice);
                } else {
                    requestPermissionsIfNeeded(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1000);
                }
                break;
            case R.id.user:
                startActivity(new Intent(this, MineActivity.class));
                break;
            case R.id.settings:
                if (devices != null && devices.size() != 0) {
                    Intent intent = new Intent(MainActivity.this, DeviceSettingActivity.class);
                    intent.putExtra("power", powerLevel);
                    intent.putExtra("bean", devices.get(selectedIndex));
                    AppState.selectedCarName = devices.get(selectedIndex).getCarName();
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(this, SerialNumberAddDeviceActivity.class);
                    startActivityForResult(intent, requestAddDevice);
                }
                break;
            case R.id.bar_title:
                showDeviceList();
                break;
            case R.id.mainRefresh:
                refreshRequested = true;
                EventBus.getDefault().postSticky(new RefreshLocatorLocationEvent(true));
                rotateView(refreshButton);
                break;
            case R.id.rb_track:
                if (!isFinishing()) {
                    loadingDialog.show();
                }
                if (devices.size() == 0) {
                    ToastUtils.showShort("请先添加设备！");
                    return;
                }
                if (devices != null && devices.size() != 0) {
                    Intent intent = new Intent(this, DeviceLocusActivity.class);
                    intent.putExtra("bean", devices.get(selectedIndex));
                    AppState.selectedCarName = devices.get(selectedIndex).getCarName();
                    startActivity(intent);
                }
                break;
            case R.id.rb_gps:
                if (devices.size() == 0) {
                    ToastUtils.showShort("请先添加设备！");
                    return;
                }
                if (!locatorLocated) {
                    ToastUtils.showShort("没有定位器的位置，无法进行导航！");
                    return;
                }
                if (!isFinishing()) {
                    navigationDialog.show();
                }
                navigationDialogParams = navigationDialog.getWindow().getAttributes();
                navigationDialogParams.width = (int) (ScreenUtils.getScreenWidth() * 0.8);
                navigationDialog.getWindow().setAttributes(navigationDialogParams);

                break;
            case R.id.rb_listening:
                if (devices.size() == 0) {
                    ToastUtils.showShort("请先添加设备！");
                    return;
                }
                if (prefs.getBoolean("offLine" + devices.get(selectedIndex).getId(), false)) {
                    ToastUtils.showShort("设备处于离线模式，请先在首页“切换模式”退出离线模式");
                } else {
                    if (!isFinishing()) {
                        voiceDialog.show();
                    }
                }

                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppState.isLoggedIn = false;
        if (monitorServiceIntent != null) {
            stopService(monitorServiceIntent);
        }
        if (mapView != null) {
            mapView.onDestroy();
            if (locationClient != null) {
                locationClient.stopLocation();
            }
        }
        if (screenReceiver != null) {
            unregisterReceiver(screenReceiver);
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Long currentTimestamp = System.currentTimeMillis();
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (currentTimestamp - lastBackPressTime > 2000) {
                ToastUtils.showShort("再按一次返回键退出");
                lastBackPressTime = currentTimestamp;
                return true;
            }
            boolean isPowerSaving = prefs.getBoolean("isPowerSaving", false);
            if (isPowerSaving) {
                SendSocketData.getInstance().SendOrder(AppState.terminalId, AppState.carName, "7504", "<cmd><id>7504</id><param>4</param><param></param></cmd>");
            }
            if (locationClient != null) {
                locationClient.onDestroy();
            }
            this.moveTaskToBack(true);
            SendSocketData.getInstance().SendLogoutOrder();
            Locator_Application.getInstance().finishAllActivities();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        if (location != null) {
            if (location.getErrorCode() == 0) {
                myLatitude = location.getLatitude();
                myLongitude = location.getLongitude();
                if (firstLocation) {
                    aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(myLatitude, myLongitude)));
                    firstLocation = false;
                }
            } else {
                Log.e("AmapError", "location Error, ErrCode:"
                        + location.getErrorCode() + ", errInfo:"
                        + location.getErrorInfo());
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        autoLogin();
        if (!isFinishing()) {
            loadingDialog.show();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    @TargetApi(23)
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1000) {
            if (allGranted(grantResults)) {
                initMap();
            } else {
                ToastUtils.showShort("定位权限未允许,无法获取您当前位置！");
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        loadingDialog.dismiss();
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();

        if (locationClient != null) {
            locationClient.startLocation();
        }
        AppState.isLoggedIn = true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        mapView.onSaveInstanceState(outState);
    }

    public void initMap() {
        if (aMap == null) {
            aMap = mapView.getMap();
            aMap.moveCamera(CameraUpdateFactory.zoomTo(12));
        }

        Logger.d("ddq InitMap()");

        if (!hasPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION})) {
            return;
        }

        BitmapDescriptor myLocationIcon = BitmapDescriptorFactory.fromResource(R.mipmap.location3);

        myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationIcon(myLocationIcon);
        myLocationStyle.myLocationType(5);
        myLocationStyle.interval(1000);
        myLocationStyle.showMyLocation(true);
        myLocationStyle.strokeColor(Color.parseColor("#00000000"));
        myLocationStyle.radiusFillColor(Color.parseColor("#00000000"));

        aMap.setMyLocationStyle(myLocationStyle);

        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.getUiSettings().setRotateGesturesEnabled(false);
        aMap.setMyLocationEnabled(true);

        locationClient = new AMapLocationClient(this);
        locationOption = new AMapLocationClientOption();

        locationClient.setLocationListener(this);
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        locationOption.setInterval(4000);
        locationOption.setOnceLocationLatest(true);

        locationOption.setNeedAddress(true);          //逆地理信息接口
        locationOption.setHttpTimeOut(20000);         //http 20s超时时间
        locationOption.setLocationCacheEnable(false); //禁用缓存机制

        locationClient.setLocationOption(locationOption);

        if (!hasPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION})) {
            requestPermissionsIfNeeded(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1000);
        } else {
            if (locationClient != null) {
                locationClient.startLocation();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == requestAddDevice) {
            autoLogin();
        }
    }
}
