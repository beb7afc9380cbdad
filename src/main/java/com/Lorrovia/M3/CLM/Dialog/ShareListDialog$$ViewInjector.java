/*
 * Connects ShareListDialog's footer buttons to its handlers: the positive button calls apply with
 * the clicked view, and the negative button calls close. findRequiredView fails if either button
 * is absent from source.
 */
package com.Lorrovia.M3.CLM.Dialog;

import android.view.View;

import butterknife.ButterKnife;

import com.Lorrovia.M3.CLM.R;

public class ShareListDialog$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final ShareListDialog target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.footer_bar_button_positive, "method 'apply'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.apply(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.footer_bar_button_negative, "method 'close'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.close();
        }
      });
  }

  /**
   * The injector keeps no references, so there is nothing to clear.
   */
  public static void reset(ShareListDialog target) {
  }
}
