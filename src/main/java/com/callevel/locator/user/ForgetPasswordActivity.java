/*
 * Handles the forgotten-password screen: it requests an SMS verification code for a phone number
 * and checks what the user types against the code the server returned. Tapping the get-code button
 * validates the phone, disables the button and starts a background thread. That thread fires the
 * GET request and then counts `countdown` down once per second, posting message 1 to `handler` on
 * the main thread, which relabels the button and re-enables it at zero. `onSuccess` fills
 * `serverCode`, which the confirm tap later compares, so confirming before a code arrives always
 * fails.
 */
package com.callevel.locator.user;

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

    private Button codeButton;
    private EditText phoneEdit, codeEdit, pwdEdit;

    /**
     * `serverCode` stays null until a successful SMS response, so `code.equals(serverCode)` is
     * false until then.
     */
    private String phone, code, password, serverCode;
    /**
     * Written by the countdown thread and read by `handler` on the main thread to build the button
     * label.
     */
    private int countdown;

    /**
     * Request id passed to `request` and checked in `onSuccess` to pick out the SMS response.
     */
    private final int smsRequestCode = 1000;

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.acticity_forgetpassword);
        setBarTitle("忘记密码");

        initViews();
        initListeners();
    }

    private void initViews() {
        codeButton = this.findViewById(R.id.getcode);
        phoneEdit = this.findViewById(R.id.edit_number);
        codeEdit = this.findViewById(R.id.code);
        pwdEdit = this.findViewById(R.id.pwd);
    }

    private void initListeners() {
        this.findViewById(R.id.back).setOnClickListener(this);
        codeButton.setOnClickListener(this);
        this.findViewById(R.id.confirm).setOnClickListener(this);
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        // Runs on the main thread, so this is where the button is touched while the worker thread
        // only posts messages.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Zero is the last tick the worker thread posts, so the button becomes usable
                    // again only then.
                    if (countdown == 0) {
                        codeButton.setText("重新获取验证码");
                        codeButton.setEnabled(true);
                    } else {
                        codeButton.setText("倒计时 " + countdown);
                    }
                    break;
                case 2:
                    String content = (String) msg.obj;
                    // Expects a String in `msg.obj`; the button is re-enabled early only when that
                    // text equals the send-failure message.
                    if (content != null) {
                        CommonUtils.showToast(context, content);
                        if (content.equals("短信发送失败")) {
                            codeButton.setEnabled(true);
                        }
                    }
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void onSuccess(JSONObject response, int actionId, boolean isCache) {

        // Any other action id is ignored, so only the SMS response can set `serverCode`.
        if (actionId != smsRequestCode) {
            return;
        }
        // `ret` of 0 means the code was issued; otherwise the server's `msg`, if any, is toasted
        // and `serverCode` keeps its old value.
        if (response.optInt("ret") == 0) {
            serverCode = response.optString("code");
        } else {
            if (!TextUtils.isEmpty(response.optString("msg"))) {
                ToastUtils.showShort("" + response.optString("msg"));
            }
        }
    }

    @Override
    protected void onFailure(String error, int actionId) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.confirm:
                phone = phoneEdit.getText().toString().trim();
                code = codeEdit.getText().toString().trim();
                password = pwdEdit.getText().toString().trim();
                // Fields are trimmed first, so input made only of spaces counts as empty.
                if (phone.isEmpty() || code.isEmpty() || password.isEmpty()) {
                    ToastUtils.showShort("所有字段必填，不能为空");
                    return;
                }
                if (!CommonUtils.isMobileNumber(phone)) {
                    ToastUtils.showShort("手机号码格式不正确");
                    return;
                }
                if (!code.equals(serverCode)) {
                    ToastUtils.showShort("验证码错误");
                    return;
                }
                break;
            case R.id.back:
                this.finish();
                break;

            case R.id.getcode:
                phone = phoneEdit.getText().toString().trim();
                if (!CommonUtils.isMobileNumber(phone)) {
                    CommonUtils.showToast(context, "手机号码格式不正确~");
                    return;
                }
                // The countdown restarts at 30 on every tap; the button stays disabled until the
                // handler sees 0.
                countdown = 30;
                codeButton.setEnabled(false);
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        ToastUtils.showShort("短信发送成功");
                        request(HttpMethod.GET, "http://locator.example/api/account/scode.do", new String[]{"phone"},
                                new String[]{phone}, smsRequestCode, null);
                        // 每秒倒计时一次
                        while (countdown > 0) {
                            // Decremented before posting, so the first label shows 29 and the 30th
                            // message carries 0, about 30 seconds after the tap.
                            countdown--;
                            handler.sendEmptyMessage(1);
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        // Reset after the loop so `countdown` holds 30 again once the thread ends.
                        countdown = 30;
                    }
                }).start();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops queued countdown messages so none reach the button after the activity is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
    }
}
