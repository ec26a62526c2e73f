/*
 * Gives every screen in the app shared startup and teardown plus a runtime-permission helper.
 * onCreate draws content under a transparent status bar, stores the screen size in AppState,
 * registers the activity with the application, calls the subclass's initViews and locks portrait;
 * onDestroy unregisters it. For permissions, a subclass calls requestPermissionsIfNeeded with a
 * code. It either reports success at once or asks the system for the missing permissions.
 * onRequestPermissionsResult then routes the answer to onPermissionGranted or onPermissionDenied,
 * which subclasses override.
 */
package com.callevel.locator.base;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.callevel.locator.Locator_Application;
import com.callevel.locator.R;
import com.callevel.locator.state.AppState;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseActivity extends FragmentActivity {

    protected final String tag = getClass().getSimpleName();
    protected Context context;

    /**
     * Only one request code is tracked: each requestPermissionsIfNeeded call overwrites it, so
     * results that arrive for an earlier code are ignored.
     */
    private int requestCode = 99; // 权限请求码

    // 尚未有授权的list
    private List<String> getDeniedPermissions(String[] permissions) {
        List<String> deniedPermissions = new ArrayList<>();
        for (String permission : permissions) {
            // A permission is listed when it is not granted, or when the system reports that a
            // rationale should be shown for it.
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED ||
                    ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                deniedPermissions.add(permission);
            }
        }
        return deniedPermissions;
    }

    // 初始化 view
    protected abstract void initViews(Bundle savedInstanceState);

    // 获取权限请求,由实现页面进行请求
    public void requestPermissionsIfNeeded(String[] permissions, int code) {
        requestCode = code;
        if (hasPermissions(permissions)) {
            // When everything is already held, the granted hook runs synchronously and no system
            // dialog is shown.
            onPermissionGranted(requestCode);
        } else {
            List<String> deniedPermissions = getDeniedPermissions(permissions);
            ActivityCompat.requestPermissions(this, deniedPermissions
                    .toArray(new String[deniedPermissions.size()]), requestCode);
        }
    }

    // 如果权限全部获取则返回true
    public boolean allGranted(int[] grantResults) {
        // An empty results array falls through the loop and counts as all granted.
        for (int grant : grantResults) {
            if (grant != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    // 当运行版本在23或23以上判断所有需要的运行时权限是否已经被接收
    public boolean hasPermissions(String[] permissions) {
        // Below API 23 permissions are granted at install time, so there is nothing to check.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public void setBarTitle(String title) {
        try {
            ((TextView) findViewById(R.id.bar_title)).setText(title);
            return;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 当权限全部获得时回调
    public void onPermissionGranted(int requestCode) {
        Log.d(tag, "获取权限成功=" + requestCode);
    }

    // 当权限需要获得时回调
    public void onPermissionDenied(int requestCode) {
        Log.d(tag, "获取权限失败=" + requestCode);
    }

    //弹出页面状态栏透明，
    protected void initStatusBar() {
        //去除系统定义的状态栏，全屏效果
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            // The layout flags let content extend beneath the status bar, and the stable flag
            // keeps the insets the same when system bars change.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            //需要设置这个 flag 才能调用 setStatusBarColor 来设置状态栏
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            //设置状态栏颜色
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        initStatusBar();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // These static fields are overwritten by every activity that is created, so they hold the
        // size seen at the latest onCreate.
        AppState.screenWidth = dm.widthPixels;
        AppState.screenHeight = dm.heightPixels;

        // This registration is paired with the removal in onDestroy.
        Locator_Application.getInstance().addActivity(this);

        // This runs after the screen size is stored, so subclasses can read AppState in initViews.
        initViews(savedInstanceState);
        // The value 1 equals ActivityInfo.SCREEN_ORIENTATION_PORTRAIT.
        setRequestedOrientation(1);
        // 固定竖屏
    }

    @Override
    protected void onDestroy() {
        Locator_Application.getInstance().removeActivity(this);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode,String[] permissions, int[] grantResults){
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results for other request codes are passed to super only and trigger neither hook.
        if(requestCode == this.requestCode) {
            if(allGranted(grantResults)) {
                onPermissionGranted(this.requestCode); // 授权成功
            } else {
                onPermissionDenied(this.requestCode); // 授权需要
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
    }
}
