/*
 * Runs restaurant table service on the restaurant POS under Robolectric. openTablePlan writes the
 * POS mode into the device config, pairs, opens the shift, starts the app on the table plan and
 * logs the first waiter on. openSale taps a table and builds the sale screen from the intent the
 * plan starts. The tests then check the engine, reached through engine(), for slot indexes, bills,
 * kitchen print times and course calls, while two printer servers started before each test receive
 * the printed output. The slot index is the table number times ten plus a one-digit party: table 7
 * maps to slot 70, and table 9 with party "12" maps to 91.
 */
package com.lorbedex.oos.pos.app.sale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.lorbedex.oos.pos.PosTestSupport;
import com.lorbedex.oos.pos.R;
import com.lorbedex.oos.pos.app.base.PosApplication;
import com.lorbedex.oos.pos.app.base.PosDialogFragment;
import com.lorbedex.oos.pos.app.setup.ClosePosActivity;
import com.lorbedex.oos.pos.business.engine.PosEngine;

import java.io.File;

import com.google.gson.JsonParser;

import org.joda.money.BigMoney;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import stubs.printer.PrinterServer;

/** Restaurant table service on POS 2, from the table plan Splash leads to. */
@RunWith(RobolectricTestRunner.class)
public class RestaurantTest {

	/**
	 * Created in startPrinters and stopped in stopPrinters for each test: bills and interim slips
	 * arrive on port 19100, kitchen and course tickets on 19101.
	 */
	PrinterServer billPrinter;
	PrinterServer kitchenPrinter;

	@Before
	public void startPrinters() throws Exception {
		// The app keeps its one open dialog in a static field; clearing it stops a dialog left
		// over from an earlier test from blocking this test's dialogs.
		PosDialogFragment.clearCurrentDialog();
		billPrinter = PosTestSupport.startPrinter(19100);
		kitchenPrinter = PosTestSupport.startPrinter(19101);
	}

	@After
	public void stopPrinters() {
		billPrinter.stop();
		kitchenPrinter.stop();
	}

	@Test
	public void waiterOpensTableSevenAndSellsOnSlotSeventy() {
		TablePlanActivity plan = openTablePlan("MultiCashierRestaurant", null);
		assertEquals("Anna", ((TextView) plan.findViewById(R.id.tableplan_cashier_name)).getText().toString());

		// The tap already switches the engine to slot 70 before the sale screen is built; this
		// test only inspects the started intent.
		tapTable(plan, 7);
		Intent sale = shadowOf(plan).getNextStartedActivity();
		assertEquals(SaleActivity.class.getName(), sale.getComponent().getClassName());
		assertEquals(70, engine().getCurrentSlotIndex());
		assertEquals("Anna", engine().getActiveCashier().name);
	}

	@Test
	public void billOfTableSevenMovesToTableNine() {
		SaleActivity sale = openSale(openTablePlan("MultiCashierRestaurant", null), 7);
		click(sale, "Getränke");
		click(sale, "Pils");
		click(sale, "Pils");
		long billId = engine().getActiveBillId();

		// The slot change dialog is added by a fragment transaction, so the looper must run before
		// the dialog can be found by its tag.
		shadowOf(sale).clickMenuItem(R.id.action_slot_change);
		ShadowLooper.idleMainLooper();
		DialogFragment change = (DialogFragment) sale.getFragmentManager().findFragmentByTag("slotChangeDialog");
		((EditText) change.getDialog().findViewById(R.id.tableparty_selector_table)).setText("9");
		// the party is the slot index's last digit: a second digit is not taken
		((EditText) change.getDialog().findViewById(R.id.tableparty_selector_party)).setText("12");
		// Committing moves the bill to table 9, party 1 (slot 91).
		change.getDialog().findViewById(R.id.slot_change_commit).performClick();
		ShadowLooper.idleMainLooper();

		// The same bill id now sits on slot 91, slot 70 is free, and the current slot follows the
		// bill.
		assertEquals(Long.valueOf(billId), engine().getBillSlots().get(91).getBillId());
		assertFalse(engine().isSlotOccupied(70));
		assertEquals(91, engine().getCurrentSlotIndex());
	}

