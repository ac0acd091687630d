/*
 * Background task that prints a waiter report on the bill printer for the cashier returned by
 * getEffectiveCashier. Any printer failure is deferred to onPostExecute, which shows a toast.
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
import com.lorbedex.oos.pos.business.engine.WaiterReport;
import com.lorbedex.oos.pos.business.peripheral.PeripheralFailedException;
import com.lorbedex.oos.pos.business.peripheral.PrintService;
import com.lorbedex.oos.pos.business.setup.PosManager;
import com.lorbedex.oos.pos.entity.config.Cashier;

import javax.inject.Inject;

public class PrintWaiterReportTask extends PosAsyncTask<Void, Void, Void> {

    @Inject volatile ReportGenerator reportGenerator;

    @Inject volatile PrintService printService;

    @Inject ConfigManager configManager;

    @Inject protected PosManager posManager;

    @Inject PosEngine posEngine;

    /**
     * Set only when printing throws PeripheralFailedException, and volatile because runTask writes
     * it while onPostExecute reads it.
     */
    private volatile PeripheralFailedException peripheralFailure;

    public PrintWaiterReportTask(Context context) {
        super(context);
    }

    @Override
    protected Void runTask() {
        try {
            // Unlike the sale report, the restriction here does not depend on the POS mode: any
            // cashier without ReportsAllCashiers is limited to his own employee number, while one
            // with it passes null.
            Cashier waiter = posEngine.getEffectiveCashier();
            // without the permission a waiter only sees his own sales
            WaiterReport report = reportGenerator.createWaiterReport(waiter.may(Cashier.CashierPermission.ReportsAllCashiers) ? null : waiter.empNo);
            printService.printJob(report, configManager.getPrinterConfiguration().getBillPrinterId());
        } catch (PeripheralFailedException e) {
            peripheralFailure = e;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        if (peripheralFailure != null) {
            // The failure is logged with its stack trace before the receipt-failed toast is shown.
            log.warn("waiterreport failure", peripheralFailure);
            DialogHelper.makeToastFromResource(context, R.string.payment_print_receipt_failed, Toast.LENGTH_LONG).show();
        }
    }
}
