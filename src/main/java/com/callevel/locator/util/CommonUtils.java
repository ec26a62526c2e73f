package com.callevel.locator.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.callevel.locator.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 公共工具方法
 */
public class CommonUtils {
    private static final String DATE_TIME = "yyyy-MM-dd HH:mm";
    private static final long MIN_CLICK_INTERVAL = 500;
    private static long lastClickTime;

    /**
     * 请求地址：系统属性 locator.server（host:port）设置时，地址的协议、主机和端口换成它，路径不变
     */
    public static String buildUrl(String url) {
        String server = System.getProperty("locator.server");
        if (server == null || server.isEmpty()) {
            return url;
        }
        return "http://" + server + url.replaceFirst("^[a-zA-Z][a-zA-Z0-9+.-]*://[^/?#]*", "");
    }

    /**
     * 设备名称：平台上的车名是名称后接设备序列号（数字），显示时去掉序列号；只有序列号时原样显示
     */
    public static String formatCarName(String carName) {
        if (carName == null) {
            return "";
        }
        String name = carName.replaceFirst("\\d+$", "");
        return name.isEmpty() ? carName : name;
    }

    /**
     * 手机号码：1 开头的 11 位数字，第二位 3-9
     */
    public static boolean isMobileNumber(String phone) {
        return phone != null && phone.matches("^1[3-9]\\d{9}$");
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * 按钮状态：0 请求进行中不可点，1 可点
     */
    public static void setButtonState(Button button, int state) {
        button.setEnabled(state == 1);
    }

    /**
     * 设置窗口背景透明度（弹窗时变暗）
     */
    public static void setBackgroundAlpha(Activity activity, float alpha) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.alpha = alpha;
        activity.getWindow().setAttributes(params);
    }

    /**
     * 两次点击间隔不少于 500 毫秒才算一次点击
     */
    public static boolean isNotFastClick() {
        long now = SystemClock.uptimeMillis();
        if (now - lastClickTime < MIN_CLICK_INTERVAL) {
            return false;
        }
        lastClickTime = now;
        return true;
    }

    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 电量图标
     */
    public static void setPowerImage(ImageView imageView, int power) {
        if (power >= 0 && power < 20) {
            imageView.setImageResource(R.mipmap.twentypower);
        } else if (power >= 20 && power < 40) {
            imageView.setImageResource(R.mipmap.forthpower);
        } else if (power >= 40 && power < 60) {
            imageView.setImageResource(R.mipmap.sixthpower);
        } else if (power >= 60 && power < 80) {
            imageView.setImageResource(R.mipmap.eightypower);
        } else {
            imageView.setImageResource(R.mipmap.onehundredpower);
        }
    }

    /**
     * 从文件读取图片，缩小到边长不超过 800 像素；读不到时返回 null
     */
    public static Bitmap loadBitmap(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / sample > 800) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * 照片文件名，按拍摄时间命名
     */
    public static String getPhotoFileName() {
        return "IMG_" + formatDate(new Date(), "yyyyMMdd_HHmmss_SSS") + ".jpg";
    }

    /**
     * 闹钟指令 7018：时间（时分各两位）和类型（1 关闭，2 只响一次，3 周一至周五，4 每天）
     */
    public static String buildClockCommand(String hour, String minute, int type) {
        return "<cmd><id>7018</id><param>" + String.format(Locale.ROOT, "%02d%02d", Integer.parseInt(hour),
                Integer.parseInt(minute)) + "</param><param type = \\\"select\\\">" + type + "</param><param></param></cmd>";
    }

    /**
     * 日期和时间，精确到分钟
     */
    public static String formatDate(Date date) {
        return formatDate(date, DATE_TIME);
    }

    public static String formatDate(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    public static String formatTime(String pattern, long millis) {
        return formatDate(new Date(millis), pattern);
    }

    public static Date parseDate(String text, String pattern) throws ParseException {
        return new SimpleDateFormat(pattern, Locale.CHINA).parse(text);
    }

    /**
     * 解析 formatDate(Date) 的结果
     */
    public static Date parseDateTime(String text) throws ParseException {
        return parseDate(text, DATE_TIME);
    }

    /**
     * 前后若干天的同一时刻
     */
    public static Date offsetDate(Date date, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar.getTime();
    }
}
