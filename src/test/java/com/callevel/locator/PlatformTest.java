package com.callevel.locator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import androidx.core.content.FileProvider;

import com.blankj.utilcode.util.SPUtils;
import com.callevel.locator.entity.DeviceInfo;
import com.callevel.locator.state.AppState;
import com.callevel.locator.util.CommonUtils;
import com.callevel.locator.util.SendSocketData;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import platform.PlatformServer;

/** Starts the platform stand-in for a test class and points locator.server at it. */
public abstract class PlatformTest {
    protected static PlatformServer platform;
    private static final List<ActivityController<?>> launched = new ArrayList<>();

    @BeforeClass
    public static void startPlatform() throws Exception {
        platform = PlatformServer.start();
    }

    /**
     * A fresh start of the app's process: the phone's storage is mounted, the last tap is
     * forgotten, there is no gateway link yet, and utilcode's preferences and the file provider's
     * storage roots are those of this test's application (static state outlives a test in
     * Robolectric, while the clock, the application and its storage start over).
     */
    @Before
    public void freshStart() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Field lastClick = CommonUtils.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        lastClick.setLong(null, 0);
        Field preferences = SPUtils.class.getDeclaredField("SP_UTILS_MAP");
        preferences.setAccessible(true);
        ((Map<?, ?>) preferences.get(null)).clear();
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        dropGatewayLink();
    }

    private static void dropGatewayLink() throws Exception {
        Field link = SendSocketData.class.getDeclaredField("instance");
        link.setAccessible(true);
        if (link.get(null) != null) {
            ((SendSocketData) link.get(null)).clearSendSocketData();
        }
    }

    @AfterClass
    public static void stopPlatform() throws Exception {
        dropGatewayLink();
        platform.stop();
    }

    /** An answer of the platform's HTTP API, asked the way the app asks it (query parameters). */
    protected static JsonObject ask(String path, String... keysAndValues) throws Exception {
        StringBuilder query = new StringBuilder();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            query.append(i == 0 ? "?" : "&").append(keysAndValues[i]).append('=')
                    .append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
        }
        HttpURLConnection conn = (HttpURLConnection) new URL("http://" + System.getProperty("locator.server") + path + query).openConnection();
        try (InputStream in = conn.getInputStream(); Scanner scanner = new Scanner(in, StandardCharsets.UTF_8.name())) {
            return JsonParser.parseString(scanner.useDelimiter("\\A").next()).getAsJsonObject();
        }
    }

    private static String exkey(String user, String pwd) throws Exception {
        return ask("/synthReports/mobile_to_synth/zdyloginAction_autologin.action", "puser.userName", user, "puser.userPwd", pwd)
                .get("exkey").getAsString();
    }

    /** An account registered as the app registers one: the platform's admin account adds it. */
    protected static void register(String user, String pwd) throws Exception {
        ask("/synthReports/mobile_to_synth/mobileTosynthAction_add.action", "tableName", "user", "u.userName", user,
                "u.userPwd", pwd, "u.rePwd", pwd, "u.userType", "2", "exkey", exkey("YOUR_USERNAME", "YOUR_PASSWORD"));
    }

    /** A locator added for the account as the serial-number screen adds it, then named; its vehicle id. */
    protected static int addDevice(String user, String pwd, String serial, String carName, String sim) throws Exception {
        String exkey = exkey(user, pwd);
        int id = ask("/synthReports/mobile_to_synth/mobileTosynthAction_add.action", "tableName", "vehicle",
                "vehicel.carName", serial, "vehicel.gprs", serial, "exkey", exkey).get("id").getAsInt();
        ask("/synthReports/mobile_to_synth/mobileTosynthAction_update.action", "tableName", "vehicle", "vehicel.id", "" + id,
                "vehicel.carName", carName, "vehicel.sim", sim, "exkey", exkey);
        return id;
    }

    /** The account signed in, as a login leaves it. */
    protected static void signIn(String user, String pwd) throws Exception {
        int uid = ask("/gpsonline/GPSAPI", "version", "1", "method", "loginSystem", "name", user, "pwd", pwd).get("uid").getAsInt();
        RuntimeEnvironment.getApplication().getSharedPreferences("locator", 0).edit().putInt("uid", uid)
                .putString("user", user).putString("pwd", pwd).putBoolean("isLogin", true).commit();
        AppState.phone = user;
        AppState.password = pwd;
        AppState.uid = uid;
    }

    /**
     * Starts a screen as Android does: one that finishes in onCreate is destroyed without being
     * started or resumed.
     */
    public static <T extends Activity> T launch(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).create();
        launched.add(controller);
        if (controller.get().isFinishing()) {
            controller.destroy();
        } else {
            controller.start().postCreate(null).resume().visible();
        }
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** The orders the gateway kept for a device, once there are count of them: "cmdId xml" each. */
    protected static List<String> orders(String terminalId, int count) throws InterruptedException {
        waitFor(count + " orders", () -> platform.orders(terminalId).size() >= count);
        List<String> orders = new ArrayList<>();
        for (PlatformServer.Order order : platform.orders(terminalId)) {
            orders.add(order.cmdId + " " + order.xml);
        }
        return orders;
    }

    /** The locator as the main screen hands it to the screens it opens. */
    protected static DeviceInfo deviceInfo(PlatformServer.Vehicle vehicle) {
        DeviceInfo device = new DeviceInfo();
        device.setId(vehicle.id);
        device.setGprs(vehicle.gprs);
        device.setCarName(vehicle.carName);
        device.setSim(vehicle.sim);
        device.setvKey(vehicle.vKey);
        return device;
    }

    /** The camera the screen opened takes a photo into the file the screen gave it. */
    protected static File takePhoto(Activity screen) throws Exception {
        Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        File photo = new File(Environment.getExternalStorageDirectory(), "Locator").listFiles()[0];
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
        return photo;
    }

    /** A list laid out on a phone's screen, so that its rows exist. */
    protected static void layOut(ListView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
    }

    /** A tap on an item of the swipe menu of a row. */
    protected static void tapSwipeMenu(ListView list, int row, int item) {
        layOut(list);
        tap(((ViewGroup) ((ViewGroup) list.getChildAt(row)).getChildAt(1)).getChildAt(item));
    }

    /** The user leaves the screen: it is paused, stopped and destroyed. */
    protected static void leave(Activity screen) {
        for (ActivityController<?> controller : launched) {
            if (controller.get() == screen && !screen.isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screens a test opened close when it ends, as they leave the event bus and stop their work. */
    @After
    public void closeScreens() {
        for (ActivityController<?> controller : launched) {
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        launched.clear();
        EventBus.getDefault().removeAllStickyEvents();
    }

    /** A tap a moment after the last one (screens ignore taps closer than half a second). */
    protected static void tap(View view) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of the latest toast, shown with Toast or with utilcode's ToastUtils (a custom view). */
    protected static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        String text = ShadowToast.getTextOfLatestToast();
        if ((text == null || text.isEmpty()) && toast.getView() != null) {
            TextView message = findText(toast.getView());
            text = message == null ? null : message.getText().toString();
        }
        return text;
    }

    private static TextView findText(View view) {
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Runs the main looper until the condition holds (requests answer on other threads). */
    protected static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        waitFor(what, 10, condition);
    }

    protected static void waitFor(String what, int seconds, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
