/*
 * Supplies OpenPosTask's openPos step by calling posManager.emergencyOpen with the cashier and
 * amount fixed at construction. Any PosOpeningException from it is thrown on to whatever calls
 * openPos. The package-private constructor limits creation to this package.
 */
package com.lorbedex.oos.pos.app.setup;

import android.app.FragmentManager;
import android.content.Context;

import com.lorbedex.oos.comm.common.PosOpeningException;
import com.lorbedex.oos.pos.entity.config.Cashier;

import org.joda.money.BigMoney;

/**
 * Opens the POS through the emergency path for the given cashier and amount.
 *
 */
public class EmergencyOpenPosTask extends OpenPosTask {

	private volatile Cashier cashier;
	private volatile BigMoney amount;
	
	EmergencyOpenPosTask (Context context, FragmentManager fragmentManager, Cashier cashier, BigMoney amount) {
		super(context, fragmentManager);
		this.cashier = cashier;
		this.amount = amount;
	}
	
	@Override
	protected void openPos() throws PosOpeningException {
		posManager.emergencyOpen(cashier, amount);
	}
	
}
