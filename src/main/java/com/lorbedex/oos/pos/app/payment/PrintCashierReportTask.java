/*
 * Prints the cashier report on the bill printer. runTask builds the report from the given
 * parameters and sends it to the bill printer id taken from the printer configuration.
 * onPostExecute reports the outcome to a listener if one is set, and otherwise shows a long toast
 * on failure or a short one on success.
 */
package com.lorbedex.oos.pos.app.payment;

import android.content.Context;
import android.widget.Toast;

import com.lorbedex.oos.pos.R;
import com.lorbedex.oos.pos.app.base.DialogHelper;
import com.lorbedex.oos.pos.app.base.PosAsyncTask;
import com.lorbedex.oos.pos.business.config.ConfigManager;
import com.lorbedex.oos.pos.business.engine.ReportGenerator;
import com.lorbedex.oos.pos.business.peripheral.PrintService;

import java.util.Map;

import javax.inject.Inject;

public class PrintCashierReportTask extends PosAsyncTask<Void, Void, Void> {
    @Inject volatile ReportGenerator reportGenerator;
    @Inject volatile PrintService printService;
    @Inject ConfigManager configManager;
    private volatile Map reportParams;
    /**
     * Set only when printing throws. It is volatile so that a value written in runTask is visible
     * in onPostExecute when the two run on different threads.
     */
    private volatile Exception error;

    public PrintCashierReportTask(Map reportParams, Context context) {
        super(context);

        // May be null, because PrinterHelper.printEmptyCashierReport passes null here.
        this.reportParams = reportParams;
    }

    @Override
    protected Void runTask() {
        try {
            printService.printJob(reportGenerator.createCashierReport(reportParams),
                    configManager.getPrinterConfiguration().getBillPrinterId());
        } catch (Exception e) {
            // Any exception from building the report, reading the configuration or printing is
            // kept rather than thrown, so that it reaches onPostExecute.
            error = e;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        if (error != null) {
            log.warn("print cashier report failure", error);
            if (listener != null) {
                listener.onError(error);
            } else {
                DialogHelper.makeToastFromResource(context, R.string.cashier_report_print_failed, Toast.LENGTH_LONG)
                        .show();
            }
        } else {
            if (listener != null) {
                listener.onSuccess(result);
            } else {
                DialogHelper.makeToastFromResource(context, R.string.cashier_report_print_finished, Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }
}
