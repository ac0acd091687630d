/*
 * Background task that builds a sales report and prints it on the bill printer. A printer failure
 * is recorded in runTask and reported to the user in onPostExecute.
 */
package com.lorbedex.oos.pos.app.salereport;

import android.content.Context;
import android.widget.Toast;

import com.lorbedex.oos.pos.R;
import com.lorbedex.oos.pos.app.base.DialogHelper;
import com.lorbedex.oos.pos.app.base.PosAsyncTask;
import com.lorbedex.oos.pos.business.config.ConfigManager;
import com.lorbedex.oos.pos.business.engine.PosEngine;
import com.lorbedex.oos.pos.business.engine.ReportGenerator;
import com.lorbedex.oos.pos.business.engine.SalesReport;
import com.lorbedex.oos.pos.business.peripheral.PeripheralFailedException;
import com.lorbedex.oos.pos.business.peripheral.PrintService;
import com.lorbedex.oos.pos.business.setup.PosManager;
import com.lorbedex.oos.pos.entity.config.Cashier;
import com.lorbedex.oos.pos.entity.config.PosMode;

import javax.inject.Inject;

public class PrintSaleReportTask extends PosAsyncTask<Void, Void, Void> {

    @Inject volatile ReportGenerator reportGenerator;

    @Inject volatile PrintService printService;

    @Inject ConfigManager configManager;

    @Inject protected PosManager posManager;

    @Inject PosEngine posEngine;

    /**
     * Written by runTask and read by onPostExecute, and volatile so the write is visible to
     * whichever thread runs onPostExecute. It stays null when printing succeeds.
     */
    private volatile PeripheralFailedException peripheralFailure;

    public PrintSaleReportTask(Context context) {
        super(context);
    }

    @Override
    protected Void runTask() {
        try {
            // The report is limited to the waiter's employee number only in the three
            // multi-cashier modes, and only when that waiter lacks ReportsAllCashiers. For
            // example, in MultiCashierBistro a waiter without the permission gets his own number,
            // while in any other mode, or with the permission, null is passed.
            SalesReport report = reportGenerator.createSalesReport((posEngine.isPosModeOneOf(PosMode.MultiCashierBistro, PosMode.MultiCashierRestaurant, PosMode.RestaurantMaster) &&
                                                                           ! posEngine.getRestaurantWaiter().may(Cashier.CashierPermission.ReportsAllCashiers)) ? posEngine.getRestaurantWaiter().empNo : null);
            printService.printJob(report, configManager.getPrinterConfiguration().getBillPrinterId());
        } catch (PeripheralFailedException e) {
            // Only printer failures are caught, so any other exception leaves runTask.
            peripheralFailure = e;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // A null field means printing succeeded, and nothing is shown.
        if (peripheralFailure != null) {
            log.warn("salesreport failure", peripheralFailure);
            DialogHelper.makeToastFromResource(context, R.string.payment_print_receipt_failed, Toast.LENGTH_LONG).show();
        }
    }


}
