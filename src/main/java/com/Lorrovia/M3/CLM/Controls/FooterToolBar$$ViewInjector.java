/*
 * Binds the seven child views of a FooterToolBar to its fields and clears them again. inject looks
 * up each resource id in source through the finder and casts the result to the field's widget
 * type. reset sets every one of those fields back to null, so any toolbar setter that touches them
 * afterwards would hit a null reference.
 */
package com.Lorrovia.M3.CLM.Controls;

import android.view.View;
import android.widget.ImageButton;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.Lorrovia.M3.CLM.R;

public class FooterToolBar$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.Lorrovia.M3.CLM.Controls.FooterToolBar target, Object source) {
    View view;
    // Each lookup is required, and the quoted field name is the description the finder uses when
    // the id is absent from source.
    view = finder.findRequiredView(source, R.id.toolbar_assign_text, "field 'mtvAssign'");
    target.mtvAssign = (TextView) view;
    view = finder.findRequiredView(source, R.id.toolbar_contact_text, "field 'mtvContact'");
    target.mtvContact = (TextView) view;
    view = finder.findRequiredView(source, R.id.toolbar_assign_button, "field 'mBtnAssign'");
    target.mBtnAssign = (ImageButton) view;
    view = finder.findRequiredView(source, R.id.toolbar_share_text, "field 'mtvShare'");
    target.mtvShare = (TextView) view;
    view = finder.findRequiredView(source, R.id.toolbar_share_button, "field 'mBtnShare'");
    target.mBtnShare = (ImageButton) view;
    view = finder.findRequiredView(source, R.id.toolbar_follow, "field 'mFollow'");
    target.mFollow = (Switch) view;
    view = finder.findRequiredView(source, R.id.toolbar_contact_button, "field 'mBtnContact'");
    target.mBtnContact = (ImageButton) view;
  }

  public static void reset(com.Lorrovia.M3.CLM.Controls.FooterToolBar target) {
    target.mtvAssign = null;
    target.mtvContact = null;
    target.mBtnAssign = null;
    target.mtvShare = null;
    target.mBtnShare = null;
    target.mFollow = null;
    target.mBtnContact = null;
  }
}
