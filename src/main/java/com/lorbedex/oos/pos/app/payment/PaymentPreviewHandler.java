/*
 * Shows the bill's gross total and received amount as formatted money, refreshing both on attach
 * and on each bill change. attachActivity must run after view and Dagger injection, since it reads
 * configManager and fills the text views, and it sets moneyFormatter before the first update.
 */
package com.lorbedex.oos.pos.app.payment;

import android.app.Activity;
import android.widget.TextView;

import butterknife.InjectView;

import com.lorbedex.oos.pos.R;
import com.lorbedex.oos.pos.business.config.ConfigManager;
import com.lorbedex.oos.pos.business.engine.Bill;

import javax.inject.Inject;

import org.joda.money.BigMoney;
import org.joda.money.format.MoneyFormatter;

/**
 * Displays the total value and the received amount of the bill.
 */
public class PaymentPreviewHandler extends PaymentComponentHandler {

	@Inject
	ConfigManager configManager;

	private MoneyFormatter moneyFormatter;

	@InjectView(R.id.payment_total_gross_text)
	TextView totalGross;

	@InjectView(R.id.payment_amount_received_text)
	TextView receivedAmount;

	private void updateAmounts(Bill bill) {
		BigMoney total = bill.totalGross;
		// A null amount shows empty text instead of reaching the formatter.
		totalGross.setText(total != null ? moneyFormatter.print(total) : "");
		BigMoney received = bill.received;
		receivedAmount.setText(received != null ? moneyFormatter.print(received) : "");
	}

	@Override
	public void onBillChanged(Bill bill) {
		updateAmounts(bill);
	}

	@Override
	public void attachActivity(Bill bill, Activity activity) {
		super.attachActivity(bill, activity);
		moneyFormatter = configManager.getMoneyFormatter();
		updateAmounts(bill);
	}

}
