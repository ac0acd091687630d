/*
 * Binds the screen's title, subtitle and two buttons to AfterClosePosActivity fields and attaches
 * three click handlers. The commit button leads to goToSplash, the cashier-report button to
 * showCashierReportDialog, and the reconciliation view to reconcileOpiTerminal. Every lookup uses
 * findRequiredView, so each id must exist in the current layout. reset clears the four stored
 * fields.
 */
package com.lorbedex.oos.pos.app.setup;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lorbedex.oos.pos.R;

public class AfterClosePosActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final AfterClosePosActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.afterclose_pos_title, "field 'title'");
    target.title = (TextView) view;
    view = finder.findRequiredView(source, R.id.afterclose_pos_subtitle, "field 'subtitle'");
    target.subtitle = (TextView) view;
    view = finder.findRequiredView(source, R.id.afterclose_pos_commit, "field 'commitButton' and method 'onCommit'");
    target.commitButton = (Button) view;
    view.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        target.goToSplash();
      }
    });
    view = finder.findRequiredView(source, R.id.afterclose_pos_cashier_report, "field 'cashierReportButton' and method 'onCashierReport'");
    target.cashierReportButton = (Button) view;
    view.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        target.showCashierReportDialog();
      }
    });
    // The reconciliation view gets only a listener and no field. That is why reset leaves it alone
    // and onCreate looks it up by id itself.
    view = finder.findRequiredView(source, R.id.afterclose_pos_opi_reconciliation, "method 'onOpiReconciliation'");
    view.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        target.reconcileOpiTerminal();
      }
    });
  }

  public static void reset(AfterClosePosActivity target) {
    target.title = null;
    target.subtitle = null;
    target.commitButton = null;
    target.cashierReportButton = null;
  }
}
