/*
 * Drives the Settings screen of a paired counter with an open shift through its maintenance
 * entries and checks what each one visibly does. Cleanup and publish end in a restart to
 * SplashActivity, and the USB entry lists an attached device in a dialog. Which diagnostic entries
 * appear depends on configuration, and with the local server switch on, transactions are written
 * to files. openSettings must run first in each test, because it fills the settings and fragment
 * fields that preference, tap and awaitRestart read. BootstrapConfiguration.environment is static
 * state shared with the app, so one test switches it to DEV and the @After method sets it back to
 * PROD.
 */
package com.lorbedex.oos.pos.app.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.lorbedex.oos.pos.PosTestSupport;
import com.lorbedex.oos.pos.R;
import com.lorbedex.oos.pos.app.base.BootstrapConfiguration;
import com.lorbedex.oos.pos.app.base.PosApplication;
import com.lorbedex.oos.pos.app.service.TransactionSenderService;
import com.lorbedex.oos.pos.business.config.Environment;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Cleanup, publish, USB list, logcat and local server switch from Settings. */
@RunWith(RobolectricTestRunner.class)
public class SettingsMaintenanceTest {

	/**
	 * Settings activity and its preference fragment, both set by openSettings and read by every
	 * helper.
	 */
	private SettingsActivity settings;
	private PreferenceFragment fragment;

	@After
	public void production() {
		// Only localServerSwitchSendsToFiles sets DEV; resetting the static field after every test
		// keeps the next test from starting in DEV.
		BootstrapConfiguration.environment = Environment.PROD;
	}

	/** Pairs, opens the shift and opens Settings from the sale screen's menu. */
	private void openSettings() {
		PosTestSupport.pair(PosTestSupport.COUNTER_KEY);
		PosTestSupport.openShift();
		android.app.Activity sale = PosTestSupport.startApp();
		shadowOf(sale).clickMenuItem(R.id.action_settings);
		// The intent the sale screen recorded for the menu click is used to start
		// SettingsActivity, so Settings gets the same extras it would get in the app.
		settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(sale).getNextStartedActivity()).setup().get();
		PosTestSupport.waitFor(() -> true);
		// The preferences live in a PreferenceFragment placed in the activity's content view,
		// which is where findFragmentById looks.
		fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
	}

	private Preference preference(int key) {
		// Preferences are keyed by string resources, so the resource id is turned into its key
		// string before the lookup.
		return fragment.findPreference(settings.getString(key));
	}

	/**
	 * Clicks the preference and returns the newest AlertDialog, which is the dialog the click
	 * opened; waitFor is given a condition that is already met, only for what it does before
	 * returning.
	 */
	private AlertDialog tap(int key) {
		preference(key).performClick(fragment.getPreferenceScreen());
		PosTestSupport.waitFor(() -> true);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private Intent awaitRestart() {
		// Waits until the activity has recorded a start, then takes that intent off the queue, so
		// a later call sees the next start.
		PosTestSupport.waitFor(() -> shadowOf(settings).peekNextStartedActivity() != null);
		return shadowOf(settings).getNextStartedActivity();
	}

	@Test
	public void cleanupAndPublishRestartTheApp() {
		openSettings();
		tap(R.string.key_pref_cleanup_data).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(SplashActivity.class.getName(), awaitRestart().getComponent().getClassName());

		// Publishing writes to external storage, so the permission is granted before that entry is
		// tapped; cleanup runs without it.
		shadowOf(PosApplication.getInstance()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		tap(R.string.key_pref_publish_data).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The latest dialog is polled until its message is the success text, since publishing
		// finishes after the confirm click has returned.
		PosTestSupport.waitFor(() -> settings.getString(R.string.publish_data_succeeded)
				.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		assertEquals(SplashActivity.class.getName(), awaitRestart().getComponent().getClassName());
	}

	@Test
	public void usbDevicesAreListed() {
		openSettings();
		UsbInterface lock = new UsbInterface(0, 0, "Lock", 10, 0, 0);
		// One endpoint on one interface under one configuration gives the device a complete
		// configuration tree for the list to read.
		lock.setEndpoints(new Parcelable[] {new UsbEndpoint(0x81, 2, 64, 0)});
		UsbConfiguration configuration = new UsbConfiguration(1, "cfg", 0, 50);
		configuration.setInterfaces(new Parcelable[] {lock});
		UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x1667, 0x0005, 0, 0, 0, "Maker", "Waiter lock", "1.0",
				new UsbConfiguration[] {configuration}, "SN1", false, false, false, false, false)
				.build(new IUsbSerialReader.Stub() {
					@Override
					public String getSerial(String packageName) {
						return "SN1";
					}
				});
		shadowOf((UsbManager) settings.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, true);

		String list = String.valueOf(shadowOf(tap(R.string.key_pref_list_usb_devices)).getMessage());
		// Product id 0x0005 is expected as "Product:0x5", so ids are printed in hex without
		// leading zeros; the bus path and the product string are matched separately.
		assertTrue(list, list.contains("Vendor:0x1667 Product:0x5") && list.contains("Name:/dev/bus/usb/001/002")
				&& list.contains("Product:Waiter lock"));
	}

	/** The logcat entry needs pos.debug.logCatAvailable; the local server entry the DEV environment. */
	@Test
	public void diagnosticEntriesFollowTheirSettings() throws Exception {
		// The special parameter is set before pairing, so the configuration the app loads already
		// contains it.
		PosTestSupport.editDeviceConfig(c -> c.getAsJsonObject("specialParams").addProperty("pos.debug.logCatAvailable", "true"));
		openSettings();
		assertNotNull(preference(R.string.display_logcat));
		// This test does not set DEV, so the local server entry is absent.
		assertNull(preference(R.string.key_pref_server_communication_local));
	}

	/** With the DEV switch on, sending transactions writes them to local files, not to the back office. */
	@Test
	public void localServerSwitchSendsToFiles() {
		// DEV is set before openSettings, so the Settings screen opened afterwards shows the local
		// server entry.
		BootstrapConfiguration.environment = Environment.DEV;
		openSettings();
		// Without the special parameter the logcat entry stays hidden, even in DEV.
		assertNull(preference(R.string.display_logcat));
		File local = new File(settings.getExternalFilesDir(null), "localServer");
		// The localServer folder under external files is created here; mkdirs returning true also
		// asserts that it did not exist yet.
		assertTrue(local.mkdirs());
		preference(R.string.key_pref_server_communication_local).performClick(fragment.getPreferenceScreen());
		// The switch is turned on first, so the send started by the next click goes to files.
		preference(R.string.key_pref_send_tx).performClick(fragment.getPreferenceScreen());

		Intent sender;
		// Started services are taken off the queue one by one until the TransactionSenderService
		// intent comes; other services started on the way are skipped.
		do {
			sender = shadowOf(settings).getNextStartedService();
		} while (!TransactionSenderService.class.getName().equals(sender.getComponent().getClassName()));
		// Robolectric only records started services, so the sender is created and given one start
		// command by hand.
		Robolectric.buildService(TransactionSenderService.class, sender).create().startCommand(0, 1);
		PosTestSupport.waitFor(() -> new File(local, "sent").list() != null && new File(local, "sent").list().length > 0);
		// The first file in localServer/sent must carry the postTx- prefix, and the portal must
		// have received no transaction.
		assertTrue(new File(local, "sent").list()[0].startsWith("postTx-"));
		assertTrue(PosTestSupport.portal().getTransactions().isEmpty());
	}
}
