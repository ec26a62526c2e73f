package com.callevel.locator.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.Tip;
import com.callevel.locator.PlatformTest;
import com.callevel.locator.R;
import com.callevel.locator.db.DBAdapter;
import com.callevel.locator.entity.WlBean;
import com.callevel.locator.state.AppState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** The fence list and the fence editor. */
@RunWith(RobolectricTestRunner.class)
public class FenceTest extends PlatformTest {
    private static final int DEVICE = 501;

    @Before
    public void phoneWithItsFix() {
        AppState.uid = 7;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        AMapLocationClient.setDeviceFix(new AMapLocation(22.5, 114.0, "广东省深圳市南山区某路", "深圳市"));
    }

    private List<WlBean> fences() {
        DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication());
        db.open();
        List<WlBean> list = db.getWlDataByUid(AppState.uid, DEVICE);
        db.close();
        return list;
    }

    private static void name(AddWlActivity editor, String name) {
        tap(editor.findViewById(R.id.tvName));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etContent)).setText(name);
        tap(dialog.findViewById(R.id.dialog_comit));
    }

    @Test
    public void editorCentresOnThePhoneAndSavesTheFenceItsRadiusAndName() throws Exception {
        AddWlActivity editor = launch(AddWlActivity.class, new Intent().putExtra("deviceid", DEVICE));
        waitFor("the address under the centre", () -> ((TextView) editor.findViewById(R.id.tvAddress)).getText().toString().endsWith("附近"));
        assertEquals("22.500000,114.000000附近", ((TextView) editor.findViewById(R.id.tvAddress)).getText().toString());
        assertEquals(22.5, editor.aMap.getCameraPosition().target.latitude, 1e-9);
        ((SeekBar) editor.findViewById(R.id.seekBar)).setProgress(19);
        assertEquals("1000m", ((TextView) editor.findViewById(R.id.tvStart)).getText().toString());
        assertEquals(1000, editor.aMap.getCircles().get(0).getRadius(), 1e-9);

        tap(editor.findViewById(R.id.btSave));
        assertEquals("请先输入围栏名称！", lastToast());
        name(editor, "");
        assertEquals("请先输入围栏名称！", lastToast());
        name(editor, "学校");
        tap(editor.findViewById(R.id.btSave));
        assertTrue(editor.isFinishing());
        WlBean fence = fences().get(0);
        assertEquals("学校", fence.getName());
        assertEquals(1000, fence.getRadiu());
        assertEquals(22.5, fence.getLat(), 1e-9);
        assertEquals(1, fence.getChoose());
    }

    @Test
    public void searchJumpsToATipThatNamesAKnownPlace() throws Exception {
        Inputtips.addPlace(new Tip("深圳湾公园", "广东省深圳市南山区", "滨海大道", new LatLonPoint(22.51, 113.95)));
        AddWlActivity editor = launch(AddWlActivity.class, new Intent().putExtra("deviceid", DEVICE));
        ((EditText) editor.findViewById(R.id.etSearch)).setText("不存在的地方");
        tap(editor.findViewById(R.id.ivSearch));
        assertEquals("未搜索到相关地点", lastToast());
        ((EditText) editor.findViewById(R.id.etSearch)).setText("深圳湾");
        tap(editor.findViewById(R.id.ivSearch));
        ListView tips = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_Addwl_search);
        assertEquals(1, tips.getAdapter().getCount());
        shadowOf(tips).performItemClick(0);
        assertEquals(22.51, editor.aMap.getCameraPosition().target.latitude, 1e-9);
    }

    private static WlBean fence(String name, int choose) {
        WlBean fence = new WlBean();
        fence.setUid(AppState.uid);
        fence.setDeviceId(DEVICE);
        fence.setName(name);
        fence.setRadiu(300);
        fence.setLat(22.5);
        fence.setLgt(114.0);
        fence.setChoose(choose);
        DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication());
        db.open();
        fence.setId(db.insertWl(fence));
        db.close();
        return fence;
    }

    @Test
    public void editingWithoutALocationFixKeepsTheFence() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        AMapLocationClient.setDeviceFix(new AMapLocation(30.0, 120.0, "浙江省杭州市", "杭州市"));
        WlBean school = fence("学校", 1);
        AddWlActivity editor = launch(AddWlActivity.class, new Intent().putExtra("deviceid", DEVICE).putExtra("bean", school));
        assertEquals("学校", ((TextView) editor.findViewById(R.id.tvName)).getText().toString());
        assertEquals("300m", ((TextView) editor.findViewById(R.id.tvStart)).getText().toString());
        tap(editor.findViewById(R.id.btSave));
        assertTrue(editor.isFinishing());
        WlBean saved = fences().get(0);
        assertEquals(300, saved.getRadiu());
        assertEquals(22.5, saved.getLat(), 1e-9);
        assertEquals(114.0, saved.getLgt(), 1e-9);
    }

    @Test
    public void listKeepsOneChosenFenceAndEditsDeletesAndAdds() throws Exception {
        fence("家", 1);
        WlBean school = fence("学校", 0);
        WlSettingActivity screen = launch(WlSettingActivity.class, new Intent().putExtra("deviceid", DEVICE).putExtra("terminalid", "86001"));
        ListView list = screen.findViewById(R.id.lv);
        assertEquals(2, list.getAdapter().getCount());
        shadowOf(list).performItemClick(1);
        List<WlBean> stored = fences();
        assertEquals(0, stored.get(0).getChoose());
        assertEquals(1, stored.get(1).getChoose());

        tapSwipeMenu(list, 1, 0);
        Intent edit = shadowOf(screen).getNextStartedActivity();
        assertEquals(AddWlActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(school.getId(), ((WlBean) edit.getSerializableExtra("bean")).getId());
        tapSwipeMenu(list, 0, 1);
        assertEquals(1, fences().size());
        assertEquals("学校", fences().get(0).getName());

        tap(screen.findViewById(R.id.ivright));
        assertEquals(DEVICE, shadowOf(screen).getNextStartedActivity().getIntExtra("deviceid", 0));
    }
}
