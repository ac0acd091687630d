/*
 * Binds the three views BillSearchFragment uses from its inflated layout into its fields through
 * the ButterKnife finder, and nulls them again on reset.
 */
package com.lorbedex.oos.pos.app.bill;

import android.widget.EditText;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.lorbedex.oos.pos.R;

public class BillSearchFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final BillSearchFragment target, Object source) {
    // Each view is found by id and cast to the field's type; the quoted field name is handed to
    // the finder for its error on a missing view.
    target.searchText = (EditText) finder.findRequiredView(source, R.id.bill_search, "field 'searchText'");
    target.resultsList = (ListView) finder.findRequiredView(source, R.id.bill_search_results, "field 'resultsList'");
    target.resultsListContainer = finder.findRequiredView(source, R.id.bill_search_results_container, "field 'resultsListContainer'");
  }

  public static void reset(BillSearchFragment target) {
    target.searchText = null;
    target.resultsList = null;
    target.resultsListContainer = null;
  }
}
