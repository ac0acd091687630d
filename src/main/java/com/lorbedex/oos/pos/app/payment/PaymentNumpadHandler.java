/*
 * Turns numpad presses in the payment dialog into changes of the received money held by PosEngine,
 * reporting IllegalPosOperationException through ExceptionHelper. attachActivity must run first:
 * it sets the inherited activity used for every button lookup, caches the bill total and decides
 * tipMode from the configured "TRINKG" PLU. onBillChanged keeps the cached total current and
 * relabels the exact-amount button when the customer has overpaid in tip mode. The input methods
 * give haptic feedback, call applyTip with null, then edit the received amount, while
 * payExactAmount can instead book an overpayment as tip.
 */
package com.lorbedex.oos.pos.app.payment;

import android.app.Activity;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lorbedex.oos.pos.R;
import com.lorbedex.oos.pos.app.base.ExceptionHelper;
import com.lorbedex.oos.pos.business.config.ConfigManager;
import com.lorbedex.oos.pos.business.engine.Bill;
import com.lorbedex.oos.pos.business.engine.IllegalPosOperationException;
import com.lorbedex.oos.pos.business.engine.PosEngine;
import com.lorbedex.oos.pos.entity.PLU;
import com.lorbedex.oos.pos.entity.ProductType;

import java.math.BigDecimal;

import javax.inject.Inject;

import org.joda.money.BigMoney;

/**
 * Numpad of the payment dialog.
 * Comes with digits + <code>00</code>, functions for del and delete all, fixed amounts and a trigger to pay the exact amount.
 */
public class PaymentNumpadHandler extends PaymentComponentHandler {


	@Inject
	PosEngine posEngine;

	@Inject
	ConfigManager configManager;

	/**
	 * True when the tip PLU "TRINKG" is measured in money and its product is of type TIP_COMPANY or TIP_STAFF.
	 */
	private boolean tipMode;

	/**
	 * Gross total of the latest bill passed to attachActivity or onBillChanged; payExactAmount
	 * copies it into the received amount rather than the total of the bill it fetches itself.
	 */
	private BigMoney cachedTotal;

	@Override
	public void onBillChanged(Bill bill) {
		cachedTotal = bill.totalGross;
		TextView payExactButton = (TextView) activity.findViewById(R.id.numpad_button_pay_exact_amount);
		// Same test as in payExactAmount, so the label reads tip exactly when a press would book a
		// tip; e.g. total 8.50 and received 10.00 in tip mode gives the tip label, while a null or
		// non-positive received amount keeps the exact-amount label.
		if(tipMode && bill.received!=null && bill.received.isPositive() && bill.received.isGreaterThan(bill.totalGross)){
			payExactButton.setText(R.string.numpad_tip);
		} else{
			payExactButton.setText(R.string.numpad_exact_amount);
		}
	}

	@Override
	public void attachActivity(Bill posBillData, Activity activity) {
		super.attachActivity(posBillData, activity);
		cachedTotal = posBillData.totalGross;

		PLU tipPlu = configManager.findPluByCode("TRINKG");

		// A missing PLU leaves isMoneyMode false, and the && chains stop before tipPlu.product is
		// read, so tipMode ends up false rather than failing.
		boolean isMoneyMode = tipPlu!=null && tipPlu.isMeasuredInMoney();
		boolean isTipCompany = isMoneyMode && tipPlu.product.type == ProductType.TIP_COMPANY;
		boolean isTipStaff = isMoneyMode && tipPlu.product.type == ProductType.TIP_STAFF;
		tipMode = isTipCompany || isTipStaff;
	}

	public void appendDoubleZero() {
		try {
			activity.findViewById(R.id.numpad_button_00).performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
			// Each edit of the received amount is preceded by applyTip with null, the counterpart
			// of the computed tip passed in payExactAmount.
			posEngine.applyTip(null);
			posEngine.scaleReceivedMoneyUp(2);
		} catch (IllegalPosOperationException e) {
			ExceptionHelper.handleIllegalOperation(e, activity);
		}
	}

