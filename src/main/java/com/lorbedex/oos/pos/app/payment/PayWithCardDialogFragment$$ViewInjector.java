/*
 * Binds the dialog's views to the fragment's fields by resource id and wires two click handlers.
 * inject finds each required view in source, casts it and assigns it, then routes clicks on the
 * commit and cancel buttons to onPayWithCard and onCancel. reset clears the same six fields so the
 * fragment stops holding the views.
 */
package com.lorbedex.oos.pos.app.payment;

import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lorbedex.oos.pos.R;

public class PayWithCardDialogFragment$$ViewInjector {
  public static void inject(final ButterKnife.Finder finder, final PayWithCardDialogFragment target, Object source) {
    View view;
    // findRequiredView fails when source has no view with this id, and the quoted text names the
    // field in that failure.
    view = finder.findRequiredView(source, R.id.paywithcard_total_gross, "field 'totalGrossText'");
    target.totalGrossText = (TextView) view;
    view = finder.findRequiredView(source, R.id.paywithcard_paymenttype_group, "field 'paymentTypes'");
    target.paymentTypes = (RadioGroup) view;
    view = finder.findRequiredView(source, R.id.paywithcard_paymenttype_cc, "field 'ccButton'");
    target.ccButton = (Button) view;
    view = finder.findRequiredView(source, R.id.paywithcard_paymenttype_dc, "field 'dcButton'");
    target.dcButton = (Button) view;
    view = finder.findRequiredView(source, R.id.paywithcard_commit, "field 'commitButton' and method 'onPayWithCard'");
    target.commitButton = (Button) view;
    // The listener passes the clicked view on, and onPayWithCard uses it for haptic feedback.
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onPayWithCard(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.paywithcard_cancel, "field 'cancelButton' and method 'onCancel'");
    target.cancelButton = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onCancel(p0);
        }
      });
  }

  /**
   * Only the field references are cleared here; the click listeners stay on the views.
   */
  public static void reset(PayWithCardDialogFragment target) {
    target.totalGrossText = null;
    target.paymentTypes = null;
    target.ccButton = null;
    target.dcButton = null;
    target.commitButton = null;
    target.cancelButton = null;
  }
}
