package com.callevel.locator.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.callevel.locator.PlatformTest;
import com.callevel.locator.R;
import com.callevel.locator.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Changing the password, and the older login, register and forgot-password screens. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest extends PlatformTest {
    private static int account;

    private static boolean loading() {
        return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    @Test
    public void changePasswordChecksTheFieldsThenChangesItOnThePlatform() throws Exception {
        String user = "1300000000" + (account++);
        register(user, "oldpass");
        signIn(user, "oldpass");
        UpdatePasswordActivity screen = launch(UpdatePasswordActivity.class, new Intent());
        type(screen, R.id.oldpwd, "oldpass");
        type(screen, R.id.newpwd, "newpass");
        type(screen, R.id.newpwd2, "");
        tap(screen.findViewById(R.id.up));
        assertEquals("所有密码不能为空！", lastToast());
        type(screen, R.id.newpwd, "new");
        type(screen, R.id.newpwd2, "new");
        tap(screen.findViewById(R.id.up));
        assertEquals("密码格式错误，应为6位以上字符！", lastToast());
        type(screen, R.id.newpwd, "newpass");
        type(screen, R.id.newpwd2, "newpasx");
        tap(screen.findViewById(R.id.up));
        assertEquals("两次新密码不一致！", lastToast());
        type(screen, R.id.newpwd2, "newpass");
        tap(screen.findViewById(R.id.up));
        waitFor("the change", () -> "newpass".equals(platform.user(user).userPwd));
        assertEquals("修改密码成功，请重新登录！", lastToast());
        assertEquals("newpass", screen.getSharedPreferences("locator", 0).getString("password", ""));
        assertEquals(NewLoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    private static <T extends Activity> void logInAndSaveTheAccount(Class<T> login) throws Exception {
        String user = "1300000000" + (account++);
        register(user, "secret0");
        File saved = new File(RuntimeEnvironment.getApplication().getFilesDir(), "miwauserinfofile/userinfo.txt");
        saved.getParentFile().mkdirs();
        Files.write(saved.toPath(), "stray;13000000099,other99;".getBytes(StandardCharsets.UTF_8));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        T screen = launch(login, new Intent());
        tap(screen.findViewById(R.id.login_pullDown));
        ListView accounts = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_userpsw);
        shadowOf(accounts).performItemClick(0);
        assertEquals("13000000099", ((EditText) screen.findViewById(R.id.edit_number)).getText().toString());

        type(screen, R.id.edit_number, user);
        type(screen, R.id.edit_pwd, "secret0");
        tap(screen.findViewById(R.id.btLogin));
        waitFor("the main screen", () -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals(platform.user(user).id, screen.getSharedPreferences("locator", 0).getInt("uid", 0));
        assertEquals("stray;13000000099,other99;" + user + ",secret0;", new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
        assertFalse(new File(Environment.getExternalStorageDirectory(), "miwauserinfofile").exists());
    }

    @Test
    public void olderLoginScreenLogsInWithItsSavedAccountsFile() throws Exception {
        logInAndSaveTheAccount(LoginActivity.class);
    }

    @Test
    public void duplicateOlderLoginScreenLogsInWithItsSavedAccountsFile() throws Exception {
        logInAndSaveTheAccount(com.callevel.locator.user.LoginActivity.class);
    }

    @Test
    public void registerWithTheCodeReturnsThePhoneToTheLoginScreen() throws Exception {
        LoginActivity login = launch(LoginActivity.class, new Intent());
        tap(login.findViewById(R.id.tvSign));
        Intent open = shadowOf(login).getNextStartedActivityForResult().intent;
        RegisterActivity screen = launch(RegisterActivity.class, open);
        type(screen, R.id.edit_number, "13000000050");
        tap(screen.findViewById(R.id.getcode));
        waitFor("the code", () -> platform.smsCode("13000000050") != null);
        waitFor("the code to arrive", () -> "短信发送成功".equals(lastToast()));
        type(screen, R.id.code, "000000".equals(platform.smsCode("13000000050")) ? "111111" : "000000");
        type(screen, R.id.pwd, "secret5");
        ((CheckBox) screen.findViewById(R.id.cBox)).setChecked(true);
        tap(screen.findViewById(R.id.register));
        assertEquals("验证码错误", lastToast());
        assertFalse(loading());
        type(screen, R.id.code, platform.smsCode("13000000050"));
        String server = System.getProperty("locator.server");
        System.setProperty("locator.server", "127.0.0.1:1");
        try {
            screen.findViewById(R.id.register).performClick();
            ((CheckBox) screen.findViewById(R.id.cBox)).setChecked(false);
            waitFor("the failure", () -> !loading());
            assertFalse(screen.findViewById(R.id.register).isEnabled());
        } finally {
            System.setProperty("locator.server", server);
        }
        ((CheckBox) screen.findViewById(R.id.cBox)).setChecked(true);
        tap(screen.findViewById(R.id.register));
        waitFor("the account", screen::isFinishing);
        assertEquals("secret5", platform.user("13000000050").userPwd);
        shadowOf(login).receiveResult(open, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        assertEquals("13000000050", ((EditText) login.findViewById(R.id.edit_number)).getText().toString());
    }

    private static void forgotPassword(Activity screen) throws Exception {
        tap(screen.findViewById(R.id.confirm));
        assertEquals("所有字段必填，不能为空", lastToast());
        type(screen, R.id.edit_number, "23000000051");
        type(screen, R.id.code, "123456");
        type(screen, R.id.pwd, "secret6");
        tap(screen.findViewById(R.id.confirm));
        assertEquals("手机号码格式不正确", lastToast());
        type(screen, R.id.edit_number, "13000000051");
        tap(screen.findViewById(R.id.getcode));
        waitFor("the code", () -> platform.smsCode("13000000051") != null);
        waitFor("the code to arrive", () -> "短信发送成功".equals(lastToast()));
        type(screen, R.id.code, "000000".equals(platform.smsCode("13000000051")) ? "111111" : "000000");
        tap(screen.findViewById(R.id.confirm));
        assertEquals("验证码错误", lastToast());
        assertTrue(!screen.findViewById(R.id.getcode).isEnabled());
    }

    @Test
    public void forgotPasswordSendsTheCodeAndTheConfirmChecksTheFields() throws Exception {
        forgotPassword(launch(ForgetPasswordActivity.class, new Intent()));
        forgotPassword(launch(com.callevel.locator.user.ForgetPasswordActivity.class, new Intent()));
    }
}
