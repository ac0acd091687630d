/*
 * Sets the bill's sales type through PosEngine when one of the two sales type buttons is pressed,
 * reporting an IllegalPosOperationException through ExceptionHelper with the activity set in
 * attachActivity.
 */
package com.lorbedex.oos.pos.app.payment;

import android.app.Activity;

import com.lorbedex.oos.pos.app.base.ExceptionHelper;
import com.lorbedex.oos.pos.business.engine.Bill;
import com.lorbedex.oos.pos.business.engine.IllegalPosOperationException;
import com.lorbedex.oos.pos.business.engine.PosEngine;
import com.lorbedex.oos.pos.entity.SalesType;

import javax.inject.Inject;

/**
 * Let user select between {@link SalesType#IN_HOUSE} and {@link SalesType#TAKE_AWAY}.
 */
public class PaymentSalesTypeHandler extends PaymentComponentHandler {

	@Inject
	PosEngine posEngine;

	@Override
	public void attachActivity(Bill bill, Activity activity) {
		// Only delegates, so the inherited activity is set for the error handling of both buttons.
		super.attachActivity(bill, activity);
	}

	/**
	 * {@link SalesType#IN_HOUSE}
	 */
	public void salesTypeInHouse() {
		try {
			posEngine.setSalesType(SalesType.IN_HOUSE);
		} catch (IllegalPosOperationException e) {
			ExceptionHelper.handleIllegalOperation(e, activity);
		}
	}

	/**
	 * {@link SalesType#TAKE_AWAY}
	 */
	public void salesTypeTakeAway() {
		try {
			// Each method passes a fixed SalesType with no toggle, so pressing the current type
			// again still calls the engine.
			posEngine.setSalesType(SalesType.TAKE_AWAY);
		} catch (IllegalPosOperationException e) {
			ExceptionHelper.handleIllegalOperation(e, activity);
		}
	}

}
