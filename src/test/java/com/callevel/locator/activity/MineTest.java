package com.callevel.locator.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.Manifest;
import android.content.Intent;
import android.os.Vibrator;
import android.content.Context;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.callevel.locator.PlatformTest;
import com.callevel.locator.R;
import com.callevel.locator.activity.personalcenter.AboutUsActivity;
import com.callevel.locator.activity.personalcenter.AlarmModeActivity;
import com.callevel.locator.activity.personalcenter.AlarmPushActivity;
import com.callevel.locator.activity.personalcenter.DirectionForUseActivity;
import com.callevel.locator.activity.personalcenter.FeedbackActivity;
import com.callevel.locator.activity.personalcenter.MyDeviceActivity;
import com.callevel.locator.activity.user.NewLoginActivity;
import com.callevel.locator.db.DBAdapter;
import com.callevel.locator.dialog.custon.DialogActivity;
import com.callevel.locator.entity.PushBean;
import com.callevel.locator.entity.PushUpdateEvent;
import com.callevel.locator.entity.User;
import com.callevel.locator.server.MonitorService;
import com.callevel.locator.state.AppState;
import com.callevel.locator.util.SendSocketData;

import org.greenrobot.eventbus.EventBus;
import java.io.File;
import androidx.core.content.FileProvider;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

