/*
 * Shows a dialog that cannot be dismissed by the user while CashmaticService runs a cash payment,
 * post-void refund or online charge, then reports the outcome to the hosting activity. A factory
 * stores the mode, amount and bill id or card number in the arguments. onCreateDialog renders the
 * amount, and onStart works out the charge and reference and starts one CashmaticPaymentTask,
 * which polls the service in the background and posts progress to the main thread. The static
 * pendingTask and activeFragment are shared by all instances, so a recreated dialog finds the
 * running task and the task reaches whichever instance is resumed.
 */
package com.lorbedex.oos.pos.app.payment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.lorbedex.oos.android.ui.DialogUtil;
import com.lorbedex.oos.pos.R;
import com.lorbedex.oos.pos.app.base.DialogHelper;
import com.lorbedex.oos.pos.app.base.PosApplication;
import com.lorbedex.oos.pos.app.base.PosDialogFragment;
import com.lorbedex.oos.pos.app.base.TypefaceHolder;
import com.lorbedex.oos.pos.app.service.CashmaticService;
import com.lorbedex.oos.pos.business.config.ConfigManager;
import com.lorbedex.oos.pos.business.engine.Bill;
import com.lorbedex.oos.pos.business.engine.PaymentFailedException;
import com.lorbedex.oos.pos.business.engine.PosEngine;
import com.lorbedex.oos.pos.entity.config.DeviceConfiguration;

import java.math.BigDecimal;

import javax.inject.Inject;

