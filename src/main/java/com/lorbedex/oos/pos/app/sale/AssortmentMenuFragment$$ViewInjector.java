/*
 * Binds the grid, title and finish button in AssortmentMenuFragment's layout to its fields, and
 * makes a click on the finish button call onFinishClicked. reset sets all three fields to null.
 */
package com.lorbedex.oos.pos.app.sale;

import android.view.View;

import butterknife.ButterKnife;

import com.lorbedex.oos.pos.R;

public class AssortmentMenuFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.lorbedex.oos.pos.app.sale.AssortmentMenuFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.assortment_menu_grid, "field 'grid'");
    target.grid = (android.widget.GridLayout) view;
    view = finder.findRequiredView(source, R.id.assortment_title, "field 'title'");
    target.title = (android.widget.TextView) view;
    // The finish button is the only view here that gets a click listener; the grid buttons get
    // theirs when the fragment builds the menu.
    view = finder.findRequiredView(source, R.id.assortment_finished, "field 'finishButton' and method 'onFinishClicked'");
    target.finishButton = (android.widget.Button) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        public void onClick(
          android.view.View p0
        ) {
          target.onFinishClicked();
        }
      });
  }
  public static void reset(com.lorbedex.oos.pos.app.sale.AssortmentMenuFragment target) {
    target.grid = null;
    target.title = null;
    target.finishButton = null;
  }
}
