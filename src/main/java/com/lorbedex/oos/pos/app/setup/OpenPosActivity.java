package com.lorbedex.oos.pos.app.setup;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lorbedex.oos.android.ui.DropshadowDynamicUtil;
import com.lorbedex.oos.comm.common.PosOpeningException;
import com.lorbedex.oos.common.types.LocalDate;
import com.lorbedex.oos.common.util.ProgressListener;
import com.lorbedex.oos.pos.R;
import com.lorbedex.oos.pos.app.base.DatePickerFragment;
import com.lorbedex.oos.pos.app.base.ExceptionHelper;
import com.lorbedex.oos.pos.app.base.NumberEditText;
import com.lorbedex.oos.pos.app.base.PosActivity;
import com.lorbedex.oos.pos.app.base.TaskExecutionFragment;
import com.lorbedex.oos.pos.app.base.TaskListener;
import com.lorbedex.oos.pos.app.base.TypefaceHolder;
import com.lorbedex.oos.pos.entity.config.Cashier;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.joda.money.BigMoney;

/**
 * This is the activity which gets started by the splash screen while the POS is not open. The POS
 * is opened through the portal, locally with booking date, cashier and opening balance, or in
 * emergency mode with cashier and opening balance. A client opens with a cashier only. On success
 * the activity finishes, and the splash screen checks the POS state again.
 */
public class OpenPosActivity extends PosActivity implements TaskListener<Void>, DatePickerFragment.Listener {

	private static final String bundleKey_bookingDate = "bookingDate";

	/** First spinner entry, shown as the "select cashier" prompt. */
	private static final Cashier placeholderCashier = new Cashier(null, null, null);

	// Views of activity_open_pos, bound by OpenPosActivity$$ViewInjector.
	TextView title;
	TextView subtitle;
	Button commitButton;
	TextView cashierHeader;
	Spinner cashierChoice;
	EditText cashierPin;
	ViewGroup localContainer;
	Button bookingDateButton;
	NumberEditText openingBalanceEdit;
	TextView openingBalanceCurrency;
	Button localCommitButton;
	Button emergencyCommitButton;
	ProgressBar progressSpinner;
	TextView progressText;

	private TaskExecutionFragment<Void> taskFragment;

	/** Booking date for a local open; today until the user picks another. */
	private LocalDate bookingDate = LocalDate.today();

	/** The last opening tried; the retry button of the error dialog runs it again. */
	private Runnable lastOpening;

	/** True while an opening task runs; all buttons stay disabled meanwhile. */
	private boolean opening;

	private boolean isClient() {
		return posEngine.isClient();
	}

	private boolean isLocalOpenAllowed() {
		return !isClient() && configManager.getDeviceConfiguration().pos != null
				&& configManager.getDeviceConfiguration().pos.mayOpenLocal;
	}

	/**
	 * Null while the placeholder is selected.
	 */
	private Cashier getSelectedCashier() {
		Cashier cashier = (Cashier) cashierChoice.getSelectedItem();
		return cashier != placeholderCashier ? cashier : null;
	}

	/**
	 * The entered number is added to the currency's zero. Example: 100 becomes 100.00 in the
	 * configured currency. Null while the field holds no parsable number.
	 */
	private BigMoney getOpeningBalance() {
		Number n = openingBalanceEdit.getValue();
		if (n == null) {
			return null;
		}
		return configManager.getPosEngineConfiguration().zero().plus(n.doubleValue());
	}

