/*
 * Draws the selected table plan into a bitmap and turns touches on it into slot actions: table n
 * owns slots n*10 through n*10+9, and a touch opens its single bill, starts a new one, or offers a
 * chooser. createPlanBitmap sets planScale and the shared paints that findItemAt and the draw
 * helpers reuse. The touch listener stores the last down and up points that the click and
 * long-click handlers read. On a client every slot action first syncs that slot with the master
 * and acts in the success callback. The nested dialog keeps a non-cancelable logon prompt up in
 * the multi-cashier restaurant modes, and engine events plus a one-minute timer redraw the plan.
 */
package com.lorbedex.oos.pos.app.sale;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.lorbedex.oos.android.ui.DropshadowDynamicUtil;
import com.lorbedex.oos.comm.common.PosClosingException;
import com.lorbedex.oos.comm.common.ServerCommunication;
import com.lorbedex.oos.common.util.StringHelper;
import com.lorbedex.oos.pos.R;
import com.lorbedex.oos.pos.app.base.DialogHelper;
import com.lorbedex.oos.pos.app.base.ExceptionHelper;
import com.lorbedex.oos.pos.app.base.PosActivity;
import com.lorbedex.oos.pos.app.base.PosApplication;
import com.lorbedex.oos.pos.app.base.PosDialogFragment;
import com.lorbedex.oos.pos.app.base.SuccessOnlyTaskListener;
import com.lorbedex.oos.pos.app.base.TaskListener;
import com.lorbedex.oos.pos.app.base.TypefaceHolder;
import com.lorbedex.oos.pos.app.base.UserErrorReportException;
import com.lorbedex.oos.pos.app.custom.DienstplanmacherClockingDialogFrament;
import com.lorbedex.oos.pos.app.event.ActivityAwarePosEngineListener;
import com.lorbedex.oos.pos.app.event.PosEngineEventDispatcher;
import com.lorbedex.oos.pos.app.payment.PrinterHelper;
import com.lorbedex.oos.pos.app.payment.RePrintBillActivity;
import com.lorbedex.oos.pos.app.service.BessaConnectionService;
import com.lorbedex.oos.pos.app.service.PosEngineClientSyncTask;
import com.lorbedex.oos.pos.app.service.TransactionSenderService;
import com.lorbedex.oos.pos.app.service.WaiterLockService;
import com.lorbedex.oos.pos.app.setup.AboutActivity;
import com.lorbedex.oos.pos.app.setup.BackOfficeActivity;
import com.lorbedex.oos.pos.app.setup.BessaActivity;
import com.lorbedex.oos.pos.app.setup.BillSplitFragment;
import com.lorbedex.oos.pos.app.setup.ClosePosActivity;
import com.lorbedex.oos.pos.app.setup.OnlinePaymentActivity;
import com.lorbedex.oos.pos.app.setup.RecoverFromEmergencyActivity;
import com.lorbedex.oos.pos.app.setup.SettingsActivity;
import com.lorbedex.oos.pos.app.setup.UpdateDeviceConfigurationAsyncTask;
import com.lorbedex.oos.pos.business.config.ConfigManager;
import com.lorbedex.oos.pos.business.engine.IllegalPosOperationException;
import com.lorbedex.oos.pos.business.engine.PosEngine;
import com.lorbedex.oos.pos.business.engine.PosEngineListener;
import com.lorbedex.oos.pos.business.engine.PosEvent;
import com.lorbedex.oos.pos.business.engine.VoidFailedException;
import com.lorbedex.oos.pos.business.engine.masterclient.ClientSyncRequestFacade;
import com.lorbedex.oos.pos.business.engine.masterclient.MasterSyncResponseFacade;
import com.lorbedex.oos.pos.entity.TablePlan;
import com.lorbedex.oos.pos.entity.TablePlanItem;
import com.lorbedex.oos.pos.entity.config.Cashier;
import com.lorbedex.oos.pos.entity.config.PosMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.inject.Inject;

/**
 * Shows the configured table plans and opens the sale for a touched table.
 */
public class TablePlanActivity extends PosActivity implements ActivityAwarePosEngineListener, TablePlanPartyChooserDialogFragment.Callback {

	/**
	 * Cannot be cancelled by back or an outside touch, so it closes only through dismiss(). That
	 * runs once a logon event carries a cashier, or when resuming finds a cashier already logged
	 * on.
	 */
	public static class TablePlanLogonDialog extends PosDialogFragment implements PosEngineListener {

		@InjectView(R.id.tableplan_cashier_logon_choice)
		Spinner choiceSpinner;

		@InjectView(R.id.tableplan_cashier_logon_pin)
		EditText pinField;

		@Inject
		PosEngine posEngine;

		@Inject
		ConfigManager configManager;

		@Inject
		PosEngineEventDispatcher eventDispatcher;

		/**
		 * Configured cashiers plus a placeholder at index 0, in the same order as the spinner
		 * adapter, so a spinner position indexes this list directly.
		 */
		List cashiers;

		@Override
		public void onPause() {
			// The listener is registered only between onResume and onPause.
			eventDispatcher.unregisterListener(this);
			super.onPause();
		}

		@Override
		public void onResume() {
			// Only logon and logoff events are requested, which keeps the cast in onEvent valid;
			// the cashier check after super covers a logon that happened while the dialog was not
			// listening.
			eventDispatcher.registerListener(this, PosEvent.RestaurantCahierLogonOffEvent.class);
			super.onResume();
			if (posEngine.getRestaurantCashier() != null) {
				// early rescue in case we already have a cashier
				dismiss();
			}
		}

		@Override
		public void onEvent(PosEvent event) {
			PosEvent.RestaurantCahierLogonOffEvent cevent = (PosEvent.RestaurantCahierLogonOffEvent) event;
			// A null cashier, as on logoff, leaves the dialog open.
			if (cevent.getCashier() != null) {
				dismiss();
			}
		}

		private void logonCashier(Cashier cashier, String enteredPin) {
			// Logs on when the cashier has no PIN or the entered text equals it exactly; a
			// mismatch does nothing and shows no error. Because afterTextChanged calls this on
			// every edit, a PIN of 1234 logs on as soon as the fourth digit is typed.
			if (!cashier.hasPin() || enteredPin.equals(cashier.pin)) {
				posEngine.logonRestaurantCashier(cashier);
			}
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			Dialog dialog = new Dialog(getActivity());
			dialog.setContentView(R.layout.dialog_tableplan_logon);
			ButterKnife.inject(this, dialog);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(false);
			dialog.setTitle(getResources().getText(R.string.slot_cashier_logon_header_text));
			setTitleTextSize(dialog, R.dimen.textsize_gen30sp);

			View myScanButton = dialog.findViewById(R.id.tableplan_logon_scan);
			// The scan button shows only when the device config is loaded, has a pos section and
			// names the scanner exactly ZXING; the && chain stops before reading pos when it is
			// null.
			myScanButton.setVisibility(configManager.isConfigured() && configManager.getDeviceConfiguration().pos != null
				&& "ZXING".equals(configManager.getDeviceConfiguration().pos.scannerDeviceName)
				? View.VISIBLE : View.GONE);

			// Copied into a new list so inserting the placeholder leaves the configured cashier
			// list unchanged.
			cashiers = new ArrayList(configManager.getDeviceConfiguration().pos.cashiers);
			cashiers.add(0, new Cashier("- - -", null, ""));
			// Both the closed spinner and its drop-down render an entry as name (empNo), so name
			// "Bar" with empNo 7 shows as "Bar (7)"; an entry without empNo shows the select
			// prompt instead.
			final ArrayAdapter<Cashier> adapter = new ArrayAdapter<Cashier>(
				getActivity(),
				R.layout.widget_spinner_item,
				cashiers) {
					@Override
					public View getDropDownView(int position, View convertView, ViewGroup parent) {
						TextView v = (TextView) super.getDropDownView(position, convertView, parent);
						Cashier item = getItem(position);
						if (item == null || item.empNo == null) {
							v.setText(getString(R.string.open_pos_cashier_select));
						} else {
							v.setText(item.name + " (" + item.empNo + ")");
						}
						return v;
					}

					@Override
					public View getView(int position, View convertView, ViewGroup parent) {
						TextView v = (TextView) super.getView(position, convertView, parent);
						Cashier item = getItem(position);
						if (item == null || item.empNo == null) {
							v.setText(getString(R.string.open_pos_cashier_select));
						} else {
							v.setText(item.name + " (" + item.empNo + ")");
						}
						return v;
					}
				};
			choiceSpinner.setAdapter(adapter);
			return dialog;
		}

