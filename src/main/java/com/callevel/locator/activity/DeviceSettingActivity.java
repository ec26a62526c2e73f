/*
 * Shows and edits the settings of one tracked device, which arrives as a serialized "bean" extra.
 * Per-device switches and the chosen work mode are stored in the "locator" SharedPreferences under
 * keys that end in the device id. Device commands are sent through SendSocketData as XML strings
 * tagged with a command id. Renaming and lookups go over HTTP: login fetches an exkey, find,
 * update and delete reuse that key, and onSuccess routes each reply by request code and by
 * pendingAction. Head-photo results return through onActivityResult, which stores the path and
 * posts a HeadChangEvent.
 */
package com.callevel.locator.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.RegexUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.callevel.locator.R;
import com.callevel.locator.activity.contact.ContactActivity;
import com.callevel.locator.activity.contact.EditClockActivity;
import com.callevel.locator.activity.setting.RemoteActivity;
import com.callevel.locator.activity.setting.SleepActivity;
import com.callevel.locator.activity.setting.SoundsettingActivity;
import com.callevel.locator.base.NetWorkActivity;
import com.callevel.locator.db.DBAdapter;
import com.callevel.locator.dialog.custon.CountdownDialog;
import com.callevel.locator.entity.CarOffLineEvent;
import com.callevel.locator.entity.DeviceInfo;
import com.callevel.locator.entity.HeadChangEvent;
import com.callevel.locator.entity.IdBean;
import com.callevel.locator.entity.MessageEvent;
import com.callevel.locator.server.MonitorService;
import com.callevel.locator.state.AppState;
import com.callevel.locator.util.CommonUtils;
import com.callevel.locator.util.SendSocketData;
import com.callevel.locator.view.CircleImageView;
import com.orhanobut.logger.Logger;
import com.google.gson.Gson;
import com.netlib.core.http.client.HttpRequest.HttpMethod;

import java.io.File;
import java.io.IOException;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Serves as the shared click listener for the page rows and for the name, delete and
 * upload-frequency dialogs and the head-pick view, so every view id those register must be a
 * distinct case in onClick.
 */
public class DeviceSettingActivity extends NetWorkActivity implements View.OnClickListener {
    public RelativeLayout uploadFrequencyLayout, remoteLayout, contactLayout, clockLayout, callLayout, offLayout, sleepLayout,wlSettingLayout;
    public TextView carNameText, phoneText, seriesText;
    public EditText nameEdit, simEdit;
    /**
     * Mode 1 to 6 selects the label shown under the upload-frequency row. setWorkMode switches on
     * this field, so callers assign it before they call.
     */
    private int workMode = 0;// 工作模式
    public Dialog nameDialog, uploadFrequencyDialog, factoryResetDialog, deleteDialog, killKeyDialog, answerSettingDialog, customFrequencyDialog, hintDialog;
    private WindowManager.LayoutParams dialogWindowParams;// 修改头像的布局属性
    private View headPickView;// 修改头像的布局View
    private Intent monitorIntent;// 服务的intent
    private Bundle monitorBundle;// 服务的bundle
    private ImageView openImage, powerImage, killKeyImage, answerOpen1Image, answerOpen2Image;// 开关、电量及按键图标
    public ImageView deleteImage;// 删除图标
    private SharedPreferences preferences;
    private EditText customFrequencyEdit;
    /**
     * Each state is 0 or 1. Image taps flip it, and the new value is written straight to
     * preferences under a key that ends in the device id.
     */
    private int openState, xmmsState, answerState1, answerState2, killKeyState;// 开启远程 开启语音监听
    private int loginRequestCode = 1001;// 登录验证
    /**
     * -1 means no pending edit, so a successful login goes on to findDevice. 0 means a rename is
     * waiting, and login or find then calls updateDevice. Only the name-dialog confirm sets it to
     * 0.
     */
    private int pendingAction = -1;// 要执行的操作
    /**
     * Stays empty until a login reply carries "exkey". While it is empty, findDevice, updateDevice
     * and deleteDevice each call login instead of sending.
     */
    private String exKey = "";// 登录成功后获得的键值对
    private CountdownDialog loadingDialog;// 加载
    /**
     * These codes, together with loginRequestCode and findRequestCode, are how onSuccess tells one
     * reply from another. The values must stay distinct.
     */
    private int updateRequestCode = 1002, deleteRequestCode = 1003;// 修改、删除设备信息
    private DeviceInfo deviceInfo;// 设备信息
    /**
     * Set from the find reply. It stays -1 until a find succeeds.
     */
    private int vehicleId = -1;// 设备id
    private int findRequestCode = 1004;// 查询设备信息
    /**
     * newCarName has AppState.terminalId appended before it is sent, so the server and
     * AppState.selectedCarName receive the suffixed form.
     */
    private String newCarName, newSim;// 新的设备名字，新的手机号
    private TextView workModeText;// 工作模式
    private int gpsState = 0;
    private CircleImageView headImage;// 头像
    /**
     * Holds one of three paths: the camera target made by createPhotoFile, the path resolved from
     * a picked image, or the head path stored for this device and loaded in bindListeners.
     */
    private String photoPath;// 照片的存储地址
    private Uri photoUri;// 照片的uri
    private AlertDialog headPickDialog;// 修改头像的dialog布局
    public TextView dialogTitleText;// 对话框标题
    private Button takePhotoButton, albumButton;
    public Button nameCommitButton, nameCancelButton, uploadCommitButton, uploadCancelButton;
    private int powerLevel;// 电量

    public RadioButton gpsRadio, wifiRadio, freq1Radio, freq2Radio, freq3Radio, freq4Radio, customRadio;
    private DBAdapter dbAdapter;

