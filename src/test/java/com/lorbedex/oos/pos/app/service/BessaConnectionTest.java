package com.lorbedex.oos.pos.app.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lorbedex.oos.pos.PosTestSupport;
import com.lorbedex.oos.pos.business.engine.Bill;
import com.lorbedex.oos.pos.business.engine.PosEngine;
import com.lorbedex.oos.pos.entity.PaymentType;

import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import stubs.printer.PrinterServer;
import stubs.treuepass.TreuepassWebApp;

/** The online ordering connector the POS serves on TCP 1090 (fixed in the code) for the web app. */
@RunWith(RobolectricTestRunner.class)
public class BessaConnectionTest {

	/**
	 * Bound to the port the connector listens on, which stop() relies on to wake its worker.
	 */
	private final TreuepassWebApp web = new TreuepassWebApp("http://127.0.0.1:1090");
	private BessaConnectionService connector;
	private PrinterServer printer;
	private PosEngine engine;

	/** Restaurant POS with the connector token; its "Speisen" menu is offered online as "Bestell-Speisen". */
	private void start() throws Exception {
		printer = PosTestSupport.startPrinter(19100);
		// The device config and master data are edited before pairing and starting the app, so the
		// app is set up with them.
		PosTestSupport.editDeviceConfig(c -> c.getAsJsonObject("specialParams").addProperty("bessa.connector.token", "T0K3N"));
		Path file = PosTestSupport.portalData().toPath().resolve("masterData.json");
		JsonObject masterData = JsonParser.parseString(new String(Files.readAllBytes(file), StandardCharsets.UTF_8)).getAsJsonObject();
		// The master-data file in the portal's data folder is rewritten in place with the third
		// menu renamed.
		masterData.getAsJsonObject("masterData").getAsJsonArray("menus").get(2).getAsJsonObject().addProperty("name", "Bestell-Speisen");
		Files.write(file, masterData.toString().getBytes(StandardCharsets.UTF_8));
		PosTestSupport.pair(PosTestSupport.RESTAURANT_KEY);
		PosTestSupport.openShift();
		Activity plan = PosTestSupport.startApp();
		connector = PosTestSupport.field(plan, BessaConnectionService.class);
		engine = PosTestSupport.field(plan, PosEngine.class);
		// Probes the port until a connection succeeds; an IOException means nothing listens yet,
		// and the probe socket is closed at once.
		PosTestSupport.waitFor(() -> {
			try (Socket probe = new Socket("127.0.0.1", 1090)) {
				return true;
			} catch (IOException notYet) {
				return false;
			}
		});
	}

	/** Ends the connector's worker (one more request lets its accept return) so the next test can bind 1090. */
	@After
	public void stop() throws Exception {
		// Null when start() failed before the connector was read, so there is then no worker to
		// stop.
		if (connector != null) {
			ReflectionHelpers.setField(connector, "running", false);
			web.get("heartbeat");
		}
		if (printer != null) {
			printer.stop();
		}
	}

	/**
	 * Collects the id of each object in the JSON array, in array order.
	 */
	private static List<String> ids(JsonElement list) {
		List<String> ids = new ArrayList<>();
		list.getAsJsonArray().forEach(e -> ids.add(e.getAsJsonObject().get("id").getAsString()));
		return ids;
	}

	@Test
	public void webOrderIsBookedOnItsTableAndItsSlipPrinted() throws Exception {
		start();
		// Items read as article:quantity, so 1:2 is two of article 1, Cola, as the slip's "2x Cola
		// (1)" shows; 4 is one Kaffee.
		JsonObject answer = web.order("3", false, "1:2", "4");
		assertTrue(answer.get("orderId").getAsString().endsWith("-1001"));
		Bill bill = engine.loadBill(engine.getBillSlots().get(30).getBillId());
		assertEquals("[Cola, Kaffee]", bill.positions.stream().map(p -> p.name).collect(Collectors.toList()).toString());
		// Two Colas at 2.90 make 5.80, so Kaffee adds 2.60 for 8.40.
		assertEquals("EUR 8.40", bill.totalGross.toString());
		PosTestSupport.waitFor(() -> printer.getText().contains("IM HAUS TISCH 3 #1001"));
		assertTrue(printer.getText(), printer.getText().contains("2x Cola (1)"));
	}

	/** Tables, menus and articles come from the POS's data; a paid pick-up order is settled and its bill printed. */
	@Test
	public void catalogueAndPaidOrder() throws Exception {
		start();
		assertTrue(web.get("heartbeat").getAsJsonObject().get("canOrder").getAsBoolean());
		// Compares the first six table ids in the order served; there is no 6 among them.
		assertEquals("[1, 2, 3, 4, 5, 7]", ids(web.get("tables")).subList(0, 6).toString());
		assertEquals("[\"3\"]", web.get("menus").getAsJsonArray().get(0).getAsJsonObject().get("groups").toString());
		JsonObject speisen = web.get("articles").getAsJsonArray().get(0).getAsJsonObject();
		assertEquals("Speisen", speisen.get("name").getAsString());
		// Set comparison, so the order of the menu's articles does not count.
		assertEquals(new HashSet<>(Arrays.asList("7", "8", "9", "13", "14")), new HashSet<>(ids(speisen.get("articles"))));
		// Prices come in cents: 450 is 4.50, so two of article 8 cost 900, the EUR 9.00 checked
		// below.
		assertEquals(450, web.article("8").get("grossPrice").getAsInt());

		// No table and a paid flag give the pick-up order that the slip marks as already paid.
		JsonObject answer = web.order(null, true, "8:2");
		String[] receipt = answer.get("orderId").getAsString().split("/");
		// The order id's last slash-separated part is used as the bill id.
		Bill bill = engine.loadBill(Long.parseLong(receipt[receipt.length - 1]));
		assertEquals(PaymentType.PAYTERMINAL, bill.paymentType);
		assertEquals("EUR 9.00", bill.totalGross.toString());
		// Waits for two jobs, the order slip and the bill, before reading all printed text.
		PosTestSupport.waitFor(() -> printer.getJobs().size() >= 2);
		String printed = printer.getText();
		assertTrue(printed, printed.contains("ZUR ABHOLUNG #1001") && printed.contains("BEREITS BEZAHLT") && printed.contains("Card payment                      9.00"));
	}
}
