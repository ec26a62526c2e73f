/*
 * Shows the user's profile screen, where the user can edit their nickname, change their avatar,
 * log out and open other settings screens. initViews sets the screen up in a fixed order: views
 * are found, the user is loaded from the database, listeners are bound, then the dialogs are
 * built. Every click goes through the single onClick switch. The avatar is chosen either by camera
 * capture (request 1002) or by picking from the gallery (request 1003). When a camera or storage
 * permission is missing, the matching request code (1000 or 1001) is answered in
 * onRequestPermissionsResult, which then starts the same action. The chosen image path is saved as
 * the user's header, and the avatar is redrawn.
 */
package com.callevel.locator.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.callevel.locator.Locator_Application;
import com.callevel.locator.R;
import com.callevel.locator.activity.personalcenter.AboutUsActivity;
import com.callevel.locator.activity.personalcenter.AlarmModeActivity;
import com.callevel.locator.activity.personalcenter.AlarmPushActivity;
import com.callevel.locator.activity.personalcenter.DirectionForUseActivity;
import com.callevel.locator.activity.personalcenter.FeedbackActivity;
import com.callevel.locator.activity.personalcenter.MyDeviceActivity;
import com.callevel.locator.activity.user.NewLoginActivity;
import com.callevel.locator.activity.user.UpdatePasswordActivity;
import com.callevel.locator.base.BaseActivity;
import com.callevel.locator.db.DBAdapter;
import com.callevel.locator.entity.FinishMineEvent;
import com.callevel.locator.entity.User;
import com.callevel.locator.server.MonitorService;
import com.callevel.locator.state.AppState;
import com.callevel.locator.util.SendSocketData;
import com.callevel.locator.util.CommonUtils;
import com.callevel.locator.view.CircleImageView;

import java.io.File;
import java.io.IOException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 我的界面
 */

