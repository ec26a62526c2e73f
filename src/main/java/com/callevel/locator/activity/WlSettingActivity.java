/*
 * Lists the geofences stored for one device and user, lets the user choose the active one, and
 * offers swipe actions to edit or delete each entry. The chosen fence is the row whose choose flag
 * is 1. selectWl rewrites that flag on every row and saves each row, while selectedIndex keeps the
 * same position in memory. Adding and editing run in AddWlActivity, whose WlBean result comes back
 * over EventBus to changeWl. There, isAdding and editIndex, set before the launch, decide between
 * appending and replacing in place. Selection changes and deletions post
 * RefreshLocatorLocationEvent(true).
 */
package com.callevel.locator.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.callevel.locator.R;
import com.callevel.locator.adapter.WlAdapter;
import com.callevel.locator.base.NetWorkActivity;
import com.callevel.locator.db.DBAdapter;
import com.callevel.locator.entity.RefreshLocatorLocationEvent;
import com.callevel.locator.entity.WlBean;
import com.callevel.locator.state.AppState;
import com.callevel.locator.swipemenulistview.SwipeMenu;
import com.callevel.locator.swipemenulistview.SwipeMenuCreator;
import com.callevel.locator.swipemenulistview.SwipeMenuItem;
import com.callevel.locator.swipemenulistview.SwipeMenuListView;
import com.callevel.locator.util.CommonUtils;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

public class WlSettingActivity extends NetWorkActivity implements View.OnClickListener {
    private SwipeMenuListView wlListView;
    private ImageView backButton, addButton;
    private ArrayList<WlBean> wlList;
    private WlAdapter wlAdapter;

    private int deviceId;
    /**
     * Position of the chosen fence, or -1 when none is marked; the item-click listener compares
     * against it to skip reselecting the same row.
     */
    private int selectedIndex = -1;

    private String terminalId;

    /**
     * Row sent to AddWlActivity for editing; changeWl replaces the entry at this position when
     * isAdding is false.
     */
    private int editIndex;
    private DBAdapter dbAdapter;

    /**
     * True when AddWlActivity was opened from the add button, false when opened from the swipe
     * edit action.
     */
    private boolean isAdding;
    private TextView titleView;
    /**
     * 修改当前围栏
     */
    private void selectWl(int index) {
        // For index 1 in a three-row list, rows 0 and 2 get choose 0, row 1 gets 1, and all three
        // are written back through upWl. A negative index changes nothing and leaves selectedIndex
        // as it was.
        DBAdapter dbAdapter = new DBAdapter();
        dbAdapter.open();
        if (index >= 0) {
            for (int i = 0; i < wlList.size(); i++) {
                if (index == i) {
                    wlList.get(i).setChoose(1);
                    selectedIndex = i;
                } else {
                    wlList.get(i).setChoose(0);
                }
                dbAdapter.upWl(wlList.get(i));
            }
        }
        dbAdapter.close();
    }


    private void setupViews() {
        titleView=findViewById(R.id.bar_title);
        titleView.setText("围栏设置");
        backButton = findViewById(R.id.back);
        addButton = findViewById(R.id.ivright);
        addButton.setVisibility(View.VISIBLE);
        wlListView = findViewById(R.id.lv);

        // loadWlData uses this field, so it must be created before the list is loaded.
        dbAdapter = new DBAdapter(context);
        // wlList must be filled before the adapter is built on it.
        loadWlData();
        wlAdapter = new WlAdapter(context, wlList);
        wlListView.setAdapter(wlAdapter);
        initMenu();
        /*选中的项*/
        for (int i = 0; i < wlList.size(); i++) {
            // If several rows carry choose 1, the last one found wins; if none do, selectedIndex
            // stays -1.
            if (wlList.get(i).getChoose() == 1) {
                selectedIndex = i;
            }
        }

    }

    private void loadWlData () {
        dbAdapter.open();
        // Reassigns wlList to the returned list; the delete branch hands this reloaded list to the
        // adapter with setFences.
        wlList = dbAdapter.getWlDataByUid(AppState.uid, deviceId);
        dbAdapter.close();
    }

