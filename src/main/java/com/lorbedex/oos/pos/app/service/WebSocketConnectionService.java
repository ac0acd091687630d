/*
 * Keeps a WebSocket link between the point-of-sale device and a host and answers the host's
 * requests over it. scheduleReconnect waits 5 seconds and calls connect, which builds a socket
 * from the host URI and the stored credentials and registers this object as its listener. A
 * connect error or a disconnect drops the listener and schedules another attempt, so the link
 * retries without limit. connect is private and reached only through scheduleReconnect, so even
 * the first attempt starts after the delay. Incoming text is parsed as JSON and routed by its
 * top-level key to a handler that reads or changes bills through PosEngine and ConfigManager and
 * replies on the same socket.
 */
package com.lorbedex.oos.pos.app.service;

import android.net.TrafficStats;
import android.util.Base64;

import com.lorbedex.oos.pos.app.base.InstantMessageActivity;
import com.lorbedex.oos.pos.app.base.PosApplication;
import com.lorbedex.oos.pos.business.config.ConfigManager;
import com.lorbedex.oos.pos.business.engine.Bill;
import com.lorbedex.oos.pos.business.engine.PosEngine;
import com.lorbedex.oos.pos.business.peripheral.EscPosBillPrinter;
import com.lorbedex.oos.pos.comm.JsonTransactionDataMarshaler;
import com.lorbedex.oos.pos.entity.PLU;
import com.lorbedex.oos.pos.entity.PaymentType;
import com.lorbedex.oos.pos.entity.SalesType;
import com.lorbedex.oos.pos.entity.config.HostConfiguration;
import com.lorbedex.oos.pos.persist.common.CredentialsDao;
import com.neovisionaries.ws.client.WebSocket;
import com.neovisionaries.ws.client.WebSocketAdapter;
import com.neovisionaries.ws.client.WebSocketException;
import com.neovisionaries.ws.client.WebSocketFactory;
import com.neovisionaries.ws.client.WebSocketFrame;

