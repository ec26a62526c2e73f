package com.callevel.locator.datepick;

import java.util.Locale;

/**
 * 滚轮的数字项：min 到 max，按 format 显示
 */
public class NumericWheelAdapter {
    private final int min;
    private final int max;
    private final String format;

    public NumericWheelAdapter(int min, int max, String format) {
        this.min = min;
        this.max = max;
        this.format = format;
    }

    public int getItemsCount() {
        return max - min + 1;
    }

    public String getItem(int index) {
        return String.format(Locale.ROOT, format, min + index);
    }
}
