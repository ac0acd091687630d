/*
 * Wires an inflated view tree to BillSplitFragment. Each lookup goes through the Finder on the
 * given source, casts the view and stores it in a package-visible field of the fragment. The four
 * buttons get listeners that call back into that same fragment. inject has to run before the
 * fragment reads any of these fields, and reset nulls all eight of them so the fragment drops its
 * view references.
 */
package com.lorbedex.oos.pos.app.setup;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lorbedex.oos.pos.R;

/**
 * Binds fragment_bill_split's views to BillSplitFragment's fields and its four buttons to
 * onCancel, onCommit, onPayLeft and onPayRight. findRequiredView throws when an id is missing, so
 * every id here must exist in the layout.
 */
public class BillSplitFragment$$ViewInjector {
  /**
   * The description passed with each lookup names the field and method, for use in the error when
   * an id is not found under source.
   */
  public static void inject(ButterKnife.Finder finder, final BillSplitFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.bill_split_cancel, "field 'cancelButton' and method 'cancel'");
    target.cancelButton = (Button) view;
    // The listener captures the final target, so a click always calls back into the fragment
    // passed to inject; the clicked view itself is ignored.
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(View p0) {
          target.onCancel();
        }
      });
    view = finder.findRequiredView(source, R.id.bill_split_commit, "field 'commitButton' and method 'commit'");
    target.commitButton = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(View p0) {
          target.onCommit();
        }
      });
    view = finder.findRequiredView(source, R.id.bill_split_payleft, "field 'payLeft' and method 'payLeft'");
    target.payLeft = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(View p0) {
          target.onPayLeft();
        }
      });
    view = finder.findRequiredView(source, R.id.bill_split_payright, "field 'payRight' and method 'payRight'");
    target.payRight = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(View p0) {
          target.onPayRight();
        }
      });
    // These casts assume each id names a view of the declared class in the layout; a view of
    // another class fails here with a ClassCastException.
    target.tablePartySelector = (TablePartySelectorWidget) finder.findRequiredView(source, R.id.table_party_selector, "field 'tablePartySelector'");
    target.billList = (ListView) finder.findRequiredView(source, R.id.bill_split_list, "field 'billList'");
    target.sumLeftText = (TextView) finder.findRequiredView(source, R.id.bill_split_sum_left, "field 'sumLeftText'");
    target.sumRightText = (TextView) finder.findRequiredView(source, R.id.bill_split_sum_right, "field 'sumRightText'");
  }

  /**
   * Only the fields are cleared; the click listeners set in inject stay on the views.
   */
  public static void reset(BillSplitFragment target) {
    target.cancelButton = null;
    target.commitButton = null;
    target.payLeft = null;
    target.payRight = null;
    target.tablePartySelector = null;
    target.billList = null;
    target.sumLeftText = null;
    target.sumRightText = null;
  }
}
