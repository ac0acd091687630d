/*
 * Exercises selling on the counter POS sale screen: by button, fraction, sales type, search, scan,
 * combo, line edits, total void, the self-checkout admin menu, bistro tables and product
 * information. saleScreen optionally sets the POS mode, then pairs, opens the shift and starts the
 * app. The remaining helpers drive and read the view tree, idling the main looper so that posted
 * work and fragment transactions have run first. bill flattens the preview into one text line per
 * row plus the total, which lets each test compare a whole bill in one assertion. addPlus rewrites
 * the master data JSON in the portal data directory, so it has to run before the POS pairs.
 */
package com.lorbedex.oos.pos.app.sale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.SearchManager;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lorbedex.oos.pos.PosTestSupport;
import com.lorbedex.oos.pos.R;
import com.lorbedex.oos.pos.app.base.AmountCounterButton;
import com.lorbedex.oos.pos.app.base.PosDialogFragment;
import com.lorbedex.oos.pos.app.base.SearchActivity;
import com.lorbedex.oos.pos.business.engine.PosEngine;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Selling on the sale screen of POS 1, with the stand-in's master data. */
@RunWith(RobolectricTestRunner.class)
public class SellingTest {

	/** The app allows one dialog at a time in a static field; a dialog left open by an earlier test would block this one's. */
	@Before
	public void noDialogOpen() {
		PosDialogFragment.clearCurrentDialog();
	}

	/** Pairs POS 1 (in posMode, if given), opens its shift and starts the app up to the sale screen. */
	static Activity saleScreen(String posMode) throws Exception {
		// A null posMode leaves the device config unchanged.
		if (posMode != null) {
			PosTestSupport.editDeviceConfig(c -> c.getAsJsonObject("pos").getAsJsonObject("posEngineConfig").addProperty("posMode", posMode));
		}
		PosTestSupport.pair(PosTestSupport.COUNTER_KEY);
		PosTestSupport.openShift();
		Activity sale = PosTestSupport.startApp();
		// Idling lets the work posted during startup finish before the screen is used.
		ShadowLooper.idleMainLooper();
		return sale;
	}

	/** Taps the screen-menu button with this label. */
	static void tap(Activity sale, String label) {
		View button = PosTestSupport.findText(sale.findViewById(R.id.screen_menu_fragment), label);
		// The label has no listener of its own, so the walk climbs to the enclosing button that
		// has one.
		while (!button.hasOnClickListeners()) {
			button = (View) button.getParent();
		}
		button.performClick();
		ShadowLooper.idleMainLooper();
	}

