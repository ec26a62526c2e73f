package com.callevel.locator.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.AMapNavi;
import com.callevel.locator.PlatformTest;
import com.callevel.locator.R;
import com.callevel.locator.activity.mian.GPSActivity;
import com.callevel.locator.entity.DeviceInfo;
import com.callevel.locator.util.CommonUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.function.Predicate;

import platform.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class TrackAndNavigationTest extends PlatformTest {
    private static int account;
    private String user;
    private String serial;
    private DeviceInfo device;
    private long midnight;

    @Before
    public void locatorWithReports() throws Exception {
        user = "1320000000" + (account++);
        serial = "97" + user;
        register(user, "secret2");
        addDevice(user, "secret2", serial, "球球" + serial, "13912340000");
        device = deviceInfo(platform.vehicles(user).get(0));
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        midnight = day.getTimeInMillis();
        long now = System.currentTimeMillis();
        platform.report(serial, 22.50, 114.00, "GPS(90%)", "三天前", now - 3 * 24 * 3600000L);
        platform.report(serial, 22.51, 114.01, "GPS(90%)", "昨晚", midnight - 60000);
        platform.report(serial, 22.52, 114.02, "GPS(90%)", "今天", midnight + (now - midnight) / 2);
        platform.report(serial, 22.53, 114.03, "GPS(90%)", "刚才", now - 120000);
    }

    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void historyOfTheChosenRangeIsDrawnAndReplayed() throws Exception {
        DeviceLocusActivity screen = launch(DeviceLocusActivity.class, new Intent().putExtra("bean", device));
        waitFor("the history", () -> !screen.aMap.getPolylines().isEmpty());
        List<LatLng> line = screen.aMap.getPolylines().get(0).getPoints();
        assertEquals(3, line.size());
        assertEquals(22.51, line.get(0).latitude, 1e-9);
        assertEquals(22.53, line.get(2).latitude, 1e-9);
        waitFor("the last address", () -> text(screen, R.id.tvAddress).equals("经纬度位置：22.530000,114.030000"));
        assertEquals(CommonUtils.formatDate(new Date(), "yyyy-MM-dd"), text(screen, R.id.tvTime).substring(0, 10));

        tap(screen.findViewById(R.id.tvRPlay));
        assertEquals("停止回放", text(screen, R.id.tvRPlay));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.pgbarRl).getVisibility());
        screen.findViewById(R.id.tvRPlay).performClick();
        assertEquals("轨迹回放", text(screen, R.id.tvRPlay));
        screen.findViewById(R.id.tvRPlay).performClick();
        assertEquals("停止回放", text(screen, R.id.tvRPlay));
        waitFor("the end of the replay", () -> text(screen, R.id.tvRPlay).equals("轨迹回放"));
        assertEquals(View.GONE, screen.findViewById(R.id.pgbarRl).getVisibility());

        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(midnight - 10 * 24 * 3600000L);
        tap(screen.findViewById(R.id.tvStart));
        Dialog picker = ShadowDialog.getLatestDialog();
        ((DatePicker) find(picker.getWindow().getDecorView(), v -> v instanceof DatePicker))
                .updateDate(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH));
        tap(find(picker.getWindow().getDecorView(), v -> v instanceof Button && ((Button) v).getText().toString().equals("确定")));
        assertTrue(text(screen, R.id.tvStart).startsWith(CommonUtils.formatDate(start.getTime(), "yyyy-MM-dd")));
        waitFor("the longer history", () -> !screen.aMap.getPolylines().isEmpty() && screen.aMap.getPolylines().get(0).getPoints().size() == 4);
    }

    @Test
    public void aRangeWithoutReportsShowsAnEmptyTrack() throws Exception {
        addDevice(user, "secret2", "98" + serial, "没上报" + serial, "");
        PlatformServer.Vehicle silent = platform.vehicles(user).get(1);
        device.setId(silent.id);
        device.setvKey(silent.vKey);
        DeviceLocusActivity screen = launch(DeviceLocusActivity.class, new Intent().putExtra("bean", device));
        waitFor("the answer", () -> "所选时间未获取到定位器轨迹数据，请尝试更换时间查询".equals(lastToast()));
        assertTrue(screen.aMap.getPolylines().isEmpty());
        tap(screen.findViewById(R.id.tvRPlay));
        assertEquals("无轨迹数据，无法回放轨迹", lastToast());

        device.setvKey("stale" + silent.vKey);
        launch(DeviceLocusActivity.class, new Intent().putExtra("bean", device));
        waitFor("the refusal", () -> "所选时间未获取到定位器轨迹数据，请尝试更换时间查询".equals(lastToast()));
    }

    @Test
    public void todaysTrackRunsFromMidnightToNow() throws Exception {
        DeviceLocusActivity history = launch(DeviceLocusActivity.class, new Intent().putExtra("bean", device));
        tap(history.findViewById(R.id.tvTodayLocus));
        Intent today = shadowOf(history).getNextStartedActivity();
        assertEquals(TodayLocusActivity.class.getName(), today.getComponent().getClassName());
        TodayLocusActivity screen = launch(TodayLocusActivity.class, today);
        assertEquals(CommonUtils.formatDate(new Date(midnight)), text(screen, R.id.tvStart));
        waitFor("today's track", () -> !screen.aMap.getPolylines().isEmpty());
        List<LatLng> line = screen.aMap.getPolylines().get(0).getPoints();
        assertEquals(2, line.size());
        assertEquals(22.52, line.get(0).latitude, 1e-9);
    }

    @Test
    public void navigationPlansTheDriveFromThePhoneToTheDeviceAndStarts() {
        Intent intent = new Intent().putExtra("locatorName", "球球").putExtra("locatorLatitude", 22.53).putExtra("locatorLongitude", 114.03)
                .putExtra("myLatitude", 22.6).putExtra("myLongitude", 114.1);
        GPSActivity screen = launch(GPSActivity.class, intent);
        assertEquals("球球", text(screen, R.id.bar_title));
        AMapNavi navi = AMapNavi.getInstance(RuntimeEnvironment.getApplication());
        assertEquals(22.6, navi.getRouteStart().get(0).getLatitude(), 1e-9);
        assertEquals(22.53, navi.getRouteEnd().get(0).getLatitude(), 1e-9);
        assertTrue(navi.isNavigating());
    }

    private static View find(View view, Predicate<View> wanted) {
        if (wanted.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), wanted);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
