/*
 * Exercises the Dienstplanmacher clocking dialog of the sale screen against a TimeClockServer on a
 * local port, with badges presented through EloNfcReader and its shadowed Connection. Setup starts
 * the server and publishes its URI under the dialog's TIMECLOCK_URI_PROPERTY; teardown stops it
 * and clears the property. Each booking test opens the dialog through openClock, holds a badge,
 * waits for a button to enable, clicks it and waits for the result text.
 */
package com.lorbedex.oos.pos.app.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Vibrator;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.PopupMenu;

import com.lorbedex.oos.pos.PosTestSupport;
import com.lorbedex.oos.pos.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.elonfc.EloNfcReader;
import stubs.timeclock.TimeClockServer;

/** Staff clock in and out with their NFC badge at the time-clock server (tenant 82). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EloNfcReader.Connection.class)
public class TimeClockTest {

	private static final String BEN = "04A1B2C3D4E5F6";

	private final TimeClockServer timeClock = new TimeClockServer(new File("stubs/data/timeclock/staff.json"));
	private final EloNfcReader reader = new EloNfcReader();
	private Activity sale;

	@Before
	public void startTimeClock() throws Exception {
		// start(0) lets the server choose its port; getPort() then supplies the real one to the
		// URI.
		timeClock.start(0);
		System.setProperty(DienstplanmacherClockingDialogFrament.TIMECLOCK_URI_PROPERTY, "http://127.0.0.1:" + timeClock.getPort());
	}

	@After
	public void stopTimeClock() {
		timeClock.stop();
		System.clearProperty(DienstplanmacherClockingDialogFrament.TIMECLOCK_URI_PROPERTY);
	}

	/** The sale screen's menu as the action bar builds it. */
	private static MenuItem clockingItem(Activity sale) {
		// A PopupMenu provides a real Menu to fill; calling create and then prepare, in that
		// order, means the item's enabled state reflects the prepare step.
		Menu menu = new PopupMenu(sale, sale.getWindow().getDecorView()).getMenu();
		sale.onCreateOptionsMenu(menu);
		sale.onPrepareOptionsMenu(menu);
		return menu.findItem(R.id.action_clocking_dienstplanmacher);
	}

	/** Counter POS of tenant 0082 at the sale screen, the reader plugged in, the clocking dialog opened from the menu. */
	private DienstplanmacherClockingDialogFrament openClock() throws Exception {
		Path shop = PosTestSupport.portalData().toPath().resolve("portal.json");
		// Rewrites portal.json in place so shop id 4711 becomes 82, because the clocking item is
		// enabled only for that tenant, as clockingIsOnlyForTenant82 checks against the unedited
		// data.
		Files.write(shop, new String(Files.readAllBytes(shop), StandardCharsets.UTF_8).replace("\"id\": 4711", "\"id\": 82").getBytes(StandardCharsets.UTF_8));
		PosTestSupport.pair("00821234");
		PosTestSupport.openShift();
		sale = PosTestSupport.startApp();
		// The reader must be plugged into the sale activity before the dialog opens, so that the
		// dialog receives the badges held later.
		reader.plugIn(sale);
		MenuItem item = clockingItem(sale);
		assertTrue(item.isEnabled());
		sale.onOptionsItemSelected(item);
		// The dialog appears asynchronously, so the test polls for its tag before casting.
		PosTestSupport.waitFor(() -> sale.getFragmentManager().findFragmentByTag("clockingDialogFrament") != null);
		return (DienstplanmacherClockingDialogFrament) sale.getFragmentManager().findFragmentByTag("clockingDialogFrament");
	}

	private static String shown(DienstplanmacherClockingDialogFrament clock) {
		return clock.resultText.getText().toString();
	}

	@Test
	public void badgeClocksInAndOut() throws Exception {
		DienstplanmacherClockingDialogFrament clock = openClock();
		reader.hold(BEN);
		PosTestSupport.waitFor(() -> clock.inButton.isEnabled());
		// A freshly read badge is shown between arrows, and the In button is enabled only after
		// that read.
		assertEquals("\u2192 " + BEN + " \u2190", shown(clock));
		clock.inButton.performClick();
		PosTestSupport.waitFor(() -> shown(clock).startsWith("Hallo Ben, Kommen"));
		// After a booking both buttons stay disabled until the next badge is read.
		assertFalse(clock.inButton.isEnabled() || clock.outButton.isEnabled());

		// Holding the same badge again re-enables the buttons; this time Out is used.
		reader.hold(BEN);
		PosTestSupport.waitFor(() -> clock.outButton.isEnabled());
		clock.outButton.performClick();
		PosTestSupport.waitFor(() -> shown(clock).startsWith("Tschüss Ben, Gehen"));
		// One In and one Out booking mean the server has recorded exactly two.
		assertEquals(2, timeClock.getBookings().size());
	}

	/** A refused booking shows the server's message and vibrates; an unreachable server shows the failure. */
	@Test
	public void refusedAndFailedBookingsAreShown() throws Exception {
		DienstplanmacherClockingDialogFrament clock = openClock();
		// A badge id that is absent from staff.json; the server refuses it, and the dialog shows
		// the refusal and vibrates.
		reader.hold("04999999999999");
		PosTestSupport.waitFor(() -> clock.outButton.isEnabled());
		clock.outButton.performClick();
		PosTestSupport.waitFor(() -> shown(clock).equals("Unbekannter Ausweis 04999999999999"));
		assertTrue(shadowOf((Vibrator) sale.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());

		// With the server stopped, the next booking cannot connect and the dialog shows the
		// failure with the "Fehler: " prefix.
		timeClock.stop();
		reader.hold(BEN);
		PosTestSupport.waitFor(() -> clock.inButton.isEnabled());
		clock.inButton.performClick();
		PosTestSupport.waitFor(() -> shown(clock).startsWith("Fehler: "));
		timeClock.start(0);
	}

	/** Other tenants have no clocking. */
	@Test
	public void clockingIsOnlyForTenant82() {
		// With the counter key and unedited portal data, the shop id stays 4711, so the menu item
		// must be disabled.
		PosTestSupport.pair(PosTestSupport.COUNTER_KEY);
		PosTestSupport.openShift();
		assertFalse(clockingItem(PosTestSupport.startApp()).isEnabled());
	}
}
