/*
 * An ArrayAdapter of strings that shows each entry in the small single-text row layout, for both
 * the closed view and the drop-down list. Each constructor sorts the array or list it was given in
 * place, after passing it to the superclass, so the caller's collection is reordered too. getView
 * and getDropDownView share one row builder that reuses a recycled view when one is supplied.
 */
package com.Lorrovia.M3.CLM.SharePermission;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.Lorrovia.M3.CLM.R;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class UserShareFilterAdapter extends ArrayAdapter<String> {
    private final LayoutInflater mInflater;

    public UserShareFilterAdapter(Context context, String[] items) {
        super(context, R.layout.adapter_text1_small, items);
        // String's natural order is case-sensitive, so for example "Zed" sorts before "ann". A
        // null entry makes the sort throw NullPointerException.
        Arrays.sort(items);
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public UserShareFilterAdapter(Context context, List<String> items) {
        super(context, R.layout.adapter_text1_small, items);
        // Same order as the array constructor. Passing an unmodifiable list makes Collections.sort
        // throw UnsupportedOperationException.
        Collections.sort(items);
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    /**
     * Inflates a row only when Android supplies no convertView. The inflated layout must contain a
     * TextView with id adapter_text1_small, because findViewById runs on every call.
     */
    private final View getCustomView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = mInflater.inflate(R.layout.adapter_text1_small, parent, false);
        }
        TextView tv = (TextView)view.findViewById(R.id.adapter_text1_small);
        String item = getItem(position);
        tv.setText(item);
        return view;
    }
}
