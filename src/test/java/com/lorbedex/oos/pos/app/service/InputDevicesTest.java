/*
 * Tests that barcode scanners, the Sunmi LCD, camera scans and NFC badges reach the POS sale and
 * table-plan screens. The Bluetooth tests run the ScannerConnectionService the screens start, wait
 * for its socket to connect and attach a stub scanner that writes barcodes into it. Results are
 * read from the engine's current bill through lines(), from the Sunmi stub's LCD text or from a
 * notification. startApp walks from the launcher to the sale screen on its own; the other tests
 * use the shared support to pair, open a shift and start the app.
 */
package com.lorbedex.oos.pos.app.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.widget.TextView;

import com.lorbedex.oos.pos.PosTestSupport;
import com.lorbedex.oos.pos.R;
import com.lorbedex.oos.pos.app.sale.SaleActivity;
import com.lorbedex.oos.pos.app.setup.SplashActivity;
import com.lorbedex.oos.pos.business.engine.Bill;
import com.lorbedex.oos.pos.business.engine.PosEngine;

import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import stubs.bluetooth.SppScanner;
import stubs.sunmi.SunmiDevice;

/** Bluetooth scanner, Sunmi scanner and LCD, camera scan and NFC tags feed the sale screens. */
@RunWith(RobolectricTestRunner.class)
public class InputDevicesTest {

	/**
	 * Barcodes the tests scan; the assertions show they sell as Cola and Brezel.
	 */
	private static final String COLA = "4001234000015";
	private static final String BREZEL = "4001234000060";

	private static String lines(Activity sale) {
		Bill bill = PosTestSupport.field(sale, PosEngine.class).getCurrentBill();
		// Before the first sale there is no current bill, so "[]" is returned; otherwise the names
		// in bill order, e.g. "[Cola, Brezel]".
		return bill == null ? "[]" : bill.positions.stream().map(p -> p.name).collect(Collectors.toList()).toString();
	}

	/** Counter POS whose device configuration names this scanner, at the sale screen. */
	private static Activity sale(String scannerName) throws Exception {
		// Must equal the name the SppScanner stub is created with.
		PosTestSupport.editDeviceConfig(c -> c.getAsJsonObject("pos").addProperty("scannerDeviceName", scannerName));
		PosTestSupport.pair(PosTestSupport.COUNTER_KEY);
		PosTestSupport.openShift();
		return PosTestSupport.startApp();
	}