	private void showViews(boolean visible, View... views) {
		for (View v : views)
			v.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	private void updateBookingDateButton() {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(bookingDate.getYear(), bookingDate.getMonth() - 1, bookingDate.getDay());
		bookingDateButton.setText(configManager.getDateFormat().format(calendar.getTime()));
	}

	/**
	 * Shows the parts that apply to this device and enables each button only when its inputs are
	 * complete. The emergency button appears only once posManager allows an emergency open.
	 */
	private void updateViews() {
		boolean client = isClient();
		boolean local = isLocalOpenAllowed();
		boolean emergency = !client && posManager.canOpenInEmergency();
		Cashier cashier = getSelectedCashier();
		boolean balanceEntered = openingBalanceEdit.getValue() != null;

		showViews(client || local || emergency, cashierHeader, cashierChoice);
		showViews((client || local || emergency) && cashier != null && cashier.hasPin(), cashierPin);
		showViews(local || emergency, localContainer);
		showViews(local, bookingDateButton, localCommitButton);
		showViews(emergency, emergencyCommitButton);

		commitButton.setEnabled(!opening && (!client || cashier != null));
		localCommitButton.setEnabled(!opening && cashier != null && balanceEntered);
		emergencyCommitButton.setEnabled(!opening && cashier != null && balanceEntered);
		bookingDateButton.setEnabled(!opening);
	}

	private void showProgress() {
		opening = true;
		progressSpinner.setVisibility(View.VISIBLE);
		progressText.setVisibility(View.VISIBLE);
		progressText.setText(null);
		hideKeyboard(this);
		updateViews();
	}

	private void hideProgress() {
		opening = false;
		progressSpinner.setVisibility(View.INVISIBLE);
		progressText.setVisibility(View.INVISIBLE);
		updateViews();
	}

	/**
	 * A cashier with a PIN must enter it. A wrong PIN is reported as a failed opening.
	 */
	private boolean checkPin(Cashier cashier) {
		if (cashier.hasPin() && !cashier.pin.equals(cashierPin.getText().toString())) {
			showError(new PosOpeningException("PIN of cashier " + cashier.empNo + " is invalid",
					PosOpeningException.Reason.PIN_REQUIRED_AND_INVALID), false);
			return false;
		}
		return true;
	}

	/**
	 * Maps the exception to its message, falling back to the general one. With retry, the dialog
	 * offers to run the last opening again.
	 */
	private void showError(Exception e, boolean retry) {
		Integer message = ExceptionHelper.getErrorMessageRes(e);
		if (message == null)
			message = R.string.error_pos_opening_other;
		ExceptionHelper.buildAndShowErrorDialog(e, null, R.string.error_general_title, message,
				retry ? new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (lastOpening != null && !opening)
							lastOpening.run();
					}
				} : null, this, retry);
	}

	/**
	 * Opens through the portal, which supplies booking date, cashier and opening balance. A client
	 * opens with the selected cashier instead.
	 */
	void commitOpen() {
		if (isClient()) {
			final Cashier cashier = getSelectedCashier();
			if (cashier == null || !checkPin(cashier))
				return;
			lastOpening = new Runnable() {
				@Override
				public void run() {
					showProgress();
					taskFragment.execute(new PosEngineClientOpenTask(cashier, OpenPosActivity.this, getFragmentManager()));
				}
			};
		} else {
			lastOpening = new Runnable() {
				@Override
				public void run() {
					showProgress();
					taskFragment.execute(new RemoteOpenPosTask(OpenPosActivity.this, getFragmentManager()));
				}
			};
		}
		lastOpening.run();
	}

	/**
	 * Opens locally with the chosen booking date, cashier and opening balance. Progress messages
	 * are shown below the spinner.
	 */
	void commitLocalOpen() {
		final Cashier cashier = getSelectedCashier();
		final BigMoney openingBalance = getOpeningBalance();
		if (cashier == null || openingBalance == null || !checkPin(cashier))
			return;
		final LocalDate date = bookingDate;
		lastOpening = new Runnable() {
			@Override
			public void run() {
				showProgress();
				taskFragment.execute(new LocalOpenPosTask(OpenPosActivity.this, getFragmentManager(), date, cashier,
						openingBalance, new ProgressListener<String>() {
							@Override
							public void onProgress(String message) {
								if (progressText != null)
									progressText.setText(message);
							}
						}));
			}
		};
		lastOpening.run();
	}

	/**
	 * Opens without the portal for the selected cashier and opening balance.
	 */
	void commitEmergencyOpen() {
		final Cashier cashier = getSelectedCashier();
		final BigMoney openingBalance = getOpeningBalance();
		if (cashier == null || openingBalance == null || !checkPin(cashier))
			return;
		lastOpening = new Runnable() {
			@Override
			public void run() {
				showProgress();
				taskFragment.execute(new EmergencyOpenPosTask(OpenPosActivity.this, getFragmentManager(), cashier,
						openingBalance));
			}
		};
		lastOpening.run();
	}

	void chooseBookingDate() {
		new DatePickerFragment().show(getFragmentManager(), "datePicker");
	}

	void onCashierSelected() {
		cashierPin.setText(null);
		updateViews();
	}

	@Override
	public void onDateSelected(LocalDate date) {
		bookingDate = date;
		updateBookingDateButton();
	}

	@Override
	public void onSuccess(Void result) {
		hideProgress();
		setResult(Activity.RESULT_OK);
		finish();
	}

	@Override
	public void onError(Exception e) {
		hideProgress();
		showError(e, true);
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_open_pos);
		ButterKnife.inject(this);

		// Restores the booking date picked before recreation.
		if (savedInstanceState != null && savedInstanceState.containsKey(bundleKey_bookingDate))
			bookingDate = (LocalDate) savedInstanceState.getSerializable(bundleKey_bookingDate);

		// Looked up by tag so a recreated activity reuses the existing fragment instead of adding
		// a second one.
		taskFragment = (TaskExecutionFragment<Void>) getFragmentManager().findFragmentByTag("taskExecution");
		if (taskFragment == null) {
			taskFragment = new TaskExecutionFragment<Void>();
			getFragmentManager().beginTransaction().add(taskFragment, "taskExecution").commit();
		}

		// Copied so that inserting the placeholder leaves the configured cashier list untouched.
		List<Cashier> cashiers = new ArrayList<Cashier>();
		if (configManager.getDeviceConfiguration().pos != null)
			cashiers.addAll(configManager.getDeviceConfiguration().pos.cashiers);
		cashiers.add(0, placeholderCashier);
		cashierChoice.setAdapter(new ArrayAdapter<Cashier>(this, R.layout.widget_spinner_item, cashiers) {
			@Override
			public View getDropDownView(int position, View convertView, ViewGroup parent) {
				View v = super.getDropDownView(position, convertView, parent);
				setCashierText((TextView) v, getItem(position));
				return v;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View v = super.getView(position, convertView, parent);
				setCashierText((TextView) v, getItem(position));
				return v;
			}

			private void setCashierText(TextView v, Cashier cashier) {
				if (cashier == placeholderCashier) {
					v.setText(getString(R.string.open_pos_cashier_select));
				} else {
					v.setText(cashier.name + " (" + cashier.empNo + ")");
				}
			}
		});

		if (configManager.getPosEngineConfiguration() != null) {
			openingBalanceEdit.setDecimalPlaces(configManager.getPosEngineConfiguration().numberOfDecimalPlaces);
			openingBalanceCurrency.setText(configManager.getPosEngineConfiguration().currencyUnit.getSymbol());
		}
		openingBalanceEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				// Local and emergency opening are enabled only while the field holds a parsable
				// number.
				updateViews();
			}

			@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
		});

		updateBookingDateButton();

		TypefaceHolder.applyEmphasisTypeface(title);
		TypefaceHolder.applyTypeface(subtitle);

		DropshadowDynamicUtil.setButtonColor(commitButton, getResources().getColor(R.color.open_pos_commit_button_bg));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.opening_closing_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return ClosePosActivity.onOpeningClosingItemSelected(this, item) || super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		super.onResume();
		updateViews();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable(bundleKey_bookingDate, bookingDate);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		ButterKnife.reset(this);
	}
}
