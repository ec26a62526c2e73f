/*
 * Handles account login. Saved credentials are prefilled from the "locator" SharedPreferences and
 * loaded from a text file in the app's files directory, which feeds a popup list of accounts.
 * initViews must run setUpViews, then initPopup, then bindListeners: setUpViews creates userList
 * and userAdapter, initPopup attaches the adapter to userListView, and bindListeners needs that
 * list view. The login button sends a GET request and disables itself. onSuccess stores the user
 * in the database, SharedPreferences, the credentials file and AppState, then opens MainActivity.
 * On a failed login it maps errorType to a toast, and both callbacks restore the button.
 */
package com.callevel.locator.activity.user;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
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
import com.callevel.locator.R;
import com.callevel.locator.adapter.UserPswAdapter;
import com.callevel.locator.activity.MainActivity;
import com.callevel.locator.base.NetWorkActivity;
import com.callevel.locator.db.DBAdapter;
import com.callevel.locator.entity.User;
import com.callevel.locator.entity.UserPswBean;
import com.callevel.locator.state.AppState;
import com.callevel.locator.util.CommonUtils;
import com.google.gson.Gson;
import com.netlib.core.http.client.HttpRequest.HttpMethod;
import com.orhanobut.logger.Logger;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

public class LoginActivity extends NetWorkActivity implements View.OnClickListener {
    private ImageView pullDownArrow;
    private Button loginButton;
    private SharedPreferences prefs;
    private EditText accountEdit, pwdEdit;
    private ArrayList<UserPswBean> userList;
    private PopupWindow userPopup;
    private UserPswAdapter userAdapter;
    private String account, password;
    private View popupView;
    private UserPswBean selectedUser;
    private ListView userListView;
    private TextView signUpView, forgetView;
    /**
     * Passed to request() for the login call. onSuccess does not check it, because this screen
     * sends only this request.
     */
    private int loginRequestCode = 1000;
    /**
     * userFilePath is overwritten by getUserInfoFilePath on every call. fileContent holds the raw
     * text last read by loadSavedUsers.
     */
    private String userFilePath = "", fileContent = "";

    private void bindListeners() {
        signUpView.setOnClickListener(this);
        forgetView.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        pullDownArrow.setOnClickListener(this);
        // Moves the cursor to the end of the password whenever the field gains focus, so prefilled
        // text can be extended directly.
        pwdEdit.setOnFocusChangeListener((View v, boolean hasFocus) -> {
            if (hasFocus) {
                pwdEdit.setSelection(pwdEdit.getText().length());
            }
        });
        userListView.setOnItemClickListener((AdapterView<?> parent, View view, int position, long id) -> {
            // Reads the item from the adapter instead of userList, so the choice matches what the
            // popup currently shows.
            selectedUser = (UserPswBean) parent.getAdapter().getItem(position);
            accountEdit.setText(selectedUser.getUsername());
            pwdEdit.setText(selectedUser.getPassword());
            accountEdit.setFocusable(true);
            accountEdit.setSelection(accountEdit.getText().toString().trim().length());
            userPopup.dismiss();
        });
    }

    private void setUpViews() {
        // The permission request is asynchronous; if it is granted, onRequestPermissionsResult
        // with code 1000 reloads the saved users.
        if (!hasPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
            //没有文件读写权限，引导用户开启权限
            requestPermissionsIfNeeded(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1000);
        }
        signUpView = findViewById(R.id.tvSign);
        forgetView = findViewById(R.id.tvForget);
        accountEdit = findViewById(R.id.edit_number);
        pwdEdit = findViewById(R.id.edit_pwd);
        pullDownArrow = findViewById(R.id.login_pullDown);
        loginButton = findViewById(R.id.btLogin);
        prefs = getSharedPreferences("locator", Context.MODE_PRIVATE);
        // Prefills only when both the stored username and password are non-empty; one without the
        // other leaves both fields blank.
        if (!TextUtils.isEmpty(prefs.getString("username", "")) && !TextUtils.isEmpty(prefs.getString("password", ""))) {
            accountEdit.setText(prefs.getString("username", ""));
            accountEdit.setSelection(prefs.getString("username", "").length());
            pwdEdit.setText(prefs.getString("password", ""));
        }
        // userList must exist before loadSavedUsers, which appends to it.
        userList = new ArrayList<>();
        userAdapter = new UserPswAdapter(this);
        //加载保存的用户信息
        loadSavedUsers();
    }

