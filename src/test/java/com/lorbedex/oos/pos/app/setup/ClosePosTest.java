/*
 * Robolectric tests of the shift close on counter POS 1 and of locking the POS. saleScreen and
 * closeScreen lead to ClosePosActivity. count fills the drawer count on EnterChangeEURActivity and
 * delivers its result back by hand. After the commit, the tests wait for the next started screen
 * and check the balance extra it carries together with the shift state the portal records. Some
 * tests change the device config or portal.json before committing, to force a refusal or another
 * currency, and withText finds product buttons by their label.
 */
package com.lorbedex.oos.pos.app.setup;

import static com.lorbedex.oos.pos.PosTestSupport.portal;
import static com.lorbedex.oos.pos.PosTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lorbedex.oos.pos.PosTestSupport;
import com.lorbedex.oos.pos.R;
import com.lorbedex.oos.pos.entity.config.BalanceType;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubs.printer.PrinterServer;

/** Closing the shift with a cash count, the after-close screen, locking and unlocking. */
@RunWith(RobolectricTestRunner.class)
public class ClosePosTest {

	/** Pairs POS 1, opens its shift through the portal and starts the app up to the sale screen. */
	static Activity saleScreen() {
		PosTestSupport.pair(PosTestSupport.COUNTER_KEY);
		PosTestSupport.openShift();
		return PosTestSupport.startApp();
	}

	/** Opens the close screen from the sale screen's menu; its transaction sender runs as Android would run it. */
	static ClosePosActivity closeScreen(Activity sale) {
		shadowOf(sale).clickMenuItem(R.id.action_close_pos);
		// The intent the close menu item started, used to build the close screen as Android would.
		Intent intent = shadowOf(sale).getNextStartedActivity();
		ClosePosActivity close = Robolectric.buildActivity(ClosePosActivity.class, intent).setup().get();
		// Called only for its effect; its return value is dropped.
		OpenPosTest.sentTypes();
		return close;
	}

	/** Counts the drawer on EnterChangeEURActivity: count fields by id, then the card receipt amounts in cents. */
	static void count(ClosePosActivity close, Map<Integer, String> counts, String creditCardCents) {
		close.findViewById(R.id.close_pos_enter_change).performClick();
		// The close screen starts the count screen for a result; that intent is needed later to
		// route the result back.
		ShadowActivity.IntentForResult started = shadowOf(close).getNextStartedActivityForResult();
		// The same start also sits in the plain started-activity queue; taking it out means later
		// waits on peekNextStartedActivity only see the screen the commit starts.
		shadowOf(close).getNextStartedActivity();
		EnterChangeEURActivity change = Robolectric.buildActivity(EnterChangeEURActivity.class, started.intent).setup().get();
		// Keys are view ids of count fields and values are piece counts, so 3 under the 20 EUR
		// field means 60.00.
		counts.forEach((id, count) -> ((EditText) change.findViewById(id)).setText(count));
		change.findViewById(R.id.enter_change_eur_next).performClick();
		// The Next click switches to the card receipts page; idling lets that switch happen before
		// the card field is filled.
		ShadowLooper.idleMainLooper();
		((EditText) change.findViewById(R.id.enter_card_receipts_cc_edit)).setText(creditCardCents);
		change.findViewById(R.id.enter_change_eur_back).performClick();
		// Robolectric does not pass the result between activities by itself, so the count screen's
		// result code and intent are handed to the close screen here.
		shadowOf(close).receiveResult(started.intent, shadowOf(change).getResultCode(), shadowOf(change).getResultIntent());
	}

