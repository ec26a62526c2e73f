package com.callevel.locator.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.amap.api.maps.model.BitmapDescriptor;
import com.callevel.locator.PlatformTest;
import com.callevel.locator.R;
import com.callevel.locator.db.DBAdapter;
import com.callevel.locator.entity.ClockBean;
import com.callevel.locator.entity.DeviceInfo;
import com.callevel.locator.server.MonitorService;
import com.callevel.locator.state.AppState;
import com.callevel.locator.util.SendSocketData;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeviceSettingActivityTest extends PlatformTest {
    private static int account;
    private String user;
    private String serial;
    private DeviceInfo device;
    private MainActivity main;
    private DeviceSettingActivity screen;

    @Before
    public void mainScreenAndSettingsOfALocator() throws Exception {
        user = "1350000000" + (account++);
        serial = "91" + user;
        register(user, "secret5");
        addDevice(user, "secret5", serial, "阿福" + serial, "13955556666");
        platform.report(serial, 22.54, 114.05, "GPS定位(50%)", "深圳市");
        signIn(user, "secret5");
        AppState.isRefreshing = false;
        main = launch(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        waitFor("the main screen", () -> "深圳市".equals(((TextView) main.findViewById(R.id.mainAddress)).getText().toString()));
        waitFor("the gateway link", () -> SendSocketData.isLogin);
        device = deviceInfo(platform.vehicles(user).get(0));
        screen = launch(DeviceSettingActivity.class, new Intent().putExtra("bean", device).putExtra("power", 50));
    }

    @Test
    public void renamesTheDeviceAndItsNumberAndTheMainScreenFollows() throws Exception {
        tap(screen.findViewById(R.id.name));
        ((EditText) screen.nameDialog.findViewById(R.id.etContent)).setText("");
        ((EditText) screen.nameDialog.findViewById(R.id.etSim)).setText("13977778888");
        tap(screen.nameDialog.findViewById(R.id.dialog_comit));
        assertEquals("请先输入设备名称！", lastToast());
        ((EditText) screen.nameDialog.findViewById(R.id.etContent)).setText("旺财");
        ((EditText) screen.nameDialog.findViewById(R.id.etSim)).setText("");
        tap(screen.nameDialog.findViewById(R.id.dialog_comit));
        assertEquals("请先输入手机号！", lastToast());

        ((EditText) screen.nameDialog.findViewById(R.id.etSim)).setText("13977778888");
        tap(screen.nameDialog.findViewById(R.id.dialog_comit));
        waitFor("the new name", () -> ("旺财" + serial).equals(platform.vehicles(user).get(0).carName));
        assertEquals("13977778888", platform.vehicles(user).get(0).sim);
        waitFor("the titles", () -> "旺财".equals(((TextView) main.findViewById(R.id.bar_title)).getText().toString()));
        assertEquals("旺财", ((TextView) screen.findViewById(R.id.name)).getText().toString());
    }

    @Test
    public void photoFromCameraOrGalleryBecomesTheMarker() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        BitmapDescriptor before = main.aMap.getMapScreenMarkers().get(0).getIcon();
        tap(screen.findViewById(R.id.head));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.pai));
        File photo = takePhoto(screen);
        SharedPreferences prefs = screen.getSharedPreferences("locator", 0);
        assertEquals(photo.getPath(), prefs.getString("headpath" + device.getId(), ""));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNotSame(before, main.aMap.getMapScreenMarkers().get(0).getIcon());

        File picked = new File(Environment.getExternalStorageDirectory(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        tap(screen.findViewById(R.id.head));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.xiangce));
        Intent gallery = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertEquals(picked.getPath(), prefs.getString("headpath" + device.getId(), ""));
    }

    @Test
    public void aLookupAnswerWithoutAPendingEditChangesNothing() throws Exception {
        screen.onSuccess(new JSONObject("{\"flag\":true,\"id\":" + device.getId() + ",\"data\":[{\"id\":1,\"groupName\":\"MiWa_group\"},{\"id\":2}]}"), 1004, false);
        Thread.sleep(500);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("阿福" + serial, platform.vehicles(user).get(0).carName);
        assertEquals("13955556666", platform.vehicles(user).get(0).sim);
    }

    private void chooseFrequency(int radio) {
        tap(screen.findViewById(R.id.uploadfrequency));
        tap(screen.uploadFrequencyDialog.findViewById(radio));
        tap(screen.uploadFrequencyDialog.findViewById(R.id.dialog_uploadfrequency_comit));
    }

    @Test
    public void workModesSendTheirModeToTheDeviceAndAreKept() throws Exception {
        SharedPreferences prefs = screen.getSharedPreferences("locator", 0);
        chooseFrequency(R.id.m1);
        chooseFrequency(R.id.m2);
        chooseFrequency(R.id.m3);
        List<String> orders = orders(serial, 3);
        assertEquals("7504 <cmd><id>7504</id><param>3</param><param></param></cmd>", orders.get(0));
        assertEquals("7504 <cmd><id>7504</id><param>2</param><param></param></cmd>", orders.get(1));
        assertEquals("7504 <cmd><id>7504</id><param>1</param><param></param></cmd>", orders.get(2));
        assertEquals(3, prefs.getInt("scplType" + device.getId(), 0));
        assertTrue(prefs.getBoolean("isPowerSaving", false));
        assertEquals("省电模式", ((TextView) screen.findViewById(R.id.tvScpl)).getText().toString());

        tap(screen.findViewById(R.id.uploadfrequency));
        tap(screen.uploadFrequencyDialog.findViewById(R.id.custom));
        ((EditText) screen.customFrequencyDialog.findViewById(R.id.dialog_edittext)).setText("30");
        tap(screen.customFrequencyDialog.findViewById(R.id.dialog_custom_comit));
        assertEquals(5, prefs.getInt("scplType" + device.getId(), 0));
        assertEquals(30, prefs.getInt("scpl" + device.getId(), 0));
        assertEquals("自定义模式 ：30 min", ((TextView) screen.findViewById(R.id.tvScpl)).getText().toString());
        tap(screen.findViewById(R.id.uploadfrequency));
        tap(screen.uploadFrequencyDialog.findViewById(R.id.custom));
        ((EditText) screen.customFrequencyDialog.findViewById(R.id.dialog_edittext)).setText("99999999999");
        tap(screen.customFrequencyDialog.findViewById(R.id.dialog_custom_comit));
        assertEquals("上传频率格式不正确！", lastToast());
        assertEquals(30, prefs.getInt("scpl" + device.getId(), 0));
        DeviceSettingActivity reopened = launch(DeviceSettingActivity.class, new Intent().putExtra("bean", device));
        assertEquals("自定义模式 ：30 min", ((TextView) reopened.findViewById(R.id.tvScpl)).getText().toString());
    }

    @Test
    public void offlineModeStopsTheServiceShowsTheBannerAndRefusesNetworkWork() throws Exception {
        chooseFrequency(R.id.m4);
        tap(screen.hintDialog.findViewById(R.id.dialog_hint_comit));
        List<String> orders = orders(serial, 1);
        assertEquals("7504 <cmd><id>7504</id><param>0</param><param></param></cmd>", orders.get(0));
        assertEquals(MonitorService.class.getName(), shadowOf(screen).getNextStoppedService().getComponent().getClassName());
        assertTrue(screen.getSharedPreferences("locator", 0).getBoolean("offLine" + device.getId(), false));
        assertEquals(View.VISIBLE, main.findViewById(R.id.lixianmoshi_ll).getVisibility());

        tap(screen.findViewById(R.id.rlFindPhone));
        assertEquals("设备处于离线模式，请先在首页“切换模式”退出离线模式", lastToast());
        tap(main.findViewById(R.id.btRealTime));
        assertEquals("设备处于离线模式，请先在首页“切换模式”退出离线模式", lastToast());
    }

    @Test
    public void deviceOrdersTheRemoteSwitchAndTheCall() throws Exception {
        DBAdapter db = new DBAdapter(screen);
        ClockBean clock = new ClockBean();
        clock.setUid(AppState.uid);
        clock.setDeviceid(device.getId());
        clock.setHour("7");
        clock.setMinute("0");
        db.open();
        db.insertClock(clock);
        db.close();

        tap(screen.findViewById(R.id.rlFindPhone));
        tap(screen.hintDialog.findViewById(R.id.dialog_hint_comit));
        tap(screen.findViewById(R.id.rlOff));
        tap(screen.hintDialog.findViewById(R.id.dialog_hint_comit));
        tap(screen.findViewById(R.id.rlFactoryReset));
        tap(screen.factoryResetDialog.findViewById(R.id.dialog_resrt_comit));
        tap(screen.findViewById(R.id.rlAnswerSetting));
        tap(screen.answerSettingDialog.findViewById(R.id.as_ivOpen1));
        tap(screen.answerSettingDialog.findViewById(R.id.dialog_answersetting_comit));
        tap(screen.findViewById(R.id.rlKillKeys));
        tap(screen.killKeyDialog.findViewById(R.id.killkey_ivOpen));
        tap(screen.killKeyDialog.findViewById(R.id.dialog_killkey_comit));
        List<String> orders = orders(serial, 5);
        assertEquals("7076 <cmd><id>7076</id><param type= \\\"select\\\">1</param><param></param></cmd>", orders.get(0));
        assertEquals("7009 <cmd><id>7009</id><param></param></cmd>", orders.get(1));
        assertEquals("7040 <cmd><id>7040</id><param></param></cmd>", orders.get(2));
        assertEquals("7023 <cmd><id>7023</id><param>2</param><param>1</param><param></param><param></param></cmd>", orders.get(3));
        assertEquals("7057 <cmd><id>7057</id><param>0</param><param>2</param><param></param></cmd>", orders.get(4));
        db.open();
        assertTrue(db.getClockDataByUid(AppState.uid, device.getId()).isEmpty());
        db.close();

        tap(screen.findViewById(R.id.ivOpen));
        assertEquals(1, screen.getSharedPreferences("locator", 0).getInt("open" + device.getId(), 0));
        tap(screen.findViewById(R.id.rlCall));
        Intent call = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:13955556666", call.getDataString());
    }
}
