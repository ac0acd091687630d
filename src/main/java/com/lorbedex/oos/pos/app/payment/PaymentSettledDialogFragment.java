/*
 * Shows the dialog that closes a finished payment for a bill. It lists the total, amount received
 * and change, opens the cash drawer, and prints receipts and kitchen tickets; it also offers an
 * e-bill QR code and an invoice download. newInstance packs the values into arguments, and
 * onCreateDialog injects the services, reads those arguments and wires the buttons. When the
 * signing service is connected, a WaitForTseSignatureTask runs first and its success callback does
 * the printing and e-bill setup; otherwise that work runs at once. onSaveInstanceState marks the
 * bill settled, which stops a restored dialog from printing again.
 */
package com.lorbedex.oos.pos.app.payment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorbedex.oos.android.ui.DialogUtil;
import com.lorbedex.oos.android.ui.DropshadowDynamicUtil;
import com.lorbedex.oos.comm.common.ServerCommunication;
import com.lorbedex.oos.common.util.ProgressListener;
import com.lorbedex.oos.pos.R;
import com.lorbedex.oos.pos.app.base.GuardedDialog;
import com.lorbedex.oos.pos.app.base.PosActivity;
import com.lorbedex.oos.pos.app.base.PosApplication;
import com.lorbedex.oos.pos.app.base.TaskListener;
import com.lorbedex.oos.pos.app.base.TypefaceHolder;
import com.lorbedex.oos.pos.app.service.EBillService;
import com.lorbedex.oos.pos.business.config.ConfigManager;
import com.lorbedex.oos.pos.business.engine.IllegalPosOperationException;
import com.lorbedex.oos.pos.business.engine.PosEngine;
import com.lorbedex.oos.pos.business.fiscal.TseService;
import com.lorbedex.oos.pos.comm.fiscal.TseUtil;
import com.lorbedex.oos.pos.entity.PaymentType;
import com.lorbedex.oos.pos.entity.config.PosMode;

