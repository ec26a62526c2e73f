/*
 * Shows the alarm pushes stored locally for the current user and device in a list, in reverse of
 * the order the database returns them. onCreate sets the layout, registers with EventBus, sets the
 * title, creates the database adapter, wires the back button and delete callback, and then loads
 * the rows. A PushUpdateEvent with its update flag set reloads the list the same way on the main
 * thread. The EventBus registration lasts until onDestroy.
 */
package com.callevel.locator.activity.personalcenter;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.callevel.locator.R;
import com.callevel.locator.adapter.AlarmPushAdapter;
import com.callevel.locator.base.BaseActivity;
import com.callevel.locator.db.DBAdapter;
import com.callevel.locator.entity.PushBean;
import com.callevel.locator.entity.PushUpdateEvent;
import com.callevel.locator.state.AppState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class AlarmPushActivity extends BaseActivity {

    /**
     * Built with the activity as its context; it is attached to the ListView only in loadPushData.
     */
    private final AlarmPushAdapter pushAdapter = new AlarmPushAdapter(this);
    private List<PushBean> pushList = new ArrayList<>();
    private DBAdapter dbAdapter;
    /**
     * Created lazily by findViewCached and maps a view id to the view found for it.
     */
    private HashMap<Integer, View> viewCache;

    @Override
    protected void initViews(Bundle savedInstanceState) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_push);
        // Registered before the first load so that later update events reach DataListUpDate.
        EventBus.getDefault().register(this);
        // Must run before loadPushData, which uses the dbAdapter created here.
        initTitleAndDb();
        setListeners();
        loadPushData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    // Looks up a view by id, caching the result
    public View findViewCached(int id) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = viewCache.get(id);
        // A missing view is stored as null, so a later call misses the cache and calls
        // findViewById again.
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    private void initTitleAndDb() {
        TextView title = (TextView) findViewCached(R.id.bar_title);
        title.setText("警报推送");
        dbAdapter = new DBAdapter(this);
    }

    private void loadPushData() {
        ((ListView) findViewCached(R.id.pushLv)).setAdapter(pushAdapter);
        if (dbAdapter != null) {
            // The database is open only around the query and closed right after it.
            dbAdapter.open();
        }
        pushList = dbAdapter.getPushData(AppState.uid, AppState.deviceId);
        if (dbAdapter != null) {
            dbAdapter.close();
        }
        // Reversing means rows read as [a, b, c] are shown as c, b, a.
        Collections.reverse(pushList);
        pushAdapter.setItems(pushList);
    }

    private void setListeners() {
        ImageView back = ((ImageView) findViewCached(R.id.back));
        back.setOnClickListener((View v) -> finish());
        pushAdapter.setListener(new AlarmPushAdapter.OnDeleteListener() {
            @Override
            public void onItemDelete(int position) {
                // The adapter removes the row at the given position, and then a toast confirms the
                // deletion.
                pushAdapter.deleteItem(position);
                ToastUtils.showShort("删除警报成功");
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void DataListUpDate(PushUpdateEvent event) {
        // Events whose update flag is false are ignored, and the list keeps its current rows.
        if (event.isUpDate()) {
            if (dbAdapter != null) {
                dbAdapter.open();
            }
            pushList = dbAdapter.getPushData(AppState.uid, AppState.deviceId);
            if (dbAdapter != null) {
                dbAdapter.close();
            }
            Collections.reverse(pushList);
            pushAdapter.setItems(pushList);
        }
    }
}
