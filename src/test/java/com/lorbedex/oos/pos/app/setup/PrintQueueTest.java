/*
 * Tests the print queue screen and the PrintQueueService behind it, using printer servers that are
 * stopped and started again on the same port. A job for a stopped printer stays pending in the
 * service. The screen lists pending jobs or, with the filter at position 1, printed ones. Each row
 * opens a dialog whose actions are picked by position through choose. A row's second text line
 * ends in a status such as queued, failed or printed, read through status.
 */
package com.lorbedex.oos.pos.app.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.lorbedex.oos.pos.PosTestSupport;
import com.lorbedex.oos.pos.R;
import com.lorbedex.oos.pos.app.base.PosApplication;
import com.lorbedex.oos.pos.app.payment.PrinterHelper;
import com.lorbedex.oos.pos.app.salereport.PrintReportsTest;
import com.lorbedex.oos.pos.business.engine.PrintQueueService;

import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.printer.PrinterServer;

/**
 * Each test starts its own printer servers and stops them at its end.
 */
@RunWith(RobolectricTestRunner.class)
public class PrintQueueTest {

	/** A receipt for a printer that is off waits in the queue with its notification; printer on, "print again" prints it. */
	@Test
	public void receiptWaitsForPrinterAndPrintsAgain() throws IOException {
		// With autoPrintReceipt on, paying the sale prints a receipt at once, which then finds the
		// printer off.
		PosTestSupport.editDeviceConfig(c -> c.getAsJsonObject("pos").getAsJsonObject("printConfig").addProperty("autoPrintReceipt", true));
		PrinterServer printer = PosTestSupport.startPrinter(19100);
		int port = printer.getPort();
		// The printer is started only to learn its port and is stopped at once, so the receipt
		// cannot be delivered until printer.start(port) brings it back on the same port.
		printer.stop();
		PosTestSupport.pair(PosTestSupport.COUNTER_KEY);
		PosTestSupport.openShift();
		Activity sale = PosTestSupport.startApp();
		PrintReportsTest.tap(sale, "Cola");
		sale.findViewById(R.id.payimmediate_button).performClick();
		PrintQueueService queue = PosTestSupport.field(sale, PrintQueueService.class);
		// The receipt reaches the queue after the payment has been processed, so the test waits
		// for a pending job.
		PosTestSupport.waitFor(queue::hasPendingJobs);

		PosTestSupport.startApp();
		NotificationManager manager = (NotificationManager) PosApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(manager).getNotification(33223);
		// The queue notification's content intent opens the queue screen, which is built from that
		// intent.
		PrintQueueActivity activity = Robolectric.buildActivity(PrintQueueActivity.class, shadowOf(notification.contentIntent).getSavedIntent()).setup().get();
		ListView jobs = activity.findViewById(R.id.printqueue_table);
		assertEquals(1, jobs.getAdapter().getCount());
		printer.start(port);
		// The only job is tapped and its dialog's action 1 reprints it, now that the printer is
		// on.
		jobs.performItemClick(null, 0, 0);
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
		// the stand-in records a job once the connection is closed
		PosTestSupport.waitFor(() -> !queue.hasPendingJobs() && printer.getJobs().size() == 1);
		String receipt = PrinterServer.decode(printer.getJobs().get(0));
		// A reprinted job begins with the ***REPRINT marker.
		assertTrue(receipt, receipt.startsWith("***REPRINT ") && receipt.contains("Cola"));
		((Spinner) activity.findViewById(R.id.printqueue_filter)).setSelection(1);
		PosTestSupport.waitFor(() -> true);
		TextView row = jobs.getAdapter().getView(0, null, jobs).findViewById(android.R.id.text2);
		// With the filter at position 1 the printed job is listed, and its status line ends in ":
		// printed".
		assertTrue(row.getText().toString(), row.getText().toString().endsWith(": printed"));
		printer.stop();
	}

