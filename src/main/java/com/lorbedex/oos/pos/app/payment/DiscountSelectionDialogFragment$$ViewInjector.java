/*
 * Binds the fragment's discount list and routes item clicks to it. inject looks up the required
 * list by id, stores it in the target's field and installs a click listener; reset clears the
 * field again.
 */
package com.lorbedex.oos.pos.app.payment;

import android.view.View;

import butterknife.ButterKnife;

import com.lorbedex.oos.pos.R;

public class DiscountSelectionDialogFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.lorbedex.oos.pos.app.payment.DiscountSelectionDialogFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.discountselection_discount_list, "field 'discountList' and method 'discountClicked'");
    target.discountList = (android.widget.ListView) view;
    ((android.widget.AdapterView<?>) view).setOnItemClickListener(
      new android.widget.AdapterView.OnItemClickListener() {
        @Override public void onItemClick(
          android.widget.AdapterView parent,
          android.view.View itemView,
          int position,
          long id
        ) {
          // Only the row position is forwarded; the parent, view and id are dropped.
          target.discountClicked(position);
        }
      });
  }

  public static void reset(com.lorbedex.oos.pos.app.payment.DiscountSelectionDialogFragment target) {
    target.discountList = null;
  }
}
