package com.callevel.locator.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.callevel.locator.PlatformTest;
import com.callevel.locator.R;
import com.callevel.locator.activity.mian.AddCar1Activity;
import com.callevel.locator.activity.mian.AddCar2Activity;
import com.callevel.locator.db.DBAdapter;
import com.callevel.locator.entity.ContactBean;
import com.callevel.locator.state.AppState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import platform.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class AddDeviceFlowTest extends PlatformTest {
    private static int account;
    private String user;

    @Before
    public void signedInWithoutDevice() throws Exception {
        user = "1360000000" + (account++);
        register(user, "secret6");
        signIn(user, "secret6");
        AppState.isRefreshing = false;
    }

    private SerialNumberAddDeviceActivity addBySerial(String serial) {
        SerialNumberAddDeviceActivity screen = launch(SerialNumberAddDeviceActivity.class, new Intent());
        ((EditText) screen.findViewById(R.id.etSerial)).setText(serial);
        tap(screen.findViewById(R.id.btAdd));
        return screen;
    }

    @Test
    public void aGoodSerialAddsTheVehicleAndHandsBackToTheMainScreen() throws Exception {
        SerialNumberAddDeviceActivity screen = addBySerial("86" + user);
        waitFor("the vehicle", screen::isFinishing);
        List<PlatformServer.Vehicle> vehicles = platform.vehicles(user);
        assertEquals(1, vehicles.size());
        assertEquals("86" + user, vehicles.get(0).gprs);
        assertTrue(AppState.isRefreshing);
        assertEquals(vehicles.get(0).id, AppState.addedDeviceId);
        assertEquals("86" + user, AppState.addedDeviceName);
        assertEquals("86" + user, AppState.addedTerminalId);
        Intent main = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
    }

    @Test
    public void anEmptyOrTakenSerialIsRefused() throws Exception {
        SerialNumberAddDeviceActivity empty = addBySerial(" ");
        assertEquals("请输入设备序列号", lastToast());
        addDevice("YOUR_USERNAME", "YOUR_PASSWORD", "87" + user, "87" + user, "");
        SerialNumberAddDeviceActivity taken = addBySerial("87" + user);
        waitFor("the refusal", () -> "该设备已被添加".equals(lastToast()));
        assertTrue(platform.vehicles(user).isEmpty());
        assertTrue(taken.findViewById(R.id.btAdd).isEnabled());
        assertTrue(!empty.isFinishing() && !taken.isFinishing());
    }

    @Test
    public void mainScreenWaitsForTheNewDevicesFirstReport() throws Exception {
        waitFor("the vehicle", addBySerial("88" + user)::isFinishing);
        MainActivity main = launch(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        waitFor("the new device", () -> ("88" + user).equals(((TextView) main.findViewById(R.id.bar_title)).getText().toString()));
        platform.report("88" + user, 22.54, 114.05, "GPS定位(100%)", "深圳市");
        waitFor("the first report", 25, () -> "添加设备成功！".equals(lastToast()));
        assertTrue(!AppState.isRefreshing);
        assertEquals(AddCar2Activity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        SerialNumberAddDeviceActivity second = addBySerial("98" + user);
        waitFor("the second vehicle", second::isFinishing);
        main.onNewIntent(shadowOf(second).getNextStartedActivity());
        waitFor("the second device's first answer", () -> ((TextView) main.findViewById(R.id.mainAddress)).getText().length() == 0);
        ShadowToast.reset();
        platform.report("98" + user, 22.55, 114.06, "GPS定位(100%)", "深圳市福田区");
        waitFor("the second report", 25, () -> "添加设备成功！".equals(lastToast()));
        assertEquals(AddCar2Activity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void namingTheDeviceUpdatesThePlatformAndTheMainScreensTitle() throws Exception {
        int id = addDevice(user, "secret6", "89" + user, "89" + user, "");
        MainActivity main = launch(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        waitFor("the device list", () -> ("89" + user).equals(((TextView) main.findViewById(R.id.bar_title)).getText().toString()));
        AppState.addedDeviceId = id;
        AppState.addedTerminalId = "89" + user;

        AddCar2Activity naming = launch(AddCar2Activity.class, new Intent());
        tap(naming.findViewById(R.id.head));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.pai));
        File photo = takePhoto(naming);
        assertEquals(photo.getPath(), naming.getSharedPreferences("locator", 0).getString("headpath" + id, ""));
        AddCar2Activity again = launch(AddCar2Activity.class, new Intent());
        tap(again.findViewById(R.id.head));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.xiangce));
        Intent gallery = shadowOf(again).getNextStartedActivityForResult().intent;
        shadowOf(again).receiveResult(gallery, Activity.RESULT_OK,
                new Intent().setData(FileProvider.getUriForFile(again, "com.callevel.locator.fileProvider", photo)));
        assertEquals(photo.getPath(), naming.getSharedPreferences("locator", 0).getString("headpath" + id, ""));

        ((EditText) naming.findViewById(R.id.etName)).setText("豆豆");
        ((EditText) naming.findViewById(R.id.etPhone1)).setText("1391234");
        tap(naming.findViewById(R.id.btSubmit));
        assertEquals("号码格式不正确~", lastToast());
        ((EditText) naming.findViewById(R.id.etPhone1)).setText("13911112222");
        tap(naming.findViewById(R.id.btSubmit));
        waitFor("the new name", () -> ("豆豆89" + user).equals(platform.vehicles(user).get(0).carName));
        assertEquals("13911112222", platform.vehicles(user).get(0).sim);
        waitFor("the title", () -> "豆豆".equals(((TextView) main.findViewById(R.id.bar_title)).getText().toString()));
        assertEquals(AddCar1Activity.class.getName(), shadowOf(naming).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void firstContactIsStoredAndSentAsOrder7020() throws Exception {
        AppState.addedDeviceId = 4242;
        AppState.addedTerminalId = "90" + user;
        AppState.addedDeviceName = "90" + user;
        AddCar1Activity contact = launch(AddCar1Activity.class, new Intent());
        ((EditText) contact.findViewById(R.id.etName)).setText("妈妈");
        ((EditText) contact.findViewById(R.id.etPhone1)).setText("13933334444");
        tap(contact.findViewById(R.id.btSubmit));
        assertTrue(contact.isFinishing());
        DBAdapter db = new DBAdapter(contact);
        db.open();
        List<ContactBean> stored = db.getContactDataByUid(AppState.uid, 4242);
        db.close();
        assertEquals(1, stored.size());
        assertEquals("13933334444", stored.get(0).getPhone());
        waitFor("the order", () -> !platform.orders("90" + user).isEmpty());
        assertEquals("<cmd><id>7020</id><param>0</param><param>妈妈,13933334444,X,X,X,X,X,X,X,X</param><param></param></cmd>",
                platform.orders("90" + user).get(0).xml);
    }

    @Test
    public void addDeviceScreenClosesWithItsBackButton() {
        AddDeviceActivity screen = launch(AddDeviceActivity.class, new Intent());
        assertNotNull(screen.findViewById(R.id.back));
        tap(screen.findViewById(R.id.back));
        assertTrue(screen.isFinishing());
    }
}
