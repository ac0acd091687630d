/*
 * Robolectric tests that sell one coffee on a paired counter POS and then run
 * TransactionSenderService, checking both ends of the transfer. sellCoffee fills the shared sale
 * field, which the tests then use as context and as the screen whose menu or intents start the
 * sender. send drives the service through create, start and destroy. unsent reads what the
 * sender's own DAO still holds, and sentTypes reads what the portal received. A run counts as
 * delivered only when both agree: three types arrive at the portal and nothing is left unsent.
 */
package com.lorbedex.oos.pos.app.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceFragment;

import com.google.gson.JsonObject;
import com.lorbedex.oos.pos.PosTestSupport;
import com.lorbedex.oos.pos.R;
import com.lorbedex.oos.pos.app.salereport.PrintReportsTest;
import com.lorbedex.oos.pos.app.setup.SettingsActivity;
import com.lorbedex.oos.pos.persist.common.TransactionSentDao;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Transactions go to the back office; sent ones are marked, a refused batch is sent again. */
@RunWith(RobolectricTestRunner.class)
public class TransactionSenderTest {

	/**
	 * The id the tests use to look up the sender's notification: the hash of the service class
	 * name, computed the same way for both lookups in the refused-batch test.
	 */
	private static final int NOTIFICATION = TransactionSenderService.class.getName().hashCode();

	/**
	 * Null until sellCoffee runs, so each test calls it first; it also serves as the Context for
	 * the intent and the NotificationManager.
	 */
	private Activity sale;

	/** Pairs, opens the shift and sells a coffee paid in cash on the sale screen. */
	private void sellCoffee() {
		PosTestSupport.pair(PosTestSupport.COUNTER_KEY);
		PosTestSupport.openShift();
		sale = PosTestSupport.startApp();
		PrintReportsTest.tap(sale, "Kaffee");
		sale.findViewById(R.id.payimmediate_button).performClick();
		// Lets work that the pay click posted to the main looper run before the test goes on, so
		// the sale exists as a transaction when the sender starts.
		ShadowLooper.idleMainLooper();
	}

	/** Runs the sender as Android does: created, handed the intent, destroyed once it stopped itself. */
	private static TransactionSenderService send(Intent intent) {
		// Flags 0 and start id 1, as for a first start of the service.
		ServiceController<TransactionSenderService> service = Robolectric.buildService(TransactionSenderService.class, intent)
				.create().startCommand(0, 1);
		// The sending may end off the main thread; polling until the service has stopped itself
		// keeps destroy from running before the batch is done.
		PosTestSupport.waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
		// The destroyed service is returned so the tests can still reach its
		// transactionDataSender.
		return service.destroy().get();
	}

	private static List<Long> unsent(TransactionSenderService service) {
		// PosTestSupport.field pulls the TransactionSentDao out of the sender, and the ids it
		// still reports as unsent are listed.
		return PosTestSupport.field(service.transactionDataSender, TransactionSentDao.class).findUnsentTransactionsWithFooter();
	}

	private static List<String> sentTypes() {
		// Sorting makes the result independent of arrival order, so three delivered transactions
		// always print as "[LOGON, POSOPEN, SALE]".
		return PosTestSupport.portal().getTransactions().stream()
				.map(tx -> tx.getAsJsonObject("header").get("type").getAsString()).sorted().collect(Collectors.toList());
	}

	@Test
	public void sendTxInSettingsDeliversTheShift() {
		sellCoffee();
		shadowOf(sale).clickMenuItem(R.id.action_settings);
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(sale).getNextStartedActivity()).setup().get();
		PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
		// Clicking the send preference is what starts the sender, confirmed by the toast and the
		// settings screen finishing.
		fragment.findPreference(settings.getString(R.string.key_pref_send_tx)).performClick(fragment.getPreferenceScreen());
		ShadowLooper.idleMainLooper();
		assertTrue(ShadowToast.showedToast("TX sending triggered"));
		assertTrue(settings.isFinishing());
		Intent intent;
		// Settings may start other services as well, so the queue is drained until the sender's
		// intent turns up.
		do {
			intent = shadowOf(settings).getNextStartedService();
		} while (!TransactionSenderService.class.getName().equals(intent.getComponent().getClassName()));

		TransactionSenderService service = send(intent);
		assertEquals("[LOGON, POSOPEN, SALE]", sentTypes().toString());
		JsonObject sale = PosTestSupport.portal().getTransactions().stream()
				.filter(tx -> "SALE".equals(tx.getAsJsonObject("header").get("type").getAsString())).findFirst().get();
		// The first line of the SALE transaction is the coffee booked in sellCoffee.
		assertEquals("Kaffee", sale.getAsJsonArray("lines").get(0).getAsJsonObject().get("pluName").getAsString());
		assertTrue(unsent(service).isEmpty());
	}

	/** A batch the back office refuses stays unsent and is reported; the next run sends all of it. */
	@Test
	public void refusedBatchIsSentOnTheNextRun() throws Exception {
		sellCoffee();
		File shop = new File(PosTestSupport.portalData(), "portal.json");
		// The original bytes are kept so the file can be restored exactly before the second run.
		byte[] known = Files.readAllBytes(shop.toPath());
		// the back office no longer knows this till's pairing code: it answers 401
		Files.write(shop.toPath(), new String(known, StandardCharsets.UTF_8).replace("\"1234\"", "\"9999\"").getBytes(StandardCharsets.UTF_8));
		Intent intent = new Intent(sale, TransactionSenderService.class);
		NotificationManager notifications = (NotificationManager) sale.getSystemService(Context.NOTIFICATION_SERVICE);

		// With the pairing code changed, nothing reaches the portal, and all three transactions
		// (LOGON, POSOPEN, SALE) stay unsent.
		TransactionSenderService service = send(intent);
		assertTrue(PosTestSupport.portal().getTransactions().isEmpty());
		assertEquals(3, unsent(service).size());
		assertEquals(sale.getString(R.string.send_tx_failed),
				shadowOf(shadowOf(notifications).getNotification(NOTIFICATION)).getContentTitle());

		// Restoring the file lets the next run get through with the same intent.
		Files.write(shop.toPath(), known);
		service = send(intent);
		assertEquals("[LOGON, POSOPEN, SALE]", sentTypes().toString());
		assertTrue(unsent(service).isEmpty());
		// A successful run removes the failure notification the first run posted.
		assertNull(shadowOf(notifications).getNotification(NOTIFICATION));
	}
}
