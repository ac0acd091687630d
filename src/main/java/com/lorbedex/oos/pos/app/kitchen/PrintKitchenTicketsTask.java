/*
 * Prints the kitchen tickets of a bill, optionally for a single course, as a PosAsyncTask. It
 * prints in three stages: the kitchen tickets on each printer they target, then the announce
 * tickets on the configured announce printer, then a pickup ticket on the bill printer. The pickup
 * ticket is printed only if something printed earlier and a pickup ticket prefix is configured. A
 * failing printer does not stop the later jobs. The last failure is kept in printException and
 * turned into a toast by onPostExecute.
 */
package com.lorbedex.oos.pos.app.kitchen;

import android.content.Context;
import android.widget.Toast;

import com.lorbedex.oos.common.util.StringHelper;
import com.lorbedex.oos.pos.R;
import com.lorbedex.oos.pos.app.base.DialogHelper;
import com.lorbedex.oos.pos.app.base.PosAsyncTask;
import com.lorbedex.oos.pos.business.config.ConfigManager;
import com.lorbedex.oos.pos.business.engine.KitchenTicketList;
import com.lorbedex.oos.pos.business.engine.PickupTicket;
import com.lorbedex.oos.pos.business.engine.PosEngine;
import com.lorbedex.oos.pos.business.peripheral.PeripheralFailedException;
import com.lorbedex.oos.pos.business.peripheral.PrintService;

import java.util.List;

import javax.inject.Inject;

public class PrintKitchenTicketsTask extends PosAsyncTask<Void, Void, Void> {

    @Inject
    volatile PosEngine posEngine;

    private volatile long billId;

    /**
     * Passed unchanged to getKitchenTicket and may be null.
     */
    private volatile Integer courseId;

    @Inject
    volatile PrintService printService;
    @Inject
    ConfigManager configManager;

    /**
     * Set on the worker by runTask and read by onPostExecute; each failure overwrites the previous
     * one, so only the last is logged.
     */
    private volatile PeripheralFailedException printException;

    public PrintKitchenTicketsTask(long billId, Integer courseId, Context context) {
        super(context);
        this.billId = billId;
        this.courseId = courseId;

    }

    @Override
    protected Void runTask() {

        // A null list ends runTask without printing or reporting anything.
        KitchenTicketList kitchenTicketList = posEngine.getKitchenTicket(billId, courseId);
        if (kitchenTicketList != null) {

            // True when the list holds no kitchen tickets; only the per-printer loop is skipped,
            // and announce tickets can still print.
            final boolean printKitchenTicketError = kitchenTicketList.tickets.isEmpty();
            boolean printed = false;
            if (!printKitchenTicketError) {

                List<Long> distinctPrinterIds = kitchenTicketList.getPrinterIds();
                // The whole list is sent with each distinct printer id. If printer A fails and
                // printer B succeeds, printed becomes true and printException holds A's failure.
                for (Long printerId : distinctPrinterIds) {
                    try {
                        printService.printJob(kitchenTicketList, printerId);
                        printed = true;
                    } catch (PeripheralFailedException ex) {
                        printException = ex;
                    }
                }

            }

            if (!kitchenTicketList.announceTickets.isEmpty()) {
                Long announcePrinterId = configManager.getDeviceConfiguration().pos.printerConfiguration.getAnnouncePrinterId();
                if (announcePrinterId != null) {
                    // The announce printer id is stored on the list before the job is sent.
                    kitchenTicketList.setAnnouncePrinterId(announcePrinterId);
                    try {
                        printService.printJob(kitchenTicketList, announcePrinterId);
                        if (kitchenTicketList.announceTickets != null &&
                                !kitchenTicketList.announceTickets.isEmpty()) {
                            printed = true;
                        }
                    } catch (PeripheralFailedException ex) {
                        printException = ex;
                    }
                }
            }

            // Read after both earlier stages. For example, if every kitchen printer failed and
            // there were no announce tickets, printed is still false here and no pickup ticket
            // follows.
            Long billPrinterId = configManager.getDeviceConfiguration().pos.printerConfiguration.getBillPrinterId();
            String pickUpTicketPrefix =
                    configManager.getDeviceConfiguration().specialParam("pos.bill.pickUpTicketPrefix");

            // All three conditions are needed: something printed, a bill printer is configured and
            // the prefix has text.
            if (printed && billPrinterId != null && StringHelper.hasText(pickUpTicketPrefix)) {
                try {
                    // The bill is loaded by the list's own billId to build the pickup ticket.
                    printService.printJob(new PickupTicket(posEngine.loadBill(kitchenTicketList.billId)), billPrinterId);
                } catch (PeripheralFailedException ex) {
                    printException = ex;
                }
            }

        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        // A toast is shown if any job failed, even when others succeeded.
        if (printException != null) {
            log.warn("printing failure", printException);
            DialogHelper.makeToastFromResource(context, R.string.payment_print_kitchenticket_failed, Toast.LENGTH_LONG).show();
        }
    }

}