    private void initPopup() {
        //使用LayoutInflater将界面转限成View，并创建PopupWindow：
        popupView = LayoutInflater.from(this).inflate(R.layout.popup_userpsw, null);
        // The final true makes the popup focusable, so it takes touch focus while it is shown.
        userPopup = new PopupWindow(popupView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        userListView = popupView.findViewById(R.id.lv_userpsw);
        userListView.setAdapter(userAdapter);
    }

    /*返回应用私有目录中保存账号密码的文件路径，目录或文件无法使用时返回空字符串。*/
    private String getUserInfoFilePath() {
        // Each failure returns an empty string, and callers treat empty as "no file". On success
        // the field userFilePath is also updated as a side effect.
        if (!SDCardUtils.isSDCardEnableByEnvironment()) { //判断sdcard存在是否
            Logger.d("SD不能使用，存入文件失败");
            return "";
        } else {
            String filePath = getFilesDir().getPath() + "/miwauserinfofile";//文件的路径
            //如果父路径不存在
            if (!FileUtils.createOrExistsDir(filePath)) {
                Logger.d(filePath + "目录创建失败");
                return "";
            } else {
                userFilePath = filePath + "/userinfo.txt";
                //创建文件
                if (!FileUtils.createOrExistsFile(userFilePath)) {
                    Logger.d(userFilePath + "文件创建失败");
                    return "";
                } else {
                    Logger.d("文件路径" + userFilePath);
                    //已创建文件或文件创建成功
                }
            }
        }
        return userFilePath;
    }

    /*读取本地文件userinfo.txt中保存的账号密码（格式为 账号,密码;），加入账号列表。*/
    private void loadSavedUsers() {
        userFilePath = getUserInfoFilePath();
        if (userFilePath.isEmpty()) {
            Logger.d("获取储存文件路径失败！");
            return;
        }
        File loadFileFromPath = new File(userFilePath);  //加载一个文件，已有String路径，直接使用new File(filename);
        fileContent = FileIOUtils.readFile2String(loadFileFromPath);
        if (TextUtils.isEmpty(fileContent)) {
            Logger.d("账户信息为空");
            return;
        }
        // For content "u1,p1;u2,p2;", split gives ["u1,p1", "u2,p2"]; Java's split drops the
        // trailing empty piece after the last ';'.
        String[] fileContentArr = fileContent.split(";");
        for (String contentItem : fileContentArr) {
            // Entries without a comma are skipped. Any pieces after the second comma are ignored.
            if (contentItem.split(",").length < 2) {
                continue;
            }
            selectedUser = new UserPswBean();
            selectedUser.setUsername(contentItem.split(",")[0]);
            selectedUser.setPassword(contentItem.split(",")[1]);
            userList.add(selectedUser);
        }
    }

    /*登录成功后，将登录账号密码保存到本地文件userinfo.txt中。*/
    private void saveAccountToFile(String account, String password, String path) {
        String logMsg = "";    //提示信息
        if (path.isEmpty()) {
            logMsg = "获取储存文件路径失败！";    //path为获取到的保存文件的路径
        } else {
            //形参path传递文件路径参数，实现加载指定路径的文件
            File loadFileFromPath = new File(path);
            String contentExistedInfo = FileIOUtils.readFile2String(loadFileFromPath);
            //形参account传递账号，形参password传递对应密码，在形参path指定路径处，查看账号是否存在contentExistedInfo中
            if ((";" + contentExistedInfo).contains(";" + account + ",")) {
                logMsg = account + " 账号（密码）已存在文件中，取消存入";
            } else {
                //账号密码以特殊形式追加在contentExistedInfo之后，形参false代表覆盖写入此文件
                FileIOUtils.writeFileFromString(loadFileFromPath, contentExistedInfo + account + "," + password + ";", false);
                logMsg = account + " 账号（密码）存入文件成功";
            }
        }
        Logger.d(logMsg);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_login);
        setUpViews();
        initPopup();
        bindListeners();
    }

    @Override
    protected void onFailure(String exception, int requestCode) {
        // Restores the login button that onClick set to state 0 when the request was sent.
        CommonUtils.setButtonState(loginButton, 1);
    }

