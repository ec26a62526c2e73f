/*
 * Edits one alarm clock that belongs to the current user and to a device id passed in the intent.
 * The clock is kept in the local database and pushed to the device over the socket. onCreate runs
 * loadClock, then setupViews and bindListeners, then initDialogs; the order matters because
 * setupViews reads the loaded clock and initDialogs uses it to pre-select the period. Each
 * confirmed dialog edit updates the screen and sets modified, which reveals the save icon. The
 * save dialog then copies the edits into the clock, updates its row and sends the command, while
 * the delete dialog removes the row and sends a delete command.
 */
package com.callevel.locator.activity.contact;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.callevel.locator.R;
import com.callevel.locator.base.NetWorkActivity;
import com.callevel.locator.datepick.NumericWheelAdapter;
import com.callevel.locator.datepick.WheelView;
import com.callevel.locator.db.DBAdapter;
import com.callevel.locator.entity.ClockBean;
import com.callevel.locator.state.AppState;
import com.callevel.locator.util.CommonUtils;
import com.callevel.locator.util.SendSocketData;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONObject;

/**
 * Implements OnClickListener so that one onClick switch serves both the screen's views and the
 * content and period dialog controls registered with this.
 */
public class EditClockActivity extends NetWorkActivity implements OnClickListener {
    private TextView contentText;
    private TextView timeText;
    private TextView timeSummaryText;
    private TextView periodText;
    private TextView periodSummaryText;
    private TextView contentSummaryText;
    private TextView barTitle, dialogTitle;
    private Button btnConfirm, btnCancel, btnDelete;
    private ImageView ivBack, ivSave, ivDay, ivWeek, ivMonth, ivOpen;
    private EditText contentEdit;
    private String placeholder = "";
    /**
     * Hour and minute to be saved. They come from the time dialog, zero-padded by the wheels (for
     * example "08"), or as stored in the clock; an empty hour blocks saving.
     */
    private String selectedHour = "", selectedMinute = "";
    /**
     * Working period code (0 rings once, 1 Monday to Friday, 2 every day); the period dialog rows
     * change it at once, before the dialog is confirmed.
     */
    private int period;
    //打开周期弹框前已确定的周期，取消时恢复
    private int committedPeriod;
    private DBAdapter dbAdapter;
    private int deviceId;
    //设置内容弹框
    private Dialog contentDialog;
    //设置周期弹框
    private Dialog periodDialog;
    //设置时间弹框
    private Dialog timeDialog;
    //删除弹框
    private Dialog deleteDialog;
    //保存提示弹框
    private Dialog saveDialog;
    WheelView hourWheel;
    WheelView minuteWheel;
    private ClockBean clock;
    /**
     * Set by every confirmed edit; it controls whether the save icon is visible and whether
     * tapping it shows the save dialog.
     */
    private boolean modified = false;
    /**
     * clockDb is used only to load or create the clock; dbAdapter, built in setupViews, handles
     * updating and deleting it.
     */
    private DBAdapter clockDb;
    private ArrayList<ClockBean> clockList;
    private ClockBean defaultClock;
    private String terminalId;

    @Override
    protected void initViews(Bundle savedInstanceState) {

    }

    @Override
    protected void onSuccess(JSONObject reslutJson, int control, boolean status) {

    }

    @Override
    protected void onFailure(String errorinfo, int control) {

    }


    /**
     * Writes a clock to the summary row and to the open/closed icon; any open status other than 1,
     * including the -1 used for deletion, shows the closed icon. The time is joined as stored, so
     * a default hour "8" and minute "30" shows as "8:30".
     */
    private void showClock(ClockBean bean) {
        String per = "只响一次";
        if (bean.getPeriod() == 1) {
            per = "周一至周五";
        } else if (bean.getPeriod() == 2) {
            per = "每天";
        }
        contentSummaryText.setText(bean.getContent());
        timeSummaryText.setText(bean.getHour() + ":" + bean.getMinute());
        periodSummaryText.setText(per);
        if (bean.getOpenStatus() == 1) {
            ivOpen.setImageResource(R.mipmap.open2);
        } else {
            ivOpen.setImageResource(R.mipmap.close2);
        }
    }

    /**
     * Maps period codes to command types for buildClockCommand (0→2, 1→3, 2→4) and sends the
     * result with code "7018" to the terminal id taken from the intent.
     */
    private void sendClockOrder(ClockBean bean) {
        String order = "";
        Log.e("socket", bean.toString());
        switch (bean.getPeriod()) {
            case 0:
                order = CommonUtils.buildClockCommand(bean.getHour(), bean.getMinute(), 2);
                break;
            case 1:
                order = CommonUtils.buildClockCommand(bean.getHour(), bean.getMinute(), 3);
                break;
            case 2:
                order = CommonUtils.buildClockCommand(bean.getHour(), bean.getMinute(), 4);
                break;
        }
        // a deleted clock (status -1) is sent with order type 1
        if (bean.getOpenStatus() == -1) {
            order = CommonUtils.buildClockCommand(bean.getHour(), bean.getMinute(), 1);
        }
        SendSocketData.getInstance().SendOrder(terminalId, AppState.selectedCarName, "7018", order);
    }

