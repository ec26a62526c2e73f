/*
 * Settings screen with two groups of three toggles, low power and rail, each covering notice,
 * voice and vibrate. Each toggle's state is an int kept in the "locator" SPUtils store. A click
 * flips the stored value, then refreshCheckStates rereads all six keys and sets every button's
 * checked state from them. Clicking a voice or vibrate toggle also starts MonitorService with a
 * PLAY_MUSIC or VIBRATE action under the "key" extra, whether the toggle was turned on or off.
 * onCreate must fill the button lists before restoreState, because refreshing indexes into them.
 */
package com.callevel.locator.activity.personalcenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.callevel.locator.R;
import com.callevel.locator.base.BaseActivity;
import com.callevel.locator.server.MonitorService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class AlarmModeActivity extends BaseActivity {

    /**
     * Reused for every service start; each voice or vibrate click copies serviceArgs into it
     * before calling startService.
     */
    private Intent serviceIntent;
    private Bundle serviceArgs;
    /**
     * Copies of the six stored values, refreshed by refreshCheckStates; only the value 1 counts as
     * checked.
     */
    private int lowPowerNoticeState;
    private int lowPowerVoiceState;
    private int lowPowerVibrateState;
    private int railNoticeState;
    private int railVoiceState;
    private int railVibrateState;
    /**
     * Holds buttons in the fixed order notice, voice, vibrate (indexes 0, 1, 2), filled by
     * initViews; refreshCheckStates relies on that order.
     */
    private List<RadioButton> lowPowerButtons = new ArrayList<>();
    private final List<RadioButton> railButtons = new ArrayList<>();
    /**
     * All six toggle keys live in this one named SharedPreferences store, so they persist across
     * launches.
     */
    private final SPUtils prefs = SPUtils.getInstance("locator");
    private HashMap viewCache;

    // A stored value of 1 means enabled; -1 (or missing) means disabled.
    private final void toggleLowPowerPref(String pref) {
        // Only a stored -1 or a missing key becomes 1; any other value becomes -1. For example, 1
        // flips to -1, and a stray 0 also becomes -1, so a second click is needed to turn it on. A
        // RadioButton checks itself on click and cannot be unchecked by a click, so the refresh
        // that follows is what shows it as off again.
        this.prefs.put(pref, this.prefs.getInt(pref, -1) == -1 ? 1 : -1);
        this.refreshCheckStates();
    }

    /**
     * Same flip as toggleLowPowerPref, used by the rail group.
     */
    private final void toggleRailPref(String pref) {
        this.prefs.put(pref, this.prefs.getInt(pref, -1) == -1 ? 1 : -1);
        this.refreshCheckStates();
    }

    /**
     * Fills both button lists and creates the service intent and its argument bundle. It must run
     * before refreshCheckStates and before any click, since both use these. The Bundle-taking
     * initViews override below does nothing.
     */
    private final void initViews() {

        ((TextView) getCachedView(R.id.bar_title)).setText("报警模式");
        lowPowerButtons.add((RadioButton) getCachedView(R.id.lowPower_notice));
        lowPowerButtons.add((RadioButton) getCachedView(R.id.lowPower_voice));
        lowPowerButtons.add((RadioButton) getCachedView(R.id.lowPower_vibrate));
        railButtons.add((RadioButton) getCachedView(R.id.rail_notice));
        railButtons.add((RadioButton) getCachedView(R.id.rail_voice));
        railButtons.add((RadioButton) getCachedView(R.id.rail_vibrate));
        this.serviceIntent = new Intent(this, MonitorService.class);
        serviceArgs = new Bundle();

    }

    private final void restoreState() {
        this.refreshCheckStates();
    }

    /**
     * Reads all six keys, defaulting to -1, and checks a button only when its value is exactly 1,
     * so missing or other values show as unchecked. Every button is reset, not just the one
     * clicked, so after each call the display matches storage.
     */
    private final void refreshCheckStates() {

        this.lowPowerNoticeState = this.prefs.getInt("lowPowerCheck", -1);
        this.railNoticeState = this.prefs.getInt("railCheck", -1);
        this.lowPowerVoiceState = this.prefs.getInt("lowPowerCheck1", -1);
        this.railVoiceState = this.prefs.getInt("railCheck1", -1);
        this.lowPowerVibrateState = this.prefs.getInt("lowPowerCheck2", -1);
        this.railVibrateState = this.prefs.getInt("railCheck2", -1);
        this.lowPowerButtons.get(0).setChecked(this.lowPowerNoticeState == 1);
        this.lowPowerButtons.get(1).setChecked(this.lowPowerVoiceState == 1);
        this.lowPowerButtons.get(2).setChecked(this.lowPowerVibrateState == 1);
        this.railButtons.get(0).setChecked(this.railNoticeState == 1);
        this.railButtons.get(1).setChecked(this.railVoiceState == 1);
        this.railButtons.get(2).setChecked(this.railVibrateState == 1);
    }

    private final void bindListeners() {
        ((ImageView) getCachedView(R.id.back)).setOnClickListener(
                (new View.OnClickListener() {
                    public final void onClick(View it) {
                        AlarmModeActivity.this.finish();
                    }
                }));
        ((RadioButton) getCachedView(R.id.lowPower_notice)).setOnClickListener(
                (new View.OnClickListener() {
                    public final void onClick(View it) {
                        AlarmModeActivity.this.toggleLowPowerPref("lowPowerCheck");
                    }
                }));
        ((RadioButton) this.getCachedView(R.id.lowPower_voice)).setOnClickListener(
                (new View.OnClickListener() {
                    public final void onClick(View it) {
                        AlarmModeActivity.this.toggleLowPowerPref("lowPowerCheck1");

                        // putExtras copies the bundle's entries into the intent, so clearing
                        // serviceArgs afterwards leaves the intent's extras in place, and the
                        // "key" entry is overwritten on the next click. The service is started on
                        // every click, whether the toggle is being turned off or on.
                        if (serviceArgs != null) {
                            serviceArgs.putSerializable("key",
                                    MonitorService.ServiceAction.PLAY_MUSIC);
                        }

                        if (serviceIntent != null) {
                            serviceIntent.putExtras(serviceArgs);
                        }

                        AlarmModeActivity.this.startService(AlarmModeActivity.this.serviceIntent);
                        if (serviceArgs != null) {
                            serviceArgs.clear();
                        }

                    }
                }));
        ((RadioButton) this.getCachedView(R.id.lowPower_vibrate)).setOnClickListener(
                (new View.OnClickListener() {
                    public final void onClick(View it) {
                        AlarmModeActivity.this.toggleLowPowerPref("lowPowerCheck2");

                        // Same sequence as the voice toggle, but with the VIBRATE action.
                        if (serviceArgs != null) {
                            serviceArgs.putSerializable("key",
                                    MonitorService.ServiceAction.VIBRATE);
                        }

                        if (serviceIntent != null) {
                            serviceIntent.putExtras(serviceArgs);
                        }

                        AlarmModeActivity.this.startService(AlarmModeActivity.this.serviceIntent);
                        if (serviceArgs != null) {
                            serviceArgs.clear();
                        }

                    }
                }));
        (AlarmModeActivity.this.getCachedView(R.id.rail_notice
        ) ).setOnClickListener((new View.OnClickListener() {
            public final void onClick(View it) {
                // Like the low-power notice toggle, rail notice only flips its preference and
                // starts no service.
                AlarmModeActivity.this.toggleRailPref("railCheck");
            }
        }));
        (AlarmModeActivity.this.getCachedView(R.id.rail_voice
        ) ).setOnClickListener((new View.OnClickListener() {
            public final void onClick(View it) {
                AlarmModeActivity.this.toggleRailPref("railCheck1");

                // Rail voice and vibrate send the same service actions as the low-power ones; the
                // intent carries no extra saying which group was clicked.
                if (serviceArgs != null) {
                    serviceArgs.putSerializable("key",
                            MonitorService.ServiceAction.PLAY_MUSIC);
                }

                if (serviceIntent != null) {
                    serviceIntent.putExtras(serviceArgs);
                }

                AlarmModeActivity.this.startService(AlarmModeActivity.this.serviceIntent);
                if (serviceArgs != null) {
                    serviceArgs.clear();
                }

            }
        }));
        (AlarmModeActivity.this.getCachedView(R.id.rail_vibrate
        ) ).setOnClickListener((new View.OnClickListener() {
            public final void onClick(View it) {
                AlarmModeActivity.this.toggleRailPref("railCheck2");

                if (serviceArgs != null) {
                    serviceArgs.putSerializable("key",
                            MonitorService.ServiceAction.VIBRATE);
                }

                if (serviceIntent != null) {
                    serviceIntent.putExtras(serviceArgs);
                }

                AlarmModeActivity.this.startService(AlarmModeActivity.this.serviceIntent);
                if (serviceArgs != null) {
                    serviceArgs.clear();
                }

            }
        }));
    }

    @Override
    protected void initViews(final Bundle savedInstanceState) {
    }

    /**
     * findViewById runs once per id and its result is kept in viewCache; an id that finds no view
     * is looked up again on the next call.
     */
    public View getCachedView(int viewId) {
        View view;
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        view = (View) this.viewCache.get(viewId);
        if (view == null) {
            view = this.findViewById(viewId);
            this.viewCache.put(viewId, view);
        }

        return view;
    }

    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Sets the layout, then the lists, then the listeners, then restoreState reads the stored
     * values. Any exception along the way, such as a missing view or a cast to the wrong widget
     * type, is printed and swallowed, leaving the screen partly set up instead of closing it.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_alarm_mode);
            initViews();
            bindListeners();
            restoreState();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

}