	@Test
	public void oneOfTwoBeersIsSplitOffAndPaidAlone() throws Exception {
		SaleActivity sale = openSale(openTablePlan("MultiCashierRestaurant", null), 7);
		click(sale, "Getränke");
		click(sale, "Pils");
		click(sale, "Pils");
		long billId = engine().getActiveBillId();
		// This total for the two Pils is the reference for the split-off half.
		BigMoney twoBeers = engine().getCurrentBill().totalGross;

		// The button passed is the pay-right button, which puts the split-off unit on a new slot
		// and starts payment for it.
		splitOffOneOfFirstLine(sale, R.id.bill_split_payright);
		ShadowLooper.idleMainLooper();

		int rightSlot = engine().getCurrentSlotIndex();
		assertTrue(rightSlot != 70 && engine().isPaymentActive());
		// The split-off bill holds one of two equal units, so its total is half of the whole: for
		// example, 2 × 3.80 = 7.60 gives 3.80, with HALF_UP deciding any odd cent.
		assertEquals(twoBeers.dividedBy(2, java.math.RoundingMode.HALF_UP), engine().getCurrentBill().totalGross);
		// After payInFull the original bill keeps one Pils on slot 70, and the paid split slot is
		// released.
		engine().payInFull();
		assertEquals(1, engine().loadBill(billId).positions.get(0).amount);
		assertTrue(engine().isSlotOccupied(70));
		assertFalse(engine().isSlotOccupied(rightSlot));
	}

	/** Sale menu "Split bill": moves one unit of the first line to the right and presses the button. */
	public static void splitOffOneOfFirstLine(Activity sale, int button) {
		shadowOf(sale).clickMenuItem(R.id.action_bill_split);
		// a client syncs with its master first
		PosTestSupport.waitFor(() -> sale.getFragmentManager().findFragmentByTag("billSplitdialog") != null);
		// The dialog may be added only after the sync, which is why its tag is polled rather than
		// looked up once.
		DialogFragment split = (DialogFragment) sale.getFragmentManager().findFragmentByTag("billSplitdialog");
		ListView lines = split.getDialog().findViewById(R.id.bill_split_list);
		// Under Robolectric the list has no child rows until it is measured and laid out; forcing
		// an 800 × 800 layout creates row 0, so its button can be clicked.
		lines.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		lines.layout(0, 0, 800, 800);
		// The "amount new" button moves one unit of the line to the new side of the split.
		lines.getChildAt(0).findViewById(R.id.list_billsplit_amount_new).performClick();
		split.getDialog().findViewById(button).performClick();
	}