    private void initMenu() {
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // Items are added in order, so the blue edit item is index 0 and the red delete
                // item is index 1 in onMenuItemClick; -1 as a color int is opaque white.
                SwipeMenuItem recentItem = new SwipeMenuItem(getApplicationContext());
                recentItem.setBackground(new ColorDrawable(Color.parseColor("#3fa0dc")));
                recentItem.setWidth(CommonUtils.dpToPx(WlSettingActivity.this, 60.0F));
                recentItem.setTitle("编辑");
                recentItem.setTitleSize(16);
                recentItem.setTitleColor(-1);
                menu.addMenuItem(recentItem);

                SwipeMenuItem starItem = new SwipeMenuItem(getApplicationContext());
                starItem.setBackground(new ColorDrawable(Color.parseColor("#bd322b")));
                starItem.setWidth(CommonUtils.dpToPx(WlSettingActivity.this, 60.0F));
                starItem.setTitle("删除");
                starItem.setTitleSize(16);
                starItem.setTitleColor(-1);
                menu.addMenuItem(starItem);
            }
        };

        wlListView.setMenuCreator(creator);
        wlListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                switch (index) {
                    case 0:
                        // Recorded before the launch so changeWl replaces this row instead of
                        // appending.
                        editIndex = position;
                        isAdding = false;
                        Intent intent = new Intent(context, AddWlActivity.class);
                        intent.putExtra("deviceid", deviceId);
                        intent.putExtra("bean", wlList.get(position));
                        startActivity(intent);
                        break;
                    case 1:
                        dbAdapter.open();
                        // The database row is matched on uid, device id as a string, radius and
                        // name, all read from the adapter's list at the swiped position.
                        dbAdapter.deleteWlById(wlAdapter.getFences()
                                .get(position).getUid(), wlAdapter.getFences().get(position).getDeviceId() + "", wlAdapter.getFences().get(position).getRadiu(),wlAdapter.getFences().get(position).getName());
                        dbAdapter.close();
                        wlAdapter.getFences().remove(position);
                        wlAdapter.notifyDataSetChanged();
                        ToastUtils.showShort("删除围栏成功");

                         // After deleting, the list is reloaded from the database and, if any
                         // fence remains, the first is made the chosen one. For example, deleting
                         // the chosen row 2 of 3 leaves two rows, and row 0 becomes chosen.
                         loadWlData();
                        /*默认选中第一项*/
                        if (wlList.size() > 0)
                            selectWl(0);
                        wlAdapter.setFences(wlList);
                        EventBus.getDefault().post(new RefreshLocatorLocationEvent(true));
                        break;
                }
                return false;
            }
        });

    }

    private void initListeners() {
        backButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        wlListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the row that is already chosen does nothing; any other row is marked
                // chosen, saved, redrawn and announced with the refresh event.
                if (selectedIndex != position) {
                    Logger.d("刷新围栏数据");
                    selectWl(position);
                    wlAdapter.notifyDataSetChanged();
                    EventBus.getDefault().post(new RefreshLocatorLocationEvent(true));

                }
            }
        });
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_wl_setting2);
        // deviceId defaults to 0 when the extra is missing; it keys the database query in
        // loadWlData.
        deviceId = getIntent().getIntExtra("deviceid", 0);
        terminalId = getIntent().getStringExtra("terminalid");
        // Registered before the views are built so changeWl can receive results; unregistered in
        // onDestroy.
        EventBus.getDefault().register(this);
        setupViews();
        initListeners();
    }

    @Override
    protected void onSuccess(JSONObject response, int id, boolean hintSuccess) {

    }

    @Override
    protected void onFailure(String msg, int id) {

    }

    @Subscribe
    public void changeWl(WlBean wl) {
        // A null bean is ignored.
        if (wl != null) {
            if (isAdding) {
                // A newly added fence goes to the end and is immediately made the chosen fence.
                wlList.add(wl);
                selectWl(wlList.size() - 1);
            } else {
                // An edited fence keeps its position; the incoming bean's choose flag is used as
                // it arrives.
                wlList.remove(editIndex);
                wlList.add(editIndex, wl);
            }
            wlAdapter.notifyDataSetChanged();

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.ivright:
                // The add path sends no bean extra, so AddWlActivity receives only the device id.
                isAdding = true;
                Intent intent = new Intent(context, AddWlActivity.class);
                intent.putExtra("deviceid", deviceId);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
