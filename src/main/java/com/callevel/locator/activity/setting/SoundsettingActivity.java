/*
 * Runs a device's sound settings screen with three volume bars (system, ring, call) and an on/off
 * image toggle, reading starting values from the "locator" shared preferences and writing changes
 * back. onCreate loads the layout, then initData restores stored values before bindListeners
 * attaches handlers. Releasing a bar snaps it to a step through updateVolume, which marks the
 * screen dirty and reveals the save button. Saving, or leaving with changes, opens showHintDialog,
 * whose confirm path sends command 7065 through SendSocketData and stores the three levels. The
 * dirty flag, openState and preferences are shared by all of these handlers.
 */
package com.callevel.locator.activity.setting;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.callevel.locator.R;
import com.callevel.locator.base.NetWorkActivity;
import com.callevel.locator.state.AppState;
import com.callevel.locator.util.SendSocketData;

import java.util.HashMap;

import org.json.JSONObject;

public final class SoundsettingActivity extends NetWorkActivity {
    /**
     * Applied with setMax to all three bars, so progress runs from 0 to 100 and the snap ranges in
     * updateVolume cover the whole bar.
     */
    private int maxProgress = 100;
    /**
     * Snap targets used by updateVolume; with the zero step, these give four levels: 0, 30, 60 and
     * 100.
     */
    private int stepOne = 30;
    private int stepTwo = 60;
    private int stepThree = 100;
    private String deviceId = "";
    private String deviceName = "";
    private Dialog hintDialog;
    private int volume;
    /**
     * Set by every bar release in updateVolume and cleared only by the save-button confirm path;
     * the back button and the hardware back key read it to decide whether to ask before leaving.
     */
    private boolean dirty;
    /**
     * 0 shows the close2 image and 1 shows open2; it is stored per device under "open3" plus the
     * device id.
     */
    private int openState;
    private SharedPreferences preferences;

    /**
     * Maps layout ids to views for _$_findCachedViewById and is created on the first lookup.
     */
    private HashMap _$_findViewCache;

    @Override
    protected void onSuccess(JSONObject data, int id, boolean forceRefresh) {
    }

    @Override
    protected void onFailure(String error, int id) {
    }

    @Override
    protected void initViews(android.os.Bundle savedInstanceState) {
    }

    /**
     * Restores values before bindListeners runs, so these setProgress calls reach no listener and
     * do not mark the screen dirty. The bars start at stored values or defaults of 42 (system),
     * 100 (ring) and 100 (call); 42 is not a step value and stays unsnapped until the user moves
     * that bar.
     */
    private final void initData() {
        ((TextView) _$_findCachedViewById(R.id.bar_title)).setText("声音设置");
        // getStringExtra returns null when the extra is absent; string concatenation then builds
        // the key "open3null".
        this.deviceId = getIntent().getStringExtra("_id");
        this.deviceName = getIntent().getStringExtra("name");
        this.preferences = getSharedPreferences("locator", Context.MODE_PRIVATE);
        // Only the toggle state is keyed by device id; the three volume keys have no id, so all
        // devices share them.
        this.openState = preferences.getInt("open3" + this.deviceId, 0);
        // A stored value other than 0 or 1 matches no case and leaves the image from the layout.
        switch (this.openState) {
            case 0:
                ((ImageView) _$_findCachedViewById(R.id.ivOpen3)).setImageResource(R.mipmap.close2);
                break;
            case 1:
                ((ImageView) _$_findCachedViewById(R.id.ivOpen3)).setImageResource(R.mipmap.open2);
                break;
        }
        ((SeekBar) _$_findCachedViewById(R.id.SystemVolume)).setProgress(preferences.getInt("SystemVolume", 42));
        ((SeekBar) _$_findCachedViewById(R.id.RingVolume)).setProgress(preferences.getInt("RingVolume", 100));
        ((SeekBar) _$_findCachedViewById(R.id.CallVolume)).setProgress(preferences.getInt("CallVolume", 100));
    }

