/*
 * Tests the OPI card-payment layer at two levels. OPIXMLAdapter is checked on its own, turning
 * requests into XML and parsing terminal XML into TerminalMessage objects.
 * CardPaymentOPIServiceImpl is checked against a local OpiTerminal server, covering payment,
 * login, decline, abort, settlement and connection failure. Before each test, a free device port
 * is reserved and the terminal is started with a 100.00 amount limit. A Workstation is built from
 * the terminal's config, and the service reads it through a supplier. Printer output from the
 * service is stored in printed, so the last entry is the most recent settlement printout.
 */
package com.lorbedex.oos.pos.cardpayment.opi.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lorbedex.oos.pos.cardpayment.opi.service.pos.Workstation;
import com.lorbedex.oos.pos.cardpayment.opi.service.request.CardPaymentRequest;
import com.lorbedex.oos.pos.cardpayment.opi.xml.OPIXMLAdapter;

import java.io.ByteArrayInputStream;
import java.math.BigDecimal;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.joda.money.Money;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import stubs.opi.OpiTerminal;

/** The OPI rules the card jobs rest on: the XML both ways and the service against the terminal stand-in. */
public class OpiTerminalProtocolTest {

	private OpiTerminal terminal;
	private int devicePort;
	private CardPaymentOPIServiceImpl service;
	/**
	 * The list is synchronized because the output listener adds to it while the test thread reads
	 * from it.
	 */
	private final List<String> printed = java.util.Collections.synchronizedList(new ArrayList<>());

	@Before
	public void startTerminal() throws Exception {
		// Binding to port 0 and closing at once yields a free port, which is then handed to the
		// terminal as its device port.
		try (ServerSocket free = new ServerSocket(0)) {
			devicePort = free.getLocalPort();
		}
		terminal = new OpiTerminal(new BigDecimal("100.00"), devicePort, "T1");
		terminal.start(0);
		Workstation workstation = Workstation.parse("1/1", terminal.getConfig());
		service = new CardPaymentOPIServiceImpl(() -> workstation);
		// Only printer output is recorded; cashier display lines and receipt printer lines are
		// ignored.
		service.addOutputListener(new CardPaymentOPIService.TerminalOutputListener() {
			public void onCashierDisplay(String[] lines) {
			}

			public void onReceiptPrinter(String[] lines) {
			}

			public void onPrinter(String[] lines) {
				printed.add(String.join("\n", lines));
			}
		});
	}

	@After
	public void stopTerminal() {
		terminal.stop();
	}

	@Test
	public void xmlBothWays() {
		OPIXMLAdapter adapter = new OPIXMLAdapter(Workstation.parse("1/2", "terminalId=T9;applicationSender=POS"));
		// A negative amount is serialized as a PaymentRefund whose TotalAmount is positive, so
		// -5.50 is written as 5.50.
		String refund = adapter.serialize(new CardPaymentRequest(Money.parse("EUR -5.50")));
		assertTrue(refund, refund.contains("<CardServiceRequest") && refund.contains("RequestType=\"PaymentRefund\"")
				&& refund.contains("WorkstationID=\"1/2\"") && refund.contains("ApplicationSender=\"POS\"")
				&& refund.contains("<TotalAmount Currency=\"EUR\">5.50</TotalAmount>"));

		String answer = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?><CardServiceResponse RequestType=\"CardPayment\" RequestID=\"7\""
				+ " OverallResult=\"Success\"><Terminal TerminalID=\"T9\" STAN=\"42\"/><Tender><Authorisation CardCircuit=\"girocard\""
				+ " Merchant=\"M1\" ReceiptNumber=\"3\" CardPAN=\"####1234\"/></Tender></CardServiceResponse>";
		TerminalMessage message = adapter.parse(new ByteArrayInputStream(answer.getBytes(StandardCharsets.ISO_8859_1)), "ISO-8859-1");
		assertEquals(TerminalMessage.Type.CardServiceResponse, message.getType());
		assertEquals(7, message.getRequestId());
		// The id joins the CardCircuit, Merchant, TerminalID, STAN, ReceiptNumber and CardPAN
		// attributes with colons, in that order, after the OPI prefix.
		assertEquals("OPI:girocard:M1:T9:42:3:####1234", message.getOpiId());

		String output = "<DeviceRequest RequestType=\"Output\" SequenceID=\"2\" OverallResult=\"Pending\"><Output OutDeviceTarget=\"Printer\">"
				+ "<TextLine>Müller</TextLine><TextLine>EUR 1,00</TextLine></Output></DeviceRequest>";
		message = adapter.parse(new ByteArrayInputStream(output.getBytes(StandardCharsets.UTF_8)), "utf-8");
		// OverallResult "Pending" maps to Unknown, and the two TextLine elements, including the
		// UTF-8 umlaut, come back as two strings.
		assertEquals(TerminalMessage.Result.Unknown, message.getResult());
		assertArrayEquals(new String[] {"Müller", "EUR 1,00"}, message.getOutput().toStringArray());
		// An unrecognized root element parses to null instead of throwing.
		assertNull(adapter.parse(new ByteArrayInputStream("<Unknown/>".getBytes(StandardCharsets.UTF_8)), "utf-8"));
	}