	/** The visible texts of a view, separated by blanks. */
	static String texts(View view) {
		// A view that is not VISIBLE contributes nothing, and neither does anything inside it.
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		// The view's own text comes first, followed by its children's texts depth-first. Trimming
		// at each step keeps empty pieces from leaving blanks: "1" followed by an empty child
		// stays "1", and then "Cola" makes "1 Cola".
		String text = view instanceof TextView ? ((TextView) view).getText().toString() : "";
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				text = (text + " " + texts(((ViewGroup) view).getChildAt(i))).trim();
			}
		}
		return text;
	}

	/** The bill preview's lines ("1 Cola 2.90 IN"), one a line, then "= " and the footer's total. */
	static String bill(Activity sale) {
		// Rows with no visible text are skipped, and the footer total follows "= ". For example, a
		// single Cola gives "1 Cola 2.90 IN\n= 2.90".
		ShadowLooper.idleMainLooper();
		ViewGroup lines = sale.findViewById(R.id.transaction_lines_container);
		StringBuilder bill = new StringBuilder();
		for (int i = 0; i < lines.getChildCount(); i++) {
			String line = texts(lines.getChildAt(i));
			bill.append(line.isEmpty() ? "" : line + "\n");
		}
		return bill.append("= ").append(((TextView) sale.findViewById(R.id.bill_total_gross_text)).getText()).toString();
	}

	/** The text view of the bill preview whose text starts with this text. */
	static View line(Activity sale, String text) {
		return find(sale.findViewById(R.id.transaction_lines_container), TextView.class, text);
	}

	/** The first view of this type in a view tree (a text view: whose text starts with prefix, if given). */
	static <T extends View> T find(View view, Class<T> type, String... prefix) {
		// The search is depth-first and checks the view itself first, returning null when nothing
		// matches. A prefix is read through a TextView cast, so it needs a TextView type.
		if (type.isInstance(view) && (prefix.length == 0 || ((TextView) view).getText().toString().startsWith(prefix[0]))) {
			return type.cast(view);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type, prefix);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The options menu of the activity's action bar. */
	static android.view.Menu menu(Activity activity) {
		ShadowLooper.idleMainLooper();
		// The action bar's menu is reached through the first ActionMenuView in the decor view.
		return find(activity.getWindow().getDecorView(), android.widget.ActionMenuView.class).getMenu();
	}

	/** The bill preview's row that shows this text. */
	static View row(Activity sale, String text) {
		View row = line(sale, text);
		// The walk climbs until the parent is the lines container, so the whole row is returned
		// rather than just its text.
		while (((View) row.getParent()).getId() != R.id.transaction_lines_container) {
			row = (View) row.getParent();
		}
		return row;
	}

	/**
	 * Idling commits any pending fragment transaction; the result is null if no fragment has this
	 * tag.
	 */
	static DialogFragment dialog(Activity activity, String tag) {
		ShadowLooper.idleMainLooper();
		return (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
	}

	/**
	 * The ids are clicked in order, and the looper is idled once after the last click.
	 */
	static void click(DialogFragment dialog, int... ids) {
		for (int id : ids) {
			dialog.getDialog().findViewById(id).performClick();
		}
		ShadowLooper.idleMainLooper();
	}

	static void pick(ListView list, int position) {
		// performItemClick needs an item view, so one is built from the adapter; the position also
		// serves as the row id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		ShadowLooper.idleMainLooper();
	}

	/** Adds PLUs (JSON objects) to the master data the stand-in serves this test. */
	static void addPlus(String... plus) throws Exception {
		// Any entry with the same id is removed before the new one is appended, so each id
		// replaces the PLU it already names.
		File file = new File(PosTestSupport.portalData(), "masterData.json");
		JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
		JsonArray list = data.getAsJsonObject("masterData").getAsJsonArray("plus");
		for (String plu : plus) {
			JsonObject added = JsonParser.parseString(plu).getAsJsonObject();
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).getAsJsonObject().get("id").equals(added.get("id"))) {
					list.remove(i);
				}
			}
			list.add(added);
		}
		// sellsByScanning calls this before saleScreen, so the POS loads the changed data when it
		// pairs.
		Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void sellsByButtonFractionAndSalesType() throws Exception {
		Activity sale = saleScreen(null);
		tap(sale, "Cola");
		assertEquals("1 Cola 2.90 IN\n= 2.90", bill(sale));

		tap(sale, "Bergkäse");
		DialogFragment fraction = dialog(sale, "inputFractionDialog");
		((EditText) fraction.getDialog().findViewById(R.id.input_fraction_fraction_edit)).setText("0.250");
		// The dialog shows the price for the amount typed: 0.250 kg at 24.00 per kg makes 6.00.
		assertEquals("= 6.00 EUR", ((TextView) fraction.getDialog().findViewById(R.id.input_fraction_fraction_price)).getText().toString());
		click(fraction, R.id.input_fraction_commit);

		tap(sale, "Speisen");
		tap(sale, "Schnitzel");
		// On the counter POS the sales type dialog hides the course group.
		assertFalse("no courses on the counter POS", dialog(sale, "selectSalesTypeDialog").getDialog().findViewById(R.id.select_course_group).isShown());
		click(dialog(sale, "selectSalesTypeDialog"), R.id.select_salestype_takeaway, R.id.select_salestype_commit);
		// 2.90 + 6.00 + 14.90 = 23.80, and only the Schnitzel is take-away.
		assertEquals("1 Cola 2.90 IN\n1 Bergkäse (0.25kg) 6.00 IN\n1 Schnitzel 14.90 TA\n= 23.80", bill(sale));
	}

	@Test
	public void searchesPluByText() throws Exception {
		Activity sale = saleScreen(null);
		tap(sale, "Brezel");
		assertTrue(menu(sale).findItem(R.id.action_search_plu).isVisible());
		// what the search view sends to the searchable activity when "cola" is submitted
		Intent query = new Intent(Intent.ACTION_SEARCH).setClass(sale, SaleActivity.class).putExtra(SearchManager.QUERY, "cola");
		// The activity built with the search intent starts SearchActivity for a result. Its first
		// row is picked, and the result is passed back by hand with receiveResult.
		Activity searching = Robolectric.buildActivity(SaleActivity.class, query).setup().get();
		Intent forResult = shadowOf(searching).getNextStartedActivityForResult().intent;
		SearchActivity results = Robolectric.buildActivity(SearchActivity.class, forResult).setup().get();
		ListView hits = (ListView) ((ViewGroup) results.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("1 Cola 2.90", texts(hits.getAdapter().getView(0, null, hits)));
		pick(hits, 0);
		shadowOf(searching).receiveResult(forResult, shadowOf(results).getResultCode(), shadowOf(results).getResultIntent());
		// The Cola joins the Brezel on the same bill: 1.50 + 2.90 = 4.40.
		assertEquals("1 Brezel 1.50 TA\n1 Cola 2.90 IN\n= 4.40", bill(searching));
	}

	@Test
	public void sellsByScanning() throws Exception {
		// These JSON PLUs are written into the master data before pairing, so the scans below can
		// find them.
		addPlus("{\"id\":215,\"name\":\"Wasser Kiste\",\"number\":\"15\",\"priceGross\":\"EUR 12.90\",\"fractionBaseUnit\":\"_PIECE\",\"fractionInputUnit\":\"_PIECE\",\"fractionScale\":0,\"fractionMultiplier\":1,\"scanCodes\":[\"4001234000022\"],\"prodId\":102,\"salesTypeSetting\":\"POS_DEFAULT\"}",
				"{\"id\":216,\"name\":\"Zeitschrift\",\"number\":\"PRESS-41900000\",\"priceGross\":\"EUR 0.00\",\"fractionBaseUnit\":\"_PIECE\",\"fractionInputUnit\":\"_PIECE\",\"fractionScale\":0,\"fractionMultiplier\":1,\"scanCodes\":[],\"prodId\":106,\"salesTypeSetting\":\"POS_DEFAULT\"}",
				"{\"id\":210,\"name\":\"Bergkäse\",\"number\":\"10\",\"priceGross\":\"EUR 24.00\",\"fractionBaseUnit\":\"kg\",\"fractionInputUnit\":\"kg\",\"fractionScale\":3,\"fractionMultiplier\":1,\"scanCodes\":[\"2100010xxxxxx\"],\"prodId\":110,\"salesTypeSetting\":\"POS_DEFAULT\"}");
		SaleActivity sale = (SaleActivity) saleScreen(null);
		sale.handleScanResult("4001234000015");
		sale.handleScanResult("4001234000022");
		// This code brings up two choices; the one containing "Kiste" is picked whichever row it
		// is in.
		ListView choices = dialog(sale, "ambiguousSaleDialog").getDialog().findViewById(R.id.amgiguous_sale_list);
		assertEquals(2, choices.getAdapter().getCount());
		pick(choices, texts(choices.getAdapter().getView(0, null, choices)).contains("Kiste") ? 0 : 1);
		sale.handleScanResult("4191234502507");
		sale.handleScanResult("2100010012342");
		// The total is 2.90 + 12.90 + 2.50 + 29.62 + 0.25 = 48.17, where 29.62 is 1.234 kg × 24.00
		// = 29.616 rounded.
		assertEquals("1 Cola 2.90 IN\n1 Wasser Kiste 12.90 IN\n1 Zeitschrift 12345 2.50 TA\n1 Bergkäse (1.234kg) 29.62 IN\n1 Pfand 0.25 IN\n= 48.17", bill(sale));

		sale.handleScanResult("4001234999999");
		// A code with no match only shows a toast and adds no line.
		assertEquals("Unknown scan code", ShadowToast.getTextOfLatestToast());
	}

	/** Tenant 14 asks the back office for a scan code missing from its master data. */
	@Test
	public void queriesUnknownCodesOnlineForTenant14() throws Exception {
		File settings = new File(PosTestSupport.portalData(), "portal.json");
		// The tenant id in portal.json is changed to 14 before pairing with this key, so the POS
		// pairs as tenant 14.
		Files.write(settings.toPath(), new String(Files.readAllBytes(settings.toPath()), StandardCharsets.UTF_8).replace("\"id\": 4711", "\"id\": 14").getBytes(StandardCharsets.UTF_8));
		PosTestSupport.pair("00141234");
		PosTestSupport.openShift();
		SaleActivity sale = (SaleActivity) PosTestSupport.startApp();
		sale.handleScanResult("4001234000206");
		// The online lookup is asynchronous, so the choice dialog is polled for.
		PosTestSupport.waitFor(() -> dialog(sale, "ambiguousSaleDialog") != null);
		pick(dialog(sale, "ambiguousSaleDialog").getDialog().findViewById(R.id.amgiguous_sale_list), 0);
		assertEquals("1 Rotwein 12.50 IN\n= 12.50", bill(sale));

		sale.handleScanResult("4001234999999");
		// When the online query fails, a toast is shown and the bill stays as it was.
		PosTestSupport.waitFor(() -> "Online query failed".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("1 Rotwein 12.50 IN\n= 12.50", bill(sale));
	}

	@Test
	public void sellsComboWithChosenDrink() throws Exception {
		Activity sale = saleScreen(null);
		tap(sale, "Mittagsmenü");
		// Done stays hidden until a drink is chosen; adding one unit of the drink closes the combo
		// screen.
		ComboSaleActivity combo = Robolectric.buildActivity(ComboSaleActivity.class, shadowOf(sale).getNextStartedActivity()).setup().get();
		assertFalse("Done waits for a choice", combo.findViewById(R.id.assortment_finished).isShown());
		View pils = PosTestSupport.findText(combo.getWindow().getDecorView(), "Pils 0,4 l (+0.50)");
		// The walk climbs from the label to its AmountCounterButton, which holds the plus button.
		while (!(pils instanceof AmountCounterButton)) {
			pils = (View) pils.getParent();
		}
		pils.findViewById(R.id.ac_button_plus_button).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(combo.isFinishing());
		// 11.90 + 0.50 = 12.40, with the burger and the drink listed under the menu line.
		assertEquals("1 Mittagsmenü (11.90) 12.40 IN\n1 Burger\n1 Pils 0,4 l (+0.50)\n= 12.40", bill(sale));
	}

	@Test
	public void editsBillLines() throws Exception {
		// The line discounts offered are 10% and 50%.
		PosTestSupport.editDeviceConfig(c -> c.getAsJsonObject("specialParams").addProperty("pos.lineDiscount.percentages", "10;50"));
		Activity sale = saleScreen(null);
		tap(sale, "Cola");
		tap(sale, "Brezel");
		tap(sale, "Kaffee");
		line(sale, "Cola").performClick();
		// Two plus clicks raise the Cola from 1 to 3: 3 × 2.90 = 8.70. The Brezel is voided, and
		// the Kaffee turns into a return of -2.60, so 8.70 - 2.60 = 6.10.
		click(dialog(sale, "changeAmountDialog"), R.id.change_amount_plus, R.id.change_amount_plus, R.id.change_amount_commit);
		line(sale, "Cola (2.90)").performLongClick();
		DialogFragment note = dialog(sale, "salesNoteDialog");
		((EditText) note.getDialog().findViewById(R.id.sales_note_value)).setText("ohne Eis");
		click(note, R.id.sales_note_commit);
		row(sale, "Cola (2.90)").findViewById(R.id.bill_pos_salestype).performClick();
		click(dialog(sale, "changeSalesTypeDialog"), R.id.select_salestype_takeaway, R.id.select_salestype_commit);
		line(sale, "Brezel").performClick();
		click(dialog(sale, "changeAmountDialog"), R.id.change_amount_void);
		line(sale, "Kaffee").performClick();
		click(dialog(sale, "changeAmountDialog"), R.id.change_amount_isreturn, R.id.change_amount_commit);
		assertEquals("3 Cola (2.90)\n» ohne Eis 8.70 TA\n-1 Kaffee R (2.60) -2.60 IN\n= 6.10", bill(sale));

		row(sale, "Cola (2.90)").findViewById(R.id.bill_pos_discountcalc).performClick();
		// Picking the first offer, 10%, takes 0.87 off the Cola line: 7.83 - 2.60 = 5.23.
		pick(((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView(), 0);
		assertTrue(bill(sale), bill(sale).contains("= 5.23"));
	}

	@Test
	public void totalVoidAndSelfCheckoutAdminMenu() throws Exception {
		PosTestSupport.editDeviceConfig(c -> c.getAsJsonObject("specialParams").addProperty("pos.selfCheckout.menuPass", "4321"));
		Activity sale = saleScreen("SelfCheckoutRetail");
		tap(sale, "Cola");
		View totalVoid = sale.findViewById(R.id.menu_button_totalvoid_button);
		// In self-checkout a plain click leaves the bill as it is and only a long press voids it;
		// the line format in this mode is "1 Cola 1 2.90".
		totalVoid.performClick();
		assertEquals("1 Cola 1 2.90\n= 2.90", bill(sale));
		totalVoid.performLongClick();
		assertEquals("= 0.00", bill(sale));
		assertFalse(PosTestSupport.field(sale, PosEngine.class).hasActiveBill());

		assertFalse(menu(sale).findItem(R.id.action_settings).isVisible());
		// A wrong password leaves Settings hidden and the configured one shows it; pressing home
		// once more locks the menu again.
		for (String pass : new String[] { "1234", "4321" }) {
			shadowOf(sale).clickMenuItem(android.R.id.home);
			android.app.AlertDialog password = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
			find(password.getWindow().getDecorView(), EditText.class).setText(pass);
			password.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
			ShadowLooper.idleMainLooper();
			assertEquals(pass.equals("4321"), menu(sale).findItem(R.id.action_settings).isVisible());
		}
		shadowOf(sale).clickMenuItem(android.R.id.home);
		assertFalse(SaleActivity.isMenuUnlocked());
	}

	@Test
	public void finishesBistroSaleWithoutPayment() throws Exception {
		// Table 2 with party 1 gives slot 21, and IME_ACTION_NEXT on the party field selects that
		// slot.
		Activity sale = saleScreen("SingleCashierBistro");
		((EditText) sale.findViewById(R.id.tableparty_selector_table)).setText("2");
		((EditText) sale.findViewById(R.id.tableparty_selector_party)).setText("1");
		((EditText) sale.findViewById(R.id.tableparty_selector_party)).onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_NEXT);
		ShadowLooper.idleMainLooper();
		tap(sale, "Cola");
		sale.findViewById(R.id.sale_ok).performClick();
		ShadowLooper.idleMainLooper();

		// OK finishes the sale with no payment and starts a fresh sale screen; the bill stays open
		// on slot 21 and the engine has no selected slot.
		assertTrue(sale.isFinishing());
		assertEquals(SaleActivity.class.getName(), shadowOf(sale).getNextStartedActivity().getComponent().getClassName());
		PosEngine engine = PosTestSupport.field(sale, PosEngine.class);
		assertFalse(engine.hasSelectedSlot());
		assertEquals(21, engine.getOpenBills().get(0).slotNumber);
	}

	@Test
	public void showsAndPrintsProductInformation() throws Exception {
		// The printer on port 19100 is stopped in finally, even when an assertion fails.
		stubs.printer.PrinterServer printer = PosTestSupport.startPrinter(19100);
		try {
			Activity sale = saleScreen(null);
			// Each pass long-presses the product button again: item 0 shows the allergens and item
			// 1 prints them.
			for (int item = 0; item < 2; item++) {
				View brezel = PosTestSupport.findText(sale.findViewById(R.id.screen_menu_fragment), "Brezel");
				((View) brezel.getParent()).performLongClick();
				ShadowLooper.idleMainLooper();
				android.app.Dialog menu = ShadowDialog.getLatestDialog();
				assertEquals("Product: Brezel Show allergens Print allergens Show ingredients Print ingredients", texts(menu.getWindow().getDecorView()));
				pick(find(menu.getWindow().getDecorView(), ListView.class), item);
			}
			// The allergen text must appear both in the info dialog and in the printed job.
			assertTrue(texts(dialog(sale, "productInfoDialog").getDialog().getWindow().getDecorView()).contains("Weizen (Gluten)"));
			printer.awaitJobs(1, 10000);
			assertTrue(printer.getText(), printer.getText().contains("Weizen (Gluten)"));
		} finally {
			printer.stop();
		}
	}
}
