/*
 * Runs the main sale screen of the point of sale: it shows or hides the logon, open-bill selector,
 * bill preview and screen menu fragments according to the PosMode and the active slot and cashier,
 * and sells products chosen by scan, search, dialog or callback through the shared posEngine.
 * Engine events arrive in onEvent() only while the activity is registered with the event
 * dispatcher, which onResume() does and onPause() and closeSale() undo. In client mode, slot
 * selection, payment, split, slot change and open-position printing first run a
 * PosEngineClientSyncTask and continue only in its success callback. The static menuUnlocked flag,
 * toggled by the home button and a password dialog, decides which menu items the self-checkout
 * menu shows. onResume() also starts a timer that refreshes the open bill list until onPause()
 * cancels it.
 */
package com.lorbedex.oos.pos.app.sale;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.lorbedex.oos.android.ui.DialogUtil;
import com.lorbedex.oos.android.ui.ErrorUtil;
import com.lorbedex.oos.comm.common.MasterDataException;
import com.lorbedex.oos.comm.common.PosClosingException;
import com.lorbedex.oos.comm.common.ServerCommunication;
import com.lorbedex.oos.common.util.StringHelper;
import com.lorbedex.oos.pos.R;
import com.lorbedex.oos.pos.app.base.ActivityRequestCode;
import com.lorbedex.oos.pos.app.base.DialogHelper;
import com.lorbedex.oos.pos.app.base.ExceptionHelper;
import com.lorbedex.oos.pos.app.base.PosActivity;
import com.lorbedex.oos.pos.app.base.PosApplication;
import com.lorbedex.oos.pos.app.base.PosDialogFragment;
import com.lorbedex.oos.pos.app.base.SearchActivity;
import com.lorbedex.oos.pos.app.base.SuccessOnlyTaskListener;
import com.lorbedex.oos.pos.app.base.TaskListener;
import com.lorbedex.oos.pos.app.base.TypefaceHolder;
import com.lorbedex.oos.pos.app.base.UserErrorReportException;
import com.lorbedex.oos.pos.app.custom.DienstplanmacherClockingDialogFrament;
import com.lorbedex.oos.pos.app.event.ActivityAwarePosEngineListener;
import com.lorbedex.oos.pos.app.event.PosEngineEventDispatcher;
import com.lorbedex.oos.pos.app.payment.PrinterHelper;
import com.lorbedex.oos.pos.app.payment.RePrintBillActivity;
import com.lorbedex.oos.pos.app.service.AutoBreakoverService;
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
import com.lorbedex.oos.pos.app.setup.SlotCashierLogonFragment;
import com.lorbedex.oos.pos.app.setup.SlotChangeFragment;
import com.lorbedex.oos.pos.business.engine.Bill;
import com.lorbedex.oos.pos.business.engine.IllegalPosOperationException;
import com.lorbedex.oos.pos.business.engine.PosEngine;
import com.lorbedex.oos.pos.business.engine.PosEvent;
import com.lorbedex.oos.pos.business.engine.PressArticleEngineDE;
import com.lorbedex.oos.pos.business.engine.VoidFailedException;
import com.lorbedex.oos.pos.business.engine.masterclient.ClientSyncRequestFacade;
import com.lorbedex.oos.pos.business.engine.masterclient.MasterSyncResponseFacade;
import com.lorbedex.oos.pos.entity.PLU;
import com.lorbedex.oos.pos.entity.SalesType;
import com.lorbedex.oos.pos.entity.SalesTypeSetting;
import com.lorbedex.oos.pos.entity.config.Cashier;
import com.lorbedex.oos.pos.entity.config.PosMode;

import java.math.BigDecimal;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.inject.Inject;

/**
 * Acts as listener for the dialog fragments, the screen menu, the table plan party chooser, the
 * waiter lock and the engine events, so each of these reports back to this one activity instance.
 */
