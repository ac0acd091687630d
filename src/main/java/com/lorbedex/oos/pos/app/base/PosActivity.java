/*
 * Abstract base for the POS screens that links each screen's Android lifecycle to shared services
 * and hardware. onCreate injects the services from the application's object graph, then binds the
 * Sunmi service on Sunmi devices and creates an optional customer display; onDestroy undoes this.
 * onResume and onPause start and stop the Sunmi scanner receiver and NFC foreground dispatch, and
 * show or hide the customer display. NFC tags and ZXing camera results both end in
 * handleScannedCode, which subclasses override. The class also builds the title bar, posts
 * print-queue and TSE notifications, and runs a timer that voids an idle self-checkout bill.
 */
package com.lorbedex.oos.pos.app.base;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.Toast;

import com.lorbedex.oos.android.ui.NotificationUtil;
import com.lorbedex.oos.common.types.LocalDate;
import com.lorbedex.oos.common.util.StringHelper;
import com.lorbedex.oos.pos.R;
import com.lorbedex.oos.pos.app.display.CustomerDisplayPresentation;
import com.lorbedex.oos.pos.app.payment.PaymentActivity;
import com.lorbedex.oos.pos.app.sale.SaleActivity;
import com.lorbedex.oos.pos.app.sale.TablePlanActivity;
import com.lorbedex.oos.pos.app.service.ExternalNFCService;
import com.lorbedex.oos.pos.app.service.PosEngineMasterServer;
import com.lorbedex.oos.pos.app.service.ScannerConnectionService;
import com.lorbedex.oos.pos.app.service.SunmiConnectionService;
import com.lorbedex.oos.pos.app.service.TransactionSenderService;
import com.lorbedex.oos.pos.app.setup.PrintQueueActivity;
import com.lorbedex.oos.pos.app.setup.TseActivity;
import com.lorbedex.oos.pos.app.setup.UnlockActivity;
import com.lorbedex.oos.pos.business.config.ConfigManager;
import com.lorbedex.oos.pos.business.engine.Bill;
import com.lorbedex.oos.pos.business.engine.CustomFunctionService;
import com.lorbedex.oos.pos.business.engine.IllegalPosOperationException;
import com.lorbedex.oos.pos.business.engine.PosEngine;
import com.lorbedex.oos.pos.business.engine.PrintQueueService;
import com.lorbedex.oos.pos.business.engine.VoidFailedException;
import com.lorbedex.oos.pos.business.fiscal.TseService;
import com.lorbedex.oos.pos.business.setup.PosManager;
import com.lorbedex.oos.pos.entity.TseInformation;
import com.lorbedex.oos.pos.entity.config.Cashier;
import com.lorbedex.oos.pos.entity.config.Pos;
import com.lorbedex.oos.pos.entity.config.PosMode;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import javax.inject.Inject;

import org.joda.money.BigMoney;
import org.slf4j.LoggerFactory;

public abstract class PosActivity extends GuardedActivity {

	/**
	 * These fields are set only by the object graph in onCreate, so they are null in field
	 * initializers and in anything that runs before injection.
	 */
	@Inject protected PosEngine posEngine;
	@Inject protected ConfigManager configManager;
	@Inject protected PosManager posManager;
	@Inject protected SunmiConnectionService sunmiConnectionService;
	@Inject protected TseService tseService;
	@Inject protected CustomFunctionService customFunctionService;
	@Inject protected ExternalNFCService externalNfcService;
	@Inject protected PosEngineMasterServer posEngineMasterServer;
	@Inject protected PrintQueueService printQueueService;

	/**
	 * This flag is static, so the pending-print toast is shown once across all POS screens until
	 * updatePrintQueueNotification sees an empty queue and clears it.
	 */
	public static boolean printQueueNotified;

	// The activity that last declared itself the current one; weak, so it is not kept alive.
	private static WeakReference<PosActivity> currentActivity = new WeakReference<>(null);
	// -------------------------------------------------
	// secondary displays
	// -------------------------------------------------
	CustomerDisplayPresentation customerDisplay = null;
	// -------------------------------------------------
	// checkout inactivity void mechanism
	// -------------------------------------------------
	protected Timer inactivityVoidTimer = null;


