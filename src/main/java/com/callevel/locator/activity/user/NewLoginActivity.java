/*
 * Runs a two-tab screen that either logs a user in or registers a new phone account, sending every
 * step as an HTTP GET through the inherited request method and handling each reply in onSuccess or
 * onFailure by its request code. A successful login stores the user in the local database and in
 * preferences, then opens the main screen. When storage permission is held, it also appends the
 * credentials to a private text file. Registration needs a fixed order: getcode asks for an SMS
 * code and starts a 30-second countdown thread, register compares the typed code with the returned
 * one, and a flagged check reply triggers requestRegister with the returned exkey. The fields
 * account and password are shared between click handlers and reply handling, so they hold whatever
 * the latest click wrote. Accounts read from the file fill savedUsers, which feeds a drop-down
 * popup under the account field.
 */
package com.callevel.locator.activity.user;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.SDCardUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.netlib.core.http.client.HttpRequest.HttpMethod;
import com.callevel.locator.R;
import com.callevel.locator.adapter.UserPswAdapter;
import com.callevel.locator.activity.MainActivity;
import com.callevel.locator.base.NetWorkActivity;
import com.callevel.locator.db.DBAdapter;
import com.callevel.locator.dialog.custon.CountdownDialog;
import com.callevel.locator.entity.CustomerBean;
import com.callevel.locator.entity.SuperBean;
import com.callevel.locator.entity.User;
import com.callevel.locator.entity.UserPswBean;
import com.callevel.locator.state.AppState;
import com.callevel.locator.util.CommonUtils;
import com.callevel.locator.util.SendSocketData;
import com.google.gson.Gson;
import com.orhanobut.logger.Logger;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

public class NewLoginActivity extends NetWorkActivity implements View.OnClickListener {

