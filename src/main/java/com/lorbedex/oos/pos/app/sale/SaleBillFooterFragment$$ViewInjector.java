/*
 * Butter Knife binds the footer fragment to its layout here. inject looks up five views by id in
 * source, casts each to TextView and stores it in a fragment field. It also attaches click
 * listeners to three of them that call proceedToPayment, payImmediate and saleOk. reset nulls the
 * five fields again.
 */
package com.lorbedex.oos.pos.app.sale;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lorbedex.oos.pos.R;

public class SaleBillFooterFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final SaleBillFooterFragment target, Object source) {
    View view;
    // findRequiredView fails with the description string when the id is absent from source, so a
    // layout missing any of these views fails here instead of leaving a null field.
    view = finder.findRequiredView(source, R.id.bill_total_gross_text, "field 'totalGross'");
    target.totalGross = (TextView) view;
    view = finder.findRequiredView(source, R.id.bill_total_gross_label, "field 'totalLabel'");
    target.totalLabel = (TextView) view;
    // The cast assumes the layout holds a TextView under this id; any other widget class throws
    // ClassCastException. The listener captures target, so a click calls the fragment method
    // directly.
    view = finder.findRequiredView(source, R.id.pay_button, "field 'payButton' and method 'proceedToPayment'");
    target.payButton = (TextView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View v
        ) {
          target.proceedToPayment();
        }
      });
    view = finder.findRequiredView(source, R.id.payimmediate_button, "field 'payImmediateButton' and method 'payImmediate'");
    target.payImmediateButton = (TextView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View v
        ) {
          target.payImmediate();
        }
      });
    view = finder.findRequiredView(source, R.id.sale_ok, "field 'okButton' and method 'saleOk'");
    target.okButton = (TextView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View v
        ) {
          target.saleOk();
        }
      });
  }

  /**
   * Only the five fields are nulled; the click listeners set in inject stay on the views.
   */
  public static void reset(SaleBillFooterFragment target) {
    target.totalGross = null;
    target.totalLabel = null;
    target.payButton = null;
    target.payImmediateButton = null;
    target.okButton = null;
  }
}
