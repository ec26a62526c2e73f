package com.callevel.locator.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.callevel.locator.R;
import com.callevel.locator.base.NetWorkActivity;
import com.callevel.locator.state.AppState;
import com.callevel.locator.util.CommonUtils;
import com.netlib.core.http.client.HttpRequest.HttpMethod;

import org.json.JSONObject;

/**
 * 按序列号添加设备：登录平台取得 exkey 后为当前用户添加车辆，成功后回到首页等待设备上报位置
 */
public class SerialNumberAddDeviceActivity extends NetWorkActivity implements View.OnClickListener {
    private final int loginRequestCode = 1001;
    private final int addRequestCode = 1002;
    private EditText serialEdit;
    private Button addButton;
    private String serial;

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_serial_number_add_device);
        setBarTitle("添加设备");
        serialEdit = findViewById(R.id.etSerial);
        addButton = findViewById(R.id.btAdd);
        findViewById(R.id.back).setOnClickListener(this);
        addButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.btAdd:
                serial = serialEdit.getText().toString().trim();
                if (TextUtils.isEmpty(serial)) {
                    CommonUtils.showToast(context, "请输入设备序列号");
                    return;
                }
                CommonUtils.setButtonState(addButton, 0);
                login();
                break;
        }
    }

    private void login() {
        request(HttpMethod.GET, "http://vip4.exlive.cn/synthReports/mobile_to_synth/zdyloginAction_autologin.action",
                new String[]{"puser.userName", "puser.userPwd", "puser.serverId", "pt"},
                new String[]{AppState.phone, AppState.password, "11442", "1"}, loginRequestCode, null);
    }

    @Override
    protected void onSuccess(JSONObject response, int requestCode, boolean refresh) {
        if (requestCode == loginRequestCode && response.optBoolean("flag")) {
            setBodyParams(new String[]{"tableName", "vehicel.carName", "vehicel.gprs", "exkey"},
                    new String[]{"vehicle", serial, serial, response.optString("exkey")});
            request(HttpMethod.POST, "http://vip4.exlive.cn/synthReports/mobile_to_synth/mobileTosynthAction_add.action",
                    new String[]{}, new String[]{}, addRequestCode, null);
        } else if (requestCode == addRequestCode && response.optBoolean("flag")) {
            // 首页据此轮询新设备的位置，直到设备上报
            AppState.isRefreshing = true;
            AppState.addedDeviceId = response.optInt("id");
            AppState.addedDeviceName = serial;
            AppState.addedTerminalId = serial;
            if (getCallingActivity() != null) {
                setResult(RESULT_OK);
            } else {
                startActivity(new Intent(this, MainActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
            }
            finish();
        } else {
            CommonUtils.showToast(context, response.optString("msg"));
            CommonUtils.setButtonState(addButton, 1);
        }
    }

    @Override
    protected void onFailure(String msg, int requestCode) {
        CommonUtils.showToast(context, "联网失败或服务器异常");
        CommonUtils.setButtonState(addButton, 1);
    }
}
