package com.lorbedex.oos.pos.app.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.lorbedex.oos.pos.PosTestSupport;
import com.lorbedex.oos.pos.R;
import com.lorbedex.oos.pos.app.display.CustomerDisplayActivity;
import com.lorbedex.oos.pos.app.display.PosEventRetrievalServer;
import com.lorbedex.oos.pos.app.setup.OpiTerminalReconciliationPreference;
import com.lorbedex.oos.pos.app.setup.SettingsActivity;
import com.lorbedex.oos.pos.entity.PaymentType;

import com.google.gson.JsonParser;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import stubs.printer.PrinterServer;
import stubs.spayment.SPaymentApp;
import stubs.sumup.SumUpApp;

/** A bill paid by card through the SPayment app on the device; declined card, lost terminal line. */
@RunWith(RobolectricTestRunner.class)
public class CardAppPaymentTest {

	private final SPaymentApp sPayment = new SPaymentApp("Cafe Lindenhof", "T-4711");

	/** Cola 2.90 + Kaffee 2.60 = 5.50 on the counter POS with SPayment as its card payment. */
	private Activity sale;

	private PaymentActivity sPaymentBill() throws Exception {
		PosTestSupport.editDeviceConfig(config -> config.getAsJsonObject("pos").getAsJsonObject("posEngineConfig")
				.addProperty("cardPaymentType", "SPayment"));
		PosTestSupport.pair(PosTestSupport.COUNTER_KEY);
		PosTestSupport.openShift();
		sale = PosTestSupport.startApp();
		return PosTestSupport.sellAndPay(sale, "Cola", "Kaffee");
	}

	/** The app opened by the activity's next request answers it; returns the request's action. */
	private String answerSPayment(Activity activity) {
		return answerSPayment(activity, false);
	}

	/** As above, or the user cancels the app, which then answers nothing. */
	private String answerSPayment(Activity activity, boolean cancel) {
		ShadowActivity shadow = Shadows.shadowOf(activity);
		PosTestSupport.waitFor(() -> {
			while (shadow.peekNextStartedActivityForResult() != null) {
				Intent next = shadow.peekNextStartedActivityForResult().intent;
				if (next.getAction() != null && next.getAction().startsWith("de.spayment.")) {
					return true;
				}
				shadow.getNextStartedActivityForResult();
			}
			return false;
		});
		Intent request = shadow.getNextStartedActivityForResult().intent;
		if (cancel) {
			shadow.receiveResult(request, Activity.RESULT_CANCELED, null);
		} else {
			SPaymentApp.Answer answer = sPayment.answer(request);
			shadow.receiveResult(request, answer.resultCode, answer.data);
		}
		PosTestSupport.waitFor(() -> true);
		return request.getAction();
	}

	private static AlertDialog alert() {
		PosTestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static Bundle settled(PaymentActivity payment) {
		PosTestSupport.waitFor(() -> payment.getFragmentManager().findFragmentByTag("billSettledDialog") != null);
		return payment.getFragmentManager().findFragmentByTag("billSettledDialog").getArguments();
	}

	@Test
	public void paysByCardThroughSPayment() throws Exception {
		PrinterServer printer = PosTestSupport.startPrinter(19100);
		PaymentActivity payment = sPaymentBill();
		// first payment of the day: the app is not logged on, the POS logs it on and asks to pay again
		payment.findViewById(R.id.payment_button_pay_card).performClick();
		assertEquals("de.spayment.akzeptanz.TRANSACTION", answerSPayment(payment));
		assertEquals("de.spayment.akzeptanz.S_SWITCH_CONNECT", answerSPayment(payment));
		alert().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		PosTestSupport.waitFor(() -> payment.getFragmentManager().findFragmentByTag("payWithSPaymentDialog") == null);

		payment.findViewById(R.id.payment_button_pay_card).performClick();
		assertEquals("de.spayment.akzeptanz.TRANSACTION", answerSPayment(payment));
		Bundle bill = settled(payment);
		assertEquals(PaymentType.PAYTERMINAL, bill.getSerializable("paymentType"));
		assertTrue(bill.getString("paymentInfo"), bill.getString("paymentInfo").startsWith("SPayment:girocard:Cafe Lindenhof:T-4711:000001"));

		// the day's reconciliation, from the settings; the first one the user cancels in the app
		Shadows.shadowOf(sale).clickMenuItem(R.id.action_settings);
		Activity settings = Robolectric.buildActivity(SettingsActivity.class, Shadows.shadowOf(sale).getNextStartedActivity()).setup().get();
		PosTestSupport.waitFor(() -> true);
		ListView list = settings.findViewById(android.R.id.list);
		for (boolean cancel : new boolean[] { true, false }) {
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				if (list.getAdapter().getItem(i) instanceof OpiTerminalReconciliationPreference) {
					list.performItemClick(null, i, i);
				}
			}
			alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			assertEquals("de.spayment.akzeptanz.RECONCILIATION", answerSPayment(settings, cancel));
			assertEquals(cancel ? "Reconciliation failed: nodata" : "Reconciliation ok", ShadowToast.getTextOfLatestToast());
		}
		// the card receipt of the payment, then the day's totals
		PosTestSupport.waitFor(() -> printer.getText().contains("Zahlung EUR 5.50") && printer.getText().contains("Anzahl 1\nSumme EUR 5.50"));
	}

