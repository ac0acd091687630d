/*
 * Drives the payment buttons of the payment screen. attachActivity caches the money formatter and
 * sets the button states, and onBillChanged re-evaluates them whenever the bill changes. The click
 * handlers wired by PaymentTriggerHandler$$ViewInjector start the chosen payment or discount flow.
 * Card payment branches on the engine's card mode to pick a dialog. Cash payment prefers a
 * configured cash machine; otherwise it settles locally, or sends a request when the engine is a
 * client. A single configured discount is applied directly. moneyFormatter is assigned only in
 * attachActivity, so onBillSettled depends on that call having happened.
 */
package com.lorbedex.oos.pos.app.payment;

import android.app.Activity;
import android.os.Bundle;
import android.view.HapticFeedbackConstants;
import android.widget.Button;

import butterknife.InjectView;

import com.lorbedex.oos.common.util.StringHelper;
import com.lorbedex.oos.pos.R;
import com.lorbedex.oos.pos.app.base.ExceptionHelper;
import com.lorbedex.oos.pos.app.service.CashmaticService;
import com.lorbedex.oos.pos.app.service.PosEngineClientPaymentTask;
import com.lorbedex.oos.pos.app.service.PosEngineClientSyncTask;
import com.lorbedex.oos.pos.business.config.ConfigManager;
import com.lorbedex.oos.pos.business.engine.Bill;
import com.lorbedex.oos.pos.business.engine.IllegalPosOperationException;
import com.lorbedex.oos.pos.business.engine.PaymentFailedException;
import com.lorbedex.oos.pos.business.engine.PosEngine;
import com.lorbedex.oos.pos.entity.Discount;
import com.lorbedex.oos.pos.entity.DiscountType;
import com.lorbedex.oos.pos.entity.PaymentType;
import com.lorbedex.oos.pos.entity.config.Cashier;
import com.lorbedex.oos.pos.entity.config.PaymentMode;

import java.util.EnumSet;
import java.util.List;

import javax.inject.Inject;

import org.joda.money.format.MoneyFormatter;

public class PaymentTriggerHandler extends PaymentComponentHandler {

	@Inject
	ConfigManager configManager;
	
	@Inject
	PosEngine posEngine;  
	
	@Inject
	CashmaticService cashmaticService;
	
	@InjectView(R.id.payment_button_pay_cash)
	Button payCashButton;
	
	@InjectView(R.id.payment_button_pay_card)
	Button payWithCardButton;

	@InjectView(R.id.payment_button_invoice)
	Button payWithInvoiceButton;
	
	@InjectView(R.id.payment_button_discount)
	Button discountButton;

	private MoneyFormatter moneyFormatter;
	
	/**
	 * Enables only the cash and discount buttons, from the bill, the payment mode, the configured
	 * cash machines and the active cashier; the card and invoice buttons are never touched here.
	 */
	private void updateButtons(Bill bill) {
		
		// A missing bill or card-only mode disables cash, whatever the machine check below
		// decides.
		boolean paymentEnabled = (bill != null) && (posEngine.getPaymentMode() != PaymentMode.CardOnly);
		
		// cash payment is also enabled when the bill is not covered, if a cash machine is configured
		final boolean cashPaymentActivated = (bill != null && bill.received != null)
				&& !bill.received.isLessThan(bill.totalGross)
				|| PayWithCashlogyDialogFragment.isCashlogyConfigured(configManager)
				|| PayWithCashmaticDialogFragment.isCashmaticConfigured(configManager);
		
		// && binds tighter than ||, so cash needs received at or above totalGross (e.g. 20.00
		// received against 18.50) unless either cash machine is configured. paymentEnabled still
		// gates both cases.
		payCashButton.setEnabled(paymentEnabled && cashPaymentActivated);
		
		final Cashier cashier = posEngine.getActiveCashierOrRestaurant();
		final List<Discount> discountList = configManager.findDiscountsByType(
				EnumSet.of(DiscountType.PERCENTAGE, DiscountType.ABSOLUTE_AMOUNT));
		
		// Disabled when there are no percentage or absolute discounts, payment discounts already
		// exist, no cashier or restaurant is active, or that cashier lacks GrantDiscount.
		if (discountList.isEmpty() || posEngine.hasPaymentDiscounts() || cashier==null || !cashier.may(Cashier.CashierPermission.GrantDiscount)) {
			discountButton.setEnabled(false);
		} else {
			discountButton.setEnabled(true);
			//adjust button text if you just have 1 discount available
			if (discountList.size() == 1) {
				// The single discount's name on the button matches discountTriggered, which
				// applies that discount without a dialog.
				discountButton.setText(discountList.get(0).name);
			}
		}	
	}

