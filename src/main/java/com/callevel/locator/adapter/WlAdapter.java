/*
 * Shows WlBean entries as rows with a name, a radius in metres and a marker for the chosen entry.
 * getFences exposes the same list the adapter draws, and setFences swaps it and triggers a redraw.
 * Rows reuse a ViewHolder stored in each view's tag.
 */
package com.callevel.locator.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.callevel.locator.R;
import com.callevel.locator.entity.WlBean;

import java.util.ArrayList;

public class WlAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<WlBean> fences;
    private LayoutInflater inflater;

    public WlAdapter(Context context, ArrayList<WlBean> fenceList) {
        this.context = context;
        fences = fenceList;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Returns the live list, not a copy, so edits made through it change what later getView calls
     * draw.
     */
    public ArrayList<WlBean> getFences() {
        return fences;
    }

    public void setFences(ArrayList<WlBean> fenceList) {
        fences = fenceList;
        notifyDataSetChanged();
    }

    public int getCount() {
        return this.fences.size();
    }

    public Object getItem(int position) {
        return this.fences.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        WlBean fence = fences.get(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.wl_item, null);
            viewHolder = new ViewHolder();
            viewHolder.nameText = ((TextView) convertView.findViewById(R.id.tvName));
            viewHolder.distanceText = ((TextView) convertView.findViewById(R.id.tvDis));
            viewHolder.chooseText = ((TextView) convertView.findViewById(R.id.tvChoose));
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.nameText.setText(fence.getName());
        // The radius is printed with an m suffix, so 200 shows as 200m.
        viewHolder.distanceText.setText(fence.getRadiu() + "m");
        // Choose 1 shows the marker; any other value hides it with INVISIBLE, which keeps its
        // space in the row. Setting both states clears leftovers on recycled rows.
        if (fence.getChoose() == 1) {
            viewHolder.chooseText.setVisibility(View.VISIBLE);
        } else {
            viewHolder.chooseText.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    class ViewHolder {
        TextView nameText;
        TextView distanceText;
        TextView chooseText;

        ViewHolder() {
        }
    }
}