/** The personal centre and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class MineTest extends PlatformTest {
    private static int account;
    private String user;
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void signedIn() throws Exception {
        user = "1310000000" + (account++);
        register(user, "secret1");
        signIn(user, "secret1");
        User stored = new User();
        stored.setUid(AppState.uid);
        DBAdapter db = new DBAdapter(app);
        db.open();
        db.upUser(stored);
        db.close();
    }

    private User storedUser() {
        DBAdapter db = new DBAdapter(app);
        db.open();
        User stored = db.getUserByUid(AppState.uid);
        db.close();
        return stored;
    }

    @Test
    public void nicknameAndAvatarAreKeptForTheUser() throws Exception {
        MineActivity screen = launch(MineActivity.class, new Intent());
        tap(screen.findViewById(R.id.name));
        ((EditText) screen.nameDialog.findViewById(R.id.etContent)).setText("");
        tap(screen.nameDialog.findViewById(R.id.dialog_comit));
        assertEquals("请先输入昵称", lastToast());
        ((EditText) screen.nameDialog.findViewById(R.id.etContent)).setText("小明爸爸");
        tap(screen.nameDialog.findViewById(R.id.dialog_comit));
        assertEquals("小明爸爸", ((TextView) screen.findViewById(R.id.name)).getText().toString());
        assertEquals("小明爸爸", storedUser().getName());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tap(screen.findViewById(R.id.head));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.pai));
        assertEquals(takePhoto(screen).getPath(), storedUser().getHeader());
    }

    @Test
    public void photoResultsWithoutAFileAreDropped() throws Exception {
        MineActivity screen = launch(MineActivity.class, new Intent());
        screen.onActivityResult(1002, Activity.RESULT_CANCELED, null);
        assertEquals("取消获取照片", lastToast());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tap(screen.findViewById(R.id.head));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.pai));
        File photo = takePhoto(screen);
        tap(screen.findViewById(R.id.head));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.xiangce));
        Intent gallery = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK,
                new Intent().setData(FileProvider.getUriForFile(app, "com.callevel.locator.fileProvider", photo)));
        assertEquals(photo.getPath(), storedUser().getHeader());
    }

    @Test
    public void quitSignsOutStopsTheServiceAndLogsOutOfTheGateway() throws Exception {
        SendSocketData.getInstance();
        waitFor("the gateway link", () -> SendSocketData.isLogin);
        MineActivity screen = launch(MineActivity.class, new Intent());
        tap(screen.findViewById(R.id.quit));
        assertFalse(screen.getSharedPreferences("locator", 0).getBoolean("isLogin", true));
        assertTrue(screen.isFinishing());
        assertEquals(MonitorService.class.getName(), shadowOf(screen).getNextStoppedService().getComponent().getClassName());
        assertEquals(NewLoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        waitFor("the logout", () -> platform.gatewayEvents().contains("LOGOUT " + user));
    }

    @Test
    public void myDevicesListsTheAccountsDevicesAndSwitchesTheMainScreen() throws Exception {
        addDevice(user, "secret1", "61" + user, "甲61" + user, "13900000001");
        addDevice(user, "secret1", "62" + user, "乙62" + user, "13900000002");
        platform.report("61" + user, 22.5, 114.0, "GPS定位(80%)", "甲的位置");
        platform.report("62" + user, 22.6, 114.1, "GPS定位(80%)", "乙的位置");
        AppState.isRefreshing = false;
        MainActivity main = launch(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        waitFor("the main screen", () -> "甲的位置".equals(((TextView) main.findViewById(R.id.mainAddress)).getText().toString()));
        MineActivity mine = launch(MineActivity.class, new Intent());
        MyDeviceActivity screen = launch(MyDeviceActivity.class, new Intent());
        ListView list = screen.findViewById(R.id.myDevice_lv);
        waitFor("the devices", () -> list.getAdapter().getCount() == 2);
        shadowOf(list).performItemClick(1);
        assertTrue(screen.isFinishing());
        assertTrue(mine.isFinishing());
        assertEquals("乙", ((TextView) main.findViewById(R.id.bar_title)).getText().toString());
        waitFor("the second device's position", () -> "乙的位置".equals(((TextView) main.findViewById(R.id.mainAddress)).getText().toString()));
        assertEquals("62" + user, AppState.terminalId);
        tap(main.findViewById(R.id.btRealTime));
        assertEquals("7004", orders("62" + user, 1).get(0).substring(0, 4));
        assertTrue(platform.orders("61" + user).isEmpty());

        MyDeviceActivity again = launch(MyDeviceActivity.class, new Intent());
        tap(again.findViewById(R.id.ivAdd));
        assertEquals(SerialNumberAddDeviceActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    private PushBean push(String title, String time) {
        PushBean push = new PushBean();
        push.setType(1);
        push.setUid(AppState.uid);
        push.setDeviceid(AppState.deviceId);
        push.setTitle(title);
        push.setTime(time);
        push.setContent(title + "内容");
        DBAdapter db = new DBAdapter(app);
        db.open();
        push.setId(db.insertPush(push));
        db.close();
        return push;
    }

    @Test
    public void alarmPushesNewestFirstDeletedByASwipeAndRefreshedByTheService() throws Exception {
        AppState.deviceId = 606;
        push("早", "2026-12-01 08:00");
        push("晚", "2026-12-01 20:00");
        AlarmPushActivity screen = launch(AlarmPushActivity.class, new Intent());
        ListView list = screen.findViewById(R.id.pushLv);
        layOut(list);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("晚", ((PushBean) list.getAdapter().getItem(0)).getTitle());
        assertEquals(1, ((PushBean) list.getAdapter().getItem(0)).getType());
        tap(list.getChildAt(0).findViewById(R.id.alarmpushlv_bt));
        assertEquals(1, list.getAdapter().getCount());
        DBAdapter db = new DBAdapter(app);
        db.open();
        assertEquals("早", db.getPushData(AppState.uid, 606).get(0).getTitle());
        db.close();

        push("新", "2026-12-02 09:00");
        EventBus.getDefault().post(new PushUpdateEvent(true));
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("新", ((PushBean) list.getAdapter().getItem(0)).getTitle());
    }

    @Test
    public void alarmModeKeepsTheSwitchesTheServiceReadsAndTriesSoundAndVibration() throws Exception {
        AlarmModeActivity screen = launch(AlarmModeActivity.class, new Intent());
        tap(screen.findViewById(R.id.lowPower_notice));
        tap(screen.findViewById(R.id.rail_voice));
        assertEquals(MonitorService.ServiceAction.PLAY_MUSIC, shadowOf(screen).getNextStartedService().getSerializableExtra("key"));
        tap(screen.findViewById(R.id.rail_vibrate));
        Intent vibrate = new Intent(shadowOf(screen).getNextStartedService());
        assertEquals(MonitorService.ServiceAction.VIBRATE, vibrate.getSerializableExtra("key"));
        tap(screen.findViewById(R.id.rail_vibrate));
        assertEquals(1, app.getSharedPreferences("locator", 0).getInt("lowPowerCheck", -1));
        assertEquals(1, app.getSharedPreferences("locator", 0).getInt("railCheck1", -1));
        assertEquals(-1, app.getSharedPreferences("locator", 0).getInt("railCheck2", 1));
        assertTrue(((RadioButton) screen.findViewById(R.id.lowPower_notice)).isChecked());
        assertFalse(((RadioButton) screen.findViewById(R.id.rail_vibrate)).isChecked());

        ServiceController<MonitorService> service = Robolectric.buildService(MonitorService.class, vibrate).create().startCommand(0, 1);
        assertEquals(1000, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        service.destroy();
    }

    @Test
    public void feedbackIsPostedAndTheAnswerShown() throws Exception {
        FeedbackActivity screen = launch(FeedbackActivity.class, new Intent());
        ((EditText) screen.findViewById(R.id.feedback_et)).setText("希望增加历史轨迹导出");
        tap(screen.findViewById(R.id.feedback_submitbt));
        waitFor("the answer", () -> "感谢您的反馈".equals(lastToast()));
        assertEquals("希望增加历史轨迹导出", platform.feedback().get(0));
        assertEquals("", ((EditText) screen.findViewById(R.id.feedback_et)).getText().toString());
    }

    @Test
    public void aboutUsAndTheManualShowTheirPages() {
        AboutUsActivity about = launch(AboutUsActivity.class, new Intent());
        assertEquals("http://about-page.example/about.html", shadowOf((WebView) about.findViewById(R.id.aboutUsWebView)).getLastLoadedUrl());
        DirectionForUseActivity manual = launch(DirectionForUseActivity.class, new Intent());
        assertEquals("http://app.example/manual.html", shadowOf((WebView) manual.findViewById(R.id.useWebView)).getLastLoadedUrl());
    }

    @Test
    public void customFrequencyDialogPicksItsUnitAndCancels() {
        DialogActivity screen = launch(DialogActivity.class, new Intent());
        tap(screen.findViewById(R.id.timegs));
        tap(screen.popupWindow.getContentView().findViewById(R.id.h));
        assertEquals("h", ((TextView) screen.findViewById(R.id.timegs)).getText().toString());
        assertFalse(screen.popupWindow.isShowing());
        tap(screen.findViewById(R.id.dialog_custom_cancel));
        assertTrue(screen.isFinishing());
    }
}
