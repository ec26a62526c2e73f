/*
 * Shows the alarm clocks stored for a device and sends each change to the device as a "7018" order
 * through SendSocketData. loadClocks reads the clocks from DBAdapter. When the device has none, it
 * first inserts a default 8:30 clock and reads again. onResume reloads the list and builds a new
 * ClockAdapter each time the screen returns. Edits happen in EditClockActivity, which receives the
 * clock as a bean extra. Its result arrives over EventBus in clockChange, where isAdding and
 * selectedIndex pick between appending and replacing in place. setClockOpenStatus saves an
 * open-status change for one row and sends it as well.
 */
package com.callevel.locator.activity.contact;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.callevel.locator.R;
import com.callevel.locator.adapter.ClockAdapter;
import com.callevel.locator.base.NetWorkActivity;
import com.callevel.locator.db.DBAdapter;
import com.callevel.locator.entity.ClockBean;
import com.callevel.locator.state.AppState;
import com.callevel.locator.util.CommonUtils;
import com.callevel.locator.util.SendSocketData;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

public class ClockActivity extends NetWorkActivity implements View.OnClickListener {
    private TextView titleView;
    private ImageView addButton, backButton;
    private ListView clockListView;
    private ClockAdapter clockAdapter;
    private int deviceId;
    private ArrayList<ClockBean> clockList;
    private boolean isAdding;
    private int selectedIndex;
    private DBAdapter dbAdapter;
    private String terminalId;
    private ClockBean currentClock;

    private void sendClockCommand(ClockBean clock) {
        // Periods 0, 1 and 2 map to modes 2, 3 and 4; any other period leaves the command empty
        // unless the status check below applies.
        String command = "";
        Log.e("socket", clock.toString());
        switch (clock.getPeriod()) {
            case 0:
                command = CommonUtils.buildClockCommand(clock.getHour(),
                        clock.getMinute(), 2);
                break;
            case 1:
                command = CommonUtils.buildClockCommand(clock.getHour(),
                        clock.getMinute(), 3);

                break;
            case 2:
                command = CommonUtils.buildClockCommand(clock.getHour(),
                        clock.getMinute(), 4);
                break;
        }
        // An open status of -1 overrides the period and uses mode 1. For example, period 1 with
        // status 0 sends mode 3, while period 1 with status -1 sends mode 1.
        if (clock.getOpenStatus() == -1)
            command = CommonUtils.buildClockCommand(clock.getHour(),
                    clock.getMinute(), 1);
        SendSocketData.getInstance().SendOrder(terminalId,AppState.selectedCarName, "7018", command);
    }


    private void findViews() {
        titleView=findViewById(R.id.bar_title);
        titleView.setText("设置闹钟");
        clockListView = findViewById(R.id.lv);
        addButton = findViewById(R.id.ivright);
        backButton = findViewById(R.id.back);
    }

    private void loadClocks() {
        // Each call creates a new adapter and stores it in the field that setClockOpenStatus later
        // uses.
        dbAdapter = new DBAdapter();
        dbAdapter.open();
        clockList = dbAdapter.getClockDataByUid(AppState.uid, deviceId);
        dbAdapter.close();
        // With no stored clocks, a default is inserted with period 0, status 0, hour "8", minute
        // "30" and its id taken from insertClock. The method then calls itself to read the list
        // again, so the second pass takes the else branch.
        if (clockList.size() == 0) {
            currentClock = new ClockBean();
            currentClock.setUid(AppState.uid);
            currentClock.setDeviceid(deviceId);
            currentClock.setPeriod(0);
            currentClock.setOpenStatus(0);
            currentClock.setHour("8");
            currentClock.setMinute("30");
            currentClock.setContent("默认闹钟");
            dbAdapter.open();
            currentClock.setId(dbAdapter.insertClock(currentClock));
            dbAdapter.close();
            loadClocks();
        } else {
            currentClock = clockList.get(0);
        }
    }

    private void initListeners() {
        backButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        clockListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Remembered so clockChange replaces this row when the edited clock comes back.
                selectedIndex = position;
                isAdding = false;
                Intent intent = new Intent(context,
                        EditClockActivity.class);
                intent.putExtra("deviceid", deviceId);
                intent.putExtra("terminalid", terminalId);
                intent.putExtra("bean", clockList.get(position));
                startActivity(intent);
            }
        });
    }

    public void setClockOpenStatus(int position, int status) {
        // The row is updated in memory, redrawn, saved, made the current clock and sent to the
        // device. It relies on clockAdapter and dbAdapter, which are set in onResume and
        // loadClocks.
        clockList.get(position).setOpenStatus(status);
        clockAdapter.notifyDataSetChanged();
        dbAdapter.open();
        dbAdapter.upClock(clockList.get(position));
        currentClock = clockList.get(position);
        dbAdapter.close();
        sendClockCommand(currentClock);
    }


    @Override
    protected void initViews(Bundle savedInstanceState) {

    }

    @Override
    protected void onSuccess(JSONObject response, int id, boolean hintSuccess) {

    }

    @Override
    protected void onFailure(String msg, int id) {

    }

    @Subscribe
    public void clockChange(ClockBean clock) {
        // isAdding appends the returned clock; otherwise the clock at selectedIndex is replaced in
        // place. Either way the clock is then sent to the device.
        if (isAdding) {
            clockList.add(clock);
        } else {
            clockList.remove(selectedIndex);
            clockList.add(selectedIndex, clock);
        }
        clockAdapter.notifyDataSetChanged();
        sendClockCommand(clock);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.ivright:
                /*添加闹钟操作*/
                Intent intent = new Intent(context,
                        EditClockActivity.class);
                // With exactly one clock, the add button opens that clock for editing instead of
                // creating another. Any other count opens EditClockActivity with no bean and
                // isAdding set.
                if (clockList != null && clockList.size() == 1) {
                    intent.putExtra("bean", clockList.get(0));
                    isAdding = false;
                } else {
                    isAdding = true;
                }
                intent.putExtra("deviceid", deviceId);
                intent.putExtra("terminalid", terminalId);
                startActivity(intent);
                break;
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clock);
        // deviceId defaults to 0 when the extra is missing; it keys the database queries in
        // loadClocks.
        deviceId = getIntent().getIntExtra("deviceid", 0);
        terminalId = getIntent().getStringExtra("terminalid");
        // Registered here so clockChange can receive results; unregistered in onDestroy.
        EventBus.getDefault().register(this);
        findViews();
        initListeners();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        loadClocks();
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadClocks();
        loadClocks();
        // loadClocks replaces clockList with a new list, so a new adapter is built over it on
        // every resume.
        clockAdapter = new ClockAdapter(this, clockList);
        clockListView.setAdapter(clockAdapter);
    }
}
