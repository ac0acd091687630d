/*
 * Binds the six widgets of the cashier report print dialog from its layout. The commit click goes
 * to printReport and the back click to goBack. reset nulls the same six fields.
 */
package com.lorbedex.oos.pos.app.payment;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lorbedex.oos.pos.R;

public class PrintCashierReportDialogFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final PrintCashierReportDialogFragment target, Object source) {
    View view;
    // Each lookup fails with its description when the id is missing, so the layout must contain
    // all six views.
    target.progressText = (TextView) (view = finder.findRequiredView(source, R.id.print_cashierreport_progress_text, "field 'progressText'"));

    target.progressSpinner = (ProgressBar) (view = finder.findRequiredView(source, R.id.print_cashierreport_progress_spinner, "field 'progressSpinner'"));

    target.errorText = (TextView) (view = finder.findRequiredView(source, R.id.print_cashierreport_error_text, "field 'errorText'"));

    // The commit button doubles as retry: it reruns printReport, which disables the button again
    // until a result arrives.
    target.commitButton = (Button) (view = finder.findRequiredView(source, R.id.print_cashierreport_commit, "field 'commitButton' and method 'print'"));
    view.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        target.printReport();
      }
    });

    target.backButton = (Button) (view = finder.findRequiredView(source, R.id.print_cashierreport_back, "field 'backButton' and method 'back'"));
    view.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        target.goBack();
      }
    });

    target.backHint = (TextView) (view = finder.findRequiredView(source, R.id.print_cashierreport_back_hint, "field 'backHint'"));
  }

  /**
   * Only the references are cleared; the listeners stay attached to the old views.
   */
  public static void reset(PrintCashierReportDialogFragment target) {
    target.progressText = null;
    target.progressSpinner = null;
    target.errorText = null;
    target.commitButton = null;
    target.backButton = null;
    target.backHint = null;
  }
}
