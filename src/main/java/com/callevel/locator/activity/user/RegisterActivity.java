/*
 * Registers a new account by phone number, SMS code and password. Tapping the code button sends
 * the code request and starts a 30-second countdown on that button. Submitting checks the inputs
 * and compares the typed code with the one the code response returned. It then sends a platform
 * login whose exkey is needed by the add-user request. All three responses arrive in onSuccess or
 * onFailure, keyed by request id, so superResult must be set by the login response before
 * requestRegister runs; on success the phone number is handed back to the caller and the activity
 * finishes.
 */
package com.callevel.locator.activity.user;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;

import com.blankj.utilcode.util.ToastUtils;
import com.callevel.locator.R;
import com.callevel.locator.base.NetWorkActivity;
import com.callevel.locator.dialog.custon.CountdownDialog;
import com.callevel.locator.entity.CustomerBean;
import com.callevel.locator.entity.SuperBean;
import com.callevel.locator.util.AliyunSmsConfig;
import com.callevel.locator.util.CommonUtils;
import com.google.gson.Gson;
import com.netlib.core.http.client.HttpRequest.HttpMethod;

import org.json.JSONObject;

public class RegisterActivity extends NetWorkActivity implements View.OnClickListener {

    /**
     * Request ids route each response in onSuccess to its own case, so the three values must stay
     * distinct.
     */
    private final int requestIdCode = 1000;

    private final int requestIdLogin = 1001;

    private final int requestIdRegister = 1003;

    private Button codeButton;

    private Button registerButton;

    private EditText phoneEdit, codeEdit, pwdEdit;

    private CheckBox agreeCheckBox;

    private AliyunSmsConfig smsConfig;

    private CountdownDialog loadingDialog;

    /**
     * Filled from the code response; it stays null until one succeeds, and since
     * inputCode.equals(null) is false, any submit before then is rejected as a wrong code.
     */
    private String verifyCode;

    private String inputCode;

    private String phone;

    private String password;

    /**
     * Set by the login response; requestRegister reads its exkey, so it must only be called after
     * a successful login.
     */
    private SuperBean superResult;

    private SharedPreferences preferences;
    private ImageView backView;


    /**
     * 0 disables the button and greys its text; any other value enables it with white text, e.g. a
     * ticked checkbox passes 1.
     */
    private void updateRegisterButton(int normal) {
        if (normal == 0) {
            registerButton.setEnabled(false);
            registerButton.setTextColor(Color.parseColor("#999999"));
        } else {
            registerButton.setEnabled(true);
            registerButton.setTextColor(Color.parseColor("#ffffff"));
        }
    }

    private void initViews() {
        codeButton = findViewById(R.id.getcode);
        registerButton = findViewById(R.id.register);
        phoneEdit = findViewById(R.id.edit_number);
        codeEdit = findViewById(R.id.code);
        pwdEdit = findViewById(R.id.pwd);
        smsConfig = new AliyunSmsConfig();
        agreeCheckBox = findViewById(R.id.cBox);
        preferences = getSharedPreferences("locator", MODE_PRIVATE);
        backView = findViewById(R.id.back);
        // One dialog is reused: it is shown when register is submitted and dismissed on each
        // failure or final success.
        loadingDialog = new CountdownDialog(context);
    }