    /**
     * Must run after setContentView, because every lookup here goes through findViewById on the
     * loaded layout.
     */
    private final void bindListeners() {
        ((ImageView) _$_findCachedViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // With unsaved changes, the toolbar back arrow asks first through the same dialog
                // mode as the hardware back key.
                if (dirty) {
                    SoundsettingActivity.this.showHintDialog(2);
                    return;
                }
                SoundsettingActivity.this.finish();
            }
        });
        ((SeekBar) _$_findCachedViewById(R.id.SystemVolume)).setMax(this.maxProgress);
        ((SeekBar) _$_findCachedViewById(R.id.SystemVolume)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                volume = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                // Snapping happens only when the finger lifts, so dragging moves freely and the
                // step is applied once per gesture.
                updateVolume(0, bar.getProgress(), (SeekBar) _$_findCachedViewById(R.id.SystemVolume));
            }
        });
        ((SeekBar) _$_findCachedViewById(R.id.RingVolume)).setMax(this.maxProgress);
        ((SeekBar) _$_findCachedViewById(R.id.RingVolume)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                volume = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                updateVolume(1, bar.getProgress(), (SeekBar) _$_findCachedViewById(R.id.RingVolume));
            }
        });
        ((SeekBar) _$_findCachedViewById(R.id.CallVolume)).setMax(this.maxProgress);
        ((SeekBar) _$_findCachedViewById(R.id.CallVolume)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                volume = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                updateVolume(2, bar.getProgress(), (SeekBar) _$_findCachedViewById(R.id.CallVolume));
            }
        });
        // Toggles silent mode; switching it on zeroes and stores all three volumes
        ((ImageView) _$_findCachedViewById(R.id.ivOpen3)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Turning the toggle on zeroes the bars with setProgress from code. That fires
                // only onProgressChanged, not onStopTrackingTouch, so updateVolume does not run,
                // dirty stays as it was, and the save button is not shown.
                if (openState == 0) {
                    ((ImageView) SoundsettingActivity.this._$_findCachedViewById(R.id.ivOpen3))
                            .setImageResource(R.mipmap.open2);
                    openState = 1;
                    ((SeekBar) SoundsettingActivity.this._$_findCachedViewById(R.id.CallVolume)).setProgress(0);
                    ((SeekBar) SoundsettingActivity.this._$_findCachedViewById(R.id.RingVolume)).setProgress(0);
                    ((SeekBar) SoundsettingActivity.this._$_findCachedViewById(R.id.SystemVolume)).setProgress(0);
                    // Zeroed levels are stored at once without the dialog, and no device command
                    // is sent from this handler.
                    preferences.edit()
                            .putInt("SystemVolume",
                                    ((SeekBar) SoundsettingActivity.this._$_findCachedViewById(R.id.SystemVolume))
                                            .getProgress()).apply();
                    preferences.edit()
                            .putInt("RingVolume",
                                    ((SeekBar) SoundsettingActivity.this._$_findCachedViewById(R.id.RingVolume))
                                            .getProgress()).apply();
                    preferences.edit()
                            .putInt("CallVolume",
                                    ((SeekBar) SoundsettingActivity.this._$_findCachedViewById(R.id.CallVolume))
                                            .getProgress()).apply();
                } else {
                    ((ImageView) SoundsettingActivity.this._$_findCachedViewById(R.id.ivOpen3))
                            .setImageResource(R.mipmap.close2);
                    // Turning the toggle off does not change the bars or restore earlier levels.
                    openState = 0;
                }
                // Runs on both branches, so the stored toggle state always matches the image just
                // set.
                preferences.edit()
                        .putInt("open3" + deviceId,
                                openState).apply();
            }
        });
        ((Button) _$_findCachedViewById(R.id.bt_save)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                SoundsettingActivity.this.showHintDialog(1);
            }
        });
    }

    /**
     * Builds a new Dialog on every call and replaces the field, so the button handlers, which read
     * hintDialog when clicked, dismiss the newest dialog.
     */
    public final void showHintDialog(final int arg) {
        this.hintDialog = new Dialog(this, R.style.MyDialogStyleBottom);
        // Must follow the assignment above: buildHintView sets the content view on hintDialog.
        buildHintView(arg);
        Window window = hintDialog.getWindow();
        window.setBackgroundDrawableResource(R.drawable.shape_dialog);
        window.setGravity(Gravity.BOTTOM);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams params = window.getAttributes();
        params.y = 0;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
        // Skips showing once the activity is finishing, since a dialog cannot be shown over a
        // window that is going away.
        if (!isFinishing()) {
            hintDialog.show();
        }
    }

    // arg 1: save button pressed, arg 2: leaving with unsaved changes
    private final void buildHintView(final int arg) {
        // Inflated with a null parent; the dialog becomes its parent through setContentView at the
        // end of this method.
        View view = getLayoutInflater().inflate(R.layout.dialog_hint, null);
        TextView dialog_hint_tv = view.findViewById(R.id.hint_content);
        TextView dialog_title_tv = view.findViewById(R.id.dialog_title);
        switch (arg) {
            case 1:
                dialog_title_tv.setText("声音设置");
                dialog_hint_tv.setText("是否保存修改");
                break;
            case 2:
                dialog_title_tv.setText("声音设置");
                dialog_hint_tv.setText("设置发生变化，是否保存修改");
                break;
        }
        ((Button) view.findViewById(R.id.dialog_hint_cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View clicked) {
                // Cancel in mode 1 keeps the edits on screen and leaves dirty set; cancel in mode
                // 2 leaves without sending or storing anything.
                switch (arg) {
                    case 1:
                        hintDialog.dismiss();
                        return;
                    case 2:
                        hintDialog.dismiss();
                        SoundsettingActivity.this.finish();
                        return;
                    default:
                        return;
                }
            }
        });
        ((Button) view.findViewById(R.id.dialog_hint_comit)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View clicked) {
                switch (arg) {
                    // Example: call 60, ring 30, system 100 produce the parameter list TTS, 60,
                    // 30, 100 and a final empty parameter inside the cmd element.
                    case 1: {
                        // Command 7065 sends call, ring and system volume to the device
                        SendSocketData.getInstance()
                                .SendOrder(deviceId, deviceName, "7065",
                                        "<cmd><id>7065</id><param>TTS</param><param>"
                                                + ((SeekBar) SoundsettingActivity.this._$_findCachedViewById(R.id.CallVolume))
                                                .getProgress() + "</param><param>"
                                                + ((SeekBar) SoundsettingActivity.this._$_findCachedViewById(R.id.RingVolume))
                                                .getProgress() + "</param><param>"
                                                + ((SeekBar) SoundsettingActivity.this._$_findCachedViewById(R.id.SystemVolume))
                                                .getProgress() + "</param><param></param></cmd>");
                        // Stored after sending, so the next initData shows the levels that were
                        // last sent.
                        preferences.edit()
                                .putInt("SystemVolume",
                                        ((SeekBar) SoundsettingActivity.this._$_findCachedViewById(R.id.SystemVolume))
                                                .getProgress()).apply();
                        preferences.edit()
                                .putInt("RingVolume",
                                        ((SeekBar) SoundsettingActivity.this._$_findCachedViewById(R.id.RingVolume))
                                                .getProgress()).apply();
                        preferences.edit()
                                .putInt("CallVolume",
                                        ((SeekBar) SoundsettingActivity.this._$_findCachedViewById(R.id.CallVolume))
                                                .getProgress()).apply();
                        hintDialog.dismiss();
                        // Clearing dirty and hiding the save button lets back leave without the
                        // dialog until another bar is released.
                        dirty = false;
                        ((Button) SoundsettingActivity.this._$_findCachedViewById(R.id.bt_save)).setVisibility(View.GONE);
                        return;
                    }
                    case 2: {
                        // Same send and store as mode 1, but the activity closes afterwards
                        // instead of staying open.
                        SendSocketData.getInstance()
                                .SendOrder(deviceId, deviceName, "7065",
                                        "<cmd><id>7065</id><param>TTS</param><param>"
                                                + ((SeekBar) SoundsettingActivity.this._$_findCachedViewById(R.id.CallVolume))
                                                .getProgress() + "</param><param>"
                                                + ((SeekBar) SoundsettingActivity.this._$_findCachedViewById(R.id.RingVolume))
                                                .getProgress() + "</param><param>"
                                                + ((SeekBar) SoundsettingActivity.this._$_findCachedViewById(R.id.SystemVolume))
                                                .getProgress() + "</param><param></param></cmd>");
                        preferences.edit()
                                .putInt("SystemVolume",
                                        ((SeekBar) SoundsettingActivity.this._$_findCachedViewById(R.id.SystemVolume))
                                                .getProgress()).apply();
                        preferences.edit()
                                .putInt("RingVolume",
                                        ((SeekBar) SoundsettingActivity.this._$_findCachedViewById(R.id.RingVolume))
                                                .getProgress()).apply();
                        preferences.edit()
                                .putInt("CallVolume",
                                        ((SeekBar) SoundsettingActivity.this._$_findCachedViewById(R.id.CallVolume))
                                                .getProgress()).apply();
                        hintDialog.dismiss();
                        SoundsettingActivity.this.finish();
                        return;
                    }
                    default:
                        return;
                }
            }
        });
        hintDialog.setContentView(view);
    }

    // Snaps the bar to 0, 30, 60 or 100; any non-zero volume switches silent mode off
    private final void updateVolume(int arg, int progress, SeekBar skb) {
        // Marks the screen dirty even when the snapped value equals the stored one.
        this.dirty = true;
        ((Button) _$_findCachedViewById(R.id.bt_save)).setVisibility(View.VISIBLE);
        // Ranges: 0–15 to 0, 16–45 to 30, 46–80 to 60, 81–100 to 100. For example, a release at 50
        // falls in 46–60 and becomes 60, and 44 becomes 30.
        if (0 <= progress && 15 >= progress) {
            skb.setProgress(0);
        } else if ((16 <= progress && 30 >= progress) || (31 <= progress && 45 >= progress)) {
            skb.setProgress(this.stepOne);
        } else if ((46 <= progress && 60 >= progress) || (61 <= progress && 80 >= progress)) {
            skb.setProgress(this.stepTwo);
        } else if (81 <= progress && 100 >= progress) {
            skb.setProgress(this.stepThree);
        }
        // Reads the snapped value, so a release at 10 snaps to 0 and leaves the toggle as it was,
        // while any other result switches it off and stores 0 for this device.
        if (skb.getProgress() != 0) {
            ((ImageView) _$_findCachedViewById(R.id.ivOpen3)).setImageResource(R.mipmap.close2);
            this.openState = 0;
            preferences.edit().putInt("open3" + this.deviceId, this.openState).apply();
        }
    }

    /**
     * Looks in the map first and falls back to findViewById, storing the result under the
     * autoboxed id.
     */
    public View _$_findCachedViewById(int i) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }
        View view = (View) this._$_findViewCache.get(i);
        // A null result is also stored, but get returns null for it again, so ids missing from the
        // layout are looked up on every call.
        if (view == null) {
            View findViewById = findViewById(i);
            this._$_findViewCache.put(i, findViewById);
            return findViewById;
        }
        return view;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The layout must be set first, because initData and bindListeners look up its views.
        setContentView(R.layout.activity_soundsetting);
        initData();
        bindListeners();
    }

    @Override
    public boolean onKeyDown(int i, KeyEvent event) {
        // Only the back key with unsaved changes is intercepted; every other case goes to the
        // default handling.
        if (!this.dirty || i != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(i, event);
        }
        showHintDialog(2);
        // super.onKeyDown is not called here, so the default back handling it starts does not run
        // and the dialog decides whether the screen closes.
        return false;
    }
}