	@Test
	public void okPrintsKitchenTicketAndCourseCallPrintsCourseTicket() throws Exception {
		TablePlanActivity plan = openTablePlan("MultiCashierRestaurant", null);
		SaleActivity sale = openSale(plan, 7);
		click(sale, "Speisen");
		click(sale, "Pommes");
		long billId = engine().getActiveBillId();

		// OK sends the new items to the kitchen printer. awaitJobs waits up to 10000 ms for the
		// first job, and the decoded ticket must name the dish and the table.
		sale.findViewById(R.id.sale_ok).performClick();
		String ticket = PrinterServer.decode(kitchenPrinter.awaitJobs(1, 10000).get(0));
		assertTrue(ticket, ticket.contains("Pommes") && ticket.contains("7"));
		// The kitchen print is also recorded as a print time for this bill on the master engine.
		assertNotNull("TransactionKitchenPrinted row", engine().asPosEngineMaster().getKitchenPrintTime(billId));

		sale = openSale(plan, 7);
		((SaleBillPreviewFragment) sale.getFragmentManager().findFragmentById(R.id.bill_preview_fragment)).onCourseCallClick(70, 2, null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The course ticket is the third kitchen job, so the code waits for a job count of three
		// and reads index 2.
		PosTestSupport.waitFor(() -> kitchenPrinter.getJobs().size() == 3);
		String call = PrinterServer.decode(kitchenPrinter.getJobs().get(2));
		assertTrue(call, call.contains("2. Course") && call.contains("Table7"));
		// Confirming the call stores a transaction date for course 2 on the bill.
		assertNotNull("CourseCalled row", engine().getTransactionDate(billId, 2));
	}

	@Test
	public void interimBillPrintsOpenPositionsWithTable() throws Exception {
		SaleActivity sale = openSale(openTablePlan("MultiCashierRestaurant", null), 7);
		click(sale, "Getränke");
		click(sale, "Pils");

		// The interim bill goes to the bill printer with the open positions and the table, and the
		// bill is not closed.
		shadowOf(sale).clickMenuItem(R.id.action_print_open_positions);
		String slip = PrinterServer.decode(billPrinter.awaitJobs(1, 10000).get(0));
		assertTrue(slip, slip.contains("Pils") && slip.contains(" 7"));
		assertTrue("the bill stays open", engine().isSlotOccupied(70));
	}

	@Test
	public void occupiedTablesMergeOnConfirmAndRefuseAnotherWaiter() {
		TablePlanActivity plan = openTablePlan("MultiCashierRestaurant", null);
		SaleActivity sale = openSale(plan, 7);
		click(sale, "Getränke");
		click(sale, "Pils");
		long table7Bill = engine().getActiveBillId();
		// OK ends the sale on table 7, so the plan can open table 5 next.
		sale.findViewById(R.id.sale_ok).performClick();
		ShadowLooper.idleMainLooper();

		// moving table 5's bill onto occupied table 7 asks first, then merges it into table 7's bill
		sale = openSale(plan, 5);
		click(sale, "Cola");
		shadowOf(sale).clickMenuItem(R.id.action_slot_change);
		ShadowLooper.idleMainLooper();
		DialogFragment change = (DialogFragment) sale.getFragmentManager().findFragmentByTag("slotChangeDialog");
		((EditText) change.getDialog().findViewById(R.id.tableparty_selector_table)).setText("7");
		// Committing onto an occupied table only asks for confirmation at first: table 7 keeps its
		// own bill with one line until the positive button is pressed.
		change.getDialog().findViewById(R.id.slot_change_commit).performClick();
		assertEquals(Long.valueOf(table7Bill), engine().getBillSlots().get(70).getBillId());
		assertEquals(1, engine().loadBill(table7Bill).positions.size());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// After confirmation, table 5's Cola has been merged into table 7's bill, which now has
		// two lines.
		assertEquals(2, engine().loadBill(table7Bill).positions.size());

		// Ben may not open Anna's table
		plan.findViewById(R.id.tableplan_logoff).performClick();
		ShadowLooper.idleMainLooper();
		DialogFragment logon = (DialogFragment) plan.getFragmentManager().findFragmentByTag("tablePlanLogon");
		((Spinner) logon.getDialog().findViewById(R.id.tableplan_cashier_logon_choice)).setSelection(2);
		ShadowLooper.idleMainLooper();
		((EditText) logon.getDialog().findViewById(R.id.tableplan_cashier_logon_pin)).setText("2222");
		PosTestSupport.waitFor(() -> logon.getDialog() == null);
		// This drains every intent started so far, so the next check sees only what tapping table
		// 7 starts.
		while (shadowOf(plan).getNextStartedActivity() != null) {
			// screens started before
		}
		tapTable(plan, 7);
		// Another waiter's table opens no sale screen; an alert names the waiter who owns it
		// instead.
		assertNull(shadowOf(plan).getNextStartedActivity());
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("Anna"));

		// at a table of his own, Ben (who may not void after the kitchen print) picks a dish's sales type
		sale = openSale(plan, 3);
		click(sale, "Speisen");
		click(sale, "Schnitzel");
		// The dish asks for a sales type; choosing in-house and committing adds the line.
		SellingTest.click(SellingTest.dialog(sale, "selectSalesTypeDialog"), R.id.select_salestype_inhouse, R.id.select_salestype_commit);
		assertEquals("Schnitzel", engine().getCurrentBill().positions.get(0).name);
	}

	/** A table plan created while the shift is closed (restored after the back office closed it) hands over to closing. */
	@Test
	public void tablePlanOfAClosedPosGoesToClosing() {
		// Pairing without openShift leaves the shift closed.
		PosTestSupport.pair(PosTestSupport.RESTAURANT_KEY);
		// a device stops the lifecycle of an activity that finishes in onCreate
		TablePlanActivity plan = Robolectric.buildActivity(TablePlanActivity.class).create().get();
		// With the shift closed, the plan finishes in onCreate and hands over to the closing
		// screen.
		assertTrue(plan.isFinishing());
		assertEquals(ClosePosActivity.class.getName(), shadowOf(plan).getNextStartedActivity().getComponent().getClassName());
	}

	// ---- the way a waiter gets there: pairing, opening, Splash, table plan, logon ----

	public static PosEngine engine() {
		// The fragment exists only so the object graph injects its posEngine field; this gives
		// tests the engine without going through a screen.
		TablePlanPartyChooserDialogFragment holder = new TablePlanPartyChooserDialogFragment();
		PosApplication.getInstance().getObjectGraph().inject(holder);
		return holder.posEngine;
	}