	// *************************************************
	// Activity Lifecycle
	// *************************************************

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Every result passes through handleActivityResult, which subclasses can extend; the
		// handled flag it returns is dropped here.
		handleActivityResult(requestCode, resultCode, intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Injection has to follow super.onCreate and come before updateTitle, which reads
		// configManager, posManager and posEngine.
		getPosApplication().getObjectGraph().inject(this);
		updateTitle();

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		ScannerConnectionService.startIfScannerAvailable(this);
		if(SunmiConnectionService.isSunmiDevice()) {
			sunmiConnectionService.bindWoyouService(this);
		}
		externalNfcService.register(this);
		// The master server worker is started only when the engine runs as restaurant master.
		if(posEngine.isRestaurantMaster()) {
			posEngineMasterServer.startWorker();
		}

		// secondary displays
		try {
			// Throwable is caught so that a failing secondary display never stops the activity
			// from being created; customerDisplay then stays null, and each later lifecycle step
			// skips it.
			final long start = System.currentTimeMillis();
			customerDisplay = CustomerDisplayPresentation.create(this);
			logger.info("customerDisplayPresentation.created() in " + (System.currentTimeMillis() - start) + "ms");
		} catch(Throwable e) {
			logger.error("failed CustomerDisplayPresentation init", e);
		}
	}

	@Override
	protected void onDestroy() {
		// This mirrors the bind done in onCreate, so binding and unbinding happen on the same kind
		// of device.
		if(SunmiConnectionService.isSunmiDevice()) {
			sunmiConnectionService.unbindWoyouService(this);
		}

		// for secondary displays
		if(customerDisplay != null) {
			try {
				logger.info("customerDisplayPresentation.dismiss()");
				customerDisplay.dismiss();
				customerDisplay = null;
			} catch(Throwable e) {
				logger.error("failed dismissing presentation", e);
			}
		}

		super.onDestroy();
	}

