/*
 * Hosts the combo selection menus and ties the engine's combo state to the lifecycle. Back or
 * finishing cancels the combo sale, pausing pauses the engine, and resuming with no open
 * clarifications closes the activity.
 */
package com.lorbedex.oos.pos.app.sale;

import android.os.Bundle;

import com.lorbedex.oos.pos.R;
import com.lorbedex.oos.pos.app.base.PosActivity;

/**
 * The activity for navigating through the combo selection menus.
 */
public class ComboSaleActivity extends PosActivity {

	@Override
	public void onBackPressed() {
		posEngine.cancelComboSale();
		superBackPressed();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		posEngine.resume();

		setContentView(R.layout.activity_combosale);

		// After recreation the fragment manager restores the menu itself, so the menu is added
		// only on first creation.
		if (savedInstanceState == null) {
			getFragmentManager()
					.beginTransaction()
					.add(R.id.assortment_menu_fragment,
							new AssortmentMenuFragment())
					.commit();
		}

	}

	@Override
	protected void onPause() {
		super.onPause();

		if (isFinishing()) {
			posEngine.cancelComboSale();
		}
		posEngine.pause();
	}

	@Override
	protected void onResume() {
		// finish() does not return early, so the engine is still resumed.
		if (!posEngine.hasOpenClarifications()) {
			logger.error("combo sale active resuming despite no combo sale active!");
			finish();
		}
		posEngine.resume();
		super.onResume();
	}
}
