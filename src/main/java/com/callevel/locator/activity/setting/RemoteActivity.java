/*
 * Shows the remote settings for one device, which arrives as a serialized DeviceInfo extra.
 * Tapping a row opens a bottom dialog or another screen, and confirming a dialog sends an XML
 * command string through the SendSocketData singleton, addressed by the device's gprs value and
 * car name. Per-device state lives in the "locator" SharedPreferences under keys suffixed with the
 * device id: upload mode, minutes, offline flag, and the call and key toggles. The mode is also
 * held in the scplType and scplMinutes fields and shown in the tvScpl label. applyPowerMode is the
 * shared path for changing the mode: it branches on the scplType field, so callers set that field
 * first. While the per-device offline flag is true, every row bound in bindClickListeners only
 * shows a toast.
 */
package com.callevel.locator.activity.setting;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.callevel.locator.R;
import com.callevel.locator.activity.WlSettingActivity;
import com.callevel.locator.base.NetWorkActivity;
import com.callevel.locator.db.DBAdapter;
import com.callevel.locator.dialog.custon.CountdownDialog;
import com.callevel.locator.entity.CarOffLineEvent;
import com.callevel.locator.entity.DeviceInfo;
import com.callevel.locator.server.MonitorService;
import com.callevel.locator.util.CommonUtils;
import com.callevel.locator.util.SendSocketData;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * 远程设置界面
 */
public class RemoteActivity extends NetWorkActivity implements View.OnClickListener{
    public TextView titleText;
    public Button cancelButton, commitButton;
    public RadioButton gpsRadio, wifiRadio;
    public EditText nameEdit, simEdit;
    private View userInfoView;
    /**
     * Dialogs are kept in fields because their listeners dismiss them by field. The answer,
     * kill-key, hint, frequency and custom-frequency dialogs are rebuilt on each show, so each
     * field points to the most recently shown one.
     */
    public Dialog nameDialog, deleteDialog, factoryResetDialog, frequencyDialog,
            answerDialog , killKeyDialog, hintDialog, customFrequencyDialog;
    private int openFlag;
    private ImageView answerOpen1Image, answerOpen2Image, killKeyImage;
    /**
     * Toggle states, 0 or 1, loaded from prefs when their dialog is built and saved on every tap;
     * the commands send them as state + 1.
     */
    private int answerState1, answerState2, killKeyState;
    private SharedPreferences prefs;
    private DeviceInfo device;
    private TextView scplText;
    /**
     * Choices in the upload-frequency dialog. They stay null until setupFrequencyDialog inflates
     * it, and onClick keeps at most one checked by clearing all before checking the tapped one.
     */
    public RadioButton uploadRadio1, uploadRadio2, uploadRadio3, uploadRadio4, customRadio;
    private EditText  customFrequencyEdit;
    public Button frequencyCommitButton, frequencyCancelButton;
    public RelativeLayout frequencyLayout;
    public  RelativeLayout sleepLayout, offLayout;
    private int scplType = 0;//0--未知；1--性能模式；2--普通模式；3--省电模式；4--离线模式；5--自定义模式；6--实时追踪
    private int scplMinutes = 0;//上传频率，单位分钟
    /**
     * Built once in initState with the RAIL_MONITOR action and reused by every startService call
     * in this activity.
     */
    private Intent serviceIntent;
    private Bundle serviceBundle;
    /**
     * Created in initState; onFailure dismisses it.
     */
    private CountdownDialog waitDialog;
    private DBAdapter dbAdapter;