import org.joda.money.BigMoney;
import org.joda.money.CurrencyUnit;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PayWithCashmaticDialogFragment extends PosDialogFragment {
	private static Logger logger = LoggerFactory.getLogger(PayWithCashmaticDialogFragment.class);

	/**
	 * onStart starts a task only while this is null, and onPostExecute and onCancelled reset it.
	 */
	static CashmaticPaymentTask pendingTask = null;
	/**
	 * Set in onResume and cleared in onPause, so it is non-null only while an instance is in the
	 * foreground; the task uses it to dismiss the dialog and to pick a context.
	 */
	static PayWithCashmaticDialogFragment activeFragment = null;
	@InjectView(R.id.paywithcashlogy_total_gross) TextView totalGrossText;
	@InjectView(R.id.paywithcashlogy_terminalmsg) TextView terminalMsgText;
	@InjectView(R.id.paywithcashlogy_cancel) Button cancelButton;
	@Inject PosEngine posEngine;
	@Inject ConfigManager configManager;

	@Inject CashmaticService cashmaticService;

	/**
	 * Counts as configured only when the pos.cashmatic.url parameter is present, non-empty and
	 * starts with neither "X" nor "//"; for example, a value beginning "//" returns false.
	 */
	public static boolean isCashmaticConfigured(ConfigManager configManager) {
		DeviceConfiguration configuration = configManager.getDeviceConfiguration();
		String url = configuration.specialParam("pos.cashmatic.url");
		return url != null && !url.isEmpty() && !url.startsWith("X") && !url.startsWith("//");
	}

	/**
	 * An online charge has no bill, so onStart later reads the charged amount from these
	 * arguments.
	 */
	public static PayWithCashmaticDialogFragment newOnlineChargeInstance(final String cardNumber, final BigMoney totalGross) {
		final PayWithCashmaticDialogFragment fragment = new PayWithCashmaticDialogFragment();
		Bundle args = new Bundle();
		args.putString("cardNumber", cardNumber);
		args.putSerializable("totalGross", totalGross);
		args.putString("mode", Mode.OnlineCharge.name());
		fragment.setArguments(args);
		fragment.setCancelable(false);
		return fragment;
	}
	/**
	 * onStart reloads the bill by id and charges that bill's totalGross, so the totalGross stored
	 * here only drives the label and the Listener callback.
	 */
	public static PayWithCashmaticDialogFragment newPaymentInstance(final long billId, final BigMoney totalGross) {
		final PayWithCashmaticDialogFragment fragment = new PayWithCashmaticDialogFragment();
		Bundle args = new Bundle();
		args.putLong("billId", billId);
		args.putSerializable("totalGross", totalGross);
		args.putString("mode", Mode.Payment.name());
		fragment.setArguments(args);
		fragment.setCancelable(false);
		return fragment;
	}

	/**
	 * PostVoid charges the bill's negated total, so a positive bill total becomes a refund;
	 * voidReason only travels in the arguments handed to the Listener.
	 */
	public static PayWithCashmaticDialogFragment newPostVoidInstance(final long billId, final BigMoney totalGross,
																	 final String voidReason) {
		final PayWithCashmaticDialogFragment fragment = new PayWithCashmaticDialogFragment();
		Bundle args = new Bundle();
		args.putLong("billId", billId);
		args.putSerializable("totalGross", totalGross);
		args.putString("mode", Mode.PostVoid.name());
		args.putString("voidReason", voidReason);
		fragment.setArguments(args);
		fragment.setCancelable(false);
		return fragment;
	}

	@OnClick(R.id.paywithcashlogy_cancel)
	public void clickCancel() {
		cancelButton.setEnabled(false);
		new Thread() {
			public void run() {
				try {
					cashmaticService.cancelPayment();
				} catch (PaymentFailedException exception) {
					logger.error("cashmatic cancel failed", exception);
				}
			}
		}.start();
	}

	/**
	 * Only a response whose end is "normal" is delivered, with inserted and dispensed read as EUR
	 * minor units; for example, inserted 2050 becomes EUR 20.50. If no instance is resumed or its
	 * activity is not a Listener, a paymentCashlogySuccessPosFail toast appears instead; any other
	 * end produces nothing.
	 */
	public void deliverResult(CashmaticService.TxRspF rspTx) {
		Bundle args = getArguments();
		final BigMoney totalGross = (BigMoney) args.getSerializable("totalGross");
		if (rspTx != null && "normal".equals(rspTx.data.end)) {
			if (activeFragment != null && activeFragment.getActivity() != null && activeFragment.getActivity() instanceof Listener) {
				// if the cashlogy dialog is in foreground
				((Listener)activeFragment.getActivity()).onPaidWithCashlogy(totalGross,
							BigMoney.ofMinor(CurrencyUnit.EUR, rspTx.data.inserted),
							BigMoney.ofMinor(CurrencyUnit.EUR, rspTx.data.dispensed),
							args);
			} else {
				DialogHelper.makeToastFromResource(PosApplication.getInstance(), R.string.paymentCashlogySuccessPosFail, Toast.LENGTH_LONG).show();
			}
		}
		return;
	}

	@Override
	public android.app.Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity());
		dialog.setContentView(R.layout.fragment_pay_with_cashlogy);
		// Views are bound against the dialog itself, so this must follow setContentView.
		ButterKnife.inject(this, dialog);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);

		Bundle args = getArguments();
		Mode mode = Mode.valueOf(args.getString("mode"));

		if (mode == Mode.OnlineCharge) {
			dialog.setTitle(getResources().getText(R.string.onlinepayment_label_chanrgeamount));
		} else {
			dialog.setTitle(getResources().getText(R.string.bill) + " " + args.getLong("billId"));
		}

		setTitleTextSize(dialog, R.dimen.textsize_gen30sp);
		final BigMoney totalGross = (BigMoney) args.getSerializable("totalGross");

		// Mode and sign pick the label. Payment or OnlineCharge with a negative total, and
		// PostVoid with a positive one, are shown as a refund with cancel disabled. For example,
		// PostVoid 12.00 shows a refund of 12.00, and Payment -5.00 shows a refund of 5.00.
		if (mode == Mode.Payment || mode == Mode.OnlineCharge) {
			if (totalGross.isPositiveOrZero()) {
				totalGrossText.setText(getResources().getText(R.string.payment_total_gross) + " " +
						configManager.getMoneyFormatter().print(totalGross));
			} else {
				totalGrossText.setText(getResources().getText(R.string.payment_total_refund) + " " +
						configManager.getMoneyFormatter().print(totalGross.negated()));
				cancelButton.setEnabled(false);
			}
		} else {
			// Mode.PostVoid
			if (totalGross.isPositiveOrZero()) {
				totalGrossText.setText(getResources().getText(R.string.payment_total_refund) + " " +
						configManager.getMoneyFormatter().print(totalGross));
				cancelButton.setEnabled(false);
			} else {
				totalGrossText.setText(getResources().getText(R.string.payment_total_gross) + " " +
						configManager.getMoneyFormatter().print(totalGross.negated()));
			}
		}

        TypefaceHolder.applyTypeface(totalGrossText, cancelButton);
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
	}

	@Override
	public void onStart() {
		super.onStart();

		// Stops before any transaction starts unless the host can receive the result and the
		// service URL is configured.
		if (!(getActivity() instanceof Listener) || !isCashmaticConfigured(configManager)) {
			DialogHelper.makeToast(getActivity(), "not Cashmatic enabled: " + getActivity().getClass(), Toast.LENGTH_LONG).show();
			logger.error("not Cashmatic enabled: " + getActivity().getClass());
			dismiss();
			return;
		}

		DeviceConfiguration config = configManager.getDeviceConfiguration();

		BigMoney amount;
		String globalRef;
		final Bundle args = getArguments();
		Mode mode = Mode.valueOf(args.getString("mode"));
		switch (mode) {
			case Payment:
			case PostVoid: {
				// The charge comes from the freshly loaded bill, not the arguments; PostVoid
				// negates it, so a bill total of 8.40 is sent as -8.40.
				final Bill bill = posEngine.loadBill(args.getLong("billId"));
				amount = (mode == Mode.Payment) ? bill.totalGross : bill.totalGross.negated();
				globalRef = bill.globalBillId(configManager.getDeviceConfiguration().tenantId);
				break;
			}
			case OnlineCharge:
				amount = (BigMoney) args.getSerializable("totalGross");
				// With no bill, the reference is made from the store and POS numbers and the
				// current time; store 3 and POS 2 give "3-2-CHARGE-" followed by the milliseconds.
				globalRef = config.pos.store.number + "-" +
						config.pos.posNumber + "-CHARGE-" + System.currentTimeMillis();
				break;
			default:
				throw new RuntimeException("not implemented yet");
		}

		// Already running after recreation: the new instance just waits for that task's result
		// through activeFragment. A dialog whose transaction was already started never starts
		// another one.
		if (pendingTask == null && !args.getBoolean("started")) {
			// The flag lives in the arguments bundle, which survives recreation, so it still
			// blocks a restart after pendingTask has been cleared.
			args.putBoolean("started", true);
			pendingTask = new CashmaticPaymentTask(amount, globalRef);
			pendingTask.execute();
		}
	}

	private enum Mode {
		Payment, PostVoid, OnlineCharge
	}

	/**
	 * Refuses to start if the service already has an active transaction. Otherwise it starts one
	 * and polls once a second until the transaction reads idle, is missing, or the task is
	 * cancelled, then returns the service's last transaction. Any exception is stored in error and
	 * the result becomes null.
	 */
	class CashmaticPaymentTask extends AsyncTask<Void, CashmaticService.TxRspF, CashmaticService.TxRspF> {
		private BigMoney amount;
		private String reference;
		private Exception error;



		@Override
		protected CashmaticService.TxRspF doInBackground(Void... params) {
			try {
				if (cashmaticService.hasActiveTransaction()) {
					throw new PaymentFailedException("cashmatic not ready");
				}

				cashmaticService.startPayment(amount, reference);
				// If no transaction is active after this pause, polling is skipped and the last
				// transaction is read at once.
				Thread.sleep(100);

				if (cashmaticService.hasActiveTransaction()) {
					while (!isCancelled()) {
						Thread.sleep(1000);
						final CashmaticService.TxRspF tx = cashmaticService.getActiveTransaction();
						// Views may only be changed on the main thread, so each polled snapshot is
						// posted there; tx is final, so the runnable shows this iteration's value.
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								if (tx == null || tx.data == null) {
									return;
								}
								// requested and inserted are minor units. With requested 1250 and
								// inserted 2000, remaining is -7.50, so a positive amount is
								// labelled as change and shows 7.50 with the currency; a negative
								// amount always uses the change label.
								BigDecimal remaining = new BigDecimal(
										tx.data.requested - tx.data.inserted).movePointLeft(2);
								String txt = (amount.isPositive() && (remaining.signum() >= 0)) ?
											PosApplication.getInstance().getString(R.string.payment_total_gross) :
											PosApplication.getInstance().getString(R.string.payment_amount_change);
								terminalMsgText.setText(txt + " " +
										remaining.abs() + " " + tx.data.currency);
							}
						});
						// The snapshot posted above is still displayed when the loop stops on an
						// idle or missing transaction.
						if (tx == null || tx.data == null ||
								"idle".equals(tx.data.operation)) {
							break;
						}
					}
				}

				return cashmaticService.getLastTransaction();
			} catch (Exception ex) {
				logger.error("error cashlogy", ex);
				error = ex;
				return null;
			}
		}

		@Override
		protected void onPostExecute(final CashmaticService.TxRspF result) {
			// terminalMsgText is null after reset; otherwise the service's final message is shown
			// before any outcome dialog.
			if (terminalMsgText != null && result != null) {
				terminalMsgText.setText(result.message);
			}
			pendingTask = null;
			// An exception takes priority over the result. The error dialog uses the resumed
			// fragment's activity when there is one, else the application context, and it closes
			// the payment dialog only when acknowledged.
			if (error != null) {
				DialogHelper.showMessageText(R.string.error_pos_cashlogy_failed,
						error.toString(), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (activeFragment != null) {
									DialogUtil.dismissDialog(activeFragment.getDialog(), activeFragment.getActivity());
								}
							}
						}, (activeFragment != null && activeFragment.isResumed()) ? activeFragment.getActivity() : PosApplication.getInstance());
			} else {
				// A nonzero code or missing data counts as failure: the dialog closes at once, the
				// message shows data.end if present or else the top-level message, and the
				// Listener is not called.
				if (result.code != 0 || result.data == null) {
					if (activeFragment != null) {
						DialogUtil.dismissDialog(activeFragment.getDialog(), activeFragment.getActivity());
					}
					DialogHelper.showMessageText(R.string.error_pos_cashlogy_failed, (result.data != null && result.data.end != null) ? result.data.end : result.message, null,
							PosApplication.getInstance());
				} else if (result.data.notDispensed != 0) {
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							DialogHelper.showMessageText(R.string.error_pos_cashmatic_notenoughchange_title,
									PosApplication.getInstance().getString(R.string.error_pos_cashmatic_notenoughchange_text,
											(new BigDecimal(result.data.notDispensed)).movePointLeft(2)) + " " + result.data.currency,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											if (activeFragment != null) {
												DialogUtil.dismissDialog(activeFragment.getDialog(), activeFragment.getActivity());
											}
											deliverResult(result);
										}
									},
								(activeFragment != null && activeFragment.isResumed()) ? activeFragment.getActivity() : PosApplication.getInstance());
							}
						});
				} else {
					if (activeFragment != null) {
						DialogUtil.dismissDialog(activeFragment.getDialog(), activeFragment.getActivity());
					}
					deliverResult(result);
				}
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			if (activeFragment != null) {
				DialogUtil.dismissDialog(activeFragment.getDialog(), activeFragment.getActivity());
			}
			pendingTask = null;
		}

		private CashmaticPaymentTask(BigMoney amount, String globalRef) {
			this.amount = amount;
			this.reference = globalRef;
		}
	}

	/**
	 * The hosting activity must implement this, since onStart dismisses the dialog otherwise. args
	 * carries the mode, the bill id or card number, and the void reason.
	 */
	public interface Listener {
		void onPaidWithCashlogy(BigMoney totalGross, BigMoney totalInserted,
									   BigMoney totalDispensed, Bundle args);
	}
}
