package com.callevel.locator.activity.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.callevel.locator.PlatformTest;
import com.callevel.locator.R;
import com.callevel.locator.datepick.WheelView;
import com.callevel.locator.db.DBAdapter;
import com.callevel.locator.entity.ClockBean;
import com.callevel.locator.entity.ContactBean;
import com.callevel.locator.state.AppState;
import com.callevel.locator.util.SendSocketData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContactAndClockTest extends PlatformTest {
    private static int account;
    private String user;
    private String serial;
    private int vehicleId;
    private Intent extras;

    @Before
    public void signedInWithALocator() throws Exception {
        user = "1330000000" + (account++);
        serial = "95" + user;
        register(user, "secret3");
        vehicleId = addDevice(user, "secret3", serial, "豆包" + serial, "13912340000");
        signIn(user, "secret3");
        AppState.selectedCarName = "豆包" + serial;
        AppState.exkey = "";
        extras = new Intent().putExtra("deviceid", vehicleId).putExtra("terminalid", serial);
        SendSocketData.getInstance();
        waitFor("the gateway link", () -> SendSocketData.isLogin);
    }

    private static void fill(Dialog dialog, String name, String phone) {
        ((EditText) dialog.findViewById(R.id.etName)).setText(name);
        ((EditText) dialog.findViewById(R.id.etPhone)).setText(phone);
        tap(dialog.findViewById(R.id.dialog_comit));
    }

    @Test
    public void contactsAreAddedEditedAndDeletedOnThePlatformAndSentToTheDevice() throws Exception {
        ContactActivity screen = launch(ContactActivity.class, extras);
        ListView list = screen.findViewById(R.id.lv);
        waitFor("the contacts", () -> list.getAdapter() != null);
        assertEquals(0, list.getAdapter().getCount());

        tap(screen.findViewById(R.id.ivright));
        Dialog dialog = ShadowDialog.getLatestDialog();
        fill(dialog, "", "13900001111");
        assertEquals("请先输入姓名！", lastToast());
        fill(dialog, "爸爸", "1390000");
        assertEquals("请输入正确的电话号码", lastToast());
        tap(dialog.findViewById(R.id.ll2));
        fill(dialog, "爸爸", "13900001111");
        waitFor("the first contact", () -> list.getAdapter().getCount() == 1);
        assertEquals("爸爸,13900001111,2@", platform.vehicles(user).get(0).sccj);
        assertEquals("7020 <cmd><id>7020</id><param>0</param><param>%E7%88%B8%E7%88%B8,13900001111,X,X,X,X,X,X,X,X</param><param></param></cmd>",
                orders(serial, 1).get(0));

        tap(screen.findViewById(R.id.ivright));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.ll1));
        fill(ShadowDialog.getLatestDialog(), "妈妈", "13900002222");
        waitFor("the second contact", () -> list.getAdapter().getCount() == 2);
        assertEquals(View.GONE, screen.findViewById(R.id.ivright).getVisibility());
        tap(screen.findViewById(R.id.ivright));
        assertEquals("最多只能添加2个白名单", lastToast());

        tapSwipeMenu(list, 0, 0);
        fill(ShadowDialog.getLatestDialog(), "老爸", "13900003333");
        waitFor("the edit", () -> platform.vehicles(user).get(0).sccj.equals("老爸,13900003333,2@妈妈,13900002222,1@"));
        orders(serial, 3);
        tap(screen.findViewById(R.id.llJhr));
        assertEquals("老爸", ((ContactBean) list.getAdapter().getItem(0)).getName());
        tap(screen.findViewById(R.id.llWhite));
        assertEquals("妈妈", ((ContactBean) list.getAdapter().getItem(0)).getName());
        tapSwipeMenu(list, 0, 1);
        waitFor("the deletion", () -> platform.vehicles(user).get(0).sccj.equals("老爸,13900003333,2@"));
        waitFor("the list", () -> list.getAdapter().getCount() == 1);
        assertEquals("7020 <cmd><id>7020</id><param>0</param><param>%E8%80%81%E7%88%B8,13900003333,X,X,X,X,X,X,X,X</param><param></param></cmd>",
                orders(serial, 4).get(3));
        tap(screen.findViewById(R.id.llWhite));
        assertEquals(0, list.getAdapter().getCount());

        tap(screen.findViewById(R.id.llAll));
        tapSwipeMenu(list, 0, 1);
        waitFor("the last deletion", () -> platform.vehicles(user).get(0).sccj.isEmpty());
        assertEquals("7020 <cmd><id>7020</id><param>0</param><param>X,X,X,X,X,X,X,X,X,X</param><param></param></cmd>",
                orders(serial, 5).get(4));
    }

    @Test
    public void tabsAnswerWhileNoContactListIsShown() {
        AppState.selectedCarName = "别的设备";
        ContactActivity screen = launch(ContactActivity.class, extras);
        tap(screen.findViewById(R.id.llWhite));
        assertNull(((ListView) screen.findViewById(R.id.lv)).getAdapter());
    }

    @Test
    public void clockEditorSavesTheClockAndSendsOrder7018() throws Exception {
        EditClockActivity screen = launch(EditClockActivity.class, extras);
        tap(screen.findViewById(R.id.tvContent));
        Dialog content = ShadowDialog.getLatestDialog();
        ((EditText) content.findViewById(R.id.etContent)).setText("起床上学了起床上学了啊");
        tap(content.findViewById(R.id.dialog_comit));
        assertEquals("内容长度不能超过10位哦~", lastToast());
        ((EditText) content.findViewById(R.id.etContent)).setText("起床上学");
        tap(content.findViewById(R.id.dialog_comit));
        tap(screen.findViewById(R.id.tvTime));
        Dialog time = ShadowDialog.getLatestDialog();
        ((WheelView) time.findViewById(R.id.hour)).setCurrentItem(7);
        ((WheelView) time.findViewById(R.id.minute)).setCurrentItem(5);
        tap(time.findViewById(R.id.commit));
        tap(screen.findViewById(R.id.tvPeriod));
        Dialog period = ShadowDialog.getLatestDialog();
        tap(period.findViewById(R.id.llWeek));
        tap(period.findViewById(R.id.commit));
        tap(screen.findViewById(R.id.ivOpen));
        tap(screen.findViewById(R.id.ivright));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.commit));
        assertTrue(screen.isFinishing());

        DBAdapter db = new DBAdapter(screen);
        db.open();
        ClockBean saved = db.getClockDataByUid(AppState.uid, vehicleId).get(0);
        db.close();
        assertEquals("起床上学", saved.getContent());
        assertEquals("07", saved.getHour());
        assertEquals(1, saved.getPeriod());
        assertEquals(1, saved.getOpenStatus());
        assertEquals("7018 <cmd><id>7018</id><param>0705</param><param type = \\\"select\\\">3</param><param></param></cmd>", orders(serial, 1).get(0));
    }

    @Test
    public void clockListSwitchesAClockAndOpensTheEditor() throws Exception {
        ClockActivity screen = launch(ClockActivity.class, extras);
        ListView list = screen.findViewById(R.id.lv);
        assertEquals(1, list.getAdapter().getCount());
        layOut(list);
        assertEquals("默认闹钟", ((TextView) list.getChildAt(0).findViewById(R.id.tvContent)).getText().toString());
        tap(list.getChildAt(0).findViewById(R.id.ivOpen));
        tap(list.getChildAt(0).findViewById(R.id.ivOpen));
        List<String> orders = orders(serial, 2);
        assertEquals("7018 <cmd><id>7018</id><param>0830</param><param type = \\\"select\\\">1</param><param></param></cmd>", orders.get(0));
        assertEquals("7018 <cmd><id>7018</id><param>0830</param><param type = \\\"select\\\">2</param><param></param></cmd>", orders.get(1));
        DBAdapter db = new DBAdapter(screen);
        db.open();
        assertEquals(1, db.getClockDataByUid(AppState.uid, vehicleId).get(0).getOpenStatus());
        db.close();

        shadowOf(list).performItemClick(0);
        Intent editor = shadowOf(screen).getNextStartedActivity();
        assertEquals(EditClockActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals("默认闹钟", ((ClockBean) editor.getSerializableExtra("bean")).getContent());
        EditClockActivity edit = launch(EditClockActivity.class, editor);
        tap(edit.findViewById(R.id.tvPeriod));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.llMonth));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.cancel));
        tap(edit.findViewById(R.id.ivOpen));
        tap(edit.findViewById(R.id.ivright));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.commit));
        assertEquals("7018 <cmd><id>7018</id><param>0830</param><param type = \\\"select\\\">2</param><param></param></cmd>", orders(serial, 3).get(2));
    }
}