    @Override
    protected void initViews(Bundle savedInstanceState) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remote);

        // Every per-device value uses a key prefix plus the device id; for id 5 the reads below
        // use "open5", "scpl5" and "scplType5".
        prefs = getSharedPreferences("locator", MODE_PRIVATE);
        // The "bean" extra must be present, because device.getId() is used on the next line and
        // throughout; a missing extra makes onCreate throw here.
        device = (DeviceInfo) getIntent().getSerializableExtra("bean");
        openFlag = prefs.getInt("open" + device.getId(), 0);
        // With nothing stored, the screen starts in mode 2 with 60 minutes.
        scplMinutes = prefs.getInt("scpl" + device.getId(), 60);//上传频率，单位分钟
        scplType = prefs.getInt("scplType" + device.getId(), 2);//0--未知；1--性能模式；2--普通模式；3--省电模式；4--离线模式；5--自定义
        setBarTitle("远程设置");
        scplText = findViewById(R.id.tvScpl);
        frequencyLayout = findViewById(R.id.uploadfrequency);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Order matters: initState finds the layouts and builds the service intent before
        // bindClickListeners attaches to those layouts. setupNameDialog then wires its dialog
        // buttons to this activity's onClick.
        initState();
        bindClickListeners();
        setupNameDialog();

        // Mode 0 keeps the text from the layout, and modes 3, 4 and 6 show no minutes. Example:
        // stored scplType 1 and scpl 10 give "性能模式 ：10 min".
        switch (scplType) {
            case 0:
                break;
            case 1:
                scplText.setText("性能模式 ："+scplMinutes+" min");
                break;
            case 2:
                scplText.setText("普通模式 ："+scplMinutes+" min");
                break;
            case 3:
                scplText.setText("省电模式");
                break;
            case 4:
                scplText.setText("离线模式");
                break;
            case 5:
                scplText.setText("自定义模式 ："+scplMinutes+" min");
                break;
            case 6:
                scplText.setText("连续定位");
                break;
        }
    }
    /**
     * 初始化常用属性
     */
    private void initState() {
        dbAdapter = new DBAdapter(context);
        waitDialog = new CountdownDialog(context);
        offLayout = findViewById(R.id.rlOff);
        sleepLayout = findViewById(R.id.rlSleep);

        userInfoView = LayoutInflater.from(this).inflate(R.layout.dialog_change_userinfo, null);

        // The action travels in a Bundle under the key "key", so each start of MonitorService from
        // this screen requests RAIL_MONITOR.
        serviceIntent = new Intent(this, MonitorService.class);
        serviceBundle = new Bundle();
        serviceBundle.putSerializable("key", MonitorService.ServiceAction.RAIL_MONITOR);
        serviceIntent.putExtras(serviceBundle);
    }

    private void bindClickListeners() {
        // Every row here routes to onClick, which checks the per-device offline flag before it
        // opens anything.
        frequencyLayout.setOnClickListener(this);//上传频率
        sleepLayout.setOnClickListener(this);//休眠设置
        offLayout.setOnClickListener(this);//远程关机
        findViewById(R.id.rlFactoryReset).setOnClickListener(this);//恢复出厂设置
        findViewById(R.id.rlFindPhone).setOnClickListener(this);//查找设备
        findViewById(R.id.rlAnswerSetting).setOnClickListener(this);//通话设置
        findViewById(R.id.rlMute).setOnClickListener(this);//声音设置
        findViewById(R.id.rlKillKeys).setOnClickListener(this);//按键功能
    }

    /**
     * 创建定制的dialog
     */
    private void setupNameDialog() {
        // The commit and cancel buttons go to onClick, which handles dialog_cancel by dismissing
        // this dialog.
        nameDialog = new Dialog(this);
        View view = getLayoutInflater().inflate(R.layout.dialog_updataname, null);
        titleText = view.findViewById(R.id.dialog_title);
        nameEdit = view.findViewById(R.id.etContent);
        simEdit = view.findViewById(R.id.etSim);
        commitButton = view.findViewById(R.id.dialog_comit);
        cancelButton = view.findViewById(R.id.dialog_cancel);

        commitButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        titleText.setText("编辑设备名称");
        nameDialog.setContentView(view);
        Window window = nameDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setBackgroundDrawableResource(R.drawable.shape_dialog);

        // Only the delete layout's cancel button gets a listener here, and onClick dismisses the
        // dialog for it.
        deleteDialog = new Dialog(this);
        View view1 = getLayoutInflater().inflate(R.layout.dialog_delete, null);
        view1.findViewById(R.id.dialog_delete_cancel).setOnClickListener(this);
        deleteDialog.setContentView(view1);

        // Built once and reused. showFactoryResetDialog only sets its placement and shows it.
        factoryResetDialog = new Dialog(this, R.style.MyDialogStyleBottom);
        View view2 = getLayoutInflater().inflate(R.layout.dialog_factoryreset, null);
        view2.findViewById(R.id.dialog_resrt_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                factoryResetDialog.dismiss();
            }
        });
        view2.findViewById(R.id.dialog_resrt_comit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends command 7040 with an empty param. The success toast follows right after
                // the send call, whatever the device later replies.
                SendSocketData.getInstance().SendOrder(device.getGprs(), device.getCarName(), "7040",
                        "<cmd><id>7040</id><param></param></cmd>");
                factoryResetDialog.dismiss();

                ToastUtils.showShort("恢复出厂设置成功");

                // Mode and minutes are re-read from prefs rather than reset, so the label shows
                // whatever is stored. With nothing stored it falls back to mode 2 and 10 minutes,
                // giving "普通模式 ：10 min".
                scplType = prefs.getInt("scplType" + device.getId(), 2);
                scplMinutes = prefs.getInt("scpl" + device.getId(), 10);
                switch (scplType) {
                    case 1:
                        scplText.setText("性能模式 ："+scplMinutes+" min");
                        break;
                    case 2:
                        scplText.setText("普通模式 ："+scplMinutes+" min");
                        break;
                    case 3:
                        scplText.setText("省电模式");
                        break;
                    case 4:
                        scplText.setText("离线模式");
                        break;
                    case 5:
                        scplText.setText("自定义模式 ："+scplMinutes+" min");
                        break;
                    case 6:
                        scplText.setText("实时追踪");
                        break;
                }
                //清空 c_clock 表数据
                dbAdapter.open();
                dbAdapter.delDataClock("c_clock");
                // Closing right after the delete pairs with the open above, so the adapter is held
                // open only for this one table wipe.
                dbAdapter.close();
            }
        });
        factoryResetDialog.setContentView(view2);
    }

    /**
     * 显示恢复出厂设置弹出框
     */
    private void showFactoryResetDialog() {
        // Bottom-sheet placement is reapplied on each show: bottom gravity, no decor padding, y
        // offset 0 and full width, so the dialog sits flush with the screen's lower edge.
        Window window = factoryResetDialog.getWindow();
        WindowManager.LayoutParams attributes;
        window.setBackgroundDrawableResource(R.drawable.shape_dialog);
        window.setGravity(Gravity.BOTTOM);
        window.getDecorView().setPadding(0, 0, 0, 0);
        attributes = window.getAttributes();
        attributes.y = 0;
        attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(attributes);
        factoryResetDialog.show();
    }

    @Override
    protected void onSuccess(JSONObject jsonObject, int datatype, boolean webservice) {

    }

    @Override
    protected void onFailure(String errorNo, int datatype) {
        // Only closes the wait dialog; this handler shows no error message.
        if (waitDialog != null) {
            waitDialog.dismiss();
        }
    }

    /**
     * 显示提示弹出框
     * @param hintContent 提示信息
     */
    public void showHintDialog(int datatype,String hintContent) {
        // A new Dialog is built per call. It must be assigned before setupHintContent runs,
        // because that method sets the content view on this field and its buttons dismiss it.
        hintDialog = new Dialog(this, R.style.MyDialogStyleBottom);
        setupHintContent(datatype,hintContent);
        Window window = hintDialog.getWindow();
        WindowManager.LayoutParams attributes;
        window.setBackgroundDrawableResource(R.drawable.shape_dialog);
        window.setGravity(Gravity.BOTTOM);
        window.getDecorView().setPadding(0, 0, 0, 0);
        attributes = window.getAttributes();
        attributes.y = 0;
        attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(attributes);
        hintDialog.show();
    }

    /**
     * 通话功能设置
     */
    private void showAnswerSettingDialog() {
        // answerDialog must exist before setupAnswerDialog runs, because that method sets its
        // content view and its buttons dismiss it through this field.
        answerDialog = new Dialog(this, R.style.MyDialogStyleBottom);
        setupAnswerDialog();
        Window window = answerDialog.getWindow();
        WindowManager.LayoutParams attributes;
        window.setBackgroundDrawableResource(R.drawable.shape_dialog);
        window.setGravity(Gravity.BOTTOM);
        window.getDecorView().setPadding(0, 0, 0, 0);
        attributes = window.getAttributes();
        attributes.y = 0;
        attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(attributes);
        answerDialog.show();
    }

    /**
     * 设置提示弹出框内容
     * @param hintContent 提示信息
     */
    private void setupHintContent(int datatype, String hintContent) {
        // datatype picks the title and the confirm action: 0 is find device, 1 is remote shutdown
        // and 2 is offline mode. Any other value keeps the layout's title and leaves the confirm
        // button without a listener.
        View view = getLayoutInflater().inflate(R.layout.dialog_hint, null);
        final TextView hintContentText = view.findViewById(R.id.hint_content);
        TextView dialog_title= view.findViewById(R.id.dialog_title);
        switch (datatype) {
            case 0:
                dialog_title.setText("查找设备");
                break;
            case 1:
                dialog_title.setText("远程关机");
                break;
            case 2:
                dialog_title.setText("开启离线模式");
                break;
        }
        hintContentText.setText(hintContent);
        // Posted so the check runs after layout; before layout getLineCount returns 0 and the
        // check could never pass. Only text that wraps to two or more lines is recentred
        // vertically.
        hintContentText.post(new Runnable() {
            @Override
            public void run() {
                if(hintContentText.getLineCount()>1){
                    hintContentText.setGravity(Gravity.CENTER_VERTICAL);
                }
            }
        });
        view.findViewById(R.id.dialog_hint_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling restores scplType from prefs, default 2. The offline path in onClick
                // sets scplType to 4 before showing this dialog, so without this line the field
                // would stay 4 after a cancel and steer later applyPowerMode calls.
                scplType = prefs.getInt("scplType" + device.getId(), 2);
                hintDialog.dismiss();
            }
        });
        switch (datatype) {
            case 0:
                view.findViewById(R.id.dialog_hint_comit).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Command 7076. The \\\" escapes in the literal put a backslash and a
                        // quote on each side of select in the sent text, giving type= \"select\".
                        SendSocketData.getInstance().SendOrder(device.getGprs(), device.getCarName(), "7076",
                                "<cmd><id>7076</id><param type= " +
                                        "\\\"select" +
                                        "\\\">1</param><param></param></cmd>");
                        hintDialog.dismiss();
                    }
                });
                break;
            case 1:
                view.findViewById(R.id.dialog_hint_comit).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Command 7009 with an empty param, sent only when the shutdown hint is
                        // confirmed.
                        SendSocketData.getInstance().SendOrder(device.getGprs(), device.getCarName(), "7009",
                                "<cmd><id>7009</id><param></param></cmd>");
                        hintDialog.dismiss();
                    }
                });
                break;
            case 2:
                view.findViewById(R.id.dialog_hint_comit).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Relies on onClick having set scplType to 4, because applyPowerMode
                        // branches on the field. That call updates the label, sends 7504 with
                        // param 0, and stores scplType 4 and scpl 86400.
                        applyPowerMode(86400,4);
                        // Offline mode stops the monitor service, while modes 1 to 3 in
                        // applyPowerMode start it again.
                        stopService(new Intent(RemoteActivity.this, MonitorService.class));

                        // The flag is written before the event is posted, so the event reads back
                        // true. This same flag blocks the other rows in onClick.
                        prefs.edit().putBoolean("offLine" + device.getId(), true).apply();
                        EventBus.getDefault().post(new CarOffLineEvent(prefs.getBoolean("offLine" + device.getId(), false)));
                        hintDialog.dismiss();
                    }
                });
                break;
        }
        hintDialog.setContentView(view);
    }

    /**
     * 按当前模式下发上传模式指令并保存
     */
    public void applyPowerMode(int scpl,int type) {
        // scpl is saved and shown as given. The type parameter is only saved, while the switch
        // follows the scplType field, so every caller sets that field to the same value first.
        scplMinutes = scpl;
        // Example: scplType 2 with scpl 60 shows "普通模式 ：60 min", clears the device's offline and
        // power-saving flags, sends 7504 with first param 2, posts an event carrying false and
        // starts the monitor service. The first param per mode is 1→3, 2→2, 3→1, 4→0.
        switch (scplType) {
            case 1:
                prefs.edit().putBoolean("offLine" + device.getId(), false).apply();
                prefs.edit().putBoolean("isPowerSaving", false).apply();
                // Only mode 1 also clears the plain "offLine" key that has no device suffix.
                prefs.edit().putBoolean("offLine", false).apply();
                scplText.setText("性能模式 ："+scpl+" min");
                SendSocketData.getInstance().SendOrder(device.getGprs(), device.getCarName(), "7504",
                        "<cmd><id>7504</id><param>3</param><param></param></cmd>");
                // The event is built from the per-device flag written just above, so it carries
                // false.
                EventBus.getDefault().post(new CarOffLineEvent(prefs.getBoolean("offLine" + device.getId(), false)));
                startService(serviceIntent);
                break;
            case 2:
                scplText.setText("普通模式 ："+scpl+" min");
                prefs.edit().putBoolean("offLine" + device.getId(), false).apply();
                prefs.edit().putBoolean("isPowerSaving", false).apply();
                SendSocketData.getInstance().SendOrder(device.getGprs(), device.getCarName(), "7504",
                        "<cmd><id>7504</id><param>2</param><param></param></cmd>");
                EventBus.getDefault().post(new CarOffLineEvent(prefs.getBoolean("offLine" + device.getId(), false)));
                startService(serviceIntent);
                break;
            case 3:
                scplText.setText("省电模式");
                prefs.edit().putBoolean("offLine" + device.getId(), false).apply();
                prefs.edit().putBoolean("isPowerSaving", true).apply();
                SendSocketData.getInstance().SendOrder(device.getGprs(), device.getCarName(), "7504",
                        "<cmd><id>7504</id><param>1</param><param></param></cmd>");
                EventBus.getDefault().post(new CarOffLineEvent(prefs.getBoolean("offLine" + device.getId(), false)));
                startService(serviceIntent);
                break;
            case 4:
                scplText.setText("离线模式");
                SendSocketData.getInstance().SendOrder(device.getGprs(), device.getCarName(), "7504",
                        "<cmd><id>7504</id><param>0</param><param></param></cmd>");
                // This branch only updates the label and sends the command. The offline flag, the
                // event and the service stop are handled by the hint dialog's confirm.
                break;
            case 5:
                // Custom mode sends no command and starts no service; only the label and the saved
                // values change.
                scplText.setText("自定义模式 ："+scpl+" min");
                break;
        }
        // Both values are saved in every case, including types with no branch. For example, (20,
        // 5) stores scplType 5 and scpl 20 for this device.
        prefs.edit().putInt("scplType" + device.getId(), type).apply();
        prefs.edit().putInt("scpl" + device.getId(), scpl).apply();
    }

    /**
     * 通话功能设置
     */
    private void setupAnswerDialog() {
        View view = getLayoutInflater().inflate(R.layout.dialog_answersetting, null);
        final TextView name1View = view.findViewById(R.id.tvName1);
        final TextView hint1View = view.findViewById(R.id.hint_ivOpen1);
        answerOpen1Image = view.findViewById(R.id.as_ivOpen1);
        final TextView hint2View = view.findViewById(R.id.hint_ivOpen2);
        final TextView name2View = view.findViewById(R.id.tvName2);
        answerOpen2Image = view.findViewById(R.id.as_ivOpen2);

        // Defaults to 0 when nothing is stored. Any non-zero value shows the contacts-only state,
        // and the next tap resets it to 0.
        answerState1 = prefs.getInt("as_open1" + device.getId(), 0);
        if (answerState1 == 0) {//0 任何电话，1 仅通讯录
            name1View.setText("任何电话");
            answerOpen1Image.setImageResource(R.mipmap.close2);
            hint1View.setText("任何电话可以给设备拨打电话");
        }
        else {
            name1View.setText("通讯录");
            answerOpen1Image.setImageResource(R.mipmap.open2);
            hint1View.setText("只有通讯录名单电话可以给设备拨打电话");
        }
        answerState2 = prefs.getInt("as_open2" + device.getId(), 0);
        if (answerState2 == 0) {//0 自动接听，1 按键接听
            name2View.setText("自动接听");
            answerOpen2Image.setImageResource(R.mipmap.close2);
            hint2View.setText("设备来电话时，自动接听电话");
        }
        else {
            name2View.setText("按键接听");
            answerOpen2Image.setImageResource(R.mipmap.open2);
            hint2View.setText("设备来电话时，按键接听电话");

        }
        // Each tap flips the state and saves it at once, so a change stays stored even if the
        // dialog is cancelled and no command is sent.
        answerOpen1Image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (answerState1 == 0) {
                    answerState1 = 1;
                    name1View.setText("通讯录");
                    answerOpen1Image.setImageResource(R.mipmap.open2);
                    hint1View.setText("只有通讯录名单电话可以给设备拨打电话");
                } else {
                    answerState1 = 0;
                    name1View.setText("任何电话");
                    answerOpen1Image.setImageResource(R.mipmap.close2);
                    hint1View.setText("任何电话可以给定位电话拨打电话");
                }
                prefs.edit().putInt("as_open1" + device.getId(), answerState1).apply();
            }
        });
        answerOpen2Image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (answerState2 == 0) {
                    answerState2 = 1;
                    name2View.setText("按键接听");
                    answerOpen2Image.setImageResource(R.mipmap.open2);
                    hint2View.setText("定位电话来电话时，按键接听电话");
                } else {
                    answerState2 = 0;
                    name2View.setText("自动接听");
                    answerOpen2Image.setImageResource(R.mipmap.close2);
                    hint2View.setText("定位电话来电话时，自动接听电话");
                }
                prefs.edit().putInt("as_open2" + device.getId(), answerState2).apply();
            }
        });
        view.findViewById(R.id.dialog_answersetting_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answerDialog.dismiss();
            }
        });
        view.findViewById(R.id.dialog_answersetting_comit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // States go out 1-based. Contacts-only (1) with key answer (1) sends params 2 and
                // 2, and any number (0) with auto answer (0) sends 1 and 1.
                SendSocketData.getInstance().SendOrder(device.getGprs(), device.getCarName(), "7023",
                        "<cmd><id>7023</id><param>" + (answerState1 + 1) + "</param><param>" + (answerState2 + 1) +
                                "</param><param></param><param></param></cmd>");
                ToastUtils.showShort("发送指令完成");
                answerDialog.dismiss();
            }
        });
        answerDialog.setContentView(view);
    }

    /**
     * 设置按键功能
     */
    private void setupKillKeyDialog() {
        View view = getLayoutInflater().inflate(R.layout.dialog_killkey, null);
        final TextView nameView = view.findViewById(R.id.tvName);
        final TextView hintView = view.findViewById(R.id.tvHint);
        killKeyImage = view.findViewById(R.id.killkey_ivOpen);
        // Same storage pattern as the call toggles: defaults to 0, and any non-zero value shows
        // the disabled state.
        killKeyState = prefs.getInt("killkey_ivOpen" + device.getId(), 0);
        if (killKeyState == 0) {//0 使用按键功能，1 禁用按键功能
            nameView.setText("使用按键功能");
            hintView.setText("按键可正常使用所有功能");
            killKeyImage.setImageResource(R.mipmap.close2);
        } else {
            nameView.setText("禁用按键功能");
            hintView.setText("关闭设备的按键");
            killKeyImage.setImageResource(R.mipmap.open2);
        }
        // As with the call toggles, the state is saved on each tap, not on confirm.
        killKeyImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (killKeyState == 0) {
                    killKeyState = 1;
                    nameView.setText("禁用按键功能");
                    hintView.setText("关闭设备的按键");
                    killKeyImage.setImageResource(R.mipmap.open2);
                } else {
                    killKeyState = 0;
                    nameView.setText("使用按键功能");
                    hintView.setText("按键可正常使用所有功能");
                    killKeyImage.setImageResource(R.mipmap.close2);
                }
                prefs.edit().putInt("killkey_ivOpen" + device.getId(), killKeyState).apply();
            }
        });
        view.findViewById(R.id.dialog_killkey_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                killKeyDialog.dismiss();
            }
        });
        view.findViewById(R.id.dialog_killkey_comit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first param is fixed at 0 and the second is state + 1. Disabled keys (1)
                // send "<param>0</param><param>2</param>".
                SendSocketData.getInstance().SendOrder(device.getGprs(), device.getCarName(), "7057",
                        "<cmd><id>7057</id><param>0" +
                                "</param><param>" + (killKeyState + 1) + "</param><param></param></cmd>");
                ToastUtils.showShort("发送指令完成");
                killKeyDialog.dismiss();
            }
        });
        killKeyDialog.setContentView(view);
    }

    public void showFrequencyDialog() {
        // Created before setupFrequencyDialog because that method calls setContentView on this
        // field.
        frequencyDialog = new Dialog(this, R.style.MyDialogStyleBottom);
        setupFrequencyDialog();
        Window window = frequencyDialog.getWindow();
        WindowManager.LayoutParams attributes;
        window.setBackgroundDrawableResource(R.drawable.shape_dialog);
        window.setGravity(Gravity.BOTTOM);
        window.getDecorView().setPadding(0, 0, 0, 0);
        attributes = window.getAttributes();
        attributes.y = 0;
        attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(attributes);
        frequencyDialog.show();
    }

    public void setupFrequencyDialog() {
        View view = getLayoutInflater().inflate(R.layout.dialog_uploadpl, null);
        uploadRadio1 = view.findViewById(R.id.m1);
        uploadRadio2 = view.findViewById(R.id.m2);
        uploadRadio3 = view.findViewById(R.id.m3);
        uploadRadio4 = view.findViewById(R.id.m4);
        // Preselects the radio for the saved mode. Modes 0, 5 and 6 leave every radio unchecked,
        // so commit reports no selection until the user picks one.
        switch (scplType) {
            case 1:
                uploadRadio1.setChecked(true);
                break;
            case 2:
                uploadRadio2.setChecked(true);
                break;
            case 3:
                uploadRadio3.setChecked(true);
                break;
            case 4:
                uploadRadio4.setChecked(true);
                break;
        }
        customRadio = view.findViewById(R.id.custom);
        frequencyCommitButton = view.findViewById(R.id.dialog_uploadfrequency_comit);
        frequencyCancelButton = view.findViewById(R.id.dialog_uploadfrequency_cancel);

        // All seven views route to onClick, which handles the single selection, the custom
        // hand-off and the commit.
        uploadRadio1.setOnClickListener(this);
        uploadRadio2.setOnClickListener(this);
        uploadRadio3.setOnClickListener(this);
        uploadRadio4.setOnClickListener(this);
        customRadio.setOnClickListener(this);
        frequencyCommitButton.setOnClickListener(this);
        frequencyCancelButton.setOnClickListener(this);
        frequencyDialog.setContentView(view);
    }

    public void showKillKeyDialog() {
        // Created before setupKillKeyDialog because that method sets its content view and its
        // buttons dismiss it through this field.
        killKeyDialog = new Dialog(this, R.style.MyDialogStyleBottom);
        setupKillKeyDialog();
        Window window = killKeyDialog.getWindow();
        WindowManager.LayoutParams attributes;
        window.setBackgroundDrawableResource(R.drawable.shape_dialog);
        window.setGravity(Gravity.BOTTOM);
        window.getDecorView().setPadding(0, 0, 0, 0);
        attributes = window.getAttributes();
        attributes.y = 0;
        attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(attributes);
        killKeyDialog.show();
    }

    public void showCustomFrequencyDialog() {
        // A fresh dialog on each call, with the input cleared before it is shown.
        customFrequencyDialog = new Dialog(this);
        View view = getLayoutInflater().inflate(R.layout.dialog_customfrequency, null);
        customFrequencyEdit = view.findViewById(R.id.dialog_edittext);
        view.findViewById(R.id.dialog_custom_comit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Input is trimmed. Empty text, or text that Integer.parseInt rejects such as
                // "1.5" or "abc", gets a toast and the dialog stays open. Example: " 15 " becomes
                // 15, sets mode 5 and shows "自定义模式 ：15 min".
                String frequency = customFrequencyEdit.getText().toString().trim();
                if(frequency.length()==0){
                    CommonUtils.showToast(context, "请先输入上传频率！");
                    return;
                }
                int s;
                try {
                    s = Integer.parseInt(frequency);
                } catch (NumberFormatException e) {
                    CommonUtils.showToast(context, "上传频率格式不正确！");
                    return;
                }
                // The field is set before applyPowerMode because that method branches on it, not
                // on its second argument.
                scplType = 5;
                applyPowerMode(s,scplType);
                customFrequencyDialog.dismiss();
            }
        });
        view.findViewById(R.id.dialog_custom_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customFrequencyDialog.dismiss();
            }
        });
        customFrequencyDialog.setContentView(view);
        customFrequencyDialog.getWindow().setBackgroundDrawableResource(R.drawable.shape_dialog);
        customFrequencyEdit.setText("");
        customFrequencyDialog.show();
    }

    public void clearFrequencyChecks() {
        // Called only from radio clicks, and those views exist only after setupFrequencyDialog has
        // filled these fields.
        uploadRadio1.setChecked(false);
        uploadRadio2.setChecked(false);
        uploadRadio3.setChecked(false);
        uploadRadio4.setChecked(false);
        customRadio.setChecked(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_cancel:
                nameDialog.dismiss();
                break;
            case R.id.dialog_delete_cancel:
                deleteDialog.dismiss();
                break;
            case R.id.dialog_delete_delete:
                if(waitDialog!=null){
                    waitDialog.show();
                }
                ToastUtils.showShort("联系客服");
                break;
            case R.id.rlFactoryReset:
                if(prefs.getBoolean("offLine" + device.getId(),false)){
                    ToastUtils.showShort("设备处于离线模式，请先在首页“切换模式”退出离线模式");
                    return;
                }
                showFactoryResetDialog();
                break;
            case R.id.gps:
                gpsRadio.setChecked(true);
                wifiRadio.setChecked(false);
                break;
            case R.id.wifi:
                gpsRadio.setChecked(false);
                wifiRadio.setChecked(true);
                break;
            case R.id.dialog_location_comit:
                break;
            case R.id.wlSetting://网络设置
                // Opens network settings with the device id and its gprs value passed as
                // "terminalid".
                Intent wlSetting = new Intent(context, WlSettingActivity.class);
                wlSetting.putExtra("deviceid",device.getId());
                wlSetting.putExtra("terminalid",device.getGprs());
                startActivity(wlSetting);
                break;
            case R.id.m1:
                clearFrequencyChecks();
                uploadRadio1.setChecked(true);
                break;
            case R.id.m2:
                clearFrequencyChecks();
                uploadRadio2.setChecked(true);
                break;
            case R.id.m3:
                clearFrequencyChecks();
                uploadRadio3.setChecked(true);
                break;
            case R.id.m4:
                clearFrequencyChecks();
                uploadRadio4.setChecked(true);
                break;
            // Picking custom closes the mode dialog and opens the minutes input. The choice takes
            // effect only when that input is confirmed.
            case R.id.custom:
                clearFrequencyChecks();
                customRadio.setChecked(true);
                frequencyDialog.dismiss();
                showCustomFrequencyDialog();
                break;
            case R.id.dialog_uploadfrequency_comit:
                // -1 marks that nothing is checked, and mode 3 carries its own value of -25, so
                // the check below still passes for it. Example: with normal mode checked, scpl
                // becomes 60 and type 2, leading to applyPowerMode(60, 2).
                int scpl = -1;
                if (uploadRadio1.isChecked()) {//性能模式
                    scpl = 10;
                    scplType = 1;
                    startService(serviceIntent);
                } else if (uploadRadio2.isChecked()) {//普通模式
                    scpl = 60;
                    scplType = 2;
                    startService(serviceIntent);
                } else if (uploadRadio3.isChecked()) {//省电模式
                    scpl = -25;
                    scplType = 3;
                    startService(serviceIntent);
                } else if (uploadRadio4.isChecked()) {//离线模式
                    // Offline is not applied yet. scplType is set to 4 so the hint dialog's
                    // confirm can apply it, and its cancel restores the saved value.
                    scplType = 4;
                    showHintDialog(2,"开启离线模式后，定位电话会断开网络连接，点击首页地图下方的唤醒打点按钮或拨打电话可临时唤醒，点击切换模式可切换为普通模式。（切换离线模式后只能拨打电话，无法使用语音监护、主动定位、实时追踪、电子围栏通知等功能，白名单和定位电话操作等设置将在连网后同步生效）");
                    frequencyDialog.dismiss();
                    return;
                }
                if (scpl == -1) {
                    CommonUtils.showToast(context, "请先选择上传频率");
                    return;
                }
                applyPowerMode(scpl,scplType);
                frequencyDialog.dismiss();
                break;
            case R.id.dialog_uploadfrequency_cancel:
                frequencyDialog.dismiss();
                break;
            case R.id.rlFindPhone://查找设备
                // Each row first checks the per-device offline flag set by the offline confirm;
                // when that flag is true it only shows a toast.
                if(prefs.getBoolean("offLine" + device.getId(),false)){
                    ToastUtils.showShort("设备处于离线模式，请先在首页“切换模式”退出离线模式");
                    return;
                }
                String sms = "在网络正常情况下设备自动发出铃音";
                showHintDialog(0,sms);
                break;
            case R.id.uploadfrequency://上传频率
                if(prefs.getBoolean("offLine" + device.getId(),false)){
                    ToastUtils.showShort("设备处于离线模式，请先在首页“切换模式”退出离线模式");
                    return;
                }
                showFrequencyDialog();
                break;
            case R.id.rlMute://声音设置
                if(prefs.getBoolean("offLine" + device.getId(),false)){
                    ToastUtils.showShort("设备处于离线模式，请先在首页“切换模式”退出离线模式");
                    return;
                }
                // Sound settings receives the device id as "id", the gprs value as "_id" and the
                // car name as "name".
                startActivity(new Intent(RemoteActivity.this, SoundsettingActivity.class)
                        .putExtra("id", device.getId()).putExtra("_id", device.getGprs())
                        .putExtra("name", device.getCarName()));
                break;
            case R.id.rlOff://远程关机
                if(prefs.getBoolean("offLine" + device.getId(),false)){
                    ToastUtils.showShort("设备处于离线模式，请先在首页“切换模式”退出离线模式");
                    return;
                }
                String sms1 = "关机后可长按3秒开机";
                showHintDialog(1,sms1);
                break;
            case R.id.rlSleep://休眠设置
                if(prefs.getBoolean("offLine" + device.getId(),false)){
                    ToastUtils.showShort("设备处于离线模式，请先在首页“切换模式”退出离线模式");
                    return;
                }
                // Sleep settings receives the id, the gprs value as "terminalid" and the car name
                // as "carName".
                Intent intent = new Intent(RemoteActivity.this, SleepActivity.class);
                intent.putExtra("id", device.getId());
                intent.putExtra("terminalid", device.getGprs());
                intent.putExtra("carName", device.getCarName());
                startActivity(intent);
                break;
            case R.id.rlAnswerSetting://通话设置
                if(prefs.getBoolean("offLine" + device.getId(),false)){
                    ToastUtils.showShort("设备处于离线模式，请先在首页“切换模式”退出离线模式");
                    return;
                }
                showAnswerSettingDialog();
                break;
            case R.id.rlKillKeys://按键功能
                if(prefs.getBoolean("offLine" + device.getId(),false)){
                    ToastUtils.showShort("设备处于离线模式，请先在首页“切换模式”退出离线模式");
                    return;
                }
                showKillKeyDialog();
                break;
        }
    }

    public void showSelectTime(View view) {
        // The popup is 400 by 300 pixels and is anchored below the given view. It is built on each
        // call and not kept in a field.
        PopupWindow window = new PopupWindow(this);
        window.setWidth(400);
        window.setHeight(300);
        window.setContentView(getLayoutInflater().inflate(R.layout.dialog_selecttime, null));
        window.showAsDropDown(view);
    }
}
