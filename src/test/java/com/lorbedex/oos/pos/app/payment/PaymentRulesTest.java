package com.lorbedex.oos.pos.app.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.lorbedex.oos.pos.PosTestSupport;
import com.lorbedex.oos.pos.R;
import com.lorbedex.oos.pos.app.sale.PostVoidTest;
import com.lorbedex.oos.pos.business.engine.PosEngine;
import com.lorbedex.oos.pos.entity.SalesType;

import java.math.BigDecimal;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubs.opi.OpiTerminal;

/** The payment rules the payment jobs rest on: received money and change, partial payment, tip and discount limits, refusals. */
@RunWith(RobolectricTestRunner.class)
public class PaymentRulesTest {

	private final PaymentJobsTest ui = new PaymentJobsTest();

	@Rule
	public final PosTestSupport.BillPrinter printer = ui.printer;

	private String total() {
		return ((TextView) ui.payment.findViewById(R.id.payment_total_gross_text)).getText().toString();
	}

	private boolean enabled(int id) {
		ShadowLooper.idleMainLooper();
		return ui.payment.findViewById(id).isEnabled();
	}

	/** Reads the customer card with number first 00 00 00 last (hex) at the NFC reader. */
	private void readCard(int first, int last) {
		Tag card = Tag.createMockTag(new byte[] {(byte) first, 0, 0, 0, (byte) last}, new int[0], new Bundle[0], 0L);
		InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(ui.payment,
				new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, card));
	}

	private String latestMessage() {
		PosTestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	/** Cash needs received >= total; a one-shot voucher pays part of the bill, cash the rest with change. */
	@Test
	public void receivedMoneyPartialPaymentAndChange() {
		ui.toPayment("Cola", "Cola", "Cola", "Cola");
		assertEquals("11.60", total());
		ui.click(R.id.numpad_button_5, R.id.numpad_button_del, R.id.numpad_button_pay_10);
		assertFalse(enabled(R.id.payment_button_pay_cash));
		readCard(0x92, 1);
		PosTestSupport.waitFor(() -> "1.60".equals(total()));
		assertNull(ui.payment.getFragmentManager().findFragmentByTag("billSettledDialog"));
		ui.click(R.id.numpad_button_pay_5);
		assertTrue(enabled(R.id.payment_button_pay_cash));
		ui.click(R.id.payment_button_pay_cash);
		assertEquals("3.40", ui.settled().getArguments().getString("change"));
	}

	/** Overpaying in tip mode books the difference as tip, up to posEngine.tip.maxAmount. */
	@Test
	public void tipOnlyUpToItsLimit() throws Exception {
		PosTestSupport.editDeviceConfig(c -> c.getAsJsonObject("specialParams").addProperty("posEngine.tip.maxAmount", "1.00"));
		PaymentJobsTest.addTipPlu();
		ui.toPayment("Cola");
		ui.click(R.id.numpad_button_pay_5, R.id.numpad_button_pay_exact_amount);
		assertEquals("tip exceeds maximum 1.00", ShadowToast.getTextOfLatestToast());
		assertEquals("2.90", total());
		ui.payment.findViewById(R.id.numpad_button_del).performLongClick();
		ui.click(R.id.numpad_button_3, R.id.numpad_button_5, R.id.numpad_button_0, R.id.numpad_button_pay_exact_amount);
		assertEquals("3.50", total());
		ui.click(R.id.payment_button_pay_cash);
		assertEquals("0.00", ui.settled().getArguments().getString("change"));
	}

	/** One discount per payment; leaving the payment screen drops it. */
	@Test
	public void oneDiscountPerPayment() {
		ui.toPayment("Cola");
		ui.click(R.id.payment_button_discount);
		shadowOf((android.widget.ListView) ui.dialog("discountSelectionDialog").getDialog().findViewById(R.id.discountselection_discount_list))
				.performItemClick(1);
		assertEquals("0.90", total());
		assertFalse(enabled(R.id.payment_button_discount));
		ui.payment.onBackPressed();
		PosEngine engine = PosTestSupport.field(ui.payment, PosEngine.class);
		assertFalse(engine.isPaymentActive());
		assertEquals("EUR 2.90", engine.getCurrentBill().totalGross.toString());
	}

	/** A card refund may go up to the active cashier's own limit, though the default entry before it allows less. */
	@Test
	public void cardRefundUpToTheCashiersOwnLimit() throws Exception {
		PosTestSupport.editDeviceConfig(c -> c.getAsJsonObject("specialParams").addProperty("pos.opi.maxRefundAmount", "*:EUR 1.00;12:EUR 5.00"));
		OpiTerminal terminal = PosTestSupport.startCardTerminal("50.00");
		try {
			android.app.Activity sale = PostVoidTest.saleScreen();
			// a returned Cola, as a scan books it with pos.sale.scanIsReturn
			PosTestSupport.field(sale, PosEngine.class).sellPluWithQuantity(201, SalesType.IN_HOUSE, null, null, -1, null);
			ui.payment = PosTestSupport.sellAndPay(sale);
			ui.click(R.id.payment_button_pay_card);
			ui.settled();
			assertEquals("PaymentRefund", terminal.getRequestTypes().get(terminal.getRequestTypes().size() - 1));
		} finally {
			terminal.stop();
		}
	}

	/** A card that the iLogs service does not book (here it cannot be reached) leaves the bill payable in cash. */
	@Test
	public void failedILogsPaymentLeavesTheBillPayable() throws Exception {
		int closedPort;
		try (java.net.ServerSocket free = new java.net.ServerSocket(0)) {
			closedPort = free.getLocalPort();
		}
		PosTestSupport.editDeviceConfig(c -> c.getAsJsonObject("specialParams").addProperty("pos.payment.iLogs", "127.0.0.1:" + closedPort + ";t;u;p"));
		ui.toPayment("Cola");
		readCard(0x90, 1);
		PosTestSupport.waitFor(() -> ui.payment.getString(R.string.online_payment_generalfailure).equals(ShadowToast.getTextOfLatestToast()));
		ui.click(R.id.numpad_button_pay_10, R.id.payment_button_pay_cash);
		assertEquals("7.10", ui.settled().getArguments().getString("change"));
	}

	/** A payment above the terminal's limit is declined and the bill stays open; an inactive account is refused. */
	@Test
	public void declinedCardAndRefusedAccountLeaveTheBillOpen() throws Exception {
		OpiTerminal terminal = PosTestSupport.startCardTerminal("2.00");
		try {
			ui.toPayment("Cola");
			ui.click(R.id.payment_button_pay_card);
			assertEquals("Failure", latestMessage());
			assertEquals(BigDecimal.ZERO, terminal.getOpenTotal());
			ShadowAlertDialog.getLatestAlertDialog().dismiss();
			readCard(0x90, 2);
			PosTestSupport.waitFor(() -> latestMessage().equals(ui.payment.getString(R.string.online_payment_accountinactive)));
			assertNull(ui.payment.getFragmentManager().findFragmentByTag("billSettledDialog"));
			assertEquals("2.90", total());
		} finally {
			terminal.stop();
		}
	}
}
