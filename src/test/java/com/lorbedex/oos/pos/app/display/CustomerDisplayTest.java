package com.lorbedex.oos.pos.app.display;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.display.DisplayManager;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;

import com.lorbedex.oos.pos.PosTestSupport;
import com.lorbedex.oos.pos.R;
import com.lorbedex.oos.pos.app.base.PosApplication;
import com.lorbedex.oos.pos.app.event.PosEngineEventDispatcher;
import com.lorbedex.oos.pos.app.event.SendPosEventToCustomerDisplayTask;
import com.lorbedex.oos.pos.app.payment.PaymentActivity;
import com.lorbedex.oos.pos.app.sale.PostVoidTest;
import com.lorbedex.oos.pos.app.service.EBillServiceTest;
import com.lorbedex.oos.pos.app.setup.SettingsActivity;
import com.lorbedex.oos.pos.app.setup.SplashActivity;
import com.lorbedex.oos.pos.business.engine.PosEvent.PaymentSumupRequestedEvent;
import com.lorbedex.oos.pos.entity.config.HostConfiguration;

import com.google.gson.JsonParser;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * What the POS sells shows on the customer display device (this app in role
 * CUSTOMER_DISPLAY, reached over HTTP on its port 36524) and on a second screen attached to the
 * POS (CustomerDisplayPresentation).
 */
@RunWith(RobolectricTestRunner.class)
public class CustomerDisplayTest {

	/** The display device's key in the back office's data (stubs/data/portal/customerDisplayConfig.json). */
	static final String DISPLAY_KEY = "47113456";

	/** A POS that sends its events to the display device on this machine. */
	private static void posWithCustomerDisplay() throws Exception {
		PosTestSupport.editDeviceConfig(config -> {
			config.getAsJsonObject("pos").addProperty("customerDisplayUri", "http://127.0.0.1:36524/");
			config.add("customerDisplay", JsonParser.parseString("{posAuth:'cd-theke',headerText:'Willkommen',footerText:null}"));
			config.add("specialParams", JsonParser.parseString("{'cd.ebill.qrdesc':'Ihr Beleg'}"));
			config.getAsJsonObject("pos").getAsJsonObject("printConfig").addProperty("ebill", true);
		});
		PosTestSupport.pair(PosTestSupport.COUNTER_KEY);
		PosTestSupport.openShift();
	}

	/**
	 * The display device's parts as its Splash starts them in role CUSTOMER_DISPLAY: the event
	 * server, then the display screen. On their own device they run in their own process with
	 * their own event dispatcher; beside the POS they get one of their own here too, so what they
	 * show can only have come over the network from the POS.
	 */
	private static CustomerDisplayActivity startDisplay() {
		PosEngineEventDispatcher displayDispatcher = new PosEngineEventDispatcher();
		PosEventRetrievalServer server = new PosEventRetrievalServer("cd-theke");
		ReflectionHelpers.setField(server, "engineListener", displayDispatcher);
		server.startListening();
		ActivityController<CustomerDisplayActivity> controller = Robolectric.buildActivity(CustomerDisplayActivity.class).create();
		ReflectionHelpers.setField(controller.get(), "eventDispatcher", displayDispatcher);
		for (Fragment fragment : controller.get().getFragmentManager().getFragments()) {
			ReflectionHelpers.setField(fragment, "eventDispatcher", displayDispatcher);
		}
		return controller.start().resume().visible().get();
	}

	private static boolean shows(View view, String... texts) {
		for (String text : texts) {
			if (PosTestSupport.findText(view, text) == null) {
				return false;
			}
		}
		return true;
	}

