/*
 * Pays a sale with e-bills switched on, reads the e-bill QR code from the settled dialog and
 * decodes it to a URL. The back-office stub is stopped while the first EBillService run happens,
 * so nothing is uploaded. It is then restarted on the same port and the service is run again from
 * the intent of its repeating alarm. The test then checks that the stub holds one e-bill and that
 * the QR code's URL serves it.
 */
package com.lorbedex.oos.pos.app.service;

import static com.lorbedex.oos.pos.PosTestSupport.portal;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lorbedex.oos.pos.PosTestSupport;
import com.lorbedex.oos.pos.R;
import com.lorbedex.oos.pos.app.payment.PaymentActivity;
import com.lorbedex.oos.pos.app.sale.PostVoidTest;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;


/** The e-bill made at payment, shown as QR code and uploaded to the back office by EBillService. */
@RunWith(RobolectricTestRunner.class)
public class EBillServiceTest {

	@Rule
	public final PosTestSupport.BillPrinter printer = new PosTestSupport.BillPrinter();

	/** The text of the QR code the bitmap shows. */
	public static String decodeQr(Bitmap bitmap) throws Exception {
		// Reads all pixels row by row, with the bitmap's width as the row stride, into the array
		// ZXing's luminance source takes.
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		// The binarizer turns the pixels into black and white for the QR reader; decode throws if
		// it finds no QR code.
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
	}

	/** Runs the service for this intent (its onHandleIntent, here on the test thread). */
	static void run(Intent intent) {
		// handleIntent runs synchronously, so the assertions after each call see the upload's
		// result.
		Robolectric.buildIntentService(EBillService.class, intent).create().handleIntent();
	}

	/** Paid while the back office is down: the first send fails, the 5-minute alarm sends it once it is back; the QR code leads to it. */
	@Test
	public void eBillIsSentByTheAlarm() throws Exception {
		PosTestSupport.editDeviceConfig(c -> c.getAsJsonObject("pos").getAsJsonObject("printConfig").addProperty("ebill", true));
		Activity sale = PostVoidTest.saleScreen();
		// Settles the sale with the exact amount in cash, which brings up the settled dialog with
		// its e-bill display.
		PaymentActivity payment = PostVoidTest.settle(sale, R.id.numpad_button_pay_exact_amount, R.id.payment_button_pay_cash);
		((DialogFragment) payment.getFragmentManager().findFragmentByTag("billSettledDialog")).getDialog()
				.findViewById(R.id.paymentfinish_ebill_display).performClick();
		ShadowLooper.idleMainLooper();
		ImageView qr = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_display_ebill_qrcode);
		String url = decodeQr(((BitmapDrawable) qr.getDrawable()).getBitmap());

		// The port is kept so the restarted stub answers at the same address the app and the QR
		// URL use.
		int port = portal().getPort();
		portal().stop();
		Intent started;
		// Skips services started before it until EBillService's own start intent is reached.
		do {
			started = shadowOf(sale.getApplication()).getNextStartedService();
		} while (!started.getComponent().getClassName().equals(EBillService.class.getName()));
		run(started);
		portal().start(port);
		// The send while the stub was down left no e-bill at the back office.
		assertTrue(portal().getEBills().isEmpty());

		Intent alarm = null;
		// Looks through every scheduled alarm for the one aimed at EBillService; its interval must
		// be 5 × 60 × 1000 = 300000 ms.
		for (ShadowAlarmManager.ScheduledAlarm scheduled : shadowOf(sale.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
			Intent intent = shadowOf(scheduled.operation).getSavedIntent();
			if (intent.getComponent().getClassName().equals(EBillService.class.getName())) {
				assertEquals(5 * 60 * 1000, scheduled.interval);
				alarm = intent;
			}
		}
		run(alarm);
		assertEquals(1, portal().getEBills().size());
		// Fetched only after the alarm run, so the page shows the uploaded e-bill.
		try (InputStream page = new URL(url).openStream()) {
			String text = new String(page.readAllBytes(), StandardCharsets.UTF_8);
			assertTrue(text, text.contains("Café Lindenhof") && text.contains("1 Cola") && text.contains("Total EUR"));
		}
	}
}
