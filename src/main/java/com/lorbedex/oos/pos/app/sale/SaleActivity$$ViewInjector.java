/*
 * Binds the table-plan button into SaleActivity.toTablePlanButton and routes its clicks to
 * openTablePlan(); findRequiredView fails with the quoted description when the layout lacks the
 * view, and reset() drops the button reference again.
 */
package com.lorbedex.oos.pos.app.sale;

import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;

import com.lorbedex.oos.pos.R;

public class SaleActivity$$ViewInjector {
  public static void inject(final ButterKnife.Finder finder, final SaleActivity  activity, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.slot_cashierlogo_totableplan, "field 'toTablePlanButton' and method 'onClickToTablePlan'");
    activity.toTablePlanButton = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(View v) {
          activity.openTablePlan();

        }
      });

  }

  public static void reset(SaleActivity activity) {
    activity.toTablePlanButton= null;

  }
}
