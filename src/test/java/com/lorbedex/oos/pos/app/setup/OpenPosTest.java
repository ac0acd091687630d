/*
 * Exercises opening the shift: through the portal, locally with a chosen date, cashier and
 * balance, the refusals, an emergency open with the portal stopped followed by recovery, and a
 * client device. The helpers walk activity chains by hand. next builds the activity another one
 * started for a result, back hands its result back, and openScreen chains them from the splash
 * through the welcome screen. sentTypes and sent run the transaction sender and read what the
 * portal received. The retry delays of PortalHttpClient are static state, shortened by the
 * emergency tests and restored after every test.
 */
package com.lorbedex.oos.pos.app.setup;

import static com.lorbedex.oos.pos.PosTestSupport.portal;
import static com.lorbedex.oos.pos.PosTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;

import com.lorbedex.oos.pos.PosTestSupport;
import com.lorbedex.oos.pos.R;
import com.lorbedex.oos.pos.app.base.BootstrapConfiguration;
import com.lorbedex.oos.pos.app.base.PosApplication;
import com.lorbedex.oos.pos.app.sale.SaleActivity;
import com.lorbedex.oos.pos.app.sale.TablePlanActivity;
import com.lorbedex.oos.pos.app.service.TransactionSenderService;
import com.lorbedex.oos.pos.comm.PortalHttpClient;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;

/** Opening the shift from the launcher, locally, in emergency, recovering, and as a client. */
@RunWith(RobolectricTestRunner.class)
public class OpenPosTest {

