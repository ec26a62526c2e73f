package com.callevel.locator.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.callevel.locator.R;

/**
 * 警报通知，发在服务的通知渠道 channel_MiWa_Id 上
 */
public class NotificationHelper {
    private static final String CHANNEL_ID = "channel_MiWa_Id";
    private final Context context;
    private final NotificationManager manager;

    public NotificationHelper(Context context) {
        this.context = context;
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "channel_MiWa_Name",
                    NotificationManager.IMPORTANCE_HIGH));
        }
    }

    public void showNotification(int id, String title, String body) {
        manager.notify(id, new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(body)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                .setAutoCancel(true)
                .build());
    }
}
