package com.callevel.locator.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Vibrator;

import com.callevel.locator.PlatformTest;
import com.callevel.locator.activity.MainActivity;
import com.callevel.locator.db.DBAdapter;
import com.callevel.locator.entity.PushBean;
import com.callevel.locator.entity.RefreshLocatorLocationEvent;
import com.callevel.locator.entity.WlBean;
import com.callevel.locator.state.AppState;
import com.callevel.locator.util.SendSocketData;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

import platform.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class MonitorServiceTest extends PlatformTest {
    private static int account;
    private String serial;
    private int vehicleId;
    private ServiceController<MonitorService> service;
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void signedInWithALocator() throws Exception {
        String user = "1370000000" + (account++);
        serial = "81" + user;
        register(user, "secret7");
        vehicleId = addDevice(user, "secret7", serial, "小红" + serial, "13912345678");
        signIn(user, "secret7");
        PlatformServer.Vehicle v = platform.vehicles(user).get(0);
        // the chosen device, as the main screen keeps it
        AppState.deviceId = v.id;
        AppState.vKey = v.vKey;
        AppState.carName = v.carName;
        AppState.terminalId = v.gprs;
        AppState.isRefreshing = false;
    }

    @After
    public void stopService() {
        if (service != null) {
            service.destroy();
        }
    }

    private void startService() {
        Intent intent = new Intent(app, MonitorService.class).putExtra("key", MonitorService.ServiceAction.RAIL_MONITOR);
        service = Robolectric.buildService(MonitorService.class, intent).create().startCommand(0, 1);
    }

    private List<PushBean> pushes() {
        DBAdapter db = new DBAdapter(app);
        db.open();
        List<PushBean> list = db.getPushData(AppState.uid, vehicleId);
        db.close();
        return list;
    }

    private List<String> notifications() {
        List<String> titles = new ArrayList<>();
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            titles.add(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
        }
        return titles;
    }

    @Test
    public void pollsThePositionAndPostsItToTheMainScreen() throws Exception {
        platform.report(serial, 22.55, 114.06, "GPS定位(90%)", "深圳市福田区");
        MainActivity screen = launch(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        waitFor("the position", () -> "深圳市福田区".equals(text(screen)));
        platform.report(serial, 22.56, 114.07, "GPS定位(88%)", "深圳市罗湖区");
        startService();
        waitFor("the polled position", () -> "深圳市罗湖区".equals(text(screen)));

        platform.report(serial, 22.57, 114.08, "GPS定位(87%)", "深圳市龙岗区");
        tap(screen.findViewById(com.callevel.locator.R.id.mainRefresh));
        waitFor("the refreshed position", () -> "深圳市龙岗区".equals(text(screen)));
        assertEquals(22.57, screen.aMap.getMapScreenMarkers().get(0).getPosition().latitude, 1e-9);
    }

    private static String text(MainActivity screen) {
        return ((android.widget.TextView) screen.findViewById(com.callevel.locator.R.id.mainAddress)).getText().toString();
    }

    @Test
    public void lowBatteryRaisesTheAlarmsTheAlarmModeAsksFor() throws Exception {
        app.getSharedPreferences("locator", 0).edit().putInt("lowPowerCheck", 1).putInt("lowPowerCheck2", 1).commit();
        platform.report(serial, 22.55, 114.06, "GPS定位(15%)", "深圳市福田区");
        startService();
        waitFor("the alarm", () -> !pushes().isEmpty());
        PushBean push = pushes().get(0);
        assertEquals("设备低电量警报！", push.getTitle());
        assertEquals("设备“小红”处于低电量状态，电量剩余:15%", push.getContent());
        assertTrue(notifications().contains("设备低电量警报！"));
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        assertEquals(1000, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void lowBatteryWithTheNoticeOffOnlyVibrates() throws Exception {
        app.getSharedPreferences("locator", 0).edit().putInt("lowPowerCheck", -1).putInt("lowPowerCheck2", 1).commit();
        platform.report(serial, 22.55, 114.06, "GPS定位(5%)", "深圳市福田区");
        startService();
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        waitFor("the vibration", () -> shadowOf(vibrator).getMilliseconds() == 1000);
        assertTrue(pushes().isEmpty());
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void fenceAlarmWhenTheDeviceLeavesTheFenceAndWhenItComesBack() throws Exception {
        SharedPreferences prefs = app.getSharedPreferences("locator", 0);
        prefs.edit().putInt("open" + vehicleId, 1).putInt("railCheck", 1).putBoolean("OUTWL", false).commit();
        WlBean fence = new WlBean();
        fence.setUid(AppState.uid);
        fence.setDeviceId(vehicleId);
        fence.setName("学校");
        fence.setLat(22.55);
        fence.setLgt(114.06);
        fence.setRadiu(500);
        fence.setChoose(1);
        DBAdapter db = new DBAdapter(app);
        db.open();
        db.insertWl(fence);
        db.close();

        platform.report(serial, 22.57, 114.06, "GPS定位(90%)", "校外");
        EventBus.getDefault().postSticky(new RefreshLocatorLocationEvent(true));
        startService();
        waitFor("the leaving alarm", () -> !pushes().isEmpty());
        assertEquals("超出围栏警报！", pushes().get(0).getTitle());
        assertTrue(pushes().get(0).getContent().startsWith("设备“小红”，超出“学校”围栏"));
        assertTrue(prefs.getBoolean("OUTWL", false));

        platform.report(serial, 22.551, 114.06, "GPS定位(90%)", "校内");
        EventBus.getDefault().post(new RefreshLocatorLocationEvent(true));
        waitFor("the entering alarm", () -> pushes().size() == 2);
        assertEquals("设备进入围栏提示！", pushes().get(1).getTitle());
        assertFalse(prefs.getBoolean("OUTWL", true));
        assertTrue(notifications().contains("设备进入围栏提示！"));
    }

    @Test
    public void logsInForTheChosenDevicesKeyWhenItHasNone() throws Exception {
        String key = AppState.vKey;
        AppState.vKey = "";
        platform.report(serial, 22.55, 114.06, "GPS定位(15%)", "深圳市福田区");
        app.getSharedPreferences("locator", 0).edit().putInt("lowPowerCheck", 1).commit();
        startService();
        waitFor("the position polled with the new key", () -> !pushes().isEmpty());
        assertEquals(key, AppState.vKey);
    }

    @Test
    public void keepsTheGatewayLinkAlive() throws Exception {
        AppState.isFirstLaunch = true;
        SendSocketData.getInstance();
        waitFor("the gateway link", () -> SendSocketData.isLogin);
        startService();
        waitFor("a heartbeat", () -> platform.gatewayEvents().contains("HEARTBEAT " + AppState.phone));
    }
}
