/*
 * Binds UpdatePermissionDialog's title text, Done button and permission list from an inflated
 * view, and wires the button's click to the dialog's done method; reset nulls the same three
 * fields.
 */
package com.Lorrovia.M3.CLM.SharePermission;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.Lorrovia.M3.CLM.R;

public class UpdatePermissionDialog$$ViewInjector {
  /**
   * Each lookup uses findRequiredView, so a layout lacking one of the three ids fails during
   * injection instead of leaving a null field; the string argument names the field in that
   * failure.
   */
  public static void inject(ButterKnife.Finder finder, final com.Lorrovia.M3.CLM.SharePermission.UpdatePermissionDialog target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.actionbar_title, "field 'mTitle'");
    target.mTitle = (TextView) view;
    view = finder.findRequiredView(source, R.id.user_permission_update_dialog_btn_done, "field 'mBtnDone' and method 'done'");
    target.mBtnDone = (Button) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.done();
        }
      });
    view = finder.findRequiredView(source, R.id.user_permission_update_dialog_list, "field 'mList'");
    target.mList = (ListView) view;
  }

  /**
   * Nulls the three references set by inject; the click listener already attached to the button is
   * not removed.
   */
  public static void reset(com.Lorrovia.M3.CLM.SharePermission.UpdatePermissionDialog target) {
    target.mTitle = null;
    target.mBtnDone = null;
    target.mList = null;
  }
}
