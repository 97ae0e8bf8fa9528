/*
 * Array adapter that shows each purchase entry as one text row.
 */
package com.fm.android.member;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fm.android.R;
import com.fm.android.model.IABEntry;

import java.util.List;

public class PurchaseHistoryAdapter extends ArrayAdapter<IABEntry> {

    public PurchaseHistoryAdapter(Context context, List<IABEntry> objects) {
        super(context, R.layout.purchase_history_item, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // A fresh row is inflated on each call without reusing convertView. The layout's root must
        // be a TextView, which shows the entry id and order id separated by a space.
        View listItem = inflater.inflate(R.layout.purchase_history_item, parent, false);
        ((TextView) listItem).setText(getItem(position).getId() + " " + getItem(position).getOrderId());
        return listItem;
    }
}
