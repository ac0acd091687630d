/*
 * Drives TseActivity, opened from the sale screen's TSE notification, against a local TseServer,
 * and checks each maintenance button against the server state, the portal and the result dialogs.
 * @Before starts the server on a free port and points the device configuration at it, so pairing
 * and startup talk to that server; @After stops it. openTseScreen must run before state or tap,
 * since it fills the screen field. tap reads a result by waiting for a new AlertDialog with a
 * neutral button that is neither the dialog shown before the click nor the confirmation question.
 */
package com.lorbedex.oos.pos.app.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lorbedex.oos.pos.PosTestSupport;
import com.lorbedex.oos.pos.R;

import java.io.File;
import java.io.FilenameFilter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.tse.TseServer;

/** The TSE screen, reached from the "TSE not operational" notification, against the TSE stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TseActivityTest {

	private TseServer tse;
	private TseActivity screen;

	@Before
	public void tseDevice() throws Exception {
		tse = new TseServer();
		// Port 0 lets the server take any free port, which is read back below for the
		// configuration.
		tse.start(0);
		PosTestSupport.editDeviceConfig(c -> {
			JsonObject pos = c.getAsJsonObject("pos");
			pos.addProperty("tseType", "SwissBit");
			// tseParams holds host:port of the local server and is set before pairing, so the app
			// loads it.
			pos.addProperty("tseParams", "127.0.0.1:" + tse.getPort());
		});
	}

	@After
	public void stopTse() {
		tse.stop();
	}

	private Notification tseNotification() {
		// Looks the TSE notification up by the id the app posts it under; null means no such
		// notification is showing.
		return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(88665);
	}

	/** Pairs, opens the shift, starts the app and follows the TSE notification of the sale screen. */
	private void openTseScreen() {
		PosTestSupport.pair(PosTestSupport.COUNTER_KEY);
		PosTestSupport.openShift();
		PosTestSupport.startApp();
		Notification notification = tseNotification();
		assertNotNull(notification);
		// The saved intent of the notification's PendingIntent starts the screen just as tapping
		// the notification would.
		screen = Robolectric.buildActivity(TseActivity.class, shadowOf(notification.contentIntent).getSavedIntent()).setup().get();
		// The state text begins with "please wait" until the device has been read.
		PosTestSupport.waitFor(() -> !state().startsWith("please wait"));
	}

	private String state() {
		return ((TextView) screen.findViewById(R.id.tse_state)).getText().toString();
	}

	/** Taps a button, confirms a question if one comes, and returns the result message. */
	private String tap(int button, boolean confirm) {
		// The dialog shown before the click is kept, so an older result is not mistaken for the
		// new one.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		screen.findViewById(button).performClick();
		PosTestSupport.waitFor(() -> true);
		if (confirm) {
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		}
		// After the optional confirm, the latest dialog is taken as the question, so the wait
		// below skips it too.
		AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
		// Result dialogs are the ones with a neutral button; the wait ends when such a dialog
		// appears that is neither of the two earlier ones.
		PosTestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before && ShadowAlertDialog.getLatestAlertDialog() != question
				&& ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL) != null);
		return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void initializeNewTseFromNotification() {
		openTseScreen();
		// A new server starts uninitialized, so initialize is the enabled action.
		assertTrue(state(), state().startsWith("NeedsInitialization"));
		assertTrue(screen.findViewById(R.id.tse_btn_initialize).isEnabled());

		assertEquals("TSE wurde in Betrieb genommen", tap(R.id.tse_btn_initialize, false));
		PosTestSupport.waitFor(() -> state().startsWith("Ok"));
		assertTrue(tse.isInitialized());
		assertFalse(screen.findViewById(R.id.tse_btn_initialize).isEnabled());
		assertEquals(tse.getSerial(), ((TextView) screen.findViewById(R.id.tse_serial)).getText().toString());
		PosTestSupport.startApp();
		// After the app is started again, no TSE notification is showing.
		assertNull(tseNotification());
	}

	/** Self test, archive export, info, firmware check, factory reset and disable once the TSE works. */
	@Test
	public void maintenanceButtonsReachDeviceAndBackOffice() {
		openTseScreen();
		// The device is initialized first, so the other buttons act on a working TSE.
		tap(R.id.tse_btn_initialize, false);
		String serial = ((TextView) screen.findViewById(R.id.tse_serial)).getText().toString();

		assertEquals("TSE Selbsttest durchgeführt", tap(R.id.tse_btn_selftest, false));
		// The self test registers client 1-1 on the server.
		assertTrue(tse.getClients().contains("1-1"));

		File tmp = new File(System.getProperty("java.io.tmpdir"));
		FilenameFilter exports = (dir, name) -> name.startsWith("tse-export-");
		// Export files in the temp directory are counted before and after; an equal count means
		// the uploaded export was deleted.
		int exportFiles = tmp.list(exports).length;
		assertEquals("TSE Logs-Archiv-Export durchgeführt", tap(R.id.tse_btn_archiveexport, false));
		// The portal stores the uploaded archive under received/tse beside its data folder, named
		// with the device serial.
		File archive = new File(PosTestSupport.portalData().getParentFile(), "received/tse/archive-1-" + serial);
		assertTrue(archive.length() > 0);
		assertEquals("the uploaded export is deleted locally", exportFiles, tmp.list(exports).length);

		screen.findViewById(R.id.tse_btn_sendToPortal).performClick();
		// Sending to the portal shows no result dialog, so the test waits for the portal's TSE
		// information stored under the serial.
		PosTestSupport.waitFor(() -> PosTestSupport.portal().getTseInformation().containsKey(serial));

		// Firmware check and factory reset each ask a question first, so tap confirms it.
		assertEquals("Firmware-Upgrade: Update", tap(R.id.tse_btn_firemwareupdate, true));
		assertEquals("TSE wurde auf Werkseinstellungen zurückgesetzt", tap(R.id.tse_btn_factoryreset, true));

		screen.findViewById(R.id.tse_btn_disable).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Disabling is done once the disable button is greyed out; the disablement text then
		// starts with the disruption notice.
		PosTestSupport.waitFor(() -> !screen.findViewById(R.id.tse_btn_disable).isEnabled());
		assertTrue(((TextView) screen.findViewById(R.id.tse_disablement)).getText().toString().startsWith("TSE-Störung seit"));
	}

	/** A failing device is reported as Defect and its operations end in an error message. */
	@Test
	public void failingTseShowsDefectAndErrors() {
		// The server is initialized and set to failing before the screen opens, so the first read
		// already reports Defect.
		tse.initialize("1-1");
		tse.setFailing(true);
		openTseScreen();
		assertTrue(state(), state().startsWith("Defect"));
		assertTrue(tap(R.id.tse_btn_selftest, false).startsWith("TSE Fehler: tse selfTest failed"));
		assertTrue(tap(R.id.tse_btn_archiveexport, false).startsWith("TSE Fehler: "));
	}
}
