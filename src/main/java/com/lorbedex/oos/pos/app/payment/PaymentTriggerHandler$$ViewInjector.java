/*
 * Binds PaymentTriggerHandler's four payment buttons from the layout and routes each click to the
 * matching handler method. reset clears the same four fields so a detached handler drops its view
 * references.
 */
package com.lorbedex.oos.pos.app.payment;

import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;

import com.lorbedex.oos.pos.R;

public class PaymentTriggerHandler$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final PaymentTriggerHandler target, Object source) {
    View view;
    // findRequiredView fails with the given description if the id is absent, so all four buttons
    // must exist in the layout. view is reused, so each listener attaches to the button that was
    // just found.
    target.discountButton = (Button) (view = finder.findRequiredView(source, R.id.payment_button_discount, "field 'discountButton' and method 'discountTriggered'"));
    view.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        target.discountTriggered();
      }
    });

    target.payCashButton = (Button) (view = finder.findRequiredView(source, R.id.payment_button_pay_cash, "field 'payCashButton' and method 'cashPaymentTriggered'"));
    view.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        target.cashPaymentTriggered();
      }
    });

    target.payWithCardButton = (Button) (view = finder.findRequiredView(source, R.id.payment_button_pay_card, "field 'payWithCardButton' and method 'cardPaymentTriggered'"));
    view.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        target.cardPaymentTriggered();
      }
    });

    target.payWithInvoiceButton = (Button) (view = finder.findRequiredView(source, R.id.payment_button_invoice, "field 'payWithInvoiceButton' and method 'invoicePaymentTriggered'"));
    view.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        target.invoicePaymentTriggered();
      }
    });
  }

  /**
   * Only the fields are nulled; the click listeners stay on the views.
   */
  public static void reset(PaymentTriggerHandler target) {
    target.discountButton = null;
    target.payCashButton = null;
    target.payWithCardButton = null;
    target.payWithInvoiceButton = null;
  }
}
