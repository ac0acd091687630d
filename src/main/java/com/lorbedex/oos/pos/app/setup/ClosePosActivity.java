/*
 * Screen for closing the POS. For EUR the closing balance comes as a breakdown from
 * EnterChangeEURActivity; for other currencies the user types one number. onCreate leaves at once
 * when closing cannot happen here. onResume arranges the views by local-close permission,
 * currency, closing state, network and block reason, and gets a TaskExecutionFragment. commitClose
 * runs a ClosePosTask on that fragment, and the result comes back through onSuccess, which opens
 * AfterClosePosActivity, or onError, which shows a message. The breakdown is kept in denomination
 * and survives recreation through the saved state.
 */
package com.lorbedex.oos.pos.app.setup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.lorbedex.oos.android.ui.DropshadowDynamicUtil;
import com.lorbedex.oos.comm.common.PosClosingException;
import com.lorbedex.oos.pos.R;
import com.lorbedex.oos.pos.app.base.ExceptionHelper;
import com.lorbedex.oos.pos.app.base.NumberEditText;
import com.lorbedex.oos.pos.app.base.PosActivity;
import com.lorbedex.oos.pos.app.base.TaskExecutionFragment;
import com.lorbedex.oos.pos.app.base.TaskListener;
import com.lorbedex.oos.pos.app.base.TypefaceHolder;
import com.lorbedex.oos.pos.app.base.UserErrorReportException;
import com.lorbedex.oos.pos.app.payment.PrinterHelper;
import com.lorbedex.oos.pos.app.service.TransactionSenderService;
import com.lorbedex.oos.pos.business.engine.CashierReport;
import com.lorbedex.oos.pos.business.engine.ReportGenerator;
import com.lorbedex.oos.pos.comm.NetworkUtils;
import com.lorbedex.oos.pos.entity.PaymentType;
import com.lorbedex.oos.pos.entity.config.BalanceType;
import com.lorbedex.oos.pos.entity.config.Cashier;
import com.lorbedex.oos.pos.entity.config.ClosePosData;
import com.lorbedex.oos.pos.entity.config.ClosePosResponseData;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

import org.joda.money.BigMoney;
import org.joda.money.CurrencyUnit;
import org.slf4j.LoggerFactory;

/**
 * This is the activity which gets started when the user wants to close the POS. Allows to 
 * enter final balance(s).
 */
public class ClosePosActivity extends PosActivity implements TaskListener<ClosePosResponseData> {

	/**
	 * Class for carrying money metadata (e.g. "2 x 5 ct") for the closing denomination.
	 */
	public static class Denomination implements Serializable {
		private static final long serialVersionUID = 1L;

		/**
		 * Count per cash value. A null count is allowed, since the constructor stores null, and
		 * amountFor, total and putCash all treat it as zero.
		 */
		private Map<BigMoney, Integer> cash = new HashMap<BigMoney, Integer>();
		/**
		 * Amount per card payment type; total adds every non-null amount.
		 */
		private Map<PaymentType, BigMoney> cards = new HashMap<PaymentType, BigMoney>();
		/**
		 * Every sum starts from this value, so the results carry its currency.
		 */
		private final BigMoney zero;

		/**
		 * Each given value is stored with a null count, so it is listed in cash before any count
		 * is set.
		 */
		Denomination(BigMoney zero, BigMoney... cashMoney) {
			this.zero = zero;
			for (BigMoney m : cashMoney)
				putCash(m, null);
		}

		public BigMoney getCardAmount(PaymentType cardType) {
			return cards.get(cardType);
		}

		/**
		 * Count times m. For example, m = 0.50 with count 4 gives 2.00; an unknown value or a null
		 * count gives zero.
		 */
		BigMoney amountFor(BigMoney m) {
			Integer i = cash.containsKey(m) ? cash.get(m) : Integer.valueOf(0);
			return zero.plus(m).multipliedBy(i != null ? i : 0);
		}

		public Integer getCount(BigMoney m) {
			return cash.get(m);
		}

