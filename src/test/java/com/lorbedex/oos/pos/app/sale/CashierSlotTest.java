/*
 * Drives the multi-cashier counter mode of the sale screen under Robolectric, checking that
 * cashiers log on and off per bill slot and that each slot keeps its own bill. The static helpers
 * work on the screen's views and idle the main looper, so posted UI work has run before a test
 * asserts. saleScreen, tap and bill are borrowed from SellingTest. logon only selects a cashier
 * and types a PIN; the screen reacts to the typed text itself, with no button press, so a wrong
 * PIN leaves the panel shown and the right one hides it.
 */
package com.lorbedex.oos.pos.app.sale;

import static com.lorbedex.oos.pos.app.sale.SellingTest.bill;
import static com.lorbedex.oos.pos.app.sale.SellingTest.saleScreen;
import static com.lorbedex.oos.pos.app.sale.SellingTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.lorbedex.oos.pos.PosTestSupport;
import com.lorbedex.oos.pos.R;
import com.lorbedex.oos.pos.business.engine.PosEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Cashier logon/logoff and bill slots on POS 1 in the multi-cashier counter mode. */
@RunWith(RobolectricTestRunner.class)
public class CashierSlotTest {

	/**
	 * Idling first applies any pending show or hide of the logon fragment; the result is true
	 * while the logon panel is visible.
	 */
	static boolean logonShown(Activity sale) {
		ShadowLooper.idleMainLooper();
		return !sale.getFragmentManager().findFragmentById(R.id.slot_cashier_logon_fragment).isHidden();
	}

	/** Picks the cashier at this spinner position on the logon panel and types the PIN. */
	static void logon(Activity sale, int cashier, String pin) {
		((Spinner) sale.findViewById(R.id.slot_cashier_logon_choice)).setSelection(cashier);
		// The spinner's selection callback is posted, so the looper must run it before the PIN is
		// typed; otherwise the PIN would be checked against the previously chosen cashier.
		ShadowLooper.idleMainLooper();
		((EditText) sale.findViewById(R.id.slot_cashier_logon_pin)).setText(pin);
	}

	/** Long-presses the slot button and confirms the logoff. */
	static void logoff(Activity sale, int button) {
		// The long press opens a confirmation dialog, and its positive button confirms it; the
		// final idle lets the logoff reach the title and the slot button before the caller
		// asserts.
		sale.findViewById(button).performLongClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	/**
	 * A slot button's label is the name of the cashier assigned to that slot.
	 */
	static String slotText(Activity sale, int button) {
		return ((TextView) sale.findViewById(button)).getText().toString();
	}

	@Test
	public void logsCashiersOnAndOff() throws Exception {
		// A cashier is already logged on at start; the title carries "• " followed by that
		// cashier's name.
		Activity sale = saleScreen("MultiCashierCounter");
		assertTrue(sale.getTitle().toString().endsWith("• Anna"));
		logoff(sale, R.id.slot_1_button);
		assertTrue(logonShown(sale));
		assertFalse(sale.getTitle().toString().contains("Anna"));

		// Spinner entry 2 with PIN "2223" is refused and the panel stays up; replacing the text
		// with "2222" logs that cashier on at once.
		logon(sale, 2, "2223");
		assertTrue(logonShown(sale));
		((EditText) sale.findViewById(R.id.slot_cashier_logon_pin)).setText("2222");
		assertFalse(logonShown(sale));
		assertTrue(sale.getTitle().toString().endsWith("• Ben"));
		assertEquals("Ben", slotText(sale, R.id.slot_1_button));

		logoff(sale, R.id.slot_1_button);
		((SaleActivity) sale).handleScanResult("C0012");
		ShadowLooper.idleMainLooper();
		assertEquals("Anna", PosTestSupport.field(sale, PosEngine.class).getActiveCashier().name);
	}

	@Test
	public void switchesBillSlots() throws Exception {
		Activity sale = saleScreen("MultiCashierCounter");
		tap(sale, "Cola");
		// An empty slot asks for a logon before it can take a bill, so the Brezel goes onto slot
		// 2's own bill, apart from the Cola on slot 1.
		sale.findViewById(R.id.slot_2_button).performClick();
		assertTrue(logonShown(sale));
		logon(sale, 2, "2222");
		tap(sale, "Brezel");
		assertEquals("1 Brezel 1.50 TA\n= 1.50", bill(sale));
		assertEquals("Ben", slotText(sale, R.id.slot_2_button));

		// Switching slots swaps both the previewed bill and the cashier shown in the title.
		sale.findViewById(R.id.slot_1_button).performClick();
		assertEquals("1 Cola 2.90 IN\n= 2.90", bill(sale));
		assertTrue(sale.getTitle().toString().endsWith("• Anna"));
		sale.findViewById(R.id.slot_2_button).performClick();
		assertEquals("1 Brezel 1.50 TA\n= 1.50", bill(sale));

		// a cashier with an open bill cannot be logged off
		sale.findViewById(R.id.slot_1_button).performLongClick();
		// Slot 1 still holds the Cola bill, so the long press gives this toast instead of a
		// confirmation dialog.
		assertEquals("A cashier is still assigned to this slot", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
	}
}
