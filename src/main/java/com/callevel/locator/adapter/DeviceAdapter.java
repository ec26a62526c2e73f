/*
 * Lists DeviceInfo entries as rows that show only the vehicle name, passed through
 * CommonUtils.formatCarName. setDevices replaces the backing list and asks the list view to
 * redraw. Each row caches its single TextView in a ViewHolder on the view tag.
 */
package com.callevel.locator.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.callevel.locator.R;
import com.callevel.locator.entity.DeviceInfo;
import com.callevel.locator.util.CommonUtils;

import java.util.ArrayList;

public class DeviceAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<DeviceInfo> devices;
    private LayoutInflater inflater;

    public DeviceAdapter(Context context, ArrayList<DeviceInfo> deviceList) {
        this.context = context;
        devices = deviceList;
        inflater = LayoutInflater.from(context);
    }

    /**
     * The new list is held by reference, and an empty list simply yields zero rows.
     */
    public void setDevices(ArrayList<DeviceInfo> deviceList) {
        devices = deviceList;
        notifyDataSetChanged();
    }

    public int getCount() {
        return devices.size();
    }

    public Object getItem(int position) {
        return devices.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        DeviceInfo deviceInfo = devices.get(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            // The row is built from the activity_home layout, and its tvName view is looked up
            // once here.
            convertView = inflater.inflate(R.layout.activity_home, null);
            viewHolder = new ViewHolder();
            viewHolder.nameText = ((TextView) convertView.findViewById(R.id.tvName));
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The car name is shown only after CommonUtils.formatCarName has processed it.
        viewHolder.nameText.setText(CommonUtils.formatCarName(deviceInfo.getCarName()));
        return convertView;
    }

    class ViewHolder {
        TextView nameText;

        ViewHolder() {
        }
    }
}
