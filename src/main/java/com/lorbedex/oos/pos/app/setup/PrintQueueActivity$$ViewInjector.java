/*
 * Wires PrintQueueActivity's list and filter spinner into its fields and attaches two callbacks. A
 * spinner selection calls onFilterChanged, and a click on the refresh button calls refreshJobs.
 * reset clears the two stored fields.
 */
package com.lorbedex.oos.pos.app.setup;

import android.view.View;

import butterknife.ButterKnife;

import com.lorbedex.oos.pos.R;

/** ButterKnife injector for com.lorbedex.oos.pos.app.setup.PrintQueueActivity */
public class PrintQueueActivity$$ViewInjector {
  /**
   * Each view must exist in the source. The spinner is both stored and given an item-selected
   * listener.
   */
  public static void inject(ButterKnife.Finder finder, final com.lorbedex.oos.pos.app.setup.PrintQueueActivity target, Object source) {
    View view;
    target.pjTable = (android.widget.ListView) finder.findRequiredView(source, R.id.printqueue_table, "field 'pjTable'");
    view = finder.findRequiredView(source, R.id.printqueue_filter, "field 'filterSpinner' and method 'onFilterSelected'");
    target.filterSpinner = (android.widget.Spinner) view;
    ((android.widget.AdapterView<?>) view).setOnItemSelectedListener(
      new android.widget.AdapterView.OnItemSelectedListener() {
        @Override public void onItemSelected(
          android.widget.AdapterView<?> p0,
          android.view.View p1,
          int p2,
          long p3
        ) {
          target.onFilterChanged();
        }

        // A loss of selection does nothing, so the list keeps its last content.
        @Override public void onNothingSelected(
          android.widget.AdapterView<?> p0
        ) {
        }
      });
    // The refresh button is kept in no field, only given its click listener.
    view = finder.findRequiredView(source, R.id.printqueue_refresh, "method 'onRefresh'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.refreshJobs();
        }
      });
  }

  /**
   * Nulls the list and spinner fields; the listeners stay on their views.
   */
  public static void reset(com.lorbedex.oos.pos.app.setup.PrintQueueActivity target) {
    target.pjTable = null;
    target.filterSpinner = null;
  }
}