import java.util.Timer;
import java.util.TimerTask;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PaymentSettledDialogFragment extends DialogFragment {

	/**
	 * These fields are filled from the application's object graph at the start of onCreateDialog.
	 * They are null before that, so any method that uses them must run after the dialog is
	 * created.
	 */
	@Inject ConfigManager configManager;
	@Inject TseService tseService;
	@Inject EBillService eBillService;
	@Inject PosEngine posEngine;
	@Inject ServerCommunication serverCommunication;

	protected Logger logger = LoggerFactory.getLogger(getClass());

	/**
	 * Cancelled in onPause and replaced in onResume only in self-checkout mode. In any other mode
	 * it stays cancelled after the first pause.
	 */
	Timer timer = new Timer();

	final void setupEbillButton(Dialog dialog, long billId) {
		String ebillCode = null;
		// A client engine asks for the e-bill URL. Otherwise a code is generated locally, and only
		// when e-bills are enabled. If neither path gives a code, the display button keeps its
		// layout visibility and gets no listener.
		if (posEngine.isClient()) {
			ebillCode = posEngine.asPosEngineClient().getEBillUrl(billId);
		} else if (configManager.isEBillEnabled()) {
			ebillCode = eBillService.generateEBillCode(getActivity(), billId);
		}
		if (ebillCode != null) {
			ImageView ebillCodeDisplayButton = (ImageView) dialog.findViewById(R.id.paymentfinish_ebill_display);
			ebillCodeDisplayButton.setVisibility(View.VISIBLE);

			final String code = ebillCode;
			ebillCodeDisplayButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// The QR bitmap is rebuilt, and the e-bill-created event is fired, on every
					// tap rather than once.
					Bitmap bMap = eBillService.createQrCode(code);

					LayoutInflater inflater = getActivity().getLayoutInflater();
					View dialoglayout = inflater.inflate(R.layout.dialog_payment_ebillqr, null);
					TextView desc = (TextView) dialoglayout.findViewById(R.id.dialog_display_ebill_desc);
					TypefaceHolder.applyTypeface(desc);

					// An optional device parameter replaces the layout's description text, and
					// escaped newlines in it become real line breaks.
					String descFromDb = configManager.getDeviceConfiguration().specialParam("pos.ebill.qrdesc");
					if (descFromDb != null) {
						descFromDb = DropshadowDynamicUtil.unescapeNewlines(descFromDb);
						desc.setText(descFromDb);
					}

					posEngine.fireEBillCreated(billId, code);

					ImageView ebillCodeDisplay = (ImageView) dialoglayout.findViewById(R.id.dialog_display_ebill_qrcode);
					ebillCodeDisplay.setImageBitmap(bMap);

					AlertDialog dia = new AlertDialog.Builder(getActivity()).setView(dialoglayout).create();
					DialogUtil.showDialog(dia, getActivity());
				}
			});
		}
	}

	public static PaymentSettledDialogFragment newInstance(String totalGross,
			String received, String billChange, PaymentType paymentType,
			String paymentInfo, long billId, Integer forBillSlot) {
		// forBillSlot may be null. It is stored as a serializable so the null is kept and later
		// handed to kitchen ticket printing.
		PaymentSettledDialogFragment f = new PaymentSettledDialogFragment();

		// Supply totalGross, received, change as input.
		Bundle args = new Bundle();
		args.putString("totalGross", totalGross);
		args.putString("received", received);
		// Stored under the key change, which is the key onCreateDialog reads back.
		args.putString("change", billChange);
		args.putSerializable("paymentType", paymentType);
		args.putSerializable("paymentInfo", paymentInfo);
		args.putLong("billId", billId);
		args.putSerializable("forBillSlot", forBillSlot);
		f.setArguments(args);

		return f;
	}

	// only acts on first creation, not when restored from a saved state
	final void printIfNotSettled(Bundle savedInstanceState, Long billIdOrNull) {
		// onSaveInstanceState always writes true under this key, so a restored dialog never opens
		// the drawer or prints. On first creation the drawer always opens, but a receipt prints
		// only when an id is passed. For example, with auto-print on the caller passes the bill
		// id; with it off, null.
		if (savedInstanceState==null || !savedInstanceState.getBoolean("bundleKey_billSettled")) {
			PrinterHelper.openDrawer();
			if (billIdOrNull != null)
				printReceipt(billIdOrNull, false);
		}
	}

	final void printReceipt(final long billId, boolean joystick) {
		PrinterHelper.printBill(billId, joystick);
	}

	final void setDialogText(Dialog dialog, int textViewById, String text) {
		TextView textView = (TextView) dialog.findViewById(textViewById);
		textView.setText(text);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		// Cancelling the dialog also ends the hosting activity.
		getActivity().finish();
	}

	@SuppressWarnings("deprecation")
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		((PosApplication)getActivity().getApplication()).getObjectGraph().inject(this);

		final GuardedDialog dialog = new GuardedDialog(getActivity());
		dialog.setContentView(R.layout.dialog_payment_finish_cash);
		dialog.setCanceledOnTouchOutside(false); // make sure dialog is closed
													// with clicking "complete"

		final Bundle args = getArguments();

		dialog.setTitle(getResources().getText(R.string.bill) + " " + args.getLong("billId"));
		TextView alertTitle = (TextView) dialog.findViewById(android.R.id.title);
		// Resizes the dialog's built-in title view, in pixels, from the dimension resource.
		alertTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.textsize_gen30sp));

		// Online payments relabel the rows as the balance before and after. Invoices relabel the
		// received row and blank the change label. Other payment types keep the layout's labels.
		if (args.getSerializable("paymentType").equals(PaymentType.ONLINE)) {
			setDialogText(dialog, R.id.paymentfinish_amount_received_label, getString(R.string.payment_online_balance_before));
			setDialogText(dialog, R.id.paymentfinish_amount_change_label, getString(R.string.payment_online_balance_after));
		} else if (args.getSerializable("paymentType").equals(PaymentType.INVOICE)) {
			setDialogText(dialog, R.id.paymentfinish_amount_received_label, getString(R.string.L10N_REPORT_CASHLESS_INVOICE));
			setDialogText(dialog, R.id.paymentfinish_amount_change_label, "");
		}
		setDialogText(dialog, R.id.paymentfinish_total_gross_text, args.getString("totalGross"));
		setDialogText(dialog, R.id.paymentfinish_amount_received_text, args.getString("received"));
		setDialogText(dialog, R.id.paymentfinish_amount_change_text, args.getString("change"));

		final Button complete = (Button) dialog.findViewById(R.id.complete_button);
		complete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogUtil.dismissFragment(PaymentSettledDialogFragment.this);
				getActivity().finish();

				// If there is a current course, the engine switches back to that slot, logs the
				// active cashier back on and returns. If either call throws, the error is logged
				// and control falls through to gotoSaleOrTablePlan.
				if (posEngine.getCurrentCourse()!=null)
					try {
						posEngine.switchToSlot(posEngine.getCurrentCourse());
						posEngine.logonCashierToSlot(posEngine.getActiveCashierOrRestaurant());
						return;
					} catch (IllegalPosOperationException e) {
						// fallthru
						logger.error("failed post-payment in sticky-table mode", e);
					}
				((PosActivity) getActivity()).gotoSaleOrTablePlan();
			}
		});
		DropshadowDynamicUtil.setButtonColor(complete, getResources().getColor(R.color.payment_button_paycard_bg));
		TypefaceHolder.applyTypeface(complete);

		final Button printReceiptButton = (Button) dialog.findViewById(R.id.paymentfinish_print_receipt_button);
		DropshadowDynamicUtil.setButtonColor(printReceiptButton, getResources().getColor(R.color.payment_button_discount_bg));
		TypefaceHolder.applyTypeface(printReceiptButton);

		final long billId = args.getLong("billId");
		final Integer forBillSlot = (Integer) args.getSerializable("forBillSlot");

		// With a connected signing service, the complete and print buttons stay disabled until the
		// signature task reports back. Outside taps cannot dismiss the dialog until onSuccess
		// runs.
		if (tseService.isConnected()) {
			setDialogText(dialog, R.id.paymentfinish_signature, "TSE: Beleg wird signiert...");
			complete.setEnabled(false);
			printReceiptButton.setEnabled(false);

			// A one-element array lets the click listener store the unresponsive-service dialog so
			// that onSuccess can dismiss it later.
			final AlertDialog[] dialogs = new AlertDialog[1];
			final Button disableTseButton = (Button) dialog.findViewById(R.id.paymentfinish_sign_disabletse);

			// sign bill
			WaitForTseSignatureTask task = new WaitForTseSignatureTask(getActivity(), billId, false);

			// Hidden until progress updates show that signing has run past the service's maximum
			// signing time.
			disableTseButton.setVisibility(View.INVISIBLE);
			disableTseButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialogs[0] = TseUtil.createTseUnresponsiveDialog(getActivity(), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Confirming records the disablement notice and wakes the service
							// worker. The disable button is switched off so it cannot be pressed
							// again.
							disableTseButton.setEnabled(false);
							tseService.setDisablementNotice();
							tseService.wakeWorker();
						}
					});
					DialogUtil.showDialog(dialogs[0], PaymentSettledDialogFragment.this.getActivity());
				}
			});
			task.setProgressListener(new ProgressListener<String>() {
				int count = 0;
				@Override
				public void onProgress(String secs) {
					setDialogText(dialog, R.id.paymentfinish_signature, "TSE: Beleg wird signiert... (" + secs + ")");
					int countPlusOne = ++count;

					// With updates every 100 ms, count times 100 is the elapsed milliseconds. For
					// example, if maxSigningSeconds is 5 the limit is 5000, so the button appears
					// on the 51st update, about 5.1 s in.
					if (countPlusOne * 100 > tseService.maxSigningSeconds * 1000/*divided by progress update intervall of every 100ms*/)
						disableTseButton.setVisibility(View.VISIBLE);
				}
			});
			task.setTaskListener(new TaskListener<Long>() {

				@Override
				public void onSuccess(Long result) {
					complete.setEnabled(true);
					dialog.setCanceledOnTouchOutside(true); // finally make it
															// possible to
															// dismiss dialog on
															// tapping outside
					disableTseButton.setVisibility(View.INVISIBLE);

					if (dialogs[0] != null)
						dialogs[0].dismiss();

					// A non-negative result is shown as the signature number. A negative one, such
					// as the -1 passed from onError, shows the failure text.
					setDialogText(dialog, R.id.paymentfinish_signature, result >= 0 ? ("TSE: Beleg wurde signiert (#" + result + ")") : "TSE-Störung! Beleg nicht signiert!");

					if (configManager.hasBillPrinter()) {
						printReceiptButton.setEnabled(true);
						// When auto-print is on, printIfNotSettled below prints the receipt, so
						// the button is labelled as a reprint.
						final boolean isAutoPrintReceipt = configManager.getPrinterConfiguration().isAutoPrintReceipt();
						if (isAutoPrintReceipt)
							printReceiptButton.setText(R.string.payment_reprint_receipt);
						else
							printReceiptButton.setText(R.string.payment_print_receipt);

						printReceiptButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								printReceiptButton.setText(getString(R.string.payment_reprint_receipt));
								printReceipt(billId, false);
							}
						});
						// A long press prints with the joystick flag set to true instead of false.
						printReceiptButton.setOnLongClickListener(new View.OnLongClickListener() {
							@Override
							public boolean onLongClick(View view) {
								printReceipt(billId, true);
								return true;
							}
						});

						printIfNotSettled(savedInstanceState, isAutoPrintReceipt ? billId : null);
					} else {
						printReceiptButton.setEnabled(false);
						printIfNotSettled(savedInstanceState, null);
					}

					setupEbillButton(dialog, billId);

					// Kitchen tickets print only once the signature result arrives, on both the
					// success path and the error path.
					PrinterHelper.printKitchenTickets(billId, forBillSlot);
				}

				@Override
				public void onError(Exception e) {
					logger.error("waiting for TSE signature failed", e);
					// Treated like an unsigned bill so the dialog can be completed and printed.
					onSuccess(-1L);
				}
			});
			task.execute();

		} else {
			// Without a signing service the signature row is hidden, and the e-bill setup and
			// printing that the other branch defers run immediately.
			dialog.findViewById(R.id.paymentfinish_signature).setVisibility(View.GONE);

			setupEbillButton(dialog, billId);

			if (!configManager.hasBillPrinter()) {
				printReceiptButton.setEnabled(false);
				printIfNotSettled(savedInstanceState, null);
			} else {
				final boolean autoPrintReceipt = configManager.getPrinterConfiguration().isAutoPrintReceipt();
				if (autoPrintReceipt)
					printReceiptButton.setText(getString(R.string.payment_reprint_receipt));
				else
					printReceiptButton.setText(getString(R.string.payment_print_receipt));

				printReceiptButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						printReceipt(billId, false);
						printReceiptButton.setText(getString(R.string.payment_reprint_receipt));
					}
				});

				printReceiptButton.setOnLongClickListener(new View.OnLongClickListener() {

					@Override
					public boolean onLongClick(View view) {
						printReceipt(billId, true);
						return true;
					}
				});

				printIfNotSettled(savedInstanceState, autoPrintReceipt ? billId : null);
			}

			PrinterHelper.printKitchenTickets(billId, forBillSlot);
			// Outside taps may dismiss the dialog at once here, since there is no signature to
			// wait for.
			dialog.setCanceledOnTouchOutside(true);
		}

		// Invoice payments get an extra button that downloads the invoice on the thread pool.
		// paymentInfo is turned into text by string concatenation, so a null value becomes the
		// text null.
		if (args.getSerializable("paymentType").equals(PaymentType.INVOICE)) {

			ImageView invoiceDisplayButton = (ImageView) dialog.findViewById(R.id.paymentfinish_invoice);
			invoiceDisplayButton.setVisibility(View.VISIBLE);

			invoiceDisplayButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					(new DownloadInvoiceAsyncTask(getActivity(), getFragmentManager(), "" + args.getSerializable("paymentInfo"))).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
			});
		}

		return dialog;
	}

	@Override
	public void onPause() {
        // Stops any pending inactivity timeout while the fragment is paused; onResume schedules a
        // fresh one in self-checkout mode.
        timer.cancel();
		super.onPause();
	}


	@Override
	public void onResume() {
		super.onResume();
			if (posEngine.isPosModeOneOf(PosMode.SelfCheckoutRetail)) {
				// Minutes of inactivity before the activity is finished, defaulting to 7. The
				// delay is l * 60 * 1000 ms, so 7 gives 420000 ms.
				Long l = configManager.getDeviceConfiguration().specialParamLong("pos.inactivityVoidMins");
				if (l == null)
					l = 7L;

				// a cancelled timer cannot be reused after a pause
				timer.cancel();
				timer = new Timer();
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						// Runs on the timer's own thread after the delay. It does nothing if the
						// fragment is detached or the activity is already finishing or destroyed.
						Activity activity = getActivity();
						if (activity == null || activity.isFinishing() || activity.isDestroyed())
							return;
						activity.finish();
					}
				}, l * 60 * 1000);
			}
	}

	/**
	 * Must match the literal that printIfNotSettled reads.
	 */
	final static String bundleKey_billSettled = "bundleKey_billSettled";

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// Set unconditionally; printIfNotSettled reads only whether it is true.
		savedInstanceState.putBoolean(bundleKey_billSettled, true);
		super.onSaveInstanceState(savedInstanceState);
	}

}
