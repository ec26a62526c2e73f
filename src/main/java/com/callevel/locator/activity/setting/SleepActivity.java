/*
 * Lets the user pick a daily sleep period (start and end hour and minute) in a wheel dialog and
 * switch it on or off, keeping every value in the "locator" shared preferences under keys suffixed
 * with the intent's "id". onCreate loads the stored values, builds the dialog and then wires the
 * listeners. The start and end buttons set pickMode and open the dialog; its commit handler writes
 * the chosen time to the fields and to preferences. The toggle works only once both times exist;
 * it builds the 7058 command, which onPause rebuilds and sends through SendSocketData. The network
 * callbacks and initViews do nothing here.
 */
package com.callevel.locator.activity.setting;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.callevel.locator.R;
import com.callevel.locator.base.NetWorkActivity;
import com.callevel.locator.datepick.NumericWheelAdapter;
import com.callevel.locator.datepick.WheelView;
import com.callevel.locator.util.SendSocketData;

import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONObject;

public final class SleepActivity extends NetWorkActivity {

    private Dialog timeDialog;
    private View dialogView;
    private TextView timeNameView;
    private WheelView hourWheel;
    private WheelView minuteWheel;
    /**
     * Hours and minutes are held as decimal text; "-1" means not chosen yet, because -1 is the
     * preference default in loadSettings.
     */
    private String startHour = "";
    private String startMinute = "";
    private String endHour = "";
    private String endMinute = "";
    private String terminalId = "";
    private String carName = "";
    /**
     * Suffix for every preference key, so each "id" from the intent keeps its own period and
     * switch state.
     */
    private int slotId;
    /**
     * Stays empty until the switch is first tapped; onPause sends only when it is non-empty.
     */
    private String sleepCommand = "";
    /**
     * Local switch state, 0 off and 1 on, persisted under "xmms" + slotId.
     */
    private int xmmsState;
    /**
     * Set by the start (0) or end (1) button and read by the commit handler to decide which pair
     * of fields to fill.
     */
    private int pickMode;
    /**
     * True only while both start and end are known; the switch refuses to act without it.
     */
    private boolean timeSet;
    private SharedPreferences prefs;

    @SuppressLint("SetTextI18n")
    private final void loadSettings() {
        ((TextView) findCachedView(R.id.bar_title)).setText("免打扰时段");
        prefs = getSharedPreferences("locator", MODE_PRIVATE);
        slotId = getIntent().getIntExtra("id", 0);
        terminalId = getIntent().getStringExtra("terminalid");
        carName = getIntent().getStringExtra("carName");
        // Reading with default -1 turns an unsaved value into "-1", which the checks below treat
        // as unset.
        startHour = String.valueOf(prefs != null ? Integer.valueOf(prefs.getInt("starth" + slotId, -1)) : null);
        startMinute = String.valueOf(prefs != null ? Integer.valueOf(prefs.getInt("startm" + slotId, -1)) : null);
        endHour = String.valueOf(prefs != null ? Integer.valueOf(prefs.getInt("endh" + slotId, -1)) : null);
        endMinute = String.valueOf(prefs != null ? Integer.valueOf(prefs.getInt("endm" + slotId, -1)) : null);
        xmmsState = prefs.getInt("xmms" + slotId, 0);
        // All four values must be saved before the stored times are shown or the switch can be
        // used.
        timeSet = Integer.parseInt(startHour) != -1 && Integer.parseInt(startMinute) != -1 && Integer.parseInt(endHour) != -1 && Integer.parseInt(endMinute) != -1;

        if (timeSet) {
            ((TextView) findCachedView(R.id.tvStartTime)).setText("开始时间：" + formatValue(Integer.parseInt(startHour)) + " : " + formatValue(Integer.parseInt(startMinute)));
            ((TextView) findCachedView(R.id.tvEndTime)).setText("结束时间：" + formatValue(Integer.parseInt(endHour)) + " : " + formatValue(Integer.parseInt(endMinute)));
        }
        // Only the "on" icon is set here; when the switch is off, the icon given by the layout
        // stays.
        if (xmmsState == 1) ((ImageView) findCachedView(R.id.ivXMMS)).setImageResource(R.mipmap.open2);
    }