public class MineActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Menu rows on the screen; each one is routed through onClick by its view id.
     */
    private RelativeLayout updatePwdLayout, addDeviceLayout, myDeviceLayout, aboutUsLayout, directionLayout, feedbackLayout,
            alarmPushLayout, alarmModeLayout;
    private ImageView backView;
    private SharedPreferences preferences;

    public TextView nameText;
    /**
     * Built once in createNameDialog; showNameDialog only shows it again, so its text field keeps
     * the last input.
     */
    public Dialog nameDialog;
    private EditText nameEdit;
    public Button commitButton, cancelButton;
    private DBAdapter dbAdapter;
    private User user;
    private CircleImageView headImage;

    private Button photoButton, albumButton;
    /**
     * Inflated in findViews so that bindListeners can reach its two buttons before
     * createNameDialog wraps it in headDialog.
     */
    private View headDialogView;
    private AlertDialog headDialog;
    private WindowManager.LayoutParams dialogParams;

    /**
     * Shared between takePhoto and onActivityResult: the camera branch reads the path created
     * before the capture, while the gallery branch overwrites it with the picked image's path.
     */
    private String imagePath;

    private Uri imageUri;

    /**
     * Writes the user record in a single open/update/close cycle. Because user is non-null at this
     * point, refreshUserInfo redraws from this object instead of reloading it.
     */
    private void saveUser(User user) {
        dbAdapter.open();
        dbAdapter.upUser(user);
        dbAdapter.close();
        refreshUserInfo();
    }

    private void findViews() {
        preferences = getSharedPreferences("locator", Context.MODE_PRIVATE);
        dbAdapter = new DBAdapter();
        nameText = findViewById(R.id.name);
        headImage = findViewById(R.id.head);
        updatePwdLayout = findViewById(R.id.rlUpPwd);
        backView = findViewById(R.id.back);
        addDeviceLayout = findViewById(R.id.rlAddDevice);
        myDeviceLayout = findViewById(R.id.rlMyDevice);
        aboutUsLayout = findViewById(R.id.rlAboutUs);
        directionLayout = findViewById(R.id.rlDirection);
        feedbackLayout = findViewById(R.id.rlFeedback);
        alarmPushLayout = findViewById(R.id.rlAlarmPush);
        alarmModeLayout = findViewById(R.id.rlAlarmMode);

        headDialogView = LayoutInflater.from(this).inflate(R.layout.dialog_change_userinfo, null);
        photoButton = headDialogView.findViewById(R.id.pai);
        albumButton = headDialogView.findViewById(R.id.xiangce);
    }

    private void bindListeners() {
        nameText.setOnClickListener(this);
        updatePwdLayout.setOnClickListener(this);
        findViewById(R.id.quit).setOnClickListener(this);
        backView.setOnClickListener(this);
        addDeviceLayout.setOnClickListener(this);
        myDeviceLayout.setOnClickListener(this);
        aboutUsLayout.setOnClickListener(this);
        directionLayout.setOnClickListener(this);
        feedbackLayout.setOnClickListener(this);
        alarmPushLayout.setOnClickListener(this);
        alarmModeLayout.setOnClickListener(this);

        headImage.setOnClickListener(this);
        photoButton.setOnClickListener(this);
        albumButton.setOnClickListener(this);
    }


    /**
     * Queries the database only when no user is cached yet. An empty or null header falls back to
     * the default image, and a null name shows the placeholder nickname.
     */
    private void refreshUserInfo() {
        if (user == null) {
            dbAdapter.open();
            user = dbAdapter.getUserByUid(AppState.uid);//根据用户uid查询用户
            dbAdapter.close();
        }
        if (user != null) {
            if (user.getHeader() == null || user.getHeader().length() == 0) {
                headImage.setImageResource(R.mipmap.default1);
            } else {
                headImage.setImageBitmap(CommonUtils.loadBitmap(user.getHeader()));
            }
            if (user.getName() != null) {
                nameText.setText(user.getName());
            } else {
                nameText.setText("您的昵称");
            }
        }
    }


    /**
     * Builds both dialogs. The nickname dialog reuses the voice-monitoring layout with its hint
     * hidden, and its commit and cancel buttons are wired here rather than in bindListeners.
     */
    private void createNameDialog() {
        nameDialog = new Dialog(this);
        View view = getLayoutInflater().inflate(R.layout.dialog_voice_monitoring, null);
        nameDialog.setContentView(view);
        TextView hint = view.findViewById(R.id.hint);
        hint.setVisibility(View.GONE);
        nameEdit = view.findViewById(R.id.etContent);
        nameEdit.setHint("请输入您的昵称");
        commitButton = view.findViewById(R.id.dialog_comit);
        cancelButton = view.findViewById(R.id.dialog_cancel);
        commitButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        headDialog = new AlertDialog.Builder(this).setView(headDialogView).create();
        headDialog.getWindow().setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.dialog_style));

    }

    /**
     * Pre-creates the output file so the camera app writes into a known path. That path is later
     * read back in onActivityResult under request code 1002.
     */
    private void takePhoto() {
        imagePath = createImageFile();
        if (imagePath != null) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Up to API 23 a plain file URI is passed. Newer versions need a FileProvider content
            // URI, since exposing file URIs to other apps throws there.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Build.VERSION.SDK_INT <= Build.VERSION_CODES.M ? Uri.fromFile(new File(imagePath)) : FileProvider.getUriForFile(this,
                    "com.callevel.locator.fileProvider", new File(imagePath)));
            startActivityForResult(intent, 1002);
            return;
        }

        // Reached only when createImageFile returned null.
        CommonUtils.showToast(MineActivity.this, "创建文件失败，请打开相关权限");
    }

    private void pickImage() {
        Log.e("DDQ", "showFileChooser");
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        try {
            // The chooser's result arrives in onActivityResult under 1003. If no app can handle
            // the pick, the toast below is shown instead.
            startActivityForResult(Intent.createChooser(intent, "Select a File to Upload"), 1003);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(this, "Please install a File Manager.",
                    Toast.LENGTH_SHORT).show();
        }
    }

    private String createImageFile() {
        // Photos are kept in a Locator folder at the external storage root, which is created when
        // it is absent.
        File root = new File(Environment.getExternalStorageDirectory() + "/Locator/");

        if (!root.exists()) {
            root.mkdirs();
        }

        String imagePath = root.getPath() + "/" + CommonUtils.getPhotoFileName();

        File file = new File(imagePath);
        try {
            // createNewFile returns false without throwing when the file already exists, and the
            // path is still returned. Only an IOException leads to null.
            file.createNewFile();
            return imagePath;
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Finishes this screen when another component posts a FinishMineEvent whose flag is true. It
     * runs on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnEvent(FinishMineEvent finishEvent) {
        if (finishEvent.getFlag()) {
            MineActivity.this.finish();
        }
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // The layout must be set before findViews looks up ids. bindListeners must follow
        // findViews, because it uses the dialog buttons inflated there.
        setContentView(R.layout.activity_mine);
        EventBus.getDefault().register(this);//注册EventBus
        findViews();
        refreshUserInfo();
        bindListeners();
        createNameDialog();

    }

    /**
     * 修改昵称
     */
    public void showNameDialog() {
        nameDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than OK ends here. For a camera request, the empty file pre-created by
        // takePhoto is deleted so that cancelled captures leave nothing behind.
        if (resultCode != RESULT_OK) {
            if (requestCode == 1002 && imagePath != null) {
                File imageFile = new File(imagePath);
                if (imageFile.exists()) {
                    imageFile.delete();
                }
            }
            ToastUtils.showShort("取消获取照片");
            return;
        }

        if (requestCode == 1003) {
            try {
                ContentResolver resolver = getContentResolver();
                imageUri = data.getData();
                // Cleared first, so that a failed lookup leaves null and the method returns at the
                // null check instead of reusing an earlier camera path.
                imagePath = null;
                String[] proj = {MediaStore.Images.Media.DATA};
                // This resolves the content URI to a file path through the DATA column. With no
                // cursor, the URI's own path is used; with an empty cursor, the path stays null.
                Cursor cursor = resolver.query(imageUri, proj, null, null, null);
                if (cursor == null) {
                    imagePath = imageUri.getPath();
                } else {
                    if (cursor.moveToFirst()) {
                        int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                        imagePath = cursor.getString(columnIndex);
                    }
                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // For request 1002, the path here is the file that takePhoto created and the camera wrote
        // into.
        if (imagePath == null) {
            return;
        }
        Log.e("DDQ", imagePath);
        // Sets the header on the cached user, so saveUser both persists it and redraws the avatar
        // from it.
        user.setHeader(imagePath);

        saveUser(user);
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.back:
                MineActivity.this.finish();
                break;
            case R.id.quit:
                // The stored login flag is cleared before all activities are finished. The monitor
                // service is then stopped and a logout order is sent before the login screen
                // opens.
                preferences.edit().putBoolean("isLogin", false).apply();//保存用户未登录的状态
                Locator_Application.getInstance().finishAllActivities();//退出
                //停止服务
                MineActivity.this.stopService(new Intent(MineActivity.this, MonitorService.class));
                SendSocketData.getInstance().SendLogoutOrder();
                intent = new Intent(context, NewLoginActivity.class);
                startActivity(intent);
                break;
            case R.id.rlUpPwd://跳转到修改密码的界面
                intent = new Intent(context, UpdatePasswordActivity.class);
                startActivity(intent);
                break;
            case R.id.rlAddDevice://添加设备
                intent = new Intent(context, SerialNumberAddDeviceActivity.class);
                startActivity(intent);
                // This screen closes after opening the add-device screen, so back navigation does
                // not return here.
                finish();
                break;

            case R.id.rlMyDevice://我的设备
                intent = new Intent(context, MyDeviceActivity.class);
                startActivity(intent);
                break;
            case R.id.rlAboutUs:
                intent = new Intent(context, AboutUsActivity.class);
                startActivity(intent);
                break;
            case R.id.rlDirection:
                intent = new Intent(context, DirectionForUseActivity.class);
                startActivity(intent);
                break;
            case R.id.rlFeedback:
                intent = new Intent(context, FeedbackActivity.class);
                startActivity(intent);
                break;
            case R.id.name:
                showNameDialog();
                break;
            case R.id.dialog_comit:
                // Only empty input is rejected; the text is not trimmed, so whitespace is kept as
                // typed.
                String trim = nameEdit.getText().toString();
                if (trim.length() == 0) {
                    CommonUtils.showToast(context, "请先输入昵称");
                    return;
                }
                nameText.setText(trim);
            {
                // A fresh User holding only the uid and name is passed to upUser. The cached user
                // field is left unchanged.
                User user = new User();
                user.setUid(AppState.uid);
                user.setName(trim);
                dbAdapter.open();
                dbAdapter.upUser(user);
                dbAdapter.close();
            }
            // The commit case has no break, so a successful commit falls through to here and
            // dismisses the dialog.
            case R.id.dialog_cancel:
                nameDialog.dismiss();
                break;
            case R.id.head:
                headDialog.show();
                // The width is adjusted after show, setting the window to 80% of the screen width;
                // for example, 1080 px becomes 864 px.
                dialogParams = headDialog.getWindow().getAttributes();
                dialogParams.width = (int) (ScreenUtils.getScreenWidth() * 0.8);
                headDialog.getWindow().setAttributes(dialogParams);
                break;
            case R.id.pai:
                // The camera path needs both camera and storage write permissions. When either is
                // missing, the code returns early, leaving the dialog open until the permission
                // result arrives.
                if (hasPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
                    takePhoto();
                } else {
                    requestPermissionsIfNeeded(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1000);
                    return;
                }
                headDialog.dismiss();
                break;
            case R.id.xiangce:
                // Picking from the gallery only checks the storage write permission, and its
                // result comes back under request code 1001.
                if (hasPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
                    pickImage();
                } else {
                    requestPermissionsIfNeeded(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1001);
                    return;
                }
                headDialog.dismiss();

                break;
            case R.id.rlAlarmPush://报警推送
                intent = new Intent(context, AlarmPushActivity.class);
                startActivity(intent);
                break;
            case R.id.rlAlarmMode://报警模式
                intent = new Intent(context, AlarmModeActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call in initViews, so that no events reach a destroyed activity.
        EventBus.getDefault().unregister(this);//注销EventBus

    }

    /**
     * Finishes the avatar actions that onClick deferred for permissions. When every permission is
     * granted, it starts the camera (1000) or the gallery (1001) and dismisses the avatar dialog.
     * When one is denied, it shows a toast and keeps the dialog open.
     */
    @TargetApi(23)
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {

            case 1000:
                if (allGranted(grantResults)) {
                    takePhoto();
                } else {
                    CommonUtils.showToast(MineActivity.this.context, "相机权限未允许,无法打开相机！");
                    return;
                }

                headDialog.dismiss();
                break;

            case 1001:
                if (allGranted(grantResults)) {
                    pickImage();
                } else {
                    CommonUtils.showToast(MineActivity.this.context, "储存权限未允许,无法打开相册！");
                    return;
                }

                headDialog.dismiss();
                break;
        }
    }
}