		/**
		 * Adds each cash value times its non-null count and then each non-null card amount. For
		 * example, 3 × 1.00 in cash plus a 10.00 card amount gives 13.00.
		 */
		public BigMoney total() {
			BigMoney total = zero;
			for (Map.Entry<BigMoney, Integer> e : cash.entrySet())
				if (e.getValue() != null)
					total = total.plus(zero.plus(e.getKey()).multipliedBy(e.getValue()));
			for (BigMoney i : cards.values())
				if (i != null)
					total = total.plus(i);
			return total;
		}

		/**
		 * Stores d for paymentType, replacing any earlier amount for that type, and returns it as
		 * money.
		 */
		BigMoney putCard(double d, PaymentType paymentType) {
			BigMoney m = zero.plus(d);
			cards.put(paymentType, m);
			return m;
		}

		/**
		 * Replaces the count for m and returns m times the count, with null counting as zero.
		 */
		BigMoney putCash(BigMoney m, Integer count) {
			cash.put(m, count);
			return zero.plus(m).multipliedBy(count != null ? count : 0);
		}
	}

	/**
	 * Key for the saved instance state and for the result of EnterChangeEURActivity; enterChange
	 * writes the same key as a literal.
	 */
	private static final String bundleKey_denomination = "denomination";

	@InjectView(R.id.close_pos_title)             TextView title;
	@InjectView(R.id.close_pos_subtitle)          TextView subtitle;
	@InjectView(R.id.close_pos_subtitle_notready) TextView subtitleIfNotReady;
	@InjectView(R.id.close_pos_commit)            Button commitButton;
	@InjectView(R.id.close_pos_cancel)            Button cancelButton;
	@InjectView(R.id.close_pos_salesreport)       Button salesReportButton;
	@InjectView(R.id.close_pos_progress_spinner)  ProgressBar progressSpinner;
	@InjectView(R.id.close_pos_progress_text)     TextView progressText;
	@InjectView(R.id.close_pos_progress_error_text)
	TextView progressErrorText;
	@InjectView(R.id.close_pos_balance_edit)      NumberEditText closingBalanceEdit;
	@InjectView(R.id.close_pos_balance_currency)  TextView closingBalanceCurrency;
	@InjectView(R.id.close_pos_enter_change)      Button closingBalanceDetailsButton;

	@Inject
	ReportGenerator reportGenerator;

	/**
	 * Entered closing breakdown. It stays null until EnterChangeEURActivity returns one, the saved
	 * state restores one, or onResume prefills one. In EUR mode it decides whether commit is
	 * enabled.
	 */
	private Denomination denomination;
	/**
	 * Assigned in onResume; commitClose depends on onResume having run first.
	 */
	private TaskExecutionFragment<ClosePosResponseData> taskFragment;

	/**
	 * Reads pos without a null check; onCreate tests pos for null before it calls this.
	 */
	private boolean isLocalCloseAllowed() {
		return configManager.getDeviceConfiguration().pos.mayCloseLocal;
	}

	private void disableViews(View... views) {
		for (View v : views)
			v.setEnabled(false);
	}

	private void enableViews(View... views) {
		for (View v : views)
			v.setEnabled(true);
	}

	/**
	 * INVISIBLE keeps the layout space, unlike GONE, which is used below where the space should
	 * collapse.
	 */
	private void hideViews(View... views) {
		for (View v : views)
			v.setVisibility(View.INVISIBLE);
	}

	private void showViews(View... views) {
		for (View v : views)
			v.setVisibility(View.VISIBLE);
	}

	/**
	 * With a breakdown, shows its formatted total right-aligned and enables commit. Without one,
	 * shows the hint centred and disables commit.
	 */
	private void updateBalanceButton() {
		if (denomination != null) {
			closingBalanceDetailsButton.setText(configManager.getMoneyFormatter().print(denomination.total()));
			closingBalanceDetailsButton.setGravity(Gravity.RIGHT);
			enableViews(commitButton);
		} else {
			closingBalanceDetailsButton.setText(R.string.close_pos_balance_hint);
			closingBalanceDetailsButton.setGravity(Gravity.CENTER_HORIZONTAL);
			disableViews(commitButton);
		}
	}


