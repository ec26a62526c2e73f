package com.callevel.locator.keepalive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.callevel.locator.util.SendSocketData;

/**
 * 亮屏、灭屏时检查与指令网关的连接，已登录而连接断开时重新连接
 */
public class ScreenBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean isLogin = context.getSharedPreferences("locator", Context.MODE_PRIVATE).getBoolean("isLogin", false);
        if (isLogin && !SendSocketData.isLogin) {
            SendSocketData.getInstance().clearSendSocketData();
            SendSocketData.getInstance();
        }
    }
}
