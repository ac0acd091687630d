/*
 * Post-voids a settled bill on the counter POS and checks each refund path and each refusal. The
 * helpers chain in a fixed order: saleScreen pairs and opens the shift, settle sells a Cola and
 * pays it, open starts the post-void screen from the sale menu, and submit enters a reason and
 * returns the arguments of the "billVoidedDialog" fragment. Those arguments carry the negated
 * total, the refund payment type and amounts, which the tests compare. How the bill was paid
 * decides the refund: cash, the OPI card terminal from stubs.opi, or an online account reached
 * through an NFC tag. The printer rule receives the voided receipt.
 */
package com.lorbedex.oos.pos.app.sale;

import static com.lorbedex.oos.pos.PosTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.lorbedex.oos.pos.PosTestSupport;
import com.lorbedex.oos.pos.R;
import com.lorbedex.oos.pos.app.payment.PaymentActivity;
import com.lorbedex.oos.pos.business.engine.PosEngine;
import com.lorbedex.oos.pos.business.engine.VoidFailedException;
import com.lorbedex.oos.pos.entity.PaymentType;

import java.math.BigDecimal;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.opi.OpiTerminal;

/** Post-void a settled bill with its refund in cash, by card terminal or to the online account; the refusals. */
@RunWith(RobolectricTestRunner.class)
public class PostVoidTest {

	/**
	 * A JUnit rule, so the bill printer runs around every test; voidsCashBill reads the printed
	 * text from its server.
	 */
	@Rule
	public final PosTestSupport.BillPrinter printer = new PosTestSupport.BillPrinter();

	/** Pairs POS 1 (counter), opens its shift and starts the app up to the sale screen. */
	public static Activity saleScreen() {
		PosTestSupport.pair(PosTestSupport.COUNTER_KEY);
		PosTestSupport.openShift();
		return PosTestSupport.startApp();
	}

	/** On the sale screen: sells a Cola (2.90) and pays it with the payment screen's buttons; the payment screen with its settled dialog. */
	public static PaymentActivity settle(Activity sale, int... payButtons) {
		// sellAndPay leaves the payment screen open. The buttons are clicked in the order given,
		// so (pay_10, pay_cash) tenders 10 in cash for the 2.90.
		PaymentActivity payment = PosTestSupport.sellAndPay(sale, "Cola");
		for (int id : payButtons) {
			payment.findViewById(id).performClick();
		}
		// waitFor polls until the settled dialog exists, so no caller reaches the post-void screen
		// while the bill is still being paid.
		waitFor(() -> payment.getFragmentManager().findFragmentByTag("billSettledDialog") != null);
		return payment;
	}

	/** Picks the menu item and brings up the screen it starts. */
	public static <T extends Activity> T open(Activity from, int menuItem, Class<T> screen) {
		// The menu click only records the intent; the activity is built from that intent and taken
		// through setup, so its views are created and usable.
		shadowOf(from).clickMenuItem(menuItem);
		return Robolectric.buildActivity(screen, shadowOf(from).getNextStartedActivity()).setup().get();
	}

	/** Enters the reason, presses Void and returns the arguments of the settlement dialog the void brings up. */
	static Bundle submit(PostVoidActivity screen, String reason) {
		((TextView) screen.findViewById(R.id.post_void_reason)).setText(reason);
		// The void may finish asynchronously, so the dialog's tag is polled before its arguments
		// are read.
		screen.findViewById(R.id.post_void_commit).performClick();
		waitFor(() -> screen.getFragmentManager().findFragmentByTag("billVoidedDialog") != null);
		return screen.getFragmentManager().findFragmentByTag("billVoidedDialog").getArguments();
	}

	@Test
	public void voidsCashBill() {
		Activity sale = saleScreen();
		settle(sale, R.id.numpad_button_pay_10, R.id.payment_button_pay_cash);
		PostVoidActivity screen = open(sale, R.id.action_post_void, PostVoidActivity.class);
		// Only one bill has been settled, and the screen previews it without a search.
		assertTrue("the one bill is previewed", screen.findViewById(R.id.transaction_lines_container).isShown());
		Bundle voided = submit(screen, "wrong item");
		// The void negates the bill: a total of 2.90 comes back as "-2.90".
		assertEquals("-2.90", voided.getString("totalGross"));
		assertEquals(PaymentType.CASH, voided.getSerializable("paymentType"));
		((DialogFragment) screen.getFragmentManager().findFragmentByTag("billVoidedDialog")).getDialog()
				.findViewById(R.id.paymentfinish_print_receipt_button).performClick();
		// Printing from the voided dialog sends the negative total to the bill printer the rule
		// started.
		waitFor(() -> printer.server.getText().contains("-2.90"));
	}

