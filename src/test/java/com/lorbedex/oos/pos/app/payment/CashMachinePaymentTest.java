package com.lorbedex.oos.pos.app.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.TextView;

import com.lorbedex.oos.pos.PosTestSupport;
import com.lorbedex.oos.pos.R;
import com.lorbedex.oos.pos.app.sale.PostVoidActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.cashlogy.CashlogyServer;
import stubs.cashmatic.CashmaticServer;

/** A bill paid cash through a Cashlogy or Cashmatic machine and post-voided through it; cancel, no change. */
@RunWith(RobolectricTestRunner.class)
public class CashMachinePaymentTest {

	/** Kaffee 2.60 + Cola 2.90 + Brezel 1.50 + Kaffee 2.60 + Cola 2.90 = 12.50: the customer puts in 20, gets 7.50 back. */
	private static final String[] BILL = {"Kaffee", "Cola", "Brezel", "Kaffee", "Cola"};
	private static final String EMPTY_BOX = "{\"user\":\"%s\",\"password\":\"%s\",\"levels\":{}}";

	private CashlogyServer cashlogy;
	private CashmaticServer cashmatic;

	@After
	public void stopMachines() throws Exception {
		if (cashlogy != null) {
			cashlogy.stop();
		}
		if (cashmatic != null) {
			cashmatic.stop();
		}
	}

	private PaymentActivity cashlogyBill(File data) throws Exception {
		cashlogy = new CashlogyServer(new File(PosTestSupport.portalData().getParentFile(), "cashlogy"), data);
		cashlogy.start(0);
		return bill("pos.cashlogy.url", "sftp://Admin:Admin@127.0.0.1:" + cashlogy.getPort() + "/");
	}

	private PaymentActivity cashmaticBill(File data) throws Exception {
		cashmatic = new CashmaticServer(data);
		cashmatic.start(0);
		return bill("pos.cashmatic.url", "http://cashier:secret@127.0.0.1:" + cashmatic.getPort() + "/api/");
	}

	private Activity sale;

	private PaymentActivity bill(String setting, String url) throws Exception {
		PosTestSupport.editDeviceConfig(config -> config.getAsJsonObject("specialParams").addProperty(setting, url));
		PosTestSupport.pair(PosTestSupport.COUNTER_KEY);
		PosTestSupport.openShift();
		sale = PosTestSupport.startApp();
		return PosTestSupport.sellAndPay(sale, BILL);
	}

	/** Post-voids the bill just settled, from the sale screen's menu, with cash (the screen's default). */
	private void postVoid() {
		Shadows.shadowOf(sale).clickMenuItem(R.id.action_post_void);
		PostVoidActivity screen = Robolectric.buildActivity(PostVoidActivity.class, Shadows.shadowOf(sale).getNextStartedActivity()).setup().get();
		((TextView) screen.findViewById(R.id.post_void_reason)).setText("wrong items");
		screen.findViewById(R.id.post_void_commit).performClick();
		PosTestSupport.waitFor(() -> screen.getFragmentManager().findFragmentByTag("billVoidedDialog") != null);
	}

	private static File emptyBox(String user, String password) throws Exception {
		File data = new File(PosTestSupport.portalData().getParentFile(), "empty-box.json");
		Files.write(data.toPath(), String.format(EMPTY_BOX, user, password).getBytes("UTF-8"));
		return data;
	}

	private static Bundle settled(PaymentActivity payment) {
		PosTestSupport.waitFor(() -> payment.getFragmentManager().findFragmentByTag("billSettledDialog") != null);
		return payment.getFragmentManager().findFragmentByTag("billSettledDialog").getArguments();
	}

	private static String digits(String text) {
		return text.replaceAll("[^0-9]", "");
	}

	private static void cancel(PaymentActivity payment, String tag) {
		DialogFragment dialog = (DialogFragment) payment.getFragmentManager().findFragmentByTag(tag);
		dialog.getDialog().findViewById(R.id.paywithcashlogy_cancel).performClick();
		PosTestSupport.waitFor(() -> payment.getFragmentManager().findFragmentByTag(tag) == null);
	}

