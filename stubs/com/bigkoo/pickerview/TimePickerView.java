/* Stand-in for Android-PickerView's TimePickerView (not served): a real dialog with the framework's date
 * and time pickers for the fields setType() asks for; confirming hands the chosen Date to the listener. */
package com.bigkoo.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

public class TimePickerView {
    public interface OnTimeSelectListener {
        void onTimeSelect(Date date, View v);
    }

    public static class Builder {
        private final Context context;
        private final OnTimeSelectListener listener;
        private boolean[] type = {true, true, true, true, true, true};

        public Builder(Context context, OnTimeSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        /** year, month, day, hours, minutes, seconds */
        public Builder setType(boolean[] type) {
            this.type = type;
            return this;
        }

        public TimePickerView a() {
            return new TimePickerView(context, listener, type);
        }
    }

    private final Dialog dialog;
    private final DatePicker datePicker;
    private final TimePicker timePicker;
    private final Calendar selected = Calendar.getInstance();

    private TimePickerView(Context context, final OnTimeSelectListener listener, boolean[] type) {
        dialog = new Dialog(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        datePicker = new DatePicker(context);
        datePicker.setVisibility(type[0] || type[1] || type[2] ? View.VISIBLE : View.GONE);
        timePicker = new TimePicker(context);
        timePicker.setIs24HourView(true);
        timePicker.setVisibility(type[3] || type[4] ? View.VISIBLE : View.GONE);
        final boolean withSeconds = type.length > 5 && type[5];
        LinearLayout buttons = new LinearLayout(context);
        Button cancel = new Button(context);
        cancel.setText("取消");
        cancel.setOnClickListener(v -> dialog.dismiss());
        final Button confirm = new Button(context);
        confirm.setText("确定");
        confirm.setOnClickListener(v -> {
            selected.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                    timePicker.getHour(), timePicker.getMinute(), withSeconds ? selected.get(Calendar.SECOND) : 0);
            selected.set(Calendar.MILLISECOND, 0);
            dialog.dismiss();
            listener.onTimeSelect(selected.getTime(), confirm);
        });
        buttons.addView(cancel);
        buttons.addView(confirm);
        root.addView(buttons);
        root.addView(datePicker);
        root.addView(timePicker);
        dialog.setContentView(root);
    }

    public void setDate(Calendar date) {
        selected.setTime(date.getTime());
        datePicker.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        timePicker.setHour(date.get(Calendar.HOUR_OF_DAY));
        timePicker.setMinute(date.get(Calendar.MINUTE));
    }

    /** shows the picker */
    public void e() {
        dialog.show();
    }
}