	/**
	 * POS 2 in the given mode (the shipped data sends course calls to the kitchen printer; clientAuths: passwords of client
	 * POSes, or null): pairs, opens the shift, starts the app to the table plan and logs Anna on there.
	 */
	public static TablePlanActivity openTablePlan(String posMode, String clientAuths) {
		try {
			// The POS mode goes into pos.posEngineConfig. A non-null clientAuths is parsed as JSON
			// and added as pos.posMasterClientAuths. An IOException is rethrown as AssertionError,
			// so callers need no throws clause.
			PosTestSupport.editDeviceConfig(config -> {
				config.getAsJsonObject("pos").getAsJsonObject("posEngineConfig").addProperty("posMode", posMode);
				if (clientAuths != null) {
					config.getAsJsonObject("pos").add("posMasterClientAuths", JsonParser.parseString(clientAuths));
				}
			});
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
		PosTestSupport.pair(PosTestSupport.RESTAURANT_KEY);
		PosTestSupport.openShift();
		TablePlanActivity plan = (TablePlanActivity) PosTestSupport.startApp();
		// The app must open on the plan with the waiter logon showing. Spinner entry 1 with PIN
		// "1111" logs the first waiter on, and the dialog is gone once the logon has been
		// accepted.
		DialogFragment logon = (DialogFragment) plan.getFragmentManager().findFragmentByTag("tablePlanLogon");
		assertNotNull("the waiter logon asks first", logon);
		((Spinner) logon.getDialog().findViewById(R.id.tableplan_cashier_logon_choice)).setSelection(1);
		ShadowLooper.idleMainLooper();
		((EditText) logon.getDialog().findViewById(R.id.tableplan_cashier_logon_pin)).setText("1111");
		PosTestSupport.waitFor(() -> logon.getDialog() == null);
		return plan;
	}

	/** Writes a copy of one of the stand-in's data files with the given (text, replacement) pairs. */
	public static void editPortalData(String from, String to, String... edits) {
		try {
			// Edits are read as (text, replacement) pairs at i and i + 1, and String.replace
			// changes every occurrence. The file named by from is read and the result is written
			// to to, so the same name overwrites the file in place.
			String json = new String(Files.readAllBytes(new File(PosTestSupport.portalData(), from).toPath()), StandardCharsets.UTF_8);
			for (int i = 0; i < edits.length; i += 2) {
				json = json.replace(edits[i], edits[i + 1]);
			}
			Files.write(new File(PosTestSupport.portalData(), to).toPath(), json.getBytes(StandardCharsets.UTF_8));
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
	}

	/** Taps the table on the plan and starts the sale screen the plan asks for. */
	public static SaleActivity openSale(TablePlanActivity plan, int table) {
		tapTable(plan, table);
		// Only the started intent is checked here; the sale screen is built from it with setup and
		// then idled, so its menus and preview are ready.
		Intent next = shadowOf(plan).getNextStartedActivity();
		assertEquals(SaleActivity.class.getName(), next.getComponent().getClassName());
		SaleActivity sale = Robolectric.buildActivity(SaleActivity.class, next).setup().get();
		ShadowLooper.idleMainLooper();
		return sale;
	}

	/** Touches the middle of a table of the "Gastraum" plan (tables 1-7, plan 606 units wide). */
	static void tapTable(TablePlanActivity plan, int table) {
		// Middles are in plan units, indexed by table number; entries 0 and 6 are null. The plan
		// is drawn at 80% of the screen width over 606 units: at 1000 px, scale ≈ 1.32, so table
		// 7's (490, 250) becomes about (647, 330) before the image matrix maps it into view
		// coordinates.
		int[][] middles = {null, {100, 80}, {260, 80}, {410, 90}, {120, 245}, {320, 245}, null, {490, 250}};
		float scale = plan.getResources().getDisplayMetrics().widthPixels * 0.8f / 606;
		ImageView image = plan.findViewById(R.id.tableplan_imageview);
		float[] point = {middles[table][0] * scale, middles[table][1] * scale};
		image.getImageMatrix().mapPoints(point);
		long now = SystemClock.uptimeMillis();
		// A DOWN and an UP at the same time and point make a single tap.
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
			image.dispatchTouchEvent(MotionEvent.obtain(now, now, action, point[0], point[1], 0));
		}
		ShadowLooper.idleMainLooper();
	}

	/** Clicks the screen menu button with that label. */
	public static void click(Activity activity, String text) {
		// The walk climbs to the first clickable ancestor, because the label itself is not
		// clickable.
		View view = PosTestSupport.findText(activity.findViewById(R.id.screen_menu_fragment), text);
		assertNotNull("no button " + text, view);
		while (!view.isClickable()) {
			view = (View) view.getParent();
		}
		view.performClick();
		ShadowLooper.idleMainLooper();
	}
}
