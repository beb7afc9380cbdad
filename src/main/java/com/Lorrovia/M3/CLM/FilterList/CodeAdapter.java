/*
 * Adapts a list of Code items for an adapter view, showing each code's description and wrapping
 * the descriptions of inactive codes in parentheses. getView inflates adapter_code_display for the
 * collapsed view, and getDropDownView inflates adapter_text1_dialog for drop-down rows. Both reuse
 * the recycled view when one is passed in.
 */
package com.Lorrovia.M3.CLM.FilterList;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.Lorrovia.M3.CLM.R;
import com.branerix.clm.common.model.Code;

import java.util.List;

public class CodeAdapter extends ArrayAdapter<Code> {
	
	private final LayoutInflater mInflater;

	public CodeAdapter(Context ctx, List<Code> items) {
		super(ctx, R.layout.adapter_code_display, items);
		mInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override 
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView text;
		View view = convertView;
		if (view == null) {
			view = mInflater.inflate(R.layout.adapter_code_display, parent, false);
		}
		
		text = (TextView) view.findViewById(R.id.code_text1);

		Code code = getItem(position);
		// Inactive marking applies only to codes with a real ID; a null ID or the literal string
		// "null" skips it. For description "Closed" with inactive "1" the text becomes "(Closed)",
		// and with "0" it stays "Closed".
		boolean dataExists = code != null && code.getCodeID() != null && !code.getCodeID().equals("null");

		String desc = code.getDescription();
		// When the ID is present, getInactive must hold an integer string, because
		// Integer.parseInt throws NumberFormatException otherwise.
		if (dataExists && Integer.parseInt(code.getInactive()) == 1)
			desc = "({0})".replace("{0}", desc);
		
		text.setText(desc);

		return view;
	}
	
	@Override 
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		TextView text;
		View view = convertView;
		if (view == null) {
			view = mInflater.inflate(R.layout.adapter_text1_dialog, parent, false);
		}
		
		Code code = getItem(position);
		// Applies the same inactive rule as getView, but the drop-down layout exposes its text
		// through subfilter_text.
		text = (TextView) view.findViewById(R.id.subfilter_text);

		String desc = code.getDescription();
		boolean dataExists = code != null && code.getCodeID() != null && !code.getCodeID().equals("null");
		if (dataExists && Integer.parseInt(code.getInactive()) == 1)
			desc = "({0})".replace("{0}", desc);
		
		text.setText(desc);
		
		return view;
	}
	
	
}
