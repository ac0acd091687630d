/*
 * Binds the SumUp dialog's views and wires its two buttons. inject looks up three required views
 * by id, stores them in the fragment and attaches click listeners that call onCommitAnyway and
 * onCancel. reset clears the stored references.
 */
package com.lorbedex.oos.pos.app.payment;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lorbedex.oos.pos.R;

public class PayWithSumupDialogFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final PayWithSumupDialogFragment target, Object source) {
    target.totalGrossText = (TextView) finder.findRequiredView(source, R.id.paywithsumup_total_gross, "field 'totalGrossText'");
    View view;
    // The description string names the field and method that need this view; ButterKnife reports
    // it if the view is missing.
    view = finder.findRequiredView(source, R.id.paywithsumup_commitanyway, "field 'commitAnywayButton' and method 'onCommitAnyway'");
    target.commitAnywayButton = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(View v) {
          target.onCommitAnyway();
        }
      });
    // The clicked view is passed on so onCancel can give haptic feedback on it.
    view = finder.findRequiredView(source, R.id.paywithsumup_cancel, "field 'cancelButton' and method 'onCancel'");
    target.cancelButton = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(View v) {
          target.onCancel(v);
        }
      });
  }

  /**
   * Only the references are cleared; the click listeners stay attached to the views.
   */
  public static void reset(PayWithSumupDialogFragment target) {
    target.totalGrossText = null;
    target.commitAnywayButton = null;
    target.cancelButton = null;
  }
}