	/**
	 * Replaces the progress and balance area with the reason closing is not possible, leaving only
	 * cancel enabled.
	 */
	private void showNotReadyMessage(int stringResource) {
		hideViews(subtitle, progressSpinner, progressText, progressErrorText);
		closingBalanceDetailsButton.setVisibility(View.GONE);
		closingBalanceEdit.setVisibility(View.GONE);
		closingBalanceCurrency.setVisibility(View.GONE);
		showViews(subtitleIfNotReady);
		disableViews(commitButton);
		enableViews(cancelButton);

		subtitleIfNotReady.setText(stringResource);
	}

	/**
	 * Swaps the progress indicator for the error text and enables commit and cancel again so the
	 * user can retry or leave.
	 */
	private void showErrorMessage(int stringResource) {
		hideViews(progressSpinner, progressText);
		showViews(progressErrorText);
		enableViews(commitButton, cancelButton);

		progressErrorText.setText(stringResource);
	}

	/**
	 * Falls back to the general error title when the exception has no mapped message. Cancel is
	 * disabled once the POS is no longer open, so only a retry remains.
	 */
	@Override
	public void onError(Exception e) {
		Integer message = ExceptionHelper.getErrorMessageRes(e);
		if (message == null)
			message = R.string.error_general_title;
		showErrorMessage(message);
		if (!posManager.isOpen())
			disableViews(cancelButton);
	}

	void cancelClose() {
		finish();
	}

	/**
	 * Shows progress, locks both buttons and wakes the TSE worker and the transaction sender
	 * before building the task. With local close allowed, the data comes from the breakdown
	 * (total, cash counts, card amounts) or, without one, from the number field. An empty field
	 * goes to onError and no task starts. Without local close, the task carries no balance data.
	 */
	void commitClose() {
		showViews(progressSpinner, progressText);
		hideViews(progressErrorText);
		disableViews(commitButton, cancelButton);
		hideKeyboard(ClosePosActivity.this);
		tseService.wakeWorker();
		startService(new Intent(this, TransactionSenderService.class));

		ClosePosTask task;
		if (isLocalCloseAllowed()) {
			ClosePosData data;
			if (denomination != null) {
				data = new ClosePosData(denomination.total(), denomination.cash, denomination.cards);
			} else {
				Number n = closingBalanceEdit.getValue();
				if (n == null) {
					onError(new PosClosingException("Invalid balance"));
					return;
				}
				// A typed 250.5, for example, becomes zero plus 250.5 in the engine's currency.
				BigMoney closingBalance = configManager.getPosEngineConfiguration().zero().plus(n.doubleValue());
				data = new ClosePosData(closingBalance, null, null);
			}

			task = new ClosePosTask(this, data);
		} else {
			task = new ClosePosTask(this);
		}

		taskFragment.execute(task);
	}

	/**
	 * Opens the cash drawer and the EUR breakdown screen and passes any current breakdown so it
	 * can be edited; the result arrives in onActivityResult.
	 */
	void enterChange() {
		PrinterHelper.openDrawer();
		Intent intent = new Intent(this, EnterChangeEURActivity.class);
		if (denomination != null)
			intent.putExtra("denomination", denomination);
		startActivityForResult(intent, 1);
	}

	void openSalesReport() {
		PrinterHelper.printSaleReport();
	}

	/**
	 * The balance details are added only when they are a HashMap, which the cast lets go into the
	 * intent as a Serializable extra; otherwise the next screen starts without them.
	 */
	private void openAfterClose(ClosePosResponseData data) {
		Intent intent = new Intent(this, AfterClosePosActivity.class);
		if (data != null && data.balanceDetails instanceof HashMap)
			intent.putExtra("bundleKey_balanceDetails", (HashMap<BalanceType, BigMoney>) data.balanceDetails);
		startActivity(intent);
	}

	@Override
	public void onSuccess(ClosePosResponseData data) {
		openAfterClose(data);
	}

