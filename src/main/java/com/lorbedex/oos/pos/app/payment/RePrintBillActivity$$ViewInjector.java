/*
 * Binds RePrintBillActivity's view fields to views in its layout and wires five click targets to
 * activity methods. ButterKnife.inject in onCreate leads to inject, and ButterKnife.reset in
 * onDestroy leads to reset.
 */
package com.lorbedex.oos.pos.app.payment;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lorbedex.oos.pos.R;

public class RePrintBillActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final RePrintBillActivity target, Object source) {
    // findRequiredView throws if the id is not found, and the quoted text is used only to name the
    // field and method in that error. The methods actually called are the ones in the listeners
    // below.
    target.title = (TextView) finder.findRequiredView(source, R.id.reprint_title, "field 'title'");
    View view;
    view = finder.findRequiredView(source, R.id.reprint_commit, "field 'commitButton' and method 'onPrint'");
    target.commitButton = (Button) view;
    view.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View p0) {
        target.reprintBill();
      }
    });
    view = finder.findRequiredView(source, R.id.reprint_expensesreceipt, "field 'expensesreceiptButton' and method 'onPrintExpensesReceipt'");
    target.expensesreceiptButton = (Button) view;
    view.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View p0) {
        target.reprintExpensesReceipt();
      }
    });
    target.errorText = (TextView) finder.findRequiredView(source, R.id.reprint_error_text, "field 'errorText'");
    view = finder.findRequiredView(source, R.id.reprint_ebill_display, "field 'ebillButton' and method 'ebillButtonClick'");
    target.ebillButton = (ImageView) view;
    view.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View p0) {
        target.showEbillQr();
      }
    });
    view = finder.findRequiredView(source, R.id.reprint_invoice, "field 'invoiceButton' and method 'invoiceButton'");
    target.invoiceButton = (ImageView) view;
    view.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View p0) {
        target.downloadInvoice();
      }
    });
    // The cancel view is not kept in a field, so only its listener connects it to the activity and
    // reset has nothing to clear for it.
    view = finder.findRequiredView(source, R.id.reprint_cancel, "method 'onCancel'");
    view.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View p0) {
        target.closeActivity();
      }
    });
  }

  /**
   * Only the field references are cleared; the click listeners stay on the views and still point
   * at the target activity.
   */
  public static void reset(RePrintBillActivity target) {
    target.title = null;
    target.commitButton = null;
    target.expensesreceiptButton = null;
    target.errorText = null;
    target.ebillButton = null;
    target.invoiceButton = null;
  }
}