	@Override
	public void onBillChanged(Bill bill) {
		updateButtons(bill);
	}

	@Override
	public void onBillSettled(Bill bill, Integer printerId) {
		// Shows the billSettledDialog with the gross, received and change amounts formatted by the
		// cached formatter, together with the payment type, payment info, bill id and the printer
		// id passed in.
		PaymentSettledDialogFragment.newInstance(
				moneyFormatter.print(bill.totalGross), 
				moneyFormatter.print(bill.received), 
				moneyFormatter.print(bill.change), 
				bill.paymentType,
				bill.paymentInfo,
				bill.id,
				printerId
			).show(activity.getFragmentManager(), "billSettledDialog");		
	}	
	
	@Override
	public void attachActivity(Bill bill, Activity activity) {		
		super.attachActivity(bill, activity);
		// This is the only place moneyFormatter is set, so it must run before onBillSettled is
		// called.
		moneyFormatter = configManager.getMoneyFormatter();
		updateButtons(bill);
	}
	
	/* All Button Click Handler */
	public void cardPaymentTriggered() {
		// make sure engine is in payment mode
		posEngine.resetPayment();
		
	    // Fetched after the reset; a null bill ends the click with no dialog.
	    Bill bill = posEngine.getCurrentBill();

		if (bill == null) {
			return;
		}
		
		// The card modes are checked in the order manual, then the three below. If none matches,
		// the click does nothing beyond the reset.
		if (posEngine.isManualCardPayment()) {
			String alwaysSettleTo = configManager.getDeviceConfiguration().specialParam("pos.paymentManualCard.alwaysBookAs");
			// An active alwaysBookAs value skips the card dialog and books the full total at once.
			// A blank value or one starting with // counts as switched off.
			if (StringHelper.hasText(alwaysSettleTo) && !alwaysSettleTo.startsWith("//")) {
			
				// Direct booking needs the activity to implement the card dialog's listener;
				// otherwise the handler logs an error and returns without booking.
				if (!(activity instanceof PayWithCardDialogFragment.Listener)) {
				    logger.error("not manual payment enabled: " + activity.getClass().getSimpleName());
					return;
				}
				
				PayWithCardDialogFragment.Listener listener = (PayWithCardDialogFragment.Listener) activity;
				
				// Only dc, in any letter case, books as PaymentType.DC. Any other active value
				// books as CC; e.g. visa gives CC.
				boolean viaDC = alwaysSettleTo.equalsIgnoreCase("dc");
				listener.onPaymentTypeChosen(bill.totalGross, viaDC ? PaymentType.DC : PaymentType.CC, new Bundle());
				
			} else {
				PayWithCardDialogFragment.newPayment(bill.id, bill.totalGross, null).show(activity.getFragmentManager(), "payWithCardDialog");
			}			
		} else if (posEngine.isSumUpCardPayment()) {
			PayWithSumupDialogFragment.newInstance(bill.id, bill.totalGross).show(activity.getFragmentManager(), "payWithSumupDialog");
			// The dialog is shown first, and then the engine is asked to start the payment.
			posEngine.requestSumUpPayment();
		} else if (posEngine.isOpiCardPayment()) {
			boolean showTipPrompt = TipPromptDialogFragment.shouldShowTipPrompt(configManager);
			// The tip prompt comes first only when it is enabled, no tip line exists yet and the
			// total is positive. A zero or negative total goes straight to the payment dialog.
			if (showTipPrompt && bill.tipLine == null && bill.totalGross != null && bill.totalGross.isPositive()) {
				TipPromptDialogFragment.newInstance(bill.id, bill.totalGross).show(activity.getFragmentManager(), "payWithTipPromptDialog");
			} else {
				PayWithOPIDialogFragment.newPaymentInstance(bill.id, bill.totalGross).show(activity.getFragmentManager(), "payWithOpiDialog");				
			}
		} else if (posEngine.isSPaymentCardPayment()) {
			boolean showTipPrompt = TipPromptDialogFragment.shouldShowTipPrompt(configManager);
			// Same tip rule as the branch above; only the payment dialog differs.
			if (showTipPrompt && bill.tipLine == null && bill.totalGross != null && bill.totalGross.isPositive()) {
				TipPromptDialogFragment.newInstance(bill.id, bill.totalGross).show(activity.getFragmentManager(), "payWithTipPromptDialog");
			} else {
				PayWithSPaymentDialogFragment.createPayment(bill.id, bill.totalGross).show(activity.getFragmentManager(), "payWithSPaymentDialog");
			}
		}
	}

