/*
 * Drives the login screen: it prefills the last account from the `locator` preferences and lists
 * previously saved accounts in a popup under the phone field. Saved accounts live in a private
 * file as `phone,pwd;` records, which `loadSavedAccounts` parses into `userPswList` and
 * `saveAccount` appends to after each successful login. A login tap validates input, sends a GET
 * with version, method, name and pwd, and puts the button into state 0. `onSuccess` either stores
 * the returned `User` in the database and preferences and opens the main screen, or maps the
 * server's `errorType` to a message; both callbacks return the button to state 1. Register and
 * forgot-password screens are reached from here, and a phone number returned by registration is
 * copied into the form.
 */
package com.callevel.locator.user;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.callevel.locator.activity.user.RegisterActivity;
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
    private TextView signTextView;
    private Button loginButton;
    private EditText phoneEdit, pwdEdit;
    private String username;
    private String password;
    private SharedPreferences preferences;
    /**
     * Request id given to `request` for the login call.
     */
    private int loginRequestCode = 1000;
    private TextView forgetTextView;
    private ImageView pullDownIcon;
    private UserPswAdapter userAdapter;
    private ListView userListView;
    private ArrayList<UserPswBean> userPswList;
    private UserPswBean selectedUser;
    private PopupWindow popupWindow;
    private View popupView;
    /**
     * Raw contents of the saved-accounts file as last read by `loadSavedAccounts`.
     */
    private String fileContent = "";

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_login);
        // Must run before `initPopup`, which hands `userAdapter` created here to the list;
        // `initListeners` needs the list view from `initPopup`, so this order matters.
        initPermissionsAndViews();
        initPopup();
        initListeners();
    }

    /* 初始化视图控件监听器 */
    private void initListeners() {
        signTextView.setOnClickListener(this);
        forgetTextView.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        pullDownIcon.setOnClickListener(this);
        pwdEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Puts the cursor after the existing text whenever the password field gains
                    // focus.
                    pwdEdit.setSelection(pwdEdit.getText().length());
                }
            }
        });

        //设置选中
        userListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Copies the picked account into both fields, moves the cursor to the end of the
                // phone and closes the popup.
                selectedUser = (UserPswBean) parent.getAdapter().getItem(position);

                phoneEdit.setText(selectedUser.getUsername());
                pwdEdit.setText(selectedUser.getPassword());
                phoneEdit.setFocusable(true);
                phoneEdit.setSelection(phoneEdit.getText().toString().trim().length());
                popupWindow.dismiss();
            }
        });
    }

    private void initPermissionsAndViews() {
        /* 检查app运行需要的权限 */
        if (!hasPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"})) {
            // Request code 1000 is the one `onRequestPermissionsResult` checks before reloading
            // saved accounts.
            requestPermissionsIfNeeded(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 1000);
        }
        signTextView = this.findViewById(R.id.tvSign);
        forgetTextView = this.findViewById(R.id.tvForget);
        phoneEdit = this.findViewById(R.id.edit_number);
        pwdEdit = this.findViewById(R.id.edit_pwd);
        pullDownIcon = this.findViewById(R.id.login_pullDown);
        loginButton = this.findViewById(R.id.btLogin);
        preferences = getSharedPreferences("locator", MODE_PRIVATE);

        //保存的账号信息存在时
        if (!TextUtils.isEmpty(preferences.getString("username", "")) && !TextUtils.isEmpty(preferences.getString("password", ""))) {
            phoneEdit.setText(preferences.getString("username", ""));
            phoneEdit.setSelection(preferences.getString("username", "").length());
            pwdEdit.setText(preferences.getString("password", ""));
        }

        userPswList = new ArrayList<>();
        userAdapter = new UserPswAdapter(this);

        loadSavedAccounts();
    }

    //用户历史账号弹窗
    private void initPopup() {
        popupView = LayoutInflater.from(this).inflate(R.layout.popup_userpsw, null);
        // The final `true` makes the popup focusable, so it takes input while shown.
        popupWindow = new PopupWindow(popupView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
        userListView = popupView.findViewById(R.id.lv_userpsw);
        userListView.setAdapter(userAdapter);
    }


    /**
     * Set as a side effect of `getUserInfoFilePath`; an empty string means the path could not be
     * obtained.
     */
    private String filePath = "";

    /**
     * 保存历史登录成功的用户账号、密码
     */
    private void saveAccount(String userName, String pwd, String filePath) {
        String notice;
        if (filePath.isEmpty()) {
            notice = "获取储存文件路径失败！";
        } else {
            File file = new File(filePath);
            String fileContent = FileIOUtils.readFile2String(file);
            // Prefixing `;` makes the check match a whole username at the start of a record: with
            // content `138,a;139,b;` the text `;139,` is found, while a username `13` looks for
            // `;13,` and is not found.
            if ((";" + fileContent).contains(";" + userName + ",")) {
                notice = userName + " 账号（密码）已存在文件中，取消存入";
            } else {
                // Append is false, so the file is rewritten as its old content followed by the new
                // `name,pwd;` record.
                FileIOUtils.writeFileFromString(file, fileContent + userName + "," + pwd + ";", false);
                notice = userName + " 账号（密码）存入文件成功";
            }
        }

        Logger.d(notice);
    }


    /**
     * 获取应用私有存储中的账号文件路径
     */
    private String getUserInfoFilePath() {
        // Each failure returns an empty string, which every caller checks instead of handling
        // null.
        if (!SDCardUtils.isSDCardEnableByEnvironment()) {
            Logger.d("SD不能使用，存入文件失败");
            return "";
        }

        // The directory sits under the app's internal files directory and is created if absent.
        String dirPath = (getFilesDir().getPath() + "/miwauserinfofile");

        if (!FileUtils.createOrExistsDir(dirPath)) {
            Logger.d(dirPath + "目录创建失败");
            return "";
        }

        filePath = dirPath + "/userinfo.txt";
        if (!FileUtils.createOrExistsFile(filePath)) {
            Logger.d(filePath + "文件创建失败");
            return "";
        }

        Logger.d("文件路径" + filePath);
        return filePath;
    }


    /**
     * 加载保存历史登录成功的用户账号、密码
     * format: "phone,pwd;"
     */
    private void loadSavedAccounts() {
        filePath = getUserInfoFilePath();
        String msg = "";
        if (filePath.isEmpty()) {
            msg = "获取储存文件路径失败！";
        } else {
            File file = new File(filePath);
            fileContent = FileIOUtils.readFile2String(file);
            if (!TextUtils.isEmpty(fileContent)) {
                // Records are split on `;` and fields on `,`: for `138,a;bad;` the entry `138,a`
                // is added and `bad` is skipped because it has fewer than two fields; for
                // `138,a,b` only `a` is kept as the password.
                String[] split = fileContent.split(";");
                for (String s : split) {
                    if (s.split(",").length < 2) {
                        continue;
                    }
                    // `selectedUser` is reused as the loop variable, so after loading it refers to
                    // the last parsed account.
                    selectedUser = new UserPswBean();
                    selectedUser.setUsername(s.split(",")[0]);
                    selectedUser.setPassword(s.split(",")[1]);
                    userPswList.add(selectedUser);
                }
                // Returns early so the log line below is written only when the path or the content
                // is empty.
                return;
            } else {
                msg = "账户信息为空";
            }
        }

        Logger.d(msg);
    }


    @Override
    protected void onSuccess(JSONObject response, int actionId, boolean isCache) {
        if (response.optBoolean("success")) {
            // Gson maps the whole response onto `User`; nothing below runs when it yields null,
            // but the button is still reset at the end.
            User user = new Gson().fromJson(response.toString(), User.class);
            if (user != null) {
                DBAdapter dbAdapter = new DBAdapter();
                dbAdapter.open();
                dbAdapter.upUser(user);
                dbAdapter.close();
                // Saves session values; `username` and `password` are stored separately below
                // because those keys drive the prefill on the next launch.
                preferences.edit().putInt("uid", user.getUid()).putString("pwd", password)
                        .putString("ukey", user.getUkey()).putBoolean("isLogin", true)
                        .putString("user", username).apply();
                //储存用户名、密码
                saveAccount(username, password, getUserInfoFilePath());
                AppState.phone = username;
                AppState.password = password;
                preferences.edit().putString("username", username).apply();
                preferences.edit().putString("password", password).apply();
                // Finishes this screen before opening the main one, so Back from the main screen
                // does not return to login.
                this.finish();
                startActivity(new Intent(context, MainActivity.class));
            }
        } else {
            String msg = "";
            // `optInt` returns 0 when `errorType` is missing, so that case shows the system-error
            // text; codes outside 0 to 7 leave `msg` empty and fall back to the generic
            // server-error toast.
            switch (response.optInt("errorType")) {
                case 0:
                    msg = "系统出错";
                    break;
                case 1:
                    msg = "方法名不存在";
                    break;
                case 2:
                    msg = "版本号不存在";
                    break;
                case 3:
                    msg = "参数不能为空";
                    break;
                case 4:
                    msg = "参数值格式有误";
                    break;
                case 5:
                    msg = "用户名或密码错误";
                    break;
                case 6:
                    msg = "授权码无效";
                    break;
                case 7:
                    msg = "超过一小时最大访问次数 ";
                    break;
            }

            if (!msg.isEmpty()) {
                CommonUtils.showToast(context, msg);
            } else {
                ToastUtils.showShort("服务器异常");
            }
        }
        // Runs for success and failure responses alike so the button leaves the state set when the
        // request was sent.
        CommonUtils.setButtonState(loginButton, 1);

    }

    @Override
    protected void onFailure(String error, int actionId) {
        CommonUtils.setButtonState(loginButton, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // Cancelled or failed results are ignored; request code 100 is the one used to open the
        // register screen.
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case 100:
                String phone = data.getStringExtra("phone");
                if (phone != null) {
                    phoneEdit.setText(phone);
                    pwdEdit.requestFocus();
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_pullDown:
                // The adapter is refilled on each tap so it reflects the current list; with no
                // saved accounts the popup is not shown.
                userAdapter.setItems(userPswList);
                if (userAdapter.getCount() == 0) {
                    ToastUtils.showShort("没有保存的账号密码，请先手动登录");
                    return;
                }
                popupWindow.showAtLocation(phoneEdit, Gravity.CENTER, 0, 110);
                break;
            case R.id.tvSign:
                this.startActivityForResult(new Intent(context, RegisterActivity.class), 100);
                break;
            case R.id.tvForget:
                startActivity(new Intent(this, ForgetPasswordActivity.class));
                break;
            case R.id.btLogin:
                // The username is not trimmed, and any password shorter than six characters is
                // rejected before a request is made.
                username = phoneEdit.getText().toString();
                password = pwdEdit.getText().toString();
                if (TextUtils.isEmpty(username)) {
                    CommonUtils.showToast(context, "请输入您的账号！");
                    return;
                }
                if (password.length() < 6) {
                    CommonUtils.showToast(context, "密码格式不正确!");
                    return;
                }
                setBodyParams(new String[]{}, new String[]{});
                request(HttpMethod.GET, "http://203.0.113.10:89/gpsonline/GPSAPI", new String[]{"version", "method", "name", "pwd"}, new String[]{"1", "loginSystem", username, password},
                        loginRequestCode, null);
                // Set after sending; `onSuccess` and `onFailure` both set it back to 1.
                CommonUtils.setButtonState(loginButton, 0);
                break;
        }
    }

    @TargetApi(23)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1000) {
            if (!allGranted(grantResults)) {
                CommonUtils.showToast(context, "当前未允许内存操作,请在设置中打开！");
            } else {
                // Once storage permission is granted, saved accounts are read again into
                // `userPswList`.
                loadSavedAccounts();
            }
        }
    }
}
