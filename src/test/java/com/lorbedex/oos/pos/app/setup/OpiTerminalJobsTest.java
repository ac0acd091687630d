/*
 * Runs the OPI terminal jobs offered in Settings against a printer server on port 19100 and a card
 * terminal server, on a paired counter device with an open shift. start builds that setup before
 * each test and stop shuts both servers down after it. confirm opens Settings from the sale
 * screen, taps one preference and confirms its dialog. The tests then poll the terminal's recorded
 * requests and the printer's text.
 */
package com.lorbedex.oos.pos.app.setup;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.preference.PreferenceFragment;

import com.lorbedex.oos.pos.PosTestSupport;
import com.lorbedex.oos.pos.R;
import com.lorbedex.oos.pos.app.payment.PaymentActivity;

import java.math.BigDecimal;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.opi.OpiTerminal;
import stubs.printer.PrinterServer;

/** OPI terminal diagnosis, logon/logoff and reconciliation from Settings, against the terminal and printer stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class OpiTerminalJobsTest {

	private PrinterServer printer;
	private OpiTerminal terminal;
	private Activity sale;

	@Before
	public void start() throws Exception {
		printer = PosTestSupport.startPrinter(19100);
		terminal = PosTestSupport.startCardTerminal("100.00");
		PosTestSupport.pair(PosTestSupport.COUNTER_KEY);
		PosTestSupport.openShift();
		sale = PosTestSupport.startApp();
	}

	@After
	public void stop() {
		terminal.stop();
		printer.stop();
	}

	/** Opens Settings from the sale screen's menu, taps the entry and confirms its dialog. */
	private void confirm(int key) {
		shadowOf(sale).clickMenuItem(R.id.action_settings);
		// Settings is built from the intent that the sale menu click recorded.
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(sale).getNextStartedActivity()).setup().get();
		// The preference fragment fills the activity's content view, and each entry is looked up
		// by its key string.
		PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
		fragment.findPreference(settings.getString(key)).performClick(fragment.getPreferenceScreen());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void logonAndDiagnosis() throws Exception {
		terminal.setLoggedIn(false);
		// A static flag decides whether the entry sends Login or Logoff next, so reading it before
		// the tap gives the expected first request type.
		String first = OpiTerminalLogonLogoffPreference.nextLogon ? "Login" : "Logoff";
		confirm(R.string.key_pref_opi_logon_logoff);
		// The first request must reach the terminal before the next entry is tapped.
		PosTestSupport.waitFor(() -> terminal.getRequestTypes().size() == 1);
		// as a user taps the next entry a moment later (the JDK frees the device port of the last command a little later)
		Thread.sleep(300);
		confirm(R.string.key_pref_opi_diagnosis);
		PosTestSupport.waitFor(() -> printer.getText().contains("DIAGNOSE"));
		// The terminal lists both requests in order: the logon/logoff type, then Diagnosis.
		assertEquals(Arrays.asList(first, "Diagnosis"), terminal.getRequestTypes());
	}

	@Test
	public void reconciliationAfterCardPayment() throws Exception {
		PaymentActivity payment = PosTestSupport.sellAndPay(sale, "Cola");
		payment.findViewById(R.id.payment_button_pay_card).performClick();
		PosTestSupport.waitFor(() -> payment.getFragmentManager().findFragmentByTag("billSettledDialog") != null);
		// The same short pause as in logonAndDiagnosis comes after the card payment, before the
		// next terminal job.
		Thread.sleep(300);
		confirm(R.string.key_pref_opi_reconciliation);
		// The reconciliation print shows the 2.90 card total from the Cola sale, after which the
		// terminal has no open total left.
		PosTestSupport.waitFor(() -> printer.getText().contains("Summe EUR 2.90"));
		assertEquals(BigDecimal.ZERO, terminal.getOpenTotal());
	}
}