	@Test
	public void loggedOutTerminalIsLoggedInAndPaid() throws Exception {
		TerminalMessage response = service.pay(Money.parse("EUR 12.80"));
		assertEquals(TerminalMessage.Result.Success, response.getResult());
		assertTrue(response.getOpiId(), response.getOpiId().startsWith("OPI:girocard:"));
		// The terminal starts logged out, so the first CardPayment is refused; the service then
		// logs in and retries, giving three requests in all.
		assertEquals(Arrays.asList("CardPayment", "Login", "CardPayment"), terminal.getRequestTypes());
		assertEquals(new BigDecimal("12.80"), terminal.getOpenTotal());
	}

	@Test
	public void declinedAbortedAndReconciled() throws Exception {
		// Marking the terminal as logged in skips the login step, so each pay call sends a single
		// request.
		terminal.setLoggedIn(true);
		try {
			// 100.01 is one cent above the 100.00 limit, so the terminal declines the payment with
			// a Failure result.
			service.pay(Money.parse("EUR 100.01"));
			fail("above the limit");
		} catch (CardPaymentOPIService.CardPaymentException e) {
			assertEquals(TerminalMessage.Result.Failure, e.getResult());
		}
		service.pay(Money.parse("EUR 30.00"));
		// The refund brings the open total to 30.00 - 10.00 = 20.00.
		service.pay(Money.parse("EUR -10.00"));

		// The 5000 ms card delay keeps this payment pending when abort is called after 500 ms from
		// the other thread.
		terminal.setCardDelayMillis(5000);
		new Thread(() -> {
			try {
				Thread.sleep(500);
				service.abort();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}).start();
		try {
			service.pay(Money.parse("EUR 5.00"));
			fail("aborted");
		} catch (CardPaymentOPIService.CardPaymentException e) {
			assertEquals(TerminalMessage.Result.Aborted, e.getResult());
		}

		Thread.sleep(200);
		service.settle();
		// The settlement sum is 20.00, because neither the declined payment nor the aborted one
		// was added to the open total.
		assertTrue(printed.toString(), printed.get(printed.size() - 1).contains("Summe EUR 20.00"));
		assertEquals(BigDecimal.ZERO, terminal.getOpenTotal());
	}

	/** A refused connection leaves the device port free (its listener closes, however late it bound), so the terminal works once on again. */
	@Test
	public void unreachableOrUnconfiguredTerminal() throws Exception {
		// The port is saved so the terminal can restart on it and still match the workstation
		// config that was built earlier.
		int port = terminal.getPort();
		terminal.stop();
		// Fifty quick retries must each fail with a ConnectException as the cause.
		for (int i = 0; i < 50; i++) {
			try {
				service.refund();
				fail("no terminal");
			} catch (CardPaymentOPIService.TerminalNotConnectedException e) {
				assertTrue(e.getCause() instanceof java.net.ConnectException);
			}
			// as a user tries again
			Thread.sleep(50);
		}
		// Binding the device port would throw if any failed attempt had left a listener open on
		// it.
		new ServerSocket(devicePort).close();
		terminal.start(port);
		service.settle();
		assertTrue(printed.toString(), printed.get(printed.size() - 1).contains("KASSENSCHNITT"));
		try {
			// A workstation config with only host and port is rejected with the message "bad
			// config".
			new CardPaymentOPIServiceImpl(() -> Workstation.parse("1/1", "host=127.0.0.1;port=1")).settle();
			fail("bad config");
		} catch (CardPaymentOPIService.TerminalNotConnectedException e) {
			assertEquals("bad config", e.getMessage());
		}
	}
}