	/**
	 * Queue rules: pos.printer.copyTo sends a copy to printer 2 while printer 1 is off and holds back its later
	 * job; the Printed filter lists only jobs no longer pending; "mark as done" lets the next job through.
	 */
	@Test
	public void printerThatIsOffHoldsBackItsLaterJobs() throws IOException {
		PosTestSupport.editDeviceConfig(c -> c.getAsJsonObject("specialParams").addProperty("pos.printer.copyTo", "1:2"));
		PrinterServer bill = PosTestSupport.startPrinter(19100);
		PrinterServer kitchen = PosTestSupport.startPrinter(19101);
		int port = bill.getPort();
		// Printer 1 on port 19100 is stopped at once while printer 2 on 19101 keeps running, so
		// only the copies get through.
		bill.stop();
		PosTestSupport.pair(PosTestSupport.RESTAURANT_KEY);
		PosTestSupport.openShift();
		// Each report is waited for on printer 2, so printer 1's queue holds both jobs in order.
		PrinterHelper.printEmptyCashierReport(null);
		PosTestSupport.waitFor(() -> kitchen.getJobs().size() == 1);
		PrinterHelper.printEmptyCashierReport(null);
		PosTestSupport.waitFor(() -> kitchen.getJobs().size() == 2);

		PrintQueueActivity activity = Robolectric.buildActivity(PrintQueueActivity.class).setup().get();
		ListView jobs = activity.findViewById(R.id.printqueue_table);
		// Both printer 1 jobs are pending, and the one in row 1 is held back behind the first
		// instead of being tried.
		assertEquals("pending", 2, jobs.getAdapter().getCount());
		// ": queued" is 8 characters long, so the last 8 characters of the row's status are
		// compared.
		assertEquals("#3 held back", ": queued", status(jobs, 1).substring(status(jobs, 1).length() - 8));
		Spinner filter = activity.findViewById(R.id.printqueue_filter);
		filter.setSelection(1);
		PosTestSupport.waitFor(() -> true);
		// The printed filter lists the two copies that reached printer 2.
		assertEquals("printed", 2, jobs.getAdapter().getCount());
		filter.setSelection(0);
		PosTestSupport.waitFor(() -> true);
		// Marking the first job done removes it, and the held-back job moves to row 0 and is
		// tried, failing since printer 1 is still off.
		choose(jobs, 0, 2);
		// performClick returns true when the refresh button has a click listener, so each poll
		// refreshes the list before row 0 is read.
		PosTestSupport.waitFor(() -> activity.findViewById(R.id.printqueue_refresh).performClick() && status(jobs, 0).contains("failed"));
		bill.start(port);
		// With printer 1 on again, action 1 on the failed job prints it, and the refresh loop
		// waits for the pending list to empty.
		choose(jobs, 0, 1);
		PosTestSupport.waitFor(() -> activity.findViewById(R.id.printqueue_refresh).performClick() && jobs.getAdapter().getCount() == 0);
		// the stand-in records a job once the connection is closed
		PosTestSupport.waitFor(() -> bill.getJobs().size() == 1);
		// The job that got through is a reprint.
		assertTrue(PrinterServer.decode(bill.getJobs().get(0)).startsWith("***REPRINT "));
		bill.stop();
		kitchen.stop();
	}

	private static String status(ListView jobs, int row) {
		// Builds the row's view from the adapter and reads its second text line, which ends in the
		// job's status.
		return ((TextView) jobs.getAdapter().getView(row, null, jobs).findViewById(android.R.id.text2)).getText().toString();
	}

	/** Taps the job in this row and then this action of the dialog (0 show text, 1 print again, 2 mark as done). */
	private static void choose(ListView jobs, int row, int action) {
		// Row and action are passed as both position and id, so the dialog's list item at that
		// position is the one chosen.
		jobs.performItemClick(null, row, row);
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, action, action);
		PosTestSupport.waitFor(() -> true);
	}
}
