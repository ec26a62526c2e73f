package com.callevel.locator.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.callevel.locator.PlatformTest;
import com.callevel.locator.R;
import com.callevel.locator.datepick.WheelView;
import com.callevel.locator.entity.DeviceInfo;
import com.callevel.locator.util.SendSocketData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** The remote-management, do-not-disturb and sound screens send their orders to the device. */
@RunWith(RobolectricTestRunner.class)
public class DeviceOrderScreensTest extends PlatformTest {
    private static int account;
    private String serial;

    @Before
    public void signedInWithALocator() throws Exception {
        String user = "1340000000" + (account++);
        serial = "93" + user;
        register(user, "secret4");
        signIn(user, "secret4");
        SendSocketData.getInstance();
        waitFor("the gateway link", () -> SendSocketData.isLogin);
    }

    @Test
    public void remoteManagementSendsTheSameOrders() throws Exception {
        DeviceInfo device = new DeviceInfo();
        device.setId(77);
        device.setGprs(serial);
        device.setCarName("小黑" + serial);
        RemoteActivity screen = launch(RemoteActivity.class, new Intent().putExtra("bean", device));
        tap(screen.findViewById(R.id.rlFindPhone));
        tap(screen.hintDialog.findViewById(R.id.dialog_hint_comit));
        tap(screen.findViewById(R.id.rlOff));
        tap(screen.hintDialog.findViewById(R.id.dialog_hint_comit));
        tap(screen.findViewById(R.id.rlFactoryReset));
        tap(screen.factoryResetDialog.findViewById(R.id.dialog_resrt_comit));
        tap(screen.findViewById(R.id.rlAnswerSetting));
        tap(screen.answerDialog.findViewById(R.id.as_ivOpen2));
        tap(screen.answerDialog.findViewById(R.id.dialog_answersetting_comit));
        tap(screen.findViewById(R.id.rlKillKeys));
        tap(screen.killKeyDialog.findViewById(R.id.dialog_killkey_comit));
        tap(screen.findViewById(R.id.uploadfrequency));
        tap(screen.frequencyDialog.findViewById(R.id.m1));
        tap(screen.frequencyDialog.findViewById(R.id.dialog_uploadfrequency_comit));
        List<String> orders = orders(serial, 6);
        assertEquals("7076 <cmd><id>7076</id><param type= \\\"select\\\">1</param><param></param></cmd>", orders.get(0));
        assertEquals("7009 <cmd><id>7009</id><param></param></cmd>", orders.get(1));
        assertEquals("7040 <cmd><id>7040</id><param></param></cmd>", orders.get(2));
        assertEquals("7023 <cmd><id>7023</id><param>1</param><param>2</param><param></param><param></param></cmd>", orders.get(3));
        assertEquals("7057 <cmd><id>7057</id><param>0</param><param>1</param><param></param></cmd>", orders.get(4));
        assertEquals("7504 <cmd><id>7504</id><param>3</param><param></param></cmd>", orders.get(5));
        assertEquals("性能模式 ：10 min", ((TextView) screen.findViewById(R.id.tvScpl)).getText().toString());

        tap(screen.findViewById(R.id.uploadfrequency));
        tap(screen.frequencyDialog.findViewById(R.id.custom));
        ((EditText) screen.customFrequencyDialog.findViewById(R.id.dialog_edittext)).setText("99999999999");
        tap(screen.customFrequencyDialog.findViewById(R.id.dialog_custom_comit));
        assertEquals("上传频率格式不正确！", lastToast());
        ((EditText) screen.customFrequencyDialog.findViewById(R.id.dialog_edittext)).setText("30");
        tap(screen.customFrequencyDialog.findViewById(R.id.dialog_custom_comit));
        assertEquals("自定义模式 ：30 min", ((TextView) screen.findViewById(R.id.tvScpl)).getText().toString());
    }

    private static void pickTime(SleepActivity screen, int button, int hour, int minute) {
        tap(screen.findViewById(button));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((WheelView) dialog.findViewById(R.id.hour)).setCurrentItem(hour);
        ((WheelView) dialog.findViewById(R.id.minute)).setCurrentItem(minute);
        tap(dialog.findViewById(R.id.commit));
    }

    @Test
    public void doNotDisturbPeriodIsSentWhenLeaving() throws Exception {
        Intent intent = new Intent().putExtra("id", 78).putExtra("terminalid", serial).putExtra("carName", "小黑" + serial);
        SleepActivity screen = launch(SleepActivity.class, intent);
        pickTime(screen, R.id.btStart, 22, 30);
        tap(screen.findViewById(R.id.ivXMMS));
        assertEquals("请选择好休眠时间后再尝试开启或关闭", lastToast());
        pickTime(screen, R.id.btEnd, 22, 30);
        assertEquals("请选择不同时间段作为休眠时间", lastToast());
        pickTime(screen, R.id.btEnd, 7, 5);
        assertEquals("开始时间：22 : 30", ((TextView) screen.findViewById(R.id.tvStartTime)).getText().toString());
        assertEquals("结束时间：07 : 05", ((TextView) screen.findViewById(R.id.tvEndTime)).getText().toString());
        tap(screen.findViewById(R.id.ivXMMS));
        assertEquals(1, screen.getSharedPreferences("locator", 0).getInt("xmms78", 0));
        pickTime(screen, R.id.btEnd, 6, 45);
        tap(screen.findViewById(R.id.back));
        leave(screen);
        assertEquals("7058 <cmd><id>7058</id><param>22300645</param><param type = \\\"select\\\">2</param><param></param></cmd>",
                orders(serial, 1).get(0));
    }

    private static void slide(SoundsettingActivity screen, int bar, int progress) {
        SeekBar seekBar = screen.findViewById(bar);
        seekBar.setProgress(progress);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
    }

    @Test
    public void soundVolumesAreSentOnSaveAndOnLeavingWithChanges() throws Exception {
        Intent intent = new Intent().putExtra("id", 79).putExtra("_id", serial).putExtra("name", "小黑" + serial);
        SoundsettingActivity screen = launch(SoundsettingActivity.class, intent);
        slide(screen, R.id.CallVolume, 70);
        slide(screen, R.id.RingVolume, 20);
        slide(screen, R.id.SystemVolume, 10);
        SeekBar ring = screen.findViewById(R.id.RingVolume);
        shadowOf(ring).getOnSeekBarChangeListener().onStopTrackingTouch(ring);
        assertEquals(30, ring.getProgress());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.bt_save).getVisibility());
        tap(screen.findViewById(R.id.bt_save));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_hint_comit));
        assertEquals("7065 <cmd><id>7065</id><param>TTS</param><param>60</param><param>30</param><param>0</param><param></param></cmd>",
                orders(serial, 1).get(0));
        assertEquals(View.GONE, screen.findViewById(R.id.bt_save).getVisibility());

        tap(screen.findViewById(R.id.ivOpen3));
        assertEquals(0, ((SeekBar) screen.findViewById(R.id.CallVolume)).getProgress());
        slide(screen, R.id.RingVolume, 90);
        assertTrue(!screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_hint_comit));
        assertEquals("7065 <cmd><id>7065</id><param>TTS</param><param>0</param><param>100</param><param>0</param><param></param></cmd>",
                orders(serial, 2).get(1));
        assertTrue(screen.isFinishing());
    }
}
