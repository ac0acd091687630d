/*
 * Binds the views of PayWithInvoiceDialogFragment. inject first runs the parent fragment's
 * injector, then routes clicks on the commit button to onPay. reset only delegates to the parent's
 * reset.
 */
package com.lorbedex.oos.pos.app.payment;

import android.view.View;

import butterknife.ButterKnife;

import com.lorbedex.oos.pos.R;

public class PayWithInvoiceDialogFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final PayWithInvoiceDialogFragment target, Object source) {
    AbstractPayWithCustomerDialogFragment$$ViewInjector.inject(finder, target, source);

    View view;
    // findRequiredView fails when the id is absent from the layout, and the description string
    // names the target method in that error.
    view = finder.findRequiredView(source, R.id.paywithinvoice_commit, "method 'onPay'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View clickedView
        ) {
          target.onPay(clickedView);
        }
      });
  }

  public static void reset(PayWithInvoiceDialogFragment target) {
    AbstractPayWithCustomerDialogFragment$$ViewInjector.reset(target);

  }
}