		/**
		 * The placeholder or any entry without empNo hides the PIN field. A cashier with a PIN
		 * gets the field and keyboard, then logs on later through the text or editor callbacks. A
		 * cashier without a PIN logs on at once, and the field text is ignored because hasPin() is
		 * false.
		 */
		public void onCashierSelected(AdapterView<?> parent, View view, int position, long id) {
			Cashier choice = (Cashier) cashiers.get(position);
			if (choice == null || choice.empNo == null) {
				PosActivity.hideKeyboard(getActivity());
				pinField.setVisibility(View.GONE);
			} else {
				if (choice.hasPin()) {
					pinField.setVisibility(View.VISIBLE);
					pinField.requestFocus();
					PosActivity.showKeyboardFor(getActivity(), pinField);
				} else {
					PosActivity.hideKeyboard(getActivity());
					pinField.setVisibility(View.GONE);
					logonCashier(choice, pinField.getText().toString());
				}
			}
		}

		/**
		 * On success the host activity is recreated, so the dialog and table plan are rebuilt from
		 * the reloaded configuration; a failure is only logged and the dialog stays.
		 */
		public void onConfigReload() {
			UpdateDeviceConfigurationAsyncTask cfgReloadTask = new UpdateDeviceConfigurationAsyncTask(getActivity(), getFragmentManager(), false, true);
			cfgReloadTask.setTaskListener(new TaskListener<Void>() {
				@Override
				public void onSuccess(Void result) {
					getActivity().recreate();
				}

				@Override
				public void onError(Exception exception) {
					log.warn("Could not refresh device config; cause: " + exception);
				}
			});
			cfgReloadTask.execute();
		}

		/**
		 * Done, Go and Send each try the logon and then clear the field whether or not the PIN
		 * matched, so a wrong PIN must be typed again. True is returned for every action id, so
		 * the editor action is always consumed.
		 */
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			if (actionId == EditorInfo.IME_ACTION_DONE
				|| actionId == EditorInfo.IME_ACTION_GO
				|| actionId == EditorInfo.IME_ACTION_SEND) {
				logonCashier((Cashier) choiceSpinner.getSelectedItem(), pinField.getText().toString());
				pinField.getText().clear();
			}
			return true;
		}

		/**
		 * The Editable argument is ignored: the PIN is read from pinField, and the selected
		 * spinner item decides the cashier.
		 */
		public void afterTextChanged(Editable pinValue) {
			logonCashier((Cashier) choiceSpinner.getSelectedItem(), pinField.getText().toString());
		}

