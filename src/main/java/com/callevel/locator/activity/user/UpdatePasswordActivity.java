/*
 * Changes the signed-in user's password in two requests. The first is a login with the phone and
 * password kept in AppState, which yields an exkey and the user id. The second is an edit-password
 * request carrying the typed old, new and confirm passwords with that exkey. Both responses arrive
 * in onSuccess keyed by request id. On success the new password is saved to the "locator"
 * preferences, the application's finishAllActivities is called, and NewLoginActivity is opened.
 */
package com.callevel.locator.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.blankj.utilcode.util.ToastUtils;
import com.callevel.locator.Locator_Application;
import com.callevel.locator.R;
import com.callevel.locator.base.NetWorkActivity;
import com.callevel.locator.state.AppState;
import com.callevel.locator.util.CommonUtils;
import com.orhanobut.logger.Logger;
import com.netlib.core.http.client.HttpRequest.HttpMethod;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 密码修改
 */

public class UpdatePasswordActivity extends NetWorkActivity implements View.OnClickListener {
    /**
     * Keys that route each response in onSuccess to its own case.
     */
    private final int requestIdLogin = 1000;
    private final int requestIdUpdate = 1001;
    private Button submitButton;
    private EditText newPwdEdit, confirmPwdEdit, oldPwdEdit;
    private String newPassword, confirmPassword;
    private int userId;
    private String exkey;
    private ImageView backView;
    private String oldPassword;

    private void initViews() {
        oldPwdEdit = findViewById(R.id.oldpwd);
        newPwdEdit = findViewById(R.id.newpwd);
        confirmPwdEdit = findViewById(R.id.newpwd2);
        submitButton = findViewById(R.id.up);

        backView = findViewById(R.id.back);
    }

    private void initListeners() {
        submitButton.setOnClickListener(this);
        backView.setOnClickListener(this);
    }

    /**
     * Logs in with the stored AppState credentials, not the typed old password, which is sent only
     * in the edit request.
     */
    private void requestLogin() {
        Log.e("UpdatePassword", AppState.phone);
        request(HttpMethod.GET
                , "http://vip4.exlive.cn/synthReports/mobile_to_synth/zdyloginAction_autologin.action"
                ,
                new String[]{"puser.userName", "puser.userPwd", "puser.serverId",
                        "pt"},
                new String[]{AppState.phone, AppState.password,
                        "11442", "1"}
                , requestIdLogin, null);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_updatepassword);

        setBarTitle("修改密码");

        initViews();

        initListeners();

    }

    @Override
    protected void onFailure(String error, int requestId) {
        // One generic message for either request, with no retry.
        CommonUtils.showToast(context, "操作失败，请重试！");
    }

    @Override
    protected void onSuccess(JSONObject data, int requestId, boolean isCache) {
        switch (requestId) {
            case requestIdLogin:
                if (data.optBoolean("flag")) {
                    // exkey is replaced only when the response has that key, otherwise the earlier
                    // value, null the first time, is sent.
                    if (data.has("exkey")) {
                        exkey = data.optString("exkey");
                    }
                    // "data" is parsed as a JSON array string, and the id comes from its first
                    // entry; a missing value, a non-array or an empty array throws JSONException
                    // and stops before the edit request.
                    try {
                        JSONArray jsonArray = new JSONArray(data.optString("data"));
                        userId = jsonArray.getJSONObject(0).getInt("id");
                    } catch (JSONException e) {
                        ToastUtils.showShort("静态登录失败");
                        e.printStackTrace();
                        return;
                    }
                    // 登录成功后用返回的 exkey 修改密码
                    request(HttpMethod.GET
                            , "http://vip4.exlive.cn/synthReports/mobile_to_synth/zdyloginAction_editPassword.action"
                            ,
                            new String[]{"puser.userPwd", "newPwd1", "newPwd2",
                                    "puser.serverId", "exkey"},
                            new String[]{oldPassword, newPassword,
                                    confirmPassword, "11442",
                                    exkey}
                            , requestIdUpdate, null);
                } else {
                    // optString returns an empty string for a missing key; only a message
                    // containing the login prompt triggers another login.
                    String msg = data.optString("msg");
                    if (msg != null && msg.contains("请登录")) {
                        requestLogin();
                    }
                }
                break;
            case requestIdUpdate:
                Logger.d("" + data);
                if (data.optBoolean("flag")) {
                    // 密码修改成功
                    getSharedPreferences("locator", MODE_PRIVATE)
                            .edit().putString("password", newPassword).apply();
                    CommonUtils.showToast(context, "修改密码成功，请重新登录！");
                    Locator_Application.getInstance().finishAllActivities();
                    startActivity(new Intent(context,
                            NewLoginActivity.class));
                } else {
                    if (!TextUtils.isEmpty(data.optString("msg"))) {
                        ToastUtils.showShort(data.optString("msg"));
                    }
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.up:
                // All three inputs are trimmed, so surrounding spaces do not count toward length
                // or equality.
                oldPassword = oldPwdEdit.getText().toString().trim();
                newPassword = newPwdEdit.getText().toString().trim();
                confirmPassword = confirmPwdEdit.getText().toString().trim();

                if (oldPassword.isEmpty() || newPassword.isEmpty() || confirmPassword.isEmpty()) {
                    ToastUtils.showShort("所有密码不能为空！");
                    return;
                }
                // The old and new passwords need at least 6 characters, e.g. "abc12" is rejected.
                if (oldPassword.length() < 6 || newPassword.length() < 6 || confirmPassword.length() < 2) {
                    ToastUtils.showShort("密码格式错误，应为6位以上字符！");
                    return;
                }
                // Checked after length, so "123456" against "1234567" gets the mismatch message.
                if (!newPassword.equals(confirmPassword)) {
                    ToastUtils.showShort("两次新密码不一致！");
                    return;
                }
                // Starts the chain; the edit request is sent only from the login response.
                requestLogin();
                break;
        }
    }
}