	public void cashPaymentTriggered() {
	    Bill bill = posEngine.getCurrentBill();
	    try {
	    	// vibrate immediately
	    	activity.findViewById(R.id.payment_button_pay_cash).performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);		
	    	
	    	// Configured cash machines are checked in this order and return early, so for them
	    	// neither the client request nor finishPayment runs.
	    	if (PayWithCashlogyDialogFragment.isCashlogyConfigured(configManager)) {
		        PayWithCashlogyDialogFragment.newPaymentFragment(bill.id, bill.totalGross).show(activity.getFragmentManager(), "payWithCashlogyDialog");
	    		return;
	    	} else if (PayWithCashmaticDialogFragment.isCashmaticConfigured(configManager)) {
		        PayWithCashmaticDialogFragment.newPaymentInstance(bill.id, bill.totalGross).show(activity.getFragmentManager(), "payWithCashmaticDialog");
		        return;
	    	}
    	
            // does not serve Cashlogy payments
	    	if (posEngine.isClient()) {
	    		// sync first
	    		if (PosEngineClientSyncTask.isSyncPending()) {
	    			// While a sync is pending, the click is dropped without any message, and the
	    			// user must press the button again afterwards.
	    			return;
	    		}
	    		
	    		// A client does not settle the bill itself; it sends a CASH payment request
	    		// through an async task.
	    		new PosEngineClientPaymentTask(activity, activity.getFragmentManager(), configManager, posEngine.asPosEngineClient().createPaymentRequest(PaymentType.CASH)).execute();
	    	} else {
                // A non-client engine settles the current bill directly.
                posEngine.finishPayment();
	    	}	    	
        } catch (IllegalPosOperationException e) {
        	// Illegal-operation and payment failures from any branch are shown to the user; other
        	// exceptions propagate.
        	ExceptionHelper.handleIllegalOperation(e, activity);
        } catch (PaymentFailedException e) {
            ExceptionHelper.showErrorWithDetail(e, "Payment via Cash failed", R.string.payment_failed, activity);
        }
	}
	
	public void discountTriggered() {
		// discounts of percentage or absolute amount type
		final List<Discount> discountList = configManager.findDiscountsByType(
				EnumSet.of(DiscountType.PERCENTAGE, DiscountType.ABSOLUTE_AMOUNT));
		
		//if only 1 discount you can make a direct call to apply discount and dont need the Dialog
		if (discountList.size() == 1) {
			try {
				// Exactly one discount is applied directly. Any other count opens the selection
				// dialog, though updateButtons disables the button when the list is empty.
				posEngine.applyDiscount(discountList.get(0));
			} catch (IllegalPosOperationException e) {
				ExceptionHelper.handleIllegalOperation(e, activity);
			}		
		} else {
			DiscountSelectionDialogFragment discountSelectionFragment =DiscountSelectionDialogFragment.newInstance();
			// Retained so the dialog fragment survives activity recreation.
			discountSelectionFragment.setRetainInstance(true);
			discountSelectionFragment.show(activity.getFragmentManager(), "discountSelectionDialog");
		}
	}
	
	public void invoicePaymentTriggered() {
	    Bill bill = posEngine.getCurrentBill();
	    if (bill != null) {
	    	// With no open bill, the click does nothing.
	    	PayWithInvoiceDialogFragment.newInstance(bill.id, bill.totalGross).show(activity.getFragmentManager(), "payWithOpiDialog");	    	
	    }
	}

}