    @Override
    protected void onSuccess(JSONObject response, int requestCode, boolean cache) {
        User checkedUser;
        if (response.optBoolean("success")) {
            Gson gson = new Gson();
            // Gson fills User directly from the whole response object, so its field names must
            // match the response keys.
            checkedUser = gson.fromJson(response.toString(), User.class);    //Json转成javabean不用再解析了！！！
            if (checkedUser != null) {
                DBAdapter dbAdapter = new DBAdapter();
                // The adapter is opened before the write and closed right after, all inside this
                // callback.
                dbAdapter.open();
                dbAdapter.upUser(checkedUser);
                dbAdapter.close();
                // Keeps the session data (uid, ukey, login flag) apart from the username/password
                // keys that setUpViews uses for prefill.
                prefs.edit().putInt("uid", checkedUser.getUid()).putString("pwd", password).
                        putString("ukey", checkedUser.getUkey()).putBoolean("isLogin", true).putString("user", account).apply();
                saveAccountToFile(account, password, getUserInfoFilePath());
                AppState.phone = account;
                AppState.password = password;
                prefs.edit().putString("username", account).apply();
                prefs.edit().putString("password", password).apply();
                finish();
                // finish() only marks this screen to close, so MainActivity still starts.
                startActivity(new Intent(context, MainActivity.class));
            }
        } else {
            // optInt returns 0 when errorType is missing, so a response with no error type shows
            // the system-error text. Codes outside 0..7, such as 9, leave errorMsg empty and fall
            // through to the generic server-exception toast.
            int errorType = response.optInt("errorType");
            String errorMsg = "";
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
                default:
                    break;
            }
            if (!errorMsg.isEmpty()) {
                CommonUtils.showToast(context, errorMsg);
            } else {
                ToastUtils.showShort("服务器异常");
            }
        }
        // Runs on both branches, and also when Gson returns null, so the button is always
        // re-enabled after a response.
        CommonUtils.setButtonState(loginButton, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            // Request code 100 comes from the sign-up link in onClick. A returned phone prefills
            // the account and moves focus to the password field.
            case 100:
                String phone = data.getStringExtra("phone");
                if (phone != null) {
                    accountEdit.setText(phone);
                    pwdEdit.requestFocus();//输入框获取焦点（光标）
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvSign:
                startActivityForResult(new Intent(context, RegisterActivity.class), 100);
                break;
            case R.id.login_pullDown:
                // The adapter is refreshed from userList on each tap, so accounts loaded after a
                // permission grant appear too.
                userAdapter.setItems(userList);
                if (userAdapter.getCount() == 0) {
                    ToastUtils.showShort("没有保存的账号密码，请先手动登录");
                } else {
                    // The popup is centred on the screen and moved down 110 pixels, using the
                    // account field's window.
                    userPopup.showAtLocation(accountEdit, Gravity.CENTER, 0, 110);
                }
                break;
            case R.id.tvForget:
                startActivity(new Intent(this, ForgetPasswordActivity.class));
                break;
            case R.id.btLogin:
                // Neither field is trimmed. An account of only spaces passes the empty check, and
                // spaces count toward the password length.
                account = accountEdit.getText().toString();
                password = pwdEdit.getText().toString();
                if (TextUtils.isEmpty(account)) {
                    CommonUtils.showToast(context, "请输入您的账号！");
                    return;
                }
                // Only the length is checked; for example "12345" is rejected and "123456" is
                // sent.
                if (password.length() < 6) {
                    CommonUtils.showToast(context, "密码格式不正确!");
                    return;
                }
                setBodyParams(new String[]{}, new String[]{});
                // The credentials go as query parameters together with the fixed version "1" and
                // method "loginSystem".
                request(HttpMethod.GET, "http://203.0.113.10:89/gpsonline/GPSAPI",
                        new String[]{"version", "method", "name", "pwd"}, new String[]{"1", "loginSystem", account, password},
                        loginRequestCode, null);
                CommonUtils.setButtonState(loginButton, 0);
                break;
            default:
                break;
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Matches the code used by the storage permission request in setUpViews.
            case 1000:
                if (allGranted(grantResults)) {
                    loadSavedUsers();
                } else {
                    CommonUtils.showToast(context, "当前未允许内存操作,请在设置中打开！");
                }
                break;
            default:
                break;
        }
    }
}
