/*
 * Binds the row holder's single text field: inject looks up the code_text1 view in the given
 * source and stores it as the holder's TextView, and reset drops that reference.
 */
package com.Lorrovia.M3.CLM.UserAssign;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.Lorrovia.M3.CLM.R;

// Generated code from Butter Knife. Do not modify!
public class CRMUserLightAdapter$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final CRMUserLightAdapter.ViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.code_text1, "field 'text'");
    target.text = (TextView) view;
  }

  public static void reset(CRMUserLightAdapter.ViewHolder target) {
    target.text = null;
  }
}