	@Test
	public void declinedCardLeavesTheBillOpen() throws Exception {
		PaymentActivity payment = sPaymentBill();
		sPayment.answer(new Intent("de.spayment.akzeptanz.S_SWITCH_CONNECT").putExtra("APP_ID", "WSM"));
		sPayment.setCardLimitCents(500);
		payment.findViewById(R.id.payment_button_pay_card).performClick();
		answerSPayment(payment);
		String message = Shadows.shadowOf(alert()).getMessage().toString();
		assertTrue(message, message.contains("DECLINED") && message.contains("LIMIT_EXCEEDED"));
		assertNull(payment.getFragmentManager().findFragmentByTag("billSettledDialog"));
	}

	/** The terminal booked the payment but its answer was lost: "repeat last message" fetches it and the bill is settled. */
	@Test
	public void lostAnswerIsFetchedAgain() throws Exception {
		PaymentActivity payment = sPaymentBill();
		sPayment.answer(new Intent("de.spayment.akzeptanz.S_SWITCH_CONNECT").putExtra("APP_ID", "WSM"));
		sPayment.setDropNextAnswer(true);
		payment.findViewById(R.id.payment_button_pay_card).performClick();
		answerSPayment(payment);
		alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("de.spayment.akzeptanz.REPEAT_LAST_MESSAGE", answerSPayment(payment));
		assertEquals(PaymentType.PAYTERMINAL, settled(payment).getSerializable("paymentType"));
	}

	/**
	 * The customer display is this app on another device; here its parts run beside the POS
	 * as the display's start would run them: the event server on its port and its screen, whose
	 * SumUp app answers the payment request.
	 */
	@Test
	public void paysByCardWithSumUpOnTheCustomerDisplay() throws Exception {
		PosTestSupport.editDeviceConfig(config -> {
			config.getAsJsonObject("pos").getAsJsonObject("posEngineConfig").addProperty("cardPaymentType", "SumUp");
			config.getAsJsonObject("pos").getAsJsonObject("posEngineConfig").addProperty("cardPaymentProviderId", "AFF-42");
			config.getAsJsonObject("pos").addProperty("customerDisplayUri", "http://127.0.0.1:36524/");
			config.add("customerDisplay", JsonParser.parseString("{posAuth:'cd',headerText:null,footerText:null,cardPaymentProviderId:'AFF-42'}"));
		});
		PosTestSupport.pair(PosTestSupport.COUNTER_KEY);
		PosTestSupport.openShift();
		PaymentActivity payment = PosTestSupport.sellAndPay(PosTestSupport.startApp(), "Cola", "Kaffee");
		new PosEventRetrievalServer("cd").startListening();
		Activity display = Robolectric.buildActivity(CustomerDisplayActivity.class).setup().get();

		payment.findViewById(R.id.payment_button_pay_card).performClick();
		ShadowActivity shadow = Shadows.shadowOf(display);
		PosTestSupport.waitFor(() -> shadow.peekNextStartedActivityForResult() != null
				&& "sumupmerchant".equals(shadow.peekNextStartedActivityForResult().intent.getScheme()));
		Intent request = shadow.getNextStartedActivityForResult().intent;
		SumUpApp.Answer answer = new SumUpApp("AFF-42").answer(request);
		shadow.receiveResult(request, answer.resultCode, answer.data);
		// the POS dialog, once up, asks the display for the outcome after 5 s
		ShadowLooper.idleMainLooper();
		ShadowSystemClock.advanceBy(Duration.ofSeconds(6));
		assertEquals(PaymentType.SUMUP, settled(payment).getSerializable("paymentType"));
	}
}