	@Test
	public void closesWithACashCount() {
		Activity sale = saleScreen();
		ClosePosActivity close = closeScreen(sale);
		// Cash is 3 × 20.00 + 4 × 0.50 = 62.00 and the card total is 1250 cents = 12.50, which the
		// asserts below check.
		count(close, Map.of(R.id.enter_change_eur_20eur_edit, "3", R.id.enter_change_eur_50cent_edit, "4"), "1250");
		close.findViewById(R.id.close_pos_commit).performClick();
		// Committing talks to the portal, so up to 60 s are allowed for the next screen to start.
		waitFor(() -> shadowOf(close).peekNextStartedActivity() != null, 60000);

		Intent after = shadowOf(close).getNextStartedActivity();
		assertEquals(AfterClosePosActivity.class.getName(), after.getComponent().getClassName());
		Map<?, ?> balance = (Map<?, ?>) after.getSerializableExtra("bundleKey_balanceDetails");
		assertEquals("EUR 62.00", String.valueOf(balance.get(BalanceType.cash)));
		assertEquals("EUR 12.50", String.valueOf(balance.get(BalanceType.card)));
		assertEquals("CLOSED", portal().getShiftState(1, 1));
		JsonObject posClose = OpenPosTest.sent("POSCLOSE");
		// The POSCLOSE footer carries cash plus card: 62.00 + 12.50 = 74.50.
		assertEquals("EUR 74.50", posClose.getAsJsonObject("footer").get("amountGross").getAsString());
	}

	/** The first view under root (depth first) that shows the text. */
	static View withText(View root, String text) {
		// contentEquals compares with any CharSequence, so styled text still matches plain text.
		if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
			return root;
		}
		// The instanceof check in the condition ends the loop at once for views that are not
		// groups.
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View found = withText(((ViewGroup) root).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		// Null when nothing under root shows the text; the caller does not check for it.
		return null;
	}

	@Test
	public void anOpenBillBlocksClosing() {
		Activity sale = saleScreen();
		View coffee = withText(sale.getWindow().getDecorView(), "Kaffee");
		(coffee.isClickable() ? coffee : (View) coffee.getParent()).performClick();
		ShadowLooper.idleMainLooper();
		// The coffee was booked but not paid, so an open bill remains when the close screen opens.
		ClosePosActivity close = closeScreen(sale);

		assertEquals(close.getString(R.string.error_pos_closing_pending_tx),
				((TextView) close.findViewById(R.id.close_pos_subtitle_notready)).getText().toString());
		assertFalse(close.findViewById(R.id.close_pos_commit).isEnabled());
		// A blocked close never reaches the portal, so the shift stays OPEN.
		assertEquals("OPEN", portal().getShiftState(1, 1));
	}

	/** A refused close is shown; the POS is no longer open, so only a retry remains, which finishes the close. */
	@Test
	public void aRefusedCloseIsShownAndRetried() throws Exception {
		ClosePosActivity close = closeScreen(saleScreen());
		// 2 × 5.00 counted, no card receipts.
		count(close, Map.of(R.id.enter_change_eur_5eur_edit, "2"), "0");
		// Closing is forbidden before the commit, so the portal request fails after the shift has
		// already moved to CLOSING.
		PosTestSupport.editDeviceConfig(config -> config.getAsJsonObject("pos").addProperty("mayCloseLocal", false));
		close.findViewById(R.id.close_pos_commit).performClick();
		TextView error = close.findViewById(R.id.close_pos_progress_error_text);
		waitFor(() -> error.getVisibility() == View.VISIBLE, 60000);
		assertEquals(close.getString(R.string.error_pos_closing_forbidden), error.getText().toString());
		// Cancel is disabled because the POS is no longer open, so only the retry below is left.
		assertFalse(close.findViewById(R.id.close_pos_cancel).isEnabled());
		assertEquals("CLOSING", portal().getShiftState(1, 1));

		// Closing is allowed again, and the same close screen is committed a second time.
		PosTestSupport.editDeviceConfig(config -> config.getAsJsonObject("pos").addProperty("mayCloseLocal", true));
		close.findViewById(R.id.close_pos_commit).performClick();
		waitFor(() -> shadowOf(close).peekNextStartedActivity() != null, 60000);
		assertEquals(AfterClosePosActivity.class.getName(), shadowOf(close).getNextStartedActivity().getComponent().getClassName());
		assertEquals("CLOSED", portal().getShiftState(1, 1));
	}