	/**
	 * Appends the digit shown on the pressed button to the received amount.
	 */
	public void appendNumberToAmount(Button numberButton) {
		// The digit comes from the button label, e.g. "7" gives 7; the parse sits before the try,
		// so a NumberFormatException is not routed to ExceptionHelper.
		int addedNumber = Integer.valueOf(numberButton.getText().toString());
		try {
			numberButton.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
			posEngine.applyTip(null);
			posEngine.addToReceivedMoney(addedNumber);
		} catch (IllegalPosOperationException e) {
			ExceptionHelper.handleIllegalOperation(e, activity);
		}
	}

	public boolean clear() {
		try {
			activity.findViewById(R.id.numpad_button_del).performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
			posEngine.applyTip(null);
			posEngine.replaceReceivedMoney(configManager.getPosEngineConfiguration().zero().getAmount());
			return true;
		} catch (IllegalPosOperationException e) {
			ExceptionHelper.handleIllegalOperation(e, activity);
			// Returns true on failure as well, so the long press is consumed either way.
			return true;
		}
	}

	public void payAmountOfFifty(View view) {
		try {
			activity.findViewById(R.id.numpad_button_pay_50).performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
			posEngine.applyTip(null);
			posEngine.replaceReceivedMoney(new BigDecimal("50"));
		} catch (IllegalPosOperationException e) {
			ExceptionHelper.handleIllegalOperation(e, activity);
		}
	}

	public void payAmountOfFive(View view) {
		try {
			activity.findViewById(R.id.numpad_button_pay_5).performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
			posEngine.applyTip(null);
			posEngine.replaceReceivedMoney(new BigDecimal("5"));
		} catch (IllegalPosOperationException e) {
			ExceptionHelper.handleIllegalOperation(e, activity);
		}
	}

	public void payAmountOfTen(View view) {
		try {
			activity.findViewById(R.id.numpad_button_pay_10).performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
			posEngine.applyTip(null);
			posEngine.replaceReceivedMoney(new BigDecimal("10"));
		} catch (IllegalPosOperationException e) {
			ExceptionHelper.handleIllegalOperation(e, activity);
		}
	}

	/**
	 * Exact amount button of the numpad; in tip mode an overpayment is applied as tip instead.
	 */
	public void payExactAmount() {
		try {
			activity.findViewById(R.id.numpad_button_pay_exact_amount).performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
			Bill bill = posEngine.getCurrentBill();
			// A missing bill becomes an IllegalPosOperationException so it reaches the same dialog
			// as engine errors.
			if(bill == null) throw new IllegalPosOperationException("no current bill");
			// Worked case: total 8.50 and received 10.00 in tip mode books a tip of 1.50 in the
			// total's currency and leaves the received amount unchanged.
			if(tipMode && bill.received != null && bill.received.isPositive() && bill.received.isGreaterThan(bill.totalGross)){
				// overpaid: apply the difference as tip
				posEngine.applyTip(BigMoney.of(bill.totalGross.getCurrencyUnit(), bill.received.minus(bill.totalGross).getAmount()));
			} else {
				posEngine.applyTip(null);
				// A negative total sets the received amount to zero instead; e.g. a cached total
				// of -3.00 gives received 0.
				if(cachedTotal.getAmount().compareTo(BigDecimal.ZERO)>=0){
					posEngine.replaceReceivedMoney(cachedTotal.getAmount());
				} else {
					posEngine.replaceReceivedMoney(BigDecimal.ZERO);
				}
			}
		} catch (IllegalPosOperationException e) {
			// Unlike the other keys, errors here go to showIllegalOperationDialog with the
			// exception's message, which covers the "no current bill" case.
			ExceptionHelper.showIllegalOperationDialog(e, e.getMessage(), activity);
		}
	}

	public void removeLastNumber() {
		try {
			activity.findViewById(R.id.numpad_button_del).performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
			posEngine.applyTip(null);
			posEngine.removeLastReceivedDigit();
		} catch (IllegalPosOperationException e) {
			ExceptionHelper.handleIllegalOperation(e, activity);
		}
	}


}
