/*
 * Startup screen that moves a POS device through ordered initialization steps: pairing, a
 * device-role check, opening the POS, runtime and USB permissions, then the sale, unlock or
 * loyalty screen. advanceInitialization() moves to the next step and calls its check. Each check
 * either calls advanceInitialization() again or waits for a callback: onActivityResult for child
 * activities, onRequestPermissionsResult, or a USB permission listener. The current step and the
 * started flags for the event broadcaster and receiver are kept in the instance state. First-time
 * flags for pairing and opening the POS are stored in the "local_state" preferences.
 */
package com.lorbedex.oos.pos.app.setup;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbDevice;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.lorbedex.oos.android.ui.AboutUtil;
import com.lorbedex.oos.android.ui.DropshadowDynamicUtil;
import com.lorbedex.oos.pos.R;
import com.lorbedex.oos.pos.app.base.ActivityRequestCode;
import com.lorbedex.oos.pos.app.base.DialogHelper;
import com.lorbedex.oos.pos.app.base.PosActivity;
import com.lorbedex.oos.pos.app.base.PosApplication;
import com.lorbedex.oos.pos.app.base.TaskListener;
import com.lorbedex.oos.pos.app.base.TypefaceHolder;
import com.lorbedex.oos.pos.app.base.UserErrorReportException;
import com.lorbedex.oos.pos.app.display.CustomerDisplayActivity;
import com.lorbedex.oos.pos.app.display.PosEventRetrievalServer;
import com.lorbedex.oos.pos.app.event.PosEventRemoteBroadcaster;
import com.lorbedex.oos.pos.app.loyalty.LoyaltyRegistrationActivity;
import com.lorbedex.oos.pos.app.marketingscreen.MarketingScreenActivity;
import com.lorbedex.oos.pos.app.service.WaiterLockService;
import com.lorbedex.oos.pos.comm.UsbService;
import com.lorbedex.oos.pos.entity.config.DeviceConfiguration;
import com.lorbedex.oos.pos.entity.config.DeviceConfiguration.Role;
import com.lorbedex.oos.pos.entity.config.PrinterConfiguration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SplashActivity extends PosActivity {

	private static final Logger logger = LoggerFactory.getLogger(SplashActivity.class);

	/** state persistence key for step key. */
	private static String initializationStepKey = "initializationStep";

	/** state persistence name. */
	private static String localStateName = "local_state";

	/** state persistence key for first time flag. */
	private static String firstTimePairingKey = "isFirstTimePairing";

	/** state persistence key for first time open pos flag. */
	private static String firstTimeOpenPosKey = "isFirstTimePosOpen";

	/**
	 * Bundle key for broadcasterStarted, saved so that a recreated activity does not start a
	 * second broadcaster.
	 */
	private static String eventBroadcasterStartedKey = "eventBroadcasterStarted";

	/**
	 * Bundle key for receiverStarted, saved so that a recreated activity does not start a second
	 * event retrieval server.
	 */
	private static String eventReceiverStartedKey = "eventReceiverStarted";

	/** Steps of the POS initialization process. */
	public enum InitializationStep {
		/**
		 * Starting value only: advanceInitialization() steps forward before it dispatches, so this
		 * value reaches only the default branch.
		 */
		CREATE_ACTIVITY,
		PAIRING,
		DEVICE_ROLE_SWITCH,
		OPENING,
		REQUEST_PERMISSIONS,
		PROCEED_TO_SALE;

		/** Gets the subsequent step. */
		public InitializationStep nextStep() {
			// Follows declaration order. For example, CREATE_ACTIVITY (ordinal 0) gives PAIRING,
			// and PROCEED_TO_SALE (ordinal 5, the last) gives null.
			return ordinal() < values().length - 1
					? values()[ordinal() + 1]
							: null;
		}
	};

	/** current progess in the POS initialization process. */
	private InitializationStep initializationStep = InitializationStep.CREATE_ACTIVITY;

	@InjectView( R.id.splash_app_name )
	TextView appName;

	@InjectView( R.id.splash_welcome_header )
	TextView welcomeHeader;

	@InjectView( R.id.splash_welcome_text )
	TextView welcomeText;

	@InjectView( R.id.splash_continue_pairing)
	Button continuePairing;

	@InjectView( R.id.splash_goto_webpage)
	Button gotoWebPage;

	@Inject
	UsbService usbService;

	@Inject
	WaiterLockService waiterLockService;

	/**
	 * Set once checkDeviceRole() has started the PosEventRemoteBroadcaster; restored from the
	 * saved state on recreation.
	 */
	private boolean broadcasterStarted;

	/**
	 * Set once a customer display has started its PosEventRetrievalServer after a configuration
	 * refresh.
	 */
	private boolean receiverStarted;

	/** runtime permissions the user has already answered during this activity instance. */
	private final List<String> answeredPermissions = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_splash );

		// Must follow setContentView, because the view lookups need the inflated layout; the
		// styling calls below use the injected fields.
		ButterKnife.inject( this );

		// set button bg colors
		DropshadowDynamicUtil.setButtonColor(continuePairing, getResources().getColor(R.color.menu_button_bg));
		DropshadowDynamicUtil.setButtonColor(gotoWebPage, getResources().getColor(R.color.impala_bg_color));

		// set TF
		TypefaceHolder.applyEmphasisTypeface(appName);
		TypefaceHolder.applyEmphasisTypeface(welcomeHeader);
		TypefaceHolder.applyTypeface(welcomeText);

		logger.info("Started splash activity");

		// On recreation the saved step is restored without advancing. The flow then resumes
		// through whichever result callback arrives, so only a fresh start moves from
		// CREATE_ACTIVITY to PAIRING.
		if ( savedInstanceState != null ) {

			initializationStep = (InitializationStep) savedInstanceState.getSerializable(initializationStepKey);
			broadcasterStarted = savedInstanceState.getBoolean(eventBroadcasterStartedKey, false);
			receiverStarted = savedInstanceState.getBoolean(eventReceiverStartedKey, false);

		} else {
			advanceInitialization();
		}
	}



	/** Advances the POS initialization process by one step.
	 */
	private void advanceInitialization() {

		// Steps forward before dispatching, so a check that calls this method again moves on to
		// the step after its own.
		initializationStep = initializationStep.nextStep();

		logger.info( "Proceed to next initialization step, which is: {}", initializationStep );

		switch ( initializationStep ) {
		case PAIRING:
			checkPairing();
			break;
		case DEVICE_ROLE_SWITCH:
			checkDeviceRole();
			break;
		case OPENING:
			checkPosOpening();
			break;
		case REQUEST_PERMISSIONS:
			requestRequiredPermissions();
			break;
		case PROCEED_TO_SALE:
			// Loyalty terminals go straight to registration without checking the POS lock or
			// initializing the engine.
			if (configManager.getDeviceConfiguration().role == DeviceConfiguration.Role.LOYALTY_TERMINAL) {
				startActivityAndFinish( LoyaltyRegistrationActivity.class );
			} else {
				if ( posManager.isLocked() ) {
					startActivityAndFinish( UnlockActivity.class );
				} else {
					// The engine is initialized before the sale or table plan is opened, and only
					// when the POS is not locked.
					posEngine.initialize();
					gotoSaleOrTablePlan();
				}
			}
			finish();
			break;
		default:
			throw new IllegalStateException();
		}
	}


	/** Checks if required permissions have been granted.
	 *
	 * If notification or bluetooth permissions have not yet been granted,
	 * this method requests them from the user and runs the check again
	 * once the user has answered. Afterwards the USB permissions of the
	 * configured devices are requested.
	 */
	private void requestRequiredPermissions() {

		// Only configured POS or client devices request permissions; every other device moves
		// straight to the next step.
		if (  configManager.isConfigured()
				&& configManager.getDeviceConfiguration().isPosOrClient() ) {

			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
				// Each request returns and re-enters through onRequestPermissionsResult. Because
				// answered permissions are skipped, a denied permission is asked only once and the
				// checks still move on.
				if (!notificationManager.areNotificationsEnabled()
						&& !answeredPermissions.contains(Manifest.permission.POST_NOTIFICATIONS)) {
					logger.info("requesting POST_NOTIFICATIONS");
					requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, 0);
					return;
				}
			}

			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
				if (checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED
						&& !answeredPermissions.contains(Manifest.permission.BLUETOOTH_CONNECT)) {
					logger.info("requesting BLUETOOTH_CONNECT");
					requestPermissions(new String[]{Manifest.permission.BLUETOOTH_CONNECT}, 0);
					return;
				}
			}

			// Failing to list or request USB devices does not stop startup; initialization moves
			// on without those permissions.
			try {
				List<UsbDevice> devices = getUsbDevicesToRequest();
				if ( devices.isEmpty() ) {
					advanceInitialization();
				} else {
					// The index starts at 1 and is used only in log messages.
					requestUsbPermissions(1, devices);
				}
			} catch ( Exception e ) {
				logger.error( "requestPermissions overall fail", e );
				advanceInitialization();
			}
		} else {
			advanceInitialization();
		}
	}

	/** Asks for permission separatly for each configured USB device.
	 */
	private void requestUsbPermissions(final int index, List<UsbDevice> devices) {
		if ( devices.isEmpty() ) {
			logger.info( "requestUsbPermissions(" + index + "): all devices done. continue pos initialization." );
			advanceInitialization();
		} else {
			try {
				// Removes the head of the list, so the devices that remain are the ones still to
				// handle. The callbacks pass a copy of that rest to the next call.
				final UsbDevice device = devices.remove(0);
				logger.info( "requestUsbPermissions(" + index + "): " + device.getDeviceName() + " (left=" + devices.size() + ")" );
				// A true return means the permission is already held, so the next device is
				// handled at once. Otherwise the listener continues the chain after the user
				// answers. A denial only shows a toast, so with two devices A and B the calls go
				// index 1 (A), then 2 (B), then 3 (empty), which advances.
				if ( usbService.requestPermission( device, this, new UsbService.PermissionListener() {
					@Override
					public void onPermissionGranted(int retries, String reason) {
						logger.info( "requestUsbPermissions(" + index + "): " + device.getDeviceName() + " onPermissionSuccess. (left=" + devices.size() + ")" );
						requestUsbPermissions( index + 1, new ArrayList<UsbDevice>( devices ) );
					}

					@Override
					public void onPermissionDenied() {
						DialogHelper.makeToast( SplashActivity.this, "USB permission denied. Device will not work!", Toast.LENGTH_LONG ).show();
						requestUsbPermissions( index + 1, new ArrayList<UsbDevice>( devices ) );
					}
				} ) ) {
					logger.info( "requestUsbPermissions(" + index + "): " + device.getDeviceName() + " already granted." );
					requestUsbPermissions( index + 1, new ArrayList<UsbDevice>( devices ) );
				}
			} catch ( Exception e ) {
				// An exception here drops the remaining devices and advances initialization.
				logger.error( "requestPermissions overall fail", e );
				advanceInitialization();
			}
		}
	}

	/**
	 * Order is USB printers, then the waiter lock, then the external NFC reader. Duplicates are
	 * not removed. The list is empty when the device is unconfigured or has no pos configuration.
	 */
	public List<UsbDevice> getUsbDevicesToRequest() {
		if ( !configManager.isConfigured()
				|| configManager.getDeviceConfiguration().pos == null ) {
			return Collections.emptyList();
		}

		List<UsbDevice> devices = new ArrayList<UsbDevice>();

		PrinterConfiguration printerConfig = configManager.getDeviceConfiguration().pos.printerConfiguration;
		if ( printerConfig != null ) {

			for ( PrinterConfiguration.Printer printer: printerConfig.getPrinters() ) {
				// The protocol is compared ignoring case. A printer whose configured device
				// findConfiguredDevice does not return is left out of the list.
				if ( "usb".equalsIgnoreCase( printer.getHostConfiguration().getProtocol() ) ) {
					UsbDevice usbDevice = usbService.findConfiguredDevice( printer.getHostConfiguration() );
					if ( usbDevice != null ) {
						devices.add( usbDevice );
					}
				}
			}
		}

		UsbDevice device = waiterLockService.findWaiterLockDevice();
		if ( device != null ) {
			devices.add( device );
		}

		device = externalNfcService.findUsbDevice();
		if ( device != null ) {
			devices.add( device );
		}

		return devices;
	}


	/** Starts the first activity to be shown to the user during POS pairing.
	 */
	void startPairing() {
		// Clears the first-time flag, so later pairing checks open PairingActivity directly
		// instead of waiting on this screen; commit() writes synchronously.
		getLocalStatePreferences()
		.edit()
		.putBoolean(firstTimePairingKey, false)
		.commit();

		// The result returns to onActivityResult, which runs checkPairing() again.
		startActivityForResult(new Intent(getApplicationContext(), PairingActivity.class),
				ActivityRequestCode.PAIRING.getRequestCode());
	}


	void openWebPage() {

		Intent intent = new Intent(Intent.ACTION_VIEW,  Uri.parse(getString(R.string.splash_webpage_url)));

		// Checking for a handler first avoids launching an intent nothing can open; a toast is
		// shown instead.
		if (intent.resolveActivity(getPackageManager()) != null) {
			startActivity(intent);
		} else {
			DialogHelper.makeToastFromResource(this, R.string.err_nobrowser, Toast.LENGTH_LONG).show();
			logger.error("no component found to handle https url. (no browser installed)");
		}
	}


	private SharedPreferences getLocalStatePreferences() {
		// Private preferences hold flags that must outlive this activity instance, unlike the
		// Bundle state.
		return getSharedPreferences(localStateName, MODE_PRIVATE);
	}

	/** Starts a new activity and closes the current one.
	 *
	 * @param activityClass
	 */
	private void startActivityAndFinish(Class<?> activityClass) {

		startActivity(new Intent( getApplicationContext(), activityClass));
		finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.only_portal_about_menu, menu);
		// The privacy-policy item uses a custom action view, so its button gets its own click
		// listener instead of going through onOptionsItemSelected.
		menu.findItem(R.id.action_privacypolicy).setVisible(true);

		Button btnAbout = (Button) menu.findItem(R.id.action_privacypolicy).getActionView()
				.findViewById(R.id.menu_button_privacypolicy);
		TypefaceHolder.applyEmphasisTypeface(btnAbout);

		btnAbout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AboutUtil.showAboutDialog(SplashActivity.this);
			}
		});

		return true;
	}



	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the injected view references once the activity is destroyed.
		ButterKnife.reset( this );
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();
		if (id == R.id.action_backoffice) {
			startActivity(new Intent(this, BackOfficeActivity.class));
			return true;
		} else if ( id == R.id.action_about) {
			startActivity( new Intent( this, AboutActivity.class ) );
			return true;
		} else if ( id == R.id.action_errorreport) {
			UserErrorReportException.report();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		logger.info( "onActivityResult(" + requestCode + ")" );

		// Each result goes back to the check that launched the activity, which either relaunches
		// it or advances. For OPEN_POS, the application is told about a newly opened POS before
		// the check advances.
		if ( requestCode == ActivityRequestCode.PAIRING.getRequestCode() ) {
			checkPairing();
		} else if ( requestCode == ActivityRequestCode.OPEN_POS.getRequestCode() ) {
			if ( posManager.isOpen() ) {
				getPosApplication().onPosOpened();
			}
			checkPosOpening();
		}
	}


	private void checkPairing() {

		if ( !posManager.isPaired() ) {

			final boolean firstTime = getLocalStatePreferences().getBoolean(firstTimePairingKey, true);

			// On the first run nothing is launched; the flow waits until the continue button calls
			// startPairing().
			if ( firstTime == true ) {
				// wait in this activity until the user continues the pairing.
			} else {
				startActivityForResult( new Intent( getApplicationContext(), PairingActivity.class ),
						ActivityRequestCode.PAIRING.getRequestCode() );
			}

		} else {

			// pairing is done, continue.
			advanceInitialization();
		}
	}

	private void checkPosOpening() {

		if ( !posManager.isOpen() ) {

			final boolean firstOpenPos = getLocalStatePreferences().getBoolean(firstTimeOpenPosKey, true);

			if ( firstOpenPos == true ) {
				// The flag is cleared before launching, so only the very first opening uses
				// FirstTimeOpenPosActivity.
				getLocalStatePreferences().edit().putBoolean(firstTimeOpenPosKey, false).commit();
				startActivityForResult( new Intent( getApplicationContext(), FirstTimeOpenPosActivity.class ),
						ActivityRequestCode.OPEN_POS.getRequestCode() );
			} else {
				startActivityForResult( new Intent( getApplicationContext(), OpenPosActivity.class ),
						ActivityRequestCode.OPEN_POS.getRequestCode() );
			}
		} else {
			advanceInitialization();
		}
	}

	private void checkDeviceRole() {

		final DeviceConfiguration config = configManager.getDeviceConfiguration();

		// Customer displays and marketing screens leave the flow here: their configuration is
		// refreshed and their own activity is started, so they never reach the OPENING step.
		if ( config.role == Role.CUSTOMER_DISPLAY  ) {
			refreshConfigAndStart( config, CustomerDisplayActivity.class );
		} else if ( config.role == Role.MARKETING_SCREEN  ) {
			refreshConfigAndStart( config, MarketingScreenActivity.class );
		} else {
			// A role that does not match the engine mode needs a hard restart; returning keeps the
			// flow from going on with the wrong engine.
			if ( config.role == Role.POS_CLIENT && !posEngine.isClient() ) {
				logger.info( "checkDeviceRole(): must restart for PosEngineClient" );
				PosApplication.restartApplicationHard();
				return;
			}
			if ( config.role == Role.POS && posEngine.isClient() ) {
				logger.info( "checkDeviceRole(): must restart for not PosEngineClient" );
				PosApplication.restartApplicationHard();
				return;
			}
			// The broadcaster is started once per activity lifetime, including recreations, thanks
			// to the saved flag.
			if ( !broadcasterStarted ) {
				new PosEventRemoteBroadcaster(
						getApplicationContext(),
						config).startSending();

				broadcasterStarted = true;
			}
			advanceInitialization();
		}
	}

	private void refreshConfigAndStart(final DeviceConfiguration previousConfiguration,
			final Class<?> targetActivity) {

		UpdateDeviceConfigurationAsyncTask task = new UpdateDeviceConfigurationAsyncTask(
				this,
				getFragmentManager(),
				false,
				false);

		task.setTaskListener(new TaskListener<Void>() {

			private void handleRefreshedConfiguration(DeviceConfiguration refreshedConfiguration) {

				// A changed role restarts the application instead of starting the target activity
				// chosen for the old role.
				if (previousConfiguration.role != refreshedConfiguration.role) {
					logger.info("Device role has changed from {} to {}; restarting app...",
							previousConfiguration.role,
							refreshedConfiguration.role);

					PosApplication.restartApplication();
					return;
				}

				// Customer displays also start listening for POS events, using the posAuth from
				// the configuration.
				if (refreshedConfiguration.role == Role.CUSTOMER_DISPLAY
						&& !receiverStarted) {
					new PosEventRetrievalServer(
							refreshedConfiguration.customerDisplay.posAuth).startListening();

					receiverStarted = true;
				}

				startActivityAndFinish(targetActivity);
			}

			@Override
			public void onSuccess(Void result) {
				DeviceConfiguration refreshedConfiguration = configManager.getDeviceConfiguration();
				handleRefreshedConfiguration(refreshedConfiguration);
			}

			@Override
			public void onError(Exception exception) {

				logger.warn("Could not refresh config, trying to continue with "
						+ "current config regardless; issue was: " + exception);

				// On error the previous configuration is used for both sides of the role
				// comparison, so no restart happens and the target activity is still started.
				handleRefreshedConfiguration(previousConfiguration);
			}
		});

		task.execute();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		logger.info("onRequestPermissionsResult");
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// The answered permissions are recorded before the re-check, so the same permission is not
		// requested again.
		Collections.addAll(answeredPermissions, permissions);
		// Re-checks from the top whatever the answer was; answered permissions are not asked again.
		requestRequiredPermissions();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the current step so a recreated activity resumes at it instead of starting over.
		outState.putSerializable(initializationStepKey, initializationStep );
		outState.putBoolean(eventBroadcasterStartedKey, broadcasterStarted);
		outState.putBoolean(eventReceiverStartedKey, receiverStarted);
	}
}
