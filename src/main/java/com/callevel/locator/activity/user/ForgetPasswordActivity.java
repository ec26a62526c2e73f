/*
 * Implements a password-reset screen with a phone field, an SMS code field and a new-password
 * field. Tapping the code button starts a worker thread that sends the SMS request and counts
 * `countdown` down once per second. The thread posts messages to `handler`, which updates the
 * button label on the main thread and re-enables it when the countdown ends. The SMS response
 * arrives in `onSuccess`, which keeps the returned code in `expectedCode`; the confirm button
 * later compares the typed code against it.
 */
package com.callevel.locator.activity.user;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.blankj.utilcode.util.ToastUtils;
import com.callevel.locator.R;
import com.callevel.locator.base.NetWorkActivity;
import com.callevel.locator.util.CommonUtils;
import com.netlib.core.http.client.HttpRequest.HttpMethod;

import org.json.JSONObject;

public class ForgetPasswordActivity extends NetWorkActivity implements View.OnClickListener {
    private EditText phoneEdit, codeEdit, pwdEdit;
    private Button codeButton;
    /**
     * expectedCode stays null until an SMS request succeeds, so confirm rejects any code typed
     * before then.
     */
    private String phone, code, password, expectedCode;
    /**
     * Written by the worker thread and read by the handler on the main thread; it holds the
     * seconds left before another code may be requested.
     */
    private int countdown;
    private final int smsRequestCode = 1000;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (countdown == 0) {
                        codeButton.setText("重新获取验证码");
                        break;
                    }
                    // The handler reads countdown when the message is handled, so the label shows
                    // the thread's current value, not a copy taken when the message was sent.
                    codeButton.setText("倒计时 " + countdown);
                    return;
                case 2:
                    String str = (String) msg.obj;
                    if (str != null) {
                        CommonUtils.showToast(context, str);
                        // Any other text is only shown as a toast, and the button stays disabled
                        // until the countdown ends.
                        if (str.equals("短信发送失败")) {
                            break;
                        }
                    }
                    return;
                default:
                    return;
            }
            codeButton.setEnabled(true);
        }
    };

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.acticity_forgetpassword);
        setBarTitle("忘记密码");
        bindViews();
        bindListeners();
    }

    private void bindViews() {
        codeButton = findViewById(R.id.getcode);
        phoneEdit = findViewById(R.id.edit_number);
        codeEdit = findViewById(R.id.code);
        pwdEdit = findViewById(R.id.pwd);
    }

    private void bindListeners() {
        findViewById(R.id.back).setOnClickListener(this);
        codeButton.setOnClickListener(this);
        findViewById(R.id.confirm).setOnClickListener(this);
    }

    @Override
    protected void onFailure(String str, int i) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //避免内存泄漏，Act销毁的时候，移除handler
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onSuccess(JSONObject response, int requestCode, boolean cache) {
        // Responses to other request codes are ignored here.
        if (requestCode != smsRequestCode) {
            return;
        }
        int ret = response.optInt("ret");
        if (ret == 0) {
            // ret 0 means the send succeeded; the returned code becomes the value confirm must
            // match.
            expectedCode = response.optString("code");
        } else if (!TextUtils.isEmpty(response.optString("msg"))) {
            ToastUtils.showShort("" + response.optString("msg"));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                return;
            case R.id.confirm:
                phone = phoneEdit.getText().toString().trim();
                code = codeEdit.getText().toString().trim();
                password = pwdEdit.getText().toString().trim();
                // Checks run in order: first empty fields, then phone format, then the code. Only
                // the first failure is reported.
                if (phone.isEmpty() || code.isEmpty() || password.isEmpty()) {
                    ToastUtils.showShort("所有字段必填，不能为空");
                    return;
                } else if (!CommonUtils.isMobileNumber(phone)) {
                    ToastUtils.showShort("手机号码格式不正确");
                    return;
                } else if (!code.equals(expectedCode)) {
                    ToastUtils.showShort("验证码错误");
                    return;
                } else {
                    return;
                }
            case R.id.getcode:
                phone = phoneEdit.getText().toString().trim();
                //验证输入合法性
                if (!CommonUtils.isMobileNumber(phone)) {
                    CommonUtils.showToast(context, "手机号码格式不正确~");
                    return;
                } else {
                    // The button is disabled before the thread starts, so a second tap cannot
                    // start a second countdown.
                    countdown = 30;
                    codeButton.setEnabled(false);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showShort("短信发送成功");
                            request(HttpMethod.GET, "http://sms.example/api/account/scode.do", new String[]{"phone"},
                                    new String[]{phone}, smsRequestCode, null);
                            // Starting from 30, each pass decrements and posts one message, so 30
                            // messages go out about a second apart. The last pass leaves countdown
                            // at 0, which lets the handler show the retry text and re-enable the
                            // button.
                            while (countdown > 0) {
                                countdown--;
                                handler.sendEmptyMessage(1);
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException exception) {
                                    exception.printStackTrace();
                                }
                            }
                            countdown = 30;
                        }
                    }).start();
                    return;
                }
            default:
                return;
        }
    }
}
