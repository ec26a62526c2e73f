/*
 * Feeds alarm-clock entries into list rows, one per ClockBean. Each row shows the time, content, a
 * repeat label and an on/off icon. Tapping the icon hands the row position and a flipped status to
 * the owning ClockActivity instead of changing the bean here. Rows are recycled through a
 * ViewHolder kept in each view's tag.
 */
package com.callevel.locator.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.callevel.locator.R;
import com.callevel.locator.activity.contact.ClockActivity;
import com.callevel.locator.entity.ClockBean;

import java.util.ArrayList;

public class ClockAdapter extends BaseAdapter {
    private ClockActivity activity;
    private ArrayList<ClockBean> clocks;
    private LayoutInflater inflater;

    public ClockAdapter(ClockActivity clockActivity, ArrayList<ClockBean> clockBeans) {
        activity = clockActivity;
        clocks = clockBeans;
        inflater = LayoutInflater.from(clockActivity);
    }

    public ClockBean getClock(int position) {
        return clocks.get(position);
    }

    public int getCount() {
        return clocks.size();
    }

    public Object getItem(int i) {
        return getClock(i);
    }

    public long getItemId(int i) {
        return i;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        final ClockBean clock = clocks.get(position);
        final ViewHolder holder;
        // Child views are looked up only when a row is first inflated; recycled rows reuse the
        // stored holder.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.clock_item, null);
            holder = new ViewHolder();
            holder.timeText = ((TextView) convertView.findViewById(R.id.tvTime));
            holder.contentText = ((TextView) convertView.findViewById(R.id.tvContent));
            holder.periodText = ((TextView) convertView.findViewById(R.id.tvPeriod));
            holder.openIcon = ((ImageView) convertView.findViewById(R.id.ivOpen));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Numbers are joined unpadded, so hour 7 and minute 5 show as 7:5.
        holder.timeText.setText(clock.getHour() + ":" + clock.getMinute());
        holder.contentText.setText(clock.getContent());
        // Period 1 shows Monday to Friday, 2 shows every day, and any other value shows the
        // once-only default.
        String value = "只响一次";
        if (clock.getPeriod() == 1) {
            value = "周一至周五";
        } else if (clock.getPeriod() == 2) {
            value = "每天";
        }
        holder.periodText.setText(value);
        if (clock.getOpenStatus() == 1) {
            holder.openIcon.setImageResource(R.mipmap.open2);
        } else {
            holder.openIcon.setImageResource(R.mipmap.close2);
        }
        // Set on every bind, because a recycled view would otherwise keep an earlier row's clock
        // and position.
        holder.openIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Status -1 becomes 1 and any other value becomes -1, so status 0 shows the closed
                // icon and a tap still sends -1.
                int status = clock.getOpenStatus() == -1 ? 1 : -1;
                activity.setClockOpenStatus(position, status);
            }
        });
        return convertView;
    }

    class ViewHolder {
        TextView timeText;
        TextView contentText;
        TextView periodText;
        ImageView openIcon;

        ViewHolder() {
        }
    }
}
