package com.lorbedex.oos.pos.app.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.Spinner;

import com.lorbedex.oos.pos.PosTestSupport;
import com.lorbedex.oos.pos.R;
import com.lorbedex.oos.pos.app.base.PosApplication;
import com.lorbedex.oos.pos.app.payment.PaymentActivity;
import com.lorbedex.oos.pos.app.sale.RestaurantTest;
import com.lorbedex.oos.pos.app.sale.SaleActivity;
import com.lorbedex.oos.pos.app.sale.TablePlanActivity;
import com.lorbedex.oos.pos.app.setup.OpenPosActivity;
import com.lorbedex.oos.pos.business.engine.PosEngine;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * This app as POS 3 in role POS_CLIENT works on the bills of a master POS through the client
 * tasks. The master is the same app in role POS (POS 2, RestaurantMaster) in a second JVM: two
 * Robolectric applications cannot share one process, so the test starts {@link MasterHost} with
 * the same class path, and the master's PosEngineMasterServer listens on a free loopback port.
 */
@RunWith(RobolectricTestRunner.class)
public class MasterClientTest {

	static final String CLIENT_PASSWORD = "terrasse-3";

	Process master;

	@After
	public void stopMaster() {
		if (master != null) {
			master.destroy();
		}
	}

	@Test
	public void clientBooksTwoBeersOnTableFiveAndTheMasterHoldsThem() throws Exception {
		int port = startMaster();
		TablePlanActivity plan = openClient(port);
		twoBeersOnTableFive(plan);

		// a fresh sync shows what the master holds now
		plan.syncFromMaster();
		PosTestSupport.waitFor(() -> !PosEngineClientSyncTask.isRunning());
		PosEngine.SlotNumberWithBillOverview table5 = null;
		for (PosEngine.SlotNumberWithBillOverview bill : RestaurantTest.engine().getOpenBills()) {
			table5 = bill.slotNumber == 50 ? bill : table5;
		}
		assertEquals("EUR 7.60", table5.billOverview.totalGross.toString());
		assertEquals("Anna", table5.cashier.name);
	}

	/** On the client, "Pay right" after one beer moved to the right opens the payment of that beer alone. */
	@Test
	public void payRightAfterASplitOpensThePaymentOfTheMovedBeer() throws Exception {
		TablePlanActivity plan = openClient(startMaster());
		twoBeersOnTableFive(plan);

		SaleActivity sale = openTable(plan, 50);
		RestaurantTest.splitOffOneOfFirstLine(sale, R.id.bill_split_payright);
		// the screens the sale screen starts, up to the payment screen
		PosTestSupport.waitFor(() -> shadowOf(sale).peekNextStartedActivity() != null && PaymentActivity.class.getName()
				.equals(shadowOf(sale).getNextStartedActivity().getComponent().getClassName()));
		assertTrue(RestaurantTest.engine().getCurrentSlotIndex() != 50 && RestaurantTest.engine().isPaymentActive());
		assertEquals("EUR 3.80", RestaurantTest.engine().getCurrentBill().totalGross.toString());
	}

	/** Taps the table on the plan and brings up the sale screen it starts. */
	static SaleActivity openTable(TablePlanActivity plan, int slot) {
		plan.onSlotSelected(slot);
		PosTestSupport.waitFor(() -> shadowOf(plan).peekNextStartedActivity() != null);
		SaleActivity sale = Robolectric.buildActivity(SaleActivity.class, shadowOf(plan).getNextStartedActivity()).setup().get();
		ShadowLooper.idleMainLooper();
		return sale;
	}

	/** Books two Pils on table 5 and sends them to the master with OK. */
	static void twoBeersOnTableFive(TablePlanActivity plan) {
		SaleActivity sale = openTable(plan, 50);
		RestaurantTest.click(sale, "Getränke");
		RestaurantTest.click(sale, "Pils");
		RestaurantTest.click(sale, "Pils");
		assertTrue(RestaurantTest.engine().asPosEngineClient().hasLocalLines());

		sale.findViewById(R.id.sale_ok).performClick();
		PosTestSupport.waitFor(() -> !PosEngineClientSyncTask.isRunning() && !RestaurantTest.engine().asPosEngineClient().hasLocalLines());
	}