    private void initListeners() {
        codeButton.setOnClickListener(this);
        backView.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        // Registration starts disabled until the agreement checkbox is ticked.
        updateRegisterButton(0);
        agreeCheckBox
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        updateRegisterButton(isChecked ? 1 : 0);
                    }
                });
    }

    /**
     * The typed password fills both the password and repeat-password fields, the phone becomes the
     * user name, and the exkey comes from the prior login response.
     */
    private void requestRegister() {
        request(HttpMethod.GET, "http://vip4.exlive.cn/synthReports/mobile_to_synth/mobileTosynthAction_add.action", new String[]{"u.clientID", "tableName", "u.userName", "u.rePwd", "u.userPwd", "u.userType", "exkey", "u.vhcCount", "u.groupCount", "u.userCount", "u.groupArr"},
                new String[]{"YOUR_CLIENT_ID", "user", phone, password, password, "2", superResult.getExkey(), "5", "1", "0", "0"}, requestIdRegister, null);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // The layout must be set before initViews, because findViewById looks views up in it.
        setContentView(R.layout.activity_register);

        setBarTitle("注册");

        initViews();

        initListeners();

    }

    @Override
    protected void onFailure(String error, int requestId) {
        // On any failed request the button goes back to the checkbox state and the dialog closes;
        // the countdown is left running.
        updateRegisterButton(agreeCheckBox.isChecked() ? 1 : 0);
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onSuccess(JSONObject data, int requestId, boolean isCache) {
        Gson gson = new Gson();
        switch (requestId) {
            case requestIdCode:
                // A ret of 0 is treated as success and the returned code is stored for the
                // comparison in onClick.
                if (data.optInt("ret") == 0) {
                    verifyCode = data.optString("code");
                    if (!TextUtils.isEmpty(data.optString("msg"))) {
                        ToastUtils.showShort("" + data.optString("msg"));
                    }
                } else {
                    if (!TextUtils.isEmpty(data.optString("msg"))) {
                        ToastUtils.showShort("" + data.optString("msg"));
                    }
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                }
                break;
            case requestIdLogin:
                // The login response is mapped to SuperBean, and a true flag chains straight into
                // the register request.
                superResult = gson.fromJson(data.toString(), SuperBean.class);
                if (superResult != null && superResult.isFlag()) {
                    requestRegister();
                } else {
                    updateRegisterButton(agreeCheckBox.isChecked() ? 1 : 0);
                    CommonUtils.showToast(context, superResult.getMsg());
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                }
                break;
            case requestIdRegister:

                // On a true flag the result intent carries the phone so the caller can prefill it.
                CustomerBean customerBean = gson.fromJson(data.toString(), CustomerBean.class);
                if (customerBean != null && customerBean.isFlag()) {
                    updateRegisterButton(1);
                    CommonUtils.showToast(context, "注册成功");
                    Intent intent = new Intent();
                    intent.putExtra("phone", phone);
                    setResult(RESULT_OK, intent);
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    finish();
                } else {
                    updateRegisterButton(agreeCheckBox.isChecked() ? 1 : 0);
                    CommonUtils.showToast(context, customerBean.getMsg());
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                }
                break;
        }
    }

    /**
     * Written by the countdown thread and read by the handler on the main thread.
     */
    private int countdown;
    /**
     * Message 1 redraws the code button for each countdown tick; message 2 shows the string in
     * msg.obj and re-enables the button only for the exact send-failure text.
     */
    private Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // At zero the original label returns and the button can be tapped again.
                    if (countdown == 0) {
                        codeButton.setText("获取验证码");
                        codeButton.setEnabled(true);
                    } else {
                        codeButton.setText("倒计时 " + countdown);
                    }
                    break;
                case 2:
                    String result = (String) msg.obj;
                    if (result != null) {
                        CommonUtils.showToast(context, result);
                        if (result.equals("短信发送失败")) {
                            codeButton.setEnabled(true);
                        }
                    }
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.getcode:
                phone = phoneEdit.getText().toString();
                if (!CommonUtils.isMobileNumber(phone)) {
                    CommonUtils.showToast(context, "手机号码格式不正确~");
                    return;
                }
                // The thread decrements before each message, so the button shows 29 down to 1, and
                // the tick that reaches 0 re-enables it about 29 seconds after the tap.
                countdown = 30;
                codeButton.setEnabled(false);
                // The countdown loop sleeps, so it runs on its own thread and hands UI updates to
                // timerHandler.
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        request(HttpMethod.GET, "http://service.example/api/account/scode.do", new String[]{"phone"}, new String[]{phone}, requestIdCode, null);
                        while (countdown > 0) {
                            countdown--;
                            timerHandler.sendEmptyMessage(1);
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        // Restores the start value after the loop so the next tap begins from 30.
                        countdown = 30;
                    }
                }).start();
                break;
            case R.id.register:
                password = pwdEdit.getText().toString();
                phone = phoneEdit.getText().toString();
                inputCode = codeEdit.getText().toString().trim();
                // Checks run in order: all fields filled, then phone format, then code match, and
                // each failure stops before any request is sent.
                if (phone.isEmpty() || password.isEmpty() || inputCode.isEmpty()) {
                    ToastUtils.showShort("手机号，验证码及密码不能为空");
                    return;
                }
                if (!CommonUtils.isMobileNumber(phone)) {
                    ToastUtils.showShort("手机号码格式不正确");
                    return;
                }
                if (!inputCode.equals(verifyCode)) {
                    ToastUtils.showShort("验证码错误");
                    return;
                }
                if (loadingDialog != null) {
                    loadingDialog.show();
                }
                // 先登录平台账号获取 exkey，再注册
                request(HttpMethod.GET, "http://vip4.exlive.cn/synthReports/mobile_to_synth/zdyloginAction_autologin.action", new String[]{"puser.userName", "puser.userPwd", "pt", "puser.serverId"},
                        new String[]{"YOUR_ACCOUNT", "YOUR_PASSWORD", "1", "11442"}, requestIdLogin, null);
                // Disabled while the login and register chain runs so repeated taps send nothing
                // more; each failure path restores it from the checkbox.
                updateRegisterButton(0);
                break;
            case R.id.back:
                finish();
                break;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops queued tick messages so none are handled after the activity is destroyed.
        timerHandler.removeCallbacksAndMessages(null);
    }
}
