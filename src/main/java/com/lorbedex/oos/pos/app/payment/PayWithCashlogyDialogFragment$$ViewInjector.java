/*
 * Binds the dialog's two text views and its cancel button from a source view through ButterKnife's
 * finder, which fails when a required view is missing, and routes a click on the cancel button to
 * the target's cancelPayment.
 */
package com.lorbedex.oos.pos.app.payment;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lorbedex.oos.pos.R;

public class PayWithCashlogyDialogFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final PayWithCashlogyDialogFragment target, Object source) {
    View view;
    target.totalGrossText = (TextView) finder.findRequiredView(source, R.id.paywithcashlogy_total_gross, "field 'totalGrossText'");
    target.terminalMsgText = (TextView) finder.findRequiredView(source, R.id.paywithcashlogy_terminalmsg, "field 'terminalMsgText'");
    view = finder.findRequiredView(source, R.id.paywithcashlogy_cancel, "field 'cancelButton' and method 'clickCancel'");
    target.cancelButton = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(View view) {
          target.cancelPayment();
        }
      });
  }

  /**
   * Clears the three view references so the fragment keeps no views after its layout is torn down.
   */
  public static void reset(PayWithCashlogyDialogFragment target) {
    target.totalGrossText = null;
    target.terminalMsgText = null;
    target.cancelButton = null;
  }
}