	/** Builds the activity the given one started for a result. */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		// Robolectric only records the start, so the recorded intent is checked against the
		// expected class and then used to create and fully set up the real activity.
		ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
		assertEquals(type.getName(), started.intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, started.intent).setup().get();
	}

	/** Hands the finished activity's result back to the one that started it. */
	static void back(Activity to, Activity finished) {
		// A result is only delivered once the activity has called finish, so that is asserted
		// before its result code and intent reach the starter's onActivityResult.
		assertTrue(finished.isFinishing());
		shadowOf(to).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
				shadowOf(finished).getResultIntent());
	}

	/** Runs the transaction sender as its alarm does and returns the types the portal has received. */
	static List<String> sentTypes() {
		// One start command makes the sender send what is queued; the poll then rebuilds the list
		// on each check until the portal holds at least one transaction.
		Robolectric.buildService(TransactionSenderService.class).create().startCommand(0, 1);
		List<String> types = new ArrayList<>();
		waitFor(() -> {
			types.clear();
			// Each transaction's type sits in header.type, and the list keeps the portal's order,
			// which the tests compare, for example as [POSOPEN, LOGON].
			portal().getTransactions().forEach(tx -> types.add(tx.getAsJsonObject("header").get("type").getAsString()));
			return !types.isEmpty();
		});
		return types;
	}

	/**
	 * Kept so a test can hand the open screen's result back to the launcher and read which
	 * activity the launcher starts next.
	 */
	private SplashActivity splash;

	/** Pairs the device and walks from the launcher past the first-time welcome to the open screen. */
	OpenPosActivity openScreen(String pairingKey) {
		// A null key skips pairing, for a device that the test has already paired.
		if (pairingKey != null) {
			PosTestSupport.pair(pairingKey);
		}
		// The Bluetooth and notification permissions are granted before the launcher is built, so
		// it finds them already held.
		shadowOf(PosApplication.getInstance()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
				Manifest.permission.POST_NOTIFICATIONS);
		splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		FirstTimeOpenPosActivity welcome = next(splash, FirstTimeOpenPosActivity.class);
		// The welcome screen finishes on its commit button, and its result returned to the splash
		// makes the splash start the open screen.
		welcome.findViewById(R.id.afterclose_pos_commit).performClick();
		back(splash, welcome);
		return next(splash, OpenPosActivity.class);
	}

	/** Chooses the cashier (1 = Anna, PIN 1111; 2 = Ben, PIN 2222), types the PIN and the balance in cents. */
	static void enter(OpenPosActivity open, int cashier, String pin, String cents) {
		((Spinner) open.findViewById(R.id.open_pos_cashier_choice)).setSelection(cashier);
		// Spinner selection reaches its listener through a posted message, so the looper is idled
		// before the PIN and balance are typed.
		ShadowLooper.idleMainLooper();
		((EditText) open.findViewById(R.id.open_pos_cashier_pin)).setText(pin);
		((EditText) open.findViewById(R.id.open_pos_balance_edit)).setText(cents);
	}

	/** Presses the button and returns the message of the error dialog the failed opening shows (its first line). */
	static String refusal(OpenPosActivity open, int button) {
		// Resetting first makes getLatestDialog report only a dialog opened by this click, not one
		// left over from an earlier refusal.
		ShadowDialog.reset();
		open.findViewById(button).performClick();
		// The button stays disabled while the opening runs, so waiting for both a dialog and the
		// button being enabled again, with the longer timeout for portal calls, ensures the
		// attempt has ended.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && open.findViewById(button).isEnabled(), 60000);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.dismiss();
		// Only the first line of the message is compared, so any detail lines after it do not
		// affect the assertions.
		return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString().split("\n")[0];
	}

	/** What the portal has received of the given type (runs the sender for it). */
	static JsonObject sent(String type) {
		// Runs the sender and gives null if no transaction of the type arrived, otherwise the
		// first matching one in the portal's order.
		return sentTypes().contains(type) ? portal().getTransactions().stream()
				.filter(tx -> type.equals(tx.getAsJsonObject("header").get("type").getAsString())).findFirst().get() : null;
	}

	@Test
	public void opensThroughThePortalFromTheLauncherToTheSaleScreen() {
		OpenPosActivity open = openScreen(PosTestSupport.COUNTER_KEY);
		// Committing with nothing typed opens through the portal, which then reports the shift
		// OPEN.
		open.findViewById(R.id.open_pos_commit).performClick();
		waitFor(open::isFinishing);
		back(splash, open);

		Intent sale = shadowOf(splash).getNextStartedActivity();
		assertEquals(SaleActivity.class.getName(), sale.getComponent().getClassName());
		assertEquals("OPEN", portal().getShiftState(1, 1));
		// After one sender run the portal holds the opening first and the logon second.
		assertEquals("[POSOPEN, LOGON]", sentTypes().toString());
	}

	@Test
	public void opensLocallyWithBookingDateCashierAndOpeningBalance() {
		OpenPosActivity open = openScreen(PosTestSupport.COUNTER_KEY);
		// Cashier entry 2 with its PIN and 10000 cents; the header later shows this cashier as
		// employee number 17.
		enter(open, 2, "2222", "10000");
		open.findViewById(R.id.open_pos_date).performClick();
		// Idling lets the date picker dialog show before it is fetched as the latest dialog.
		ShadowLooper.idleMainLooper();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from zero, so the month passed as 0 appears as 01 in the
		// header's bookingDate.
		picker.updateDate(2026, 0, 15);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		open.findViewById(R.id.open_pos_local_commit).performClick();
		waitFor(open::isFinishing);
		back(splash, open);

		assertEquals(SaleActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		JsonObject posOpen = sent("POSOPEN");
		assertEquals("2026-01-15", posOpen.getAsJsonObject("header").get("bookingDate").getAsString());
		assertEquals("17", posOpen.getAsJsonObject("header").get("cashierEmpNo").getAsString());
		// The 10000 cents typed in enter arrive as 10000 / 100 = EUR 100.00 in the footer's
		// amountGross.
		assertEquals("EUR 100.00", posOpen.getAsJsonObject("footer").get("amountGross").getAsString());
	}

	/** A wrong PIN stops before the portal; its refusals (403, 412, 471, 409) each show their message. */
	@Test
	public void wrongPinAndPortalRefusalsAreShown() throws Exception {
		OpenPosActivity open = openScreen(PosTestSupport.COUNTER_KEY);
		enter(open, 1, "9999", "5000");
		// The PIN does not match cashier entry 1, so the local open is refused before any portal
		// request.
		assertEquals(open.getString(R.string.error_pos_opening_bad_pin), refusal(open, R.id.open_pos_local_commit));

		((EditText) open.findViewById(R.id.open_pos_cashier_pin)).setText("1111");
		// With mayOpenLocal set to false in the device config, the same click now fails with the
		// forbidden message.
		PosTestSupport.editDeviceConfig(config -> config.getAsJsonObject("pos").addProperty("mayOpenLocal", false));
		assertEquals(open.getString(R.string.error_pos_opening_forbidden), refusal(open, R.id.open_pos_local_commit));

		PosTestSupport.editDeviceConfig(config -> config.getAsJsonObject("pos").addProperty("mayOpenLocal", true));
		// With the shift moved by the back office through opening and then opened, both the local
		// and the portal open are refused with the close-first message.
		portalCall("opening");
		portalCall("opened");
		String closeFirst = open.getString(R.string.error_pos_opening_portal_state_must_be_switched_to_closed);
		assertEquals(closeFirst, refusal(open, R.id.open_pos_local_commit));
		assertEquals(closeFirst, refusal(open, R.id.open_pos_commit));

		// Without the pos section of the device config, the portal open reports an illegal state;
		// the activity stays open after every refusal.
		PosTestSupport.editDeviceConfig(config -> config.remove("pos"));
		assertEquals(open.getString(R.string.error_pos_opening_illegal_portal_state), refusal(open, R.id.open_pos_commit));
		assertFalse(open.isFinishing());
	}

	/** The back office opens the device's shift on its own (another session, or a POS that lost its data). */
	static void portalCall(String operation) throws Exception {
		// The tenant id and auth key stored at pairing identify the request as coming from this
		// device.
		SharedPreferences credentials = PosApplication.getInstance().getSharedPreferences("credentials", 0);
		HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty(BootstrapConfiguration.PORTAL_URI_PROPERTY)
				+ "/if/posconnect/ops015/" + operation).openConnection();
		connection.setRequestMethod("POST");
		connection.setRequestProperty("X-EH2POS-TenantId", credentials.getString("tenantId", null));
		connection.setRequestProperty("X-EH2POS-AuthKey", credentials.getString("authKey", null));
		// Anything but 200 means the portal did not change the shift, and the refusals that follow
		// would then test the wrong state.
		assertEquals(200, connection.getResponseCode());
	}

	/** The portal client pauses 10, 5 and 2 s between its tries; these tests do not wait for them. */
	static void retryPauses(long... seconds) throws Exception {
		// The private static array is changed in place by reflection, so only its first
		// seconds.length entries are overwritten and the change outlives the test until
		// restoreRetryPauses writes 10, 5 and 2 back.
		Field pauses = PortalHttpClient.class.getDeclaredField("retryDelays");
		pauses.setAccessible(true);
		System.arraycopy(seconds, 0, pauses.get(null), 0, seconds.length);
	}

	@After
	public void restoreRetryPauses() throws Exception {
		retryPauses(10, 5, 2);
	}

	/**
	 * A shift is opened and closed; then the portal goes down, three local opens fail and the
	 * emergency open (shown only from the third failure on) leads to the sale screen.
	 */
	Activity openInEmergency() throws Exception {
		// A normal shift is opened on the sale screen, counted with one 50 EUR note and closed
		// before the portal is stopped.
		ClosePosActivity close = ClosePosTest.closeScreen(ClosePosTest.saleScreen());
		ClosePosTest.count(close, Map.of(R.id.enter_change_eur_50eur_edit, "1"), "0");
		close.findViewById(R.id.close_pos_commit).performClick();
		// The close screen starts its next activity only once the close has gone through.
		waitFor(() -> shadowOf(close).peekNextStartedActivity() != null, 60000);
		// The port is kept so that recoversFromEmergencyOnceThePortalIsBack can restart the portal
		// on the same address.
		port = portal().getPort();
		portal().stop();
		// Without zero pauses each failed open would wait 10 + 5 + 2 = 17 s between its tries
		// before showing the error.
		retryPauses(0, 0, 0);

		// The open screen is built directly rather than through the launcher, since the device is
		// already paired.
		OpenPosActivity open = Robolectric.buildActivity(OpenPosActivity.class).setup().get();
		enter(open, 2, "2222", "5000");
		String unreachable = open.getString(R.string.error_portal_host_not_available);
		// The emergency button must stay gone through each of the three failures and become
		// visible only after the third.
		for (int failure = 0; failure < 3; failure++) {
			assertEquals(View.GONE, open.findViewById(R.id.open_pos_emergency_commit).getVisibility());
			assertEquals(unreachable, refusal(open, R.id.open_pos_local_commit));
		}
		assertEquals(View.VISIBLE, open.findViewById(R.id.open_pos_emergency_commit).getVisibility());
		open.findViewById(R.id.open_pos_emergency_commit).performClick();
		waitFor(open::isFinishing);
		// The tests expect the activity returned by the app's start to be the sale screen with the
		// emergency shift open.
		return PosTestSupport.startApp();
	}

	private int port;

	@Test
	public void opensInEmergencyAfterThreeFailedOpensWithThePortalDown() throws Exception {
		Activity sale = openInEmergency();
		assertEquals(SaleActivity.class, sale.getClass());
		// The menu is created and prepared by hand on a RoboMenu so that item visibility can be
		// read: in emergency, recovery is offered and closing is hidden.
		Menu menu = new RoboMenu(sale);
		sale.onCreateOptionsMenu(menu);
		sale.onPrepareOptionsMenu(menu);
		assertTrue(menu.findItem(R.id.action_recover_from_emergency).isVisible());
		assertFalse(menu.findItem(R.id.action_close_pos).isVisible());
	}

	@Test
	public void recoversFromEmergencyOnceThePortalIsBack() throws Exception {
		Activity sale = openInEmergency();
		// The portal comes back on its old port, so the address the app uses reaches it again.
		portal().start(port);
		shadowOf(sale).clickMenuItem(R.id.action_recover_from_emergency);
		RecoverFromEmergencyActivity recover = Robolectric.buildActivity(RecoverFromEmergencyActivity.class,
				shadowOf(sale).getNextStartedActivity()).setup().get();
		recover.findViewById(R.id.recover_from_emergency_commit).performClick();
		TextView result = recover.findViewById(R.id.recover_from_emergency_progress_error_text);
		// The error text view becomes visible once recovery has ended, whether it succeeded or
		// not.
		waitFor(() -> result.getVisibility() == View.VISIBLE, 60000);

		assertEquals(recover.getString(R.string.recover_from_emergency_success), result.getText().toString());
		assertFalse(recover.findViewById(R.id.recover_from_emergency_commit).isEnabled());
		assertEquals("OPEN", portal().getShiftState(1, 1));
		// The emergency shift's opening carries a negative shift id; it reports the 5000 cents
		// typed during the emergency open as EUR 50.00.
		JsonObject posOpen = portal().getTransactions().stream().filter(tx -> tx.getAsJsonObject("header")
				.get("shiftId").getAsLong() < 0).findFirst().get();
		assertEquals("EUR 50.00", posOpen.getAsJsonObject("footer").get("amountGross").getAsString());
	}

	/**
	 * A device the back office makes a POS client: the launcher restarts the process for the
	 * client engine (the test then creates the application again, as the new process does), which
	 * opens with a cashier alone, without a portal shift, and closes from the table plan's menu.
	 */
	@Test
	public void opensAndClosesAClient() throws Exception {
		// With the role POS_CLIENT set before pairing, the launcher kills the process on start,
		// which the test checks and then answers by creating the application again.
		PosTestSupport.editDeviceConfig(config -> config.addProperty("role", "POS_CLIENT"));
		PosTestSupport.pair(PosTestSupport.RESTAURANT_KEY);
		ShadowProcess.clearKilledProcesses();
		Robolectric.buildActivity(SplashActivity.class).setup();
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
		PosApplication.getInstance().onCreate();

		OpenPosActivity open = openScreen(null);
		// A client opens with a cashier and PIN only; the balance is left empty.
		enter(open, 1, "1111", "");
		open.findViewById(R.id.open_pos_commit).performClick();
		waitFor(open::isFinishing);
		back(splash, open);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(TablePlanActivity.class.getName(), next.getComponent().getClassName());
		// The client opens no portal shift, so the portal still reports CLOSED.
		assertEquals("CLOSED", portal().getShiftState(1, 2));

		TablePlanActivity tables = Robolectric.buildActivity(TablePlanActivity.class, next).setup().get();
		ShadowProcess.clearKilledProcesses();
		// Closing the client asks for confirmation and, once confirmed, kills the process again.
		shadowOf(tables).clickMenuItem(R.id.action_close_client);
		ShadowLooper.idleMainLooper();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
		PosApplication.getInstance().onCreate();
		// After the application is created again, the launcher goes straight to the open screen
		// without the welcome screen.
		splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		next(splash, OpenPosActivity.class);
	}
}
