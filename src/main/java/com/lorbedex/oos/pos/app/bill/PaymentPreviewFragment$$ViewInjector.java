/*
 * Binds PaymentPreviewFragment's six text views into its fields, a value and a label each for
 * total, received and change, and nulls them again on reset.
 */
package com.lorbedex.oos.pos.app.bill;

import android.widget.TextView;

import butterknife.ButterKnife;

import com.lorbedex.oos.pos.R;

public class PaymentPreviewFragment$$ViewInjector {
  /**
   * Each view is found by id through the ButterKnife finder and cast to TextView; the quoted field
   * name is handed to the finder for its error on a missing view.
   */
  public static void inject(ButterKnife.Finder finder, final PaymentPreviewFragment target, Object source) {
    target.totalGross = (TextView) finder.findRequiredView(source, R.id.payment_preview_total_gross_text, "field 'totalGross'");
    target.totalGrossLabel = (TextView) finder.findRequiredView(source, R.id.payment_preview_total_gross_label, "field 'totalGrossLabel'");
    target.receivedAmount = (TextView) finder.findRequiredView(source, R.id.payment_preview_amount_received_text, "field 'receivedAmount'");
    target.receivedAmountLabel = (TextView) finder.findRequiredView(source, R.id.payment_preview_amount_received_label, "field 'receivedAmountLabel'");
    target.changeAmount = (TextView) finder.findRequiredView(source, R.id.payment_preview_amount_change_text, "field 'changeAmount'");
    target.changeAmountLabel = (TextView) finder.findRequiredView(source, R.id.payment_preview_amount_change_label, "field 'changeAmountLabel'");
  }

  /**
   * Nulls all six fields; the views themselves are left as they are.
   */
  public static void reset(PaymentPreviewFragment target) {
    target.totalGross = null;
    target.totalGrossLabel = null;
    target.receivedAmount = null;
    target.receivedAmountLabel = null;
    target.changeAmount = null;
    target.changeAmountLabel = null;
  }
}