		/**
		 * This dialog listens only for logon events; a ScanReceivedEvent is handled by the
		 * activity, whose handleScannedCode logs on a cashier matching the code.
		 */
		public void onScan() {
			((PosActivity) getActivity()).startBarcodeScan();
		}

	}

	@InjectView(R.id.tableplan_imageview)
	ImageView tablePlanImageView;

	@InjectView(R.id.tableplan_plan_list)
	LinearLayout tablePlanList;

	@InjectView(R.id.tableplan_cashier_name)
	TextView tablePlanCashierName;

	@Inject
	PosEngineEventDispatcher eventDispatcher;

	@Inject
	WaiterLockService waiterLockService;

	@Inject
	BessaConnectionService bessaConnectionService;

	@Inject
	ServerCommunication serverCommunication;

	/**
	 * Pixels per plan unit. Every createPlanBitmap call recomputes it, drawing uses it, and
	 * findItemAt uses it to turn touch pixels back into plan units.
	 */
	private float planScale;

	/**
	 * Holds TablePlan objects: either the configured list or the one-plan fallback built in
	 * onCreate.
	 */
	private List tablePlans;
	/**
	 * Index into tablePlans and, because the buttons are added in the same order, into
	 * tablePlanList's children.
	 */
	private int selectedPlanIndex = 0;

	/**
	 * Recreated on each createPlanBitmap call; the draw helpers change color, style and width as
	 * they go.
	 */
	Paint strokePaint, textPaint;
	Canvas canvas;

	/**
	 * Created in onResume and cancelled in onPause; a cancelled Timer cannot schedule again, so
	 * each resume needs a new one.
	 */
	private Timer refreshTimer;

	/**
	 * Scans go to handleScannedCode. A logon or logoff updates the cashier name, brings back the
	 * logon prompt on logoff when the mode needs it, and redraws so table coloring follows the new
	 * cashier. Every other registered event just redraws.
	 */
	@Override
	public void onEvent(PosEvent event) {
		if (event instanceof PosEvent.ScanReceivedEvent) {
			PosEvent.ScanReceivedEvent sevent = (PosEvent.ScanReceivedEvent) event;
			handleScannedCode(sevent.getScanData());
		} else if (event instanceof PosEvent.RestaurantCahierLogonOffEvent) {
			Cashier newLogon = ((PosEvent.RestaurantCahierLogonOffEvent) event).getCashier();
			if (newLogon == null) {
				tablePlanCashierName.setText("- - -");
				showLogonDialogIfNeeded();
			} else {
				tablePlanCashierName.setText(newLogon.name);
			}
			redrawTablePlan();
		} else {
			// all other posengine events
			logger.info("onEvent: refreshOpenBillList()");
			redrawTablePlan();
		}
	}

	@Override
	protected void handleScannedCode(String code) {
		logger.info("onExternalIdentification(" + code + ")");

		// Checks run in order: a cashier id code always wins and logs that cashier on; otherwise
		// nothing happens while a bill is current. Otherwise, on a client or in a bistro or
		// restaurant mode with an active cashier, the special param pos.slotById.<code> maps the
		// code to a slot. Code A7 with pos.slotById.A7 set to 42 selects slot 42; an unset or
		// non-numeric value is ignored.
		Cashier cashier = configManager.findCashierByIdCode(code);
		if (cashier != null) {
			posEngine.logonRestaurantCashier(cashier);
		} else if (posEngine.getCurrentBill() != null) {
			// nothing to do
		} else if (posEngine.isClient() || posEngine.isPosModeOneOf(PosMode.SingleCashierBistro, PosMode.MultiCashierBistro,
			PosMode.SingleCashierRestaurant, PosMode.MultiCashierRestaurant, PosMode.RestaurantMaster)) {
			// find slot mapped to the scanned id and select it
			if (posEngine.getActiveCashierOrRestaurant() != null) {
				String Id = configManager.getDeviceConfiguration().specialParam("pos.slotById." + code);
				if (Id != null) {
					Integer slot = StringHelper.parseIntSafe(Id);
					if (slot != null) {
						onSlotSelected(slot);
					}
				}
			}
		}
	}

	public void cashierLogoff() {
		logger.info("LOGOFF");
		posEngine.logoffRestaurantCashier();
	}

	/**
	 * Prompts only in MultiCashierRestaurant and RestaurantMaster with no restaurant cashier. Each
	 * call shows a new dialog under the tag tablePlanLogon, and both onResume and the logoff
	 * branch of onEvent call it.
	 */
	public void showLogonDialogIfNeeded() {
		if (posEngine.isPosModeOneOf(PosMode.MultiCashierRestaurant, PosMode.RestaurantMaster)
			&& posEngine.getRestaurantCashier() == null) {
			new TablePlanLogonDialog().show(getFragmentManager(), "tablePlanLogon");
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A null at any step from configManager down to tablePlans, or an empty list, selects the
		// fallback plan.
		if (configManager == null || configManager.getDeviceConfiguration() == null || configManager.getDeviceConfiguration().pos == null || configManager.getDeviceConfiguration().pos.tablePlans == null || configManager.getDeviceConfiguration().pos.tablePlans.size() == 0) {
			// fallback plan while the device config is missing
			logger.warn("pos device config not available yet");
			TablePlanItem tpi = new TablePlanItem(TablePlanItem.Shape.Rounded, 50, 50, 550, 550, null, "no table plan", null, null, null, "crimson", null);
			TablePlan tp = new TablePlan();
			tp.setName("N/A");
			tp.setId(Long.valueOf(-1));
			tp.setItems(new TablePlanItem[] {tpi});
			// Builds a single plan under id -1, so the button row, drawing and touch lookup always
			// have at least one plan to index; the list is only read afterwards, so an immutable
			// singleton is enough.
			tablePlans = Collections.singletonList(tp);
		} else {
			tablePlans = configManager.getDeviceConfiguration().pos.tablePlans;
		}

		// Finishes before setContentView, so none of the injected views or listeners exist in this
		// case.
		if (!posManager.isOpen()) {
			// cannot do anything while the pos is not open
			logger.info("onCreate() but posManager is not open");
			startActivity(new Intent(this, ClosePosActivity.class));
			finish();
			return;
		}

		posEngine.clearSelectedSlot();

		setContentView(R.layout.activity_table_plan);
		ButterKnife.inject(this);

		// The logoff button and cashier name appear only in the two modes in which
		// showLogonDialogIfNeeded prompts for a cashier.
		ButterKnife.findById(this,R.id.tableplan_logoff).setVisibility(posEngine.isPosModeOneOf(PosMode.MultiCashierRestaurant, PosMode.RestaurantMaster) ? View.VISIBLE : View.GONE);
		ButterKnife.findById(this,R.id.tableplan_cashier_name).setVisibility(posEngine.isPosModeOneOf(PosMode.MultiCashierRestaurant, PosMode.RestaurantMaster) ? View.VISIBLE : View.GONE);

		// createPlanBitmap needs tablePlanImageView, so this must follow ButterKnife.inject; it
		// also sets planScale before any touch can be mapped.
		tablePlanImageView.setImageBitmap(createPlanBitmap());

		// One button per plan, tagged with the plan id; children are added in plan order, so child
		// index equals plan index.
		for (int i = 0; i < tablePlans.size(); i++) {
			final TablePlan tp = (TablePlan) tablePlans.get(i);
			// create choice button
			View planBtnView = getLayoutInflater().inflate(R.layout.widget_tableplan_planbtn, null);
			Button planBtn = (Button) planBtnView.findViewById(R.id.widget_tableplan_planbutton);
			planBtn.setText(tp.getName());
			planBtn.setTag(tp.getId());

			// select active plan
			if (i == selectedPlanIndex) {
				TypefaceHolder.applyEmphasisTypeface(planBtn);
			} else {
				TypefaceHolder.applyTypeface(planBtn);
			}
			DropshadowDynamicUtil.setButtonColor(planBtn, getResources().getColor(R.color.eh2design_green_bright));

			// Finds the plan by the button's tag rather than by a captured index; when ids repeat,
			// the first matching plan wins. Afterwards every child is restyled so only the
			// selected one is emphasized.
			planBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					logger.info("clicked " + v.getId());
					for (int i = 0; i < tablePlans.size(); i++) {
						final TablePlan tp = (TablePlan) tablePlans.get(i);
						if (v.getTag().equals(tp.getId())) {
							selectedPlanIndex = i;
							redrawTablePlan();
							break;
						}
					}
					// update selections
					for (int i = 0; i < tablePlanList.getChildCount(); i++) {
						if (i == selectedPlanIndex) {
							TypefaceHolder.applyEmphasisTypeface(((TextView) tablePlanList.getChildAt(i)));
						} else {
							TypefaceHolder.applyTypeface(((TextView) tablePlanList.getChildAt(i)));
						}
					}
				}
			});
			tablePlanList.addView(planBtnView);
		}

		waiterLockService.connectWaiterLock(this);

		// Sending is scheduled only when serverCommunication reports online, with the interval
		// taken from the device config in minutes.
		int sleepMinutes = configManager.getDeviceConfiguration().pos.transactionSendIntervalInMinutes;
		if (serverCommunication.isOnline()) {
			TransactionSenderService.scheduleTransactionSending(this, sleepMinutes);
		} else {
			logger.info("Transaction sender background job not started as mandated by server communication API.");
		}
	}

	/**
	 * Sets the static visibility of the sale menu; onPrepareOptionsMenu then adjusts items for the
	 * current cashier. Reprint and sale report are null-checked before hiding, unlike the other
	 * items.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.sale, menu);

		menu.findItem(R.id.action_search_plu).setVisible(false);
		menu.findItem(R.id.action_total_void).setVisible(false);
		if (!configManager.hasBillPrinter()) {
			MenuItem mi;
			mi = menu.findItem(R.id.action_reprint);
			if (mi != null) {
				mi.setVisible(false);
			}
			mi = menu.findItem(R.id.action_print_sale_report);
			if (mi != null) {
				mi.setVisible(false);
			}
		}

		// action_bessa is only ever made visible here, when a token exists, and is never hidden in
		// this method.
		if (bessaConnectionService.getToken() != null) {
			menu.findItem(R.id.action_bessa).setVisible(true);
		}

		menu.findItem(R.id.action_client_resync).setVisible(posEngine.isClient());
		// The resync item uses a custom action view, so its button needs its own click listener;
		// clicks on it do not reach onOptionsItemSelected.
		ImageButton buttonResync = (ImageButton) menu.findItem(R.id.action_client_resync).getActionView().findViewById(R.id.menu_button_clientresync_button);
		buttonResync.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				syncFromMaster();
			}
		});
		setupScanMenuItem(menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Each handled id returns true; unknown ids go to the superclass.
		switch (item.getItemId()) {
			case R.id.action_print_waiter_report:
				PrinterHelper.printWaiterReport();
				break;
			case R.id.action_about:
				startActivity(new Intent(this, AboutActivity.class));
				break;
			case R.id.action_backoffice:
				startActivity(new Intent(this, BackOfficeActivity.class));
				break;
			case R.id.action_bessa:
				startActivity(new Intent(this, BessaActivity.class));
				break;
			case R.id.action_clocking_dienstplanmacher:
				new DienstplanmacherClockingDialogFrament().show(getFragmentManager(), "clockingDialogFrament");
				break;
			case R.id.action_close_client:
				// Asks for confirmation. On OK the client is closed and the app restarted hard; a
				// PosClosingException leaves the app running and shows an error dialog.
				DialogHelper.showAlert(R.string.action_close_client, getString(R.string.action_close_client) + "?", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						try {
							posManager.closeClient();
							PosApplication.restartApplicationHard();
						} catch (PosClosingException e) {
							ExceptionHelper.showIllegalOperationDialog(e, "client close failed", TablePlanActivity.this);
						}
					}
				}, this);
				break;
			case R.id.action_close_pos:
				startActivity(new Intent(this, ClosePosActivity.class));
				break;
			case R.id.action_errorreport:
				UserErrorReportException.report();
				break;
			case R.id.action_lock_pos:
				lockPos();
				break;
			case R.id.action_onlinepayment:
				startActivity(new Intent(this, OnlinePaymentActivity.class));
				break;
			case R.id.action_post_void:
				startActivity(new Intent(this, PostVoidActivity.class));
				break;
			case R.id.action_print_preliminary_report:
				PrinterHelper.printEmptyCashierReport(null);
				break;
			case R.id.action_print_sale_report:
				PrinterHelper.printSaleReport();
				break;
			case R.id.action_recover_from_emergency:
				startActivity(new Intent(this, RecoverFromEmergencyActivity.class));
				break;
			case R.id.action_reprint:
				startActivity(new Intent(this, RePrintBillActivity.class));
				break;
			case R.id.action_send_tx:
				startTransactionSender();
				break;
			case R.id.action_settings:
				startActivity(new Intent(this, SettingsActivity.class));
				break;
			default:
				return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	protected void onPause() {
		// Stops the one-minute redraw while paused; onResume builds a new timer.
		refreshTimer.cancel();
		refreshTimer = null;

		BessaActivity.detachBessaView(this, R.id.tableplan_parkposition);

		super.onPause();
		// The dispatcher listener is dropped after super.onPause, mirroring onResume, where it is
		// registered after super.onResume.
		eventDispatcher.unregisterListener(this);
	}

	/**
	 * A client gets configureClientMenu only and skips super; other devices get the
	 * permission-based setup below.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (posEngine.isClient()) {
			return configureClientMenu(menu);
		}
		// not a client
		menu.findItem(R.id.action_send_tx).setVisible(false);
		// Close and recover are exclusive: with an emergency shift only recover shows, otherwise
		// only close.
		boolean hasEmergencyShift = posManager.needsRecovery();
		menu.findItem(R.id.action_close_pos).setVisible(!hasEmergencyShift);
		menu.findItem(R.id.action_recover_from_emergency).setVisible(hasEmergencyShift);
		menu.findItem(R.id.action_slot_change).setVisible(posEngine.isPosModeOneOf(PosMode.MultiCashierBistro, PosMode.SingleCashierBistro,
			PosMode.MultiCashierRestaurant, PosMode.RestaurantMaster, PosMode.SingleCashierRestaurant));
		menu.findItem(R.id.action_bill_split).setVisible(posEngine.isPosModeOneOf(PosMode.MultiCashierBistro, PosMode.SingleCashierBistro,
			PosMode.MultiCashierRestaurant, PosMode.RestaurantMaster, PosMode.SingleCashierRestaurant));
		// Every permission check needs a cashier, so with none, the reports, post void, online
		// payment, close and recover are all disabled or hidden.
		Cashier cashier = posEngine.getActiveCashierOrRestaurant();
		// Locking needs SingleCashierRestaurant and an active cashier with a PIN.
		menu.findItem(R.id.action_lock_pos).setEnabled(cashier != null && cashier.hasPin() && posEngine.isPosModeOneOf(PosMode.SingleCashierRestaurant));
		menu.findItem(R.id.action_total_void).setVisible(false);
		menu.findItem(R.id.action_print_sale_report).setEnabled(cashier != null && cashier.may(Cashier.CashierPermission.PrintSalesReport));
		menu.findItem(R.id.action_print_waiter_report).setVisible(cashier != null && cashier.may(Cashier.CashierPermission.PrintSalesReport));
		menu.findItem(R.id.action_print_waiter_report).setEnabled(cashier != null && cashier.may(Cashier.CashierPermission.PrintSalesReport));
		menu.findItem(R.id.action_print_preliminary_report).setVisible(cashier != null && cashier.may(Cashier.CashierPermission.PrintPreliminaryReport));
		menu.findItem(R.id.action_post_void).setEnabled(cashier != null && cashier.may(Cashier.CashierPermission.PostVoid));
		menu.findItem(R.id.action_onlinepayment).setEnabled(cashier != null && cashier.may(Cashier.CashierPermission.ChargeOnlineAccount));
		menu.findItem(R.id.action_close_pos).setEnabled(cashier != null && cashier.may(Cashier.CashierPermission.OpenClosePos));
		menu.findItem(R.id.action_recover_from_emergency).setEnabled(cashier != null);
		menu.findItem(R.id.action_slot_change).setVisible(false);
		menu.findItem(R.id.action_bill_split).setVisible(false);
		menu.findItem(R.id.action_clocking_dienstplanmacher).setEnabled(DienstplanmacherClockingDialogFrament.isCustomFunctionEnabled(customFunctionService));

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onResume() {

		// The view attach and engine resume run before super.onResume; event registration and the
		// cashier name follow it.
		BessaActivity.attachBessaView(this, R.id.tableplan_parkposition);
		posEngine.resume();

		super.onResume();
		// These are the only event types onEvent receives; anything other than a scan or a logon
		// event leads to a redraw.
		eventDispatcher.registerListener(this,
			PosEvent.BillSettledEvent.class,
			PosEvent.BillChangedEvent.class,
			PosEvent.BillVoidedEvent.class,
			PosEvent.BackgroundBillChangedEvent.class,
			PosEvent.ScanReceivedEvent.class,
			PosEvent.BillChangedEvent.class,
			PosEvent.BillVoidedEvent.class,
			PosEvent.BillSettledEvent.class,
			PosEvent.RestaurantCahierLogonOffEvent.class
		);

		Cashier selectedCashier = posEngine.getRestaurantCashier();
		tablePlanCashierName.setText(selectedCashier == null ? "- - -" : selectedCashier.name);

		// A client whose sync state is not up to date syncs automatically, and the plan is redrawn
		// when the sync succeeds.
		if (posEngine.isClient() && !posEngine.getClientSyncState().isUpToDate()) {
			// auto invoke client sync
			ClientSyncRequestFacade request = new ClientSyncRequestFacade();
			PosEngineClientSyncTask task = new PosEngineClientSyncTask(this, getFragmentManager(), configManager, request);
			task.setTaskListener(new SuccessOnlyTaskListener<MasterSyncResponseFacade>() {
				@Override
				public void onSuccess(MasterSyncResponseFacade clientSyncResponse) {
					redrawTablePlan();
				}
			});
			task.execute();
		}

		showLogonDialogIfNeeded();
		updateTseNotification();
		updatePrintQueueNotification();

		// polling refresh once a minute
		refreshTimer = new Timer();
		// Delay 0 and period 60000 ms give one redraw at once, then one per minute. The TimerTask
		// runs on the timer's own thread, so the redraw is posted to the UI thread, where views
		// may be touched.
		refreshTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				getActivity().runOnUiThread(new Runnable() {
					public void run() {
						redrawTablePlan();
					}
				});
			}
		}, 0, 60000);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Start Bessa server as requested by config
		if (bessaConnectionService.getToken() != null) {
			// Server start and view creation run here once per start; onResume and onPause attach
			// and detach that view.
			bessaConnectionService.startServer();
			BessaActivity.createBessaView(getApplicationContext(), bessaConnectionService.getToken());
		}
	}

	@OnClick(R.id.tableplan_imageview)
	public void onTablePlanClick(View plv) {
		// Reads lastTouchUp, which the touch listener stores on ACTION_UP before the ImageView
		// raises the click; items without a table number do nothing.
		TablePlanItem item = findItemAt(plv, lastTouchUp[0], lastTouchUp[1]);
		if (item != null && item.getTableNumber() != null) {
			openTableSlots(item, false);
		}
	}

	/**
	 * Turns image pixels into plan units by dividing by planScale and truncating. It returns the
	 * first item in array order whose box contains the point, edges included, and ignores
	 * rotation. With planScale 2, a touch at (250, 130) becomes (125, 65) and hits an item at x
	 * 100, y 50, width 50, height 20.
	 */
	private TablePlanItem findItemAt(View plv, float touchX, float touchY) {
		// plan item shape is not considered - therefore clicks are not "real" to the shapes they belong to
		final long px = (long) (touchX / planScale);
		final long py = (long) (touchY / planScale);
		TablePlanItem[] activePlanItems = ((TablePlan) tablePlans.get(selectedPlanIndex)).getItems();
		for (TablePlanItem item : activePlanItems) {
			if (px >= item.getPosX() && px <= (item.getPosX() + item.getPosW())
				&& py >= item.getPosY() && py <= (item.getPosY() + item.getPosH())) {
				return item;
			}
		}
		return null;
	}

	private boolean confirmSlotAccess(int slot) {
		return TablePlanPartyChooserDialogFragment.checkCashierAccess(slot, posEngine, getActivity());
	}

	/**
	 * A client that is not synced only gets a toast. Otherwise the table's ten slots are counted,
	 * e.g. 40 to 49 for table 4. None occupied starts slot 40; exactly one, say 42, opens it after
	 * the access check. Two or more, or a forced new group with occ set to 99, show the chooser.
	 */
	private void openTableSlots(TablePlanItem item, boolean alwaysCreateNewGroup) {
		if (posEngine.isClient() && !posEngine.getClientSyncState().isSynced()) {
			DialogHelper.makeToastFromResource(this, R.string.table_client_notsynced, Toast.LENGTH_LONG).show();
			return;
		}

		// occ counts occupied slots, and sl keeps the last one found, which is the slot used when
		// occ is 1.
		int occ = 0, sl = -1;
		if (alwaysCreateNewGroup) {
			occ = 99;
		} else {
			for (int slv = 0; slv < 10; slv++) {
				// table number maps to slot number while taking the last digit of the slot number into account
				if (posEngine.isSlotOccupied(item.getTableNumber() * 10 + slv)) {
					occ++;
					sl = item.getTableNumber() * 10 + slv;
				}
			}
		}
		if (occ == 0) {
			posEngine.clearSelectedSlot();
			// create new slot
			onSlotSelected(item.getTableNumber() * 10);
		} else if (occ == 1) {
			// select existing slot
			// ensure we may sell to this slot
			if (!confirmSlotAccess(sl)) {
				return;
			}
			onSlotSelected(sl);
		} else {
			// show overview of all active slots belonging to this table group together values
			List<PosEngine.SlotNumberWithBillOverview> list = posEngine.getOpenBills();
			List<PosEngine.SlotNumberWithBillOverview> buflist = new ArrayList<PosEngine.SlotNumberWithBillOverview>();
			// Keeps open bills whose slot lies in the table's range, e.g. 40 through 49 for table
			// 4.
			for (PosEngine.SlotNumberWithBillOverview snbo : list) {
				// table number maps to slot number while taking the last digit of the slot number into account
				if (snbo.slotNumber >= item.getTableNumber() * 10 && snbo.slotNumber <= item.getTableNumber() * 10 + 9) {
					buflist.add(snbo);
				}
			}

			// add the first free slot as new item (all free slots when a new group is forced)
			for (int slv = item.getTableNumber() * 10; slv <= item.getTableNumber() * 10 + 9; slv++) {
				// If all ten slots are occupied, no free entry is added and the chooser lists only
				// existing bills.
				if (!posEngine.isSlotOccupied(slv)) {
					buflist.add(new PosEngine.SlotNumberWithBillOverview(slv, null, null));
					if (!alwaysCreateNewGroup) {
						// add only first free slot number
						break;
					}
				}
			}

			final TablePlanPartyChooserDialogFragment dialogFragment = new TablePlanPartyChooserDialogFragment();
			dialogFragment.setCallback(this);
			dialogFragment.setOpenBills(buflist);
			// open dialog to choose among the slots
			dialogFragment.show(getFragmentManager(), "tablePlanChooser");
		}

	}

	/**
	 * Bills belong to the table when slotNumber / 10 equals the table number. occ counts those
	 * held by myCashier and foreignOcc those held by another cashier; a bill with no cashier
	 * counts in neither. Totals are joined in bill order, so two bills give A | B.
	 */
	private void drawTableItem(TablePlanItem item, List<PosEngine.SlotNumberWithBillOverview> allBills, final Cashier myCashier, Canvas canvas, Paint strokePaint, Paint textPaint) {
		String summaryValue = null;
		TableDue summaryDue = null;
		int occ = 0, foreignOcc = 0;

		if (item.getTableNumber() != null) {
			// compute occupancy and latest kitchen print for given tableNumber
			Date oldestKidPrint = null;
			for (PosEngine.SlotNumberWithBillOverview snbo : allBills) {
				// table number maps to slot number while taking the last digit of the slot number into account
				if (snbo.slotNumber / 10 == item.getTableNumber()) {
					if (snbo.cashier != null && snbo.cashier.equals(myCashier)) {
						occ++;
					} else {
						if (snbo.cashier != null && !snbo.cashier.equals(myCashier)) {
							foreignOcc++;
						}
					}
					if (snbo.billOverview != null && snbo.billOverview.totalGross != null) {
						if (summaryValue == null) {
							summaryValue = "" + snbo.billOverview.totalGross.getAmount();
						} else {
							summaryValue = summaryValue + " | " + snbo.billOverview.totalGross.getAmount();
						}
					}

					Date kitchenPrintedTimestamp =  snbo.billOverview != null ? snbo.billOverview.kitchenPrintedTimestamp : null;
					// Keeps the newest kitchen print among the table's bills.
					if (kitchenPrintedTimestamp != null && (oldestKidPrint == null || kitchenPrintedTimestamp.after(oldestKidPrint))) {
						oldestKidPrint = kitchenPrintedTimestamp;
					}

				}
			}

			// No kitchen print gives Empty. A newest print older than 20 minutes gives OverDue,
			// older than 10 gives Due, and anything newer gives NotDue, so a print 15 minutes ago
			// is Due.
			if (oldestKidPrint == null) {
				summaryDue = TableDue.Empty;
			} else if (oldestKidPrint.before(new Date(System.currentTimeMillis() - 1000*60*20))) {
				summaryDue = TableDue.OverDue;
			} else if (oldestKidPrint.before(new Date(System.currentTimeMillis() - 1000*60*10))) {
				summaryDue = TableDue.Due;
			} else {
				summaryDue = TableDue.NotDue;
			}
		}

		// A table is grayed only when a cashier is known, none of its bills are that cashier's,
		// and at least one is another cashier's. Otherwise it uses the item's named color, dimmed,
		// or the default dimmed blue.
		if (myCashier != null && occ == 0 && foreignOcc > 0) {
			strokePaint.setColor(getResources().getColor(R.color.eh2design_gray_medium));
		} else if (item.getColorItem() != null) {
			strokePaint.setColor(DropshadowDynamicUtil.dimmed(DropshadowDynamicUtil.colorByName(item.getColorItem())));
		} else {
			strokePaint.setColor(getResources().getColor(R.color.eh2design_blue_dimmed));
		}
		// draw shape
		switch (item.getShape()) {
			case Round:
				// Rotation is about the item's center in pixels and is undone by restore before
				// the label, which applies its own rotation.
				canvas.save();
				if (item.getItemRotate() != null) {
					canvas.rotate(item.getItemRotate(),
						(item.getPosX() + (item.getPosW() / 2)) * planScale,
						(item.getPosY() + (item.getPosH() / 2)) * planScale);
				}
				strokePaint.setStyle(Paint.Style.STROKE);
				RectF shape = new RectF(item.getPosX() * planScale,
					item.getPosY() * planScale,
					item.getPosX() * planScale + item.getPosW() * planScale,
					item.getPosY() * planScale + item.getPosH() * planScale);
				// Drawn first as an outline and then filled with stroke, both in the table color.
				canvas.drawOval(shape, strokePaint);
				strokePaint.setStyle(Paint.Style.FILL_AND_STROKE);
				canvas.drawOval(shape, strokePaint);
				canvas.restore();
				drawTableLabel(item, summaryValue, canvas, textPaint);
				break;
			case Rounded:
			case Angular:
				canvas.save();
				if (item.getItemRotate() != null) {
					canvas.rotate(item.getItemRotate(),
						(item.getPosX() + (item.getPosW() / 2)) * planScale,
						(item.getPosY() + (item.getPosH() / 2)) * planScale);
				}
				strokePaint.setStyle(Paint.Style.STROKE);
				// Corner radius is 25 px for Rounded and 5 px for Angular.
				canvas.drawRoundRect(new RectF(item.getPosX() * planScale, item.getPosY() * planScale, item.getPosX() * planScale + item.getPosW() * planScale, item.getPosY() * planScale + item.getPosH() * planScale),
					item.getShape() == TablePlanItem.Shape.Rounded ? 25 : 5, item.getShape() == TablePlanItem.Shape.Rounded ? 25 : 5, strokePaint);
				strokePaint.setStyle(Paint.Style.FILL_AND_STROKE);
				canvas.drawRoundRect(new RectF(item.getPosX() * planScale, item.getPosY() * planScale, item.getPosX() * planScale + item.getPosW() * planScale, item.getPosY() * planScale + item.getPosH() * planScale),
					item.getShape() == TablePlanItem.Shape.Rounded ? 25 : 5, item.getShape() == TablePlanItem.Shape.Rounded ? 25 : 5, strokePaint);
				canvas.restore();
				drawTableLabel(item, summaryValue, canvas, textPaint);
				break;
			case Line:
				canvas.save();
				if (item.getItemRotate() != null) {
					canvas.rotate(item.getItemRotate(),
						(item.getPosX() + (item.getPosW() / 2)) * planScale,
						(item.getPosY() + (item.getPosH() / 2)) * planScale);
				}
				strokePaint.setStyle(Paint.Style.STROKE);
				// A Line runs from the item's top-left corner to its bottom-right corner, outline
				// only.
				canvas.drawLine(item.getPosX() * planScale, item.getPosY() * planScale, item.getPosX() * planScale + item.getPosW() * planScale, item.getPosY() * planScale + item.getPosH() * planScale, strokePaint);
				canvas.restore();
				drawTableLabel(item, summaryValue, canvas, textPaint);
				break;
			// None draws only the label.
			case None:
				drawTableLabel(item, summaryValue, canvas, textPaint);
				break;
				default:
		}

		// draw marker
		if (item.getTableNumber() != null) {
			// summaryDue is never null here, since it is set whenever the table number is present.
			switch (summaryDue) {
				case Empty:         strokePaint.setColor(getResources().getColor(R.color.eh2design_gray_medium)); break;
				case NotDue:        strokePaint.setColor(getResources().getColor(R.color.eh2design_green_dimmed)); break;
				case Due:           strokePaint.setColor(getResources().getColor(R.color.eh2design_orange_dimmed)); break;
				case OverDue:       strokePaint.setColor(getResources().getColor(R.color.eh2design_red_dimmed)); break;
			}
			// The due marker is a circle of radius 8 px centered on the item's bottom-right
			// corner, filled in the due color and then outlined at width 3.
			strokePaint.setStyle(Paint.Style.FILL_AND_STROKE);
			canvas.drawCircle(item.getPosX() * planScale + item.getPosW() * planScale, item.getPosY() * planScale + item.getPosH() * planScale, 8f, strokePaint);
			strokePaint.setStrokeWidth(3);
			strokePaint.setStyle(Paint.Style.STROKE);
			canvas.drawCircle(item.getPosX() * planScale + item.getPosW() * planScale, item.getPosY() * planScale + item.getPosH() * planScale, 8f, strokePaint);
			// Width and style are put back so the next item starts with width 5, the value set in
			// createPlanBitmap.
			strokePaint.setStrokeWidth(5);
			strokePaint.setStyle(Paint.Style.FILL_AND_STROKE);
		}
	}

	/**
	 * Text is centered horizontally on the item and placed a third of the way down; subtracting
	 * half of ascent plus descent centers the glyphs vertically on that line. The label reads "12:
	 * Window", or just one of the two parts. Bill totals follow one text height lower, not bold,
	 * and both lines rotate about (x, y).
	 */
	private void drawTableLabel(TablePlanItem item, String summaryBucketContentText, Canvas tableCanvas, Paint textPaint) {
		// Size falls back to 20 when the item has no label size.
		textPaint.setTextSize(item.getLabelSize() != null ? item.getLabelSize() : 20);
		float x = item.getPosX() * planScale + (item.getPosW() * planScale) / 2f;
		float y = (item.getPosY() * planScale + item.getPosH() * planScale / 3) - textPaint.ascent() / 2 - textPaint.descent() / 2;
		float rotation = item.getLabelRotate() != null ? item.getLabelRotate() : 0f;
		tableCanvas.save();
		textPaint.setFakeBoldText(true);
		tableCanvas.rotate(rotation, x, y);
		tableCanvas.drawText(
			  (item.getTableNumber() != null ? item.getTableNumber() : "")
			+ ((item.getTableNumber() != null && item.getLabelText() != null) ? ": " : "")
			+ (item.getLabelText() != null ? item.getLabelText() : ""),
			x,
			y,
			textPaint);
		textPaint.setFakeBoldText(false);
		if (summaryBucketContentText != null) {
			tableCanvas.drawText(summaryBucketContentText, x, y + textPaint.getTextSize(), textPaint);
		}
		tableCanvas.restore();
	}

	/**
	 * Builds a fresh bitmap on each call, so planScale and the paints are recomputed from the
	 * current screen width and the selected plan.
	 */
	public void redrawTablePlan() {
		logger.info("redrawTablePlan");
		tablePlanImageView.setImageBitmap(createPlanBitmap());
	}

	/**
	 * Works only on a client. While a sync task is already running the request is dropped rather
	 * than queued, and a successful sync redraws.
	 */
	public void syncFromMaster() {
		if (!posEngine.isClient()) {
			// client sync service allowed only if running as client
			return;
		}

		if (PosEngineClientSyncTask.isRunning()) {
			// a client sync is already in progress
		} else {
			// invoke client sync
			ClientSyncRequestFacade request = new ClientSyncRequestFacade();
			PosEngineClientSyncTask task = new PosEngineClientSyncTask(this, getFragmentManager(), configManager, request);
			task.setTaskListener(new SuccessOnlyTaskListener<MasterSyncResponseFacade>() {
				@Override
				public void onSuccess(MasterSyncResponseFacade clientSyncResponse) {
					redrawTablePlan();
				}
			});

			task.execute();
		}
	}

	/**
	 * Selects the slot, checks that it became current, opens a bill if none is active and voids
	 * it. On a client this runs only after a sync of that slot, and not at all while another sync
	 * runs. The current-slot check stops the void when selection left a different slot active.
	 */
	public void onVoidRequestedSlot(final int slot) {
		if (posEngine.isClient()) {
			if (PosEngineClientSyncTask.isRunning()) {
				return;
			}

			ClientSyncRequestFacade request = new ClientSyncRequestFacade();
			request.slot = slot;
			PosEngineClientSyncTask task = new PosEngineClientSyncTask(this, getFragmentManager(), configManager, request);
			task.setTaskListener(new SuccessOnlyTaskListener<MasterSyncResponseFacade>() {
				@Override
				public void onSuccess(MasterSyncResponseFacade clientSyncResponse) {
					try {
						// select the slot, then void it if it became the current one
						selectSlot(slot);
						if (posEngine.getCurrentSlotIndex() != slot) {
							return;
						}
						if (!posEngine.hasActiveBill()) {
							posEngine.openBill();
						}
						startTotalVoid();
					} catch (IllegalPosOperationException iex) {
						ExceptionHelper.showIllegalOperationDialog(iex, iex.getMessage(), getActivity());
					}
				}
			});

			task.execute();
		} else {
			try {
				// select the slot, then void it if it became the current one
				onSlotSelected(slot);
				if (posEngine.getCurrentSlotIndex() != slot) {
					return;
				}
				if (!posEngine.hasActiveBill()) {
					posEngine.openBill();
				}
				startTotalVoid();
			} catch (IllegalPosOperationException iex) {
				ExceptionHelper.showIllegalOperationDialog(iex, iex.getMessage(), getActivity());
			}
		}
	}

	@Override
	public void onSlotSelected(final int slot) {
		// On a client the slot is first synced from the master and selected only if the sync
		// succeeds; while a sync runs the request is ignored.
		if (posEngine.isClient()) {
			if (PosEngineClientSyncTask.isRunning()) {
				return;
			}

			ClientSyncRequestFacade request = new ClientSyncRequestFacade();
			request.slot = slot;
			PosEngineClientSyncTask task = new PosEngineClientSyncTask(this, getFragmentManager(), configManager, request);
			task.setTaskListener(new SuccessOnlyTaskListener<MasterSyncResponseFacade>() {
				@Override
				public void onSuccess(MasterSyncResponseFacade clientSyncResponse) {
					selectSlot(slot);
				}
			});

			task.execute();
		} else {
			selectSlot(slot);
		}
	}

	/**
	 * Uses lastTouchDown because a long press fires while the finger is still down, before any
	 * ACTION_UP. It always forces the chooser with every free slot, and returning true consumes
	 * the long press so no click follows.
	 */
	public boolean onTablePlanLongClick(View view) {

		TablePlanItem item = findItemAt(view, lastTouchDown[0], lastTouchDown[1]);
		if (item != null && item.getTableNumber() != null) {
			openTableSlots(item, true);
		}
		return true;
	}

	/**
	 * switchToSlot registers a slot that does not exist yet. In the multi-cashier restaurant modes
	 * a new slot also gets a bill for the selected cashier.
	 */
	private void selectSlot(int slot) {
		try {
			// Both branches switch; only a slot that did not exist gets the restaurant cashier
			// logged on to it, and only in the multi-cashier restaurant modes.
			if (posEngine.getSlot(slot) != null) {
				// open selected slot if it exists
				posEngine.switchToSlot(slot);
			} else {
				// register a new slot if it doesn't exist
				posEngine.switchToSlot(slot);
				if (posEngine.isPosModeOneOf(PosMode.MultiCashierRestaurant, PosMode.RestaurantMaster)) {
					// create bill
					posEngine.logonCashierToSlot(posEngine.getRestaurantCashier());
				}
			}
		} catch (IllegalPosOperationException iex) {
			ExceptionHelper.showIllegalOperationDialog(iex, iex.getMessage(), this);
		}
		// Sticky slots come as Longs, so the int slot is boxed to Long before contains; an Integer
		// would never match.
		List stickySlots = configManager.getDeviceConfiguration().specialParamLongs("pos.sale.stickySlots");
		if (!stickySlots.isEmpty() && stickySlots.contains(Long.valueOf(slot))) {
			logger.info("sticky sale slot#" + slot + " activated");
			posEngine.setStickySlot(slot);
		}
		gotoPosActivity(SaleActivity.class);
	}

	/**
	 * Both paths switch to the slot before opening BillSplitFragment. On a client this happens
	 * only after a sync of that slot, and the request is skipped while another sync runs.
	 */
	@Override
	public void onSplit(final int slot) {
		// slot split
		if (posEngine.isClient()) {
			if (PosEngineClientSyncTask.isRunning()) {
				return;
			}

			ClientSyncRequestFacade request = new ClientSyncRequestFacade();
			request.slot = slot;
			PosEngineClientSyncTask task = new PosEngineClientSyncTask(this, getFragmentManager(), configManager, request);
			task.setTaskListener(new SuccessOnlyTaskListener<MasterSyncResponseFacade>() {
				@Override
				public void onSuccess(MasterSyncResponseFacade clientSyncResponse) {
					// select the slot and open the split dialog
					try {
						posEngine.switchToSlot(slot);
						new BillSplitFragment().show(getFragmentManager(), "billSplitdialog");
					} catch (IllegalPosOperationException iex) {
						ExceptionHelper.handleIllegalOperation(iex, getActivity());
					}
				}
			});
			task.execute();
		} else {
			try {
				posEngine.switchToSlot(slot);
			} catch (IllegalPosOperationException iex) {
				ExceptionHelper.showIllegalOperationDialog(iex, iex.getMessage(), this);
				return;
			}
			PosDialogFragment dialogFragment = new BillSplitFragment();
			PosDialogFragment.clearCurrentDialog();
			dialogFragment.show(getActivity().getFragmentManager(), "billSplitdialog");
		}
	}

	@Override
	public void onPay(final int slot) {
		// Same sync-then-act pattern as onSlotSelected, with paySlot as the action.
		if (posEngine.isClient()) {
			if (PosEngineClientSyncTask.isRunning()) {
				return;
			}

			ClientSyncRequestFacade request = new ClientSyncRequestFacade();
			request.slot = slot;
			PosEngineClientSyncTask task = new PosEngineClientSyncTask(this, getFragmentManager(), configManager, request);
			task.setTaskListener(new SuccessOnlyTaskListener<MasterSyncResponseFacade>() {
				@Override
				public void onSuccess(MasterSyncResponseFacade clientSyncResponse) {
					paySlot(slot);
				}
			});
			task.execute();
		} else {
			paySlot(slot);
		}
	}

	/**
	 * Activates the slot and opens the payment screen for its bill. Payment may already be active
	 * on this slot; startPayment() is called only when it is not.
	 */
	private void paySlot(int slot) {
		try {
			posEngine.switchToSlot(slot);
			if (!posEngine.isPaymentActive()) {
				posEngine.startPayment();
			}
			// Reached only when both engine calls succeed; an exception shows a dialog and stays
			// on the plan.
			gotoPayment();
		} catch (IllegalPosOperationException iex) {
			ExceptionHelper.showIllegalOperationDialog(iex, iex.getMessage(), this);
		}
	}

	/**
	 * Voids the bill of the current slot. A failed void only shows an error.
	 */
	private void startTotalVoid() {
		try {
			posEngine.voidBill();
		} catch (VoidFailedException e) {
			ExceptionHelper.showErrorMessage(e, R.string.total_void_failed, this);
		}
	}

	/**
	 * Scales the plan width to 80% of the screen width, and the same scale applies to height, so
	 * the aspect ratio is kept. On a 1280 px wide screen, a 606-unit plan gives planScale 1024 /
	 * 606 ≈ 1.69 and a bitmap of about 1024 by 1024 px.
	 */
	public Bitmap createPlanBitmap() {
		int[] actualPlanSize = computePlanSize();

		float planDisplaySplit = 0.8f;
		planScale = (getResources().getDisplayMetrics().widthPixels * planDisplaySplit) / actualPlanSize[0];
		Bitmap workBmp = Bitmap.createBitmap((int)(actualPlanSize[0] * planScale), (int)(actualPlanSize[1] * planScale), Bitmap.Config.ARGB_8888);
		tablePlanImageView.setImageBitmap(workBmp);

		canvas = new Canvas(workBmp);
		strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		strokePaint.setStrokeWidth(5);
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setTextSize(20);
		textPaint.setTextAlign(Paint.Align.CENTER);

		List<PosEngine.SlotNumberWithBillOverview> allBills = posEngine.getOpenBills();

		// a client uses its own cashier, otherwise the selected cashier
		Cashier myCashier = posEngine.isClient() ? posEngine.getActiveCashierOrRestaurant() : posEngine.getRestaurantCashier();

		// Only the selected plan's items are drawn, in array order, so later items paint over
		// earlier ones.
		TablePlanItem[] activePlanItems = ((TablePlan) tablePlans.get(selectedPlanIndex)).getItems();
		for (TablePlanItem item : activePlanItems) {
			drawTableItem(item, allBills, myCashier, canvas, strokePaint, textPaint);
		}

		// optionally draw coordinates
		textPaint.setTextSize(20);
		// Ticks appear only when pos.tablePlan.drawCoordinates is true, ignoring case. Labels are
		// in plan units at a step of a tenth of the size, truncated, so width 606 gives ticks 0,
		// 60, up to 600.
		String optionalCoordinatesFlag = configManager.getDeviceConfiguration().specialParam("pos.tablePlan.drawCoordinates");
		if (optionalCoordinatesFlag != null && optionalCoordinatesFlag.equalsIgnoreCase("true")) {
			// a tick every tenth of the plan size
			for (int i = 0; i < actualPlanSize[0]; i += actualPlanSize[0] / 10) {
				canvas.drawText("" + i, i * planScale, 15, textPaint);
				canvas.drawLine(i * planScale, 10, i * planScale, 30, strokePaint);
			}
			for (int i = 0; i < actualPlanSize[1]; i += actualPlanSize[1] / 10) {
				canvas.drawText("" + i, 15, i * planScale, textPaint);
				canvas.drawLine(10, i * planScale, 30, i * planScale, strokePaint);
			}
		}

		return workBmp;
	}

	/**
	 * The size is the largest right and bottom edge over the selected plan's items, plus 6 units.
	 * An item at 50 with width 550 gives 606, and a plan without items gives 6 by 6.
	 */
	final int[] computePlanSize() {
		TablePlanItem[] items = ((TablePlan) tablePlans.get(selectedPlanIndex)).getItems();
		int pw = 0, ph = 0;

		for (TablePlanItem item : items) {
			if (item.getPosX() + item.getPosW() > pw) {
				pw = item.getPosX() + item.getPosW();
			}
			if (item.getPosY() + item.getPosH() > ph) {
				ph = item.getPosY() + item.getPosH();
			}
		}
		// pad a little
		pw = pw + 6;
		ph = ph + 6;
		int[] out = new int[2];
		out[0] = pw;
		out[1] = ph;
		return out;
	}

	// last touch points in plan image coordinates, used by click and long click
	float[] lastTouchUp = new float[]{0f, 0f};
	float[] lastTouchDown = new float[]{0f, 0f};

	/**
	 * Records the primary down and up points in bitmap pixels. Returning false lets the ImageView
	 * go on to detect the clicks and long clicks that read these points.
	 */
	public boolean onTablePlanTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			lastTouchUp = mapTouchToPlan((ImageView) v, event);
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			lastTouchDown = mapTouchToPlan((ImageView) v, event);
		}
		return false;
	}

	/**
	 * The image matrix maps bitmap pixels to view pixels, so its inverse maps the touch back into
	 * bitmap pixels, and the view's scroll offset is added to the result; findItemAt then divides
	 * by planScale.
	 */
	final float[] mapTouchToPlan(ImageView iv, MotionEvent event) {
		int pii = event.getActionIndex();
		float[] pts = {event.getX(pii), event.getY(pii)};
		Matrix invertMatrix = new Matrix();
		iv.getImageMatrix().invert(invertMatrix);
		invertMatrix.postTranslate(iv.getScrollX(), iv.getScrollY());
		invertMatrix.mapPoints(pts);
		return pts;
	}

	/**
	 * Goes straight to SaleActivity without selecting a slot.
	 */
	public void openBillsPopup() {
		gotoPosActivity(SaleActivity.class);
	}

	/**
	 * Hides actions that do not apply on a client; closing the client is shown but enabled only
	 * with an active cashier. Returns true so the menu is displayed.
	 */
	public boolean configureClientMenu(Menu menu) {
		menu.findItem(R.id.action_send_tx).setVisible(false);
		menu.findItem(R.id.action_close_pos).setVisible(false);
		menu.findItem(R.id.action_recover_from_emergency).setVisible(false);
		menu.findItem(R.id.action_slot_change).setVisible(false);
		menu.findItem(R.id.action_bill_split).setVisible(false);
		menu.findItem(R.id.action_lock_pos).setEnabled(true);
		menu.findItem(R.id.action_reprint).setVisible(false);
		menu.findItem(R.id.action_total_void).setVisible(false);
		menu.findItem(R.id.action_print_sale_report).setVisible(false);
		menu.findItem(R.id.action_post_void).setVisible(false);
		menu.findItem(R.id.action_onlinepayment).setVisible(false);
		menu.findItem(R.id.action_close_pos).setVisible(false);
		menu.findItem(R.id.action_close_client).setVisible(true).setEnabled(posEngine.getActiveCashierOrRestaurant() != null);
		menu.findItem(R.id.action_clocking_dienstplanmacher).setEnabled(DienstplanmacherClockingDialogFrament.isCustomFunctionEnabled(customFunctionService));

		return true;
	}

	/**
	 * Returns the activity itself, so code written in fragment style, such as the timer task and
	 * the error dialogs, can call getActivity().
	 */
	@Override
	public Activity getActivity() {
		return this;
	}

	/**
	 * Age class of a table's newest kitchen print, chosen in drawTableItem and drawn as the corner
	 * marker's color.
	 */
	private enum TableDue { Empty, NotDue, Due, OverDue }
}
