/*
 * A bill preview whose bill is set directly through setBill instead of by POS events. When its
 * view is recreated, it reloads that bill from the billId argument.
 */
package com.lorbedex.oos.pos.app.bill;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorbedex.oos.pos.business.engine.Bill;
import com.lorbedex.oos.pos.business.engine.PosEvent;

public class RefreshableBillPreviewFragment extends BillPreviewFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		// Only a fragment created with arguments can store the id; without them nothing is loaded
		// here.
		if (getArguments() != null) {
			showBill(engine.loadBill(getArguments().getLong("billId")));
		}
		return view;
	}

	@Override
	public void onEvent(PosEvent event) {
		// POS events are ignored; the shown bill is set through setBill.
	}

	public void setBill(Bill bill) {
		// Stores the id so a recreated view reloads this bill; a null bill removes it.
		if (getArguments() != null) {
			if (bill != null) {
				getArguments().putLong("billId", bill.id);
			} else {
				getArguments().remove("billId");
			}
		}
		showBill(bill);
	}
}
