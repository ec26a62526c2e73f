package com.callevel.locator.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.model.Marker;
import com.callevel.locator.PlatformTest;
import com.callevel.locator.R;
import com.callevel.locator.activity.mian.GPSActivity;
import com.callevel.locator.entity.PushUpdateEvent;
import com.callevel.locator.state.AppState;
import com.callevel.locator.util.CommonUtils;
import com.callevel.locator.util.SendSocketData;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Date;
import java.util.List;

import platform.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends PlatformTest {
    private static int account;
    private String user;
    private MainActivity screen;

    @Before
    public void signedInWithTwoLocators() throws Exception {
        user = "1390000000" + (account++);
        register(user, "secret9");
        addDevice(user, "secret9", "71" + user, "小明71" + user, "13912345678");
        addDevice(user, "secret9", "72" + user, "奶奶72" + user, "13912345679");
        platform.report("71" + user, 22.5431, 114.0579, "GPS定位(80%)", "深圳市南山区科技园");
        platform.report("72" + user, 22.6, 114.1, "LBS定位(35%)", "深圳市宝安区");
        signIn(user, "secret9");
        AppState.isRefreshing = false;
        screen = launch(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        waitFor("the first device's position", () -> text(R.id.mainAddress).equals("深圳市南山区科技园"));
        waitFor("the gateway link", () -> SendSocketData.isLogin);
    }


    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheChosenDeviceWhereItIs() {
        assertEquals("小明", text(R.id.bar_title));
        assertEquals("·在线", text(R.id.tvOnLine));
        assertEquals("GPS定位", text(R.id.mainMode));
        assertTrue(text(R.id.mainDate).startsWith("更新于：" + CommonUtils.formatDate(new Date(), "yyyy-MM-dd")));
        assertEquals(R.mipmap.onehundredpower, shadowOf(((android.widget.ImageView) screen.findViewById(R.id.mainPower)).getDrawable()).getCreatedFromResId());
        List<Marker> markers = screen.aMap.getMapScreenMarkers();
        assertEquals(1, markers.size());
        assertEquals(22.5431, markers.get(0).getPosition().latitude, 1e-9);
        assertEquals(114.0579, markers.get(0).getPosition().longitude, 1e-9);

        PushUpdateEvent lost = new PushUpdateEvent(true);
        lost.setState("");
        EventBus.getDefault().post(lost);
        PushUpdateEvent found = new PushUpdateEvent(true);
        found.setLocatorLatitude(22.55);
        found.setLocatorLongitude(114.06);
        found.setState("GPS定位(80%)");
        found.setAddress("深圳市福田区");
        found.setGpstime(System.currentTimeMillis());
        EventBus.getDefault().post(found);
        assertEquals(1, screen.aMap.getMapScreenMarkers().size());
        assertEquals(22.55, screen.aMap.getMapScreenMarkers().get(0).getPosition().latitude, 1e-9);
    }

    @Test
    public void aFailedRequestClosesTheLoadingDialog() throws Exception {
        String server = System.getProperty("locator.server");
        System.setProperty("locator.server", "127.0.0.1:1");
        try {
            screen.onNewIntent(new Intent());
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            waitFor("the failure", () -> !ShadowDialog.getLatestDialog().isShowing());
        } finally {
            System.setProperty("locator.server", server);
        }
    }

    @Test
    public void anEmptyAnswerWhileWaitingForANewDeviceKeepsWaiting() throws Exception {
        AppState.isRefreshing = true;
        screen.onSuccess(new JSONObject("{\"success\":true,\"locs\":[]}"), 1002, false);
        assertTrue(AppState.isRefreshing);
        screen.onSuccess(new JSONObject("{\"success\":true,\"locs\":[{\"lat\":22.5431,\"lng\":114.0579,\"state\":\"GPS定位(80%)\",\"info\":\"深圳市南山区科技园\",\"recvtime\":"
                + System.currentTimeMillis() + "}]}"), 1002, false);
        assertFalse(AppState.isRefreshing);
        waitFor("the new device", () -> "添加设备成功！".equals(lastToast()));
    }

    @Test
    public void switchesDeviceFromTheTitleList() throws Exception {
        tap(screen.findViewById(R.id.bar_title));
        ListView list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv);
        assertEquals(2, list.getAdapter().getCount());
        shadowOf(list).performItemClick(1);
        assertEquals("奶奶", text(R.id.bar_title));
        waitFor("the second device's position", () -> text(R.id.mainAddress).equals("深圳市宝安区"));
        assertEquals("网络定位", text(R.id.mainMode));
        assertEquals("72" + user, AppState.terminalId);
    }

    @Test
    public void staleReportShowsTheDeviceOffline() throws Exception {
        platform.report("71" + user, 22.5431, 114.0579, "GPS定位(80%)", "深圳市南山区", System.currentTimeMillis() - 4 * 60000);
        screen.onNewIntent(new Intent());
        waitFor("the stale position", () -> text(R.id.mainAddress).equals("深圳市南山区"));
        assertEquals("·离线", text(R.id.tvOnLine));
    }

    @Test
    public void realTimeLocatingSendsOrder7004() throws Exception {
        tap(screen.findViewById(R.id.btRealTime));
        waitFor("the order", () -> !platform.orders("71" + user).isEmpty());
        PlatformServer.Order order = platform.orders("71" + user).get(0);
        assertEquals("7004", order.cmdId);
        assertEquals("小明71" + user, order.carName);
        assertFalse(screen.findViewById(R.id.btRealTime).isEnabled());

        tap(screen.findViewById(R.id.rb_listening));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etContent)).setText("13987654321");
        tap(dialog.findViewById(R.id.dialog_comit));
        assertFalse(screen.findViewById(R.id.rb_listening).isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertTrue(screen.findViewById(R.id.btRealTime).isEnabled());
        assertTrue(screen.findViewById(R.id.rb_listening).isEnabled());
    }

    @Test
    public void voiceMonitoringChecksThePhoneThenSendsOrder7029() throws Exception {
        tap(screen.findViewById(R.id.rb_listening));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etContent)).setText("1391234");
        tap(dialog.findViewById(R.id.dialog_comit));
        assertEquals("请输入正确的手机号码", lastToast());
        ((EditText) dialog.findViewById(R.id.etContent)).setText("13987654321");
        tap(dialog.findViewById(R.id.dialog_comit));
        waitFor("the order", () -> !platform.orders("71" + user).isEmpty());
        assertEquals("<cmd><id>7029</id><param>监听</param><param>13987654321</param><param></param></cmd>",
                platform.orders("71" + user).get(0).xml);
    }

    @Test
    public void wakeUpAndSwitchModeSendTheirMessages() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.SEND_SMS, Manifest.permission.READ_PHONE_STATE);
        tap(screen.findViewById(R.id.main_rouse));
        tap(screen.hintDialog.findViewById(R.id.dialog_hint_comit));
        Intent sms = shadowOf(screen).getNextStartedActivity();
        assertEquals("smsto:13912345678", sms.getDataString());
        assertEquals("WAKEUPDATELOCATION71" + user + CommonUtils.formatDate(new Date(), "yyyyMMdd") + "END", sms.getStringExtra("sms_body"));

        tap(screen.findViewById(R.id.main_changeMode));
        tap(screen.hintDialog.findViewById(R.id.dialog_hint_comit));
        assertTrue(shadowOf(screen).getNextStartedActivity().getStringExtra("sms_body").startsWith("WAKESWITCHMODE71" + user));
        waitFor("the order", () -> !platform.orders("71" + user).isEmpty());
        assertEquals("<cmd><id>7504</id><param>60</param><param></param></cmd>", platform.orders("71" + user).get(0).xml);
        int id = platform.vehicles(user).get(0).id;
        assertEquals(2, screen.getSharedPreferences("locator", 0).getInt("scplType" + id, 0));
        assertEquals(View.GONE, screen.findViewById(R.id.lixianmoshi_ll).getVisibility());
    }

    @Test
    public void navigationOpensTheDriveFromThePhoneToTheDevice() {
        tap(screen.findViewById(R.id.rb_gps));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.gaodeMap_bt));
        Intent navigation = shadowOf(screen).getNextStartedActivity();
        assertEquals(GPSActivity.class.getName(), navigation.getComponent().getClassName());
        assertEquals("小明", navigation.getStringExtra("locatorName"));
        assertEquals(22.5431, navigation.getDoubleExtra("locatorLatitude", 0), 1e-9);
    }

    @Test
    public void twoBacksLeaveAndLogOutOfTheGateway() throws Exception {
        assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("再按一次返回键退出", lastToast());
        assertFalse(screen.isFinishing());
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        waitFor("the logout", () -> platform.gatewayEvents().contains("LOGOUT " + user));
        assertTrue(screen.isFinishing());
    }
}
