/*
 * Drives the reprint screen after a bill has been settled on the sale screen, in three ways:
 * printing the bill again, showing its e-bill QR code in a dialog, and fetching an invoice-paid
 * bill's PDF for an outside viewer. Each test builds the sale screen and settles the bill through
 * the PostVoidTest and PosTestSupport helpers. It then opens RePrintBillActivity from the sale
 * screen's reprint action. Asynchronous results, such as the printer text, the invoice dialog and
 * the viewer intent, are polled with waitFor rather than asserted at once.
 */
package com.lorbedex.oos.pos.app.payment;

import static com.lorbedex.oos.pos.PosTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorbedex.oos.pos.PosTestSupport;
import com.lorbedex.oos.pos.R;
import com.lorbedex.oos.pos.app.sale.PostVoidTest;
import com.lorbedex.oos.pos.app.service.EBillServiceTest;

import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;


/** Reprint a bill, show its e-bill QR, download its invoice from the back office and hand it to a PDF viewer. */
@RunWith(RobolectricTestRunner.class)
public class RePrintBillTest {

	/**
	 * As a JUnit rule, a fresh BillPrinter is set up before each test and torn down after it; only
	 * reprintsBill reads its server text.
	 */
	@Rule
	public final PosTestSupport.BillPrinter printer = new PosTestSupport.BillPrinter();

	@Test
	public void reprintsBill() {
		Activity sale = PostVoidTest.saleScreen();
		// Paying 10 with cash settles the single bill, so the reprint screen has exactly one bill
		// to preview.
		PostVoidTest.settle(sale, R.id.numpad_button_pay_10, R.id.payment_button_pay_cash);
		RePrintBillActivity reprint = PostVoidTest.open(sale, R.id.action_reprint, RePrintBillActivity.class);
		assertTrue("the one bill is previewed", reprint.findViewById(R.id.transaction_lines_container).isShown());
		reprint.findViewById(R.id.reprint_commit).performClick();
		// Committing closes the screen at once, while the printing itself finishes later, so the
		// printed text is polled instead of asserted.
		assertTrue(reprint.isFinishing());
		waitFor(() -> printer.server.getText().contains("1 Cola"));
	}

	@Test
	public void showsEBillQr() throws Exception {
		// The e-bill print option is switched on in the device config before any screen is built;
		// only then is the QR button expected to be visible.
		PosTestSupport.editDeviceConfig(c -> c.getAsJsonObject("pos").getAsJsonObject("printConfig").addProperty("ebill", true));
		Activity sale = PostVoidTest.saleScreen();
		PostVoidTest.settle(sale, R.id.numpad_button_pay_exact_amount, R.id.payment_button_pay_cash);
		RePrintBillActivity reprint = PostVoidTest.open(sale, R.id.action_reprint, RePrintBillActivity.class);
		View qrButton = reprint.findViewById(R.id.reprint_ebill_display);
		assertEquals(View.VISIBLE, qrButton.getVisibility());
		qrButton.performClick();
		// The click shows its dialog through work posted to the main looper, and idling runs that
		// work so getLatestDialog can return the dialog.
		ShadowLooper.idleMainLooper();
		ImageView qr = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_display_ebill_qrcode);
		String url = EBillServiceTest.decodeQr(((BitmapDrawable) qr.getDrawable()).getBitmap());
		// The pattern accepts any loopback port, an eight-digit group and a last integer that may
		// be negative; every other path segment must match exactly.
		assertTrue(url, url.matches("http://127\\.0\\.0\\.1:\\d+/if/posconnect/ebill001/ebill/4711/1/1/\\d{8}/1/3/-?\\d+"));
	}

	@Test
	public void downloadsInvoice() throws Exception {
		Activity sale = PostVoidTest.saleScreen();
		PaymentActivity payment = PosTestSupport.sellAndPay(sale, "Cola");
		payment.findViewById(R.id.payment_button_invoice).performClick();
		// The invoice dialog is a fragment added later, so it is polled for by its tag before its
		// views are used.
		waitFor(() -> payment.getFragmentManager().findFragmentByTag("payWithOpiDialog") != null);
		Dialog invoice = ((DialogFragment) payment.getFragmentManager().findFragmentByTag("payWithOpiDialog")).getDialog();
		((TextView) invoice.findViewById(R.id.pay_invoice_customer_searchfield)).setText("Müller");
		invoice.findViewById(R.id.pay_invoice_customer_searchdo).performClick();
		// The customer search is asynchronous and is complete once customer number 1001 appears
		// for the searched name.
		waitFor(() -> "1001".contentEquals(((TextView) invoice.findViewById(R.id.pay_invoice_customer_number)).getText()));
		((TextView) invoice.findViewById(R.id.pay_invoice_invoice_note)).setText("Bewirtung");
		invoice.findViewById(R.id.paywithinvoice_commit).performClick();
		waitFor(() -> payment.getFragmentManager().findFragmentByTag("billSettledDialog") != null);

		// The reprint screen is opened from the sale screen, not from the payment screen, after
		// billSettledDialog has shown that the invoice payment went through.
		RePrintBillActivity reprint = PostVoidTest.open(sale, R.id.action_reprint, RePrintBillActivity.class);
		reprint.findViewById(R.id.reprint_invoice).performClick();
		waitFor(() -> shadowOf(reprint).peekNextStartedActivity() != null);
		Intent view = shadowOf(reprint).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/pdf", view.getType());
		// Without the read grant, the viewer could not open the content URI that the provider
		// serves.
		assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		assertTrue(view.getData().toString(), view.getData().toString().matches(
				"content://com\\.lorbedex\\.oos\\.pos\\.provider/external_files/Documents/invoices/invoice-\\d{4}-00001\\.pdf"));
		// what the viewer reads through the provider (the descriptor stays open: closing one needs java.io opened to Robolectric)
		byte[] pdf = new FileInputStream(reprint.getContentResolver().openFileDescriptor(view.getData(), "r").getFileDescriptor()).readAllBytes();
		// ISO-8859-1 maps each byte to exactly one char, so the binary PDF converts to text
		// without loss and the header and the note can be searched.
		String text = new String(pdf, StandardCharsets.ISO_8859_1);
		assertTrue(text.startsWith("%PDF-") && text.contains("Bewirtung"));
	}
}
