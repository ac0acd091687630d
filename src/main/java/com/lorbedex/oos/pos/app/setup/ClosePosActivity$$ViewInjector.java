/*
 * Binds the views of the close-POS layout to ClosePosActivity's fields through ButterKnife and
 * wires its buttons. inject looks up each view by id in the source, casts it to the field's type
 * and assigns it. The commit, cancel, sales-report and enter-change buttons also get click
 * listeners that call commitClose, cancelClose, openSalesReport and enterChange on the target.
 * reset sets every field assigned by inject back to null so the activity no longer holds the
 * views.
 */
package com.lorbedex.oos.pos.app.setup;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lorbedex.oos.pos.R;
import com.lorbedex.oos.pos.app.base.NumberEditText;

public class ClosePosActivity$$ViewInjector {
  public static void inject(final ButterKnife.Finder finder, final ClosePosActivity target, Object source) {
    // One local is reused for every lookup; each cast below throws ClassCastException if the
    // layout element with that id has another type.
    View view;
    // findRequiredView fails with the quoted text in its message when the id is not in the source,
    // so every listed view must exist in the layout; the text is used only for that message.
    view = finder.findRequiredView(source, R.id.close_pos_title, "field 'title'");
    target.title = (TextView) view;
    view = finder.findRequiredView(source, R.id.close_pos_subtitle, "field 'subtitle'");
    target.subtitle = (TextView) view;
    view = finder.findRequiredView(source, R.id.close_pos_subtitle_notready, "field 'subtitleIfNotReady'");
    target.subtitleIfNotReady = (TextView) view;
    view = finder.findRequiredView(source, R.id.close_pos_commit, "field 'commitButton' and method 'onCommit'");
    target.commitButton = (Button) view;
    // The anonymous listener keeps a reference to target for as long as it is set on the button.
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View v
        ) {
          target.commitClose();
        }
      });
    view = finder.findRequiredView(source, R.id.close_pos_cancel, "field 'cancelButton' and method 'onCancel'");
    target.cancelButton = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View v
        ) {
          target.cancelClose();
        }
      });
    view = finder.findRequiredView(source, R.id.close_pos_salesreport, "field 'salesReportButton' and method 'onSalesReport'");
    target.salesReportButton = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View v
        ) {
          target.openSalesReport();
        }
      });
    view = finder.findRequiredView(source, R.id.close_pos_progress_spinner, "field 'progressSpinner'");
    target.progressSpinner = (ProgressBar) view;
    view = finder.findRequiredView(source, R.id.close_pos_progress_text, "field 'progressText'");
    target.progressText = (TextView) view;
    view = finder.findRequiredView(source, R.id.close_pos_progress_error_text, "field 'progressErrorText'");
    target.progressErrorText = (TextView) view;
    view = finder.findRequiredView(source, R.id.close_pos_balance_edit, "field 'closingBalanceEdit'");
    target.closingBalanceEdit = (NumberEditText) view;
    view = finder.findRequiredView(source, R.id.close_pos_balance_currency, "field 'closingBalanceCurrency'");
    target.closingBalanceCurrency = (TextView) view;
    view = finder.findRequiredView(source, R.id.close_pos_enter_change, "field 'closingBalanceDetailsButton' and method 'onEnterChange'");
    target.closingBalanceDetailsButton = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View v
        ) {
          target.enterChange();
        }
      });
  }

  /**
   * Only the fields are cleared; the click listeners set in inject stay on the views.
   */
  public static void reset(ClosePosActivity target) {
    target.title = null;
    target.subtitle = null;
    target.subtitleIfNotReady = null;
    target.commitButton = null;
    target.cancelButton = null;
    target.salesReportButton = null;
    target.progressSpinner = null;
    target.progressText = null;
    target.progressErrorText = null;
    target.closingBalanceEdit = null;
    target.closingBalanceCurrency = null;
    target.closingBalanceDetailsButton = null;
  }
}