	@Test
	public void saleShowsOnTheDisplayDeviceAndTheSecondScreen() throws Exception {
		int screen = ShadowDisplayManager.addDisplay("w640dp-h360dp", Display.TYPE_EXTERNAL);
		DisplayManager displays = (DisplayManager) PosApplication.getInstance().getSystemService(Context.DISPLAY_SERVICE);
		Shadows.shadowOf(displays.getDisplay(screen)).setFlags(Display.FLAG_PRESENTATION);
		posWithCustomerDisplay();
		View display = startDisplay().getWindow().getDecorView();
		// a request without an event (a browser's GET) is refused, and the display goes on serving the POS
		HttpURLConnection get = (HttpURLConnection) new URL("http://127.0.0.1:36524/").openConnection();
		assertEquals(400, get.getResponseCode());
		Activity sale = PosTestSupport.startApp();
		for (String label : new String[] { "Cola", "Kaffee" }) {
			View button = PosTestSupport.findText(sale.findViewById(R.id.screen_menu_fragment), label);
			while (!button.hasOnClickListeners()) {
				button = (View) button.getParent();
			}
			button.performClick();
		}

		PosTestSupport.waitFor(() -> shows(display, "Willkommen", "Cola", "2.90", "Kaffee", "2.60", "5.50"));
		View second = PosTestSupport.field(sale, CustomerDisplayPresentation.class).getWindow().getDecorView();
		assertTrue(shows(second, "Willkommen", "1 x Cola   2.90", "1 x Kaffee   2.60", "5.50"));

		// total void: both screens are cleared
		sale.findViewById(R.id.menu_button_totalvoid_button).performLongClick();
		PosTestSupport.waitFor(() -> shows(display, sale.getString(R.string.no_bill)) && PosTestSupport.findText(display, "Cola") == null);
		assertNull(PosTestSupport.findText(second, "5.50"));
	}

	/** The settled bill, then its e-bill QR code with the configured text. */
	@Test
	public void settledBillAndItsEBillReachTheDisplay() throws Exception {
		posWithCustomerDisplay();
		CustomerDisplayActivity display = startDisplay();
		Activity sale = PosTestSupport.startApp();
		PaymentActivity payment = PostVoidTest.settle(sale, R.id.numpad_button_pay_exact_amount, R.id.payment_button_pay_cash);
		PosTestSupport.waitFor(() -> shows(display.getWindow().getDecorView(), "Cola", "Received", "0.00"));

		((DialogFragment) payment.getFragmentManager().findFragmentByTag("billSettledDialog")).getDialog()
				.findViewById(R.id.paymentfinish_ebill_display).performClick();
		PosTestSupport.waitFor(() -> display.ebillContainer.getVisibility() == View.VISIBLE);
		ImageView posQr = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_display_ebill_qrcode);
		assertEquals(EBillServiceTest.decodeQr(((BitmapDrawable) posQr.getDrawable()).getBitmap()),
				EBillServiceTest.decodeQr(((BitmapDrawable) display.ebillQrcode.getDrawable()).getBitmap()));
		assertEquals("Ihr Beleg", display.ebillQrDesc.getText().toString());

	}

	/**
	 * The display device from its launcher: with the back office down it starts with the
	 * configuration it stored at pairing; a SumUp request finds no SumUp key there; a long press
	 * on the payment box opens the configuration refresh.
	 */
	@Test
	public void displayDeviceStartsOnItsStoredConfiguration() throws Exception {
		PosTestSupport.pair(DISPLAY_KEY);
		PosTestSupport.stopPortal();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		PosTestSupport.waitFor(splash::isFinishing);
		Activity display = Robolectric.buildActivity(CustomerDisplayActivity.class, Shadows.shadowOf(splash).getNextStartedActivity())
				.setup().get();
		assertTrue(shows(display.getWindow().getDecorView(), "Willkommen im Café Lindenhof", "Vielen Dank für Ihren Besuch"));

		while (Shadows.shadowOf(display).getNextStartedActivityForResult() != null) {
			// what Splash started
		}
		new SendPosEventToCustomerDisplayTask(new PaymentSumupRequestedEvent(1, "1-1-7", null), display,
				new HostConfiguration("http://127.0.0.1:36524/", 2000)).run();
		PosTestSupport.waitFor(() -> "SumUp key not configured. refresh device config!".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(Shadows.shadowOf(display).getNextStartedActivityForResult());

		display.findViewById(R.id.customer_display_payment_container_box).performLongClick();
		Intent settings = Shadows.shadowOf(display).getNextStartedActivity();
		assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
		assertTrue(settings.getBooleanExtra(SettingsActivity.updateConfigExtra, false));
	}
}