	/**
	 * A result other than OK, such as a back press, keeps the earlier breakdown; the button is
	 * refreshed either way.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK)
			denomination = (Denomination) data.getSerializableExtra(bundleKey_denomination);
		updateBalanceButton();
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Leaves when there is no POS configuration, or when the POS is no longer open and may not
		// be closed locally; the after-close screen still opens, with no balance details.
		// Finishing in onCreate skips onResume, so the views that were never bound are not
		// touched.
		if (configManager.getDeviceConfiguration().pos == null || (!isLocalCloseAllowed() && !posManager.isOpen())) {
			logger.warn("ended up in {} but POS is not open anymore, can't close locally...", getClass().getSimpleName());
			finish();
			openAfterClose(null);
			return;
		}

		setContentView(R.layout.activity_close_pos);
		ButterKnife.inject(this);

		// Restores a breakdown saved by onSaveInstanceState before onResume decides whether to
		// prefill one.
		if (savedInstanceState != null && savedInstanceState.containsKey(bundleKey_denomination))
			denomination = (Denomination) savedInstanceState.getSerializable(bundleKey_denomination);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.opening_closing_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return onOpeningClosingItemSelected(this, item) || super.onOptionsItemSelected(item);
	}

	/**
	 * The items of the opening and closing menu, shared with OpenPosActivity; false for any other item.
	 */
	static boolean onOpeningClosingItemSelected(final Activity activity, MenuItem item) {
		switch (item.getItemId()) {

		// - update configuration
		case R.id.action_update_device_configuration:
			// On success the activity is recreated so it rebuilds with the new configuration; a
			// failure is only logged.
			UpdateDeviceConfigurationAsyncTask updateConfigTask = new UpdateDeviceConfigurationAsyncTask(
					activity, activity.getFragmentManager(),
					false, true);
			updateConfigTask.setTaskListener(new TaskListener<Void>() {
				@Override
				public void onSuccess(Void data) {
					activity.recreate();
				}
				
				@Override
				public void onError(Exception e) {
					LoggerFactory.getLogger(activity.getClass()).warn("Could not refresh device config; cause: " + e);
				}
			});
			updateConfigTask.execute();
			return true;

			// - backoffice
		case R.id.action_backoffice:
			activity.startActivity(new Intent(activity, BackOfficeActivity.class));
			return true;

			// - about
		case R.id.action_about:
			activity.startActivity(new Intent(activity, AboutActivity.class));
			return true;

			// - error report
		case R.id.action_errorreport:
			UserErrorReportException.report();
			return true;
			
			default:
				return false;
		}
	}

