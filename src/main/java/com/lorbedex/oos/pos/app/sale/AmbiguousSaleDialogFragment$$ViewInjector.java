/*
 * Binds the views in AmbiguousSaleDialogFragment's layout to its fields and routes user input to
 * it. The cancel button calls onCancel, and tapping a list row calls pluClicked with the row's
 * position. reset clears both view fields.
 */
package com.lorbedex.oos.pos.app.sale;

import android.view.View;

import butterknife.ButterKnife;

import com.lorbedex.oos.pos.R;

public class AmbiguousSaleDialogFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.lorbedex.oos.pos.app.sale.AmbiguousSaleDialogFragment target, Object source) {
    View view;
    // findRequiredView fails when the id is not found in source. The quoted text only names this
    // binding in that failure message.
    view = finder.findRequiredView(source, R.id.amgiguous_sale_cancel, "field 'cancelButton' and method 'onCancel'");
    target.cancelButton = (android.widget.Button) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        public void onClick(
          android.view.View p0
        ) {
          target.onCancel(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.amgiguous_sale_list, "field 'list' and method 'pluClicked'");
    target.list = (android.widget.ListView) view;
    ((android.widget.AdapterView<?>) view).setOnItemClickListener(
      new android.widget.AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(
          android.widget.AdapterView p0,
          android.view.View p1,
          int p2,
          long p3
        ) {
          // Only the row position is passed on; the clicked view and the row id are dropped, so
          // pluClicked must look the item up by position.
          target.pluClicked(p2);
        }
      });
  }
  public static void reset(com.lorbedex.oos.pos.app.sale.AmbiguousSaleDialogFragment target) {
    target.cancelButton = null;
    target.list = null;
  }
}