	/** Starts the app from its launcher; the launcher screen pauses and stops when it hands over, as on a device. */
	private static Activity startApp() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.POST_NOTIFICATIONS);
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
		Intent next = shadowOf(splash.get()).getNextStartedActivity();
		splash.pause().stop();
		// Opens the sale screen with the very intent the splash screen started.
		return Robolectric.buildActivity(SaleActivity.class, next).setup().get();
	}

	/** The scanner service the screens started, run as Android runs it, once it holds a connected socket. */
	private static BluetoothSocket scannerConnection(Activity sale) {
		Intent start;
		do {
			// Each call takes the next started service off the queue, skipping those that are not
			// the scanner service.
			start = shadowOf(sale).getNextStartedService();
		} while (!ScannerConnectionService.class.getName().equals(start.getComponent().getClassName()));
		ScannerConnectionService service = Robolectric.buildService(ScannerConnectionService.class, start).create().startCommand(0, 1).get();
		// Reads the socket field twice, since it is null until the service sets it and must also
		// be connected.
		PosTestSupport.waitFor(() -> PosTestSupport.field(service, BluetoothSocket.class) != null
				&& PosTestSupport.field(service, BluetoothSocket.class).isConnected());
		return PosTestSupport.field(service, BluetoothSocket.class);
	}

	@Test
	public void bluetoothScannerSells() throws Exception {
		SppScanner scanner = new SppScanner("Scanner 1", "00:11:22:33:44:55");
		Activity sale = sale("Scanner 1");
		// Attaching the stub to the service's socket is what lets its scans reach the sale screen.
		scanner.attach(scannerConnection(sale));
		scanner.scan(COLA);
		scanner.scan(BREZEL);
		PosTestSupport.waitFor(() -> lines(sale).equals("[Cola, Brezel]"));
	}

	/** A scanner that goes away leaves the sale screen working and a notification whose tap reconnects. */
	@Test
	public void scannerSwitchedOffIsReported() throws Exception {
		SppScanner scanner = new SppScanner("Scanner 1", "00:11:22:33:44:55");
		Activity sale = sale("Scanner 1");
		scanner.attach(scannerConnection(sale));
		scanner.scan(COLA);
		// After the scan the scanner goes away; the notification is then looked up by a fixed id.
		scanner.switchOff();
		NotificationManager notifications = (NotificationManager) sale.getSystemService(Context.NOTIFICATION_SERVICE);
		PosTestSupport.waitFor(() -> {
			Notification n = shadowOf(notifications).getNotification(-1352391116);
			return n != null && sale.getString(R.string.scanning_msg_disconnected).contentEquals(shadowOf(n).getContentTitle());
		});
		// The notification's tap intent starts ScannerConnectionService again, which is how it
		// reconnects.
		Intent reconnect = shadowOf(shadowOf(notifications).getNotification(-1352391116).contentIntent).getSavedIntent();
		assertEquals(ScannerConnectionService.class.getName(), reconnect.getComponent().getClassName());
		assertEquals("[Cola]", lines(sale));
		assertFalse(sale.isFinishing());
	}

	/** On a Sunmi device its scanner sells and the LCD shows the total; a camera scan (ZXING) sells too. */
	@Test
	public void sunmiScannerAndCameraSell() throws Exception {
		PosTestSupport.editDeviceConfig(c -> c.getAsJsonObject("pos").addProperty("scannerDeviceName", "ZXING"));
		PosTestSupport.pair(PosTestSupport.COUNTER_KEY);
		PosTestSupport.openShift();
		SunmiDevice sunmi = SunmiDevice.install(RuntimeEnvironment.getApplication());
		Activity sale = startApp();
		sunmi.scan(sale, COLA);
		// 2.90 is the price of one Cola.
		PosTestSupport.waitFor(() -> "2.90".equals(sunmi.getLcdText()));

		// the action bar's menu, as the window builds it
		android.view.Menu menu = new android.widget.PopupMenu(sale, sale.getWindow().getDecorView()).getMenu();
		// Filling the menu directly gives access to the scan action view, whose button starts the
		// camera scan.
		sale.onCreateOptionsMenu(menu);
		menu.findItem(R.id.action_scan).getActionView().findViewById(R.id.menu_button_scan_button).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(sale).getNextStartedActivityForResult();
		// Returns the barcode in SCAN_RESULT as the camera scan's result.
		shadowOf(sale).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", BREZEL));
		// With Brezel's 1.50 the LCD total becomes 2.90 + 1.50 = 4.40.
		PosTestSupport.waitFor(() -> lines(sale).equals("[Cola, Brezel]") && "4.40".equals(sunmi.getLcdText()));
	}

	/** Held at the table plan, a waiter's NFC badge logs the waiter on. */
	@Test
	public void nfcBadgeLogsTheWaiterOn() throws Exception {
		// The idcode is the badge's tag id below in lowercase hex: bytes 04 A1 B2 C3 D4 E5 F6 give
		// "04a1b2c3d4e5f6".
		PosTestSupport.editDeviceConfig(c -> c.getAsJsonObject("pos").getAsJsonArray("cashiers").get(1).getAsJsonObject()
				.getAsJsonArray("idcodes").add("04a1b2c3d4e5f6"));
		// The feature, the hardware and the enabled flag are set so NfcAdapter.getDefaultAdapter
		// returns an enabled adapter.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
		ShadowNfcAdapter.setNfcHardwareExists(true);
		NfcAdapter nfc = NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication());
		shadowOf(nfc).setEnabled(true);
		PosTestSupport.pair(PosTestSupport.RESTAURANT_KEY);
		PosTestSupport.openShift();
		Activity plan = PosTestSupport.startApp();

		// createMockTag is a hidden static method, so it is called by reflection, with no tech
		// list and no extras.
		Tag badge = ReflectionHelpers.callStaticMethod(Tag.class, "createMockTag",
				ClassParameter.from(byte[].class, new byte[] {0x04, (byte) 0xA1, (byte) 0xB2, (byte) 0xC3, (byte) 0xD4, (byte) 0xE5, (byte) 0xF6}),
				ClassParameter.from(int[].class, new int[0]), ClassParameter.from(Bundle[].class, new Bundle[0]), ClassParameter.from(long.class, 0L));
		// the system fills the activity's foreground-dispatch intent with the tag
		shadowOf(nfc).getIntent().send(plan, 0, new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, badge));
		// The dispatch intent is aimed at the table plan activity itself, and it is delivered to
		// the running activity as a new intent.
		Intent discovered = shadowOf(plan).getNextStartedActivity();
		assertEquals(plan.getClass().getName(), discovered.getComponent().getClassName());
		androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(plan, discovered);
		// Ben is shown once the badge matches the cashier whose idcodes were extended.
		PosTestSupport.waitFor(() -> "Ben".contentEquals(((TextView) plan.findViewById(R.id.tableplan_cashier_name)).getText()));
	}
}
