/*
 * Runs one SPayment transaction from a non-cancelable dialog for a bill payment, a post void or an
 * online charge. Factory methods store the mode, the amount and either a bill id or a card number
 * in the arguments. onStart derives the invoice id and signed amount, enforces the refund limit
 * and starts the transaction once. Results reach SPaymentService through onActivityResult, and
 * each onResume polls it through checkPaymentResult, which hands finished results to handleResult
 * and the host Listener.
 */
package com.lorbedex.oos.pos.app.payment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.lorbedex.oos.android.ui.DialogUtil;
import com.lorbedex.oos.common.util.StringHelper;
import com.lorbedex.oos.pos.R;
import com.lorbedex.oos.pos.app.base.DialogHelper;
import com.lorbedex.oos.pos.app.base.PosApplication;
import com.lorbedex.oos.pos.app.base.PosDialogFragment;
import com.lorbedex.oos.pos.app.base.TypefaceHolder;
import com.lorbedex.oos.pos.app.service.SPaymentService;
import com.lorbedex.oos.pos.business.config.ConfigManager;
import com.lorbedex.oos.pos.business.engine.Bill;
import com.lorbedex.oos.pos.business.engine.PosEngine;
import com.lorbedex.oos.pos.business.peripheral.PlainPrintable;
import com.lorbedex.oos.pos.entity.config.Cashier;

import java.util.UUID;

import javax.inject.Inject;

import org.joda.money.BigMoney;

/**
 * DialogFragment that runs an SPayment transaction for a bill payment, a post void or an online charge.
 */
public class PayWithSPaymentDialogFragment extends PosDialogFragment {
	
    /**
     * Pending marks an unknown outcome that the user must resolve. Otherwise a set errorMessage
     * means failure; failing that, a set successMessage means success, and receiptText is printed
     * when it has text.
     */
    public static class SPaymentPaymentResultWrapper {

        public boolean pending;
		public BigMoney amount;
		public String reference;
		public String successMessage;
		public String errorMessage;
        public String receiptText;
    }


	/**
	 * The host activity must implement this, or onStart dismisses the dialog. Bill modes pass a
	 * null reference, since only an online charge stores a card number.
	 */
	public static interface Listener {
		public void onPaymentResult(BigMoney amount, String reference, SPaymentPaymentResultWrapper result, Bundle arguments);
	}
	
	/**
	 * Set in onResume and cleared in onPause, so the dismiss paths close only a dialog that is
	 * currently resumed.
	 */
	static PayWithSPaymentDialogFragment activeFragment;

	@InjectView(R.id.paywithspayment_total_gross)
	TextView totalGrossText;
	
	@InjectView(R.id.paywithspayment_terminalmsg)
	TextView terminalMsgText;
	
	@Inject
	PosEngine posEngine;
	@Inject 
	ConfigManager configManager;
	@Inject
	SPaymentService paymentService;
	
	/**
	 * onStart runs each time the fragment becomes visible, so this flag keeps one instance from
	 * starting a second transaction.
	 */
	private boolean paymentStarted = false;

	/**
	 * Stored in the arguments by name and read back with valueOf, so renaming a constant breaks
	 * arguments that were already saved.
	 */
	private enum Mode { Payment, PostVoid, OnlineCharge };

	/**
	 * Returns null, meaning no limit, when pos.opi.maxRefundAmount is blank, unparseable or has no
	 * match. Without a semicolon the value is one amount for everyone. Otherwise it holds
	 * key:amount entries keyed by * or a cashier number, and the first entry that matches and
	 * parses wins, so with *:EUR 50;1234:EUR 200 cashier 1234 gets EUR 50.
	 */
	private BigMoney getMaxRefundAmount() {
		String maxRefundString = configManager.getDeviceConfiguration().specialParam("pos.opi.maxRefundAmount");

		if (StringHelper.hasText(maxRefundString)) {
			if (!maxRefundString.contains(";")) {
				try {
					return BigMoney.parse(maxRefundString);
				} catch(Exception e) {
					log.warn("failed parsing maxRefundAmount single '" + maxRefundString + "'", e);
				}
				return null;
				
			} else {
				Cashier cashier = posEngine.getActiveCashierOrRestaurant();
				for(String entry: maxRefundString.split(";")) {
					String[] twoParts = entry.split(":");
					if (twoParts.length == 2 && "*".equals(twoParts[0])) {
						try {
							return BigMoney.parse(twoParts[1]);
						} catch(Exception e) {
							log.warn("failed parsing maxRefundAmount default '" + entry + "'", e);
						}
					}
					if (twoParts.length == 2 && cashier != null && StringHelper.hasText(cashier.empNo) && cashier.empNo.equals(twoParts[0])) {
						try {
							return BigMoney.parse(twoParts[1]);
						} catch(Exception e) {
							log.warn("failed parsing maxRefundAmount empno '" + entry + "'", e);
						}
					}
				}
				return null;
			}

		} else {
			return null;
		}
	}
	/**
	 * Create a new PayWithSPayment DialogFragment for onlinecharge
	 */
	public static PayWithSPaymentDialogFragment createOnlineCharge(String scanCode, BigMoney chargeamount) {
		PayWithSPaymentDialogFragment fragment = new PayWithSPaymentDialogFragment();
		Bundle args = new Bundle();
		args.putString("cardNumber", scanCode);
		args.putSerializable("totalGross", chargeamount);
		args.putString("mode", Mode.OnlineCharge.name());
		
		fragment.setArguments(args);
		fragment.setCancelable(false);
		return fragment;
	}