	@Test
	public void paysCashThroughCashlogy() throws Exception {
		PaymentActivity payment = cashlogyBill(new File("stubs/data/cashlogy/cashlogy.json"));
		int inBox = cashlogy.getCashBox().total();
		payment.findViewById(R.id.payment_button_pay_cash).performClick();
		Bundle bill = settled(payment);
		assertEquals("2000", digits(bill.getString("received")));
		assertEquals("750", digits(bill.getString("change")));
		assertEquals(inBox + 1250, cashlogy.getCashBox().total());

		postVoid();
		assertEquals(inBox, cashlogy.getCashBox().total());
	}

	@Test
	public void paysCashThroughCashmatic() throws Exception {
		PaymentActivity payment = cashmaticBill(new File("stubs/data/cashmatic/cashmatic.json"));
		int inBox = cashmatic.getCashBox().total();
		payment.findViewById(R.id.payment_button_pay_cash).performClick();
		Bundle bill = settled(payment);
		assertEquals("2000", digits(bill.getString("received")));
		assertEquals("750", digits(bill.getString("change")));
		assertEquals(inBox + 1250, cashmatic.getCashBox().total());

		postVoid();
		assertEquals(inBox, cashmatic.getCashBox().total());
	}

	/** Cancelled while the customer still pays, the machine's late answer settles the bill on the next try; no second payment. */
	@Test
	public void cashlogyAnswerAfterCancelSettlesTheRetry() throws Exception {
		PaymentActivity payment = cashlogyBill(new File("stubs/data/cashlogy/cashlogy.json"));
		int inBox = cashlogy.getCashBox().total();
		cashlogy.setCustomerMillis(3000);
		File folder = new File(PosTestSupport.portalData().getParentFile(), "cashlogy");
		payment.findViewById(R.id.payment_button_pay_cash).performClick();
		PosTestSupport.waitFor(() -> folder.list((dir, name) -> name.endsWith(".azk")).length == 1);
		cancel(payment, "payWithCashlogyDialog");
		assertNull(payment.getFragmentManager().findFragmentByTag("billSettledDialog"));
		PosTestSupport.waitFor(() -> folder.list((dir, name) -> name.endsWith(".OK")).length == 1);
		payment.findViewById(R.id.payment_button_pay_cash).performClick();
		assertEquals("750", digits(settled(payment).getString("change")));
		assertEquals(inBox + 1250, cashlogy.getCashBox().total());
	}

	@Test
	public void cashlogyWithoutChangeHandsTheMoneyBack() throws Exception {
		PaymentActivity payment = cashlogyBill(emptyBox("Admin", "Admin"));
		payment.findViewById(R.id.payment_button_pay_cash).performClick();
		PosTestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 20000);
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("no change for 750"));
		assertNull(payment.getFragmentManager().findFragmentByTag("billSettledDialog"));
		assertEquals(0, cashlogy.getCashBox().total());
	}

	@Test
	public void cashmaticCancelBooksNothing() throws Exception {
		PaymentActivity payment = cashmaticBill(new File("stubs/data/cashmatic/cashmatic.json"));
		int inBox = cashmatic.getCashBox().total();
		cashmatic.setCustomerMillis(60000);
		payment.findViewById(R.id.payment_button_pay_cash).performClick();
		PosTestSupport.waitFor(() -> payment.getFragmentManager().findFragmentByTag("payWithCashmaticDialog") != null);
		DialogFragment dialog = (DialogFragment) payment.getFragmentManager().findFragmentByTag("payWithCashmaticDialog");
		// the dialog shows what is still to pay while the machine waits for the customer
		PosTestSupport.waitFor(() -> digits(((TextView) dialog.getDialog().findViewById(R.id.paywithcashlogy_terminalmsg)).getText().toString()).equals("1250"));
		cancel(payment, "payWithCashmaticDialog");
		assertNull(payment.getFragmentManager().findFragmentByTag("billSettledDialog"));
		assertEquals(inBox, cashmatic.getCashBox().total());
	}

	/** Short of change, the machine pays out what it has; the cashier confirms the shortfall, then the bill is settled. */
	@Test
	public void cashmaticShortOfChangeAsksThenSettles() throws Exception {
		PaymentActivity payment = cashmaticBill(emptyBox("cashier", "secret"));
		payment.findViewById(R.id.payment_button_pay_cash).performClick();
		PosTestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog shortfall = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(Shadows.shadowOf(shortfall).getMessage().toString().contains("7.50"));
		shortfall.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		assertEquals("2000", digits(settled(payment).getString("received")));
	}
}
