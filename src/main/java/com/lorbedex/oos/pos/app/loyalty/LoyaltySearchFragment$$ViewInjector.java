/*
 * Binds the three views that LoyaltySearchFragment uses to search and list loyalty states from an
 * inflated layout, and clears them again in reset.
 */
package com.lorbedex.oos.pos.app.loyalty;

import android.widget.EditText;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.lorbedex.oos.pos.R;

public class LoyaltySearchFragment$$ViewInjector {
  /**
   * findRequiredView throws if an id is absent from source and names the field in its message, so
   * a layout missing any of these three views fails here.
   */
  public static void inject(ButterKnife.Finder finder, final com.lorbedex.oos.pos.app.loyalty.LoyaltySearchFragment target, Object source) {
    target.searchText = (android.widget.EditText) finder.findRequiredView(source, R.id.loyalty_search, "field 'searchText'");
    target.resultsList = (android.widget.ListView) finder.findRequiredView(source, R.id.loyalty_search_results, "field 'resultsList'");
    target.resultsListContainer = (android.view.View) finder.findRequiredView(source, R.id.loyalty_search_results_container, "field 'resultsListContainer'");
  }

  public static void reset(com.lorbedex.oos.pos.app.loyalty.LoyaltySearchFragment target) {
    target.searchText = null;
    target.resultsList = null;
    target.resultsListContainer = null;
  }
}
