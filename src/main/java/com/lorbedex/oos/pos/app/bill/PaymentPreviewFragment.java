/*
 * Shows the total, received and change amounts of the current bill and updates them from POS
 * engine events. onCreateView binds the views, applies typefaces, takes the money formatter from
 * the configuration and clears the display. After that, each handled event goes to showBill, which
 * picks the labels by payment type and prints or blanks each amount.
 */
package com.lorbedex.oos.pos.app.bill;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.lorbedex.oos.pos.R;
import com.lorbedex.oos.pos.app.base.PosEngineListenerFragment;
import com.lorbedex.oos.pos.app.base.TypefaceHolder;
import com.lorbedex.oos.pos.business.engine.Bill;
import com.lorbedex.oos.pos.business.engine.PosEvent;
import com.lorbedex.oos.pos.entity.PaymentType;

import org.joda.money.format.MoneyFormatter;

public class PaymentPreviewFragment extends PosEngineListenerFragment {

	@InjectView(R.id.payment_preview_total_gross_text)			TextView totalGross;
	@InjectView(R.id.payment_preview_total_gross_label)			TextView totalGrossLabel;

	@InjectView(R.id.payment_preview_amount_received_text)		TextView receivedAmount;
	@InjectView(R.id.payment_preview_amount_received_label)		TextView receivedAmountLabel;

	@InjectView(R.id.payment_preview_amount_change_text)		TextView changeAmount;
	@InjectView(R.id.payment_preview_amount_change_label)		TextView changeAmountLabel;

	/**
	 * Taken from configManager in onCreateView, before the first showBill call.
	 */
	private MoneyFormatter moneyFormatter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_payment_preview, container, false);
		ButterKnife.inject(this, v);
		TypefaceHolder.applyEmphasisTypeface(totalGrossLabel, receivedAmountLabel, changeAmountLabel);
		TypefaceHolder.applyEmphasisTypeface(totalGross, receivedAmount, changeAmount);

		moneyFormatter = configManager.getMoneyFormatter();
		showBill(null);
		return v;
	}

	private void showBill(Bill bill) {
		// Online payments relabel the two lower rows as balance before and after. Invoices relabel
		// received and blank the change label. Anything else, including no bill, uses received and
		// change.
		if (bill != null && PaymentType.ONLINE.equals(bill.paymentType)) {
			receivedAmountLabel.setText(R.string.payment_online_balance_before);
			changeAmountLabel.setText(R.string.payment_online_balance_after);
		} else if (bill != null && PaymentType.INVOICE.equals(bill.paymentType)) {
			receivedAmountLabel.setText(R.string.L10N_REPORT_CASHLESS_INVOICE);
			changeAmountLabel.setText("");
		} else {
			receivedAmountLabel.setText(R.string.payment_amount_received);
			changeAmountLabel.setText(R.string.payment_amount_change);
		}
		// A null bill blanks all three amounts.
		if (bill != null) {
			totalGross.setText(moneyFormatter.print(bill.totalGross));
		} else {
			totalGross.setText("");
		}
		// received and change may each be null on a bill and then show as blank.
		if (bill != null && bill.received != null) {
			receivedAmount.setText(moneyFormatter.print(bill.received));
		} else {
			receivedAmount.setText("");
		}
		if (bill != null && bill.change != null) {
			changeAmount.setText(moneyFormatter.print(bill.change));
		} else {
			changeAmount.setText("");
		}
	}

	@Override
	public void onEvent(PosEvent event) {
		// These three event kinds carry a bill through EventWithBill; a voided bill clears the
		// display.
		if (event instanceof PosEvent.BillChangedEvent || event instanceof PosEvent.SlotSwitchedEvent || event instanceof PosEvent.BillSettledEvent) {
			showBill(((PosEvent.EventWithBill) event).getBill());
		} else if (event instanceof PosEvent.BillVoidedEvent) {
			showBill(null);
		} else {
			// Any event outside the four kinds given to the base constructor throws.
			throw new IllegalStateException("Cannot handle POS event "+event.getClass());
		}
	}

	/**
	 * Passes to the base fragment the four event classes that onEvent handles.
	 */
	public PaymentPreviewFragment() {
		super(PosEvent.BillChangedEvent.class, PosEvent.SlotSwitchedEvent.class, PosEvent.BillSettledEvent.class, PosEvent.BillVoidedEvent.class);
	}
}
