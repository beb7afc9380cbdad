/*
 * Shows a list of users as rows that each hold first name and surname, reusing row views through a
 * holder stored in each view's tag. It also keeps a selected position for callers to set and read
 * back; getView never uses it when drawing rows.
 */
package com.Lorrovia.M3.CLM.UserAssign;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.Lorrovia.M3.CLM.R;
import com.branerix.clm.common.model.CRMUserLight;

import java.util.List;

public class CRMUserLightAdapter extends ArrayAdapter<CRMUserLight> {

    private final LayoutInflater mInflater;
    /**
     * Starts as INVALID_POSITION (-1), so callers test getSelectedIndex() >= 0 to know whether a
     * row was picked.
     */
    private int mSelectedIndex = AdapterView.INVALID_POSITION;

    public CRMUserLightAdapter(Context context, List<CRMUserLight> users) {
        super(context, R.layout.adapter_code_display, users);
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {

        final ViewHolder holder;

        // A row is inflated only when no recycled view is passed in; the highlight selector
        // background and the holder are set once here and stay with the view when it is reused.
        if (v == null) {
            v = mInflater.inflate(R.layout.adapter_code_display, parent, false);
            v.setBackgroundResource(R.drawable.selector_multiple_selection_azure_highlight);
            holder = new ViewHolder(v);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        getContext().getResources();
        CRMUserLight item = getItem(position);

        // A user named Ann with surname Lee shows as "Ann Lee"; a null part prints as the text
        // null through string concatenation.
        holder.text.setText(item.getFirstName() + " " + item.getSurname());

        return v;
    }

    public void setSelectedIndex(int index) {
        mSelectedIndex = index;
    }

    public int getSelectedIndex() {
        return mSelectedIndex;
    }

    static class ViewHolder {

        @InjectView(R.id.code_text1)
        TextView text;

        public ViewHolder(View v) {
            ButterKnife.inject(this, v);
        }
    }

}
