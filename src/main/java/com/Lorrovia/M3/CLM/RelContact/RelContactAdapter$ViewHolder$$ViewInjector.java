/*
 * Looks up the view with id code_text1 in the source and stores it as the holder's TextView, and
 * reset clears that field again; findRequiredView fails with the given field description when the
 * view is missing.
 */
package com.Lorrovia.M3.CLM.RelContact;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.Lorrovia.M3.CLM.R;

public class RelContactAdapter$ViewHolder$$ViewInjector {
	public static void inject(ButterKnife.Finder finder,
			RelContactAdapter.ViewHolder target, Object source) {
		View view;
		view = finder.findRequiredView(source, R.id.code_text1,
				"field 'text'");
		target.text = (TextView) view;
	}

	public static void reset(RelContactAdapter.ViewHolder target) {
		target.text = null;
	}
}