	/**
	 * Create a new PayWithSPayment DialogFragment for payment
	 */
	public static PayWithSPaymentDialogFragment createPayment(long billId, BigMoney totalGross) {
		PayWithSPaymentDialogFragment fragment = new PayWithSPaymentDialogFragment();
		Bundle args = new Bundle();
		args.putLong("billId", billId);
		args.putSerializable("totalGross", totalGross);
		args.putString("mode", Mode.Payment.name());
		
		fragment.setArguments(args);
		fragment.setCancelable(false);
		return fragment;
	}

	
	/**
	 * Create a new PayWithSPayment DialogFragment for post void
	 */
	public static PayWithSPaymentDialogFragment createPostVoid(long billId, BigMoney totalGross, String voidReason) {
		PayWithSPaymentDialogFragment fragment = new PayWithSPaymentDialogFragment();
		Bundle args = new Bundle();
		args.putLong("billId", billId);
		args.putSerializable("totalGross", totalGross);
		args.putString("mode", Mode.PostVoid.name());
		args.putString("voidReason", voidReason);
		
		fragment.setArguments(args);
		fragment.setCancelable(false);
		return fragment;
	}
	



	/**
	 * An error message wins over a success message; with both null nothing happens. The listener
	 * gets the amount and card number from the arguments, not from the result.
	 */
	public void handleResult(SPaymentPaymentResultWrapper result, Listener listener) {
		Bundle args = getArguments();
		String cardNumber = args.getString("cardNumber");
		BigMoney totalGross = (BigMoney)args.getSerializable("totalGross");

		if (result.errorMessage != null) {
			DialogHelper.showMessageText(R.string.error_pos_opi_failed, ""+result.errorMessage, null, getActivity());
		
		} else if (result.successMessage != null) {
			// The seller receipt is printed only when the result carries text and the device does
			// not set pos.opi.suppressSellerReceipt.
			if (StringHelper.hasText(result.receiptText) && !configManager.getDeviceConfiguration().specialParamBool("pos.opi.suppressSellerReceipt")) {
				PlainPrintable plainPrintable = new PlainPrintable(result.receiptText);
				if (plainPrintable.getText() != null && !plainPrintable.getText().trim().isEmpty()) {
					// print out the payment receipt
					PrinterHelper.printPlain(plainPrintable);
				}
			}

			if (listener != null) {
				listener.onPaymentResult(totalGross, cardNumber, result, args);
				
			} else {
				// With no listener the result is not delivered, so only a log entry and a long
				// toast remain.
				log.error("paymentListenerActivity=null");
				DialogHelper.makeToastFromResource(PosApplication.getInstance(), R.string.paymentOPISuccessPosFail, Toast.LENGTH_LONG).show();
			}
		}
	}


