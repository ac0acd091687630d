/*
 * Prints the ticket for one call of one course of a bill on the configured announce printer, as a
 * PosAsyncTask. runTask loads the bill, asks PosEngine for the CourseCallTicket matching courseId
 * and callNumber, and sends it to the printer when an announce printer id is configured.
 * onPostExecute shows a toast when any of these steps failed. The failure is handed from runTask
 * to onPostExecute through the volatile printException field.
 */
package com.lorbedex.oos.pos.app.kitchen;

import android.content.Context;
import android.widget.Toast;

import com.lorbedex.oos.pos.R;
import com.lorbedex.oos.pos.app.base.DialogHelper;
import com.lorbedex.oos.pos.app.base.PosAsyncTask;
import com.lorbedex.oos.pos.business.config.ConfigManager;
import com.lorbedex.oos.pos.business.engine.Bill;
import com.lorbedex.oos.pos.business.engine.IllegalPosOperationException;
import com.lorbedex.oos.pos.business.engine.KitchenTicketList;
import com.lorbedex.oos.pos.business.engine.PosEngine;
import com.lorbedex.oos.pos.business.peripheral.PeripheralFailedException;
import com.lorbedex.oos.pos.business.peripheral.PrintService;

import javax.inject.Inject;

public class PrintCourseCalledTicketTask extends PosAsyncTask<Void, Void, Void> {

    @Inject
    volatile PosEngine posEngine;

    @Inject
    volatile PrintService printService;
    @Inject
    ConfigManager configManager;

    /**
     * Written by runTask and read by onPostExecute; volatile so that read sees the value. Either a
     * peripheral or an engine exception may be stored here.
     */
    private volatile Exception printException;

    long billId;
    int courseId;
    int callNumber;

    public PrintCourseCalledTicketTask(long billId, int courseId, int callNumber, Context context) {
        super(context);
        this.billId = billId;
        this.courseId = courseId;
        this.callNumber = callNumber;
    }

    @Override
    public Void runTask() {
        Bill bill = null;
        try {
            bill = posEngine.loadBill(billId);

            KitchenTicketList.CourseCallTicket ticket = posEngine.getCourseCallTicket(bill, courseId, callNumber);

            Long announcePrinterId = configManager.getDeviceConfiguration().pos.printerConfiguration.getAnnouncePrinterId();

            // With no announce printer configured, nothing is printed and no failure is reported.
            if (announcePrinterId != null) {
                try {
                    printService.printJob(ticket, announcePrinterId);
                } catch (PeripheralFailedException ex) {
                    printException = ex;
                }
            }


        } catch (IllegalPosOperationException ex) {
            // An IllegalPosOperationException from loading the bill or building the ticket is
            // reported with the same print-failure toast as a printer fault.
            printException = ex;
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {

        // Shows the toast only when runTask stored an exception.
        if (printException != null) {
            log.warn("printing failure", printException);
            DialogHelper.makeToastFromResource(context, R.string.payment_print_kitchenticket_failed, Toast.LENGTH_LONG).show();
        }
    }

}