import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.joda.money.BigMoney;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public class WebSocketConnectionService extends WebSocketAdapter {

	private static final Logger logger = LoggerFactory.getLogger(WebSocketConnectionService.class);

	@Inject
	HostConfiguration hostConfiguration;

	@Inject
	CredentialsDao credentialsDao;

	@Inject
	ConfigManager configManager;

	@Inject
	PosEngine posEngine;

	private void connect() {

		// Without both credentials no URL can be built, so this polls again in 5 seconds instead
		// of failing, until both are stored.
		if (credentialsDao.getUsername() == null || credentialsDao.getPassword() == null) {
			logger.info("startup(): no connection credentials (yet)");
			scheduleReconnect();
			return;
		}

		// Tags network traffic from this thread for Android's traffic statistics.
		TrafficStats.setThreadStatsTag(1934819331);
		WebSocket ws = null;
		try {
			final String url = hostConfiguration.toWsUri("/posConnectSocket");
			final String tenantId = credentialsDao.getUsername();
			final String authKey = credentialsDao.getPassword();
			// Tenant id and key travel as query parameters of the socket URL, and the connection
			// attempt is allowed 70000 ms, that is 70 seconds.
			ws = new WebSocketFactory().setConnectionTimeout(70000).createSocket(url
					+ "?X-EH2POS-TenantId=" + tenantId
					+ "&X-EH2POS-AuthKey=" + authKey);
			// Registering this object routes the socket's callbacks to the overrides below.
			ws.addListener(this);

			// Returns at once; the outcome arrives later through onConnected or onConnectError.
			ws.connectAsynchronously();
			logger.info("startup(): connectAsynchronously requested.");
		} catch (Exception e) {
			logger.error("Websocket Factory creation Error. retry in 5000ms", e);

			// ws is still null if building the URI or creating the socket threw, hence the check
			// before detaching.
			if (ws != null) {
				ws.removeListener(this); // removes this listener
			}
			scheduleReconnect();
		}

	}

	/**
	 * Acknowledges an instant message with status RECEIVED and then shows it in
	 * InstantMessageActivity. A missing msgId, message or sender makes getString throw, so nothing
	 * is sent or shown. The acknowledgement goes out before the activity starts, so a failure
	 * there still leaves the host with RECEIVED.
	 */
	public void handleInstantMessageRequest(WebSocket ws, JSONObject instantMessageRequest) {

		try {
			final String messageId = instantMessageRequest.getString("msgId");
			final String message = instantMessageRequest.getString("message");
			final String senderName = instantMessageRequest.getString("sender");

			final JSONObject response = new JSONObject();
			final JSONObject instantMessageResponseBody = new JSONObject();
			response.put("instantMessageResponse", instantMessageResponseBody);
			instantMessageResponseBody.put("msgId", messageId);
			instantMessageResponseBody.put("status", "RECEIVED");

			logger.info("sending response " + response.toString());
			ws.sendText(response.toString());

			InstantMessageActivity.start(PosApplication.getInstance(), senderName, message);
		} catch (Exception e) {
			logger.error("onPosInstantMessageRequest failed", e);
		}
	}

	/**
	 * Pays an open bill named by fullbillId and answers with a payBillResponse whose status is
	 * SUCCESS, WRONGAMOUNT, ALREADYPAID or OTHER, plus a Base64 receipt on success. A failure
	 * before the reply is built, such as a missing field or an unparsable amount, falls to the
	 * outer catch, which still replies OTHER.
	 */
	public void handlePayBillRequest(WebSocket ws, JSONObject payMessageRequest) {
		try {
			final String messageId = payMessageRequest.getString("msgId");
			String fullbillId = payMessageRequest.getString("fullbillId");

			String paymentType = payMessageRequest.getString("paymentType");
			// The three nested ifs throw only when paymentType is none of ONLINE, CC and DC; for
			// example CC passes the first test, fails the second and skips the throw.
			if (!"ONLINE".equals(paymentType))
			if (!"CC".equals(paymentType))
			if (!"DC".equals(paymentType))
				throw new RuntimeException("unsupported payType "+paymentType);

			String paymentInfo = payMessageRequest.getString("paymentInfo");
			// BigMoney.parse expects a currency code followed by an amount, such as "EUR 12.50";
			// anything else throws and ends in the OTHER reply.
			final BigMoney payAmount = BigMoney.parse(payMessageRequest.getString("payAmount"));
			BigMoney oldAmount = BigMoney.parse(payMessageRequest.getString("oldAmount"));
			BigMoney newAmount = BigMoney.parse(payMessageRequest.getString("newAmount"));

			String myKey = posEngine.getBookingKey();
			Bill bill = null;
			if (fullbillId != null && fullbillId.trim().length() > 0) {
				// Only ids that start with this device's booking key are accepted; otherwise bill
				// stays null and the reply is OTHER.
				if (fullbillId.startsWith(myKey)) {
					// The bill id is the text after the last '/', so "key/42" gives 42; with no
					// '/' the whole string is parsed, and non-digits throw NumberFormatException.
					Long billId = Long.valueOf(fullbillId.substring( fullbillId.lastIndexOf('/') +1 ));
					Bill b = posEngine.loadBill(billId);
					// A bill that already has a payment type counts as closed and is not used.
					if (b != null && b.paymentType == null) {
						bill = b;
						logger.info("requested bill#" + billId + " looks valid. using it.");
					} else
						logger.info("requested bill#" + billId + " not found or already closed. not using it.");
				} else {
					logger.info("requested session "+fullbillId+" does not match expected prefix "+myKey);
				}
			}

			final JSONObject response = new JSONObject();
			final JSONObject payBillResponseBody = new JSONObject();
			response.put("payBillResponse", payBillResponseBody);
			payBillResponseBody.put("msgId", messageId);
			if (bill == null) {
				payBillResponseBody.put("status", "OTHER");
			} else
			if (!payAmount.isSameCurrency(bill.totalGross) || !payAmount.isEqual(bill.totalGross)) {
				payBillResponseBody.put("status", "WRONGAMOUNT");
			} else
			if (bill.paymentType != null) {
				payBillResponseBody.put("status", "ALREADYPAID");
			} else {
				try {
					// PaymentType.valueOf must find a constant for the accepted string, or it
					// throws before any payment is recorded and the reply becomes OTHER.
					posEngine.addBillPayment(bill, oldAmount, newAmount, PaymentType.valueOf(paymentType), paymentInfo, "PLS");
					payBillResponseBody.put("status", "SUCCESS");

					// Reloads the bill so the printed receipt includes the payment just recorded
					// rather than the copy from before it.
					bill = posEngine.loadBill(bill.id);

					final byte[] rawEscPos = EscPosBillPrinter.generateRawEscPos(
							configManager.getFormatters(),
							configManager.getDeviceConfiguration(),
							bill,
							EscPosBillPrinter.BillPrintStyle.ExpencesReceipt
					);

					// NO_WRAP keeps the Base64 text free of line breaks, so it fits in one JSON
					// string.
					final String base64Receipt = Base64.encodeToString(rawEscPos, Base64.NO_WRAP);

					payBillResponseBody.put("receipt", base64Receipt);

				} catch (Exception e) {
					logger.error("payBill failed", e);
					// If printing or encoding fails after SUCCESS was set, status stays SUCCESS
					// and only the receipt is missing; OTHER is set only when the payment itself
					// failed.
					if (!payBillResponseBody.has("status"))
						payBillResponseBody.put("status", "OTHER");
				}
			}

			logger.info("sending response " + response.toString());
			ws.sendText(response.toString());
		} catch (Exception e) {
			logger.error("failed", e);
			// Fallback reply so the host still hears back; optString avoids throwing again when
			// msgId itself was the missing field.
			try {
				final JSONObject response = new JSONObject();
				final JSONObject payBillResponseBody = new JSONObject();
				response.put("payBillResponse", payBillResponseBody);
				payBillResponseBody.put("msgId", payMessageRequest.optString("msgId"));
				payBillResponseBody.put("status", "OTHER");
				logger.info("sending response " + response.toString());
				ws.sendText(response.toString());
			} catch (JSONException je) {
				logger.error("failed", je);
			}
		}
	}

	/**
	 * Sells the listed PLU codes as one in-house combo sale, either onto an open bill named by
	 * sessionToken or onto a new one. It answers ACCEPTED with the bill's table token and session
	 * token, or POS_REFUSED. Parse errors in the request are only logged and send no reply.
	 */
	public void handlePostPosOrderRequest(WebSocket ws, JSONObject posOrderRequest) {
		try {
			final String messageId = posOrderRequest.getString("msgId");
			// isNull is true both for an absent key and for JSON null, so either leaves the token
			// null.
			final String sessionToken = posOrderRequest.isNull("sessionToken") ? null : posOrderRequest.getString("sessionToken");
			final String plsToken = posOrderRequest.isNull("plsToken") ? null : posOrderRequest.getString("plsToken");
			final String prepaidProviderInfo = posOrderRequest.isNull("prepaidProviderInfo") ? null : posOrderRequest.getString("prepaidProviderInfo");


			Integer tableAndPartyIndex = null;
			if (plsToken != null) {
				// The table number becomes a slot index by multiplying by 10, so plsToken "7"
				// gives 70; a non-numeric token throws and no reply is sent.
				int tableNumber = Integer.parseInt( plsToken );
				tableAndPartyIndex = tableNumber * 10;
			}

			final JSONArray plus = posOrderRequest.getJSONArray("plus");
			final String[] pluCodes = new String[plus.length()];
			for (int i=0; i<pluCodes.length; i++)
				pluCodes[i] = plus.getString(i);


			String myKey = posEngine.getBookingKey();
			Bill b = null;
			// Same bill lookup as in handlePayBillRequest; when it fails, bill stays null and
			// addComboSale gets no existing bill.
			if (sessionToken != null && sessionToken.trim().length() > 0) {
				if (sessionToken.startsWith(myKey)) {
					Long billId = Long.valueOf(sessionToken.substring( sessionToken.lastIndexOf('/') +1 ));
					Bill tmp = posEngine.loadBill(billId);
					if (tmp != null && tmp.paymentType == null) {
						b = tmp;
						logger.info("requested bill#" + billId + " looks valid. using it.");
					} else
						logger.info("requested bill#" + billId + " not found or already closed. not using it.");
				} else {
					logger.info("requested session "+sessionToken+" does not match expected prefix "+myKey);
				}
			}
			final Bill bill = b;


			// Codes are trimmed before lookup, so " 123 " and "123" find the same PLU.
			PLU[] slist = new PLU[pluCodes.length];
			for (int i=0; i<slist.length; i++) {
				String pc = pluCodes[i].trim();
				logger.info("trying to sell plu '" + pc + "'");
				slist[i] = configManager.findPluByCode(pc);
			}

			Bill nb = null;
			try {
				nb = posEngine.addComboSale(bill, tableAndPartyIndex, slist, SalesType.IN_HOUSE);
				// Replaces the requested slot with the one the bill actually occupies, which the
				// reply reports.
				tableAndPartyIndex = posEngine.findSlotIndexOfBill(nb.id);

				// Non-blank prepaid info records a CC payment with null old and new amounts.
				if (prepaidProviderInfo != null && prepaidProviderInfo.trim().length() > 0)
					posEngine.addBillPayment(nb, null, null, PaymentType.CC, prepaidProviderInfo, "PLS");

			} catch (Exception e) {
				// A failure in either call is only logged. If addComboSale threw, nb stays null
				// and the reply is POS_REFUSED, but if only the payment threw, the sale stands and
				// the reply is still ACCEPTED.
				logger.error("error trying to sell "+slist.length+" plus ",e);
			}
			final Bill newBill = nb;


			final JSONObject response = new JSONObject();
			final JSONObject postPosOrderResponse = new JSONObject();
			response.put("postPosOrderResponse", postPosOrderResponse);
			postPosOrderResponse.put("msgId", messageId);
			if (newBill != null) {
				postPosOrderResponse.put("status", "ACCEPTED");
				postPosOrderResponse.put("plsToken", Bill.slotNumberToTableParty(tableAndPartyIndex));
				// The session token is the booking key with the new bill's id appended; later
				// requests send it back to find this bill.
				postPosOrderResponse.put("sessionToken", posEngine.getBookingKey()+newBill.id);
			} else {
				postPosOrderResponse.put("status", "POS_REFUSED");
			}

			logger.info("sending response " + response.toString());
			ws.sendText(response.toString());
		} catch (Exception e) {
			logger.error("failed", e);
		}
	}


	/**
	 * Each call creates its own Timer, and the task cancels it before reconnecting so the Timer's
	 * thread ends after its single run. connect then runs on that timer thread, 5000 ms after this
	 * call.
	 */
	public void scheduleReconnect() {
		final Timer t = new Timer();
		t.schedule(new TimerTask() {

			@Override
			public void run() {
				t.cancel();
				connect();
			}
		}, 5000L);
	}

	@Override
	public void onConnected(WebSocket ws, Map<String, List<String>> headers) {
		logger.info("Websocket onConnected "+ws.getState());
		// Pings every 300000 ms, that is every five minutes, while the socket stays open.
		ws.setPingInterval(300000L);
	}

	/**
	 * Only logs; reconnecting is left to onConnectError and onDisconnected.
	 */
	@Override
	public void onError(WebSocket ws, WebSocketException cause) {
		logger.error("websocket error "+ws.getState(), cause);
	}

	@Override
	public void onConnectError(WebSocket ws, WebSocketException exception) {
		logger.error("websocket connect error. retry in 5000ms", exception);
		// connect builds a new socket on each attempt, so detaching stops the failed one from
		// calling back into this object.
		ws.removeListener(this); // removes this listener
		scheduleReconnect();
	}

	@Override
	public void onTextMessage(WebSocket webSocket, String text) throws JSONException {

		logger.info("onTextMessage(): " + text + " from " + webSocket);

		// Text that is not valid JSON throws JSONException out of this callback. Keys are checked
		// in this order and only the first match is handled, so a message with several request
		// keys gets one reply.
		JSONObject rootObject = new JSONObject(text);
		if (rootObject.has("postPosOrderRequest"))
			handlePostPosOrderRequest(webSocket, rootObject.getJSONObject("postPosOrderRequest"));
		else
		if (rootObject.has("billBySession"))
			handleBillBySession(webSocket, rootObject.getJSONObject("billBySession"));
		else
		if (rootObject.has("payBillRequest"))
			handlePayBillRequest(webSocket, rootObject.getJSONObject("payBillRequest"));
		else
		if (rootObject.has("instantMessageRequest"))
			handleInstantMessageRequest(webSocket, rootObject.getJSONObject("instantMessageRequest"));
		else
			logger.error("unknown message type received: "+text);
	}

	@Override
	public void onDisconnected(WebSocket ws, WebSocketFrame serverCloseFrame, WebSocketFrame clientCloseFrame, boolean closedByServer) {
		logger.info("Websocket onDisconnected "+ws.getState());
		// Every disconnect, whether the server or the client closed the link, leads to a new
		// attempt 5 seconds later.
		ws.removeListener(this); // removes this listener
		scheduleReconnect();
	}

	/**
	 * Returns the full content of a bill named by sessionToken as a billBySession message: header
	 * fields, device and store numbers, positions with their subpositions, tax lines and
	 * discounts. A blank token or one without this device's booking key returns with no reply, and
	 * an unknown bill id ends in an exception that is only logged.
	 */
	public void handleBillBySession(WebSocket ws, JSONObject billBySession) {
		logger.info("onPosBillBySession()");
		try {
			final String messageId = billBySession.getString("msgId");
			final String sessionToken = billBySession.getString("sessionToken");
			String myKey = posEngine.getBookingKey();
			if (sessionToken == null || sessionToken.trim().length() <= 0) return;
			if (!sessionToken.startsWith(myKey)) return;

			// Takes the id after the last '/', as the other handlers do.
			Long billId = Long.valueOf(sessionToken.substring( sessionToken.lastIndexOf('/') +1 ));
			Bill b = posEngine.loadBill(billId);

			final JSONObject response = new JSONObject();
			final JSONObject billBySessionBody = new JSONObject();
			billBySessionBody.put("msgId", messageId);
			response.put("billBySession", billBySessionBody);
			billBySessionBody.put("fullbillId", sessionToken);
			// b is null when no bill has this id, which throws here and skips the reply.
			billBySessionBody.put("billId", b.id);
			billBySessionBody.put("posNo", configManager.getDeviceConfiguration().pos.posNumber);
			billBySessionBody.put("storeNo", configManager.getDeviceConfiguration().pos.store.number);
			billBySessionBody.put("storeName", configManager.getDeviceConfiguration().pos.store.name);
			billBySessionBody.put("startDate", JsonTransactionDataMarshaler.formatDateTime(b.timestamp));
			billBySessionBody.put("cashierName", b.cashierName);
			billBySessionBody.put("change", b.change);
			billBySessionBody.put("paymentInfo", b.paymentInfo);
			billBySessionBody.put("paymentType", b.paymentType);
			billBySessionBody.put("received", b.received);
			billBySessionBody.put("totalGross", b.totalGross);
			billBySessionBody.put("totalNet", b.totalNet);

			Integer tableAndPartyIndex = posEngine.findSlotIndexOfBill(b.id);
			// JSONObject.put with a null value removes the key, so plsToken is absent when the
			// bill holds no slot, and the same holds for any null bill field above, such as
			// paymentType on an open bill.
			billBySessionBody.put("plsToken", tableAndPartyIndex == null ? null : Bill.slotNumberToTableParty(tableAndPartyIndex));

			final JSONArray positions = new JSONArray();
			billBySessionBody.put("billPositions", positions);
			for (Bill.BillPosition p : b.positions) {
				JSONObject pos = new JSONObject();
				pos.put("amount", p.amount);
				pos.put("name", p.name);
				pos.put("code", p.code);
				pos.put("pluId", p.pluId);
				pos.put("productId", p.productId);
				pos.put("fractionInput", p.fractionInput);
				pos.put("fractionUnit", p.fractionUnit);
				pos.put("salesType", p.salesType);
				pos.put("allowsSalesTypeChange", p.allowsSalesTypeChange);
				pos.put("unitPrice", p.unitPrice);
				pos.put("positionPrice", p.positionPrice);
				pos.put("individualPrice", p.individualPrice);
				pos.put("taxIdentifier", p.taxIdentifier);
				pos.put("refund", p.refund);

				final JSONArray subPositions = new JSONArray();
				pos.put("subPositions", subPositions);
				// Only direct subpositions are written; deeper nesting is not walked.
				for (Bill.BillPosition sp: p.subPositions) {
					JSONObject pos2 = new JSONObject();
					pos2.put("amount", sp.amount);
					pos2.put("name", sp.name);
					pos2.put("code", sp.code);
					pos2.put("pluId", sp.pluId);
					pos2.put("productId", sp.productId);
					pos2.put("fractionInput", sp.fractionInput);
					pos2.put("fractionUnit", sp.fractionUnit);
					pos2.put("salesType", sp.salesType);
					pos2.put("allowsSalesTypeChange", sp.allowsSalesTypeChange);
					pos2.put("unitPrice", sp.unitPrice);
					pos2.put("positionPrice", sp.positionPrice);
					pos2.put("individualPrice", sp.individualPrice);
					pos2.put("taxIdentifier", sp.taxIdentifier);
					pos2.put("refund", sp.refund);
					subPositions.put(pos2);
				}

				positions.put(pos);
			}

			final JSONArray taxLines = new JSONArray();
			billBySessionBody.put("billTaxLines", taxLines);
			for (Bill.BillTaxLine tl: b.taxLines) {
				JSONObject tl2 = new JSONObject();
				tl2.put("amount", tl.amount);
				tl2.put("gross", tl.gross);
				tl2.put("net", tl.net);
				tl2.put("percentage", tl.percentage);
				tl2.put("taxIdentifier", tl.taxIdentifier);
				taxLines.put(tl2);
			}

			final JSONArray discountLines = new JSONArray();
			billBySessionBody.put("billDiscountLines", discountLines);
			for (Bill.BillDiscount dl: b.discounts) {
				JSONObject dl2 = new JSONObject();
				dl2.put("name", dl.name);
				dl2.put("discountAmount", dl.discountAmount);
				discountLines.put(dl2);
			}


			logger.info("sending response " + response.toString());
			ws.sendText(response.toString());

		} catch (Exception e) {
			logger.error("failed", e);
		}

	}
}