	/**
	 * Handle activity lifecycle event: resume
	 */
	@Override
	public void onResume() {
		// Runs on every resume and rebuilds the screen state in order, so later checks override
		// earlier ones: the offline and pending-transaction messages replace the balance layout
		// set up above.
		super.onResume();
		try {
			// A failure here is logged and does not stop the rest of the setup.
			posEngine.clearUnassignedCashiers();
		} catch (Exception e) {
			logger.error("onResume(): clearEmptyCashierSlots failed", e) ;
		}

		tseService.wakeWorker();
		startService(new Intent(this, TransactionSenderService.class));
		logger.info("started tx sender");

		// Looks up the fragment by tag first, so a recreated activity reuses the existing one
		// instead of adding a second.
		taskFragment = (TaskExecutionFragment<ClosePosResponseData>)
				getFragmentManager().findFragmentByTag("taskExecution");
		if (taskFragment == null) {
			taskFragment = new TaskExecutionFragment<ClosePosResponseData>();
			getFragmentManager().beginTransaction().add(taskFragment, "taskExecution").commit();
		}

		// Each branch sets the balance input and the commit state: EUR uses the breakdown button,
		// other currencies use the number field, and without local close no balance is entered.
		if (isLocalCloseAllowed()) {
			showViews(closingBalanceCurrency);
			CurrencyUnit currencyUnit = configManager.getPosEngineConfiguration().currencyUnit;
			if (currencyUnit.equals(CurrencyUnit.EUR)) {
				// The cash prefill is cash turnover + opening balance + online-account cash
				// charges. It is stored as a count of SMALLEST_COIN equal to the total in minor
				// units (123.45 gives 12345). With this flag, it is applied only while no
				// breakdown has been entered or restored yet.
				if (denomination == null && configManager.getDeviceConfiguration().specialParamBool("pos.close.prefillCash")) {
					CashierReport report = reportGenerator.createCashierReport(null);
					BigMoney totals = report.turnoverCash;

					totals = totals.plus(report.openingBalance);
					BigMoney onAcc = report.amountOnlineAccountChargeCash;

					totals = totals.plus(onAcc);
					denomination = new Denomination(configManager.getPosEngineConfiguration().zero(), EnterCashEURFragment.SMALLEST_COIN);
					// abs drops the sign, so a negative total is prefilled as a positive count.
					denomination.putCash(EnterCashEURFragment.SMALLEST_COIN, totals.abs().getAmountMinorInt());
					
					BigMoney bm = report.turnoverCard;
					// Card turnover is stored as a DC card amount, so the prefilled total includes
					// it.
					denomination.putCard(bm.getAmount().doubleValue(),PaymentType.DC);
				}

				hideViews(closingBalanceEdit);
				showViews(closingBalanceDetailsButton);
				updateBalanceButton();
			} else {
				// Commit stays disabled until the field parses to a value; the listener then keeps
				// it in step with the text.
				PrinterHelper.openDrawer();
				showViews(closingBalanceEdit);
				closingBalanceEdit.setDecimalPlaces(configManager.getPosEngineConfiguration().numberOfDecimalPlaces);
				closingBalanceEdit.addTextChangedListener(new TextWatcher() {
					@Override
					public void afterTextChanged(Editable s) {
						commitButton.setEnabled(closingBalanceEdit.getValue() != null);
					}

					@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
					@Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
				});
				closingBalanceDetailsButton.setVisibility(View.GONE);
				disableViews(commitButton);
			}
			closingBalanceCurrency.setText(currencyUnit.getSymbol());
		} else {
			// No balance is needed, so commit is enabled at once.
			closingBalanceDetailsButton.setVisibility(View.GONE);
			closingBalanceEdit.setVisibility(View.GONE);
			closingBalanceCurrency.setVisibility(View.GONE);
			enableViews(commitButton);
		}

		// While an earlier close is still in progress, cancel is removed and only the in-progress
		// message is shown.
		if (posManager.isClosing()) {
			cancelButton.setVisibility(View.GONE);
			subtitleIfNotReady.setText(R.string.close_pos_subtitle_closing_still_in_progress);
			hideViews(subtitle, progressSpinner, progressText, progressErrorText);
			showViews(subtitleIfNotReady);
		}

		// sales report
		if (!configManager.hasBillPrinter())
			salesReportButton.setVisibility(View.GONE);

		{
			// Enabled only for an active cashier or restaurant with the PrintSalesReport
			// permission; the button may already be hidden because there is no bill printer.
			Cashier cashier = posEngine.getActiveCashierOrRestaurant();
			salesReportButton.setEnabled(cashier != null && cashier.may(Cashier.CashierPermission.PrintSalesReport));
		}

		// show not-ready message if device is offline
		if (!NetworkUtils.isNetworkConnected()) {
			// Being offline disables commit and hides the balance input, whatever was set above.
			showNotReadyMessage(R.string.error_device_offline);
		}

		// error if we are blocked (e.g. pending tx)
		final PosClosingException.Reason closingBlockReason = posManager.getClosingBlockReason();
		// Only a pending transaction blocks closing with a message; unsigned TSE transactions or
		// unsent transactions instead wake the TSE worker or start the sender and leave the screen
		// usable.
		if (PosClosingException.Reason.PENDING_TX.equals(closingBlockReason))
			showNotReadyMessage(R.string.error_pos_closing_pending_tx);
		else if (PosClosingException.Reason.TSE_UNSIGNED_TRANSACTIONS.equals(closingBlockReason))
			tseService.wakeWorker();
		else if (PosClosingException.Reason.UNSENT_TRANSACTIONS.equals(closingBlockReason))
			startService(new Intent(this, TransactionSenderService.class));

		TypefaceHolder.applyEmphasisTypeface(title);
		TypefaceHolder.applyTypeface(subtitle, subtitleIfNotReady);

		DropshadowDynamicUtil.setButtonColor(commitButton, getResources().getColor(R.color.close_pos_commit_button_bg));

		updateTseNotification();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved only when present; onCreate checks for the key before restoring it.
		if (denomination != null)
			outState.putSerializable(bundleKey_denomination, denomination);
	}
}
