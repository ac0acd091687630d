/*
 * Binds the two text views of the payment dialog's layout to the fragment's fields, looking each
 * up by resource id in the given source, and clears them again in reset.
 */
package com.lorbedex.oos.pos.app.payment;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lorbedex.oos.pos.R;

/**
 * View injector for PayWithSPaymentDialogFragment.
 */
public class PayWithSPaymentDialogFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.lorbedex.oos.pos.app.payment.PayWithSPaymentDialogFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.paywithspayment_total_gross, "field 'totalGrossText'");
    target.totalGrossText = (TextView) view;
    view = finder.findRequiredView(source, R.id.paywithspayment_terminalmsg, "field 'terminalMsgText'");
    target.terminalMsgText = (TextView) view;
  }

  /**
   * Nulls both fields so the fragment keeps no references to the views.
   */
  public static void reset(com.lorbedex.oos.pos.app.payment.PayWithSPaymentDialogFragment target) {
    target.totalGrossText = null;
    target.terminalMsgText = null;
  }
}
