/*
 * Drives the online payment screen opened from the sale menu through three cases: charging an
 * account, topping up a voucher, and an unknown card followed by evening out a credit. Each test
 * builds the screen with onlinePaymentScreen and simulates a card tap with readCard. It then waits
 * for the asynchronous account lookup to enable a button, clicks it, and reads the settled
 * dialog's arguments through charged. The printer rule supplies the print server whose text the
 * receipt check reads.
 */
package com.lorbedex.oos.pos.app.setup;

import static com.lorbedex.oos.pos.PosTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.lorbedex.oos.pos.PosTestSupport;
import com.lorbedex.oos.pos.R;
import com.lorbedex.oos.pos.app.sale.PostVoidTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;


/** Charge or discharge an online customer account (accounts of stubs/data/portal/onlineAccounts.json). */
@RunWith(RobolectricTestRunner.class)
public class OnlinePaymentTest {

	/**
	 * The rule's server receives what the receipt button prints; chargesAccountWithCash matches
	 * its text against the card id and the old, added and new amounts.
	 */
	@Rule
	public final PosTestSupport.BillPrinter printer = new PosTestSupport.BillPrinter();

	/** The sale menu's online payment screen (the sale screen pauses as it comes up). */
	static OnlinePaymentActivity onlinePaymentScreen() {
		Activity sale = PostVoidTest.saleScreen();
		// Robolectric does not pause the sale activity by itself when its menu starts another
		// activity, so the pause is delivered here before the payment screen is opened.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(sale);
		return PostVoidTest.open(sale, R.id.action_onlinepayment, OnlinePaymentActivity.class);
	}

	/** Reads the customer card first 00 00 00 last (hex) at the NFC reader. */
	static void readCard(Activity screen, int first, int last) {
		// The tag id is five bytes: first, three zero bytes, then last, each cut to its low eight
		// bits by the cast; readCard(screen, 0x90, 1) gives 90 00 00 00 01, with no technologies
		// or extras.
		Tag card = Tag.createMockTag(new byte[] {(byte) first, 0, 0, 0, (byte) last}, new int[0], new Bundle[0], 0L);
		// A foreground NFC activity receives a tap as a new ACTION_TAG_DISCOVERED intent carrying
		// the tag, so delivering it through onNewIntent makes the screen react as to a real
		// reader.
		InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(screen,
				new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, card));
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	static Bundle charged(Activity screen) {
		// The dialog is added only once the charge has completed, so its presence is polled by tag
		// before its arguments, which hold the amounts as formatted strings, are read.
		waitFor(() -> screen.getFragmentManager().findFragmentByTag("accountChargeSettledDialog") != null);
		return screen.getFragmentManager().findFragmentByTag("accountChargeSettledDialog").getArguments();
	}

	@Test
	public void chargesAccountWithCash() {
		OnlinePaymentActivity screen = onlinePaymentScreen();
		readCard(screen, 0x90, 1);
		// The charge button is enabled only after the card's account has been looked up, so the
		// amount and customer asserts must wait for it.
		waitFor(() -> screen.findViewById(R.id.onlinepayment_chargenow).isEnabled());
		assertEquals("EUR 50.00", text(screen, R.id.onlinepayment_amount));
		assertEquals("Erika Schmidt", text(screen, R.id.onlinepayment_customer));
		screen.findViewById(R.id.onlinepayment_amount20).performClick();
		screen.findViewById(R.id.onlinepayment_chargenow).performClick();
		// Tapping the 20 button on a balance of EUR 50.00 gives 50.00 + 20.00 = 70.00.
		assertEquals("70.00", charged(screen).getString("balanceNew"));
		((DialogFragment) screen.getFragmentManager().findFragmentByTag("accountChargeSettledDialog")).getDialog()
				.findViewById(R.id.onlineaccountcharge_print_receipt_button).performClick();
		// The (?s) flag lets .* cross line breaks, so the receipt must contain the tag id bytes
		// written as 9000000001, then 50.00, 20.00 and 70.00 in that order.
		waitFor(() -> printer.server.getText().matches("(?s).*9000000001.*50\\.00.*20\\.00.*70\\.00.*"));
	}

	/** A voucher has no credit line; it is topped up like an account. */
	@Test
	public void topsUpVoucher() {
		OnlinePaymentActivity screen = onlinePaymentScreen();
		readCard(screen, 0x91, 1);
		waitFor(() -> screen.findViewById(R.id.onlinepayment_chargenow).isEnabled());
		screen.findViewById(R.id.onlinepayment_amount20).performClick();
		screen.findViewById(R.id.onlinepayment_chargenow).performClick();
		// A new balance of 45.00 after adding 20 means the voucher on card 91 00 00 00 01 held
		// 25.00 before.
		assertEquals("45.00", charged(screen).getString("balanceNew"));
	}

	/** An unknown card is "not found" and cannot be charged; evening out a credit pays it out after a confirmation. */
	@Test
	public void unknownCardAndDischarge() {
		OnlinePaymentActivity screen = onlinePaymentScreen();
		readCard(screen, 0x90, 9);
		// Card 90 00 00 00 09 has no account, so the amount field shows the not-found string
		// instead of a balance.
		waitFor(() -> text(screen, R.id.onlinepayment_amount).equals(screen.getString(R.string.onlinepayment_notfound)));
		assertFalse(screen.findViewById(R.id.onlinepayment_chargenow).isEnabled());

		// A second tap on the same screen replaces the failed lookup; evening out is enabled once
		// the known account's balance has loaded.
		readCard(screen, 0x90, 1);
		waitFor(() -> screen.findViewById(R.id.onlineaccount_evenout).isEnabled());
		screen.findViewById(R.id.onlineaccount_evenout).performClick();
		// Evening out asks for confirmation in an alert dialog; only its positive button goes on
		// to the payout.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Bundle discharge = charged(screen);
		// Paying out the whole credit is booked as a charge of -50.00, leaving 50.00 - 50.00 =
		// 0.00.
		assertEquals("-50.00", discharge.getString("chargeAmount"));
		assertEquals("0.00", discharge.getString("balanceNew"));
	}
}
