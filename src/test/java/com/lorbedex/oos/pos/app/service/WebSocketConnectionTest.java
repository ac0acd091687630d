package com.lorbedex.oos.pos.app.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.util.Base64;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lorbedex.oos.pos.PosTestSupport;
import com.lorbedex.oos.pos.R;
import com.lorbedex.oos.pos.app.base.InstantMessageActivity;
import com.lorbedex.oos.pos.app.base.PosApplication;

import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.possocket.PosSocketServer;

/** Requests the back office sends over /posConnectSocket and the POS's answers. */
@RunWith(RobolectricTestRunner.class)
public class WebSocketConnectionTest {

	private PosSocketServer backOffice;

	/**
	 * Puts the websocket stand-in in front of the portal stand-in on the port the app was given,
	 * then pairs the restaurant POS, opens its shift and starts the app; the POS connects by itself.
	 */
	private void connect() throws Exception {
		int port = PosTestSupport.portal().getPort();
		PosTestSupport.portal().stop();
		PosTestSupport.portal().start(0);
		backOffice = new PosSocketServer(PosTestSupport.portal().getPort());
		backOffice.start(port);
		PosTestSupport.pair(PosTestSupport.RESTAURANT_KEY);
		PosTestSupport.openShift();
		PosTestSupport.startApp();
		assertTrue(backOffice.awaitPos(20000));
	}

	private JsonObject request(String name, String body) throws Exception {
		return backOffice.request(name, JsonParser.parseString(body).getAsJsonObject(), 20000);
	}

	@After
	public void stop() throws Exception {
		if (backOffice != null) {
			backOffice.stop();
		}
	}

	@Test
	public void instantMessagePopsUp() throws Exception {
		connect();
		// the back office is away longer than the POS's first try to connect again; it connects once it is back
		int port = backOffice.getPort();
		backOffice.stop();
		Thread.sleep(7000);
		backOffice = new PosSocketServer(PosTestSupport.portal().getPort());
		backOffice.start(port);
		assertTrue(backOffice.awaitPos(20000));
		assertEquals("RECEIVED", request("instantMessageRequest", "{\"message\":\"Hi\",\"sender\":\"Office\"}").get("status").getAsString());
		PosTestSupport.waitFor(() -> shadowOf(PosApplication.getInstance()).peekNextStartedActivity() != null);
		Intent popup = shadowOf(PosApplication.getInstance()).getNextStartedActivity();
		InstantMessageActivity shown = Robolectric.buildActivity(InstantMessageActivity.class, popup).setup().get();
		assertEquals("Hi", ((TextView) shown.findViewById(R.id.instant_message_body)).getText().toString());
		assertTrue(((TextView) shown.findViewById(R.id.instant_message_title)).getText().toString().contains("Office"));
	}

	/** A remote order on table 3 is booked, looked up and paid; a wrong amount, a second payment and an unknown PLU are refused. */
	@Test
	public void remoteOrderIsBookedLookedUpAndPaid() throws Exception {
		connect();
		JsonObject order = request("postPosOrderRequest", "{\"plsToken\":\"3\",\"plus\":[\"1\",\"4\"]}");
		assertEquals("ACCEPTED", order.get("status").getAsString());
		assertEquals("3", order.get("plsToken").getAsString());
		String session = order.get("sessionToken").getAsString();

		JsonObject bill = request("billBySession", "{\"sessionToken\":\"" + session + "\"}");
		assertEquals(session, bill.get("fullbillId").getAsString());
		assertEquals("Cola", bill.getAsJsonArray("billPositions").get(0).getAsJsonObject().get("name").getAsString());
		assertEquals("Kaffee", bill.getAsJsonArray("billPositions").get(1).getAsJsonObject().get("name").getAsString());
		String total = bill.get("totalGross").getAsString();

		String pay = "{\"fullbillId\":\"" + session + "\",\"paymentType\":\"CC\",\"paymentInfo\":\"card 4711\",\"oldAmount\":\"EUR 0.00\",\"newAmount\":\"EUR 0.00\",\"payAmount\":\"";
		assertEquals("WRONGAMOUNT", request("payBillRequest", pay + "EUR 0.01\"}").get("status").getAsString());
		JsonObject paid = request("payBillRequest", pay + total + "\"}");
		assertEquals("SUCCESS", paid.get("status").getAsString());
		assertTrue(new String(Base64.decode(paid.get("receipt").getAsString(), Base64.DEFAULT), StandardCharsets.ISO_8859_1).contains("Kaffee"));
		assertEquals("OTHER", request("payBillRequest", pay + total + "\"}").get("status").getAsString());
		assertEquals("POS_REFUSED", request("postPosOrderRequest", "{\"plsToken\":\"5\",\"plus\":[\"1\",\"NOPE\"]}").get("status").getAsString());
	}
}
