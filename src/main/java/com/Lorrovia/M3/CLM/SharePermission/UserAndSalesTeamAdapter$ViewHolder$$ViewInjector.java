/*
 * Binds the ViewHolder's single text field to the row's code_text1 view, failing through
 * findRequiredView if that id is absent; reset nulls the field again.
 */
package com.Lorrovia.M3.CLM.SharePermission;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.Lorrovia.M3.CLM.R;

public class UserAndSalesTeamAdapter$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.Lorrovia.M3.CLM.SharePermission.UserAndSalesTeamAdapter.ViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.code_text1, "field 'text'");
    target.text = (TextView) view;
  }

  public static void reset(com.Lorrovia.M3.CLM.SharePermission.UserAndSalesTeamAdapter.ViewHolder target) {
    target.text = null;
  }
}