    /**
     * 1 means the login tab is shown and 2 the register tab; the tab clicks only switch when the
     * state differs, and a successful registration sets it back to 1.
     */
    private int tabState = 1;
    /**
     * Request codes tell onSuccess which reply it is handling, so each one must differ from the
     * codes declared further down.
     */
    private final int loginRequestCode = 1005;
    private PopupWindow userPopup;
    private View userPopupView;
    private EditText accountEdit, passwordEdit, phoneEdit, codeEdit, registerPwdEdit;
    private ImageView pullDownIcon;
    private UserPswAdapter userAdapter;
    private ListView userListView;
    /**
     * storagePath and storedContent are filled by loadSavedUsers; they stay empty when no file
     * path could be built.
     */
    private String account, password, storagePath = "", storedContent = "";
    /**
     * Filled by loadSavedUsers and handed to the adapter each time the drop-down is opened.
     */
    private ArrayList<UserPswBean> savedUsers;
    /**
     * Used both as the per-record object inside loadSavedUsers and as the entry picked from the
     * popup list.
     */
    private UserPswBean selectedUser;
    private LinearLayout registerTab, loginTab, registerLayout, loginLayout;
    private TextView registerTabText, loginTabText;
    private View registerTabLine, loginTabLine;
    private Button loginButton, registerButton;
    private CheckBox agreeCheckBox;
    private CountdownDialog loadingDialog;
    private SharedPreferences prefs;
    private Button getCodeButton;
    /**
     * Written by the countdown worker thread and read by the handler on the main thread; the
     * getcode click sets it to 30.
     */
    private int countdown;
    private Gson gson = new Gson();
    // what 1: countdown tick for the code button, what 2: text message to show
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // The worker decrements before each message, so the labels run 29, 28 and so
                    // on down to 1, and the message sent at 0 restores the label and reaches the
                    // re-enable step.
                    if (countdown == 0) {
                        getCodeButton.setText("获取验证码");
                        break;
                    }
                    getCodeButton.setText("倒计时 " + countdown);
                    return;
                case 2:
                    // Only the send-failure text falls through to re-enable the code button; any
                    // other text is just shown as a toast.
                    String string = (String) msg.obj;
                    if (string != null) {
                        CommonUtils.showToast(context, string);
                        if (string.equals("短信发送失败")) {
                            break;
                        }
                    }
                    return;
                default:
                    return;
            }
            // Reached only through the break statements: at the end of the countdown or after an
            // SMS send failure.
            getCodeButton.setEnabled(true);
        }
    };
    /**
     * serverCode comes from the SMS reply and inputCode from the code field; until an SMS reply
     * arrives serverCode is null, so the comparison in the register click fails.
     */
    private String serverCode, inputCode;
    private final int smsRequestCode = 1001;
    private final int checkRequestCode = 1002;
    private final int registerRequestCode = 1003;
    /**
     * Holds the parsed check reply; requestRegister reads its exkey, so registration is only sent
     * after a flagged check reply.
     */
    private SuperBean checkResult;

    // Appends "account,password;" to the account file unless the account is already stored there.
    private void saveAccountToFile(String account, String pwd, String path) {
        String infoString;
        // Without storage permission it returns without writing or logging anything.
        if (!hasPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
            return;
        }
        if (path.isEmpty()) {
            infoString = "获取储存文件路径失败！";
        } else {
            File file = new File(path);
            String fileInfo = FileIOUtils.readFile2String(file);
            // The leading ";" lets the first record match as well. For the file "alice,pw1;",
            // searching for account "ice" looks for ";ice," in ";alice,pw1;" and finds nothing,
            // while "alice" matches.
            if ((";" + fileInfo).contains(";" + account + ",")) {
                infoString = account + " 账号（密码）已存在文件中，取消存入";
            } else {
                fileInfo += account + "," + pwd + ";";
                // These preference entries use the value itself as the key, separately from the
                // username and password keys written after login.
                prefs.edit().putString(account, account).apply();
                prefs.edit().putString(pwd, pwd).apply();
                // The false flag makes the write overwrite rather than append, so the whole old
                // content plus the new record is rewritten.
                FileIOUtils.writeFileFromString(file, fileInfo, false);
                infoString = account + " 账号（密码）存入文件成功";
            }
        }
        Logger.d(infoString);
    }

    /**
     * Index 0 disables the register button with grey text; any other value enables it with white
     * text.
     */
    private void updateRegisterButton(int index) {
        String textColor = "";
        if (index == 0) {
            registerButton.setEnabled(false);
            textColor = "#999999";
        } else {
            registerButton.setEnabled(true);
            textColor = "#ffffff";
        }
        registerButton.setTextColor(Color.parseColor(textColor));
    }

    private void initViews() {
        registerTab = findViewById(R.id.llRegister);
        loginTab = findViewById(R.id.llLogin);
        loginTabText = findViewById(R.id.tvLogin);
        registerTabText = findViewById(R.id.tvRegister);
        loginTabLine = findViewById(R.id.vLogin);
        registerTabLine = findViewById(R.id.vRegister);
        registerLayout = findViewById(R.id.llRegisterLayout);
        loginLayout = findViewById(R.id.llLoginLayout);
        accountEdit = findViewById(R.id.edit_number);
        passwordEdit = findViewById(R.id.edit_pwd);
        pullDownIcon = findViewById(R.id.login_pullDown);
        getCodeButton = findViewById(R.id.getcode);
        registerButton = findViewById(R.id.register);
        phoneEdit = findViewById(R.id.editNumber);
        codeEdit = findViewById(R.id.code);
        registerPwdEdit = findViewById(R.id.pwd);
        agreeCheckBox = findViewById(R.id.cBox);
        loadingDialog = new CountdownDialog(context);
        loginButton = findViewById(R.id.btLogin);
        // The same "locator" preferences are written on login success; the fields are prefilled
        // only when both the stored username and password are non-empty.
        prefs = getSharedPreferences("locator", Context.MODE_PRIVATE);
        if (!TextUtils.isEmpty(prefs.getString("username", ""))
                && !TextUtils.isEmpty(prefs.getString("password", ""))) {
            accountEdit.setText(prefs.getString("username", ""));
            accountEdit.setSelection(prefs.getString("username", "").length());
            passwordEdit.setText(prefs.getString("password", ""));
        }
        savedUsers = new ArrayList<>();
        // The adapter is created here because initPopup, which runs next, attaches it to the popup
        // list.
        userAdapter = new UserPswAdapter(this);
        loadSavedUsers();
    }

    private void initPopup() {
        userPopupView = LayoutInflater.from(this).inflate(R.layout.popup_userpsw, null);
        // The focusable flag lets a tap outside close the popup; the dismiss listener restores the
        // window alpha that the pull-down click dims to 0.5.
        userPopup = new PopupWindow(userPopupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        userListView = userPopupView.findViewById(R.id.lv_userpsw);
        userListView.setAdapter(userAdapter);
        userPopup.setOnDismissListener(() -> CommonUtils.setBackgroundAlpha(NewLoginActivity.this, 1.0f));
    }

    private void bindListeners() {
        loginButton.setOnClickListener(this);
        pullDownIcon.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        registerTab.setOnClickListener(this);
        loginTab.setOnClickListener(this);
        // Register starts disabled and only becomes enabled through the agree checkbox.
        updateRegisterButton(0);
        agreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                updateRegisterButton(checked ? 1 : 0);
            }
        });

        passwordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    passwordEdit.setSelection(passwordEdit.getText().length());
                }
            }
        });
        userListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Copies the chosen saved account into both fields and puts the cursor at the end
                // of the account text.
                selectedUser = (UserPswBean) parent.getAdapter().getItem(position);
                accountEdit.setText(selectedUser.getUsername());
                passwordEdit.setText(selectedUser.getPassword());
                accountEdit.setFocusable(true);
                accountEdit.setSelection(accountEdit.getText().toString().trim().length());
                userPopup.dismiss();
            }
        });
    }

    private void loadSavedUsers() {
        storagePath = getStorageFilePath();
        String string;
        if (storagePath.isEmpty()) {
            string = "获取储存文件路径失败！";
        } else {
            File storageFile = new File(storagePath);
            storedContent = FileIOUtils.readFile2String(storageFile);
            if (TextUtils.isEmpty(storedContent)) {
                string = "账户信息为空";
            } else {
                // Records are separated by ";" and fields by ",". For "a,1;b;" the record "a,1" is
                // kept, "b" is skipped because it has no password, and the trailing empty piece is
                // dropped by split.
                String[] userRecords = storedContent.split(";");
                for (String record : userRecords) {
                    selectedUser = new UserPswBean();
                    String[] userInfo = record.split(",");
                    String username = userInfo[0];
                    String password = userInfo.length > 1 ? userInfo[1] : "";
                    if (username.isEmpty() || password.isEmpty()) {
                        continue;
                    }
                    selectedUser.setUsername(username);
                    selectedUser.setPassword(password);
                    savedUsers.add(selectedUser);
                }
                // Returning here skips the log line, which is written only for the two failure
                // cases.
                return;
            }
        }
        Logger.d(string);
    }

    /**
     * Returns an empty string when anything fails, so callers test isEmpty. The external storage
     * check must pass before a path under the app's internal files directory is built, and both
     * the directory and the file are created if missing.
     */
    private String getStorageFilePath() {
        String path = "";
        if (!SDCardUtils.isSDCardEnableByEnvironment()) {
            Logger.d("SD不能使用，存入文件失败");
        } else {
            String storagePath = getFilesDir().getPath() + "/miwa/userinfofile";
            if (!FileUtils.createOrExistsDir(storagePath)) {
                Logger.d(storagePath + "目录创建失败");
            } else {
                path = storagePath + "/userinfo.txt";
                if (!FileUtils.createOrExistsFile(path)) {
                    Logger.d(path + "文件创建失败");
                    path = "";
                } else {
                    Logger.d("文件路径" + path);
                }
            }
        }
        return path;
    }


    /**
     * Sends the password as both rePwd and userPwd and takes exkey from checkResult; the reply
     * comes back to onSuccess under registerRequestCode.
     */
    private void requestRegister() {
        request(HttpMethod.GET, "http://vip4.exlive.cn/synthReports/mobile_to_synth/mobileTosynthAction_add.action", new String[]{
                        "u.clientID", "tableName", "u.userName", "u.rePwd", "u.userPwd",
                        "u.userType", "exkey", "u.vhcCount", "u.groupCount", "u.userCount",
                        "u.groupArr"
                },
                new String[]{
                        "YOUR_CLIENT_ID", "user", account, password, password,
                        "2", checkResult.getExkey(), "5", "1", "0", "0"
                }, registerRequestCode, null);
    }

    /**
     * The order matters: initViews creates the adapter, initPopup builds the list that uses it,
     * and bindListeners then attaches a listener to that list.
     */
    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_new_login);
        initViews();
        initPopup();
        bindListeners();
    }


    @Override
    protected void onSuccess(JSONObject jsonObject, int requestCode, boolean isCache) {

        String errorMsg = "";
        switch (requestCode) {
            case smsRequestCode:
                // A ret of 0 stores the returned code for the register comparison; in either case
                // any message from the server is shown.
                if (jsonObject.optInt("ret") == 0) {
                    serverCode = jsonObject.optString("code");
                    if (!TextUtils.isEmpty(jsonObject.optString("msg"))) {
                        ToastUtils.showShort("" + jsonObject.optString("msg"));
                    }
                    break;
                } else {
                    if (!TextUtils.isEmpty(jsonObject.optString("msg"))) {
                        ToastUtils.showShort("" + jsonObject.optString("msg"));
                    }
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    break;
                }

            case checkRequestCode:
                // Parses the check reply; a true flag goes straight on to the registration
                // request.
                checkResult = gson.fromJson(jsonObject.toString(), SuperBean.class);
                if (checkResult != null && checkResult.isFlag()) {
                    requestRegister();
                    break;
                } else {
                    // Re-enables register according to the agree box, because the register click
                    // disabled it while waiting.
                    updateRegisterButton(agreeCheckBox.isChecked() ? 1 : 0);
                    CommonUtils.showToast(context, checkResult.getMsg());
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    break;
                }

            case registerRequestCode:
                CustomerBean customerBean = gson.fromJson(jsonObject.toString(), CustomerBean.class);
                if (customerBean != null && customerBean.isFlag()) {
                    CommonUtils.showToast(context, "注册成功");
                    // Prefills the login fields with the new account and switches to the login tab
                    // using the same colour settings as the login tab click.
                    accountEdit.setText(account);
                    passwordEdit.setText(password);
                    tabState = 1;
                    registerTabText.setTextColor(Color.parseColor("#5E9DEE"));
                    loginTabText.setTextColor(Color.parseColor("#4289E5"));
                    registerTabLine.setBackgroundColor(Color.parseColor("#e0e0e0"));
                    loginTabLine.setBackgroundColor(Color.parseColor("#4289E5"));
                    loginLayout.setVisibility(View.VISIBLE);
                    registerLayout.setVisibility(View.GONE);
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                } else {
                    updateRegisterButton(agreeCheckBox.isChecked() ? 1 : 0);
                    CommonUtils.showToast(context, customerBean.getMsg());
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                }
                break;
            case loginRequestCode:
                if (jsonObject.optBoolean("success")) {
                    // Parses only when the success flag is true. The user is then written to the
                    // database and preferences, and the account and password fields feed the file,
                    // AppState and the prefill keys.
                    User user = new Gson().fromJson(jsonObject.toString(), User.class);
                    if (user != null) {
                        DBAdapter dbAdapter = new DBAdapter();
                        dbAdapter.open();
                        dbAdapter.upUser(user);
                        dbAdapter.close();
                        prefs.edit()
                                .putInt("uid", user.getUid())
                                .putString("pwd", password)
                                .putString("ukey", user.getUkey())
                                .putBoolean("isLogin", true)
                                .putString("user", account)
                                .apply();
                        // Builds the path again rather than using storagePath; saving is skipped
                        // without storage permission or when the path is empty.
                        saveAccountToFile(account, password, getStorageFilePath());
                        AppState.phone = account;
                        AppState.password = password;
                        prefs.edit().putString("username", account).apply();
                        prefs.edit().putString("password", password).apply();
                        ToastUtils.showShort("登录成功");
                        finish();
                        startActivity(new Intent(context, MainActivity.class));
                        // Clears the socket data singleton's state, then calls getInstance again.
                        SendSocketData.getInstance().clearSendSocketData();
                        SendSocketData.getInstance();
                    }
                } else {
                    int errorType = jsonObject.optInt("errorType");
                    // Maps errorType 0 to 7 to a message; for example 5 gives the wrong username
                    // or password text. Any other value, or a missing one read as 0, follows the
                    // same mapping, and an unmapped code such as 9 leaves errorMsg empty, so the
                    // generic server error toast is shown.
                    switch (errorType) {
                        case 0:
                            errorMsg = "系统出错";
                            break;
                        case 1:
                            errorMsg = "方法名不存在";
                            break;
                        case 2:
                            errorMsg = "版本号不存在";
                            break;
                        case 3:
                            errorMsg = "参数不能为空";
                            break;
                        case 4:
                            errorMsg = "参数值格式有误";
                            break;
                        case 5:
                            errorMsg = "用户名或密码错误";
                            break;
                        case 6:
                            errorMsg = "授权码无效";
                            break;
                        case 7:
                            errorMsg = "超过一小时最大访问次数 ";
                            break;
                    }
                    if (!errorMsg.isEmpty()) {
                        CommonUtils.showToast(context, errorMsg);
                    } else {
                        ToastUtils.showShort("服务器异常");
                    }
                }
                // Runs after both outcomes and pairs with the state 0 set when the login request
                // is sent.
                CommonUtils.setButtonState(loginButton, 1);
                break;
        }
    }

    @Override
    protected void onFailure(String message, int requestCode) {
        // Every failure resets both the login and the register buttons and closes the loading
        // dialog, whichever request failed.
        CommonUtils.setButtonState(loginButton, 1);
        updateRegisterButton(agreeCheckBox.isChecked() ? 1 : 0);
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_OK) {
            return;
        }
        // Only request code 100 is handled: a returned phone extra fills the account field and
        // moves focus to the password.
        if (requestCode == 100) {
            String phone = data.getStringExtra("phone");
            if (phone != null) {
                accountEdit.setText(phone);
                passwordEdit.requestFocus();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btLogin:
                account = accountEdit.getText().toString();
                password = passwordEdit.getText().toString();
                // Requires a non-empty account and a password of at least 6 characters, so "12345"
                // is rejected before any request.
                if (TextUtils.isEmpty(account)) {
                    CommonUtils.showToast(context, "请输入您的账号！");
                } else if (password.length() < 6) {
                    CommonUtils.showToast(context, "密码格式不正确!");
                } else {
                    // Clears the body parameters so the login GET carries only its query values.
                    setBodyParams(new String[]{}, new String[]{});
                    request(HttpMethod.GET, "http://203.0.113.10:89/gpsonline/GPSAPI", new String[]{
                            "version", "method", "name", "pwd"
                    }, new String[]{
                            "1", "loginSystem", account, password
                    }, loginRequestCode, null);
                    CommonUtils.setButtonState(loginButton, 0);
                }
                break;
            case R.id.login_pullDown:
                if (!hasPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
                    // The grant result for code 1000 arrives in onRequestPermissionsResult, which
                    // reloads the saved accounts; the user then has to tap again.
                    requestPermissionsIfNeeded(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1000);
                    return;
                }
                // With no saved accounts a toast is shown and the popup is not opened.
                userAdapter.setItems(savedUsers);
                if (userAdapter.getCount() == 0) {
                    ToastUtils.showShort("没有保存的账号密码，请先手动登录");
                    return;
                }
                userPopup.showAsDropDown(accountEdit, 0, 0);
                CommonUtils.setBackgroundAlpha(this, 0.5f);
                break;
            case R.id.llRegister:
                if (tabState == 1) {
                    tabState = 2;
                    registerTabText.setTextColor(Color.parseColor("#4289E5"));
                    loginTabText.setTextColor(Color.parseColor("#5E9DEE"));
                    registerTabLine.setBackgroundColor(Color.parseColor("#4289E5"));
                    loginTabLine.setBackgroundColor(Color.parseColor("#e0e0e0"));
                    loginLayout.setVisibility(View.GONE);
                    registerLayout.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.llLogin:
                if (tabState == 2) {
                    tabState = 1;
                    registerTabText.setTextColor(Color.parseColor("#5E9DEE"));
                    loginTabText.setTextColor(Color.parseColor("#4289E5"));
                    registerTabLine.setBackgroundColor(Color.parseColor("#e0e0e0"));
                    loginTabLine.setBackgroundColor(Color.parseColor("#4289E5"));
                    loginLayout.setVisibility(View.VISIBLE);
                    registerLayout.setVisibility(View.GONE);
                }
                break;
            case R.id.getcode:
                account = phoneEdit.getText().toString();
                boolean isPhoneCorrect = CommonUtils.isMobileNumber(account);
                if (!isPhoneCorrect) {
                    CommonUtils.showToast(context, "手机号码格式不正确~");
                    return;
                }
                // The button stays disabled until the handler sees the countdown reach 0.
                countdown = 30;
                getCodeButton.setEnabled(false);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The SMS request is issued from the worker thread; its reply is handled
                        // in onSuccess under smsRequestCode while the loop below ticks once a
                        // second.
                        request(HttpMethod.GET, "http://sms.example/api/account/scode.do",
                                new String[]{"phone"},
                                new String[]{account},
                                smsRequestCode, null);
                        while (countdown > 0) {
                            countdown--;
                            handler.sendEmptyMessage(1);
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        // Resets the counter to 30 after the loop has sent its final message.
                        countdown = 30;
                    }
                }).start();
                break;
            case R.id.register:
                // The dialog is shown before validation; each failing check dismisses it, and the
                // request path leaves it for onSuccess or onFailure to close.
                if (loadingDialog != null) {
                    loadingDialog.show();
                }
                password = registerPwdEdit.getText().toString();
                account = phoneEdit.getText().toString();
                inputCode = codeEdit.getText().toString().trim();
                if (!account.isEmpty() && !password.isEmpty() && !inputCode.isEmpty()) {
                    if (!CommonUtils.isMobileNumber(account)) {
                        ToastUtils.showShort("手机号码格式不正确");
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                    } else {
                        // Compares the trimmed typed code with the code from the SMS reply; it
                        // never matches before that reply has arrived.
                        if (!inputCode.equals(serverCode)) {
                            ToastUtils.showShort("验证码错误");
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                            }
                        } else {
                            // The check request comes first; its flagged reply is what sends the
                            // actual registration from onSuccess.
                            request(HttpMethod.GET, "http://vip4.exlive.cn/synthReports/mobile_to_synth/zdyloginAction_autologin.action",
                                    new String[]{"puser.userName", "puser.userPwd", "pt", "puser.serverId"},
                                    new String[]{"YOUR_USERNAME", "YOUR_PASSWORD", "1", "YOUR_SERVER_ID"},
                                    checkRequestCode, null);
                            // Keeps register disabled while the check and registration requests
                            // are pending.
                            updateRegisterButton(0);
                        }
                    }
                } else {
                    ToastUtils.showShort("手机号，验证码及密码不能为空");
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                }
                break;
        }
    }


    @Override
    @TargetApi(23)
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1000:
                // A grant reloads the saved accounts from the file; a denial only shows a toast.
                if (!allGranted(grantResults)) {
                    CommonUtils.showToast(context, "储存权限被拒绝,获取账号密码失败！");
                } else {
                    loadSavedUsers();
                }
                break;
        }
    }

}
