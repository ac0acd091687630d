/*
 * Checks that each transaction of a shift is signed by the TSE before its receipt is printed,
 * before it is uploaded and before the shift may close. Before each test, a local TSE server is
 * started on a free port and the device config is pointed at it. The same setup turns on immediate
 * cash payment, automatic receipt printing and a prefilled cash count at closing. The config must
 * be edited before openAndStart pairs the counter POS, so every test calls openAndStart after this
 * setup. send() needs the sale screen that openAndStart stores, and it returns everything the
 * portal has received up to that point.
 */
package com.lorbedex.oos.pos.business.fiscal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lorbedex.oos.pos.PosTestSupport;
import com.lorbedex.oos.pos.R;
import com.lorbedex.oos.pos.app.service.TransactionSenderService;
import com.lorbedex.oos.pos.app.setup.ClosePosActivity;
import com.lorbedex.oos.pos.app.setup.TseActivity;

import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.printer.PrinterServer;
import stubs.tse.TseServer;

/** The TSE worker signs the shift's transactions; signatures gate the receipt, the upload and the close. */
@RunWith(RobolectricTestRunner.class)
public class TseSigningTest {

	private TseServer tse;
	private Activity sale;

	@Before
	public void tseDevice() throws Exception {
		tse = new TseServer();
		// Port 0 lets the OS pick a free port, which is read back with getPort for the device
		// config.
		tse.start(0);
		// The value passed here reappears in the expected receipt QR text.
		tse.initialize("1-1");
		PosTestSupport.editDeviceConfig(c -> {
			JsonObject pos = c.getAsJsonObject("pos");
			pos.addProperty("tseType", "SwissBit");
			pos.addProperty("tseParams", "127.0.0.1:" + tse.getPort());
			pos.getAsJsonObject("posEngineConfig").addProperty("paymentMode", "DetailedAndImmediateCash");
			pos.getAsJsonObject("printConfig").addProperty("autoPrintReceipt", true);
			c.getAsJsonObject("specialParams").addProperty("pos.close.prefillCash", "true");
		});
	}

	@After
	public void stopTse() {
		tse.stop();
	}

	private void openAndStart() {
		PosTestSupport.pair(PosTestSupport.COUNTER_KEY);
		PosTestSupport.openShift();
		sale = PosTestSupport.startApp();
	}

	/** Runs the transaction sender as the sale screen's "send" menu starts it, until it is done. */
	private String send() {
		shadowOf(sale).clickMenuItem(R.id.action_send_tx);
		Intent intent;
		// The menu click can start other services as well; their intents are skipped until the
		// sender's own intent turns up.
		do {
			intent = shadowOf(sale).getNextStartedService();
		} while (!TransactionSenderService.class.getName().equals(intent.getComponent().getClassName()));
		// create followed by startCommand runs the service the way Android would start it for this
		// intent.
		TransactionSenderService sender = Robolectric.buildService(TransactionSenderService.class, intent).create().startCommand(0, 1).get();
		PosTestSupport.waitFor(() -> shadowOf(sender).isStoppedBySelf());
		// The portal keeps every upload, so a later call also returns the transactions that
		// earlier calls sent.
		return PosTestSupport.portal().getTransactions().toString();
	}

	/**
	 * Depth-first search for the first TextView whose text equals the given text, visiting
	 * children in index order; it returns null when nothing matches.
	 */
	private static View find(View view, String text) {
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			return view;
		}
		// The instanceof check in the loop condition stops the loop straight away for views that
		// have no children.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void saleIsSignedBeforeReceiptAndUpload() throws Exception {
		PrinterServer printer = PosTestSupport.startPrinter(19100);
		openAndStart();
		((View) find(sale.getWindow().getDecorView(), "Cola").getParent()).performClick();
		find(sale.getWindow().getDecorView(), "Pay cash").performClick();

		String qr = "V0;1-1;Kassenbeleg-V1;Beleg^2.90_0.00_0.00_0.00_0.00^2.90:Bar;3;";
		// Receipt bytes are decoded as ISO-8859-1 so that any printer job can be searched for the
		// QR text.
		PosTestSupport.waitFor(() -> printer.getJobs().stream().anyMatch(job -> new String(job, StandardCharsets.ISO_8859_1).contains(qr)));
		// Exactly six TSE messages are expected by the time the receipt has printed, which is
		// before anything has been sent.
		assertEquals(6, tse.getLog().size());
		String sent = send();
		assertTrue(sent, sent.contains("\"tseProcessData\":\"Beleg^2.90_0.00_0.00_0.00_0.00^2.90:Bar\"")
				&& sent.contains("\"tseProcessData\":\"POSOPEN 150.00\"") && sent.contains("\"tseProcessData\":\"LOGON 12\""));
	}

	/** While the TSE fails nothing is uploaded and the close is refused; once it works, both go on. */
	@Test
	public void unsignedTransactionsHoldBackSendingAndClosing() {
		tse.setFailing(true);
		openAndStart();
		// "[]" means the portal received no transactions while the TSE was failing.
		assertEquals("[]", send());

		shadowOf(sale).clickMenuItem(R.id.action_close_pos);
		ClosePosActivity close = Robolectric.buildActivity(ClosePosActivity.class, shadowOf(sale).getNextStartedActivity()).setup().get();
		close.findViewById(R.id.close_pos_commit).performClick();
		TextView error = close.findViewById(R.id.close_pos_progress_error_text);
		PosTestSupport.waitFor(() -> error.getVisibility() == View.VISIBLE);
		assertEquals(close.getString(R.string.error_pos_closing_tse_pending_sig), error.getText().toString());

		tse.setFailing(false);
		// Once the TSE works again, a second commit makes the shift-open transaction get signed,
		// and the wait polls the TSE log for it.
		close.findViewById(R.id.close_pos_commit).performClick();
		PosTestSupport.waitFor(() -> tse.getLog().stream().anyMatch(message -> "POSOPEN 150.00".equals(message.processData)));
		String sent = send();
		assertTrue(sent, sent.contains("\"tseProcessData\":\"POSOPEN 150.00\""));
	}

	/** A TSE disabled on the TSE screen gets placeholder signatures, so the transactions go out marked unsigned. */
	@Test
	public void disabledTseMarksTransactionsUnsigned() {
		tse.setFailing(true);
		openAndStart();
		NotificationManager notifications = (NotificationManager) sale.getSystemService(Context.NOTIFICATION_SERVICE);
		// The pending notification's content intent is the one the TSE screen is built from.
		TseActivity screen = Robolectric.buildActivity(TseActivity.class,
				shadowOf(shadowOf(notifications).getNotification(88665).contentIntent).getSavedIntent()).setup().get();
		screen.findViewById(R.id.tse_btn_disable).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		// Each call runs the sender once more, repeating until an upload marks the receipt as
		// unsigned.
		PosTestSupport.waitFor(() -> send().contains("Beleg nicht signiert."));
		assertTrue(PosTestSupport.portal().getTransactions().toString().contains("\"tseError\":\"TSE-Störung seit"));
		// The TSE never logged a message, because it was failing throughout and was then disabled.
		assertTrue(tse.getLog().isEmpty());
	}
}
