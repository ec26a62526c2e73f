package com.callevel.locator.activity;

import android.widget.TextView;

import com.callevel.locator.R;
import com.callevel.locator.util.CommonUtils;

import java.util.Calendar;
import java.util.Date;

/**
 * 今日轨迹：轨迹界面，时间从今天零点到现在
 */
public class TodayLocusActivity extends DeviceLocusActivity {

    @Override
    protected void setDefaultDates() {
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        ((TextView) findViewById(R.id.tvStart)).setText(CommonUtils.formatDate(midnight.getTime()));
        ((TextView) findViewById(R.id.tvEnd)).setText(CommonUtils.formatDate(new Date()));
    }
}