	@Override
	protected void onNewIntent(final Intent intent) {
		super.onNewIntent(intent);

		final String action = intent.getAction();
		// All three tag-discovery actions are handled the same way; other intents only reach
		// super.
		if(NfcAdapter.ACTION_TAG_DISCOVERED.equals(action) || NfcAdapter.ACTION_TECH_DISCOVERED.equals(action) || NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)) {
			try {
				final Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
				// The tag's id bytes become the hex string passed on as the scanned code; a
				// missing tag throws inside the try and is only logged.
				final String nfcId = StringHelper.bytesToHex(tag.getId());
				// An id that turns into an empty string is dropped without calling
				// handleScannedCode.
				if(StringHelper.hasText(nfcId)) {
					logger.info("NFC >" + nfcId + "<");
					handleScannedCode(nfcId);
				}
			} catch(Exception e) {
				logger.error("failed processing NFC", e);
			}
		}
	}

	@Override
	protected void onPause() {
		// lcd scan barcode receive broadcast
		if (SunmiConnectionService.isSunmiDevice()) sunmiConnectionService.unregisterScannerReceiver(this);

		// stop NFC listening
		stopNfcListening();

		// for secondary displays
		if(customerDisplay != null) {
			// The display is hidden unless the device is configured and its special parameter asks
			// to leave it showing; with no configuration, short-circuiting means the device
			// configuration is never read.
			if(!configManager.isConfigured() || !configManager.getDeviceConfiguration().specialParamBool("pos.cd.experimental.leavePresentation")) {
				try {
					logger.info("customerDisplayPresentation.hide()");
					customerDisplay.hide();
				} catch(Throwable e) {
					logger.error("failed showing presentation", e);
				}
			}
		}

		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The title is rebuilt on resume because the booking date, cashier or bill total may have
		// changed while another screen was in front.
		updateTitle();

		// start NFC listening
		startNfcListening();

		// lcd scan barcode receive broadcast
		if (SunmiConnectionService.isSunmiDevice()) {
			sunmiConnectionService.registerScannerReceiver(this);
			// The current bill amount is pushed to the device LCD on every resume, after the
			// scanner receiver is registered.
			sunmiConnectionService.sendBillAmountToLcd();
		}

		// for secondary displays
		if(customerDisplay != null) {
			try {
				logger.info("customerDisplayPresentation.show()");
				customerDisplay.show();
			} catch(Throwable e) {
				logger.error("failed showing presentation", e);
			}
		}
	}


	// *************************************************
	// commonly used functions
	// *************************************************

	/**
	 * Hide the keyboard.
	 */
	public static void hideKeyboard(final Activity activity) {
		// A null activity means there is nothing to hide; with no focused view there is no window
		// token, so nothing happens either.
		if(activity == null) return;

		final InputMethodManager im = (InputMethodManager)activity.getSystemService(INPUT_METHOD_SERVICE);
		final View view = activity.getCurrentFocus();
		if(view != null) {
			im.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Show the keyboard.
	 */
	public static void showKeyboard(final Activity activity) {
		// NOTE: activity may be null!
		final InputMethodManager im = activity != null
				? (InputMethodManager)activity.getSystemService(INPUT_METHOD_SERVICE)
				: (InputMethodManager)PosApplication.getInstance().getSystemService(INPUT_METHOD_SERVICE);

		// With a null activity the application supplies the manager, but the view is always null,
		// so only the warning is logged.
		final View view = activity != null
				? activity.getCurrentFocus()
				: null;
		if(view != null) {
			im.showSoftInput(view, 0);
		} else {
			LoggerFactory.getLogger(PosActivity.class).warn("showKeyboard ignored due to no current focus");
		}
	}

	/**
	 * Unlike showKeyboard, this method reads activity without a null check, so activity must not
	 * be null; only a null target is tolerated.
	 */
	public static void showKeyboardFor(final Activity activity, View target) {
		final InputMethodManager im = (InputMethodManager)activity.getSystemService(INPUT_METHOD_SERVICE);
		if(target != null) {
			im.showSoftInput(target, 0);
		} else {
			LoggerFactory.getLogger(PosActivity.class).warn("showKeyboardFor ignored due to no current focus");
		}
	}

	public PosApplication getPosApplication() {
		// The cast holds only while the app's Application subclass is PosApplication.
		return (PosApplication)super.getApplication();
	}


	// *************************************************
	// goto functions for common activities
	// *************************************************

	public void gotoPosActivity(final Class activity) {
		gotoPosActivityWithFlags(activity, 0);
	}

	/**
	 * The flags are ORed onto the intent; passing 0, as gotoPosActivity does, keeps the default
	 * launch behaviour.
	 */
	public void gotoPosActivityWithFlags(final Class activity, final int flags) {
		final Intent intent = new Intent(this, activity);
		intent.addFlags(flags);
		startActivity(intent);
	}

	public void gotoPosActivityNewTask(final Class activity) {
		logger.info("gotoPosActivityNewTask(" + activity.getSimpleName() + ")");
		// NEW_TASK together with CLEAR_TASK makes the target the only activity in a fresh task, so
		// Back cannot return to earlier screens.
		gotoPosActivityWithFlags(activity, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
	}

	public static void setCurrentActivity(final PosActivity activity) {
		// A new weak reference replaces the old one, so the stored activity can still be
		// garbage-collected, after which the reference yields null.
		currentActivity = new WeakReference<>(activity);
	}

	public void gotoPayment() {
		gotoPosActivity(PaymentActivity.class);
	}

	public void gotoSaleOrTablePlan() {
		// The three restaurant modes with no slot selected go to the table plan; every other case,
		// including a null engine, goes to the sale screen.
		if(posEngine != null && posEngine.isPosModeOneOf(PosMode.SingleCashierRestaurant, PosMode.MultiCashierRestaurant, PosMode.RestaurantMaster) && !posEngine.hasSelectedSlot()) {
			gotoPosActivityNewTask(TablePlanActivity.class);
		} else {
			gotoPosActivityNewTask(SaleActivity.class);
		}
	}


	// *************************************************
	// barcode scanners
	// *************************************************

	public void handleScanResult(final String data) {
		handleScannedCode(data);
	}


	// *************************************************
	// generic POS functions
	// *************************************************

	protected void lockPos() {
		// A failed lock is only logged; the isLocked check below then decides, so the unlock
		// screen appears whenever the POS ends up locked, even if it was already locked before.
		try {
			logger.info("POS lock requested by cashier");
			posManager.lockPos();
		} catch(IllegalPosOperationException e) {
			logger.error("failed locking POS", e);
		}

		if(posManager.isLocked()) {
			startActivity(new Intent(this, UnlockActivity.class));
			finish();
		}
	}


	// *************************************************
	// helper functions
	// *************************************************

	/**
	 * Subclasses should override this method for handling scanned codes.
	 *
	 * @param code scanned data
	 */
	protected void handleScannedCode(final String code) {
		// do nothing per default
	}

	/**
	 * This returns true for the ZXing request code even when the scan was cancelled or empty, so
	 * callers know the result was consumed; false leaves other request codes to subclasses.
	 */
	protected boolean handleActivityResult(final int requestCode, final int resultCode, final Intent intent) {
		if(IntentIntegrator.REQUEST_CODE == requestCode) {
			final IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
			if(scanResult != null && scanResult.getContents() != null) {
				logger.info("ZXING scan detected '" + scanResult.getContents() + "'");
				handleScanResult(scanResult.getContents());
			}
			return true;
		}
		return false;
	}

	protected void updatePrintQueueNotification() {
		// Id 33223 ties the ongoing notification to the cancel below. Because printQueueNotified
		// latches, a queue that stays busy across calls refreshes the notification but toasts only
		// once; when it empties, the flag resets, and the next pending job toasts again.
		if(printQueueService.hasPendingJobs()) {
			final Intent intent = new Intent(this, PrintQueueActivity.class);
			NotificationUtil.showOngoingNotification(
					this,
					33223,
					R.string.print_queue_pending_jobs,
					R.string.print_queue_click,
					"OOS-POS-Notifications",
					PendingIntent.getActivity(this, 0, intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0));

			if (!printQueueNotified) {
				final Toast show =
						DialogHelper.makeToastFromResource(this, R.string.print_queue_pending_jobs, Toast.LENGTH_SHORT);
				show.show();
				printQueueNotified = true;

			}
		} else {
			NotificationUtil.cancelNotification(this, 33223);
			printQueueNotified = false;
		}
	}

	protected void updateTseNotification() {
		// The notification is cancelled first and posted again only while the TSE needs
		// initialization, is in error, is defective or is disabled, so it disappears once none of
		// these holds.
		NotificationUtil.cancelNotification(this, 88665);
		if(tseService.getState() == TseInformation.TseState.NeedsInitialization ||
				tseService.getState() == TseInformation.TseState.Error ||
				tseService.getState() == TseInformation.TseState.Defect ||
				tseService.isDisabled()) {

			final Intent intent = new Intent(this, TseActivity.class);
			NotificationUtil.showOngoingNotification(
					this,
					88665,
					R.string.tse_msg_not_operation,
					R.string.tse_msg_click_to_operate,
					"OOS-POS-Notifications",
					PendingIntent.getActivity(this, 0, intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0));
		}
	}

	protected void startTransactionSender() {
		startService(new Intent(PosActivity.this, TransactionSenderService.class));
	}

	protected void startInactivityVoidTimer() {
		// Only self-checkout retail uses the timer; a second call while one is running returns, so
		// at most one timer exists per activity.
		if(!posEngine.isPosModeOneOf(PosMode.SelfCheckoutRetail)) return;
		if(inactivityVoidTimer != null) return;

		Long inactivityVoidMins = configManager.getDeviceConfiguration().specialParamLong("pos.inactivityVoidMins");
		// When the device parameter is missing, the timeout defaults to 7 minutes.
		if(inactivityVoidMins == null) inactivityVoidMins = 7L;

		final Long finalInactivityVoidMins = inactivityVoidMins;
		inactivityVoidTimer = new Timer();
		// The task runs on the Timer's own background thread, not the UI thread; the first check
		// comes after one minute, then one every minute.
		inactivityVoidTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				final Bill currentBill = posEngine.getCurrentBill();
				// With 7 minutes the cutoff is now minus 420000 ms: a bill last modified 8 minutes
				// ago falls before it and is voided, while one modified 6 minutes ago is kept.
				final long timeout = System.currentTimeMillis() - (finalInactivityVoidMins * 60 * 1000);
				final Date overage = new Date(timeout);

				logger.info("overage check: overage=" + overage + " mod=" + (currentBill != null ? currentBill.lastModified : null));
				if(currentBill != null && currentBill.lastModified.before(overage)) {
					try {
						logger.info("overage check: voiding current bill");
						posEngine.voidBill();
					} catch(VoidFailedException e) {
						logger.error("inactivityVoidTimer failed voiding!");
					}

					// The navigation runs even when voiding failed, because the catch above only
					// logs.
					gotoSaleOrTablePlan();
				}
			}
		}, 1 * 60 * 1000, 1 * 60 * 1000);
		logger.info("startInactivityVoidTimer: started");
	}

	protected void startNfcListening() {
		final NfcAdapter adapter = NfcAdapter.getDefaultAdapter(this);
		if (adapter != null && adapter.isEnabled()) {
			try {
				// The intent targets this same class with SINGLE_TOP, so a tag is delivered to
				// onNewIntent of the running instance; on API 23 and later it is mutable so the
				// system can add the tag extras.
				final PendingIntent pendingIntent = PendingIntent.getActivity(
						this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
						Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_MUTABLE : 0);
				// Null filters and tech lists send every tag to this activity while it is in the
				// foreground; stopNfcListening in onPause undoes this.
				adapter.enableForegroundDispatch(this, pendingIntent, null, null);
			} catch(Exception e) {
				logger.error("failed start listening to NFC", e);
			}
		}
	}

	public void startBarcodeScan()
	{
		// The scan result comes back through onActivityResult under IntentIntegrator.REQUEST_CODE
		// and is handled in handleActivityResult.
		IntentIntegrator integrator = new IntentIntegrator(this);
		integrator.setCaptureActivity(AnyOrientationCaptureActivity.class);
		integrator.setBeepEnabled(true);
		integrator.setOrientationLocked(false);
		integrator.setPrompt(getResources().getString(R.string.scan_please_scan_barcode));
		integrator.initiateScan();
	}

	protected void stopInactivityVoidTimer() {
		// This returns early when no timer is running, so calling it twice does nothing more.
		if(inactivityVoidTimer == null) return;

		inactivityVoidTimer.cancel();
		// Clearing the field lets a later startInactivityVoidTimer create a new timer.
		inactivityVoidTimer = null;

		logger.info("stopInactivityVoidTimer: stopped");
	}

	protected void stopNfcListening() {
		final NfcAdapter adapter = NfcAdapter.getDefaultAdapter(this);
		// Unlike startNfcListening, this does not check isEnabled; any exception from disabling is
		// logged and not passed on.
		if(adapter != null) {
			try {
				adapter.disableForegroundDispatch(this);
			} catch(Exception e) {
				logger.error("failed stop listening to NFC", e);
			}
		}
	}

	public void updateTitle() {
		final StringBuilder title = new StringBuilder(getString(R.string.app_name_titlebar));

		// add short POS identifier
		if(title.length() > 0) title.append(" \u2022 ");
		if(configManager.isConfigured()) {
			final Pos pos = configManager.getDeviceConfiguration().pos;
			if(pos != null) {
				title.append(pos.store.number).append("/").append(pos.posNumber);

				final LocalDate bookingDate = posManager.getBookingDate();
				if(bookingDate != null) {
					// The date is written as a two-digit day and month and a year padded with
					// spaces to width four, separated by dots.
					title.append(String.format(" \u2022 %02d.%02d.%4d", bookingDate.getDay(), bookingDate.getMonth(), bookingDate.getYear()));
				}

				// append active user/cashier
				final Cashier activeCashier = posEngine.getActiveCashierOrRestaurant();
				if(activeCashier != null) {
					title.append(" \u2022 ").append(activeCashier.name);

					// The average check, a Ø sign followed by the formatted bill total, is shown
					// only when the POS enables it, a cashier is active and the engine returns a
					// total.
					if(pos.showAverageCheck) {
						BigMoney billTotal = posEngine.getBillTotal();
						if(billTotal != null) {
							title.append(" \u2022 \u00D8").append(configManager.getMoneyFormatter().print(billTotal));
						}
					}
				}
			}
		}

		this.setTitle(title);
	}

	public void setupScanMenuItem(Menu menu) {
		// The scan item is shown only for a configured POS whose scanner device name is exactly
		// "ZXING"; otherwise it is left as the menu defines it.
		if(configManager.isConfigured() && configManager.getDeviceConfiguration().pos != null && "ZXING".equals(configManager.getDeviceConfiguration().pos.scannerDeviceName)) {
			final MenuItem scanMenuItem = menu.findItem(R.id.action_scan);
			if(scanMenuItem != null) {
				scanMenuItem.setVisible(true);

				// The item's action view must exist and contain the scan button; tapping that
				// button starts the camera scan.
				final Button scanButton = (Button)scanMenuItem.getActionView().findViewById(R.id.menu_button_scan_button);
				TypefaceHolder.applyTypeface(scanButton);
				scanButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startBarcodeScan();
					}
				});
			}
		}
	}

}
