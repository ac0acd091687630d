/*
 * Binds ChangeAmountDialogFragment's amount field and its buttons to fields, and routes each click
 * to its handler: commit, cancel, void, return, plus and minus. The plus and minus views only get
 * listeners and are not kept in fields, so reset clears only the five stored views.
 */
package com.lorbedex.oos.pos.app.sale;

import android.view.View;

import butterknife.ButterKnife;

import com.lorbedex.oos.pos.R;

public class ChangeAmountDialogFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.lorbedex.oos.pos.app.sale.ChangeAmountDialogFragment target, Object source) {
    View view;
    // The amount editor gets no listener here; the fragment adds its input filter, text watcher
    // and editor action itself after the views are bound.
    view = finder.findRequiredView(source, R.id.change_amount_value, "field 'amountEditor'");
    target.amountEditor = (android.widget.EditText) view;
    view = finder.findRequiredView(source, R.id.change_amount_commit, "field 'commitButton' and method 'onCommit'");
    target.commitButton = (android.widget.Button) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        public void onClick(
          android.view.View p0
        ) {
          // Every handler receives the clicked view, which the fragment uses for haptic feedback.
          target.onCommit(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.change_amount_cancel, "field 'cancelButton' and method 'onCancel'");
    target.cancelButton = (android.widget.Button) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        public void onClick(
          android.view.View p0
        ) {
          target.onCancel(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.change_amount_void, "field 'voidButton' and method 'onVoid'");
    // The void control is bound as a TextView, matching the field's declared type.
    target.voidButton = (android.widget.TextView) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        public void onClick(
          android.view.View p0
        ) {
          target.onVoid(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.change_amount_isreturn, "field 'isreturnButton' and method 'onReturn'");
    target.isreturnButton = (android.widget.Button) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        public void onClick(
          android.view.View p0
        ) {
          target.onReturn(p0);
        }
      });
    // Only a handler is bound for plus and minus, so a missing view still fails but no field is
    // set.
    view = finder.findRequiredView(source, R.id.change_amount_plus, "method 'onPlus'");
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        public void onClick(
          android.view.View p0
        ) {
          target.onPlus(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.change_amount_minus, "method 'onMinus'");
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        public void onClick(
          android.view.View p0
        ) {
          target.onMinus(p0);
        }
      });
  }
  /**
   * Only the fields set in inject are cleared; the click listeners stay on the views.
   */
  public static void reset(com.lorbedex.oos.pos.app.sale.ChangeAmountDialogFragment target) {
    target.amountEditor = null;
    target.commitButton = null;
    target.cancelButton = null;
    target.voidButton = null;
    target.isreturnButton = null;
  }
}
