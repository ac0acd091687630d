/*
 * Lock screen for the POS: it shows who locked it and unlocks once the PIN field matches any
 * cashier PIN loaded from posEngine at creation. The PIN can be typed, or filled in from a scanned
 * code (a ScanReceivedEvent from the dispatcher) or a waiter code from waiterLockService. In both
 * cases the code is resolved through configManager to a cashier's PIN. Every text change attempts
 * the unlock; on success the engine resumes and the screen moves to payment or to the sale/table
 * plan. Listeners are registered in onResume and removed in onPause, so codes are handled only
 * while this screen is in front.
 */
package com.lorbedex.oos.pos.app.setup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.lorbedex.oos.pos.R;
import com.lorbedex.oos.pos.app.base.PosActivity;
import com.lorbedex.oos.pos.app.base.PosApplication;
import com.lorbedex.oos.pos.app.base.TaskListener;
import com.lorbedex.oos.pos.app.base.UserErrorReportException;
import com.lorbedex.oos.pos.app.event.ActivityAwarePosEngineListener;
import com.lorbedex.oos.pos.app.event.PosEngineEventDispatcher;
import com.lorbedex.oos.pos.app.service.WaiterLockService;
import com.lorbedex.oos.pos.business.engine.IllegalPosOperationException;
import com.lorbedex.oos.pos.business.engine.PosEvent;
import com.lorbedex.oos.pos.entity.config.Cashier;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UnlockActivity extends PosActivity implements ActivityAwarePosEngineListener, WaiterLockService.WaiterLockReceiver {
	
	private static Logger logger = LoggerFactory.getLogger(UnlockActivity.class);

	@InjectView(R.id.unlock_lockedby)
	TextView lockedBy;
	@InjectView(R.id.unlock_pin_input)
	EditText pinInput;
	
	@Inject
	PosEngineEventDispatcher eventDispatcher;
	@Inject
	WaiterLockService waiterLockService;

	/**
	 * Set in onCreate from posEngine; tryPinUnlock iterates it, so it must be filled before a text
	 * change reaches that method.
	 */
	private String[] pins;
	
	/**
	 * if the entered pin code is valid and the posengine says it can be unlocked the unlock is done
	 * 
	 * @return true when the posengine has been unlocked
	 */
	private boolean tryPinUnlock() {

		// Trimmed before comparing, so " 1234 " matches the pin "1234".
		String enteredPin = pinInput.getText().toString().trim();
		
		for (String pin : pins) {
			
			// Null entries are skipped. The loop stops after the first unlockPos that returns
			// normally; if unlockPos throws, the error is logged and later matching pins are still
			// tried.
			if (pin != null && enteredPin.equals(pin)) {
				try {
					logger.info("unlocking POS after correct PIN entry");
					posManager.unlockPos();
					// ok the pos has been unlocked should finish
					break;
				}
				catch (IllegalPosOperationException ex) {
					logger.error("failed unlocking", ex);
				}
			}
		}

		// Success is judged by posManager.isLocked, not by whether a pin matched, so the screen
		// also leaves if the POS is already unlocked by this point.
		if (!posManager.isLocked()) {
			// the pos has been unlocked = return to normal activities
			posEngine.resume();

			// A pending payment takes priority over the sale or table plan screen.
			if (posEngine.isPaymentPending()) {
				gotoPayment();
			}
			else {
				gotoSaleOrTablePlan();
			}
			
			finish();
			
			return true;
		}
		return false;
	}
	
	@Override
	public void onEvent(PosEvent event) {

		// Only scan events are handled; onResume registers this listener for ScanReceivedEvent
		// alone.
		if (event instanceof PosEvent.ScanReceivedEvent) {
			final String scanCode = ((PosEvent.ScanReceivedEvent) event).getScanData();
			handleScannedCode(scanCode);
		}
	}

	/*
	 * fills the hidden pin input with the pin of the scanned cashier
	 */
	@Override
	protected void handleScannedCode(final String scannedCode) {

		// Codes that match no cashier, or a cashier without a PIN, are ignored. Otherwise the PIN
		// is set on the UI thread, which triggers onPinTextChanged and thus the unlock attempt.
		final Cashier cashier = configManager.findCashierByIdCode(scannedCode);
		if (cashier != null && cashier.hasPin()) {
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					pinInput.setText(cashier.pin);
				}
			});
		}
	}
	
	public void onPinTextChanged() {
		// The result is ignored: a failed attempt keeps the partial PIN so typing can continue.
		tryPinUnlock();		
	}

	@SuppressWarnings("unused")
	public boolean onPinEditorAction(TextView v, int actionId, KeyEvent event) {
		// Only Done, Go or Send are acted on; a wrong PIN then clears the field and shows the
		// keyboard again, so the next try starts empty.
		if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_SEND) {
			if (!tryPinUnlock()) {
				pinInput.getText().clear();
				showKeyboard(this);
			}
		}
		return true; // we consume everything
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_unlock);
		
		ButterKnife.inject(this);
		
		// The resource string is formatted with the current cashier's name.
		String lockedByText =
			getResources().getString(R.string.unlock_pos_lockedby, posManager.getCurrentCashierName())
		;
		lockedBy.setText(lockedByText);
		
		pins = posEngine.getCashierPins();

		// immediately return to normal UI if possible
		if (!posManager.isLocked()) {
			// This runs after the views and pins are set up, and it only closes the screen; no
			// navigation happens here.
			finish();
		}
	}
		
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.opening_closing_menu, menu);
		setupScanMenuItem(menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int itemId = item.getItemId();
		if (itemId == R.id.action_update_device_configuration) {
			
			// Refreshes the config with no success dialog but with an error dialog. On success the
			// app restarts; on failure only a warning is logged.
			UpdateDeviceConfigurationAsyncTask task = new UpdateDeviceConfigurationAsyncTask(this, getFragmentManager(), false, true);
			task.setTaskListener(new TaskListener<Void>() {

				@Override
				public void onSuccess(Void result) {
					PosApplication.restartApplication();
				}

				@Override
				public void onError(Exception ex) {
					logger.warn("Could not refresh device config; cause: " + ex);
				}
			});
			task.execute();
			return true;
		}
		else if (itemId == R.id.action_backoffice) {
			startActivity(new Intent(this, BackOfficeActivity.class));
			return true;
		} 		
		else if (itemId == R.id.action_about) {
			startActivity(new Intent(this, AboutActivity.class));
			return true;
		} 		
		else if (itemId == R.id.action_errorreport) {
			UserErrorReportException.report();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// This mirrors the registration in onResume, so no scans or waiter codes arrive while the
		// screen is paused.
		waiterLockService.removeReceiver(this);
		eventDispatcher.unregisterListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		// immediately return to normal UI if possible
		if (!posManager.isLocked()) {
			finish();
		}

		// Registration still happens after finish above; the matching removal is in onPause.
		eventDispatcher.registerListener(this, PosEvent.ScanReceivedEvent.class);
		waiterLockService.connectWaiterLock(this);
		waiterLockService.addReceiver(this);
	}
	
	@Override
	public void onWaiterCode(String waiterCode) {
		// Waiter codes take the same path as scans: they are looked up as a cashier id code to
		// fill the PIN.
		handleScannedCode(waiterCode);
	}

	@Override
	public Activity getActivity() {
		return this;
	}
}
