/*
 * Robolectric tests that drive the POS app through its screens and menus and check the text of the
 * reports it prints to a stub printer server on port 19100. A fresh printer is started before each
 * test and stopped after it. Each test pairs a device, opens a shift and starts the app before
 * acting. tap finds an article button by its visible label, and lastJob waits until the printer
 * holds a given number of jobs and decodes the newest.
 */
package com.lorbedex.oos.pos.app.salereport;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.lorbedex.oos.pos.PosTestSupport;
import com.lorbedex.oos.pos.R;

import java.io.IOException;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.printer.PrinterServer;

@RunWith(RobolectricTestRunner.class)
public class PrintReportsTest {
	private PrinterServer printer;

	@Before
	public void printerOn() throws IOException {
		// A new server per test, stopped in printerOff, so each test counts its jobs from zero and
		// the port is free for the next test.
		printer = PosTestSupport.startPrinter(19100);
	}

	@After
	public void printerOff() {
		printer.stop();
	}

	/** After two Colas and a Brezel, menu ▸ sales report and ▸ preliminary report print the shift's totals. */
	@Test
	public void salesAndPreliminaryReportsPrintTheShiftTotals() {
		PosTestSupport.pair(PosTestSupport.COUNTER_KEY);
		PosTestSupport.openShift();
		Activity sale = PosTestSupport.startApp();
		tap(sale, "Cola");
		tap(sale, "Cola");
		tap(sale, "Brezel");
		// Paying comes before the reports; the reports are then fetched as job 2 and job 3, so one
		// job is expected before them.
		sale.findViewById(R.id.payimmediate_button).performClick();
		shadowOf(sale).clickMenuItem(R.id.action_print_sale_report);
		String sales = lastJob(2);
		// Cola's line is 2 × 2.90 = 5.80, and with Brezel's 1.50 the total below is 7.30 over 3
		// items.
		assertTrue(sales, sales.contains("\n   2 Cola (1)                         5.80\n   1 Brezel (6)                       1.50\n"));
		assertTrue(sales, sales.contains("\n   3 Total gross                      7.30\n"));
		// the device's formats (Formatters): date dd.MM.yyyy, time HH:mm:ss
		assertTrue(sales, sales.matches("(?s).*: \\d\\d\\.\\d\\d\\.\\d{4} +[^\n]*: \\d\\d:\\d\\d:\\d\\d\n.*"));
		shadowOf(sale).clickMenuItem(R.id.action_print_preliminary_report);
		String preliminary = lastJob(3);
		assertTrue(preliminary, preliminary.contains("Preliminary report"));
		assertTrue(preliminary, preliminary.contains("\nCash turnover                         7.30\n"));
		// The bracketed tax is the 19% share of the 5.80 gross: 5.80 − 5.80 / 1.19 = 0.926, shown
		// as 0.93.
		assertTrue(preliminary, preliminary.contains("\nTax                         Gross turnover\n   19%: (0.93000)                     5.80\n"));
	}

	/** In the restaurant, the waiter who logged on prints the waiter report from the table plan's menu. */
	@Test
	public void waiterReportPrintsFromTablePlan() {
		PosTestSupport.pair(PosTestSupport.RESTAURANT_KEY);
		PosTestSupport.openShift();
		Activity plan = PosTestSupport.startApp();
		Dialog logon = ShadowDialog.getLatestDialog();
		((Spinner) logon.findViewById(R.id.tableplan_cashier_logon_choice)).setSelection(1);
		// The condition holds at once, so this wait only comes between picking the spinner's
		// second entry and typing the PIN.
		PosTestSupport.waitFor(() -> true);
		((EditText) logon.findViewById(R.id.tableplan_cashier_logon_pin)).setText("1111");
		shadowOf(plan).clickMenuItem(R.id.action_print_waiter_report);
		String report = lastJob(1);
		assertTrue(report, report.contains("Waiter report") && report.contains("Receipt: 4711/1/2/"));
	}

	/** Taps the article button with this label on the sale screen's menu. */
	public static void tap(Activity activity, String label) {
		// find returns the label's text view; the loop climbs its parents to the first clickable
		// one, which is the view that takes the tap.
		View button = find(activity.getWindow().getDecorView(), label);
		while (!button.isClickable()) {
			button = (View) button.getParent();
		}
		button.performClick();
		PosTestSupport.waitFor(() -> true);
	}

	/**
	 * Depth-first search: returns the first sale_button_label text view whose text equals the
	 * label, in child order, or null if none matches.
	 */
	private static View find(View view, String label) {
		if (view.getId() == R.id.sale_button_label && ((TextView) view).getText().toString().equals(label)) {
			return view;
		}
		// A view that is not a ViewGroup fails the loop test at once, which ends the recursion at
		// leaves.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), label);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private String lastJob(int count) {
		// Waits up to 10000 for at least count jobs; only the last job is decoded, so earlier jobs
		// are not checked here.
		PosTestSupport.waitFor(() -> printer.getJobs().size() >= count, 10000);
		List<byte[]> jobs = printer.getJobs();
		return PrinterServer.decode(jobs.get(jobs.size() - 1));
	}
}