    private final void setupDialog() {
        timeDialog = new Dialog(context);
        dialogView = getLayoutInflater().inflate(R.layout.time_item, null);
        timeNameView = dialogView != null ? (TextView) dialogView.findViewById(R.id.time_name) : null;
        hourWheel = dialogView != null ? (WheelView) dialogView.findViewById(R.id.hour) : null;
        if (hourWheel != null) {
            // Values 0 to 23 with "%02d", so item index equals the hour and getCurrtText gives two
            // digits, for example "07".
            hourWheel.setAdapter(new NumericWheelAdapter(0, 23, "%02d"));
        }
        if (hourWheel != null) {
            hourWheel.setCyclic(true);
        }
        if (hourWheel != null) {
            // Index 11 is hour 11, because the adapter starts at 0; both buttons replace this with
            // the current clock time before showing.
            hourWheel.setCurrentItem(11);
        }
        minuteWheel = dialogView != null ? (WheelView) dialogView.findViewById(R.id.minute) : null;
        if (minuteWheel != null) {
            minuteWheel.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
        }
        if (minuteWheel != null) {
            minuteWheel.setCyclic(true);
        }
        if (minuteWheel != null) {
            minuteWheel.setCurrentItem(30);
        }
        if (timeDialog != null) {
            timeDialog.setContentView(dialogView);
        }
        if (timeDialog != null) {
            Window window = timeDialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawableResource(R.drawable.shape_dialog);
            }
        }
    }

    private final String formatValue(int i) {
        // Pads to two digits: 0 gives "00", 7 gives "07", 15 gives "15"; values outside 1 to 9
        // other than 0 are printed unchanged.
        return i == 0 ? "00" : 1 <= i && 9 >= i ? "0" + String.valueOf(i) : String.valueOf(i);
    }

    // 7058 指令：开始、结束时分各两位和开关状态（1 关闭，2 开启）
    private String buildSleepCommand() {
        // Example: start 22:05, end 06:30 and switch on (1) give the first param "22050630" and a
        // select value of 2.
        return "<cmd><id>7058</id><param>" + formatValue(Integer.parseInt(startHour)) + formatValue(Integer.parseInt(startMinute))
                + formatValue(Integer.parseInt(endHour)) + formatValue(Integer.parseInt(endMinute))
                + "</param><param type = \\\"select\\\">" + (xmmsState + 1) + "</param><param></param></cmd>";
    }

    @SuppressLint("SetTextI18n")
    private final void setupListeners() {
        ((ImageView) findCachedView(R.id.back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                finish();
            }
        });
        ((Button) findCachedView(R.id.btStart)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (timeNameView != null) {
                    timeNameView.setText("休眠开始时间");
                }
                pickMode = 0;
                //根据系统时间更新wheel设置
                Calendar instance = Calendar.getInstance();
                if (hourWheel != null) {
                    hourWheel.setCurrentItem(instance.get(Calendar.HOUR_OF_DAY));
                }
                if (minuteWheel != null) {
                    minuteWheel.setCurrentItem(instance.get(Calendar.MINUTE));
                }
                if (timeDialog != null) {
                    timeDialog.show();
                }

            }
        });
        ((Button) findCachedView(R.id.btEnd)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (timeNameView != null) {
                    timeNameView.setText("休眠结束时间");
                }
                pickMode = 1;
                //根据系统时间更新wheel设置
                Calendar instance = Calendar.getInstance();
                if (hourWheel != null) {
                    hourWheel.setCurrentItem(instance.get(Calendar.HOUR_OF_DAY));
                }
                if (minuteWheel != null) {
                    minuteWheel.setCurrentItem(instance.get(Calendar.MINUTE));
                }
                if (timeDialog != null) {
                    timeDialog.show();
                }
            }
        });
        if (dialogView != null) {
            Button button = dialogView.findViewById(R.id.cancel);
            if (button != null) {
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        if (timeDialog != null) {
                            timeDialog.dismiss();
                        }
                    }
                });
            }
        }
        if (dialogView != null) {
            Button button = dialogView.findViewById(R.id.commit);
            if (button != null) {
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        // The fields are overwritten from the wheels before validation, so a
                        // rejected pick still changes them in memory, though not in preferences.
                        switch (pickMode) {
                            case 0:
                                startHour = hourWheel.getCurrtText();
                                startMinute = minuteWheel.getCurrtText();
                                // The comparison runs only when an end time exists; equal start
                                // and end are rejected with a toast, the dialog closes and timeSet
                                // becomes false.
                                if (Integer.parseInt(endHour) != -1 && Integer.parseInt(endHour) != -1) {
                                    if (Integer.parseInt(endHour) == Integer.parseInt(startHour)) {
                                        if (Integer.parseInt(endMinute) == Integer.parseInt(startMinute)) {
                                            ToastUtils.showShort("请选择不同时间段作为休眠时间");
                                            if (timeDialog != null) {
                                                timeDialog.dismiss();
                                            }
                                            timeSet = false;
                                            return;
                                        }
                                    }
                                }
                                // Saved as integers, so wheel text "05" is stored as 5 and reloads
                                // through formatValue as "05".
                                prefs.edit().putInt("starth" + slotId, Integer.parseInt(startHour)).apply();
                                prefs.edit().putInt("startm" + slotId, Integer.parseInt(startMinute)).apply();
                                ((TextView) findCachedView(R.id.tvStartTime)).setText("开始时间：" + startHour + " : " + startMinute);
                                // A new start alone completes the period only if an end hour is
                                // already set.
                                timeSet = Integer.parseInt(endHour) != -1;
                                break;
                            case 1:
                                endHour = hourWheel.getCurrtText();
                                endMinute = minuteWheel.getCurrtText();
                                // With no start chosen, startHour is -1 and never equals a wheel
                                // hour of 0 to 23, so this check passes.
                                if (Integer.parseInt(endHour) == Integer.parseInt(startHour)) {
                                    if (Integer.parseInt(endMinute) == Integer.parseInt(startMinute)) {
                                        ToastUtils.showShort("请选择不同时间段作为休眠时间");
                                        if (timeDialog != null) {
                                            timeDialog.dismiss();
                                            timeSet = false;
                                            return;
                                        }
                                        timeSet = false;
                                        return;
                                    }
                                }
                                prefs.edit().putInt("endh" + slotId, Integer.parseInt(endHour)).apply();
                                prefs.edit().putInt("endm" + slotId, Integer.parseInt(endMinute)).apply();
                                ((TextView) findCachedView(R.id.tvEndTime)).setText("结束时间：" + endHour + " : " + endMinute);
                                // Mirrors the start case: the period is complete only when a start
                                // hour exists.
                                timeSet = Integer.parseInt(startHour) != -1;
                                break;
                        }
                        if (timeDialog != null) {
                            timeDialog.dismiss();
                        }

                    }
                });
            }
        }
        ((ImageView) findCachedView(R.id.ivXMMS)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Flips between 0 and 1 and rebuilds the command each time, which makes
                // sleepCommand non-empty and enables sending in onPause.
                if (timeSet) {
                    if (xmmsState == 1) {
                        xmmsState = 0;
                        sleepCommand = buildSleepCommand();
                    } else {
                        xmmsState = 1;
                        sleepCommand = buildSleepCommand();
                    }
                    if (xmmsState == 0) {
                        ((ImageView) findCachedView(R.id.ivXMMS)).setImageResource(R.mipmap.close2);
                    } else if (xmmsState == 1) {
                        ((ImageView) findCachedView(R.id.ivXMMS)).setImageResource(R.mipmap.open2);
                    }
                    // The new state is persisted right away, before anything is sent.
                    prefs.edit().putInt("xmms" + slotId, xmmsState).apply();
                } else {
                    ToastUtils.showShort("请选择好休眠时间后再尝试开启或关闭");
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 开关后又改了时间时，按当前的时间段和开关状态发送
        if (!sleepCommand.isEmpty()) {
            // Rebuilt from the current fields, so a time changed after the last toggle is
            // included; it is sent on every pause once the switch has been tapped.
            sleepCommand = buildSleepCommand();
            SendSocketData.getInstance().SendOrder(terminalId, carName, "7058", sleepCommand);
        }
    }

    @Override
    protected void onSuccess(JSONObject response, int id, boolean isCache) {

    }

    @Override
    protected void onFailure(String msg, int id) {

    }
    @Override
    protected void initViews(Bundle savedInstanceState){

    }

    private HashMap _$_findViewCache;

    /**
     * Looks each view id up once and caches it by id; a null result is stored but looked up again
     * next time, because get then returns null.
     */
    public View findCachedView(int param) {
        if (_$_findViewCache == null) {
            this._$_findViewCache = (new HashMap());
        }

        HashMap cache = this._$_findViewCache;
        View view = (View) cache.get(param);
        if (view == null) {
            view = this.findViewById(param);
            cache.put(param, view);
        }
        return (View) view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before loadSettings, since findCachedView resolves views through
        // findViewById.
        this.setContentView(R.layout.activity_sleep);
        this.loadSettings();
        // The dialog must exist before setupListeners, which attaches the cancel and commit
        // handlers to its buttons and uses its wheels.
        this.setupDialog();
        this.setupListeners();
    }
}