	/** Outside the euro the drawer is counted as one amount, which the portal takes as the cash. */
	@Test
	public void closesWithAPlainAmountOutsideTheEuro() throws Exception {
		PosTestSupport.editDeviceConfig(config -> config.getAsJsonObject("pos").getAsJsonObject("posEngineConfig")
				.addProperty("currencyUnit", "CHF"));
		File shop = new File(PosTestSupport.portalData(), "portal.json");
		// Every EUR in portal.json becomes CHF, so the portal data matches the CHF currency set in
		// the device config.
		Files.write(shop.toPath(), new String(Files.readAllBytes(shop.toPath()), StandardCharsets.UTF_8).replace("EUR", "CHF")
				.getBytes(StandardCharsets.UTF_8));
		ClosePosActivity close = closeScreen(saleScreen());
		// Outside the euro the coin-and-note count button is hidden; the single balance field
		// below is used instead.
		assertEquals(View.GONE, close.findViewById(R.id.close_pos_enter_change).getVisibility());
		((EditText) close.findViewById(R.id.close_pos_balance_edit)).setText("14550");
		close.findViewById(R.id.close_pos_commit).performClick();
		waitFor(() -> shadowOf(close).peekNextStartedActivity() != null, 60000);

		Map<?, ?> balance = (Map<?, ?>) shadowOf(close).getNextStartedActivity().getSerializableExtra("bundleKey_balanceDetails");
		assertEquals("CHF 145.50", String.valueOf(balance.get(BalanceType.cash)));
		assertEquals("CLOSED", portal().getShiftState(1, 1));
	}

	@Test
	public void afterCloseScreenPrintsTheCashierReportAndStartsReconciliation() throws Exception {
		PrinterServer printer = PosTestSupport.startPrinter(19100);
		// With SPayment as card payment type, the reconciliation button later starts the
		// de.spayment.akzeptanz.RECONCILIATION intent.
		PosTestSupport.editDeviceConfig(config -> config.getAsJsonObject("pos").getAsJsonObject("posEngineConfig")
				.addProperty("cardPaymentType", "SPayment"));
		ClosePosActivity close = closeScreen(saleScreen());
		// 2 × 10.00 gives the 20.00 the printed cashier report is expected to contain.
		count(close, Map.of(R.id.enter_change_eur_10eur_edit, "2"), "0");
		close.findViewById(R.id.close_pos_commit).performClick();
		waitFor(() -> shadowOf(close).peekNextStartedActivity() != null, 60000);
		AfterClosePosActivity after = Robolectric.buildActivity(AfterClosePosActivity.class,
				shadowOf(close).getNextStartedActivity()).setup().get();

		after.findViewById(R.id.afterclose_pos_cashier_report).performClick();
		waitFor(() -> printer.getText().contains("20.00"), 60000);
		after.findViewById(R.id.afterclose_pos_opi_reconciliation).performClick();
		ShadowLooper.idleMainLooper();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("de.spayment.akzeptanz.RECONCILIATION",
				shadowOf(after).getNextStartedActivityForResult().intent.getAction());
		after.findViewById(R.id.afterclose_pos_commit).performClick();
		// Committing the after-close screen leads back to the splash screen.
		assertEquals(SplashActivity.class.getName(), shadowOf(after).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void locksAndUnlocksWithTheCashiersPin() {
		Activity sale = saleScreen();
		shadowOf(sale).clickMenuItem(R.id.action_lock_pos);
		assertTrue(sale.isFinishing());
		UnlockActivity unlock = Robolectric.buildActivity(UnlockActivity.class, shadowOf(sale).getNextStartedActivity())
				.setup().get();
		EditText pin = unlock.findViewById(R.id.unlock_pin_input);

		pin.setText("2222");
		// A wrong PIN confirmed with Done clears the field and leaves the lock screen open.
		pin.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertFalse(unlock.isFinishing());
		assertEquals("", pin.getText().toString());
		// The right PIN unlocks as soon as it is entered, with no Done action, and returns to the
		// sale screen.
		pin.setText("1111");
		assertTrue(unlock.isFinishing());
		assertEquals(com.lorbedex.oos.pos.app.sale.SaleActivity.class.getName(),
				shadowOf(unlock).getNextStartedActivity().getComponent().getClassName());
	}
}