	@Test
	public void masterRefusesARequestWithAWrongClientAuth() throws Exception {
		int port = startMaster();
		JsonObject answer = post(port, "/sync", "{\"clientNo\":3}", "3", "12345");
		assertTrue(answer.toString(), answer.get("error").getAsString().contains("authorization failed"));
		assertNull(answer.get("billSlots"));
	}

	/** Posts a body with the given client number and auth as the client service does. */
	static JsonObject post(int port, String path, String body, String clientNo, String auth) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
		connection.setDoOutput(true);
		connection.setRequestProperty("X-EH2-ClientNo", clientNo);
		connection.setRequestProperty("X-EH2-ClientAuth", auth);
		try (OutputStream out = connection.getOutputStream()) {
			out.write(body.getBytes(StandardCharsets.UTF_8));
		}
		return new Gson().fromJson(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8), JsonObject.class);
	}

	/** Starts MasterHost in a second JVM and waits until its master server answers. */
	int startMaster() throws Exception {
		int port;
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		File log = File.createTempFile("master", ".log");
		master = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-Drobolectric.usePreinstrumentedJars=false", "-Dorg.apache.sshd.security.registrars=none", "--add-opens", "java.base/java.lang=ALL-UNNAMED", "--add-opens", "java.sql/java.sql=ALL-UNNAMED", "-D" + PosEngineMasterServer.PORT_PROPERTY + "=" + port,
				"-cp", System.getProperty("java.class.path"), JUnitCore.class.getName(), MasterHost.class.getName())
				.redirectErrorStream(true).redirectOutput(log).start();
		long end = System.currentTimeMillis() + 180000;
		while (true) {
			try (Socket probe = new Socket("127.0.0.1", port)) {
				return port;
			} catch (IOException notYet) {
				assertTrue("master did not start, see " + log, master.isAlive() && System.currentTimeMillis() < end);
				Thread.sleep(200);
			}
		}
	}

	/**
	 * Pairs this device as POS 3, a client of the master on the port, restarts the app as Android
	 * would after the role change, opens the client with Anna and follows Splash to the table plan.
	 */
	static TablePlanActivity openClient(int port) {
		RestaurantTest.editPortalData("portal.json", "portal.json", "\"devices\": [", "\"devices\": [ {\"pairingCode\": \"9012\", "
				+ "\"deviceConfig\": \"deviceConfig-pos3.json\", \"shiftPreparation\": {\"prepareOnRequest\": false}},");
		RestaurantTest.editPortalData("deviceConfig-pos2.json", "deviceConfig-pos3.json", "\"role\": \"POS\"", "\"role\": \"POS_CLIENT\"",
				"\"posNumber\": 2", "\"posNumber\": 3", "\"posClientMasterUri\": null", "\"posClientMasterUri\": \"http://127.0.0.1:" + port + "\"",
				"\"posMasterClientAuths\": {}", "\"posMasterClientAuths\": {\"3\": \"" + CLIENT_PASSWORD + "\"}");
		PosApplication app = PosApplication.getInstance();
		PosTestSupport.pair("47119012");
		app.onCreate();

		OpenPosActivity open = Robolectric.buildActivity(OpenPosActivity.class).setup().get();
		((Spinner) open.findViewById(R.id.open_pos_cashier_choice)).setSelection(1);
		ShadowLooper.idleMainLooper();
		((EditText) open.findViewById(R.id.open_pos_cashier_pin)).setText("1111");
		open.findViewById(R.id.open_pos_commit).performClick();
		PosTestSupport.waitFor(open::isFinishing);
		app.onPosOpened();

		TablePlanActivity plan = (TablePlanActivity) PosTestSupport.startApp();
		PosTestSupport.waitFor(() -> RestaurantTest.engine().getClientSyncState().isSynced());
		return plan;
	}

	/** The master: POS 2 in RestaurantMaster mode with POS 3 as its client, at its table plan until stopped. */
	@RunWith(RobolectricTestRunner.class)
	public static class MasterHost {

		@Test
		public void serve() throws Exception {
			new RestaurantTest().startPrinters();
			RestaurantTest.openTablePlan("RestaurantMaster", "{\"3\": \"" + CLIENT_PASSWORD + "\"}");
			while (true) {
				ShadowLooper.idleMainLooper();
				Thread.sleep(20);
			}
		}
	}
}