	/**
	 * Called on every resume; a null result means there is nothing to show. A pending result keeps
	 * the dialog open and offers to repeat the last service message or to close. Any other result
	 * closes the dialog and goes to handleResult with the activity as listener.
	 */
	public void checkPaymentResult() { 
		SPaymentPaymentResultWrapper result = paymentService.takePaymentResult();
		if (result != null && result.pending) {
			DialogHelper.showAlertWithButtons(R.string.error_pos_spayment_unknown_title, getString(R.string.error_pos_spayment_unknown_text),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							paymentService.repeatLastMessage(PayWithSPaymentDialogFragment.this);
						}
					}, getActivity(), R.string.error_pos_spayment_unknown_button,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (activeFragment != null)
								DialogUtil.dismissDialog(activeFragment.getDialog(), activeFragment.getActivity());
						}			
					});

		} else if (result != null) {
			if (activeFragment != null)
				DialogUtil.dismissDialog(activeFragment.getDialog(), activeFragment.getActivity());
			handleResult(result, (Listener)getActivity());
		}
	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Each activity result is forwarded to the service together with this fragment, as when
		// the transaction starts.
		paymentService.onPaymentResult(requestCode, resultCode, data, this);
	}



	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity());
		dialog.setContentView(R.layout.fragment_pay_with_spayment);
		ButterKnife.inject(this, dialog);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);

		// populate texts from constructor-params
		Bundle args = getArguments();
		
		Mode mode = Mode.valueOf(args.getString("mode"));
		// An online charge is titled with the charge-amount label; bill modes show the bill label
		// and the bill id.
		dialog.setTitle(mode==Mode.OnlineCharge?getResources().getText(R.string.onlinepayment_label_chanrgeamount):getResources().getText(R.string.bill) + " " + args.getLong("billId"));
		setTitleTextSize(dialog, R.dimen.textsize_gen30sp);

		// Labels depend on mode and sign, and the printed figure is never negative: a payment of
		// -5.00 shows as a refund of 5.00, while a post void of 20.00 shows as a refund of 20.00.
		BigMoney totalGross = (BigMoney)args.getSerializable("totalGross");
		// a post void shows a positive amount as refund
		if (mode == Mode.Payment || mode == Mode.OnlineCharge) {
			if (totalGross.isPositiveOrZero())
				totalGrossText.setText(getResources().getText(R.string.payment_total_gross) + " " + configManager.getMoneyFormatter().print(totalGross));
			else // negative values: swap labels and show the negated amount
				totalGrossText.setText(getResources().getText(R.string.payment_total_refund) + " " + configManager.getMoneyFormatter().print(totalGross.negated()));
		} else {
			if (totalGross.isPositiveOrZero())
				totalGrossText.setText(getResources().getText(R.string.payment_total_refund) + " " + configManager.getMoneyFormatter().print(totalGross));
			else // negative values: swap labels and show the negated amount
				totalGrossText.setText(getResources().getText(R.string.payment_total_gross) + " " + configManager.getMoneyFormatter().print(totalGross.negated()));
		}
		TypefaceHolder.applyTypeface(totalGrossText);

		return dialog;
	}
	
	
	@Override
	public void onPause() {
		super.onPause();
		activeFragment = null;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		activeFragment = this;
		
		// Picks up a result that may have arrived while the fragment was paused.
		checkPaymentResult();
	}
	
	

	@Override
	public void onStart() {
		super.onStart();

		// Without a Listener host no result could be delivered, so the dialog closes before any
		// transaction starts.
		if (!(getActivity() instanceof Listener)) {
			DialogHelper.makeToast(getActivity(), "not SPayment enabled: "+getActivity().getClass(), Toast.LENGTH_LONG).show();
			log.error("not SPayment enabled: "+getActivity().getClass());
			this.dismiss();
			return;
		}
		
		Bundle args = getArguments();
		
		Mode mode = Mode.valueOf(args.getString("mode"));
		
		long tenantId = configManager.getDeviceConfiguration().tenantId;

		String invoiceId;
		BigMoney amount;
		
		// An online charge has no bill, so its id is CHARGE- plus a random UUID, and the stored
		// amount is used. Bill modes load the bill and use its global id for this tenant; a post
		// void adds -VOID and negates the total. Every id then gets a colon and the first eight
		// characters of a new UUID appended.
		switch(mode) {
			case OnlineCharge:
				invoiceId = "CHARGE-" + UUID.randomUUID().toString();
				amount = ((BigMoney)args.getSerializable("totalGross"));
				break;
				
			case Payment:
				Bill loadedBill = posEngine.loadBill(args.getLong("billId"));
				invoiceId = loadedBill.globalBillId(tenantId);
				amount = loadedBill.totalGross;
				break;
				
			case PostVoid:
				Bill loadedBillPostVoid = posEngine.loadBill(args.getLong("billId"));
				invoiceId = loadedBillPostVoid.globalBillId(tenantId) + "-VOID";
				amount = loadedBillPostVoid.totalGross.negated();
				break;
			
			default:
				throw new RuntimeException("unknown payment mode "+mode);
		}

		// unique...
		invoiceId += ":" + UUID.randomUUID().toString().substring(0, 8);

		// Only negative amounts outside a post void are limited, and they are checked against the
		// negated limit: with a limit of 50, -80 is refused while -30 proceeds. A refusal shows a
		// message whose button dismisses the dialog, and no transaction starts.
		if (amount.isNegative() && mode != Mode.PostVoid) {
			BigMoney maxRefundAmount = getMaxRefundAmount();
			if (maxRefundAmount != null) {
				if (maxRefundAmount.isPositive())
					maxRefundAmount = maxRefundAmount.negated();
				
				if (amount.isLessThan(maxRefundAmount)) {
					log.warn("SPayment payment rejected due to maxRefundAmount: " + amount + " < " + maxRefundAmount);
					DialogHelper.showMessageText(R.string.error_general_title, getString(R.string.payment_maxRefundViolated), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							PayWithSPaymentDialogFragment.this.dismiss();
						}
					}, getActivity());
					return;
				}
			}
		}

		// All modes start the service in its Payment mode; a post void differs only by its negated
		// amount and its -VOID invoice id.
		if (!paymentStarted) {
			posEngine.loadBill(args.getLong("billId"));
			paymentService.startTransaction(SPaymentService.Mode.Payment, amount, invoiceId, this);
			paymentStarted = true;
		}
	}


}