public class SaleActivity extends PosActivity
		implements ChangeAmountDialogFragment.Listener, SalesNoteDialogFragment.Listener,
		ScreenMenuFragment.Listener, ActivityAwarePosEngineListener,
		InputFractionDialogFragment.Listener, SelectSalesTypeDialogFragment.Listener,
		AmbiguousSaleDialogFragment.Listener, View.OnClickListener,
		View.OnLongClickListener, TablePlanPartyChooserDialogFragment.Callback,
		WaiterLockService.WaiterLockReceiver {

	/**
	 * Delivers engine events to onEvent(); this activity registers in onResume(),
	 * handleScanResult() and onActivityResult(), and unregisters in onPause() and closeSale().
	 */
	@Inject
	PosEngineEventDispatcher eventDispatcher;

	@Inject
	ServerCommunication serverCommunication;

	@Inject
	BessaConnectionService bessaConnection;

	@Inject
	WaiterLockService waiterLock;

	/**
	 * First fallback for a scan code that matches no product group: bookPressArticle() reports
	 * whether it booked the code.
	 */
	@Inject
	PressArticleEngineDE pressArticleEngine;

	/**
	 * Second fallback for unmatched scan codes, tried only when the press article booking returned
	 * false or threw.
	 */
	@Inject
	CustomEanEngine customEanEngine;

	/**
	 * Static, so the unlocked state is shared by every instance and survives recreate(); the home
	 * button toggles it and prepareSelfCheckoutMenu() reads it to reveal the admin items.
	 */
	private static boolean menuUnlocked;

	/**
	 * Created and scheduled in onResume(), cancelled and set to null in onPause().
	 */
	private Timer refreshTimer;

	@InjectView(R.id.slot_cashierlogo_totableplan)
	Button toTablePlanButton;

	/**
	 * Chooses the engine call by which optional values are present: sales type and amount call
	 * sellPluWithAmount, sales type alone sellPluWithSalesType, amount alone setPluAmount, neither
	 * sellPluById. For example, onFractionEntered(7, null) on a PLU without a PROMPT setting
	 * arrives here with both null and sells PLU 7 by id. Engine errors become dialogs and are not
	 * rethrown.
	 */
	private void sellPlu(long pluId, BigDecimal amount, SalesType salesType, Integer salesTypeId) {
		try {
			if (salesType != null) {
				if (amount != null) {
					posEngine.sellPluWithAmount(pluId, salesType, salesTypeId, amount);
				} else {
					posEngine.sellPluWithSalesType(pluId, salesType, salesTypeId);
				}
			} else if (amount != null) {
				posEngine.setPluAmount(pluId, amount);
			} else {
				posEngine.sellPluById(pluId);
			}
		} catch (IllegalPosOperationException e) {
			ExceptionHelper.handleIllegalOperation(e, getActivity());
		} catch (MasterDataException e) {
			ExceptionHelper.showErrorWithAutoTitle(e, R.string.error_plu_sale_title, null,
					getActivity());
		}
	}

	// if there is no selected slot, these fragments have to be shown:
	// * SlotCashierLogonFragment ...for logon
	// * TablePlanPartyChooser ...for sending to kitchen
	// if there is a selected slot, these are allowed:
	// * BillPreviewFragment
	// * ScreenMenuFragment
	private void updateFragmentVisibility() {
		logger.debug("showHideSlotCashierLogon();");

		// Read once up front; only the branch for modes other than single-cashier bistro and
		// restaurant uses it.
		final Cashier cashier = posEngine.getActiveCashier();
		FragmentManager fm = getFragmentManager();
		// Every show and hide below is collected in this one transaction and applied by the commit
		// at the end, while the sale_bill_fragment view visibility changes immediately outside it.
		FragmentTransaction transaction = fm.beginTransaction();

		// In single-cashier bistro and restaurant modes the layout follows whether a slot is
		// selected, not whether a cashier is logged on.
		if (posEngine.isPosModeOneOf(PosMode.SingleCashierBistro, PosMode.SingleCashierRestaurant)) {
			if (!posEngine.hasSelectedSlot()) { // also adjust the menu in onPrepareOptionsMenu()
				transaction.hide(fm.findFragmentById(R.id.bill_preview_fragment));
				transaction.show(fm.findFragmentById(R.id.slot_cashier_logon_fragment));
				transaction.hide(fm.findFragmentById(R.id.screen_menu_fragment_container));
				transaction
						.show(fm.findFragmentById(R.id.screen_menu_openbillslot_selector_fragment));
				findViewById(R.id.sale_bill_fragment).setVisibility(View.GONE);
			} else {
				transaction.show(fm.findFragmentById(R.id.bill_preview_fragment));
				transaction.hide(fm.findFragmentById(R.id.slot_cashier_logon_fragment));
				transaction.show(fm.findFragmentById(R.id.screen_menu_fragment_container));
				transaction
						.hide(fm.findFragmentById(R.id.screen_menu_openbillslot_selector_fragment));
				findViewById(R.id.sale_bill_fragment).setVisibility(View.VISIBLE);
				// showScreenMenu() runs its own transaction that puts a fresh ScreenMenuFragment
				// into the container shown here.
				showScreenMenu();
			}
		} else {
			// No cashier: the logon fragment is shown; multi-cashier bistro, restaurant and master
			// modes swap the screen menu for the open bill selector, other modes keep the screen
			// menu.
			if (cashier == null) { // also adjust the menu in onPrepareOptionsMenu()
				transaction.hide(fm.findFragmentById(R.id.bill_preview_fragment));
				transaction.show(fm.findFragmentById(R.id.slot_cashier_logon_fragment));
				if (posEngine.isPosModeOneOf(PosMode.MultiCashierBistro,
						PosMode.MultiCashierRestaurant, PosMode.RestaurantMaster)) {
					transaction.hide(fm.findFragmentById(R.id.screen_menu_fragment_container));
					transaction
							.show(fm.findFragmentById(R.id.screen_menu_openbillslot_selector_fragment));
					findViewById(R.id.sale_bill_fragment).setVisibility(View.GONE);
				} else {
					transaction
							.hide(fm.findFragmentById(R.id.screen_menu_openbillslot_selector_fragment));
					showScreenMenu();
				}
			} else {
				// With a cashier, the bill preview replaces the logon fragment; only the
				// multi-cashier bistro, restaurant and master modes explicitly show the screen
				// menu container and bill view again, other modes leave them as they were.
				transaction.hide(fm.findFragmentById(R.id.slot_cashier_logon_fragment));
				transaction.show(fm.findFragmentById(R.id.bill_preview_fragment));
				transaction
						.hide(fm.findFragmentById(R.id.screen_menu_openbillslot_selector_fragment));
				if (posEngine.isPosModeOneOf(PosMode.MultiCashierBistro,
						PosMode.MultiCashierRestaurant, PosMode.RestaurantMaster)) {
					transaction.show(fm.findFragmentById(R.id.screen_menu_fragment_container));
					showScreenMenu();
					findViewById(R.id.sale_bill_fragment).setVisibility(View.VISIBLE);
				}
			}
		}

		transaction.commit();
	}

	/**
	 * Replaces the screen menu with a new fragment, so any navigation inside the previous menu is
	 * lost; used after payment, on back press, on first creation and when the visible fragments
	 * change.
	 */
	private void showScreenMenu() {
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		transaction.replace(R.id.screen_menu_fragment, new ScreenMenuFragment())
				.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
	}

	/**
	 * Reached by long-pressing the total void button or choosing the menu item; a short press only
	 * shows a hint (see onClick).
	 */
	private void totalVoid() {
		try {
			posEngine.voidBill();
		} catch (VoidFailedException e) {
			ExceptionHelper.showErrorMessage(e, R.string.total_void_failed, this);
		}
	}

	/**
	 * Reads the unlock password from the device parameter pos.selfCheckout.menuPass and falls back
	 * to a built-in default when the parameter is absent.
	 */
	private void showMenuPassDialog() {
		String expectedPass = configManager.getDeviceConfiguration().specialParam("pos.selfCheckout.menuPass");
		if (expectedPass == null) {
			expectedPass = "MENU_PASS_PLACEHOLDER";
		}

		final EditText input = new EditText(this);
		// Copied into a final local so the anonymous click listener can capture the resolved
		// value.
		final String expectedPass2 = expectedPass;
		new AlertDialog.Builder(getActivity()).setTitle("Bitte ABBRECHEN dr\u00fccken.").setView(input)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Exact string comparison; a wrong entry closes the dialog without any
						// message and leaves the menu locked. A match sets the static flag and
						// invalidates the menu so prepareSelfCheckoutMenu() runs again with the
						// items revealed.
						if (input.getText().toString().equals(expectedPass2)) {
							menuUnlocked = true;
							invalidateOptionsMenu();
						}
					}
				}).setNegativeButton("ABBRECHEN", null).show();
	}

	/**
	 * Resyncs the client engine first, then leaves any slot and navigates; when switchToNoSlot()
	 * throws, navigation is skipped and the error is shown.
	 */
	private void resyncClient() {
		posEngine.asPosEngineClient().resync();
		try {
			posEngine.switchToNoSlot();
			gotoSaleOrTablePlan();
		} catch (IllegalPosOperationException e) {
			ExceptionHelper.handleIllegalOperation(e, this);
		}
	}

	/**
	 * Switches to the slot in every case; when the slot has no cashier and the mode is
	 * multi-cashier restaurant or restaurant master, the restaurant cashier is logged onto it
	 * right after switching.
	 */
	private void selectSlot(int slotIndex) {
		try {
			Cashier slotCashier = posEngine.getSlotCashier(slotIndex);
			if (slotCashier != null) {
				posEngine.switchToSlot(slotIndex);
			} else {
				posEngine.switchToSlot(slotIndex);
				if (posEngine.isPosModeOneOf(PosMode.MultiCashierRestaurant,
						PosMode.RestaurantMaster)) {
					posEngine.logonCashierToSlot(posEngine.getRestaurantCashier());
				}
			}
		} catch (IllegalPosOperationException e) {
			ExceptionHelper.showIllegalOperationDialog(e, e.getMessage(), getActivity());
		}

		// The sticky-slot check runs even when the switch above failed. Example: with
		// pos.sale.stickySlots holding 3 and 5, selecting slot 5 sets the current course to 5,
		// which makes the leave-sticky menu item visible.
		final List<Long> stickySaleSlots = configManager.getDeviceConfiguration()
				.specialParamLongs("pos.sale.stickySlots");
		if (!(stickySaleSlots.isEmpty()) && stickySaleSlots.contains((long) slotIndex)) {
			logger.info("sticky sale slot#" + slotIndex + " activated");
			posEngine.setCurrentCourse(slotIndex);
		}
	}

	/**
	 * Holds the self-checkout welcome dialog so a later call can dismiss it; null whenever no
	 * dialog was created or it was dismissed here.
	 */
	AlertDialog welcomeDialog = null;

	/**
	 * The finishing/destroyed guard keeps a dialog from being attached to a window that is being
	 * torn down.
	 */
	private void updateWelcomeDialog() {
		if (isFinishing() || isDestroyed()) {
			return;
		}
		// Only the self-checkout retail mode uses the welcome screen; other modes return before
		// touching the dialog.
		if (!(posEngine.isPosModeOneOf(PosMode.SelfCheckoutRetail)))
			return;

		String welcomeUrl = configManager.getDeviceConfiguration().specialParam("pos.selfCheckout.welcomeUrl");

		// The welcome page is shown while there is no active bill and hidden as soon as one exists
		// or the URL parameter is missing.
		if (welcomeUrl != null && !posEngine.hasActiveBill()) {
			// A dialog that is still showing is kept, so repeated events do not stack new web
			// views on top of each other.
			if (welcomeDialog == null || !welcomeDialog.isShowing()) {
				WebView webview = new WebView(this);
				webview.loadUrl(welcomeUrl);

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				welcomeDialog = builder.setView(webview).create();
				DialogUtil.showDialog(welcomeDialog, this);
			}
		} else {
			if (welcomeDialog != null) {
				DialogUtil.dismissDialog(welcomeDialog, this);
				welcomeDialog = null;
			}
		}
	}

	/**
	 * Exposes the shared unlock flag to other classes without letting them change it.
	 */
	public static boolean isMenuUnlocked() {
		return menuUnlocked;
	}

	/**
	 * Asks for confirmation only when the client holds local lines; with none, resyncClient() runs
	 * straight away.
	 */
	private void confirmResync() {
		if (posEngine.asPosEngineClient().hasLocalLines()) {
			DialogHelper.showAlert(R.string.action_clientresync,
					getString(R.string.clientresync_areyousure),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							resyncClient();
						}
					}, this);
		} else {
			resyncClient();
		}
	}

	// --- PosEngine event handling
	@Override
	public void onEvent(final PosEvent event) {
		// Runs for every incoming event, before any type check, so the customer display follows
		// the bill amount after each change.
		sunmiConnectionService.sendBillAmountToLcd();

		// An assortment clarification opens ComboSaleActivity for a result, which comes back
		// through onActivityResult().
		if (event instanceof PosEvent.AssortmentClarificationEvent) {
			final Intent intent = new Intent(getActivity().getApplicationContext(),
					ComboSaleActivity.class);
			getActivity().startActivityForResult(intent,
					ActivityRequestCode.COMBO_SALE.getRequestCode());
		}

		// Slot switches rebuild fragments and menu, except in single-cashier counter and retail
		// modes, whose layout does not depend on slots.
		if (event instanceof PosEvent.SlotSwitchedEvent
				&& !posEngine.isPosModeOneOf(PosMode.SingleCashierCounter,
						PosMode.SingleCashierRetail)) {
			updateFragmentVisibility();
			invalidateOptionsMenu();
		}

		// When a restaurant cashier logs off and no cashier remains active, the screen leaves for
		// the table plan.
		if (event instanceof PosEvent.RestaurantCahierLogonOffEvent) {
			if (((PosEvent.RestaurantCahierLogonOffEvent) event).getCashier() == null
					&& posEngine.getActiveCashier() == null) {
				gotoPosActivity(TablePlanActivity.class);
			}
		}

		// Scan chain with a selected slot and an active cashier: product group lookup, then press
		// article booking, then custom EAN, then an online query or an error beep. Without them
		// the code is treated as an external slot or cashier id.
		if (event instanceof PosEvent.ScanReceivedEvent) {
			final String scanData = ((PosEvent.ScanReceivedEvent) event).getScanData();

			if (posEngine.hasSelectedSlot() && posEngine.getActiveCashier() != null) {
				final List<PLU> plusFoundByScan = configManager.findProductsByGroup(scanData);

				if (plusFoundByScan != null && !plusFoundByScan.isEmpty()) {
					// With pos.sale.scanIsReturn set, each single-match scan books quantity -1
					// instead of 1, so a scan returns the item.
					final boolean scanIsReturn = configManager.getDeviceConfiguration()
							.specialParamBool("pos.sale.scanIsReturn");

					if (plusFoundByScan.size() == 1) {
						final PLU plu = plusFoundByScan.get(0);
						logger.info("ScanReceivedEvent selling #{}", plu.number);
						try {
							final SalesType salesType = posEngine.determineSalesType(plu);
							// Failures of this sale are only logged; the cashier gets no dialog
							// for them.
							posEngine.sellPluWithQuantity( //
									plu.id, //
									salesType, //
									null, //
									null, //
									scanIsReturn ? -1 : 1, //
									null);
						} catch (Exception e) {
							logger.warn("SaleActivity failed selling #" + plu.number, e);
						}
					} else {
						// Several products share the scanned group, so the cashier picks one; the
						// pick returns through onCandidateSelected().
						logger.info("ScanReceivedEvent starting ambiguous sale selection");
						final AmbiguousSaleDialogFragment fragment = //
								AmbiguousSaleDialogFragment.newInstance(plusFoundByScan, scanData);
						fragment.show(getFragmentManager(), "ambiguousSaleDialog");
					}
				} else {
					// An exception from either engine is logged and counts as not handled, so the
					// next fallback still gets its turn.
					boolean handled = false;
					try {
						handled = pressArticleEngine.bookPressArticle(scanData);
					} catch (IllegalPosOperationException e) {
						logger.warn("SaleActivity failed selling print #" + scanData, e);
					}
					if (!handled) {
						try {
							handled = customEanEngine.trySaleByEan13(scanData, getFragmentManager());
						} catch (IllegalPosOperationException e) {
							logger.warn("SaleActivity failed selling customean #" + scanData, e);
						}
					}
					if (!handled) {

						if (customFunctionService.isTenant14()) {
							logger.info("scancode '" + scanData
									+ "' not found in masterdata. performing onliny query");
							// executeOnExecutor with the thread pool lets this query run in
							// parallel instead of queueing behind other AsyncTasks on the default
							// serial executor.
							final QuerySingleItemTask task = new QuerySingleItemTask(this,
									getFragmentManager(), scanData);
							task.setTaskListener(new TaskListener<List<PLU>>() {
								@Override
								public void onSuccess(List<PLU> plus) {
									logger.info("scancode '" + scanData + "' onliny query found "
											+ plus.size() + " plus");
									// An empty result is only logged; even a single hit goes
									// through the ambiguous sale dialog rather than being sold
									// directly.
									if (!plus.isEmpty()) {
										final AmbiguousSaleDialogFragment fragment = //
												AmbiguousSaleDialogFragment.newInstance(plus,
														scanData);
										fragment.show(getFragmentManager(), "ambiguousSaleDialog");
									}
								}

								@Override
								public void onError(Exception e) {
									logger.error("online query failed", e);
									final String msg = getResources()
											.getString(R.string.online_query_failed);
									DialogHelper.makeToast(SaleActivity.this, msg,
											Toast.LENGTH_LONG).show();
								}
							});
							task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						} else {
							logger.error("unknown PLU for scancode '" + scanData + "'");
							ErrorUtil.beep(this);
							DialogHelper
									.makeToastFromResource(this, R.string.scanning_scancode_unknown,
											Toast.LENGTH_SHORT).show();
						}
					}
				}
			} else {
				// even without a selected slot, we allow sale when a preset slot is available.
				handleScannedCode(scanData);
			}
		}

		// After every event the open bill selector, when present, gets the current open bills so
		// its list stays in step with the engine.
		final TablePlanPartyChooserDialogFragment psc = (TablePlanPartyChooserDialogFragment) getFragmentManager()
				.findFragmentById(R.id.screen_menu_openbillslot_selector_fragment);
		if (psc != null) {
			psc.setOpenBills(posEngine.getOpenBills());
		}

		// Re-evaluated after each event so the welcome page reappears once a bill is settled or
		// voided.
		updateWelcomeDialog();
	}

	/**
	 * Registers for scan and assortment events before firing the scan, so the engine's
	 * ScanReceivedEvent is delivered back to onEvent().
	 */
	@Override
	public void handleScanResult(String scanData) {
		eventDispatcher.registerListener(this, PosEvent.ScanReceivedEvent.class);
		eventDispatcher.registerListener(this, PosEvent.AssortmentClarificationEvent.class);
		posEngine.fireScanReceived(scanData);
	}

	/**
	 * Two meanings of an external id: when the logon fragment is visible, no bill is active, the
	 * device is a client or in a bistro/restaurant mode and a cashier or restaurant is available,
	 * it selects a slot; otherwise, in certain modes, it identifies a cashier to log on.
	 */
	@Override
	protected void handleScannedCode(final String scannedExternalId) {
		final SlotCashierLogonFragment fragment = (SlotCashierLogonFragment) getFragmentManager()
				.findFragmentById(R.id.slot_cashier_logon_fragment);

		if (fragment != null && !fragment.isHidden() && posEngine.getActiveBillId() == null
				&& (posEngine.isClient() //
						|| posEngine.isPosModeOneOf(PosMode.SingleCashierBistro,
								PosMode.MultiCashierBistro, PosMode.SingleCashierRestaurant,
								PosMode.MultiCashierRestaurant, PosMode.RestaurantMaster))
				&& posEngine.getActiveCashierOrRestaurant() != null) {
			// Example: scanning T12 looks up pos.slotById.T12; a value that parseIntegerAuto
			// cannot read gives null and the scan is ignored.
			String slotIdFromExternalId = configManager.getDeviceConfiguration()
					.specialParam("pos.slotById." + scannedExternalId);
			if (slotIdFromExternalId != null) {
				Integer slotId = StringHelper.parseIntegerAuto(slotIdFromExternalId);
				if (slotId != null) {
					final Integer finalSlotId = slotId;
					// runOnUiThread runs the slot selection at once when already on the UI thread
					// and posts it otherwise, so slot changes and fragment updates happen on the
					// UI thread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							logger.info("SELL ON SLOT from external ID " + String.valueOf(finalSlotId));
							onSlotSelected(finalSlotId);
						}
					});
				}
			}
		} else {
			// In multi-cashier bistro and single-cashier single-bill modes, a known cashier code
			// logs onto the slot chosen in the visible logon fragment; single-bill mode forces
			// slot 0.
			if (posEngine.isPosModeOneOf(PosMode.MultiCashierBistro, //
					PosMode.SingleCashierSingleBill)) {
				if (!fragment.isHidden()) {
					final Cashier cashier = configManager.findCashierByIdCode(scannedExternalId);
					if (cashier != null) {
						int courseIndex = fragment.getSelectedSlotIndex();
						if (posEngine.isPosModeOneOf(PosMode.SingleCashierSingleBill)) {
							courseIndex = 0;
						}
						// A negative index means no slot is chosen, so nothing is logged on and
						// the activity is not recreated.
						if (courseIndex >= 0) {
							try {
								posEngine.resume();
								// A free slot gets a new cashier logon; an occupied one is only
								// switched to.
								if (!posEngine.isSlotOccupied(courseIndex)) {
									posEngine.logonCashierToNewSlot(cashier, courseIndex);
								} else {
									posEngine.switchToSlot(courseIndex);
								}
							} catch (IllegalPosOperationException e) {
								ExceptionHelper.handleIllegalOperation(e, this);
							}
							// recreate() rebuilds the screen for the new cashier and slot; it is
							// queued even when the logon threw.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									recreate();
								}
							});
						}
					} else {
						final String msg = getString(R.string.cashier_id_unknown,
								scannedExternalId);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								DialogHelper.makeToast(SaleActivity.this, msg, 0).show();
							}
						});
					}
				}
				// These modes end here, so a cashier code never falls through to the counter and
				// retail handling below.
				return;
			}

			// Counter and retail multi-cashier modes accept a cashier code only while nobody is
			// logged on; a known code logs on and recreates the screen.
			if (posEngine
					.isPosModeOneOf(PosMode.MultiCashierCounter, PosMode.MultiCashierRetail)) {
				if (posEngine.getActiveCashier() != null) {
					return; // no more input possible
				}
				final Cashier cashier = configManager.findCashierByIdCode(scannedExternalId);
				if (cashier != null) {
					try {
						posEngine.resume();
						posEngine.logonCashierToSlot(cashier);
					} catch (IllegalPosOperationException e) {
						ExceptionHelper.handleIllegalOperation(e, this);
					}
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							recreate();
						}
					});
				} else {
					final String msg = getString(R.string.cashier_id_unknown, scannedExternalId);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							DialogHelper.makeToast(SaleActivity.this, msg, 0).show();
						}
					});
				}
			} else {
				logger.info("ignoring external id as current slot has a cashier");
			}
		}
	}

	@Override
	public void onCandidateSelected(long pluId) {
		onFractionEntered(pluId, null);
	}

	// -- ChangeAmountDialogFragment.Listener:
	@Override
	public void onAmountChanged(Bill.BillPosition lineItem, int newQuantity) {
		try {
			// Errors here are reported with the application context rather than the activity.
			posEngine.changeLineQuantity(lineItem.identifier, newQuantity);
		} catch (IllegalPosOperationException e) {
			ExceptionHelper.handleIllegalOperation(e, getApplicationContext());
		}
	}

	/**
	 * Client mode: a tap while a sync is running is dropped; otherwise the slot is synced with the
	 * master and payment continues in onSuccess. Standalone mode switches and starts payment
	 * directly.
	 */
	@Override
	public void onPay(final int slot) {
		if (posEngine.isClient()) {
			if (PosEngineClientSyncTask.isRunning()) {
				return;
			}

			final ClientSyncRequestFacade req = new ClientSyncRequestFacade();
			req.slot = slot;
			final PosEngineClientSyncTask syncTask = new PosEngineClientSyncTask(SaleActivity.this,
					getFragmentManager(), configManager, req);
			syncTask.setTaskListener(new SuccessOnlyTaskListener<MasterSyncResponseFacade>() {

				@Override
				public void onSuccess(MasterSyncResponseFacade data) {
					try {
						selectSlot(slot);
						// selectSlot() reports its failures itself, so a slot that did not become
						// current stops payment here.
						if (posEngine.getCurrentSlotIndex() != slot) {
							return;
						}
						// A slot already in payment keeps that payment instead of starting a new
						// one.
						if (!posEngine.isPaymentActive()) {
							posEngine.startPayment();
						}
						gotoPayment();
					} catch (IllegalPosOperationException e) {
						ExceptionHelper.showIllegalOperationDialog(e, e.getMessage(),
								getActivity());
					}
				}
			});
			syncTask.execute();
		} else {
			try {
				posEngine.switchToSlot(slot);
				posEngine.startPayment();
				gotoPayment();
			} catch (IllegalPosOperationException e) {
				ExceptionHelper.showIllegalOperationDialog(e, e.getMessage(), getActivity());
			}
		}
	}

	// -- InputFractionDialogFragment.Listener:
	@Override
	public void onFractionEntered(long pluId, BigDecimal quantity) {
		// A PROMPT sales-type setting opens the sales type dialog, which returns through
		// onPluSalesTypeSelected(); other products are sold right away without a sales type.
		final PLU plu = configManager.findPlu(pluId);
		if (SalesTypeSetting.PROMPT.equals(plu.salesTypeSetting)) {
			final SelectSalesTypeDialogFragment fragment = SelectSalesTypeDialogFragment
					.newPluInstance(plu.id, quantity);
			fragment.show(getFragmentManager(), "selectSalesTypeDialog");
		} else {
			sellPlu(pluId, quantity, null, null);
		}
	}

	// -- SelectSalesTypeDialogFragment.Listener:
	@Override
	public void onPluSalesTypeSelected(long pluId, BigDecimal quantity, SalesType salesType,
			Integer salesTypeId) {
		sellPlu(pluId, quantity, salesType, salesTypeId);
	}

	// -- SalesNoteDialogFragment.Listener:
	@Override
	public void onNoteSaved(Bill.BillPosition lineItem, boolean addToExisting, String newNote) {
		try {
			// Without an active cashier holding SetSaleNote the note is dropped silently, with no
			// message.
			Cashier activeCashier = posEngine.getActiveCashierOrRestaurant();
			if (activeCashier != null
					&& activeCashier.may(Cashier.CashierPermission.SetSaleNote)) {
				posEngine.updateLine(lineItem.identifier, addToExisting, newNote);
			}
		} catch (IllegalPosOperationException e) {
			ExceptionHelper.handleIllegalOperation(e, getApplicationContext());
		}
	}

	@Override
	public void onVoidRequested(Bill.BillPosition lineItem) {
		try {
			// Removes the lines with this identifier; a refused void is shown through the
			// exception helper.
			posEngine.removeTransactionLines(lineItem.identifier);
		} catch (IllegalPosOperationException e) {
			ExceptionHelper.handleIllegalOperation(e, getApplicationContext());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Resumes the engine first because the returning flow may act on it; results that the base
		// handler consumes stop here.
		posEngine.resume();
		if (handleActivityResult(requestCode, resultCode, data)) {
			return;
		}

		eventDispatcher.registerListener(this,
				new Class[] { PosEvent.AssortmentClarificationEvent.class });
		// Returning from payment shows a fresh screen menu so the next sale starts from its top
		// level.
		if (ActivityRequestCode.PAYMENT.getRequestCode() == requestCode) {
			showScreenMenu();
		} else if (ActivityRequestCode.SEARCH.getRequestCode() == requestCode) {
			if (resultCode == android.app.Activity.RESULT_OK) {
				if (posEngine.getActiveCashier() != null) {
					// -1 stands for a missing pluId extra, in which case nothing is sold.
					final long pluId = data.getLongExtra("pluId", -1);
					if (pluId != -1) {
						final PLU plu = configManager.findPlu(pluId);
						// Products not sold in pieces ask for a fractional quantity first; piece
						// products are sold with no quantity.
						if (!plu.isMeasuredInPieces()) {
							final InputFractionDialogFragment fragment = InputFractionDialogFragment
									.newInstance(plu.id);
							fragment.show(getFragmentManager(), "inputFractionDialog");
						} else {
							onFractionEntered(plu.id, null);
						}
					}
				} else {
					logger.warn("ignored searchresult sale on empty slot");
				}
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}

		// Payment or search may have changed whether a bill is active, so the welcome dialog is
		// re-evaluated.
		updateWelcomeDialog();
	}

	/**
	 * Does not call super, so Back here shows a fresh screen menu instead of leaving the activity.
	 */
	@Override
	public void onBackPressed() {
		showScreenMenu();
	}

	@Override
	public void onClick(View v) {
		// A short click on total void only explains that a long press is needed; onLongClick()
		// performs the void.
		switch (v.getId()) {
		case R.id.menu_button_totalvoid_button:
			DialogHelper.makeToastFromResource(getActivity(), R.string.total_void_longclick,
					Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (!posManager.isOpen()) {
			startActivity(new Intent(this, ClosePosActivity.class));
			finish();
			return;
		}
		posEngine.resume();

		setContentView(R.layout.activity_sale);
		// View injection must follow setContentView(), since it looks up the table plan button in
		// the inflated layout.
		ButterKnife.inject(this);

		PreferenceManager.setDefaultValues(this, R.xml.preferences, false);

		// The selector fragment is part of the layout, so it is configured here with open bills,
		// kitchen printing and this activity as callback.
		final TablePlanPartyChooserDialogFragment psc = (TablePlanPartyChooserDialogFragment) getFragmentManager()
				.findFragmentById(R.id.screen_menu_openbillslot_selector_fragment);
		psc.setOpenBills(posEngine.getOpenBills());
		psc.setShowKitchenPrint(true);
		psc.setCallback(this);

		// On restore the fragment manager brings back the screen menu itself; a new one is added
		// only on a fresh start.
		if (savedInstanceState == null) {
			showScreenMenu();
		}

		Intent intent = this.getIntent();
		// A search intent is forwarded to SearchActivity; clearing the action keeps a later
		// recreate() from launching the search again.
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			intent.setAction(null);
			Intent searchIntent = new Intent(this, SearchActivity.class);
			searchIntent.putExtra(SearchManager.QUERY,
					intent.getStringExtra(SearchManager.QUERY));
			startActivityForResult(searchIntent, ActivityRequestCode.SEARCH.getRequestCode());
		}

		int transactionSendIntervalInMinutes = configManager.getDeviceConfiguration().pos.transactionSendIntervalInMinutes;
		// Background transaction sending is scheduled only when server communication reports being
		// online.
		if (serverCommunication.isOnline()) {
			TransactionSenderService.scheduleTransactionSending(this, transactionSendIntervalInMinutes);
		} else {
			logger.info("Transaction sender background job not started as mandated by server communication API.");
		}

		// Setting up an auto breakover service for self checkout
		if (posEngine.isPosModeOneOf(PosMode.SelfCheckoutRetail)) {
			// The self-checkout breakover job is scheduled with an interval of 1 and the current
			// booking date.
			int breakoverInterval = 1;
			AutoBreakoverService.schedule(this, breakoverInterval, posManager.getBookingDate());
		}

		// Closes dialogs still open from an earlier screen before the fragments are laid out.
		PosDialogFragment.dismissAll();

		updateFragmentVisibility();

		// Retail modes widen the left pane: weight 3 with zero width in landscape, weight 2 in
		// portrait, whichever of the two layouts is present.
		if (posEngine.isPosModeOneOf(PosMode.SingleCashierRetail, PosMode.MultiCashierRetail,
				PosMode.SelfCheckoutRetail)) {
			final View left = findViewById(R.id.sale_left_landscape);
			final View leftPortrait = findViewById(R.id.sale_left_portrait);
			if (left != null) {
				left.setLayoutParams(new LinearLayout.LayoutParams(0,
						LinearLayout.LayoutParams.MATCH_PARENT, 3));
			} else if (leftPortrait != null) {
				leftPortrait.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 2));
			}
		}

		if (posEngine.isPosModeOneOf(PosMode.SingleCashierRestaurant, PosMode.MultiCashierRestaurant,PosMode.RestaurantMaster)) {
			toTablePlanButton.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		getMenuInflater().inflate(R.menu.sale, menu);

		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		MenuItem searchItem = menu.findItem(R.id.action_search_plu);
		// Product search is enabled and visible only while a slot is selected.
		searchItem.setEnabled(posEngine.hasSelectedSlot());
		searchItem.setVisible(searchItem.isEnabled());
		SearchView searchView = (SearchView) searchItem.getActionView();
		SearchableInfo si = searchManager.getSearchableInfo(getComponentName());
		searchView.setSearchableInfo(si);

		setupScanMenuItem(menu);

		// The total void item uses a custom button view, so clicks are wired to this activity's
		// onClick and onLongClick.
		MenuItem totalVoidButton = menu.findItem(R.id.action_total_void);
		final Button tvButton = (Button) totalVoidButton.getActionView()
				.findViewById(R.id.menu_button_totalvoid_button);
		tvButton.setOnClickListener(this);
		tvButton.setOnLongClickListener(this);
		TypefaceHolder.applyTypeface(tvButton);

		if (configManager.getDeviceConfiguration().specialParamBool("pos.sale.hideTotalVoid")) {
			tvButton.setVisibility(View.GONE);
		}

		// Without a bill printer the reprint and sales report items are hidden; with one,
		// restaurant devices also show open positions printing.
		if (!(configManager.hasBillPrinter())) {
			MenuItem reprint = menu.findItem(R.id.action_reprint);
			if (reprint != null) {
				reprint.setVisible(false);
			}

			MenuItem printSalesReport = menu.findItem(R.id.action_print_sale_report);
			if (printSalesReport != null) {
				printSalesReport.setVisible(false);
			}
		} else {
			MenuItem printPositions = menu.findItem(R.id.action_print_open_positions);
			if (printPositions != null && configManager.getDeviceConfiguration().isPosRestaurant()) {
				printPositions.setVisible(true);
			}
		}

		MenuItem loadFromBessa = menu.findItem(R.id.action_bessa);
		// The load item is made visible only when the connection service has a token.
		if (bessaConnection.getToken() != null) {
			loadFromBessa.setVisible(true);
		}

		// Client resync is visible only on client engines; its button asks for confirmation
		// through confirmResync().
		menu.findItem(R.id.action_client_resync).setVisible(posEngine.isClient());
		ImageButton clientResyncButton = (ImageButton) menu.findItem(R.id.action_client_resync)
				.getActionView().findViewById(R.id.menu_button_clientresync_button);
		clientResyncButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmResync();
			}
		});

		return true;
	}

	@Override
	public boolean onLongClick(View v) {
		switch (v.getId()) {
		case R.id.menu_button_totalvoid_button:
			totalVoid();
			return true;
		default:
			return false;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The home button toggles the lock: when unlocked it locks again at once, when locked it
		// asks for the password.
		case android.R.id.home:
			if (menuUnlocked) {
				menuUnlocked = false;
				invalidateOptionsMenu();
			} else {
				showMenuPassDialog();
			}
			return true;
		case R.id.action_about:
			startActivity(new Intent(this, AboutActivity.class));
			return true;
		case R.id.action_backoffice:
			startActivity(new Intent(this, BackOfficeActivity.class));
			return true;
		case R.id.action_bessa:
			startActivity(new Intent(this, BessaActivity.class));
			return true;
		case R.id.action_bill_split:
			// Client engines split through onSplit() so the slot is synced first; standalone
			// engines open the split dialog directly.
			if (posEngine.isClient()) {
				onSplit(posEngine.getCurrentSlotIndex());
				return true;
			} else {
				final BillSplitFragment fragment = new BillSplitFragment();
				fragment.show(getFragmentManager(), "billSplitdialog");
				return true;
			}
		case R.id.action_clocking_dienstplanmacher:
			new DienstplanmacherClockingDialogFrament().show(getFragmentManager(),
					"clockingDialogFrament");
			return true;
		case R.id.action_close_client:
			// After confirmation the client is closed and the whole application restarts; a failed
			// close leaves the app running and shows a dialog.
			final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					try {
						posManager.closeClient();
						PosApplication.restartApplication();
					} catch (PosClosingException e) {
						ExceptionHelper.showIllegalOperationDialog(e, "client close failed", SaleActivity.this);
					}
				}
			};
			DialogHelper.showAlert(R.string.action_close_client, getString(R.string.action_close_client) + "?", listener, this);
			return true;
		case R.id.action_close_pos:
			final Intent intent = new Intent(this, ClosePosActivity.class);
			startActivity(intent);
			return true;
		case R.id.action_errorreport:
			UserErrorReportException.report();
			return true;
		case R.id.action_leave_sticky_slot:
			// Leaving the sticky slot is refused while a bill is active; otherwise the course is
			// cleared and the sale_ok button is clicked programmatically to run its own handler.
			if (posEngine.hasActiveBill()) {
				DialogHelper.makeToastFromResource(this, R.string.sticky_close_bill_first,
						Toast.LENGTH_LONG).show();
			} else {
				logger.info("sticky sale deactivated");
				posEngine.setCurrentCourse(null);
				ButterKnife.findById(this, R.id.sale_ok).performClick();
			}
			return true;
		case R.id.action_lock_pos:
			lockPos();
			return true;
		case R.id.action_onlinepayment:
			startActivity(new Intent(this, OnlinePaymentActivity.class));
			return true;
		case R.id.action_post_void:
			startActivity(new Intent(this, PostVoidActivity.class));
			return true;
		case R.id.action_print_open_positions:
			// Clients sync before printing so the printed bill matches the master; the current
			// slot index is stamped on the bill so the print shows it.
			if (posEngine.isClient()) {
				if (PosEngineClientSyncTask.isRunning()) {
					return true;
				}

				ClientSyncRequestFacade req = posEngine.asPosEngineClient().createSyncRequest();
				final PosEngineClientSyncTask syncTask = new PosEngineClientSyncTask(
						SaleActivity.this, getFragmentManager(), configManager, req);
				syncTask.setTaskListener(new SuccessOnlyTaskListener<MasterSyncResponseFacade>() {

					@Override
					public void onSuccess(MasterSyncResponseFacade data) {
						Bill currentBill = posEngine.getCurrentBill();
						currentBill.slotId = posEngine.getCurrentSlotIndex();
						PrinterHelper.printOpenPositions(currentBill);
					}
				});
				syncTask.execute();
			} else {
				Bill currentBill = posEngine.getCurrentBill();
				currentBill.slotId = posEngine.getCurrentSlotIndex();
				PrinterHelper.printOpenPositions(currentBill); // add slot id to bill
			}
			return true;
		case R.id.action_print_preliminary_report:
			PrinterHelper.printEmptyCashierReport(null);
			return true;
		case R.id.action_print_sale_report:
			PrinterHelper.printSaleReport();
			return true;
		case R.id.action_recover_from_emergency:
			final Intent recoverIntent = new Intent(this, RecoverFromEmergencyActivity.class);
			startActivity(recoverIntent);
			return true;
		case R.id.action_reprint:
			startActivity(new Intent(this, RePrintBillActivity.class));
			return true;
		case R.id.action_send_tx:
			startTransactionSender();
			return true;
		case R.id.action_settings:
			startActivity(new Intent(this, SettingsActivity.class));
			return true;
		case R.id.action_slot_change:
			// Clients open the slot change dialog only after a successful sync; a click during a
			// running sync is ignored.
			if (posEngine.isClient()) {
				if (PosEngineClientSyncTask.isRunning()) {
					return true;
				}

				final ClientSyncRequestFacade req = posEngine.asPosEngineClient().createSyncRequest();
				final PosEngineClientSyncTask syncTask = new PosEngineClientSyncTask(
						SaleActivity.this, getFragmentManager(), configManager, req);
				syncTask.setTaskListener(new SuccessOnlyTaskListener<MasterSyncResponseFacade>() {

					@Override
					public void onSuccess(MasterSyncResponseFacade data) {
						final SlotChangeFragment fragment = new SlotChangeFragment();
						fragment.show(getFragmentManager(), "slotChangeDialog");
					}
				});
				syncTask.execute();
				return true;
			} else {
				final SlotChangeFragment fragment = new SlotChangeFragment();
				fragment.show(getFragmentManager(), "slotChangeDialog");
				return true;
			}
		case R.id.action_total_void:
			totalVoid();
			return true;
		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		// Tears down in reverse of onResume(): timers, view and listeners first, engine pause
		// last.
		stopInactivityVoidTimer();
		BessaActivity.detachBessaView(this, R.id.sale_parkposition);
		super.onPause();
		waiterLock.removeReceiver(this);
		eventDispatcher.unregisterListener(this);
		// Stops the one-minute open bill refresh started in onResume().
		refreshTimer.cancel();
		refreshTimer = null;
		posEngine.pause();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Don't show test MenuItem in final build
		MenuItem sendTxItem = menu.findItem(R.id.action_send_tx);
		sendTxItem.setVisible(false);
		// Disable buttons depending on state and permissions
		if (posEngine.isClient()) {
			return prepareRestaurantMenu(menu);
		} else if (posEngine.isPosModeOneOf(PosMode.SelfCheckoutRetail)) {
			return prepareSelfCheckoutMenu(menu);
		}else {
			// posOpen holds needsRecovery(): true shows the emergency recovery item and hides
			// close POS, false the other way round.
			boolean posOpen = posManager.needsRecovery();
			MenuItem closePos = menu.findItem(R.id.action_close_pos);
			closePos.setVisible(!posOpen);
			MenuItem recoverFromEmergency = menu.findItem(R.id.action_recover_from_emergency);
			recoverFromEmergency.setVisible(posOpen);

			final MenuItem changeSlot = menu.findItem(R.id.action_slot_change);
			changeSlot.setVisible(posEngine.isPosModeOneOf(PosMode.MultiCashierBistro,
					PosMode.SingleCashierBistro, PosMode.MultiCashierRestaurant,
					PosMode.RestaurantMaster, PosMode.SingleCashierRestaurant));

			final MenuItem splitBill = menu.findItem(R.id.action_bill_split);
			splitBill.setVisible(posEngine.isPosModeOneOf(PosMode.MultiCashierBistro,
					PosMode.SingleCashierBistro, PosMode.MultiCashierRestaurant,
					PosMode.RestaurantMaster, PosMode.SingleCashierRestaurant));

			final Cashier activeCashier = posEngine.getActiveCashierOrRestaurant();

			final MenuItem lockPos = menu.findItem(R.id.action_lock_pos);
			// Locking needs an active cashier with a PIN and is disabled in multi-cashier
			// restaurant and restaurant master modes.
			lockPos.setEnabled(activeCashier != null && activeCashier.hasPin() && !posEngine
					.isPosModeOneOf(PosMode.MultiCashierRestaurant, PosMode.RestaurantMaster));
			final MenuItem totalVoid = menu.findItem(R.id.action_total_void);
			totalVoid.setEnabled(activeCashier != null);

			if (configManager.getDeviceConfiguration().specialParamBool("pos.sale.hideTotalVoid")) {
				totalVoid.setVisible(false);
			}
			final MenuItem printOpenPositions = menu.findItem(R.id.action_print_open_positions);
			// Printing open positions needs a cashier, an active bill and a selected slot.
			printOpenPositions.setEnabled(
					activeCashier != null && posEngine.hasActiveBill() && posEngine.hasSelectedSlot());

			final MenuItem printEmptyReport = menu.findItem(R.id.action_print_sale_report);
			printEmptyReport.setEnabled(activeCashier != null
					&& activeCashier.may(Cashier.CashierPermission.PrintSalesReport));

			final MenuItem printPreliminaryReport = menu.findItem(R.id.action_print_preliminary_report);
			printPreliminaryReport.setVisible(activeCashier != null
					&& activeCashier.may(Cashier.CashierPermission.PrintPreliminaryReport));

			final MenuItem postVoid = menu.findItem(R.id.action_post_void);
			postVoid.setEnabled(activeCashier != null
					&& activeCashier.may(Cashier.CashierPermission.PostVoid));

			final MenuItem onlinePayment = menu.findItem(R.id.action_onlinepayment);
			onlinePayment.setEnabled(activeCashier != null
					&& activeCashier.may(Cashier.CashierPermission.ChargeOnlineAccount));

			final MenuItem closePos2 = menu.findItem(R.id.action_close_pos);
			closePos2.setEnabled(activeCashier != null
					&& activeCashier.may(Cashier.CashierPermission.OpenClosePos));

			final MenuItem recoverFromEmergency2 = menu.findItem(R.id.action_recover_from_emergency);
			recoverFromEmergency2.setEnabled(activeCashier != null);

			final MenuItem slotChange2 = menu.findItem(R.id.action_slot_change);
			// Slot change and bill split need a bistro or restaurant mode, an active cashier and
			// an active bill.
			slotChange2.setEnabled( //
					posEngine.isPosModeOneOf(//
							PosMode.MultiCashierBistro, //
							PosMode.SingleCashierBistro, //
							PosMode.MultiCashierRestaurant, //
							PosMode.RestaurantMaster, //
							PosMode.SingleCashierRestaurant)//
							&& (activeCashier != null) //
							&& posEngine.hasActiveBill());

			final MenuItem billSplit = menu.findItem(R.id.action_bill_split);
			billSplit.setEnabled( //
					posEngine.isPosModeOneOf(//
							PosMode.MultiCashierBistro, //
							PosMode.SingleCashierBistro, //
							PosMode.MultiCashierRestaurant, //
							PosMode.RestaurantMaster, //
							PosMode.SingleCashierRestaurant)//
							&& (activeCashier != null)//
							&& posEngine.hasActiveBill());

			final MenuItem clockingDienstplaner = menu.findItem(R.id.action_clocking_dienstplanmacher);
			clockingDienstplaner.setEnabled(DienstplanmacherClockingDialogFrament.isCustomFunctionEnabled(customFunctionService));

			// A non-null current course means a sticky slot is active, so the item to leave it is
			// offered.
			final Integer currentCourse = posEngine.getCurrentCourse();
			if (currentCourse != null) {
				final MenuItem leaveSticky = menu.findItem(R.id.action_leave_sticky_slot);
				leaveSticky.setVisible(true);
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onResume() {
		// The view is attached and the engine resumed before super.onResume(), the reverse of the
		// order in onPause().
		BessaActivity.attachBessaView(this, R.id.sale_parkposition);
		posEngine.resume();
		super.onResume();

		// Registers for every event type onEvent() handles plus bill change and background events,
		// which only trigger the refresh steps at its end.
		eventDispatcher
				.registerListener(this,
						new Class[] { PosEvent.AssortmentClarificationEvent.class,
								PosEvent.SlotSwitchedEvent.class, PosEvent.ScanReceivedEvent.class,
								PosEvent.BillChangedEvent.class, PosEvent.BillVoidedEvent.class,
								PosEvent.BillSettledEvent.class,
								PosEvent.RestaurantCahierLogonOffEvent.class,
								PosEvent.BackgroundBillChangedEvent.class});
		// Connects the waiter lock and registers this activity so waiter codes arrive in
		// onWaiterCode().
		waiterLock.connectWaiterLock(this);
		waiterLock.addReceiver(this);

		updateFragmentVisibility();
		invalidateOptionsMenu();
		PosActivity.setCurrentActivity(this);
		updateTseNotification();
		updatePrintQueueNotification();

		// Refreshes the open bill selector at once and then every 60000 ms, that is once a minute;
		// Timer tasks run on a background thread, so the update is posted to the UI thread.
		refreshTimer = new Timer();
		refreshTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						final TablePlanPartyChooserDialogFragment f = (TablePlanPartyChooserDialogFragment) getFragmentManager()
								.findFragmentById(R.id.screen_menu_openbillslot_selector_fragment);
						if (f != null) {
							f.setOpenBills(posEngine.getOpenBills());
						}
					}
				});
			}
		}, 0, 60000);
		
		updateWelcomeDialog();
		// Paired with stopInactivityVoidTimer() in onPause().
		startInactivityVoidTimer();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The server is started and its view created only when the connection service holds a
		// token.
		if (bessaConnection.getToken() != null) {
			bessaConnection.startServer();
			BessaActivity.createBessaView(getApplicationContext(), bessaConnection.getToken());
		}
	}

	@Override
	public void onSplit(final int slotIndex) {
		// Client engines sync the slot with the master and then switch and show the split dialog;
		// a tap during a running sync is dropped.
		if (posEngine.isClient()) {
			if (PosEngineClientSyncTask.isRunning()) {
				return;
			}

			ClientSyncRequestFacade req = posEngine.asPosEngineClient().createSyncRequest();
			req.slot = slotIndex;
			final PosEngineClientSyncTask syncTask = new PosEngineClientSyncTask(
					SaleActivity.this, getFragmentManager(), configManager, req);
			syncTask.setTaskListener(new SuccessOnlyTaskListener<MasterSyncResponseFacade>() {

				@Override
				public void onSuccess(MasterSyncResponseFacade data) {
					try {
						posEngine.switchToSlot(slotIndex);
						final BillSplitFragment fragment = new BillSplitFragment();
						fragment.show(getFragmentManager(), "billSplitdialog");
					} catch (IllegalPosOperationException e) {
						ExceptionHelper.handleIllegalOperation(e, getActivity());
					}
				}
			});
			syncTask.execute();
		} else {
			try {
				posEngine.switchToSlot(slotIndex);
				final BillSplitFragment fragment = new BillSplitFragment();
				fragment.show(getFragmentManager(), "billSplitdialog");
			} catch (IllegalPosOperationException e) {
				ExceptionHelper.showIllegalOperationDialog(e, e.getMessage(), getActivity());
			}
		}
	}

	public void closeSale() {
		// Unregisters before finishing so no further events reach the closing activity.
		eventDispatcher.unregisterListener(this);
		this.finish();
	}

	@Override
	public void onSlotSelected(final int index) {
		// Clients sync the chosen slot before selecting it; standalone engines select immediately.
		if (posEngine.isClient()) {
			if (PosEngineClientSyncTask.isRunning()) {
				return;
			}

			final ClientSyncRequestFacade req = new ClientSyncRequestFacade();
			req.slot = index;
			final PosEngineClientSyncTask syncTask = new PosEngineClientSyncTask(SaleActivity.this,
					getFragmentManager(), configManager, req);
			syncTask.setTaskListener(new SuccessOnlyTaskListener<MasterSyncResponseFacade>() {

				@Override
				public void onSuccess(MasterSyncResponseFacade data) {
					selectSlot(index);
				}
			});
			syncTask.execute();
		} else {
			selectSlot(index);
		}
	}

	/**
	 * Called from the table plan button click wired by the view injector.
	 */
	public void openTablePlan() {
		gotoPosActivity(TablePlanActivity.class);
	}

	@Override
	public void onWaiterCode(String externalId) {
		handleScannedCode(externalId);
	}

	/**
	 * Menu for client engines: slot change, split and open position printing need an active bill
	 * and a selected slot, closing the client needs an active cashier, and locking stays enabled.
	 */
	public boolean prepareRestaurantMenu(Menu menu) {
		MenuItem sendTxItem = menu.findItem(R.id.action_send_tx);
		sendTxItem.setVisible(false);
		menu.findItem(R.id.action_close_pos).setVisible(false);
		menu.findItem(R.id.action_recover_from_emergency).setVisible(false);
		menu.findItem(R.id.action_slot_change).setVisible(true);
		menu.findItem(R.id.action_slot_change)
				.setEnabled(posEngine.hasActiveBill() && posEngine.hasSelectedSlot());
		menu.findItem(R.id.action_bill_split).setVisible(true);
		menu.findItem(R.id.action_bill_split)
				.setEnabled(posEngine.hasActiveBill() && posEngine.hasSelectedSlot());
		menu.findItem(R.id.action_lock_pos).setEnabled(true);
		menu.findItem(R.id.action_reprint).setVisible(false);
		menu.findItem(R.id.action_total_void).setVisible(false);
		menu.findItem(R.id.action_print_open_positions)
				.setEnabled(posEngine.hasActiveBill() && posEngine.hasSelectedSlot());
		menu.findItem(R.id.action_print_sale_report).setVisible(false);
		menu.findItem(R.id.action_post_void).setVisible(false);
		menu.findItem(R.id.action_onlinepayment).setVisible(false);
		menu.findItem(R.id.action_close_pos).setVisible(false);
		menu.findItem(R.id.action_close_client).setVisible(true)
				.setEnabled(posEngine.getActiveCashier() != null);
		menu.findItem(R.id.action_clocking_dienstplanmacher).setEnabled(DienstplanmacherClockingDialogFrament.isCustomFunctionEnabled(customFunctionService));

		if (posEngine.getCurrentCourse() != null) {
			final MenuItem leaveSticky = menu.findItem(R.id.action_leave_sticky_slot);
			leaveSticky.setVisible(true);
		}

		return true;
	}

	@Override
	public void onPluSalesTypeSelectedFromBill(Bill.BillPosition lineItem,
			boolean addToExisting, SalesType newSalesType,
			Integer newSalesTypeId) {
		try {
			// Changes the price of an existing line to the chosen sales type; refusals are shown
			// as dialogs.
			posEngine.changeLinePrice(lineItem.identifier, addToExisting, newSalesType,
					newSalesTypeId);
		} catch (IllegalPosOperationException e) {
			ExceptionHelper.handleIllegalOperation(e, getActivity());
		}
	}

	/**
	 * Admin items such as close POS, reprint, post void, settings and back office show only while
	 * menuUnlocked is set; total void stays visible for customers.
	 */
	public boolean prepareSelfCheckoutMenu(Menu menu) {
		menu.findItem(R.id.action_send_tx).setVisible(false);
		menu.findItem(R.id.action_close_pos).setVisible(menuUnlocked);
		menu.findItem(R.id.action_recover_from_emergency).setVisible(false);
		menu.findItem(R.id.action_slot_change).setVisible(false);
		menu.findItem(R.id.action_bill_split).setVisible(false);
		menu.findItem(R.id.action_lock_pos).setVisible(false);
		menu.findItem(R.id.action_reprint).setVisible(menuUnlocked);
		menu.findItem(R.id.action_total_void).setVisible(true);
		menu.findItem(R.id.action_print_sale_report).setVisible(false);
		menu.findItem(R.id.action_post_void).setVisible(menuUnlocked);
		menu.findItem(R.id.action_onlinepayment).setVisible(false);
		menu.findItem(R.id.action_close_client).setVisible(false);
		menu.findItem(R.id.action_clocking_dienstplanmacher).setVisible(false);
		
		// the home button toggles the menu lock
		getActionBar().setHomeButtonEnabled(true);
		menu.findItem(R.id.action_settings).setVisible(menuUnlocked);
		menu.findItem(R.id.action_backoffice).setVisible(menuUnlocked);
		menu.findItem(R.id.action_errorreport).setVisible(menuUnlocked);
		menu.findItem(R.id.action_about).setVisible(menuUnlocked);

		return true;
	}

	@Override
	public Activity getActivity() {
		return this;
	}
}
