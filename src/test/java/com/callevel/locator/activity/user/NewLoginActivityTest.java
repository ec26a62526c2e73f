package com.callevel.locator.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.callevel.locator.PlatformTest;
import com.callevel.locator.R;
import com.callevel.locator.activity.MainActivity;
import com.callevel.locator.db.DBAdapter;
import com.callevel.locator.entity.User;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class NewLoginActivityTest extends PlatformTest {

    private NewLoginActivity open() {
        return launch(NewLoginActivity.class, new Intent());
    }

    private static void logIn(NewLoginActivity screen, String account, String pwd) {
        ((EditText) screen.findViewById(R.id.edit_number)).setText(account);
        ((EditText) screen.findViewById(R.id.edit_pwd)).setText(pwd);
        screen.findViewById(R.id.btLogin).performClick();
    }

    @Test
    public void goodLoginStoresTheUserOpensTheMainScreenAndConnectsTheGateway() throws Exception {
        register("13800000001", "secret1");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        NewLoginActivity screen = open();
        logIn(screen, "13800000001", "secret1");
        waitFor("the main screen", () -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        SharedPreferences prefs = screen.getSharedPreferences("locator", 0);
        int uid = platform.user("13800000001").id;
        assertTrue(prefs.getBoolean("isLogin", false));
        assertEquals(uid, prefs.getInt("uid", 0));
        assertEquals("13800000001", prefs.getString("user", ""));
        DBAdapter db = new DBAdapter(screen);
        db.open();
        User stored = db.getUserByUid(uid);
        db.close();
        assertEquals(platform.user("13800000001").uKey, stored.getUkey());
        assertEquals("13800000001,secret1;", new String(Files.readAllBytes(new File(screen.getFilesDir(),
                "miwa/userinfofile/userinfo.txt").toPath()), StandardCharsets.UTF_8));
        assertFalse(new File(Environment.getExternalStorageDirectory(), "miwa").exists());
        waitFor("the gateway login", () -> platform.gatewayEvents().contains("LOGIN 13800000001"));
    }

    @Test
    public void emptyAccountShortPasswordAndWrongPasswordAreRefused() throws Exception {
        NewLoginActivity screen = open();
        logIn(screen, "", "secret1");
        assertEquals("请输入您的账号！", lastToast());
        logIn(screen, "13800000002", "12345");
        assertEquals("密码格式不正确!", lastToast());

        logIn(screen, "YOUR_USERNAME", "wrong-password");
        Button login = screen.findViewById(R.id.btLogin);
        assertFalse(login.isEnabled());
        waitFor("the answer", login::isEnabled);
        assertEquals("用户名或密码错误", lastToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void pullDownListsTheSavedAccountsAndFillsTheFields() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File saved = new File(RuntimeEnvironment.getApplication().getFilesDir(), "miwa/userinfofile/userinfo.txt");
        saved.getParentFile().mkdirs();
        Files.write(saved.toPath(), "13800000011,pw0011;13800000012,pw0012;\n".getBytes(StandardCharsets.UTF_8));
        NewLoginActivity screen = open();
        screen.findViewById(R.id.login_pullDown).performClick();
        ListView accounts = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.lv_userpsw);
        assertEquals(2, accounts.getAdapter().getCount());
        shadowOf(accounts).performItemClick(1);
        assertEquals("13800000012", ((EditText) screen.findViewById(R.id.edit_number)).getText().toString());
        assertEquals("pw0012", ((EditText) screen.findViewById(R.id.edit_pwd)).getText().toString());
    }

    @Test
    public void registerWithTheSmsCodeThenLogInWithTheNewAccount() throws Exception {
        NewLoginActivity screen = open();
        screen.findViewById(R.id.llRegister).performClick();
        ((EditText) screen.findViewById(R.id.editNumber)).setText("2380000003");
        screen.findViewById(R.id.getcode).performClick();
        assertEquals("手机号码格式不正确~", lastToast());
        ((EditText) screen.findViewById(R.id.editNumber)).setText("13800000003");
        screen.findViewById(R.id.getcode).performClick();
        waitFor("the code", () -> platform.smsCode("13800000003") != null);
        ((EditText) screen.findViewById(R.id.code)).setText(platform.smsCode("13800000003"));
        ((EditText) screen.findViewById(R.id.pwd)).setText("secret3");
        ((CheckBox) screen.findViewById(R.id.cBox)).setChecked(true);
        waitFor("the code to arrive", () -> lastToast() != null);
        String server = System.getProperty("locator.server");
        System.setProperty("locator.server", "127.0.0.1:1");
        try {
            screen.findViewById(R.id.register).performClick();
            waitFor("the failure", () -> !ShadowDialog.getLatestDialog().isShowing());
            assertTrue(screen.findViewById(R.id.register).isEnabled());
        } finally {
            System.setProperty("locator.server", server);
        }
        screen.findViewById(R.id.register).performClick();
        waitFor("the account", () -> platform.user("13800000003") != null
                && screen.findViewById(R.id.llLoginLayout).getVisibility() == View.VISIBLE);
        assertEquals("13800000003", ((EditText) screen.findViewById(R.id.edit_number)).getText().toString());
        screen.findViewById(R.id.btLogin).performClick();
        waitFor("the main screen", () -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loginErrorTypesAndAFailedRequest() throws Exception {
        NewLoginActivity screen = open();
        screen.onSuccess(new JSONObject("{\"success\":false,\"errorType\":6}"), 1005, false);
        assertEquals("授权码无效", lastToast());

        String server = System.getProperty("locator.server");
        System.setProperty("locator.server", "127.0.0.1:1");
        try {
            logIn(screen, "YOUR_USERNAME", "YOUR_PASSWORD");
            Button login = screen.findViewById(R.id.btLogin);
            assertFalse(login.isEnabled());
            waitFor("the failure", login::isEnabled);
            assertNull(shadowOf(screen).getNextStartedActivity());
        } finally {
            System.setProperty("locator.server", server);
        }
    }
}
