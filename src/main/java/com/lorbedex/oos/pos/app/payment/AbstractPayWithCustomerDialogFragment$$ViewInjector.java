/*
 * Looks up each view of the pay-with-customer layout by id, stores it in the matching field of the
 * fragment and, for the search field and the six buttons, attaches a listener that forwards the
 * event to a fragment method. The fragment calls inject from onCreateDialog once the dialog's
 * content view is set, so every id here must exist in that layout. reset clears the same fourteen
 * fields but leaves listeners on the views.
 */
package com.lorbedex.oos.pos.app.payment;

import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lorbedex.oos.pos.R;

public class AbstractPayWithCustomerDialogFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final AbstractPayWithCustomerDialogFragment target, Object source) {
    View view;
    // The description string names the field and method for ButterKnife's error message when the
    // required id is not found in source.
    view = finder.findRequiredView(source, R.id.pay_invoice_customer_searchfield, "field 'searchField' and method 'onSearchCustomersField'");
    // The cast requires the layout to declare this id as an EditText; any other widget type fails
    // here with a ClassCastException.
    target.searchField = (EditText) view;
    ((TextView) view).setOnEditorActionListener(
      new TextView.OnEditorActionListener() {
        @Override public boolean onEditorAction(
          TextView p0,
          int p1,
          KeyEvent p2
        ) {
          // The handler's return value is passed back, so it decides whether the editor action is
          // consumed; onSearchCustomersField always returns true.
          return target.onSearchCustomersField(p0, p1, p2);
        }
      });
    view = finder.findRequiredView(source, R.id.pay_invoice_customer_searchdo, "field 'searchButton' and method 'onSearchCustomers'");
    target.searchButton = (ImageButton) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onSearchCustomers();
        }
      });
    view = finder.findRequiredView(source, R.id.pay_invoice_customer_clear, "field 'clearButton' and method 'onClear'");
    target.clearButton = (ImageButton) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onClear();
        }
      });
    view = finder.findRequiredView(source, R.id.pay_invoice_customer_edit, "field 'editButton' and method 'onEdit'");
    target.editButton = (ImageButton) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onEdit();
        }
      });
    // onPay is abstract in the fragment, so this click reaches whichever subclass was injected.
    view = finder.findRequiredView(source, R.id.paywithinvoice_commit, "field 'commitButton' and method 'onPay'");
    target.commitButton = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          // The clicked view is forwarded so the handler can use it, for example for haptic
          // feedback as onCancel does.
          target.onPay(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.paywithinvoice_cancel, "field 'cancelButton' and method 'onCancel'");
    target.cancelButton = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onCancel(p0);
        }
      });
    // The customer and invoice detail fields from here on are bound without listeners; they are
    // only read and written by the fragment's own code.
    view = finder.findRequiredView(source, R.id.pay_invoice_customer_number, "field 'customerNoField'");
    target.customerNoField = (EditText) view;
    view = finder.findRequiredView(source, R.id.pay_invoice_customer_name, "field 'customerNameField'");
    target.customerNameField = (EditText) view;
    view = finder.findRequiredView(source, R.id.pay_invoice_customer_address, "field 'customerAddressField'");
    target.customerAddressField = (EditText) view;
    view = finder.findRequiredView(source, R.id.pay_invoice_customer_email, "field 'customerEmailField'");
    target.customerEmailField = (EditText) view;
    view = finder.findRequiredView(source, R.id.pay_invoice_customer_phone, "field 'customerPhoneField'");
    target.customerPhoneField = (EditText) view;
    view = finder.findRequiredView(source, R.id.pay_invoice_customer_vat, "field 'customerVatField'");
    target.customerVatField = (EditText) view;
    view = finder.findRequiredView(source, R.id.pay_invoice_customer_note, "field 'customerNoteField'");
    target.customerNoteField = (EditText) view;
    view = finder.findRequiredView(source, R.id.pay_invoice_invoice_note, "field 'invoiceNoteField'");
    target.invoiceNoteField = (EditText) view;
  }

  /**
   * Drops the view references when the views go away, so the fragment does not keep the old
   * dialog's widgets alive.
   */
  public static void reset(AbstractPayWithCustomerDialogFragment target) {
    target.searchField = null;
    target.searchButton = null;
    target.clearButton = null;
    target.editButton = null;
    target.commitButton = null;
    target.cancelButton = null;
    target.customerNoField = null;
    target.customerNameField = null;
    target.customerAddressField = null;
    target.customerEmailField = null;
    target.customerPhoneField = null;
    target.customerVatField = null;
    target.customerNoteField = null;
    target.invoiceNoteField = null;
  }
}
