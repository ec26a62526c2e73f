/*
 * Binds ContactBean entries to list rows showing name, phone and, when enabled, a type label.
 * setContacts swaps in a new list and the showType flag together and triggers a redraw, so one
 * adapter can serve lists with and without labels. Row views are reused through a ViewHolder
 * stored in the view tag.
 */
package com.callevel.locator.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.callevel.locator.R;
import com.callevel.locator.entity.ContactBean;

import java.util.ArrayList;

public class ContactAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<ContactBean> contacts;
    private LayoutInflater inflater;
    /**
     * Starts true, so labels show until setContacts passes false.
     */
    private boolean showType = true;

    public ContactAdapter(Context context, ArrayList<ContactBean> contactList) {
        this.context = context;
        contacts = contactList;
        inflater = LayoutInflater.from(context);
    }

    public ContactBean getContact(int position) {
        return contacts.get(position);
    }

    /**
     * Keeps the caller's list by reference rather than copying it; notifyDataSetChanged makes the
     * list view call getCount and getView again.
     */
    public void setContacts(ArrayList<ContactBean> contactList, boolean showType) {
        contacts = contactList;
        this.showType = showType;
        notifyDataSetChanged();
    }

    public int getCount() {
        return contacts.size();
    }

    public Object getItem(int position) {
        return getContact(position);
    }

    /**
     * Ids are positions, so they shift when the list is replaced.
     */
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ContactBean contact = this.contacts.get(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.contact_item, null);
            viewHolder = new ViewHolder();
            viewHolder.nameText = ((TextView) convertView.findViewById(R.id.tvName));
            viewHolder.typeText = ((TextView) convertView.findViewById(R.id.tvType));
            viewHolder.phoneText = ((TextView) convertView.findViewById(R.id.tvPhone));
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.nameText.setText(contact.getName());
        // Visibility is set in both branches because a recycled row may carry the state from an
        // earlier bind.
        if (!showType) {
            viewHolder.typeText.setVisibility(View.GONE);
        } else {
            viewHolder.typeText.setVisibility(View.VISIBLE);
            // Type 1 is labelled whitelist and type 2 guardian; other types leave the label text
            // as it was.
            if (contact.getType() == 1) {
                viewHolder.typeText.setText("(白名单)");
            } else if (contact.getType() == 2) {
                viewHolder.typeText.setText("(监护人)");
            }
        }
        viewHolder.phoneText.setText(contact.getPhone());
        return convertView;
    }

    class ViewHolder {
        TextView nameText;
        TextView typeText;
        TextView phoneText;

        ViewHolder() {
        }
    }
}