	@Test
	public void refundsByCardTerminal() throws Exception {
		// The terminal is stopped in finally, so a failed assertion does not leave it running for
		// later tests.
		OpiTerminal terminal = PosTestSupport.startCardTerminal("50.00");
		try {
			Activity sale = saleScreen();
			settle(sale, R.id.payment_button_pay_card);
			PostVoidActivity screen = open(sale, R.id.action_post_void, PostVoidActivity.class);
			// The card option is preselected because the bill was paid by card.
			assertTrue(((android.widget.RadioButton) screen.findViewById(R.id.post_void_card)).isChecked());
			assertEquals(PaymentType.PAYTERMINAL, submit(screen, "wrong item").getSerializable("paymentType"));
			// A successful refund leaves the terminal with no open total, and the last request
			// type it received is a refund.
			assertEquals(new BigDecimal("0.00"), terminal.getOpenTotal());
			assertEquals("PaymentRefund", terminal.getRequestTypes().get(terminal.getRequestTypes().size() - 1));
		} finally {
			terminal.stop();
		}
	}

	@Test
	public void refundsToOnlineAccount() {
		Activity sale = saleScreen();
		PaymentActivity payment = PosTestSupport.sellAndPay(sale, "Cola");
		// A mock tag delivered as a new ACTION_TAG_DISCOVERED intent pays the open bill from the
		// online account the tag identifies.
		Tag card = Tag.createMockTag(new byte[] {(byte) 0x90, 0, 0, 0, 1}, new int[0], new Bundle[0], 0L);
		InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(payment,
				new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, card));
		waitFor(() -> payment.getFragmentManager().findFragmentByTag("billSettledDialog") != null);
		PostVoidActivity screen = open(sale, R.id.action_post_void, PostVoidActivity.class);
		Bundle voided = submit(screen, "wrong item");
		// the account had 47.10 after paying 2.90 and is back at 50.00
		assertEquals(PaymentType.ONLINE, voided.getSerializable("paymentType"));
		// For an online refund, "received" holds the account balance before the refund and
		// "change" holds it after: 47.10 + 2.90 = 50.00.
		assertEquals("47.10", voided.getString("received"));
		assertEquals("50.00", voided.getString("change"));
	}

	/** A reason is required; a voided bill cannot be voided again; a bill still open (no footer) cannot be post-voided. */
	@Test
	public void refusals() {
		Activity sale = saleScreen();
		settle(sale, R.id.numpad_button_pay_10, R.id.payment_button_pay_cash);
		PostVoidActivity screen = open(sale, R.id.action_post_void, PostVoidActivity.class);
		// The engine is read from the screen's injected field, so voidability can be checked
		// directly rather than through the UI.
		PosEngine engine = PosTestSupport.field(screen, PosEngine.class);
		// The bill search fragment has preselected the settled bill; its id is used for the engine
		// checks below.
		long billId = ((com.lorbedex.oos.pos.app.bill.BillSearchFragment) screen.getFragmentManager()
				.findFragmentById(R.id.post_void_bill_search_fragment)).getSelectedBillId();
		((TextView) screen.findViewById(R.id.post_void_reason)).setText("  ");
		// A reason of only spaces counts as missing: the commit gives a toast and the bill stays
		// voidable.
		screen.findViewById(R.id.post_void_commit).performClick();
		assertEquals(screen.getString(R.string.error_post_void_reason_required), ShadowToast.getTextOfLatestToast());
		assertTrue(engine.isVoidable(billId));

		submit(screen, "wrong item");
		assertFalse(engine.isVoidable(billId));
		// A second void of the same bill fails with ALREADY_VOIDED.
		assertVoidFails(engine, billId, VoidFailedException.Reason.ALREADY_VOIDED);
		// nor is it offered again when searched by its amount
		assertTrue(engine.findVoidableBills("2.90").isEmpty());

		// The label is not the clickable view itself, so the walk climbs to the first ancestor
		// with a click listener; clicking it opens a new bill on the sale screen.
		android.view.View cola = PosTestSupport.findText(sale.findViewById(R.id.screen_menu_fragment), "Cola");
		while (!cola.hasOnClickListeners()) {
			cola = (android.view.View) cola.getParent();
		}
		cola.performClick();
		// The new bill has a line but no footer, so voiding it fails with PENDING_TX.
		assertVoidFails(engine, engine.getCurrentBill().id, VoidFailedException.Reason.PENDING_TX);
	}

	static void assertVoidFails(PosEngine engine, long billId, VoidFailedException.Reason reason) {
		// The arguments are fixed because only the failure reason is checked; if no exception is
		// thrown, fail ends the test.
		try {
			engine.voidBill(billId, "again", PaymentType.CASH, null, null, null, false, false, null, null);
			fail("voided " + billId);
		} catch (VoidFailedException e) {
			assertEquals(reason, e.getReason());
		}
	}
}