    private void setSaveVisible(boolean b) {
        ivSave.setVisibility(b ? View.VISIBLE : View.GONE);
    }

    /**
     * Sets the working period and ticks exactly one icon: ivDay for 0, ivWeek for 1, ivMonth for
     * 2. It needs the icons that initDialogs looks up, so it cannot run before them.
     */
    private void selectPeriod(int index) {
        period = index;
        ivDay.setImageResource(index == 0 ? R.mipmap.checked : R.mipmap.not_checked);
        ivWeek.setImageResource(index == 1 ? R.mipmap.checked : R.mipmap.not_checked);
        ivMonth.setImageResource(index == 2 ? R.mipmap.checked : R.mipmap.not_checked);
    }

    /**
     * Builds all five dialogs once and wires their handlers to the shared fields. It runs last in
     * onCreate so the period checkmarks can reflect the loaded clock.
     */
    private void initDialogs() {
        /*显示内容弹框*/
        contentDialog = new Dialog(this);
        View view = getLayoutInflater().inflate(R.layout.dialog_voice_monitoring, null);
        dialogTitle = view.findViewById(R.id.dialog_title);
        contentEdit = view.findViewById(R.id.etContent);
        btnConfirm = view.findViewById(R.id.dialog_comit);
        btnCancel = view.findViewById(R.id.dialog_cancel);
        TextView tips = view.findViewById(R.id.hint);
        // The layout's hint view is hidden; the 10-character limit appears as the edit hint
        // instead and is enforced in onClick.
        tips.setVisibility(View.GONE);
        btnConfirm.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        dialogTitle.setText("设置内容");
        contentEdit.setHint("内容不超过10个字");
        contentDialog.setContentView(view);
        Window window = contentDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setBackgroundDrawableResource(R.drawable.shape_dialog);

        /*--------设置周期----*/
        periodDialog = new Dialog(this);
        // This local view shadows the period field, which is why the commit handler below reads
        // EditClockActivity.this.period.
        View period = getLayoutInflater().inflate(R.layout.period_item, null);
        period.findViewById(R.id.llDay).setOnClickListener(this);
        period.findViewById(R.id.llMonth).setOnClickListener(this);
        period.findViewById(R.id.llWeek).setOnClickListener(this);
        ivDay = period.findViewById(R.id.ivDay);
        ivWeek = period.findViewById(R.id.ivWeek);
        ivMonth = period.findViewById(R.id.ivMonth);
        if (clock != null) {
            selectPeriod(clock.getPeriod());
        } else {
            selectPeriod(0);
        }
        period.findViewById(R.id.cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling restores the period captured when the dialog was opened, undoing any
                // row taps; for example committed 0, tap llMonth (2), then cancel → back to 0.
                selectPeriod(committedPeriod);
                periodDialog.dismiss();
            }
        });
        period.findViewById(R.id.commit).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String per = "只响一次";
                if (EditClockActivity.this.period == 1) {
                    per = "周一至周五";
                } else if (EditClockActivity.this.period == 2) {
                    per = "每天";
                }
                // Commit keeps the working period and shows its label; committedPeriod is not
                // touched here because it is captured again each time the dialog opens.
                periodText.setText(per);
                periodSummaryText.setText(per);
                periodDialog.dismiss();
                modified = true;
                setSaveVisible(modified);
            }
        });
        periodDialog.setContentView(period);
        periodDialog.getWindow().setBackgroundDrawableResource(R.drawable.shape_dialog);

        /* -------选择时间---------*/
        timeDialog = new Dialog(context);
        View timeView = getLayoutInflater().inflate(R.layout.time_item, null);
        hourWheel = timeView.findViewById(R.id.hour);
        // Because the range starts at 0, a wheel index equals its value, so setCurrentItem(14)
        // selects "14" and getCurrtText later returns that padded text.
        hourWheel.setAdapter(new NumericWheelAdapter(0, 23, "%02d"));
        hourWheel.setCyclic(true);
        // These start positions (11:30) are replaced by the current time whenever tvTime opens the
        // dialog.
        hourWheel.setCurrentItem(11);
        minuteWheel = timeView.findViewById(R.id.minute);
        minuteWheel.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
        minuteWheel.setCyclic(true);
        minuteWheel.setCurrentItem(30);
        timeView.findViewById(R.id.cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling leaves selectedHour and selectedMinute as they were, so the clock
                // keeps its earlier time.
                timeDialog.dismiss();

            }
        });
        timeView.findViewById(R.id.commit).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedHour = hourWheel.getCurrtText();
                selectedMinute = minuteWheel.getCurrtText();
                timeText.setText(selectedHour + ":" + selectedMinute);
                timeSummaryText.setText(selectedHour + ":" + selectedMinute);
                timeDialog.dismiss();
                modified = true;
                setSaveVisible(modified);
            }
        });

        timeDialog.setContentView(timeView);
        timeDialog.getWindow().setBackgroundDrawableResource(R.drawable.shape_dialog);

        /*-------------删除弹框---------*/
        deleteDialog = new Dialog(context);
        View del = getLayoutInflater().inflate(R.layout.tip_item, null);
        TextView delTv = ((TextView) del.findViewById(R.id.tvTitle));
        delTv.setText("是否删除此闹钟？");
        del.findViewById(R.id.cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteDialog.dismiss();
            }
        });
        Button delBtn = del.findViewById(R.id.commit);
        delBtn.setTextColor(Color.parseColor("#e45a69"));
        delBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row is removed first. Status -1 is then set before sendClockOrder, so the
                // command goes out as type 1 rather than with the clock's period type.
                dbAdapter.open();
                dbAdapter.delDataById("c_clock", clock.getId());
                dbAdapter.close();
                clock.setOpenStatus(-1);
                sendClockOrder(clock);
                finish();
                deleteDialog.dismiss();
            }
        });
        deleteDialog.setContentView(del);
        deleteDialog.getWindow().setBackgroundDrawableResource(R.drawable.shape_dialog);

        /*------保存提示对话框---------*/
        saveDialog = new Dialog(context);
        View save = getLayoutInflater().inflate(R.layout.tip_item, null);
        ((TextView) save.findViewById(R.id.tvTitle)).setText("是否保存更改？");
        Button cancel = ((Button) save.findViewById(R.id.cancel));
        cancel.setText("放弃");
        // Giving up finishes without writing the clock back, so edits held only in the clock
        // object and the views are dropped.
        save.findViewById(R.id.cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                modified = false;
                setSaveVisible(modified);
                deleteDialog.dismiss();
            }
        });
        Button saveBtn = save.findViewById(R.id.commit);
        saveBtn.setText("保存");
        saveBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Content is read from contentText, which holds the last confirmed value. Open
                // status is not set here because setOpenState already wrote it into the clock.
                clock.setContent(contentText.getText().toString());
                clock.setPeriod(EditClockActivity.this.period);
                clock.setHour(selectedHour);
                clock.setMinute(selectedMinute);
                dbAdapter.open();
                dbAdapter.upClock(clock);
                dbAdapter.close();
                // The database row is updated before the command is sent; showClock refreshes the
                // summary just before finish.
                sendClockOrder(clock);
                showClock(clock);
                modified = false;
                setSaveVisible(modified);
                saveDialog.dismiss();
                finish();
            }
        });
        saveDialog.setContentView(save);
        saveDialog.getWindow().setBackgroundDrawableResource(R.drawable.shape_dialog);

    }


    /**
     * Loads only the first clock for the user and device. When none exists it inserts a default
     * one-shot clock: off, at "8" and "30", with the default text. It stores the id returned by
     * insertClock so that later update and delete target that row.
     */
    private ClockBean loadClock() {
        clockDb = new DBAdapter();
        clockDb.open();
        clockList = clockDb.getClockDataByUid(AppState.uid, deviceId);
        clockDb.close();
        if (clockList.size() == 0) {
            defaultClock = new ClockBean();
            defaultClock.setUid(AppState.uid);
            defaultClock.setDeviceid(deviceId);
            defaultClock.setPeriod(0);
            defaultClock.setOpenStatus(0);
            defaultClock.setHour("8");
            defaultClock.setMinute("30");
            defaultClock.setContent("默认闹钟");
            clockDb.open();
            defaultClock.setId(clockDb.insertClock(defaultClock));
            clockDb.close();
            return defaultClock;
        } else {
            return clockList.get(0);
        }
    }


    private void setupViews() {
        barTitle = findViewById(R.id.bar_title);
        barTitle.setText("编辑闹钟");
        ivSave = findViewById(R.id.ivright);
        ivBack = findViewById(R.id.back);
        ivBack.setImageResource(R.mipmap.dont_save);
        ivSave.setImageResource(R.mipmap.save);
        ivSave.setVisibility(View.GONE);
        contentText = findViewById(R.id.tvContent);
        timeText = findViewById(R.id.tvTime);
        periodText = findViewById(R.id.tvPeriod);
        contentSummaryText = findViewById(R.id.tvContent2);
        timeSummaryText = findViewById(R.id.tvTime2);
        periodSummaryText = findViewById(R.id.tvPeriod2);
        ivOpen = findViewById(R.id.ivOpen);
        dbAdapter = new DBAdapter(context);
        btnDelete = findViewById(R.id.btDel);
        btnDelete.setVisibility(View.GONE);
        // Seeds selectedHour and selectedMinute from the stored clock, so saving without opening
        // the time dialog keeps the old time.
        if (clock != null) {
            contentText.setText(clock.getContent());
            timeText.setText(clock.getHour() + ":" + clock.getMinute());
            selectedHour = clock.getHour();
            selectedMinute = clock.getMinute();
            String per = "只响一次";
            if (clock.getPeriod() == 1) {
                per = "周一至周五";
            } else if (clock.getPeriod() == 2) {
                per = "每天";
            }
            periodText.setText(per);
            showClock(clock);
        }

    }


    private void bindListeners() {
        ivSave.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        contentText.setOnClickListener(this);
        timeText.setOnClickListener(this);
        periodText.setOnClickListener(this);
        btnDelete.setOnClickListener(this);
        ivOpen.setOnClickListener(this);
    }

    /**
     * Shows the icon for the new state, writes the state into the clock object only and marks the
     * screen modified; the database and the device change only when the edit is saved.
     */
    public void setOpenState(int openState) {
        if (openState == 1) {
            ivOpen.setImageResource(R.mipmap.open2);
        } else {
            ivOpen.setImageResource(R.mipmap.close2);
        }
        clock.setOpenStatus(openState);
        modified = true;
        setSaveVisible(modified);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            /**
             * 设置内容
             */
            case R.id.dialog_comit:
                // Empty input and input longer than 10 characters are rejected with a toast while
                // the dialog stays open; for example an 11-character entry is refused.
                // String.length counts UTF-16 units.
                String edString = contentEdit.getText().toString();
                if (TextUtils.isEmpty(edString)) {
                    CommonUtils.showToast(context, "请先输入内容！");
                } else if (edString.length() > 10) {
                    CommonUtils.showToast(context, "内容长度不能超过10位哦~");
                } else {
                    //保存
                    contentText.setText(edString);
                    contentSummaryText.setText(edString);
                    contentDialog.dismiss();
                    modified = true;
                    setSaveVisible(modified);
                }
                break;
            case R.id.dialog_cancel:
                contentDialog.dismiss();
                break;
            case R.id.llDay:
                selectPeriod(0);
                break;
            case R.id.llWeek:
                selectPeriod(1);
                break;
            case R.id.llMonth:
                selectPeriod(2);
                break;
            // Back finishes directly, discarding unsaved edits without asking.
            case R.id.back:
                finish();
                break;
            case R.id.btDel:
                deleteDialog.show();
                break;
            case R.id.ivright:
                // Requires content and an hour. When both are present, the save dialog opens only
                // if something was modified, so an unchanged clock does nothing.
                if (contentText.getText().toString().length() == 0 || selectedHour.length() == 0) {
                    CommonUtils.showToast(context, "请先完善信息！");
                } else {
                    if (modified)
                        saveDialog.show();
                }
                break;
            case R.id.tvTime:
                // Each opening moves the wheels to the current time rather than to the clock's
                // saved time; for example at 14:05 they select "14" and "05".
                Calendar c = Calendar.getInstance();
                int hour = c.get(Calendar.HOUR_OF_DAY);
                int minute = c.get(Calendar.MINUTE);
                hourWheel.setCurrentItem(hour);
                minuteWheel.setCurrentItem(minute);
                timeDialog.show();
                break;
            case R.id.tvContent:
                contentDialog.show();
                break;
            case R.id.tvPeriod:
                // Snapshots the period so the dialog's cancel button can restore it.
                committedPeriod = period;
                periodDialog.show();
                break;
            case R.id.ivOpen:
                // Toggles the state: 0 becomes 1, and any other status becomes 0.
                setOpenState(clock.getOpenStatus() == 0 ? 1 : 0);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_clock);
        // Defaults to 0 when the intent carries no "deviceid".
        deviceId = getIntent().getIntExtra("deviceid", 0);
        terminalId = getIntent().getStringExtra("terminalid");
        clock = loadClock();
        setupViews();
        bindListeners();
        initDialogs();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dialogs still showing are dismissed on pause, so none keeps a window attached to an
        // activity that may be finishing.
        if (contentDialog.isShowing()) {
            contentDialog.dismiss();
        }
        if (periodDialog.isShowing()) {
            periodDialog.dismiss();
        }
        if (timeDialog.isShowing()) {
            timeDialog.dismiss();
        }
        if (deleteDialog.isShowing()) {
            deleteDialog.dismiss();
        }
        if (saveDialog.isShowing()) {
            saveDialog.dismiss();
        }
    }

}
