package com.lorbedex.oos.pos.app.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lorbedex.oos.pos.PosTestSupport;
import com.lorbedex.oos.pos.R;
import com.lorbedex.oos.pos.entity.PaymentType;

import java.io.File;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubs.opi.OpiTerminal;
import stubs.tse.TseServer;

/** Payment jobs, from the sale screen's pay button on, against the portal, printer and terminal stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class PaymentJobsTest {

	@Rule
	public final PosTestSupport.BillPrinter printer = new PosTestSupport.BillPrinter();
	PaymentActivity payment;

	/** As a new user: pair, open the shift, start the app, tap the PLU buttons on the sale screen and press pay. */
	PaymentActivity toPayment(String... buttons) {
		PosTestSupport.pair(PosTestSupport.COUNTER_KEY);
		PosTestSupport.openShift();
		payment = PosTestSupport.sellAndPay(PosTestSupport.startApp(), buttons);
		return payment;
	}

	static String text(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		StringBuilder all = new StringBuilder(view instanceof TextView ? ((TextView) view).getText() + "|" : "");
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				all.append(text(((ViewGroup) view).getChildAt(i)));
			}
		}
		return all.toString();
	}

	String screen() {
		return text(payment.getWindow().getDecorView());
	}

	void click(int... ids) {
		for (int id : ids) {
			payment.findViewById(id).performClick();
		}
	}

	/** The dialog fragment shown under tag, once the main looper has run. */
	DialogFragment dialog(String tag) {
		PosTestSupport.waitFor(() -> payment.getFragmentManager().findFragmentByTag(tag) != null);
		return (DialogFragment) payment.getFragmentManager().findFragmentByTag(tag);
	}

	DialogFragment settled() {
		return dialog("billSettledDialog");
	}

	@Test
	public void amountEntryAndTakeAway() {
		toPayment("Cola");
		click(R.id.numpad_button_2, R.id.numpad_button_0, R.id.numpad_button_0, R.id.numpad_button_0);
		assertEquals("20.00", ((TextView) payment.findViewById(R.id.payment_amount_received_text)).getText().toString());
		assertTrue(screen(), screen().contains("Change|17.10|"));
		click(R.id.payment_button_takeaway);
		ShadowLooper.idleMainLooper();
		assertTrue(screen(), screen().contains("2.90|TA|"));
	}

	@Test
	public void payCash() {
		toPayment("Cola");
		click(R.id.numpad_button_pay_10, R.id.payment_button_pay_cash);
		assertTrue(text(settled().getDialog().getWindow().getDecorView()).contains("Change|7.10|"));
		PosTestSupport.waitFor(() -> printer.server.getDrawerPulses() == 1);
	}

	@Test
	public void bookCardManually() {
		toPayment("Cola");
		click(R.id.payment_button_pay_card);
		Dialog card = dialog("payWithCardDialog").getDialog();
		assertFalse("OK waits for a card type", card.findViewById(R.id.paywithcard_commit).isEnabled());
		card.findViewById(R.id.paywithcard_paymenttype_dc).performClick();
		card.findViewById(R.id.paywithcard_commit).performClick();
		assertEquals(PaymentType.DC, settled().getArguments().getSerializable("paymentType"));
	}

	/** Adds the tip PLU (number TRINKG, a staff tip in money) to the shop's master data. */
	static void addTipPlu() throws Exception {
		File file = new File(PosTestSupport.portalData(), "masterData.json");
		JsonObject master = JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
		master.getAsJsonObject("masterData").getAsJsonArray("products").add(JsonParser.parseString("{id: 199, name: Trinkgeld,"
				+ " nameShort: Trinkgeld, type: TIP_STAFF, taxId: 4, taxBasePrice: 'EUR 0.00', productParts: []}"));
		master.getAsJsonObject("masterData").getAsJsonArray("plus").add(JsonParser.parseString("{id: 299, name: Trinkgeld, number: TRINKG,"
				+ " priceGross: 'EUR 0.00', fractionBaseUnit: _MONEY, fractionInputUnit: _MONEY, fractionScale: 2, fractionMultiplier: 1,"
				+ " scanCodes: [], prodId: 199, salesTypeSetting: POS_DEFAULT}"));
		Files.write(file.toPath(), master.toString().getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void payByCardTerminalWithTip() throws Exception {
		OpiTerminal terminal = PosTestSupport.startCardTerminal("50.00");
		PosTestSupport.editDeviceConfig(c -> {
			c.getAsJsonObject("specialParams").addProperty("pos.tipPrompt.title", "Trinkgeld?");
			c.getAsJsonObject("specialParams").addProperty("pos.tipPrompt.button.1", "10%;true");
		});
		addTipPlu();
		try {
			toPayment("Cola");
			click(R.id.payment_button_pay_card);
			Dialog tip = dialog("payWithTipPromptDialog").getDialog();
			// only the configured button and "no tip"
			assertEquals("10% (0.29€)|No tip|", text((View) tip.findViewById(R.id.tipprompt_btn1).getParent()) + text((View) tip.findViewById(R.id.tipprompt_btn6).getParent()));
			tip.findViewById(R.id.tipprompt_btn1).performClick();
			assertEquals(PaymentType.PAYTERMINAL, settled().getArguments().getSerializable("paymentType"));
			assertEquals("3.19", settled().getArguments().getString("totalGross"));
			assertEquals(new BigDecimal("3.19"), terminal.getOpenTotal());
			PosTestSupport.waitFor(() -> printer.server.getText().contains("HAENDLERBELEG"));
		} finally {
			terminal.stop();
		}
	}

	@Test
	public void discountAtPayment() {
		toPayment("Cola");
		click(R.id.payment_button_discount);
		ListView list = dialog("discountSelectionDialog").getDialog().findViewById(R.id.discountselection_discount_list);
		shadowOf(list).populateItems();
		shadowOf(list).performItemClick(0);
		ShadowLooper.idleMainLooper();
		assertEquals("2.61", ((TextView) payment.findViewById(R.id.payment_total_gross_text)).getText().toString());
		assertTrue(screen(), screen().contains("Personal 10 %"));
	}

	@Test
	public void payByInvoiceWithEditedCustomer() throws Exception {
		toPayment("Cola");
		click(R.id.payment_button_invoice);
		Dialog invoice = dialog("payWithOpiDialog").getDialog();
		((TextView) invoice.findViewById(R.id.pay_invoice_customer_searchfield)).setText("Müller");
		invoice.findViewById(R.id.pay_invoice_customer_searchdo).performClick();
		PosTestSupport.waitFor(() -> "1001".contentEquals(((TextView) invoice.findViewById(R.id.pay_invoice_customer_number)).getText()));
		invoice.findViewById(R.id.pay_invoice_customer_edit).performClick();
		((TextView) invoice.findViewById(R.id.pay_invoice_customer_phone)).setText("030 7654321");
		invoice.findViewById(R.id.pay_invoice_customer_edit).performClick();
		((TextView) invoice.findViewById(R.id.pay_invoice_invoice_note)).setText("Bewirtung");
		invoice.findViewById(R.id.paywithinvoice_commit).performClick();
		assertEquals(PaymentType.INVOICE, settled().getArguments().getSerializable("paymentType"));
		assertTrue(String.valueOf(settled().getArguments().getSerializable("paymentInfo")).matches("\\d{4}-00001"));
		File state = new File(PosTestSupport.portalData().getParentFile(), "received/state.json");
		String customers = new String(Files.readAllBytes(state.toPath()), StandardCharsets.UTF_8);
		assertTrue(customers, customers.contains("030 7654321") && customers.indexOf("Müller Bau GmbH") == customers.lastIndexOf("Müller Bau GmbH"));
	}

	/** A customer card read by NFC on the payment screen pays from its online account. */
	@Test
	public void payFromOnlineAccountByCard() {
		toPayment("Cola");
		Tag card = Tag.createMockTag(new byte[] {(byte) 0x90, 0, 0, 0, 1}, new int[0], new Bundle[0], 0L);
		InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(payment,
				new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, card));
		assertEquals(PaymentType.ONLINE, settled().getArguments().getSerializable("paymentType"));
		String dialog = text(settled().getDialog().getWindow().getDecorView());
		assertTrue(dialog, dialog.contains("50.00|") && dialog.contains("47.10|"));
	}

	/** With a TSE the dialog waits for the signature before it offers the receipt and the e-bill QR code. */
	@Test
	public void settledDialogTseReceiptAndEBill() throws Exception {
		TseServer tse = new TseServer();
		tse.start(0);
		tse.initialize("1-1");
		PosTestSupport.editDeviceConfig(c -> {
			c.getAsJsonObject("pos").addProperty("tseType", "SwissBit");
			c.getAsJsonObject("pos").addProperty("tseParams", "127.0.0.1:" + tse.getPort());
			c.getAsJsonObject("pos").getAsJsonObject("printConfig").addProperty("ebill", true);
		});
		try {
			toPayment("Cola");
			click(R.id.numpad_button_pay_exact_amount, R.id.payment_button_pay_cash);
			Dialog settled = settled().getDialog();
			TextView signature = settled.findViewById(R.id.paymentfinish_signature);
			PosTestSupport.waitFor(() -> signature.getText().toString().startsWith("TSE: Beleg wurde signiert (#"));
			settled.findViewById(R.id.paymentfinish_print_receipt_button).performClick();
			PosTestSupport.waitFor(() -> printer.server.getText().contains("Cola"));
			settled.findViewById(R.id.paymentfinish_ebill_display).performClick();
			ShadowLooper.idleMainLooper();
			ImageView qr = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_display_ebill_qrcode);
			assertEquals(200, ((BitmapDrawable) qr.getDrawable()).getBitmap().getWidth());
		} finally {
			tse.stop();
		}
	}
}
