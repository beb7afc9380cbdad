package com.Lorrovia.M3.CLM.SharePermission;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.Lorrovia.M3.CLM.R;

/**
 * Binds ViewHolder.text to the code_text1 view; findRequiredView throws if the layout lacks it,
 * naming field 'text' in the message.
 */
public class EntityShareMetaDataAdapter$ViewHolder$$ViewInjector {

	/** injects the views of the given view holder */
	public static void inject(ButterKnife.Finder finder,
			EntityShareMetaDataAdapter.ViewHolder target, Object source) {
		View view;
		// region {@link EntityShareMetaDataAdapter.ViewHolder#text}
		view = finder.findRequiredView(source, R.id.code_text1, "field 'text'");
		// The cast assumes code_text1 is a TextView.
		target.text = (TextView) view;
		// endregion
	}

	/** clears all values */
	public static void reset(EntityShareMetaDataAdapter.ViewHolder target) {
		// region {@link EntityShareMetaDataAdapter.ViewHolder#text}
		target.text = null;
		// endregion
	}

}
