/*
 * Drives the loyalty terminal's registration screen. registration pairs and starts the screen,
 * enter fills in the amount and card number, taps discount toggles and commits, and sentLoyalty
 * runs TransactionSenderService once and waits until the portal holds the expected number of
 * LOYALTY transactions. The tests check a booking's footer and lines, EAN-13 validation and the
 * single-choice toggles, and a post-void that sends a negated booking and refuses a second void
 * with ALREADY_VOIDED.
 */
package com.lorbedex.oos.pos.app.loyalty;

import static com.lorbedex.oos.pos.PosTestSupport.portal;
import static com.lorbedex.oos.pos.PosTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lorbedex.oos.pos.PosTestSupport;
import com.lorbedex.oos.pos.R;
import com.lorbedex.oos.pos.app.sale.PostVoidTest;
import com.lorbedex.oos.pos.app.service.TransactionSenderService;
import com.lorbedex.oos.pos.business.engine.PosEngine;
import com.lorbedex.oos.pos.business.engine.VoidFailedException;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Loyalty registration on a loyalty terminal (deviceConfig-loyalty.json of stubs/data/portal) and its post-void. */
@RunWith(RobolectricTestRunner.class)
public class LoyaltyTest {

	/** Pairing key of the loyalty terminal, POS 3. */
	static final String LOYALTY_KEY = "47119012";

	/** Pairs the loyalty terminal, opens its shift and starts the app, which leads to the registration screen. */
	static LoyaltyRegistrationActivity registration() {
		PosTestSupport.pair(LOYALTY_KEY);
		PosTestSupport.openShift();
		// After pairing with this key and opening a shift, the app's start lands on the
		// registration screen, which is why the cast holds.
		return (LoyaltyRegistrationActivity) PosTestSupport.startApp();
	}

	/**
	 * Each toggle id is clicked in the order given before the commit, so with single-choice
	 * toggles the last id passed decides the discount.
	 */
	static void enter(Activity screen, String amount, String card, int... toggles) {
		((TextView) screen.findViewById(R.id.loyalty_registration_amount_edit)).setText(amount);
		((TextView) screen.findViewById(R.id.loyalty_registration_number_edit)).setText(card);
		for (int id : toggles) {
			screen.findViewById(id).performClick();
		}
		screen.findViewById(R.id.loyalty_registration_commit).performClick();
	}

	/** The LOYALTY transactions the back office received, once the transaction sender ran. */
	static List<JsonObject> sentLoyalty(int count) {
		// Creating the service and sending one start command runs the sender once, pushing stored
		// transactions to the portal.
		Robolectric.buildService(TransactionSenderService.class).create().startCommand(0, 1);
		// Sending is asynchronous, so the portal's list is polled until it holds exactly count
		// LOYALTY entries.
		waitFor(() -> loyalty().size() == count);
		return loyalty();
	}

	static List<JsonObject> loyalty() {
		// Keeps only transactions whose header.type is LOYALTY, in received order, so a later void
		// is the second entry.
		return portal().getTransactions().stream()
				.filter(tx -> "LOYALTY".equals(tx.getAsJsonObject("header").get("type").getAsString())).collect(Collectors.toList());
	}

	@Test
	public void booksLoyaltyAmount() {
		LoyaltyRegistrationActivity screen = registration();
		// The extra1 toggle picks the double-points discount, which appears as discountName on
		// line index 1.
		enter(screen, "25.00", "4006381333931", R.id.loyalty_registration_extra1);
		assertEquals(screen.getString(R.string.loyalty_registration_booked), ShadowToast.getTextOfLatestToast());
		JsonObject booking = sentLoyalty(1).get(0);
		// The card number is booked as the footer's paymentInfo, and the amount as amountGross
		// with its currency prefix.
		assertEquals("4006381333931", booking.getAsJsonObject("footer").get("paymentInfo").getAsString());
		assertEquals("EUR 25.00", booking.getAsJsonObject("footer").get("amountGross").getAsString());
		assertEquals("Doppelte Punkte", booking.getAsJsonArray("lines").get(1).getAsJsonObject().get("discountName").getAsString());
	}

	/** The commit books only a card number with a right EAN-13 check digit; the discount toggles act as one choice (the last one tapped). */
	@Test
	public void cardNumberCheckAndToggles() {
		// Worked check digit: twelve digits ending in 1 weigh 1×3 = 3, so the check digit is (10 −
		// 3) mod 10 = 7; all zeros sum to 0 and give check digit 0.
		assertTrue(PosEngine.isValidEan13("0000000000017"));
		assertTrue(PosEngine.isValidEan13("0000000000000"));
		LoyaltyRegistrationActivity screen = registration();
		// The bad numbers are: a wrong check digit, 12 digits, 14 digits, and a letter among the
		// digits.
		for (String bad : new String[] {"4006381333932", "400638133393", "40063813339311", "40063813339a1"}) {
			enter(screen, "25.00", bad);
			// Each refusal shows the badCardNumber toast, keeps the entered number in the field
			// and books nothing, so sentLoyalty(1) later finds only the valid booking.
			assertEquals(bad, screen.getString(R.string.loyalty_registration_badCardNumber), ShadowToast.getTextOfLatestToast());
			assertEquals(bad, ((TextView) screen.findViewById(R.id.loyalty_registration_number_edit)).getText().toString());
		}
		// Both toggles are tapped; extra2, tapped last, wins and its line carries pluName "+50".
		enter(screen, "10.00", "4006381333931", R.id.loyalty_registration_extra1, R.id.loyalty_registration_extra2);
		JsonObject booking = sentLoyalty(1).get(0);
		assertEquals("+50", booking.getAsJsonArray("lines").get(1).getAsJsonObject().get("pluName").getAsString());
	}

	@Test
	public void voidsLoyaltyBooking() {
		LoyaltyRegistrationActivity screen = registration();
		enter(screen, "25.00", "4006381333931");
		// Opened from the registration screen's menu; with a single booking, that booking is
		// previewed in the loyalty header.
		LoyaltyPostVoidActivity voidScreen = PostVoidTest.open(screen, R.id.action_post_void, LoyaltyPostVoidActivity.class);
		assertTrue("the one booking is previewed", voidScreen.findViewById(R.id.loyalty_header).isShown());
		// The selected id is kept so that the engine can be asked to void the same booking a
		// second time.
		long bookingId = ((LoyaltySearchFragment) voidScreen.getFragmentManager()
				.findFragmentById(R.id.loyalty_post_void_search_fragment)).getSelectedId();
		((TextView) voidScreen.findViewById(R.id.loyalty_post_void_reason)).setText("wrong card");
		voidScreen.findViewById(R.id.loyalty_post_void_commit).performClick();
		assertTrue(voidScreen.isFinishing());
		// The void arrives as the second LOYALTY transaction, with the amount negated to EUR
		// −25.00.
		List<JsonObject> sent = sentLoyalty(2);
		assertEquals("EUR -25.00", sent.get(1).getAsJsonObject("footer").get("amountGross").getAsString());
		// The second void goes straight to the engine and must throw VoidFailedException with
		// ALREADY_VOIDED; returning normally fails the test.
		try {
			PosTestSupport.field(voidScreen, PosEngine.class).postVoidLoyalty(bookingId, "again");
			fail("voided twice");
		} catch (VoidFailedException e) {
			assertEquals(VoidFailedException.Reason.ALREADY_VOIDED, e.getReason());
		}
	}
}