    /**
     * Setup runs in this order. Saved states are read first, because initViews() uses openState.
     * initViews() inflates headPickView before initHeadDialog wraps it in an AlertDialog.
     * bindListeners needs the photo buttons from that view. initDialogs builds the dialogs that
     * later clicks show.
     */
    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_devicesetting);
        preferences = getSharedPreferences("locator", MODE_PRIVATE);
        // deviceInfo must be non-null. The following lines call getId() on it without a check.
        deviceInfo = (DeviceInfo) getIntent().getSerializableExtra("bean");
        openState = preferences.getInt("open" + deviceInfo.getId(), 0);
        xmmsState = preferences.getInt("xmms" + deviceInfo.getId(), 0);
        // GPS defaults to 1, while the open and voice-monitoring states default to 0.
        gpsState = preferences.getInt("gps" + deviceInfo.getId(), 1);

        // For device id 7 the keys are "scpl7" and "scplType7". On a first visit they fall back to
        // 10 and 2, and the label reads "普通模式 ：10 min".
        reportInterval = preferences.getInt("scpl" + deviceInfo.getId(), 10);
        workMode = preferences.getInt("scplType" + deviceInfo.getId(), 2);

        setBarTitle("设置");
        carNameText = findViewById(R.id.name);
        seriesText = findViewById(R.id.tvSeries);
        phoneText = findViewById(R.id.tvPhone);
        workModeText = findViewById(R.id.tvScpl);
        uploadFrequencyLayout = findViewById(R.id.uploadfrequency);


        deleteImage = findViewById(R.id.delete);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // initViews() also starts login(). pendingAction is still -1, so a successful reply
        // continues with findDevice.
        initViews();
        initHeadDialog();
        bindListeners();
        initDialogs();

        // Only modes 1, 2 and 5 show the interval. Modes 3, 4 and 6 show a fixed label, and any
        // other value leaves the layout's text unchanged.
        switch (workMode) {
            case 1:
                workModeText.setText("性能模式 ：" + reportInterval + " min");
                break;
            case 2:
                workModeText.setText("普通模式 ：" + reportInterval + " min");
                break;
            case 3:
                workModeText.setText("省电模式");
                break;

            case 4:
                workModeText.setText("离线模式");
                break;
            case 5:
                workModeText.setText("自定义模式 ：" + reportInterval + " min");
                break;
            case 6:
                workModeText.setText("连续定位");
                break;
        }


    }

    /**
     * A failed request only closes the loading dialog. exKey and pendingAction keep their values,
     * so the next action that needs the server starts again from login.
     */
    @Override
    protected void onFailure(String jsonObj, int requestCode) {
        if (null != loadingDialog) {
            loadingDialog.dismiss();
        }
    }

    /**
     * One callback handles all four HTTP calls. "flag" reads as false when it is missing, so a
     * reply without it takes the failure branch.
     */
    @Override
    protected void onSuccess(JSONObject jsonObj, int requestCode, boolean network) {
        if (requestCode == loginRequestCode) {
            if (jsonObj.optBoolean("flag")) {
                // A successful login without an "exkey" ends the chain with no message. Nothing
                // further is sent.
                if (!jsonObj.has("exkey")) {
                    return;
                }
                exKey = jsonObj.optString("exkey");
                // pendingAction decides what resumes once the key exists. With 0, a rename typed
                // while logged out is sent now.
                if (pendingAction == 0) {// 要修改设备信息
                    updateDevice();
                } else if (pendingAction == 1) {// 要删除设备
                    deleteDevice();
                } else if (pendingAction == -1) {
                    findDevice();
                }
            } else {// 登录失败
                String errorMessage = jsonObj.optString("msg");
                if (null != errorMessage && errorMessage.contains("请登录")) {
                    login();
                }
            }
        } else if (requestCode == updateRequestCode) {// 修改设备信息
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            if (jsonObj.optBoolean("flag")) {
                // MessageEvent carries the new name and phone to other subscribers, which receive
                // them before the local label is updated.
                MessageEvent event = new MessageEvent();
                event.setName(newCarName);
                event.setPhone(newSim);
                EventBus.getDefault().post(event);
                carNameText.setText(CommonUtils.formatCarName(newCarName));

                // AppState keeps the full name with the terminal suffix, while the label shows it
                // passed through formatCarName.
                AppState.selectedCarName = newCarName;
                // 更新deviceinfo
                deviceInfo.setSim(newSim);

                // The phone label is forced visible here, even if initViews hid it because the
                // stored sim failed the mobile check.
                phoneText.setVisibility(View.VISIBLE);
                phoneText.setText("手机号：" + newSim);
                CommonUtils.showToast(context, "修改成功");
            } else {
                String errorMessage = jsonObj.optString("msg");
                if (null != errorMessage && errorMessage.contains("请登录")) {
                    login();
                }
                // Shows the server message, which is an empty toast when "msg" is absent.
                ToastUtils.showShort(jsonObj.optString("msg"));
            }
        } else if (requestCode == deleteRequestCode) {// 删除设备信息
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            if (jsonObj.optBoolean("flag")) {
                // On a successful delete, del=1 is posted to subscribers and command 7017 is sent
                // to the device by its gprs id and car name, then the screen closes.
                MessageEvent event = new MessageEvent();
                event.setDel(1);
                EventBus.getDefault().post(event);
                CommonUtils.showToast(context, "删除成功");
                SendSocketData.getInstance().SendOrder(deviceInfo.getGprs(), deviceInfo.getCarName(), "7017", "<cmd><id>7017</id><param>1</param><param></param></cmd>");
                finish();
            } else {
                String errorMessage = jsonObj.optString("msg");
                if (null != errorMessage && errorMessage.contains("请登录")) {
                    login();
                }
            }
        } else if (requestCode == findRequestCode) {// 查询设备信息
            if (jsonObj.optBoolean("flag")) {
                Gson gson = new Gson();

                // The bracket-stripped string is only logged. Gson below parses the raw "data"
                // array.
                String replace = jsonObj.optString("data").replace("[", "");
                String jsonStr = replace.replace("]", "");

                Log.e("YSF11", jsonStr.toString());
                IdBean[] beans = gson.fromJson(jsonObj.optString("data"), IdBean[].class);
                // An empty or missing array yields no bean. When a bean exists, its id becomes
                // vehicleId, and a pending rename is sent at once.
                IdBean bean = beans == null || beans.length == 0 ? null : beans[0];
                if (bean != null) {
                    vehicleId = bean.getId();
                    if (pendingAction == 0) {
                        updateDevice();
                    }

                }
                // vehicleId is then replaced by the top-level "id", or 0 when that key is missing.
                // The guard below sends the rename only when no bean was found, the id is non-zero
                // and pendingAction is 0. For example, with a bean and pendingAction 0, the update
                // runs once above and the guard returns here.
                vehicleId = jsonObj.optInt("id");
                if (vehicleId == 0 || pendingAction != 0 || bean != null) {
                    return;
                }
                updateDevice();
            } else {
                String errorMessage = jsonObj.optString("msg");
                if (null != errorMessage && errorMessage.contains("请登录")) {
                    login();
                }
            }
        }
    }

    /**
     * 显示修改设备名的对话框
     */
    public void showNameDialog() {
        // nameDialog is created in initDialogs, so this must run after setup. Focus is requested
        // so input goes to the name field.
        nameDialog.show();
        nameEdit.setFocusable(true);
        nameEdit.setFocusableInTouchMode(true);
        nameEdit.requestFocus();
    }

    /**
     * 上传频率选择
     */
    public void showUploadFrequencyDialog() {
        // A fresh Dialog is made on every call, so the radio fields are rebound to new views and
        // no earlier selection survives. initUploadFrequencyDialog must follow creation because it
        // sets the content on this field.
        uploadFrequencyDialog = new Dialog(this, R.style.MyDialogStyleBottom);
        initUploadFrequencyDialog();
        Window window = uploadFrequencyDialog.getWindow();
        window.setBackgroundDrawableResource(R.drawable.shape_dialog);
        window.setGravity(Gravity.BOTTOM);
        window.getDecorView().setPadding(0, 0, 0, 0);
        // Zero decor padding, y 0 and MATCH_PARENT width make the sheet sit flush along the full
        // bottom edge of the screen.
        WindowManager.LayoutParams attr = window.getAttributes();
        attr.y = 0;
        attr.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(attr);
        uploadFrequencyDialog.show();
    }

    /**
     * 显示提示对话框
     */
    public void showHintDialog(int type, String content) {
        // hintDialog is assigned before fillHintDialog because the listeners built there dismiss
        // it through the field.
        hintDialog = new Dialog(this, R.style.MyDialogStyleBottom);
        fillHintDialog(type, content);
        Window window = hintDialog.getWindow();
        window.setBackgroundDrawableResource(R.drawable.shape_dialog);
        window.setGravity(Gravity.BOTTOM);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams attr = window.getAttributes();
        attr.y = 0;
        attr.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(attr);
        hintDialog.show();
    }

    /**
     * 初始化提示对话框：0 查找设备，1 远程关机，2 开启离线模式
     */
    private void fillHintDialog(int type, String content) {
        // Type 0 is find device, 1 is remote shutdown and 2 is offline mode. Any other type leaves
        // the layout's title and gives the confirm button no listener.
        View view = getLayoutInflater().inflate(R.layout.dialog_hint, null);
        final TextView contentText = view.findViewById(R.id.hint_content);
        TextView titleText = view.findViewById(R.id.dialog_title);
        switch (type) {
            case 0:
                titleText.setText("查找设备");
                break;
            case 1:
                titleText.setText("远程关机");
                break;
            case 2:
                titleText.setText("开启离线模式");
                break;
        }
        contentText.setText(content);
        // The check runs after layout. Before layout getLineCount() returns 0, and only then does
        // the wrapped line count become known.
        contentText.post(new Runnable() {
            @Override
            public void run() {
                // 多行时垂直居中
                if (contentText.getLineCount() > 1) {
                    contentText.setGravity(Gravity.CENTER_VERTICAL);
                }
            }
        });
        view.findViewById(R.id.dialog_hint_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hintDialog.dismiss();
            }
        });
        switch (type) {
            case 0:
                view.findViewById(R.id.dialog_hint_comit).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Logger.d("发送查找定位电话命令");
                        // Find-device confirmation sends command 7076 to the device and closes the
                        // dialog. No reply is awaited here.
                        SendSocketData.getInstance().SendOrder(deviceInfo.getGprs(), deviceInfo.getCarName(), "7076", "<cmd><id>7076</id><param type= \\\"select\\\">1</param><param></param></cmd>");
                        hintDialog.dismiss();
                    }
                });
                break;
            case 1:
                view.findViewById(R.id.dialog_hint_comit).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Logger.d("发送关机命令");
                        SendSocketData.getInstance().SendOrder(deviceInfo.getGprs(), deviceInfo.getCarName(), "7009", "<cmd><id>7009</id><param></param></cmd>");
                        hintDialog.dismiss();
                    }
                });
                break;
            case 2:
                view.findViewById(R.id.dialog_hint_comit).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Offline confirmation. The upload confirm set the workMode field to 4
                        // before opening this dialog, so setWorkMode takes its mode-4 branch and
                        // stores 86400 as the interval. It then stops MonitorService, sets the
                        // per-device offline flag and posts it.
                        setWorkMode(86400, 4);
                        stopService(new Intent(DeviceSettingActivity.this, MonitorService.class));
                        preferences.edit().putBoolean("offLine" + deviceInfo.getId(), true).apply();
                        // apply() updates the in-memory preferences at once, so reading the flag
                        // back gives true for the event.
                        EventBus.getDefault().post(new CarOffLineEvent(preferences.getBoolean("offLine" + deviceInfo.getId(), false)));
                        hintDialog.dismiss();
                    }
                });
                break;
        }
        hintDialog.setContentView(view);
    }

    /**
     * 初始化上传频率弹窗
     */
    public void initUploadFrequencyDialog() {
        // These radio views report clicks to onClick. There, clearFrequencyChecks unchecks all
        // five before one is checked, so at most one stays selected through those clicks.
        View view = getLayoutInflater().inflate(R.layout.dialog_uploadpl, null);
        freq1Radio = view.findViewById(R.id.m1);
        freq2Radio = view.findViewById(R.id.m2);
        freq3Radio = view.findViewById(R.id.m3);
        freq4Radio = view.findViewById(R.id.m4);
        customRadio = view.findViewById(R.id.custom);
        uploadCommitButton = view.findViewById(R.id.dialog_uploadfrequency_comit);
        uploadCancelButton = view.findViewById(R.id.dialog_uploadfrequency_cancel);


        freq1Radio.setOnClickListener(this);
        freq2Radio.setOnClickListener(this);
        freq3Radio.setOnClickListener(this);
        freq4Radio.setOnClickListener(this);
        customRadio.setOnClickListener(this);
        uploadCommitButton.setOnClickListener(this);
        uploadCancelButton.setOnClickListener(this);

        uploadFrequencyDialog.setContentView(view);
    }

    /**
     * 显示按键设置
     */
    public void showKillKeyDialog() {
        // Rebuilt on every call, like the other bottom sheets. initKillKeyDialog reloads the saved
        // key state each time.
        killKeyDialog = new Dialog(this, R.style.MyDialogStyleBottom);
        initKillKeyDialog();
        Window window = killKeyDialog.getWindow();
        window.setBackgroundDrawableResource(R.drawable.shape_dialog);
        window.setGravity(Gravity.BOTTOM);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams attr = window.getAttributes();
        attr.y = 0;
        attr.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(attr);
        killKeyDialog.show();
    }

    /**
     * 显示删除对话框
     */
    public void showDeleteDialog() {
        // Uses the dialog built once in initDialogs. y 100 lifts it above the bottom edge, and its
        // width is left as the dialog default.
        Window window = deleteDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setBackgroundDrawableResource(R.drawable.shape_dialog);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.y = 100;
        window.setAttributes(lp);
        deleteDialog.show();
    }

    /**
     * 显示恢复出厂设置对话框
     */
    private void showFactoryResetDialog() {
        // Uses the reset dialog from initDialogs, laid out as a full-width bottom sheet.
        Window window = factoryResetDialog.getWindow();
        window.setBackgroundDrawableResource(R.drawable.shape_dialog);
        window.setGravity(Gravity.BOTTOM);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams attr = window.getAttributes();
        attr.y = 0;
        attr.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(attr);
        factoryResetDialog.show();
    }

    /**
     * 显示应答设置对话框
     */
    private void showAnswerSettingDialog() {
        // Rebuilt on each open, so both answer states are reread from preferences every time.
        answerSettingDialog = new Dialog(this, R.style.MyDialogStyleBottom);
        initAnswerSettingDialog();
        Window window = answerSettingDialog.getWindow();
        window.setBackgroundDrawableResource(R.drawable.shape_dialog);
        window.setGravity(Gravity.BOTTOM);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams attr = window.getAttributes();
        attr.y = 0;
        attr.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(attr);
        answerSettingDialog.show();
    }

    /**
     * 自定义频率
     */
    public void showCustomFrequencyDialog() {
        // A plain Dialog with no bottom style, so it appears with the default placement.
        customFrequencyDialog = new Dialog(this);
        View view = getLayoutInflater().inflate(R.layout.dialog_customfrequency, null);
        customFrequencyEdit = view.findViewById(R.id.dialog_edittext);
        view.findViewById(R.id.dialog_custom_comit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty input and non-integer input each show a toast and keep the dialog open.
                // "15" becomes setWorkMode(15, 5), and the label shows "自定义模式 ：15 min". Zero and
                // negative numbers pass as parsed.
                String frequency = customFrequencyEdit.getText().toString().trim();
                if (frequency.length() == 0) {
                    CommonUtils.showToast(context, "请先输入上传频率！");
                    return;
                }
                int f;
                try {
                    f = Integer.parseInt(frequency);
                } catch (NumberFormatException e) {
                    CommonUtils.showToast(context, "上传频率格式不正确！");
                    return;
                }
                // The field is set first because setWorkMode switches on the field, not on its
                // parameter.
                workMode = 5;
                setWorkMode(f, workMode);
                customFrequencyDialog.dismiss();
            }
        });
        view.findViewById(R.id.dialog_custom_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                customFrequencyDialog.dismiss();

            }
        });
        customFrequencyDialog.setContentView(view);
        Window window = customFrequencyDialog.getWindow();
        window.setBackgroundDrawableResource(R.drawable.shape_dialog);
        customFrequencyEdit.setText("");
        customFrequencyDialog.show();
    }

    /**
     * 清除上传频率选项
     */
    public void clearFrequencyChecks() {
        // The radios exist only after initUploadFrequencyDialog has run. This is reached only from
        // their own clicks, so they are bound by then.
        freq1Radio.setChecked(false);
        freq2Radio.setChecked(false);
        freq3Radio.setChecked(false);
        freq4Radio.setChecked(false);
        customRadio.setChecked(false);
    }

    /**
     * 显示选择时间弹窗
     *
     * @param view
     */
    public void showSelectTime(View view) {
        // Width and height are raw pixels, so the popup's size changes with screen density. It
        // opens just below the anchor view.
        PopupWindow popupWindow = new PopupWindow(this);// 声明一个弹出框
        popupWindow.setWidth(400);// 设置弹出框的长宽
        popupWindow.setHeight(300);
        popupWindow.setContentView(getLayoutInflater().inflate(R.layout.dialog_selecttime, null));// 为popupwindow设置布局
        popupWindow.showAsDropDown(view);// 设置在哪里弹出，可以设置偏移
    }

    private void initHeadDialog() {
        // headPickView must already be inflated. initViews() does that before this runs.
        headPickDialog = new AlertDialog.Builder(this).setView(headPickView).create();
        headPickDialog.getWindow().setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.dialog_style));
    }

    /**
     * 选择图片
     */
    private void chooseImage() {

        //选择图片
        Log.e("DDQ", "showFileChooser");
        // The pick result comes back under request code 1006. When no app can handle the chooser,
        // a toast is shown instead.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        try {
            startActivityForResult(
                    Intent.createChooser(intent, "Select a File to Upload"),
                    1006);
        } catch (android.content.ActivityNotFoundException ex) {
            Toast.makeText(DeviceSettingActivity.this, "Please install a File Manager.",
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 创建照片文件
     *
     * @return
     */
    private String createPhotoFile() {
        String filePath;
        // The folder is "Locator" under the external storage root. The mkdirs result is not
        // checked.
        String dir = Environment.getExternalStorageDirectory() + "/Locator/";
        File dirFile = new File(dir);
        if (!dirFile.exists()) {// 如果文件夹不存在
            dirFile.mkdirs();// 创建文件夹
        }
        String fileName = CommonUtils.getPhotoFileName();
        filePath = dir + fileName;
        File f = new File(filePath);
        try {
            // An IOException yields a null path, which takePhoto reports with a toast. If the file
            // already exists, createNewFile returns false and the path is still used.
            f.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            filePath = null;
        }

        return filePath;
    }

    /**
     * 拍照
     */
    private void takePhoto() {
        photoPath = createPhotoFile();
        if (null != photoPath) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);// 打开相机的Intent

            //兼容7.0
            Uri imageUri;
            if (Build.VERSION.SDK_INT > 23) {
                imageUri = FileProvider.getUriForFile(this, "com.callevel.locator.fileProvider", new File(photoPath));//通过FileProvider创建一个content类型的Uri
            } else {
                imageUri = Uri.fromFile(new File(photoPath));
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri); // 传入文件路径
            // With RESULT_OK the camera writes to photoPath, which onActivityResult then loads. On
            // cancel, that pre-created file is deleted.
            startActivityForResult(intent, 1005); // 拍照后返回onActivityResult
        } else {
            CommonUtils.showToast(DeviceSettingActivity.this, "创建文件失败，请打开相关权限");
        }
    }

    /**
     * 拨打电话
     */
    private void dialPhone(String phoneNumber) {
        // ACTION_DIAL only fills in the dialer and needs no call permission. An empty number opens
        // the dialer blank.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void initDialogs() {
        // Built once for the activity's lifetime: the name dialog, the delete dialog and the
        // factory-reset dialog. Their buttons route to the shared onClick, except the reset
        // buttons, which have their own listeners.
        nameDialog = new Dialog(this);
        View nameView = getLayoutInflater().inflate(R.layout.dialog_updataname, null);
        dialogTitleText = nameView.findViewById(R.id.dialog_title);
        nameEdit = nameView.findViewById(R.id.etContent);
        simEdit = nameView.findViewById(R.id.etSim);
        nameCommitButton = nameView.findViewById(R.id.dialog_comit);
        nameCancelButton = nameView.findViewById(R.id.dialog_cancel);

        nameCommitButton.setOnClickListener(this);
        nameCancelButton.setOnClickListener(this);

        dialogTitleText.setText("编辑设备名称");
        nameDialog.setContentView(nameView);
        Window window = nameDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setBackgroundDrawableResource(R.drawable.shape_dialog);


        deleteDialog = new Dialog(this);
        View deleteView = getLayoutInflater().inflate(R.layout.dialog_delete, null);
        Button deleteButton = deleteView.findViewById(R.id.dialog_delete_delete);
        Button cancelButton = deleteView.findViewById(R.id.dialog_delete_cancel);
        deleteButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        deleteDialog.setContentView(deleteView);


        factoryResetDialog = new Dialog(this, R.style.MyDialogStyleBottom);
        View factoryResetView = getLayoutInflater().inflate(R.layout.dialog_factoryreset, null);

        factoryResetView.findViewById(R.id.dialog_resrt_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                factoryResetDialog.dismiss();
            }
        });
        factoryResetView.findViewById(R.id.dialog_resrt_comit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reset sends command 7040, then rereads mode, interval and open state from
                // preferences to redraw the page. Nothing here rewrites those keys, so the redraw
                // shows the stored values.
                SendSocketData.getInstance().SendOrder(deviceInfo.getGprs(), deviceInfo.getCarName(), "7040", "<cmd><id>7040</id><param></param></cmd>");
                factoryResetDialog.dismiss();
                ToastUtils.showShort("恢复出厂设置成功");
                workMode = preferences.getInt("scplType" + deviceInfo.getId(), 2);
                reportInterval = preferences.getInt("scpl" + deviceInfo.getId(), 10);
                switch (workMode) {
                    case 1:
                        workModeText.setText("性能模式 ：" + reportInterval + " min");
                        break;
                    case 2:
                        workModeText.setText("普通模式 ：" + reportInterval + " min");
                        break;
                    case 3:
                        workModeText.setText("省电模式");
                        break;

                    case 4:
                        workModeText.setText("离线模式");
                        break;
                    case 5:
                        workModeText.setText("自定义模式 ：" + reportInterval + " min");
                        break;
                    case 6:
                        workModeText.setText("实时追踪");
                        break;
                }
                //恢复出厂设置时，开启远程关闭
                openState = preferences.getInt("open" + deviceInfo.getId(), 0);
                if (openState == 0) {
                    openImage.setImageResource(R.mipmap.close2);
                } else {
                    openImage.setImageResource(R.mipmap.open2);
                }
                // The adapter is opened and closed around the delete of "c_clock", so no database
                // handle stays open after the click.
                dbAdapter.open();
                dbAdapter.delDataClock("c_clock");
                dbAdapter.close();
            }
        });

        factoryResetDialog.setContentView(factoryResetView);
    }

    /**
     * 初始化应答设置对话框
     */
    private void initAnswerSettingDialog() {
        // Both states come from "as_open1" and "as_open2" plus the device id, with 0 as the
        // default.
        final View view = getLayoutInflater().inflate(R.layout.dialog_answersetting, null);
        answerOpen1Image = view.findViewById(R.id.as_ivOpen1);
        answerOpen2Image = view.findViewById(R.id.as_ivOpen2);
        final TextView open1Hint = view.findViewById(R.id.hint_ivOpen1);
        final TextView open2Hint = view.findViewById(R.id.hint_ivOpen2);
        answerState1 = preferences.getInt("as_open1" + deviceInfo.getId(), 0);
        if (answerState1 == 0) {
            answerOpen1Image.setImageResource(R.mipmap.close2);
            open1Hint.setText("任何电话可以给设备拨打电话");
        } else {
            answerOpen1Image.setImageResource(R.mipmap.open2);
            open1Hint.setText("只有通讯录电话可以给设备拨打电话");
        }
        answerState2 = preferences.getInt("as_open2" + deviceInfo.getId(), 0);
        if (answerState2 == 0) {
            answerOpen2Image.setImageResource(R.mipmap.close2);
            open2Hint.setText("设备来电话时，自动接听电话");
        } else {
            answerOpen2Image.setImageResource(R.mipmap.open2);
            open2Hint.setText("设备来电话时，按键接听电话");
        }
        // Each tap saves the flipped state at once. Cancelling afterwards keeps the saved change
        // but sends no command.
        answerOpen1Image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (answerState1 == 0) {// 为0则改为1
                    answerState1 = 1;
                    answerOpen1Image.setImageResource(R.mipmap.open2);
                    open1Hint.setText("只有通话报名单电话可以给定位电话拨打电话");
                } else {// 为1则改为0
                    answerState1 = 0;
                    answerOpen1Image.setImageResource(R.mipmap.close2);
                    open1Hint.setText("任何电话可以给定位电话拨打电话");
                }
                preferences.edit().putInt("as_open1" + deviceInfo.getId(), answerState1).apply();
            }
        });
        answerOpen2Image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (answerState2 == 0) {// 为0则改为1
                    answerState2 = 1;
                    answerOpen2Image.setImageResource(R.mipmap.open2);
                    open2Hint.setText("定位电话来电话时，按键接听电话");
                } else {// 为1则改为0
                    answerState2 = 0;
                    answerOpen2Image.setImageResource(R.mipmap.close2);
                    open2Hint.setText("定位电话来电话时，自动接听电话");
                }
                preferences.edit().putInt("as_open2" + deviceInfo.getId(), answerState2).apply();
            }
        });
        view.findViewById(R.id.dialog_answersetting_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                answerSettingDialog.dismiss();
            }
        });
        view.findViewById(R.id.dialog_answersetting_comit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each state is sent plus one. Both states at 0 give
                // "<param>1</param><param>1</param>", and both at 1 give 2 and 2.
                SendSocketData.getInstance().SendOrder(deviceInfo.getGprs(), deviceInfo.getCarName(), "7023", "<cmd><id>7023</id><param>" + (answerState1 + 1) + "</param><param>" + (answerState2 + 1) + "</param><param></param><param></param></cmd>");
                ToastUtils.showShort("发送指令完成");
                answerSettingDialog.dismiss();
            }
        });
        answerSettingDialog.setContentView(view);
    }

    /**
     * 按键设置弹窗
     */
    private void initKillKeyDialog() {
        // The key state is read from "killkey_ivOpen" plus the device id, with 0 as the default.
        View view = getLayoutInflater().inflate(R.layout.dialog_killkey, null);
        killKeyImage = view.findViewById(R.id.killkey_ivOpen);
        killKeyState = preferences.getInt("killkey_ivOpen" + deviceInfo.getId(), 0);
        if (killKeyState == 0) {
            killKeyImage.setImageResource(R.mipmap.close2);
        } else {
            killKeyImage.setImageResource(R.mipmap.open2);
        }
        killKeyImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (killKeyState == 0) {// 为0则改为1
                    killKeyState = 1;
                    killKeyImage.setImageResource(R.mipmap.open2);
                } else {// 为1则改为0
                    killKeyState = 0;
                    killKeyImage.setImageResource(R.mipmap.close2);
                }
                preferences.edit().putInt("killkey_ivOpen" + deviceInfo.getId(), killKeyState).apply();
            }
        });
        view.findViewById(R.id.dialog_killkey_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                killKeyDialog.dismiss();
            }
        });
        view.findViewById(R.id.dialog_killkey_comit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The first parameter is fixed at 0 and the second is killKeyState plus one, so 0
                // sends 1 and 1 sends 2.
                SendSocketData.getInstance().SendOrder(deviceInfo.getGprs(), deviceInfo.getCarName(), "7057", "<cmd><id>7057</id><param>0</param><param>" + (killKeyState + 1) + "</param><param></param></cmd>");
                ToastUtils.showShort("发送指令完成");
                killKeyDialog.dismiss();
            }
        });
        killKeyDialog.setContentView(view);
    }


    /**
     * dbAdapter and loadingDialog are created here, before any request can finish, because
     * onSuccess and the reset dialog use them.
     */
    private void initViews() {
        dbAdapter = new DBAdapter(context);
        loadingDialog = new CountdownDialog(context);
        if (null != deviceInfo) {
            carNameText.setText(CommonUtils.formatCarName(deviceInfo.getCarName()));
            // The phone row is shown only when the sim passes RegexUtils.isMobileSimple. Otherwise
            // it is hidden.
            if (RegexUtils.isMobileSimple(deviceInfo.getSim())) {
                phoneText.setText("手机号：" + deviceInfo.getSim());
            } else {
                phoneText.setVisibility(View.GONE);
            }
            seriesText.setText("序列号：" + deviceInfo.getGprs());
        }
        openImage = findViewById(R.id.ivOpen);
        // Only state 1 changes the image. State 0 keeps the layout's default image.
        if (openState == 1) {
            openImage.setImageResource(R.mipmap.open2);
        }
        login();

        remoteLayout = findViewById(R.id.rlRSU);// 远程管理
        wlSettingLayout = findViewById(R.id.wlSetting);// 白名单管理
        contactLayout = findViewById(R.id.rlContact);
        clockLayout = findViewById(R.id.rlClock);
        callLayout = findViewById(R.id.rlCall);
        offLayout = findViewById(R.id.rlOff);
        sleepLayout = findViewById(R.id.rlSleep);
        powerImage = findViewById(R.id.deviceSettingPower);
        headImage = findViewById(R.id.head);
        // Inflated here so that initHeadDialog, which runs next, can embed it, and so
        // bindListeners can reach its two buttons.
        headPickView = LayoutInflater.from(this).inflate(R.layout.dialog_change_userinfo, null);// 修改头像的view
        takePhotoButton = headPickView.findViewById(R.id.pai);
        albumButton = headPickView.findViewById(R.id.xiangce);
        powerLevel = getIntent().getIntExtra("power", 0);
        // The "power" extra defaults to 0 when absent.
        CommonUtils.setPowerImage(powerImage, powerLevel);

        // One intent carrying RAIL_MONITOR under "key" is reused by every startService call from
        // the mode changes.
        monitorIntent = new Intent(this, MonitorService.class);
        monitorBundle = new Bundle();
        monitorBundle.putSerializable("key", MonitorService.ServiceAction.RAIL_MONITOR);
        monitorIntent.putExtras(monitorBundle);
    }

    private void bindListeners() {
        carNameText.setOnClickListener(this);
        deleteImage.setOnClickListener(this);
        uploadFrequencyLayout.setOnClickListener(this);
        openImage.setOnClickListener(this);
        remoteLayout.setOnClickListener(this);
        wlSettingLayout.setOnClickListener(this);
        clockLayout.setOnClickListener(this);
        callLayout.setOnClickListener(this);
        contactLayout.setOnClickListener(this);
        sleepLayout.setOnClickListener(this);
        offLayout.setOnClickListener(this);
        headImage.setOnClickListener(this);
        takePhotoButton.setOnClickListener(this);
        albumButton.setOnClickListener(this);
        findViewById(R.id.rlFactoryReset).setOnClickListener(this);
        findViewById(R.id.rlFindPhone).setOnClickListener(this);
        findViewById(R.id.rlAnswerSetting).setOnClickListener(this);
        findViewById(R.id.rlMute).setOnClickListener(this);
        findViewById(R.id.rlKillKeys).setOnClickListener(this);
        // The stored head path is read here. An empty string means no photo was saved for this
        // device, so the default image stays.
        photoPath = preferences.getString("headpath" + deviceInfo.getId(), "");
        if (!photoPath.isEmpty()) {
            Bitmap bitmap = CommonUtils.loadBitmap(photoPath);
            headImage.setImageBitmap(bitmap);
        }
    }

    private void login() {
        Log.e("YSF", AppState.phone + "&&" + AppState.password);
        // The credentials come from AppState. The reply arrives in onSuccess under
        // loginRequestCode, and pendingAction decides what follows.
        request(HttpMethod.GET, "http://vip4.exlive.cn/synthReports/mobile_to_synth/zdyloginAction_autologin.action", new String[]{"puser.userName", "puser.userPwd", "puser.serverId", "pt"}, new String[]{AppState.phone, AppState.password, "11442", "1"}, loginRequestCode, null);
    }

    private void findDevice() {
        // Without a key this logs in first. A successful login with pendingAction -1 then calls
        // back here.
        if (!TextUtils.isEmpty(exKey)) {
            // Body parameters are set before request(). The group name is "MiWa_group" followed by
            // AppState.uid.
            setBodyParams(new String[]{"tableName", "group.groupName", "exkey"}, new String[]{"group", "MiWa_group" + AppState.uid, exKey});
            request(HttpMethod.POST, "http://vip4.exlive.cn/synthReports/mobile_to_synth/mobileTosynthAction_find.action", new String[]{}, new String[]{}, findRequestCode, null);
        } else {
            login();
        }
    }

    private void updateDevice() {
        // Sends the device id, the new name and sim, and the client id. With no key it logs in,
        // and pendingAction 0 makes the login reply call this again.
        if (!TextUtils.isEmpty(exKey)) {
            setBodyParams(new String[]{"tableName", "vehicel.id", "vehicel.carName", "vehicel.sim", "exkey", "vehicel.clientID", "goupListPage"}, new String[]{"vehicle", deviceInfo.getId() + "", newCarName, newSim, exKey, deviceInfo.getClientID() + "", "3430760"});
            request(HttpMethod.POST, "http://vip4.exlive.cn/synthReports/mobile_to_synth/mobileTosynthAction_update.action", new String[]{}, new String[]{}, updateRequestCode, null);
        } else {
            login();
        }
    }

    /**
     * 删除设备
     */
    private void deleteDevice() {

        // Same key check as the other calls. The reply is handled under deleteRequestCode.
        if (!TextUtils.isEmpty(exKey)) {
            setBodyParams(new String[]{"tableName", "vehicel.id", "exkey"}, new String[]{"vehicle", deviceInfo.getId() + "", exKey});
            request(HttpMethod.POST, "http://vip4.exlive.cn/synthReports/mobile_to_synth/mobileTosynthAction_del.action", new String[]{}, new String[]{}, deleteRequestCode, null);
        } else {
            login();
        }
    }

    /**
     * Interval in minutes shown in the mode label. initViews overwrites this initial 0 with the
     * stored "scpl" value, which defaults to 10.
     */
    private int reportInterval = 0;

    /**
     * Sends and saves a mode change. The branch follows the field workMode, while the stored type
     * comes from the parameter. Every caller sets the field to the same value first, so the two
     * match. Modes 1, 2, 3 and 4 send command 7504 with param 3, 2, 1 and 0.
     */
    public void setWorkMode(int f, int workMode) {
        reportInterval = f;
        switch (this.workMode) {
            case 1:
                // Mode 1 clears the per-device offline flag, the global "isPowerSaving" flag and a
                // global "offLine" key. Mode 2 clears only the first two.
                preferences.edit().putBoolean("offLine" + deviceInfo.getId(), false).apply();
                preferences.edit().putBoolean("isPowerSaving", false).apply();
                preferences.edit().putBoolean("offLine", false).apply();
                workModeText.setText("性能模式 ：" + reportInterval + " min");
                SendSocketData.getInstance().SendOrder(deviceInfo.getGprs(), deviceInfo.getCarName(), "7504", "<cmd><id>7504</id><param>3</param><param></param></cmd>");
                EventBus.getDefault().post(new CarOffLineEvent(preferences.getBoolean("offLine" + deviceInfo.getId(), false)));
                // Modes 1 to 3 restart MonitorService with the RAIL_MONITOR intent and post the
                // offline flag, which is now false.
                startService(monitorIntent);
                break;
            case 2:
                workModeText.setText("普通模式 ：" + reportInterval + " min");
                preferences.edit().putBoolean("offLine" + deviceInfo.getId(), false).apply();
                preferences.edit().putBoolean("isPowerSaving", false).apply();
                SendSocketData.getInstance().SendOrder(deviceInfo.getGprs(), deviceInfo.getCarName(), "7504", "<cmd><id>7504</id><param>2</param><param></param></cmd>");
                EventBus.getDefault().post(new CarOffLineEvent(preferences.getBoolean("offLine" + deviceInfo.getId(), false)));
                startService(monitorIntent);
                break;

            case 3:
                workModeText.setText("省电模式");
                preferences.edit().putBoolean("offLine" + deviceInfo.getId(), false).apply();
                preferences.edit().putBoolean("isPowerSaving", true).apply();
                SendSocketData.getInstance().SendOrder(deviceInfo.getGprs(), deviceInfo.getCarName(), "7504", "<cmd><id>7504</id><param>1</param><param></param></cmd>");
                EventBus.getDefault().post(new CarOffLineEvent(preferences.getBoolean("offLine" + deviceInfo.getId(), false)));
                startService(monitorIntent);
                break;
            // Mode 4 only updates the label and sends the command. The offline flag and
            // stopService are handled by the hint-dialog confirm that calls this.
            case 4:
                workModeText.setText("离线模式");
                SendSocketData.getInstance().SendOrder(deviceInfo.getGprs(), deviceInfo.getCarName(), "7504", "<cmd><id>7504</id><param>0</param><param></param></cmd>");
                break;
            // Mode 5 sends no device command. It only changes the label and the saved values.
            case 5:
                workModeText.setText("自定义模式 ：" + reportInterval + " min");
                break;

        }

        // These keys are the ones initViews and the factory-reset handler read. For example, (15,
        // 5) stores scplType=5 and scpl=15.
        preferences.edit().putInt("scplType" + deviceInfo.getId(), workMode).apply();
        preferences.edit().putInt("scpl" + deviceInfo.getId(), reportInterval).apply();

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1006) {
                try {
                    ContentResolver resolver = getContentResolver();
                    // A picked image arrives as a Uri. Its file path is looked up in the DATA
                    // column so it can be loaded as a bitmap and stored as a string.
                    photoUri = data.getData();


                    String imagePath = null;
                    String[] proj = {MediaStore.Images.Media.DATA};
                    Cursor cursor = resolver.query(photoUri, proj, null, null, null); // 根据Uri从数据库中找
                    // A null cursor falls back to the Uri's own path. A cursor with no rows leaves
                    // photoPath unchanged.
                    if (cursor == null) {
                        imagePath = photoUri.getPath();
                        photoPath = imagePath;
                    } else if (cursor.moveToFirst()) {
                        int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                        imagePath = cursor.getString(columnIndex);
                        photoPath = imagePath;
                    }
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // For the camera, photoPath already points at the file takePhoto created. Both sources
            // share this tail: load, show, save and post a HeadChangEvent.
            Log.e("图片路径————>", photoPath);
            Bitmap bitmap = CommonUtils.loadBitmap(photoPath);
            headImage.setImageBitmap(bitmap);
            preferences.edit().putString("headpath" + deviceInfo.getId(), photoPath).apply();
            EventBus.getDefault().post(new HeadChangEvent());
        } else {
            // Only a cancelled camera capture deletes a file, the empty one createPhotoFile made.
            // Every non-OK result shows the cancel toast.
            if (requestCode == 1005) {
                // 删除事先生成但用不到的文件
                File file = new File(photoPath);
                if (file.exists()) {
                    file.delete();
                }
            }
            ToastUtils.showShort("取消获取照片");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.gps:// gps
                gpsRadio.setChecked(true);
                wifiRadio.setChecked(false);
                break;
            case R.id.wifi:// wifi
                gpsRadio.setChecked(false);
                wifiRadio.setChecked(true);
                break;
            case R.id.head:// 修改头像
                headPickDialog.show();
                dialogWindowParams = headPickDialog.getWindow().getAttributes();
                // The width is set after show() to 80% of the screen width, overriding the
                // AlertDialog's default width.
                dialogWindowParams.width = (int) (ScreenUtils.getScreenWidth() * 0.8);
                headPickDialog.getWindow().setAttributes(dialogWindowParams);
                break;
            case R.id.name:// 修改设备名称
                showNameDialog();
                break;
            case R.id.dialog_cancel:// 取消
                nameDialog.dismiss();
                break;
            case R.id.dialog_comit:// 确认
                // pendingAction is set before validation. A rejected entry still leaves 0 in place
                // for a later login or find reply.
                newCarName = nameEdit.getText().toString().trim();
                newSim = simEdit.getText().toString().trim();
                pendingAction = 0;
                if (TextUtils.isEmpty(newCarName)) {
                    CommonUtils.showToast(context, "请先输入设备名称！");
                    return;
                }
                if (TextUtils.isEmpty(newSim)) {
                    CommonUtils.showToast(context, "请先输入手机号！");
                    return;
                }
                // The terminal id is appended, so "Car" with terminalId "01" is sent as "Car01".
                newCarName += AppState.terminalId;
                if (null != loadingDialog) {
                    loadingDialog.show();
                }
                nameDialog.dismiss();
                // With no key yet, this falls back to login. pendingAction 0 then resumes the
                // update once the key arrives.
                updateDevice();
                break;
            case R.id.dialog_location_comit:
                break;
            case R.id.delete:// 删除设备
                showDeleteDialog();
                break;
            case R.id.dialog_delete_cancel:// 删除对话框的取消
                deleteDialog.dismiss();
                break;
            case R.id.dialog_delete_delete:// 删除对话框的删除
                if (null != loadingDialog) {
                    loadingDialog.show();
                }
                ToastUtils.showShort("联系客服");

                break;
            case R.id.m1:// 性能模式，上传频率10分钟
                clearFrequencyChecks();
                freq1Radio.setChecked(true);
                break;
            case R.id.m2:// 普通模式，上传频率60分钟
                clearFrequencyChecks();
                freq2Radio.setChecked(true);
                break;
            case R.id.m3:// 省电模式
                clearFrequencyChecks();
                freq3Radio.setChecked(true);
                break;
            case R.id.m4:// 离线模式
                clearFrequencyChecks();
                freq4Radio.setChecked(true);
                break;
            case R.id.custom:// 自定义
                clearFrequencyChecks();
                customRadio.setChecked(true);
                uploadFrequencyDialog.dismiss();
                showCustomFrequencyDialog();
                break;
            case R.id.dialog_uploadfrequency_comit://上传频率确认
                // -1 marks that nothing is checked. It survives only if no radio branch matches,
                // which leads to the toast.
                int frequency = -1;
                if (freq1Radio.isChecked()) {
                    workMode = 1;
                    frequency = 10;
                    startService(monitorIntent);
                } else if (freq2Radio.isChecked()) {
                    workMode = 2;
                    frequency = 60;
                    startService(monitorIntent);
                } else if (freq3Radio.isChecked()) {
                    workMode = 3;
                    // Mode 3 stores -25 as its interval. The mode-3 label shows no interval.
                    frequency = -25;
                    startService(monitorIntent);
                } else if (freq4Radio.isChecked()) {
                    // Offline mode does not change the mode yet. It opens a confirmation, and
                    // setWorkMode runs only from that dialog's confirm. The return skips the -1
                    // check.
                    workMode = 4;
                    showHintDialog(2, "开启离线模式后，定位电话会断开网络连接，点击首页地图下方的唤醒打点按钮或拨打电话可临时唤醒，点击切换模式可切换为普通模式。（切换离线模式后只能拨打电话，无法使用语音监护、主动定位、实时追踪、电子围栏通知等功能，白名单和定位电话操作等设置将在连网后同步生效）");
                    uploadFrequencyDialog.dismiss();
                    return;
                }
                if (frequency == -1) {
                    CommonUtils.showToast(context, "请先选择上传频率");
                    return;
                }
                setWorkMode(frequency, workMode);
                uploadFrequencyDialog.dismiss();
                break;
            case R.id.dialog_uploadfrequency_cancel://上传频率取消
                uploadFrequencyDialog.dismiss();
                break;

            case R.id.pai:
                //拍照
                if (!hasPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
                    // Permission code 1000 is resumed in onRequestPermissionsResult, which takes
                    // the photo once both permissions are granted.
                    requestPermissionsIfNeeded(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1000);
                } else {
                    takePhoto();
                    headPickDialog.dismiss();
                }
                break;
            case R.id.xiangce:
                // 相册
                if (!hasPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
                    // Code 1001 resumes the album pick after storage permission is granted. It is
                    // a separate callback from the HTTP loginRequestCode that has the same value.
                    requestPermissionsIfNeeded(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1001);
                } else {
                    chooseImage();
                    headPickDialog.dismiss();
                }
                break;
            case R.id.uploadfrequency:// 上传频率
                // The per-device offline flag blocks this row. The same guard repeats for the
                // device-command rows below.
                if (preferences.getBoolean("offLine" + deviceInfo.getId(), false)) {
                    ToastUtils.showShort("设备处于离线模式，请先在首页“切换模式”退出离线模式");
                    return;
                }
                showUploadFrequencyDialog();
                break;
            case R.id.ivOpen:// 开启远程
                // The switch is saved at once. No device command is sent for it here.
                if (openState == 0) {// 为0则改为1
                    openState = 1;
                    openImage.setImageResource(R.mipmap.open2);
                } else {// 为1则改为0
                    openState = 0;
                    openImage.setImageResource(R.mipmap.close2);
                }
                preferences.edit().putInt("open" + deviceInfo.getId(), openState).apply();
                break;
            case R.id.rlRSU:// 远程管理
                Intent intent = new Intent(this, RemoteActivity.class).putExtra("bean", deviceInfo);
                startActivity(intent);
                break;
            case R.id.rlContact:// 通讯录设置
                if (preferences.getBoolean("offLine" + deviceInfo.getId(), false)) {
                    ToastUtils.showShort("设备处于离线模式，请先在首页“切换模式”退出离线模式");
                    return;
                }
                Intent intent1 = new Intent(context, ContactActivity.class);
                intent1.putExtra("deviceid", deviceInfo.getId());
                intent1.putExtra("terminalid", deviceInfo.getGprs());
                startActivity(intent1);
                break;
            case R.id.rlClock:// 闹钟设置
                if (preferences.getBoolean("offLine" + deviceInfo.getId(), false)) {
                    ToastUtils.showShort("设备处于离线模式，请先在首页“切换模式”退出离线模式");
                    return;
                }
                Intent intent2 = new Intent(context, EditClockActivity.class);
                intent2.putExtra("deviceid", deviceInfo.getId());
                intent2.putExtra("terminalid", deviceInfo.getGprs());
                startActivity(intent2);
                break;
            case R.id.rlCall:// 拨打电话
                String phoneNumber = "";
                // Only a sim that passes the mobile check is dialed. Otherwise the dialer opens
                // empty.
                if (RegexUtils.isMobileSimple(deviceInfo.getSim())) {
                    phoneNumber = deviceInfo.getSim();
                }
                dialPhone(phoneNumber);
                break;
            case R.id.rlOff:// 关机
                if (preferences.getBoolean("offLine" + deviceInfo.getId(), false)) {
                    ToastUtils.showShort("设备处于离线模式，请先在首页“切换模式”退出离线模式");
                    return;
                }
                showHintDialog(1, "关机后可长按3秒开机");
                break;
            case R.id.rlSleep:// 休眠设置
                if (preferences.getBoolean("offLine" + deviceInfo.getId(), false)) {
                    ToastUtils.showShort("设备处于离线模式，请先在首页“切换模式”退出离线模式");
                    return;
                }
                Intent intent3 = new Intent(this, SleepActivity.class);
                intent3.putExtra("id", deviceInfo.getId());
                intent3.putExtra("terminalid", deviceInfo.getGprs());
                intent3.putExtra("carName", deviceInfo.getCarName());
                startActivity(intent3);
                break;
            case R.id.rlFactoryReset:// 恢复出厂设置
                if (preferences.getBoolean("offLine" + deviceInfo.getId(), false)) {
                    ToastUtils.showShort("设备处于离线模式，请先在首页“切换模式”退出离线模式");
                    return;
                }
                showFactoryResetDialog();
                break;
            case R.id.rlFindPhone:// 查找定位电话
                if (preferences.getBoolean("offLine" + deviceInfo.getId(), false)) {
                    ToastUtils.showShort("设备处于离线模式，请先在首页“切换模式”退出离线模式");
                    return;
                }
                showHintDialog(0, "在网络正常情况下设备自动发出铃音");
                break;
            case R.id.rlAnswerSetting:// 应答设置
                if (preferences.getBoolean("offLine" + deviceInfo.getId(), false)) {
                    ToastUtils.showShort("设备处于离线模式，请先在首页“切换模式”退出离线模式");
                    return;
                }
                showAnswerSettingDialog();
                break;
            case R.id.rlMute:// 静音设置
                if (preferences.getBoolean("offLine" + deviceInfo.getId(), false)) {
                    ToastUtils.showShort("设备处于离线模式，请先在首页“切换模式”退出离线模式");
                    return;
                }
                Intent intent4 = new Intent(this, SoundsettingActivity.class).putExtra("id", deviceInfo.getId()).putExtra("_id", deviceInfo.getGprs()).putExtra("name", deviceInfo.getCarName());
                startActivity(intent4);
                break;
            case R.id.rlKillKeys:// 按键设置
                if (preferences.getBoolean("offLine" + deviceInfo.getId(), false)) {
                    ToastUtils.showShort("设备处于离线模式，请先在首页“切换模式”退出离线模式");
                    return;
                }
                showKillKeyDialog();
                break;
            case R.id.wlSetting:// 白名单管理
                // Switch cases share one scope, so this reuses the intent variable declared in the
                // rlRSU case.
                intent = new Intent(context, WlSettingActivity.class);
                intent.putExtra("deviceid", deviceInfo.getId());
                intent.putExtra("terminalid", deviceInfo.getGprs());
                startActivity(intent);
                break;


        }
    }

    /**
     * Resumes the photo action that was blocked on permissions. Codes 1000 and 1001 match the
     * requests made in onClick, and any other code is ignored.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1000: {
                // allGranted must see every result granted. Any denial shows a toast and keeps the
                // head-pick dialog open.
                if (!allGranted(grantResults)) {
                    CommonUtils.showToast(context, "相机权限未允许,无法打开相机！");
                } else {
                    takePhoto();
                    headPickDialog.dismiss();
                }
            }
            break;
            case 1001: {
                if (!allGranted(grantResults)) {
                    CommonUtils.showToast(context, "储存权限未允许,无法打开相册！");
                } else {
                    chooseImage();
                    headPickDialog.dismiss();
                }
            }
            break;
            default:
                break;
        }

    }
}
