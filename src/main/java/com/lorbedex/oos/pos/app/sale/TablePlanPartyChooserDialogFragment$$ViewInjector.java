package com.lorbedex.oos.pos.app.sale;

import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.lorbedex.oos.pos.R;

/**
 * A class calling methods on the supplied object, to perform the field and method injections
 * for the specified target.
 */
public class TablePlanPartyChooserDialogFragment$$ViewInjector {
	public static void inject(ButterKnife.Finder finder, TablePlanPartyChooserDialogFragment target, Object source) {
		// findRequiredView fails when the id is missing from the inflated layout.
		target.resultsContainer = (LinearLayout) finder.findRequiredView(source, R.id.openbill_slot_container, "field 'resultsContainer'");
		target.resultsList = (ListView) finder.findRequiredView(source, R.id.openbill_slot_results, "field 'resultsList'");
	}

	public static void reset(TablePlanPartyChooserDialogFragment target) {
		// After reset the views must be injected again before setupList runs.
		target.resultsContainer = null;
		target.resultsList = null;
	}
}
